/*
 * Base class for Robolectric screen tests of the app. Before each test it gets the shared
 * replacement server, nulls the app's static singletons so they are rebuilt for the new
 * application, and records every activity created through a lifecycle-callback proxy; after each
 * test it cancels those activities' Timer fields and polls until image loaders, AsyncTask pools,
 * app threads, timer threads and the main looper are quiet five checks in a row. Between those
 * hooks, subclasses use the helpers to seed server data, switch the network, open screens, tap and
 * drag, and wait for results.
 */
package com.brameria.doctoronlinepatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.application.SoftApplication;
import com.brameria.doctoronlinepatient.framework.cacheimage.BitmapFileCache;
import com.brameria.doctoronlinepatient.framework.cacheimage.NetWorkImageView;
import com.brameria.doctoronlinepatient.framework.db.AppDataBaseHelper;
import com.brameria.doctoronlinepatient.framework.db.DiseaseDBHelper;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.framework.spfs.SharedPrefHelper;
import com.brameria.doctoronlinepatient.util.CrcUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import replacementserver.ReplacementServer;

/**
 * Base of the screen tests: the replacement server runs once per JVM; the app's process-wide
 * singletons are dropped before each test, as a new process would start without them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
	/**
	 * Seeded from the clock modulo 10^8 so separate runs are unlikely to repeat numbers; atomic
	 * increments give each call a distinct value until it wraps.
	 */
	private static final AtomicLong MOBILES = new AtomicLong(System.currentTimeMillis() % 100000000L);
	protected ReplacementServer server;
	/** Every screen the test creates, however it is opened. */
	private final List<Activity> screens = new ArrayList<>();

	@Before
	public void startServerAndResetApp() throws Exception {
		server = ReplacementServer.startOnce();
		// Each clear nulls a private static field by reflection, so the next access builds a fresh
		// object; a renamed field fails here with NoSuchFieldException.
		clear(RequestMaker.class, "requestMaker");
		clear(SharedPrefHelper.class, "sharedPrefHelper");
		clear(AppDataBaseHelper.class, "dbOpenHelper");
		clear(DiseaseDBHelper.class, "dbOpenHelper");
		clear(BitmapFileCache.class, "mBitmapFileCache");
		// A dynamic proxy implements the whole callback interface with one handler: only
		// onActivityCreated records the activity, and every other callback, all void, returns
		// null.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { Application.ActivityLifecycleCallbacks.class }, (callbacks, method, args) -> {
					if (method.getName().equals("onActivityCreated")) {
						screens.add((Activity) args[0]);
					}
					return null;
				}));
	}

	/**
	 * Lets the app's background work end within its test, so that none posts into the next: a post
	 * that lands while Robolectric sets up the next test runs before the new application exists.
	 * The work that the last results start is waited for too, until the main looper stays idle.
	 * The timers of the screens that the test leaves open are cancelled, as the process's end would:
	 * else they post on through the next tests.
	 */
	@After
	public void finishBackgroundWork() throws Exception {
		// LOADERS is a private static field of the image view, read by reflection; the cast
		// requires it to be a ThreadPoolExecutor.
		Field loaders = NetWorkImageView.class.getDeclaredField("LOADERS");
		loaders.setAccessible(true);
		ThreadPoolExecutor images = (ThreadPoolExecutor) loaders.get(null);
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (Activity screen : screens) {
			for (Field field : screen.getClass().getDeclaredFields()) {
				// Only fields declared on the activity's own class and typed exactly Timer are
				// found; inherited timers are not cancelled here.
				if (field.getType() == Timer.class) {
					field.setAccessible(true);
					Timer timer = (Timer) field.get(screen);
					if (timer != null) {
						timer.cancel();
					}
				}
			}
		}
		// Quiet for five checks in a row, 20 ms apart: a pool's task counts as active only once its
		// thread has begun it.
		int[] quietChecks = { 0 };
		waitUntil(() -> {
			boolean quiet = images.getActiveCount() + images.getQueue().size() + tasks.getActiveCount() + tasks.getQueue().size() == 0
					&& !appCodeRunsOffTheMainThread() && timerThreads() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
			// Any busy check resets the count, so the five must come in a row, spanning at least
			// four 20 ms sleeps; waitUntil fails after 300 tries.
			quietChecks[0] = quiet ? quietChecks[0] + 1 : 0;
			return quietChecks[0] == 5;
		});
	}

	/** Whether a thread of the app's own (a download, a file copy, a delayed start) is still running. */
	private static boolean appCodeRunsOffTheMainThread() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			// The test thread is skipped, since its own stack always holds frames of this package.
			if (thread.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith("com.brameria.doctoronlinepatient.")) {
					return true;
				}
			}
		}
		return false;
	}

	private static void clear(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		// set(null, null) works only for static fields, whose instance argument is ignored.
		f.set(null, null);
	}

	/** A mobile number no other test has used. */
	protected static String newMobile() {
		// Example: a counter reaching 123456789 becomes 23456789 after the modulo, giving
		// 13923456789; %08d pads shorter values with zeros, so every number has 11 digits starting
		// with 1 and passes VerifyCheck.
		return "139" + String.format("%08d", MOBILES.incrementAndGet() % 100000000L);
	}

	/** A user registered on the server, as the register screen would leave it. */
	protected JSONObject newUser(String password) throws Exception {
		JSONObject user = new JSONObject();
		user.put("mobile", newMobile());
		// The password is stored as CrcUtil.MD5 of the plain text.
		user.put("password", CrcUtil.MD5(password));
		user.put("username", "张三");
		user.put("nickname", "小张");
		user.put("sex", 0);
		user.put("age", 30);
		synchronized (server.store) {
			// The returned row must carry the id that loginAs reads.
			return server.store.insert("users", user);
		}
	}

	/** Puts version 2 of the app on the server, until the test withdraws it. */
	protected JSONObject offerNewerVersion() {
		JSONObject newer = new JSONObject();
		newer.put("type", 0);
		newer.put("number", 2);
		newer.put("file", "DoctorOnline.apk");
		newer.put("content", "已审核发布");
		newer.put("updateinfo", "2.0版：新增语音咨询");
		synchronized (server.store) {
			server.store.insert("versions", newer);
		}
		// The same object is returned so withdraw can remove it by equality.
		return newer;
	}

	protected void withdraw(JSONObject version) {
		synchronized (server.store) {
			server.store.table("versions").remove(version);
		}
	}

	/** Logs the user in as the login screen leaves it: the pid in memory and the phone saved. */
	protected static void loginAs(JSONObject user) {
		// Needs the application Robolectric created, reached through its static softApplication
		// field.
		SoftApplication.softApplication.setPid(user.getString("id"));
		SharedPrefHelper.getInstance().setPhoneNumber(user.getString("mobile"));
	}

	/** The bundled disease database where DiseaseDBHelper reads it, as the first start copies it. */
	protected static void installDiseaseDatabase() throws Exception {
		Context context = SoftApplication.softApplication;
		// Copied to files/yuyi.patient, replacing any copy an earlier test left.
		try (InputStream in = context.getResources().openRawResource(R.raw.yuyi)) {
			Files.copy(in, new File(context.getFilesDir(), "yuyi.patient").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** A photo on the phone: a small PNG in the app's cache folder. */
	protected static File photo() throws Exception {
		File photo = File.createTempFile("photo", ".png", SoftApplication.softApplication.getCacheDir());
		// The source path is relative to the working directory, so tests must run from the module
		// root.
		Files.copy(new File("stubs/server/replacementserver/files/case1.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return photo;
	}

	/** Answers the gallery the activity opened with the photo, as the gallery would. */
	protected static void pickPhoto(Activity activity, File photo) {
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// A file URI, so code reading the result can take the path straight from it; idle then
		// runs the work the result posts.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		idle();
	}

	/** Answers the gallery with a photo that is then deleted from the phone before the form is sent. */
	protected static void pickPhotoThatGoesMissing(Activity activity) throws Exception {
		File gone = photo();
		pickPhoto(activity, gone);
		// delete must succeed, else the test fails here rather than at the send step.
		assertTrue(gone.delete());
	}

	/**
	 * The intent as Android hands it to the started activity: written to a parcel and read back,
	 * its extras to be read with the app's class loader.
	 */
	protected static Intent delivered(Intent intent) {
		Parcel parcel = Parcel.obtain();
		try {
			// Writing and reading back makes the copy hold fresh extra objects; extras that cannot
			// be parceled fail here.
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(parcel);
			// Lets the app's own Parcelable classes be found when the extras are first read.
			copy.setExtrasClassLoader(AppDriver.class.getClassLoader());
			return copy;
		} finally {
			parcel.recycle();
		}
	}

	/** Takes the phone off the network, or puts it back on. */
	protected static void network(boolean on) {
		ConnectivityManager manager = (ConnectivityManager) SoftApplication.softApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi info makes NetUtil report online; null makes getActiveNetworkInfo
		// return null, which NetUtil reports as offline.
		shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The timer threads running now. */
	protected static long timerThreads() {
		// Counts threads with java.util.Timer's default names; a Timer given its own name is not
		// counted.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && t.isAlive()).count();
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return open(type, null);
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A tab's screen inside a parent that shows the main title bar, as the tab host holds it. */
	protected static <T extends Activity> T openTab(Class<T> type) {
		// The parent is a bare TabActivity given the main layout, so the tab can reach views of
		// that layout through getParent.
		Activity parent = Robolectric.buildActivity(TabActivity.class).setup().get();
		parent.setContentView(R.layout.main);
		ActivityController<T> controller = Robolectric.buildActivity(type);
		// The parent must be set before setup, because creation runs inside setup.
		shadowOf(controller.get()).setParent(parent);
		return controller.setup().get();
	}

	/** The data rows a pull-to-refresh list shows, without its header and footer. */
	protected static int rows(ListView list) {
		// Example: 10 data rows plus the header and footer give an adapter count of 12, so 10;
		// with no adapter yet the answer is 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Taps the list's "more" footer. */
	protected static void loadMore(ListView list) {
		// The footer is the adapter's last position, and getView returns the footer view itself,
		// so the click runs the list's footer listener; nothing is idled afterwards.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	/** Taps the list's "more" footer while the phone is offline, then again once it is back on. */
	protected static void loadMoreAfterAnOfflineTry(ListView list) {
		network(false);
		// The second tap does anything only if the offline try has left the footer tappable again,
		// since the footer ignores taps while loading.
		loadMore(list);
		network(true);
		loadMore(list);
	}

	/** Holds the press-to-speak button a little over two seconds, as a user records a voice note. */
	protected static void holdToSpeak(View speak) throws InterruptedException {
		long now = SystemClock.uptimeMillis();
		speak.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// A real 2.1 s wait and event times 2100 ms apart, so the press lasts that long by either
		// clock.
		Thread.sleep(2100);
		speak.dispatchTouchEvent(MotionEvent.obtain(now, now + 2100, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** Lets go of the press-to-speak button at once, too short for a voice note. */
	protected static void tapToSpeak(View speak) {
		// Runs two seconds of the main looper's scheduled work before the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		long now = SystemClock.uptimeMillis();
		speak.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		speak.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** Drags the list down from its top and lets go. */
	protected static void pullToRefresh(ListView list) {
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Moves in 60-pixel steps to y 600, a 590-pixel drag the list halves to 295, so the header
		// arms only if it is at most that tall; otherwise release just collapses it.
		for (int y = 60; y <= 600; y += 60) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		tap(activity.findViewById(id));
	}

	/** Taps the view; the toasts shown before are forgotten, so a wait sees only new ones. */
	protected static void tap(View view) {
		ShadowToast.reset();
		view.performClick();
		// idle runs the work the click posted to the main looper, but not what it handed to
		// background threads.
		idle();
	}

	/** Every text the activity's window shows. */
	protected static List<String> shownTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		// isShown skips views in hidden or gone subtrees, so only what a user could see is listed,
		// empty texts included.
		if (view instanceof TextView && view.isShown()) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	protected static void idle() {
		// Runs every task due now on the main looper; delayed tasks wait for their time.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, as the app waits for the server's answer. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Up to 300 rounds of idle, check and 20 ms sleep, about six seconds plus run time, before
		// failing.
		for (int i = 0; i < 300; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			// The sleep gives background threads, such as server calls, time to post their
			// results.
			Thread.sleep(20);
		}
		fail("condition not reached");
	}

	/** Waits until the activity starts one of the given type (any, for null), and returns its intent. */
	protected static Intent waitForStart(Activity activity, Class<? extends Activity> type) throws Exception {
		Intent[] started = new Intent[1];
		waitUntil(() -> {
			Intent next;
			// Drains started intents in order; ones of other types are consumed, so a later call
			// cannot find them.
			while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
				// An intent with no component matches only a null type.
				if (type == null || next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
					started[0] = next;
					return true;
				}
			}
			return false;
		});
		return started[0];
	}

	/** Waits for a toast with this text. */
	protected static void waitForToast(String text) throws Exception {
		try {
			waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			// Replaces waitUntil's generic failure with the expected and last-seen toast texts.
			throw new AssertionError("toast \"" + text + "\" not shown; the last was \"" + ShadowToast.getTextOfLatestToast() + "\"");
		}
	}
}
