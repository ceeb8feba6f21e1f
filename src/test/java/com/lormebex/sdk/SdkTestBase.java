/*
 * Gives each Robolectric test a freshly initialised SDK. Before each test it launches the local
 * HTTPS server with one registered app, resets the state that outlives a test (preferences, VK
 * session, IabHelper's paid flag, orientation) and installs a login listener that records every
 * callback as a line in events. It then runs GumpSDK.init and waits for its callback. The helpers
 * drive screens on the paused main looper: await idles it in 50 ms steps until a condition holds,
 * settle waits for both background pools to drain, and loginScreen, type and click build
 * ContainerActivity and act on its views by resource name. After each test the pools are settled
 * before the server is shut down.
 */
package com.lormebex.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.callback.LoginStateListener;
import com.lormebex.sdk.utils.ResUtil;
import com.lormebex.standin.StandInServer;
import com.vk.sdk.VKSdk;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in server with one app, initialises the SDK against it as a game does, and
 * records what the login listener hears.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * The app is registered under these ids, and init passes the same APP_ID and APP_KEY; the
     * server rejects facebookparam.do and init_google.do requests whose appKey differs.
     */
    static final String APP_ID = "app-1", APP_KEY = "key-1", FB_ID = "fb-77", DEVICE_ID = "dev-1";
    static final int VK_ID = 4242;

    protected StandInServer server;
    protected Application app;
    /**
     * One line per listener callback, in call order, such as "success <account type>", "failed
     * <code> <msg>", "canceled" or "logout", for tests to compare.
     */
    protected final List<String> events = new ArrayList<>();
    /**
     * The user from the latest onLoginSuccess, or null until a login succeeds.
     */
    protected GumpUser user;

    @Before
    public void startSdk() throws Exception {
        // launch reuses a running server, but stopServer shuts it down after every test, so each
        // test starts with no accounts, orders or events.
        server = StandInServer.launch();
        server.addApp(APP_ID, APP_KEY, FB_ID, VK_ID, "gp-public-key");
        DefaultRESTClient.BASE_URI = "https://api.sdk-service.example";
        app = RuntimeEnvironment.getApplication();
        // Gives ANDROID_ID the known value DEVICE_ID, so tests can match the device the SDK
        // reports.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        // These four calls clear state that would otherwise carry over from an earlier test:
        // stored preferences, the VK session, IabHelper's static paid flag (while it is false, a
        // purchase ends as cancelled) and the orientation setting.
        GumpPreference.getPreference(app).clear();
        VKSdk.logout();
        IabHelper.setPaid(false);
        GumpSDK.getSettings().setScreenLandscape(false);
        // The listener is installed before init, so no callback given during or after init is
        // missed.
        GumpSDK.setUserStateListener(new LoginStateListener() {
            public void onLoginSuccess(GumpUser u) {
                user = u;
                events.add("success " + u.getAccountType());
            }

            public void onLoginFailed(int code, String msg) {
                events.add("failed " + code + " " + msg);
            }

            public void onLoginCanceled() {
                events.add("canceled");
            }

            public void onLogout() {
                events.add("logout");
            }
        });
        // -1 means no answer yet; the lambda writes into an array because it may capture only
        // effectively final locals.
        int[] code = {-1};
        GumpSDK.init(app, APP_ID, APP_KEY, c -> code[0] = c);
        // Runs the main looper until init's callback has stored a code; if it never does, await
        // fails the test after 30 s.
        await(() -> code[0] != -1);
    }

    @After
    public void stopServer() {
        // Lets requests that are still running finish and post their results before the server
        // goes away.
        settle();
        StandInServer.shutdown();
    }

    /** Runs the main looper, with its clock, until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        // The 30 s limit is real time; the looper's own clock is advanced separately by idleFor
        // below.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idleFor advances the paused looper's clock by 50 ms and runs what falls due, so
            // postDelayed work also runs; the short real sleep gives background threads time to
            // answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
    }

    /** Waits until no background request runs, then runs what they posted. */
    protected static void settle() {
        // The two pools that background requests run on: ProgressAsyncTask's pool and the platform
        // AsyncTask pool.
        ThreadPoolExecutor[] pools = { ProgressAsyncTask.threadPool, (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR };
        // The loop ends only after three quiet checks in a row, about 20 ms apart. Any busy check
        // resets the count to 0, because a result posted to the looper can start another request;
        // for example, busy, quiet, quiet, quiet ends the loop at the fourth check.
        for (int quiet = 0; quiet < 3; ) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
            boolean busy = false;
            for (ThreadPoolExecutor pool : pools) {
                // A pool counts as busy while a task runs in it or waits in its queue.
                busy |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            }
            quiet = busy ? 0 : quiet + 1;
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    protected Activity host() {
        // A plain activity taken through create, start and resume, for SDK calls that need a host.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * actionType is passed as the "action_type" extra; the idle afterwards runs what the activity
     * posted while it was being set up.
     */
    protected ContainerActivity loginScreen(int actionType) {
        Intent intent = new Intent(app, ContainerActivity.class).putExtra("action_type", actionType);
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static <V extends View> V view(Activity activity, String name) {
        // Resolves the id through ResUtil.getId, so tests name views by their resource names.
        return activity.findViewById(ResUtil.getId(activity, name));
    }

    /**
     * Sets the text directly, with no key events and without running the looper.
     */
    protected static void type(Activity activity, String name, String text) {
        ((TextView) view(activity, name)).setText(text);
    }

    protected static void click(Activity activity, String name) {
        // The idle runs what the click posted on the main thread; the results of background
        // requests still need settle or await.
        view(activity, name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
