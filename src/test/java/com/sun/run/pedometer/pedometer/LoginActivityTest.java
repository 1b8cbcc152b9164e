/*
 * Robolectric tests of the phone sign-up flow against the ApiServer stub: the welcome button opens
 * this screen, an empty number is rejected locally, and a real number is registered and leads to
 * MainActivity.
 */
package com.sun.run.pedometer.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.sun.run.pedometer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiServer;

public class LoginActivityTest extends ServerTest {

    @Test
    public void welcomePhoneLoginOpensLoginActivity() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.phone_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyNumberToastsAndSendsNothing() throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int users = ApiServer.users.size();
        activity.findViewById(R.id.phone_submit).performClick();
        // Gives any stray request time to reach the stub before the user count is compared.
        Thread.sleep(500);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(users, ApiServer.users.size());
    }

    @Test
    public void numberSignsUpWithMobileAndOpensMain() throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phone)).setText("13912345678");
        activity.findViewById(R.id.phone_submit).performClick();
        until(() -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The stub maps each new uid to its mobile, so this checks both the saved uid and the
        // number that was sent.
        assertEquals("13912345678", ApiServer.users.get(CommonUtil.getUid(activity)));
        // The default avatar is decoded in onSuccess before the uid is parsed.
        assertTrue(Data.bitmap != null);
    }
}
