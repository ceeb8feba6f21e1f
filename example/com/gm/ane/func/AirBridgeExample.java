/*
 * Drives the bridge as the AIR runtime would. call() wraps Java values as FREObjects and invokes a
 * named function. await() turns the main looper and copies status logs and started screens into
 * printed until the expected text shows up. run() orders the steps so each call follows a finished
 * one, and ends with an initSDK that must fail once the server is shut down.
 */
package com.gm.ane.func;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.lormebex.sdk.DefaultRESTClient;
import com.lormebex.standin.StandInServer;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the AIR runtime's part, under Robolectric as the Android host: starts the stand-in server,
 * creates the extension and its context on an activity, calls the functions an AIR game calls and
 * prints each status event the SDK dispatches and each screen it opens. Run: mvn -Pair-example test
 */
@RunWith(RobolectricTestRunner.class)
public class AirBridgeExample {

    /**
     * Holds every event and screen line so far and is never cleared, so an await also matches text
     * from earlier steps.
     */
    private final StringBuilder printed = new StringBuilder();
    /**
     * Index of the next FREContext log entry to print, needed because ShadowLog keeps the whole
     * list.
     */
    private int events;
    private Activity air;
    private FREContext context;

    @Test
    public void run() throws Exception {
        StandInServer.launch().addApp("demo-app", "demo-key", "demo-fb", 1234, "demo-google-key");
        DefaultRESTClient.BASE_URI = "https://api.sdk-service.example";
        air = Robolectric.buildActivity(Activity.class).setup().get();
        context = new LormeBexExtension().createContext("");
        context.setActivity(air);

        call("initSDK", "demo-app", "demo-key", "demo-fb", "", true, true, false);
        await("init_done");
        call("login");
        await("screen ContainerActivity");
        call("checkRisk");
        await("checkRisk");
        // 9.99 must be a Double, because call() casts every argument that is neither String nor
        // Boolean to Double.
        call("pay", "session", "role-1", "Ann", "100 gems", 9.99, "extra", "server-1");
        await("screen PaymentActivity");
        call("logout");
        await("logout_done");

        StandInServer.shutdown();
        // Waits for init_fail rather than init_done, because init_done is still in printed from
        // the first run.
        call("initSDK", "demo-app", "demo-key", "demo-fb", "", true, true, false);
        await("init_fail");
    }

    private void call(String function, Object... args) {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            objects[i] = a instanceof String ? FREObject.newObject((String) a)
                    : a instanceof Boolean ? FREObject.newObject((Boolean) a) : FREObject.newObject((Double) a);
        }
        // Goes to stdout only, not into printed, so a call line can never satisfy await.
        System.out.println("call " + function);
        context.getFunctions().get(function).call(context, objects);
    }

    /** Runs the host's main looper, printing events and screens, until the text is printed. */
    private void await(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (printed.indexOf(text) < 0) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + text);
            }
            // Advances the looper clock by 50 ms and runs the tasks that are due by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FREContext");
            while (events < logs.size()) {
                print("status " + logs.get(events++).msg);
            }
            for (Intent screen; (screen = shadowOf(air).getNextStartedActivity()) != null;) {
                Bundle pay = screen.getBundleExtra("payInfo");
                // A short class name in the app's package starts with a dot, so ".PaymentActivity"
                // becomes "PaymentActivity".
                print("screen " + screen.getComponent().getShortClassName().substring(1)
                        + (pay == null ? "" : " amount=" + pay.getFloat("amount")));
            }
            Thread.sleep(10);
        }
    }

    private void print(String line) {
        System.out.println(line);
        printed.append(line).append('\n');
    }
}
