/*
 * Counts up despite its name: one shared instance keeps the elapsed milliseconds, and a
 * java.util.Timer adds 1000 to them each second and then calls the listener. Pause keeps the
 * elapsed time, while stop puts it back to the starting total.
 */
package com.sun.run.pedometer.pedometer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 跑步计时：每秒在计时线程上加一秒并通知监听者。状态 0 停止，1 计时中，2 暂停
 */
public class CountDownTimerService {

	private static final long TIMER_UNIT = 1000;
	private static CountDownTimerService instance;

	private CountDownTimerListener listener;
	/**
	 * The starting value is fixed by whichever getInstance call creates the instance; totals
	 * passed in later calls are ignored.
	 */
	private final long total;
	private long countingTime;
	private int timerStatus = 0;
	private Timer timer;

	private CountDownTimerService(CountDownTimerListener listener, long total) {
		this.listener = listener;
		this.total = total;
		this.countingTime = total;
	}

	/**
	 * The listener is replaced each time, so a new run screen gets the ticks.
	 */
	public static synchronized CountDownTimerService getInstance(CountDownTimerListener listener, long total) {
		if (instance == null) {
			instance = new CountDownTimerService(listener, total);
		}
		instance.listener = listener;
		return instance;
	}

	public synchronized void startCountDown() {
		timer = new Timer();
		// The first tick comes one full second after start, so after a pause the part of a second
		// already counted is not added again.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				synchronized (CountDownTimerService.this) {
					countingTime += TIMER_UNIT;
				}
				// This call is made outside the lock and on the timer thread, so the listener must
				// hand any UI work to the main thread itself.
				listener.onChange();
			}
		}, TIMER_UNIT, TIMER_UNIT);
		timerStatus = 1;
	}

	public synchronized void pauseCountDown() {
		cancelTimer();
		timerStatus = 2;
	}

	public synchronized void stopCountDown() {
		cancelTimer();
		// Resets to the starting total, not to 0.
		countingTime = total;
		timerStatus = 0;
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public synchronized long getCountingTime() {
		return countingTime;
	}

	public int getTimerStatus() {
		return timerStatus;
	}
}
