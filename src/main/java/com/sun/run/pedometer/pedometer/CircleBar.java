/*
 * Custom view that draws a light gray full ring and, over it, a green arc that starts at the top
 * and sweeps clockwise in proportion to shownProgress / max. setProgress jumps straight to a
 * value. startCustomAnimation then replays the arc from 0 up to that value over one second,
 * redrawing on every animator frame.
 */
package com.sun.run.pedometer.pedometer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：灰色圆环上画出 progress / max 的绿色圆弧
 */
public class CircleBar extends View {

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress;
	/**
	 * This is the value actually drawn; it differs from progress only while the animation runs.
	 */
	private float shownProgress;

	public CircleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(20);
		ringPaint.setColor(Color.LTGRAY);
		// Copies the ring's stroke style and width so both arcs line up; only the color then
		// differs.
		arcPaint.set(ringPaint);
		arcPaint.setColor(Color.rgb(0x2e, 0x7d, 0x32));
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setProgress(int progress, int type) {
		this.progress = progress;
		shownProgress = progress;
		invalidate();
	}

	/**
	 * 从 0 动画到当前进度
	 */
	public void startCustomAnimation() {
		ValueAnimator animator = ValueAnimator.ofFloat(0, progress);
		animator.setDuration(1000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				shownProgress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The 20 px stroke is centered on the radius, so insetting by 20 keeps it inside the view;
		// for example, a 300×200 view gives 200 / 2 - 20 = radius 80.
		float radius = Math.min(getWidth(), getHeight()) / 2f - 20;
		oval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		// Progress above max is capped, so the arc never goes past a full circle; for example,
		// 2500 of 10000 sweeps 90°, from 12 o'clock to 3 o'clock.
		canvas.drawArc(oval, -90, 360f * Math.min(shownProgress, max) / max, false, arcPaint);
	}
}
