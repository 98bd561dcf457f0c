/*
 * Checks the message reminder services and receivers. It covers a poll against a local
 * NotifyMsgServer that ends as a notification, the receivers and guard services that start each
 * other, and the icon on the count notifications. Services read their settings, such as SPJKDI_IN
 * and CKM_IN, from /sdcard/slj/File.txt, so tests write those with set() before creating a
 * service. Starts are observed by draining Robolectric's started-service queue through started().
 * Waits poll with short sleeps because the work runs on other threads.
 */
package com.normevex.shalijin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import server.NotifyMsgServer;

@RunWith(RobolectricTestRunner.class)
public class MessageReminderTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() {
		// Services and set() read and write the settings file in this folder.
		new File("/sdcard/slj").mkdirs();
	}

	@Test
	public void aPollShowsTheUsersMessagesAndTheNotificationOpensThePageWithTheCount() throws Exception {
		// Counts every request the idle server receives; it must stay at 0.
		AtomicInteger requests = new AtomicInteger();
		HttpServer idleServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		idleServer.createContext("/", exchange -> {
			requests.incrementAndGet();
			exchange.close();
		});
		idleServer.start();
		// Port 0 picks a free port; the messages added below are served per user.
		HttpServer server = NotifyMsgServer.start(0);
		try {
			// Only u1's message should come back, since CKM_IN is set to u1 below; u2's message
			// checks that filter.
			NotifyMsgServer.add("u1", "检票提醒", "3 号口开始检票");
			NotifyMsgServer.add("u2", "other", "other user");
			// with no CKM_IN the service asks nothing
			set("SPJKDI_IN", "http://127.0.0.1:" + idleServer.getAddress().getPort());
			set("CKM_IN", "");
			// Created while CKM_IN is empty and SPJKDI_IN points at the counting server.
			ServiceController<YBXXMessageRemberBasic> idle = Robolectric.buildService(YBXXMessageRemberBasic.class).create();
			set("SPJKDI_IN", "http://127.0.0.1:" + server.getAddress().getPort());
			set("CKM_IN", "u1");
			// Created after the settings switch, so this service polls NotifyMsgServer as u1.
			ServiceController<YBXXMessageRemberBasic> polling = Robolectric.buildService(YBXXMessageRemberBasic.class).create();

			NotificationManager manager = app.getSystemService(NotificationManager.class);
			// Waits up to 300 rounds of 50 ms, about 15 s, for the first notification.
			for (int i = 0; i < 300 && shadowOf(manager).size() == 0; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Exactly one notification: u1's message, and nothing from u2 or from the idle
			// service.
			assertEquals(1, shadowOf(manager).size());
			Notification notification = shadowOf(manager).getAllNotifications().get(0);
			assertEquals("检票提醒", notification.extras.getString(Notification.EXTRA_TITLE));
			assertEquals("3 号口开始检票", notification.extras.getString(Notification.EXTRA_TEXT));
			assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
			assertEquals("YBXX", manager.getNotificationChannel(notification.getChannelId()).getId());
			// Checked after the wait, so the idle service had the whole poll time in which to send
			// a request.
			assertEquals(0, requests.get());

			Intent open = shadowOf(notification.contentIntent).getSavedIntent();
			// The notification's PendingIntent must carry FLAG_IMMUTABLE.
			assertTrue((shadowOf(notification.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
			assertEquals(new ComponentName(app, MainActivity.class), open.getComponent());
			// Opening the activity from the notification's intent also starts both message
			// services.
			MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
			assertTrue(started().containsAll(Arrays.asList(YBXXMessageRemberBasic.class.getName(), MessageReminder.class.getName())));
			// Finishing the page load is what sends the count call to the page, here with all
			// values zero or empty.
			shadowOf(activity.mWebView).getWebViewClient().onPageFinished(activity.mWebView, "file:///android_asset/index.html");
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("javascript:TZXX('0','0','')", shadowOf(activity.mWebView).getLastLoadedUrl());
			// Destroyed so their polling does not run on into later tests.
			idle.destroy();
			polling.destroy();
		} finally {
			server.stop(0);
			idleServer.stop(0);
		}
	}

	@Test
	public void theBootScreenBatteryAndTimeTickReceiversStartTheService() throws Exception {
		set("CKM_IN", "");
		ServiceController<YBXXMessageRemberBasic> service = Robolectric.buildService(YBXXMessageRemberBasic.class).create();
		// Each broadcast is sent in turn and the looper idled; started() must then include the
		// service, so every one of these five actions starts it.
		for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF,
				Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_TIME_TICK}) {
			app.sendBroadcast(new Intent(action));
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(action, started().contains(YBXXMessageRemberBasic.class.getName()));
		}
		// the time tick leaves a running service alone
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		// The ActivityManager shadow reports the service as running, so the tick finds it already
		// up.
		running.service = new ComponentName(app, YBXXMessageRemberBasic.class);
		shadowOf(app.getSystemService(ActivityManager.class)).setServices(Arrays.asList(running));
		// Called directly so that only this receiver's decision is tested; the loop above already
		// drained the start queue.
		new MyBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
		assertFalse(started().contains(YBXXMessageRemberBasic.class.getName()));
		service.destroy();
	}

	@Test
	public void eachGuardStartsItsPartnerWhenItIsNotRunning() throws Exception {
		// Each guard starts its partner when created, and waitStarted gives each start about 2 s.
		Robolectric.buildService(YBXXMonitorLock.class).create();
		assertTrue(waitStarted(YBXXMessageRemberBasic.class));
		Robolectric.buildService(MessageReminder.class).create();
		assertTrue(waitStarted(Monitor.class));
		Robolectric.buildService(Monitor.class).create();
		assertTrue(waitStarted(MessageReminder.class));
	}

	@Test
	public void aReplyOfSeveralMessagesIsShownOneByOneOffTheMainThread() throws Exception {
		set("CKM_IN", "");
		ServiceController<YBXXMessageRemberBasic> service = Robolectric.buildService(YBXXMessageRemberBasic.class).create();
		// A message template filled twice through %s, giving a reply whose Data array holds two
		// messages.
		String message = "{\"MsgTitle\":\"%s\",\"Msg\":\"%s\",\"PicUrl\":\"\",\"Ext1\":\"\",\"Ext2\":\"\",\"Ext3\":\"\",\"Ext4\":\"\",\"Ext5\":\"\"}";
		String reply = "{\"rslt\":\"0\",\"rtnData\":{\"Data\":[" + String.format(message, "一", "1 号口") + "," + String.format(message, "二", "2 号口") + "]}}";
		long start = System.currentTimeMillis();
		// Posts the reply to the service's handler as an XHHQXX_Service message.
		YBXXMessageRemberBasic.handler_Service.obtainMessage(YBXXMessageRemberBasic.XHHQXX_Service, reply).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		// Handling the reply on the main looper must return within 1 s, so showing the messages
		// happens off the main thread.
		assertTrue(System.currentTimeMillis() - start < 1000);
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// No looper idling here: the notifications are posted from another thread, and the loop
		// waits up to about 10 s for both.
		for (int i = 0; i < 200 && shadowOf(manager).size() < 2; i++) {
			Thread.sleep(50);
		}
		// The second notification shows the second message, in reply order.
		assertEquals("2 号口", shadowOf(manager).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
		service.destroy();
	}

	@Test
	public void theCountNotificationsCarryTheAppIcon() throws Exception {
		MessageReminder reminder = Robolectric.buildService(MessageReminder.class).create().get();
		// One outdata entry and one tx entry give two notifications, and both must carry the
		// launcher icon.
		reminder.cltxxx("{\"outdata\":[{\"msy\":\"2\"}],\"tx\":[\"超限\"]}");
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		assertEquals(R.drawable.ic_launcher, shadowOf(manager).getNotification(0).getSmallIcon().getResId());
		assertEquals(R.drawable.ic_launcher, shadowOf(manager).getNotification(1).getSmallIcon().getResId());
		// Cleared so that the next notification lands at index 0.
		manager.cancelAll();
		ServiceController<YBXXMessageRemberBasic> basic = Robolectric.buildService(YBXXMessageRemberBasic.class).create();
		// This count call posts a single notification.
		basic.get().tmXXTZL("3", "0");
		assertEquals(R.drawable.ic_launcher, shadowOf(manager).getNotification(0).getSmallIcon().getResId());
		basic.destroy();
	}

	@Test
	public void aDestroyedReminderNoLongerRestartsItsMonitor() throws Exception {
		// The reminder and the Monitor are reported as running in their own named processes.
		ActivityManager.RunningAppProcessInfo reminder = new ActivityManager.RunningAppProcessInfo();
		reminder.processName = "com.normevex.shalijin:MessageReminder";
		ActivityManager.RunningAppProcessInfo monitor = new ActivityManager.RunningAppProcessInfo();
		monitor.processName = "com.normevex.shalijin:Monitor";
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(reminder, monitor));
		// Created and destroyed at once; the destroyed reminder must not restart Monitor later.
		Robolectric.buildService(MessageReminder.class).create().destroy();
		Thread.sleep(50);
		// the Monitor process ends while the reminder's process lives on
		app.getSystemService(ActivityManager.class).getRunningAppProcesses().remove(monitor);
		// About 2 s pass with no Monitor start.
		assertFalse(waitStarted(Monitor.class));
	}

	/**
	 * Writes one setting into the same file the services read.
	 */
	private static void set(String key, String value) throws Exception {
		ShareFun.SPIn_Sub(key, value, "/sdcard/slj/", "File.txt");
	}

	// the services started since the last call
	private List<String> started() {
		// Each getNextStartedService call removes the intent it returns, so the list holds only
		// starts since the previous call and a start is never seen twice.
		List<String> names = new ArrayList<String>();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			names.add(intent.getComponent().getClassName());
		}
		return names;
	}

	/**
	 * Polls started() up to 100 times, 20 ms apart, for about 2 s; other starts drained while
	 * looking are lost to later calls.
	 */
	private boolean waitStarted(Class<?> service) throws InterruptedException {
		for (int i = 0; i < 100; i++, Thread.sleep(20)) {
			if (started().contains(service.getName())) {
				return true;
			}
		}
		return false;
	}
}
