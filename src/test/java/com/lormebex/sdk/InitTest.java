/*
 * Checks init against the test server: the ids it sets, the service it starts, the activation
 * event, the 130 code for a refused app and the dropping of a Facebook token that belongs to
 * another Facebook app. A last test checks how the REST client writes a cookie header.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.lormebex.sdk.passport.fb.FBAccessToken;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;

public class InitTest extends SdkTestBase {

    @Test
    public void initAnswersOkWithTheServersIdsStartsPushAndTracksActivation() {
        assertEquals(FB_ID, GumpSDK.FBID);
        assertEquals(VK_ID, GumpSDK.VKID);
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Activation is reported to the server with the device id, so the test polls until that
        // event arrives.
        await(() -> server.events.contains("active " + DEVICE_ID));
    }

    @Test
    public void initAnswers130WhenTheServerRefusesTheApp() {
        // The array lets the lambda store the code; -1 marks no answer yet.
        int[] code = {-1};
        GumpSDK.init(app, APP_ID, "wrong-key", c -> code[0] = c);
        await(() -> code[0] != -1);
        assertEquals(GumpSDK.CODE.ERR_FETCH_INIT_PARAMS, code[0]);
    }

    @Test
    public void initDropsASavedFacebookTokenOfAnotherFacebookApp() {
        // The token's app id differs from FB_ID, so init clears it.
        FBAccessToken.setCurrentAccessToken(new FBAccessToken("tok", "other-fb-app", null));
        int[] code = {-1};
        GumpSDK.init(app, APP_ID, APP_KEY, c -> code[0] = c);
        await(() -> code[0] != -1);
        assertNull(FBAccessToken.getCurrentAccessToken());
    }

    @Test
    public void aRequestCookieGoesOutAsNameEqualsValue() {
        // Only the name and value appear in the header, as "lang=th".
        String cookie = DefaultRESTClient.create().cookie(new BasicClientCookie("lang", "th")).getHeaders().getFirst("Cookie");
        assertEquals("lang=th", cookie);
    }
}
