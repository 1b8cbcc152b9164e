package com.sun.run.pedometer.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.sun.run.pedometer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiServer;

public class WelcomeActivityTest extends ServerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private WelcomeActivity launch() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    private static void goOffline(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static String startedActivity(WelcomeActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void newUserOnlineSeesBothButtonsAfterDelay() throws InterruptedException {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.login).getVisibility());
        until(() -> activity.findViewById(R.id.login).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.phone_login).getVisibility());
    }

    @Test
    public void newUserOfflineGetsDialogThatClosesTheApp() throws InterruptedException {
        goOffline(context);
        WelcomeActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> activity.isFinishing());
    }

    @Test
    public void oneTapSignUpSavesUidAndOpensMain() throws InterruptedException {
        WelcomeActivity activity = launch();
        activity.findViewById(R.id.login).performClick();
        until(() -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(), startedActivity(activity));
        assertTrue(ApiServer.users.containsKey(CommonUtil.getUid(context)));
    }

    @Test
    public void refusedSignUpToastsAndLetsTheButtonBeTappedAgain() throws InterruptedException {
        String key = Data.paramKey;
        Data.paramKey = "wrong-key";
        try {
            WelcomeActivity activity = launch();
            activity.findViewById(R.id.login).performClick();
            until(() -> "注册失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(activity.findViewById(R.id.login).isClickable());
            assertEquals("", CommonUtil.getUid(context));
        } finally {
            Data.paramKey = key;
        }
    }

    @Test
    public void returningUserGetsProfileAndAvatarShownOnMain() throws InterruptedException {
        ApiServer.users.put("77", "13800000077");
        ApiServer.sexes.put("77", 2);
        CommonUtil.saveUid("77", context);
        Data.aimNum = 5;
        WelcomeActivity activity = launch();
        until(() -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(), startedActivity(activity));
        assertEquals(10000, Data.aimNum);
        assertEquals("13800000077", Data.phoneNum);
        assertEquals("女", Data.sex);
        assertEquals(32, Data.bitmap.getWidth());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView avatar = main.findViewById(R.id.avatar);
        assertEquals(Data.bitmap, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
    }

    @Test
    public void unknownUidToastsAndCloses() throws InterruptedException {
        CommonUtil.saveUid("404", context);
        WelcomeActivity activity = launch();
        until(() -> activity.isFinishing());
        assertEquals("获取用户信息失败..", ShadowToast.getTextOfLatestToast());
        assertEquals(null, startedActivity(activity));
    }

    @Test
    public void returningUserOfflineGoesToMain() {
        CommonUtil.saveUid("77", context);
        goOffline(context);
        WelcomeActivity activity = launch();
        assertEquals("未连接到网络", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), startedActivity(activity));
    }
}
