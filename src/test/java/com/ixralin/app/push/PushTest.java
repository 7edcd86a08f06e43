/*
 * Tests the push client against PushServer: PushApplication and PushManager start or stop
 * ServerPushService, which turns each server message into a notification. PushActivity shows the
 * message content, and IServicePush exposes the token and switches. The server is static and set
 * up in the first setUp, so that ServerPushService.remotePort, checked every time, matches its
 * port. Every service made through start is destroyed in tearDown, and await lets main-thread work
 * run while it polls for a condition.
 */
package com.ixralin.app.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixralin.app.Util.ResourceUtil;
import com.ixralin.app.push.receiver.TickAlarmReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

import pushstub.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    // One stand-in per sandbox, set as the push address before ServerPushService is first loaded.
    static PushServer server;
    PushApplication app;
    NotificationManager nm;
    final List<ServiceController<?>> services = new ArrayList<>();

    /** A service whose pushMessage hook records what it gets and whether on the main thread. */
    public static class Hooked extends ServerPushService {
        /**
         * Each entry reads "true" or "false" for the main-thread check, then
         * title|abstract|content.
         */
        final List<String> got = new ArrayList<>();

        @Override
        public void pushMessage(String title, String abstractStr, String content) {
            got.add((Looper.myLooper() == Looper.getMainLooper()) + " " + title + "|" + abstractStr + "|" + content);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = (PushApplication) RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (server == null) {
            server = new PushServer(0);
            // Only the address and the server's port are given; the zero icon and empty texts
            // leave those settings as they were, as setPushAppParameterReplacesOnlyGivenValues
            // shows.
            app.setPushAppParameter(0, "", "127.0.0.1", server.port(), "", "", "");
        }
        assertEquals(server.port(), ServerPushService.remotePort);
    }

    @After
    public void tearDown() {
        for (ServiceController<?> c : services)
            c.destroy();
    }

    <T extends ServerPushService> ServiceController<T> start(Class<T> cls, Intent intent) {
        // Each service is created and given one start command with start id 1; tests that need a
        // second command send it themselves with id 2.
        ServiceController<T> c = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        services.add(c);
        return c;
    }

    static boolean await(BooleanSupplier done) throws InterruptedException {
        // Checks every 50 ms for up to 10 s, idling the main looper first so that work the service
        // posted to it runs before the condition is read.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return true;
        }
        return false;
    }

    String post(String title, String abstractStr, String content) {
        return server.post(PushIConstants.PushAppId, PushIConstants.PushCorpId, title, abstractStr, content);
    }

    String text(Notification n, String id) {
        // Inflates the notification's custom view to read a text view found by its resource name
        // through ResourceUtil.
        View v = n.contentView.apply(app, null);
        return ((TextView) v.findViewById(ResourceUtil.getId(app, id))).getText().toString();
    }

    @Test
    public void openPushStartsServiceThatTurnsServerMessagesIntoNotifications() throws Exception {
        app.openPush();
        Intent started = shadowOf(app).getNextStartedService();
        // openPush starts the service, and a successful registerPushMessage starts it once more.
        assertEquals(ServerPushService.class.getName(), started.getComponent().getClassName());
        assertTrue(PushManager.registerPushMessage(app, "2", "key", "3", "", "Shop", "open"));
        assertEquals(ServerPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Hooked service = start(Hooked.class, started).get();
        String content = "{\"t\":\"1\",\"c\":\"<b>today & tomorrow</b>\"}";
        post("Sale", "Half price", content);
        assertTrue(await(() -> !service.got.isEmpty()));
        // The hook ran on the main thread and got title, abstract and content exactly as posted,
        // HTML and ampersand included.
        assertEquals("[true Sale|Half price|" + content + "]", service.got.toString());

        Notification n = shadowOf(nm).getNotification(0);
        // The ticker is the app title, and title and abstract fill the custom view's text fields.
        // The time shows as HH:mm, and the content travels as the "extra" of the opening intent.
        assertEquals(PushIConstants.PushAppTitle, n.tickerText);
        assertEquals("Sale", text(n, "notificat_title"));
        assertEquals("Half price", text(n, "notificat_context"));
        assertTrue(text(n, "notificat_time").matches("\\d\\d:\\d\\d"));
        assertEquals(content, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("extra"));

        IServicePush push = IServicePush.Stub.asInterface(service.onBind(started));
        assertEquals(server.token(PushIConstants.PushAppId, PushIConstants.PushCorpId), push.iGetPushTokenId());
        // The binder returns the 32-character token the server issued for the default app and corp
        // ids.
        assertEquals(32, push.iGetPushTokenId().length());
        // once the binder is released push stays stopped, and a late registration's start command doesn't throw
        service.onUnbind(started);
        assertTrue(PushManager.registerPushMessage(app, "late corp", "l8", "app-late", "", "Late", "open"));
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
    }

    @Test
    public void registeredAppsMessagesArriveBesideTheDefaultApps() throws Exception {
        assertTrue(PushManager.registerPushMessage(app, "corp-reg-5", "R3g!key", "app-reg-9", "", "Shop", "open"));
        Hooked service = start(Hooked.class, shadowOf(app).getNextStartedService()).get();
        server.post("app-reg-9", "corp-reg-5", "Order", "Shipped", "{\"t\":\"1\",\"c\":\"x\"}");
        post("Sale", "Half price", "{\"t\":\"1\",\"c\":\"y\"}");
        // A message for the registered app and one for the default app both arrive, each as its
        // own notification.
        assertTrue(await(() -> service.got.size() == 2));
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications())
            titles.add(text(n, "notificat_title"));
        // Titles are sorted so that the check does not depend on the order the notifications came
        // in.
        titles.sort(null);
        assertEquals("[Order, Sale]", titles.toString());
    }

    @Test
    public void disabledPushStartsNothingAndStatusGoesThroughBinder() throws Exception {
        ServerPushService.setEanbled(app, false);
        app.openPush();
        // With push disabled, openPush starts nothing, and registerPushMessage returns false and
        // starts nothing either.
        assertFalse(PushManager.registerPushMessage(app, "2", "key", "3", "", "Shop", "open"));
        assertNull(shadowOf(app).getNextStartedService());

        IServicePush push = IServicePush.Stub.asInterface(start(ServerPushService.class, null).get().onBind(new Intent()));
        assertFalse(push.iIsEanbled());
        push.iSetEanbled(true);
        // Enabling through the binder is seen by PushManager.isPushEnabled, and the common status
        // set through it is seen by the static getCommonStatus.
        assertTrue(PushManager.isPushEnabled(app));
        assertFalse(push.iGetCommonStatus());
        push.iSetCommonStatus(true);
        assertTrue(push.iGetCommonStatus() && ServerPushService.getCommonStatus(app));

        app.closePush();
        assertEquals(ServerPushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void notificationOpensPushActivityWithHtmlOrUrlAndBackKey() throws Exception {
        ServerPushService service = start(ServerPushService.class, null).get();
        // The last argument becomes the msgId extra; content of type 1 is HTML and content of type
        // 2 is a URL.
        service.NotificatioMessage("", "", "", "", "1", "1", "News", "Read", "{\"t\":\"1\",\"c\":\"<p>Hi</p>\"}", "7");
        service.NotificatioMessage("", "", "", "", "1", "1", "Link", "Open", "{\"t\":\"2\",\"c\":\"http://127.0.0.1/n\"}", "8");

        Intent html = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(PushActivity.class.getName(), html.getComponent().getClassName());
        assertEquals("7", html.getStringExtra("msgId"));
        WebView web = open(html).findViewById(ResourceUtil.getId(app, "webview"));
        // HTML content is wrapped in a body and loaded as data, and no URL is loaded.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("<body><p>Hi</p></body>"));
        assertNull(shadowOf(web).getLastLoadedUrl());

        PushActivity page = open(shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent());
        web = page.findViewById(ResourceUtil.getId(app, "webview"));
        assertEquals("http://127.0.0.1/n", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).setCanGoBack(true);
        // Back with history goes back once and reports the key handled; other keys leave the page
        // open, and back with no history finishes it.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(page.isFinishing());
        shadowOf(web).setCanGoBack(false);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());

        // content that is not the JSON form loads nothing
        web = open(new Intent(app, PushActivity.class).putExtra("extra", "plain").putExtra("time", ""))
                .findViewById(ResourceUtil.getId(app, "webview"));
        assertNull(shadowOf(web).getLastLoadData());
        assertNull(shadowOf(web).getLastLoadedUrl());
    }

    PushActivity open(Intent intent) {
        // setup drives the activity to resumed, so its web view has already been given the
        // content.
        return Robolectric.buildActivity(PushActivity.class, intent).setup().get();
    }

    @Test
    public void notifyMessagePostsNotificationOpeningTheBuildersClass() {
        PushNotificationBuilder builder = new PushNotificationBuilder("1", "1", "k", app.getPackageName(), "New", "", PushActivity.class);
        // With a builder, the ticker comes from the builder and title and abstract go into the
        // standard extras. The opening intent targets the builder's class and carries the content
        // as "extra".
        assertTrue(PushManager.NotifyMessage(app, builder, "5", "Title", "Abstract", "{\"t\":\"1\",\"c\":\"x\"}"));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New", n.tickerText);
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Abstract", n.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PushActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("{\"t\":\"1\",\"c\":\"x\"}", opens.getStringExtra("extra"));
        WebView web = open(opens).findViewById(ResourceUtil.getId(app, "webview"));
        assertTrue(shadowOf(web).getLastLoadData().data.contains("<body>x</body>"));

        // a builder without a class to open posts nothing
        assertFalse(PushManager.NotifyMessage(app, new PushNotificationBuilder("1", "1", "k", "", "", "", null), "6", "T", "A", "c"));
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void setPushAppParameterReplacesOnlyGivenValues() {
        String address = PushIConstants.PushAddress, corp = PushIConstants.PushCorpId, key = PushIConstants.PushKey;
        int port = PushIConstants.PushPort, icon = ResourceUtil.getDrawableId(app, "icon");
        // Empty strings, a zero port and null leave the old value, while the icon, title and app
        // id given here replace theirs.
        app.setPushAppParameter(icon, "Shop news", "", 0, "42", "", null);
        assertEquals(icon, PushIConstants.PushIcon);
        assertEquals("Shop news", PushIConstants.PushAppTitle);
        assertEquals("42", PushIConstants.PushAppId);
        assertEquals(address, PushIConstants.PushAddress);
        assertEquals(port, PushIConstants.PushPort);
        assertEquals(corp, PushIConstants.PushCorpId);
        assertEquals(key, PushIConstants.PushKey);
    }

    @Test
    public void tickAlarmStartsServiceWithTickWhichTakesWakeLock() throws Exception {
        ServiceController<ServerPushService> c = start(ServerPushService.class, null);
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The tick alarm wakes the device every 5 minutes and targets TickAlarmReceiver, and no
        // wake lock is held before a tick.
        assertEquals(5 * 60 * 1000, alarm.getIntervalMs());
        Intent tick = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TickAlarmReceiver.class.getName(), tick.getComponent().getClassName());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        new TickAlarmReceiver().onReceive(app, tick);
        Intent cmd = shadowOf(app).getNextStartedService();
        assertEquals(ServerPushService.class.getName(), cmd.getComponent().getClassName());
        assertEquals("TICK", cmd.getStringExtra("CMD"));
        c.withIntent(cmd).startCommand(0, 2);
        // Handling the TICK command takes the wake lock, and destroying the service releases it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        c.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void tokensMessagesOnceStoppedServiceAndNoNetwork() throws Exception {
        // a token the server never gave is replaced; each message is handed out once
        app.getSharedPreferences("PushMessage", 0).edit().putString("TokenId", "stale").commit();
        ServiceController<Hooked> first = start(Hooked.class, null);
        post("a", "", "1");
        post("b", "", "2");
        assertTrue(await(() -> first.get().got.size() == 2));
        String token = server.token(PushIConstants.PushAppId, PushIConstants.PushCorpId);
        // The stale stored token is replaced by the one the server issued, which getPushTokenId
        // then returns.
        assertEquals(token, ServerPushServiceBase.getPushTokenId(app));
        assertNotEquals("stale", token);
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, first.get().got.size());
        // Waiting 2.5 s more and idling again brings no repeat: each message yields one hook call
        // and one notification.
        assertEquals(2, shadowOf(nm).size());

        // a new service sends the stored token, which the server keeps
        services.remove(0).destroy();
        Hooked second = start(Hooked.class, null).get();
        post("c", "", "3");
        assertTrue(await(() -> second.got.size() == 1));
        // The second service reuses the saved token, so the server's token for these ids is
        // unchanged.
        assertEquals(token, server.token(PushIConstants.PushAppId, PushIConstants.PushCorpId));

        // a destroyed service and one without network poll no more, until the network is back
        services.remove(0).destroy();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        Hooked offline = start(Hooked.class, null).get();
        Thread.sleep(1500);
        post("d", "", "4");
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        // Without network, the new service takes nothing, so the server still holds the one
        // message and no hook has run for it.
        assertEquals(1, server.held(PushIConstants.PushAppId, PushIConstants.PushCorpId));
        assertTrue(offline.got.isEmpty() && second.got.size() == 1);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(true);
        // Once the network is active again, the same service fetches the held message.
        assertTrue(await(() -> offline.got.size() == 1));
    }
}
