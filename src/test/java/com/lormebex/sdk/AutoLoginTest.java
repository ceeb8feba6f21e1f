/*
 * Checks that a saved login type logs the user in again without the form. firstLogin signs in once
 * through the sign-in screen and clears that event. start then relaunches the SDK from a fresh
 * host and builds the screen it opens, which should log in by itself and finish. Other tests cover
 * an expired Facebook token, a failed or interrupted auto login, and logout clearing the saved
 * type.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lormebex.sdk.passport.Passport;
import com.lormebex.sdk.passport.fb.FBAccessToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Auto login of each saved type, and logout. */
public class AutoLoginTest extends SdkTestBase {

    /** A user's first login, through the sign-in screen. */
    private void firstLogin(String button) {
        ContainerActivity screen = loginScreen(-1);
        // The registration button only opens its form, so the form is filled in and its submit
        // button is clicked instead.
        if (button.equals("gump_reg")) {
            click(screen, button);
            type(screen, "username", "fay@example.com");
            type(screen, "pwd", "secret1");
            button = "submit";
        }
        click(screen, button);
        if (button.equals("vk_login")) {
            // VK login runs in another activity, so its result is handed back by hand with a token
            // and a user id.
            Intent vkLogin = shadowOf(screen).getNextStartedActivityForResult().intent;
            shadowOf(screen).receiveResult(vkLogin, Activity.RESULT_OK,
                    new Intent().putExtra("access_token", "vk-token").putExtra("user_id", "556"));
        }
        await(() -> !events.isEmpty());
        // Clearing the first login's event means start sees only the event of the auto login.
        events.clear();
    }

    /** The game starts the login again: the saved type logs in without the form. */
    private ContainerActivity start() {
        Activity game = host();
        // Clears screens left from earlier starts, so the intent taken below is the one this start
        // opens.
        shadowOf(game).clearNextStartedActivities();
        GumpSDK.start(game);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        // Waits for either outcome: an auto login sends an event, and a screen can also finish
        // without one.
        await(() -> !events.isEmpty() || screen.isFinishing());
        return screen;
    }

    @Test
    public void eachSavedTypeLogsInWithoutTheForm() {
        // Each pair is the button of the first login and the code that its "success" event
        // reports: 1, 4 and 6.
        String[][] types = { { "gump_reg", "1" }, { "play", "4" }, { "vk_login", "6" } };
        for (String[] t : types) {
            firstLogin(t[0]);
            String uid = GumpSDK.uid;
            ContainerActivity screen = start();
            assertEquals(t[0], "success " + t[1], events.get(0));
            assertEquals(uid, user.getUid());
            assertTrue(screen.isFinishing());
            events.clear();
        }
    }

    @Test
    public void facebookAutoLoginUsesTheSavedTokenOrAsksAgainWhenExpired() {
        FBAccessToken.setCurrentAccessToken(new FBAccessToken("fb-token", FB_ID, null));
        firstLogin("fb_login");
        assertTrue(start().isFinishing());
        assertEquals("success 5", events.get(0));

        events.clear();
        // The part after the underscore is the token's expiry; here it is negative, so the saved
        // token counts as expired.
        FBAccessToken.setCurrentAccessToken(FBAccessToken.createAccessTokenFromString("old_-60", FB_ID));
        ContainerActivity screen = loginScreen(GumpPreference.ACCOUNT_TYPE_FB_WEB);
        // An expired token starts the refresh fragment and sends no login result.
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("fb_token_refresh").isAdded());
        assertTrue(events.isEmpty());
    }

    @Test
    public void aFailedAutoLoginEndsAutoLoginAndClosesItsDialog() {
        firstLogin("gump_reg");
        // Changing the saved password makes the next auto login fail on the server with "Wrong
        // password".
        GumpPreference.getPreference(app).setQuickPwd("changed-elsewhere");
        ContainerActivity screen = start();
        assertEquals("failed 100 Wrong password", events.get(0));
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // -1 is the stored type once auto login has ended; start then opens the plain form.
        assertEquals(-1, GumpPreference.getPreference(app).getAutoLoginType());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anInterruptedAutoLoginDropsItsResult() {
        firstLogin("play");
        ContainerActivity screen;
        synchronized (server) { // holds the server's answer until the login is interrupted
            screen = loginScreen(GumpPreference.ACCOUNT_TYPE_QUICK_REG);
            // Interrupted while the server is still held, so the answer arrives only after the
            // interrupt.
            Passport.interruptAutoLogin();
        }
        // Lets the held answer come back, which must be dropped without an event or a finish.
        settle();
        assertTrue(events.isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void logoutEndsAutoLoginAndForgetsTheFacebookLogin() {
        FBAccessToken.setCurrentAccessToken(new FBAccessToken("fb-token", FB_ID, null));
        firstLogin("fb_login");
        GumpSDK.logout(host());
        assertEquals("logout", events.get(0));
        assertEquals(-1, GumpPreference.getPreference(app).getAutoLoginType());
        assertNull(FBAccessToken.getCurrentAccessToken());

        events.clear();
        Activity game = host();
        GumpSDK.start(game);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        // After logout, start opens the sign-in screen with action_type -1, that is, with no auto
        // login.
        assertEquals(-1, shadowOf(game).getNextStartedActivity().getIntExtra("action_type", 0));
    }
}
