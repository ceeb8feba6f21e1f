/*
 * Covers three server-driven features. checkRisk passes the server's risk switch to a callback.
 * When the server promotes an app, start opens ExchangeWindow with the promotion picture before
 * login; a tap opens the download address and closing leads on to login. PushService's task turns
 * type 1 messages into notifications, records their ids and acknowledges them.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.lormebex.sdk.utils.ResUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/** The risk switch, the cross-promotion window and push. */
public class RiskExchangePushTest extends SdkTestBase {

    @Test
    public void checkRiskAnswersTheServersSwitch() throws Exception {
        server.setRisk(APP_ID, true);
        Boolean[] risk = {null};
        GumpSDK.checkRisk(app, status -> risk[0] = status);
        // The answer arrives later; null marks that none has come yet.
        await(() -> risk[0] != null);
        assertTrue(risk[0]);
    }

    private ActivityController<ExchangeWindow> exchangeWindow() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 20 picture, so the window's bitmap width can be checked against 40.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        server.promote(APP_ID, "http://store.example/app?id=9", png.toByteArray());
        Activity game = host();
        // With a promotion set, start opens the exchange window instead of the sign-in screen.
        GumpSDK.start(game);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(ExchangeWindow.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    @Test
    public void theExchangeWindowShowsThePictureAndATapOpensTheDownloadAddress() throws Exception {
        ExchangeWindow window = exchangeWindow().get();
        ImageView picture = view(window, "web");
        assertEquals(40, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        picture.performClick();
        // The device id is appended to the promoted address as a query parameter.
        assertEquals("http://store.example/app?id=9&deviceId=" + DEVICE_ID,
                shadowOf(window).getNextStartedActivity().getDataString());
        assertTrue(window.isFinishing());
    }

    @Test
    public void closingTheExchangeWindowGoesOnToLogin() throws Exception {
        ActivityController<ExchangeWindow> window = exchangeWindow();
        click(window.get(), "close");
        assertTrue(window.get().isFinishing());
        // The sign-in screen starts only when the closed window is destroyed, so the destroy must
        // come before the check.
        window.destroy();
        assertEquals(ContainerActivity.class.getName(),
                shadowOf(window.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTypeOneMessageBecomesANotificationWhoseIdIsRecordedAndAcked() throws Exception {
        server.addMessage(APP_ID, 7, 1, "Sale", "Gems -50%", 60000);
        // A type 2 message, which is not turned into a notification.
        server.addMessage(APP_ID, 8, 2, "Banner", "not built", 60000);
        PushService service = Robolectric.buildService(PushService.class).create().get();
        service.pushTask.run();
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        assertEquals(1, notifications.size());
        assertEquals(ResUtil.getLayoutId(app, "custom_notification"),
                notifications.getNotification(8).contentView.getLayoutId());
        // Shown message ids are kept as a string with each id after a comma.
        assertEquals(",7", GumpPreference.getPreference(app).getPushIds());
        await(() -> server.events.contains("push_ack " + DEVICE_ID));

        // The second run builds no new notification, because message 7 is already recorded.
        service.pushTask.run();
        assertEquals(1, notifications.size());
    }
}
