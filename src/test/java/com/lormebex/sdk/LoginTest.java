/*
 * Walks a new user through the sign-in screen. signUp and logIn fill the form, click a button and
 * wait for the first login event. The tests then check that event, the saved session and
 * preferences, and whether the screen finished. They cover registration, password login, form
 * checks, play now, VK, Facebook by saved token or web page, password change and reset, a result
 * delivered after recreation, the back key and a network failure.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.lormebex.sdk.fragment.passport.FacebookDialogFragment;
import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.utils.ResUtil;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The sign-in screen, as a new user goes through it. */
public class LoginTest extends SdkTestBase {

    /**
     * Registers through the gump_reg form and returns the still-built screen after the first event
     * arrives.
     */
    private ContainerActivity signUp(String email, String pwd) {
        ContainerActivity screen = loginScreen(-1);
        click(screen, "gump_reg");
        type(screen, "username", email);
        type(screen, "pwd", pwd);
        click(screen, "submit");
        await(() -> !events.isEmpty());
        return screen;
    }

    /**
     * Logs in with the username and password typed into the main form.
     */
    private ContainerActivity logIn(String email, String pwd) {
        ContainerActivity screen = loginScreen(-1);
        type(screen, "username", email);
        type(screen, "pwd", pwd);
        click(screen, "gump_login");
        await(() -> !events.isEmpty());
        return screen;
    }

    @Test
    public void signUpLogsInTheNewAccountAndClosesTheScreen() {
        ContainerActivity screen = signUp("ann@example.com", "secret1");
        assertEquals("success 1", events.get(0));
        // A successful login leaves a session key and copies the user's uid into GumpSDK.uid.
        assertNotNull(user.getSessionKey());
        assertEquals(user.getUid(), GumpSDK.uid);
        assertTrue(screen.isFinishing());
        GumpPreference pref = GumpPreference.getPreference(app);
        // Type 1 is saved for auto login, with the email as the quick username.
        assertEquals(1, pref.getAutoLoginType());
        assertEquals("ann@example.com", pref.getQuickUName());
    }

    @Test
    public void ownAccountLogsInWithItsPasswordAndAWrongOneFails() {
        signUp("bob@example.com", "secret1");
        String uid = user.getUid();
        events.clear();
        ContainerActivity screen = logIn("bob@example.com", "secret1");
        assertEquals("success 1", events.get(0));
        assertEquals(uid, user.getUid());
        assertTrue(screen.isFinishing());

        events.clear();
        // The same account with another password fails with the server's message, and the screen
        // stays open for another try.
        screen = logIn("bob@example.com", "secret2");
        assertEquals("failed 100 Wrong password", events.get(0));
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void formChecksShowTheirToastsBeforeAnyRequest() {
        ContainerActivity screen = loginScreen(-1);
        // Each row is a username, a password and the string resource whose toast the check should
        // show.
        String[][] cases = { { "abc", "secret1", "illegal_uname_tip" }, { "abcdef", "secret1", "invalid_email" },
                { "cy@example.com", "12345", "illegal_pwd_tip" } };
        for (String[] c : cases) {
            type(screen, "username", c[0]);
            type(screen, "pwd", c[1]);
            click(screen, "gump_login");
            // The toast is checked right after the click, so each check runs in the click itself.
            assertEquals(ResUtil.getString(app, c[2]), ShadowToast.getTextOfLatestToast());
        }
        // After settling no event came, so none of the three rejected forms reached the server.
        settle();
        assertTrue(events.isEmpty());
    }

    @Test
    public void playNowLogsInAQuickAccountAndKeepsItsPassword() {
        ContainerActivity screen = loginScreen(-1);
        click(screen, "play");
        await(() -> !events.isEmpty());
        assertEquals("success 4", events.get(0));
        assertTrue(screen.isFinishing());
        // Play now keeps the generated password so the quick account can log in again.
        assertFalse(GumpPreference.getPreference(app).getQuickPwd().isEmpty());
    }

    @Test
    public void vkLoginExchangesVksTokenForASession() {
        ContainerActivity screen = loginScreen(-1);
        click(screen, "vk_login");
        Intent vkLogin = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The VK activity is started with the VK app id that init received.
        assertEquals(VK_ID, vkLogin.getIntExtra("client_id", 0));
        shadowOf(screen).receiveResult(vkLogin, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "vk-token").putExtra("user_id", "555"));
        await(() -> !events.isEmpty());
        assertEquals("success 6", events.get(0));
        assertTrue(screen.isFinishing());
        assertEquals(6, GumpPreference.getPreference(app).getAutoLoginType());
    }

    @Test
    public void vkLoginWithoutADeviceIdSendsNothingAndDropsVksToken() {
        // With no ANDROID_ID the SDK has no device id for the request.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, null);
        ContainerActivity screen = loginScreen(-1);
        click(screen, "vk_login");
        Intent vkLogin = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(vkLogin, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "vk-token").putExtra("user_id", "555"));
        // The VK token is dropped, yet no event arrives and the screen stays open.
        await(() -> VKAccessToken.currentToken() == null);
        assertTrue(events.isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void facebookWithASavedTokenLogsInAtOnce() {
        FBAccessToken.setCurrentAccessToken(new FBAccessToken("fb-token", FB_ID, null));
        ContainerActivity screen = loginScreen(-1);
        click(screen, "fb_login");
        await(() -> !events.isEmpty());
        assertEquals("success 5", events.get(0));
        // The last passport type is stored as 7, while the event reports 5.
        assertEquals(7, GumpPreference.getPreference(app).getLastPassportType());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void facebookWithoutATokenRunsTheWebLogin() {
        ContainerActivity screen = loginScreen(-1);
        click(screen, "fb_login");
        FacebookDialogFragment dialog = (FacebookDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("fb");
        WebView web = dialog.getView().findViewById(ResUtil.getId(app, "fb_web"));
        // The web login page carries the app id and the Facebook app id as query parameters.
        assertEquals("https://api.sdk-service.example/facebook2/login.do?appId=" + APP_ID + "&fbId=" + FB_ID,
                shadowOf(web).getLastLoadedUrl());
        // The dialog itself is the page's JavaScript interface under the name "sdk", so its
        // methods are called as the page would call them.
        FacebookDialogFragment page = (FacebookDialogFragment) shadowOf(web).getJavascriptInterface("sdk");

        // A token string without an expiry part shows the login error toast and leaves the dialog
        // open.
        page.onFBToken("no-expiry-part");
        assertEquals(ResUtil.getString(app, "fb_login_error"), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());

        // The part after the underscore is taken off, so the saved token is "web-token".
        page.onFBToken("web-token_3600");
        await(() -> !events.isEmpty());
        assertEquals("success 5", events.get(0));
        assertEquals("web-token", FBAccessToken.getCurrentAccessToken().getToken());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void changeAndResetPasswordUpdateTheSavedPassword() {
        signUp("dan@example.com", "secret1");
        ContainerActivity screen = loginScreen(-1);
        click(screen, "mod_pwd");
        type(screen, "username", "dan@example.com");
        type(screen, "old_pwd", "wrong-old");
        type(screen, "new_pwd", "secret2");
        click(screen, "submit");
        // The request answers later, so the test waits for the server's toast.
        await(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));

        type(screen, "old_pwd", "secret1");
        click(screen, "submit");
        String changed = ResUtil.getString(app, "pwd_changed");
        await(() -> changed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("secret2", GumpPreference.getPreference(app).getQuickPwd());
        // A successful change pops the form back to the sign-in page, which leaves the back stack
        // empty.
        assertEquals(0, screen.getSupportFragmentManager().findFragmentByTag("sign_container")
                .getChildFragmentManager().getBackStackEntryCount());

        click(screen, "mod_pwd");
        type(screen, "username", "dan@example.com");
        type(screen, "new_pwd", "secret3");
        // Clearing the toast keeps the await below from matching the earlier "pwd_changed" toast.
        ShadowToast.reset();
        // Reset needs no old password; it saves the new one, just as the change does.
        click(screen, "reset");
        await(() -> changed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("secret3", GumpPreference.getPreference(app).getQuickPwd());

        events.clear();
        logIn("dan@example.com", "secret3");
        assertEquals("success 1", events.get(0));
    }

    @Test
    public void aResultForTheRecreatedSignInScreenReachesItsSignChoice() {
        // After recreate the sign-in fragment is rebuilt, and the result is handed straight to the
        // restored sign_container fragment.
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, new Intent(app, ContainerActivity.class))
                .setup().recreate().get();
        click(screen, "vk_login");
        // VKSdk's request code routes the result to the VK sign-in path.
        screen.getSupportFragmentManager().findFragmentByTag("sign_container").onActivityResult(VKSdk.VK_SDK_REQUEST_CODE,
                Activity.RESULT_OK, new Intent().putExtra("access_token", "vk-token").putExtra("user_id", "555"));
        await(() -> !events.isEmpty());
        assertEquals("success 6", events.get(0));
    }

    @Test
    public void backKeyCancelsTheLoginAndOtherKeysDoNot() {
        ContainerActivity screen = loginScreen(-1);
        // A key other than back is ignored and sends no event.
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(events.isEmpty());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("canceled", events.get(0));
    }

    @Test
    public void noAnswerShowsTheNetworkError() {
        // Points the client at an address with no server, so the login request gets no answer.
        DefaultRESTClient.BASE_URI = "http://localhost:1";
        logIn("eve@example.com", "secret1");
        String netError = ResUtil.getString(app, "net_error");
        // The failure event and the toast both carry the net_error text.
        assertEquals("failed 100 " + netError, events.get(0));
        assertEquals(netError, ShadowToast.getTextOfLatestToast());
    }
}
