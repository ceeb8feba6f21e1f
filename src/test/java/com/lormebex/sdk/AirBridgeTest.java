/*
 * Drives the AIR extension the way an AIR game calls it. call looks a function up by name in one
 * FREContext and passes it wrapped arguments. The test reads the status events the context sends
 * back from Robolectric log entries tagged FREContext. A last test captures System.out to check
 * what the version program prints.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.gm.ane.func.LormeBexExtension;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import ynaz.dygb.sltgb.GetVersionCode;

/** The AIR bridge as an AIR game calls it, and the version program. */
public class AirBridgeTest extends SdkTestBase {

    private final Activity air = host();
    private final FREContext context = new LormeBexExtension().createContext("");

    /**
     * Wraps each argument by its runtime type: a String or a Boolean maps directly, and anything
     * else is cast to Double, so an int or float argument throws ClassCastException.
     */
    private void call(String function, Object... args) {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            objects[i] = a instanceof String ? FREObject.newObject((String) a)
                    : a instanceof Boolean ? FREObject.newObject((Boolean) a) : FREObject.newObject((Double) a);
        }
        // The host is set before every call, so screens that a function starts land on air, where
        // nextScreen looks for them.
        context.setActivity(air);
        context.getFunctions().get(function).call(context, objects);
    }

    private static List<String> statusEvents() {
        return ShadowLog.getLogsForTag("FREContext").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private Intent nextScreen() {
        // Polls with peek, which leaves the intent queued, and then consumes it with get, so each
        // call returns the next screen only once.
        await(() -> shadowOf(air).peekNextStartedActivity() != null);
        return shadowOf(air).getNextStartedActivity();
    }

    @Test
    public void anAirGameInitsLogsInChecksRiskPaysAndLogsOut() {
        call("initSDK", APP_ID, APP_KEY, FB_ID, "", false, true, false);
        await(() -> statusEvents().contains("init_done yes"));
        call("login");
        assertEquals(ContainerActivity.class.getName(), nextScreen().getComponent().getClassName());
        call("checkRisk");
        await(() -> statusEvents().contains("checkRisk 0"));
        // The amount goes in as the Double 9.99 and is read back from the payInfo bundle as the
        // float 9.99f.
        call("pay", "sk", "r1", "nick", "Gems", 9.99, "x", "s1");
        assertEquals(9.99f, nextScreen().getBundleExtra("payInfo").getFloat("amount"), 0f);
        call("logout");
        assertTrue(statusEvents().contains("logout_done yes"));
    }

    @Test
    public void initFailsWhenTheServerRefusesTheApp() {
        call("initSDK", APP_ID, "wrong-key", FB_ID, "1000", false, true, false);
        await(() -> statusEvents().contains("init_fail yes"));
    }

    @Test
    public void getVersionCodePrintsItsVersion() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        // Restoring System.out in finally keeps a failing main from leaving later tests printing
        // into the buffer.
        try {
            GetVersionCode.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("1.0.0", printed.toString().trim());
    }
}
