package com.mivevo.cappuccino;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.mivevo.cappuccino.status.Deco;
import com.mivevo.cappuccino.status.MyShop;
import com.mivevo.cappuccino.status.WebViewPopup;
import com.mivevo.cappuccino.vo.shop.ChairInfo;
import com.mivevo.cappuccino.vo.shop.CharInfo;
import com.mivevo.cappuccino.vo.shop.ChefInfo;
import com.mivevo.cappuccino.vo.FloorInfo;
import com.mivevo.cappuccino.vo.shop.FoodTableInfo;
import com.mivevo.cappuccino.vo.shop.ItemInfo;
import com.mivevo.cappuccino.vo.shop.PetInfo;
import com.mivevo.common.QtButton;
import com.mivevo.game.IGameScreen;
import com.mivevo.game.QtGame;
import com.mivevo.network.FacebookProfile;
import com.mivevo.network.MiveVoSpinner;
import com.mivevo.network.NoticeInfo;
import com.mivevo.network.NoticeManager;
import com.mivevo.network.UserInfo;
import com.mivevo.stubs.GameServer;
import com.mivevo.stubs.StandInGL;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the device's part for the app under Robolectric: starts the stand-in game server and points
 * the client at it, builds Cappuccino from the manifest, calls the renderer's surface callbacks and
 * frames with the GL stand-in, idles the main looper between frames, and feeds a finger's touches,
 * typing, the back key, dialog buttons and pause/resume. The phone's location and its geocoder's
 * address come from the shadows; its gallery and crop app answer what the game starts for a
 * result. The renderer prints and swallows what a frame throws; frames() keeps that text in
 * m_frameErrors. System.exit from the app becomes an Exit thrown to the caller.
 */
public class Host {
	/** What the app's System.exit turns into; the step that caused it ends with it. */
	public static class Exit extends SecurityException {
		/**
		 * A SecurityException, since checkExit may throw only that kind of unchecked exception.
		 */
		public Exit(int status) {
			super("exit " + status);
		}
	}

	/** The phone's geocoder: every position gives Host.ADDRESS. */
	@Implements(android.location.Geocoder.class)
	public static class PhoneGeocoder {
		@Implementation
		protected static boolean isPresent() {
			// Says a geocoder is present, so the game goes ahead and asks it for an address.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Always the same shared list, whatever the position or maxResults.
			return ADDRESS;
		}
	}

	static final List<Address> ADDRESS = new ArrayList<Address>();
	static {
		Address a = new Address(Locale.US);
		a.setAddressLine(0, "1 Via Roma, Milano");
		a.setCountryName("Italy");
		ADDRESS.add(a);
		// The HTTP client's first use loads the trust store, which takes seconds here: done once, up front.
		org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
		// Every permission is allowed; only exits are checked.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkPermission(Permission p, Object context) {
			}

			public void checkExit(int status) {
				// Only the game's own calls (this check's frame aside): the test runner's exit at the end stays an exit.
				if (StackWalker.getInstance().walk(s -> s.anyMatch(f -> f.getClassName().startsWith("com.mivevo.") && !f.getClassName().startsWith(Host.class.getName()))))
					throw new Exit(status);
			}
		});
	}

	public final GameServer m_server;
	public final ActivityController<Cappuccino> m_controller;
	public final Cappuccino m_app;
	public final StringBuilder m_frameErrors = new StringBuilder();
	final GL10 m_gl = StandInGL.create();
	final Location m_location = new Location(LocationManager.NETWORK_PROVIDER);
	int m_toasts;
	Object m_lastSound;
	File m_galleryPhoto;

	public Host() {
		this(new GameServer());
	}

	/** A new start of the app (a fresh process) against the given server, started if it is not yet. */
	public Host(GameServer server) {
		m_server = server;
		try {
			// Only the first Host starts the server; later ones (restart, away) reuse it, so its
			// accounts and its clock carry over.
			if (server.m_serverUrl == null) {
				server.start();
				// -Dpartner=N: the server offers the partner event's present N at login.
				server.m_partnerPresent = Integer.getInteger("partner", 0);
			}
			QtGame.SF_SERVER_URL[0] = QtGame.SF_SERVER_URL[1] = server.m_serverUrl;
			for (Field f : Constants.class.getDeclaredFields())
				if (f.getType() == String[].class && Modifier.isStatic(f.getModifiers()))
					for (int i = 0; i < ((String[]) f.get(null)).length; i++)
						((String[]) f.get(null))[i] = ((String[]) f.get(null))[i].replaceFirst("^http://[^/]*/CAServer/", server.m_imgUrl);
			Constants.setUrl(server.m_imgUrl, "ko");
			Constants.setUrl(server.m_imgUrl, "en");
			// A new process has none of the last run's singletons.
			for (Class<?> c : new Class<?>[] { MiveVoSpinner.class, PopupManager.class, WebViewPopup.class,
					com.mivevo.network.NoticeManager.class, com.mivevo.network.VersionManager.class,
					com.mivevo.network.QuizManager.class, com.mivevo.notification.NotiManager.class,
					com.mivevo.common.NumberManager.class })
				for (Field f : c.getDeclaredFields())
					if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
						f.setAccessible(true);
						f.set(null, null);
					}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// -Dlang=ko: the phone's language (Korean shows the event button and the free coco offer wall).
		String lang = System.getProperty("lang");
		// An empty value counts as unset, leaving the default language.
		if (lang != null && !lang.isEmpty()) {
			RuntimeEnvironment.setQualifiers("+" + lang);
			Locale.setDefault(new Locale(lang));
		}
		m_location.setLatitude(45.46);
		m_location.setLongitude(9.19);
		// The phone's media player plays every sound the game names (each a second long).
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
		// setup takes the activity through create, start and resume.
		m_controller = Robolectric.buildActivity(Cappuccino.class).setup();
		m_app = m_controller.get();
		shadowOf((LocationManager) m_app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The player allowed the game's notifications (the cooking alarms').
		shadowOf(m_app.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
		// The surface callbacks run once, at REAL_WIDTH by REAL_HEIGHT, before any frame is drawn.
		m_app.m_rd.onSurfaceCreated(m_gl, null);
		m_app.m_rd.onSurfaceChanged(m_gl, Cappuccino.REAL_WIDTH, Cappuccino.REAL_HEIGHT);
		// The toast count so far is the baseline: describe reports only toasts shown after it.
		m_toasts = ShadowToast.shownToastCount();
		phoneApps();
	}

	/**
	 * The phone's other apps that the game starts for a result: a gallery holding one photo
	 * (a 200x150 picture in its storage) and a crop app (for com.android.camera.action.CROP).
	 */
	void phoneApps() {
		try {
			File dir = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM");
			dir.mkdirs();
			m_galleryPhoto = new File(dir, "photo.png");
			// 200x150, so the crop answer has a wide picture to square.
			java.awt.image.BufferedImage im = new java.awt.image.BufferedImage(200, 150, java.awt.image.BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = im.createGraphics();
			g.setColor(new java.awt.Color(0x4caf50));
			g.fillRect(0, 0, 200, 150);
			g.dispose();
			javax.imageio.ImageIO.write(im, "png", m_galleryPhoto);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		android.content.ComponentName crop = new android.content.ComponentName("com.android.camera", "com.android.camera.CropImage");
		android.content.IntentFilter filter = new android.content.IntentFilter("com.android.camera.action.CROP");
		// The filter's category and data type are what the game's crop intent must match for it to
		// resolve to the crop app.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			filter.addDataType("image/*");
		} catch (android.content.IntentFilter.MalformedMimeTypeException e) {
			throw new RuntimeException(e);
		}
		shadowOf(m_app.getPackageManager()).addActivityIfNotPresent(crop);
		shadowOf(m_app.getPackageManager()).addIntentFilterForActivity(crop, filter);
	}

	/**
	 * Answers an activity the game started for a result as the phone's app would: the gallery's
	 * picker gives its photo, the crop app writes the asked square of its input to the output the
	 * game named; the result reaches the game through onActivityResult.
	 */
	void answerActivities() {
		org.robolectric.shadows.ShadowActivity.IntentForResult r;
		// Stops at the first request it cannot answer, which stays in the queue.
		while ((r = shadowOf(m_app).peekNextStartedActivityForResult()) != null && answer(r))
			;
	}

	boolean answer(org.robolectric.shadows.ShadowActivity.IntentForResult r) {
		// A chooser is unwrapped to the intent it carries, which decides the answer.
		Intent asked = Intent.ACTION_CHOOSER.equals(r.intent.getAction()) ? (Intent) r.intent.getParcelableExtra(Intent.EXTRA_INTENT) : r.intent;
		Intent result = new Intent();
		if (Intent.ACTION_PICK.equals(asked.getAction())) {
			result.setData(android.net.Uri.fromFile(m_galleryPhoto));
		} else if ("com.android.camera.action.CROP".equals(asked.getAction())) {
			try (java.io.InputStream in = m_app.getContentResolver().openInputStream(asked.getData());
					java.io.OutputStream out = m_app.getContentResolver().openOutputStream((android.net.Uri) asked.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
				android.graphics.Bitmap b = android.graphics.BitmapFactory.decodeStream(in);
				// The largest centred square: 200x150 gives side 150 from x 25, y 0.
				int side = Math.min(b.getWidth(), b.getHeight());
				b = android.graphics.Bitmap.createBitmap(b, (b.getWidth() - side) / 2, (b.getHeight() - side) / 2, side, side);
				// Without outputX or outputY, the square keeps its own size.
				android.graphics.Bitmap.createScaledBitmap(b, asked.getIntExtra("outputX", side), asked.getIntExtra("outputY", side), true)
						.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		} else {
			return false;
		}
		// The request is taken off both queues, so the next peek sees the next request and
		// describe reports no browser for it.
		shadowOf(m_app).getNextStartedActivityForResult();
		shadowOf(m_app).getNextStartedActivity();
		// The result is given for the intent as started (the chooser too), which is what
		// onActivityResult matches.
		shadowOf(m_app).receiveResult(r.intent, android.app.Activity.RESULT_OK, result);
		idle();
		return true;
	}

	/**
	 * Runs n frames (none drawn while the activity is paused, as its surface is gone), idling the
	 * main looper after each and answering a pending location request with the phone's position.
	 */
	public void frames(int n) {
		// A frame's errors go to stderr; they are caught here and, in the finally, printed and
		// kept even when a frame throws.
		PrintStream err = System.err;
		ByteArrayOutputStream caught = new ByteArrayOutputStream();
		System.setErr(new PrintStream(caught, true));
		try {
			for (int i = 0; i < n; i++) {
				long start = System.currentTimeMillis();
				// While paused, frames still idle the looper and answer requests; only drawing
				// stops.
				if (!m_app.m_bPause)
					m_app.m_rd.onDrawFrame(m_gl);
				idle();
				answerActivities();
				LocationManager lm = (LocationManager) m_app.getSystemService(Context.LOCATION_SERVICE);
				// A position is sent only while the game listens for one.
				if (!shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty()) {
					// Stamped with the current time, so each position sent is a new fix.
					m_location.setTime(System.currentTimeMillis());
					m_location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
					shadowOf(lm).simulateLocation(m_location);
					idle();
				}
				// The renderer's frame pacing sleeps on the shadow clock; a device's frame also
				// lets 50 ms pass for the network and the other threads.
				Thread.sleep(Math.max(0, start + 50 - System.currentTimeMillis()));
			}
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		} finally {
			System.setErr(err);
			err.print(caught);
			m_frameErrors.append(caught);
		}
	}

	/** Runs frames until the condition holds; false if it still does not after max frames. */
	public boolean until(BooleanSupplier done, int max) {
		// The condition is checked before each frame; with max 0 it is checked once and no frame
		// runs.
		for (int i = 0; i < max; i++) {
			if (done.getAsBoolean())
				return true;
			frames(1);
		}
		return done.getAsBoolean();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void touch(int action, float x, float y, long down) {
		touch(action, x, y, down, SystemClock.uptimeMillis());
	}

	void touch(int action, float x, float y, long down, long time) {
		// Meta state 0: no keys held.
		MotionEvent ev = MotionEvent.obtain(down, time, action, x, y, 0);
		m_app.m_view.dispatchTouchEvent(ev);
		// Recycled right after dispatch; the view must not keep the event.
		ev.recycle();
		idle();
	}

	/** A finger down and up at a point in screen pixels, a frame apart. */
	public void tap(float x, float y) {
		// Down and up share the down time, a frame apart.
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, down);
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y, down);
		frames(1);
	}

	/**
	 * A finger down, moved in five steps with a frame between, and up; the events are timed 50 ms
	 * apart, as the frames are, so the finger's speed (a list's fling) is the same on every run.
	 */
	public void drag(float x1, float y1, float x2, float y2) {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x1, y1, down, down);
		frames(1);
		for (int i = 1; i <= 5; i++) {
			// Step i goes i fifths of the way at down + 50 i ms: step 1 is 1/5 of the way at 50
			// ms, step 5 the end at 250 ms.
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, down, down + 50 * i);
			frames(1);
		}
		// Up 50 ms after the last move, like the moves.
		touch(MotionEvent.ACTION_UP, x2, y2, down, down + 300);
		frames(1);
	}

	/**
	 * The player leaves for the given minutes: the game goes to the background (it saves, as on
	 * pause) and its process ends, the server's clock moves on by that time, and the game starts
	 * again: the new Host.
	 */
	public Host away(int minutes) {
		int saves = m_server.received(1005).size();
		pause();
		// Waits at most 100 times 50 ms, 5 s, for the save; it stops early once logged out or with
		// no user manager.
		for (int i = 0; i < 100 && m_app.m_userMgr != null && m_app.m_userMgr.m_bLogin && m_server.received(1005).size() == saves; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
		m_controller.stop().destroy();
		// Long arithmetic: minutes times an int 60000 would overflow past about 35791 minutes.
		m_server.m_clockAhead += minutes * 60000L;
		return new Host(m_server);
	}

	/**
	 * Frames until the phone's clock reaches the first alarm set on the phone (1000 at most), then
	 * every alarm due goes off as on a device: the alarm manager sends its broadcast to the game's
	 * receiver. The phone's clock is the one the game reads (System.currentTimeMillis): it runs on
	 * with the frames and nothing moves it (away moves the server's clock). False when no alarm is set.
	 */
	public boolean alarms() {
		ShadowAlarmManager phone = shadowOf((AlarmManager) m_app.getApplicationContext().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm first = phone.peekNextScheduledAlarm();
		if (first == null)
			return false;
		// Until the phone's clock reaches the first alarm, at most 1000 frames of about 50 ms
		// each.
		if (!until(() -> System.currentTimeMillis() >= first.getTriggerAtMs(), 1000))
			throw new IllegalStateException("no alarm is due within 1000 frames");
		// Every alarm due by now goes off, not just the first.
		for (ShadowAlarmManager.ScheduledAlarm a : phone.getScheduledAlarms())
			if (a.getTriggerAtMs() <= System.currentTimeMillis())
				phone.fireAlarm(a);
		idle();
		frames(1);
		return true;
	}

	/**
	 * Taps a piece of trash on the visited friend's café floor (the first still there), where the
	 * café draws it: the floor's place less the café's scroll, as the player's finger would; false
	 * when there is none.
	 */
	public boolean tapTrash() {
		com.mivevo.cappuccino.status.FriendShop shop = m_app.m_friendShop;
		// False when no friend's café is open.
		if (shop != null)
			for (Object t : ((java.util.Map<?, ?>) get(shop, "m_trashList")).values())
				if (get(t, "m_btn") != null) {
					float ratio = (Float) get(shop, "m_scrRatio");
					android.graphics.Rect rc = ((QtButton) get(t, "m_btn")).getRect();
					// The trash rect is in the café's buffer; its scroll, scaled by m_scrRatio, is
					// taken off.
					tap(rc.centerX() - (int) ((Integer) get(shop, "m_shopBufferX") * ratio), rc.centerY() - (int) ((Integer) get(shop, "m_shopBufferY") * ratio));
					return true;
				}
		return false;
	}

	/** A screen's field by name (its buttons, status), declared by its class or a superclass. */
	static Object field(Object screen, String name) {
		// Searches up the superclasses; a field that is there but holds null returns null, and a
		// name in no class throws.
		for (Class<?> c = screen.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(screen);
			} catch (NoSuchFieldException e) {
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		throw new RuntimeException(new NoSuchFieldException(name));
	}

	/** Taps the middle of a screen's button, found by its field name, once it is drawn (20 frames at most). */
	public void tap(Object screen, String button) {
		// Waits up to 20 frames for the field to be set; a field still null fails with what the
		// screen shows.
		if (!until(() -> field(screen, button) != null, 20))
			throw new AssertionError(button + " is not on the screen: " + describe());
		android.graphics.Rect rc = ((QtButton) field(screen, button)).getRect();
		tap(rc.centerX(), rc.centerY());
	}

	/** A button of the café floor (a stove tip, a pet's tag): its rect is in the shop's buffer, which the view scrolls. */
	public android.graphics.Rect onScreen(QtButton btn) {
		android.graphics.Rect rc = new android.graphics.Rect(btn.getRect());
		// The rect is a copy, so moving it leaves the button's own rect as it was.
		rc.offset((int) (-Shop.m_shopBufferX * m_app.m_myShop.m_scrRatio), (int) (-Shop.m_shopBufferY * m_app.m_myShop.m_scrRatio));
		return rc;
	}

	/**
	 * Taps pet n's name tag once it walks on the screen clear of the café's tips (the stoves', the
	 * tables' and the dirty chairs', which take a touch first), 400 frames at most.
	 */
	public void tapPet(int n) {
		android.graphics.Rect screen = new android.graphics.Rect(0, 0, Cappuccino.REAL_WIDTH, Cappuccino.REAL_HEIGHT);
		MyShop shop = m_app.m_myShop;
		PetInfo pet = shop.m_petList.get(n);
		// A coordinate below 0 counts as not yet on the floor.
		if (!until(() -> pet.coordinate >= 0 && screen.contains(onScreen(pet.profileBtn)) && clear(shop, pet.profileBtn.getRect()), 400))
			throw new AssertionError("pet " + n + " is not on the screen: " + describe());
		tap(onScreen(pet.profileBtn).centerX(), onScreen(pet.profileBtn).centerY());
	}

	/** No pet's or waiter's tag or bubble, nor a guest's bubble, lies over the button's centre. */
	static boolean uncovered(MyShop shop, QtButton btn) {
		List<CharInfo> chars = new ArrayList<CharInfo>(shop.m_petList);
		chars.addAll(shop.m_serverList);
		chars.addAll(shop.m_guestList);
		for (CharInfo c : chars)
			for (QtButton b : new QtButton[] { c.profileBtn, c.tooltipBtn })
				if (b != null && b != btn && b.getRect().contains(btn.getRect().centerX(), btn.getRect().centerY()))
					return false;
		return true;
	}

	static boolean clear(MyShop shop, android.graphics.Rect rc) {
		List<QtButton> tips = new ArrayList<QtButton>(shop.m_cookBtnMap.values());
		tips.addAll(shop.m_foodBtnMap.values());
		// The dirty chairs' tips are read by name through reflection.
		tips.addAll(((java.util.Map<Integer, QtButton>) field(shop, "m_cleanBtnMap")).values());
		for (QtButton tip : tips)
			if (tip.getRect().contains(rc.centerX(), rc.centerY()))
				return false;
		return true;
	}

	/**
	 * Taps the name tag of chef n, or of waiter n once he walks on the screen clear of the café's tips,
	 * tags and bubbles, which take a touch first (400 frames at most). A tag's button sits at 0,0 until
	 * its character is first drawn.
	 */
	public void tapStaff(boolean chef, int n) {
		android.graphics.Rect screen = new android.graphics.Rect(0, 0, Cappuccino.REAL_WIDTH, Cappuccino.REAL_HEIGHT);
		CharInfo waiter = chef ? null : m_app.m_myShop.m_serverList.get(n);
		QtButton btn = chef ? m_app.m_myShop.m_chefList.get(n).profileBtn : waiter.profileBtn;
		// A tag still at 0,0 has not been drawn yet, so a chef's tag must have moved too.
		if (!until(() -> (chef || waiter.coordinate >= 0) && (btn.getRect().left != 0 || btn.getRect().top != 0) && screen.contains(onScreen(btn))
				&& uncovered(m_app.m_myShop, btn) && clear(m_app.m_myShop, btn.getRect()), 400))
			throw new AssertionError((chef ? "chef " : "waiter ") + n + " is not on the screen: " + describe());
		tap(onScreen(btn).centerX(), onScreen(btn).centerY());
	}

	/** Types into the layout's EditText with the id name given (R.id.editNickname: "editNickname"). */
	public void type(String id, String text) {
		try {
			((EditText) m_app.findViewById(R.id.class.getField(id).getInt(null))).setText(text);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		frames(1);
	}

	public void back() {
		m_app.onBackPressed();
		idle();
		frames(1);
	}

	/** The shown AlertDialog (not the spinner), or null. */
	public AlertDialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searched from the newest, so the dialog shown last wins; a ProgressDialog is also an
		// AlertDialog and is skipped.
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing())
				return (AlertDialog) shown.get(i);
		return null;
	}

	/** Presses the shown dialog's positive (yes) or negative button. */
	public void dialog(boolean yes) {
		dialog().getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		frames(1);
	}

	public void pause() {
		m_controller.pause();
		idle();
	}

	public void resume() {
		m_controller.resume();
		idle();
		frames(1);
	}

	/** The game's popup text, lines joined by " / ", or null when none is up. */
	public String popup() {
		// A lottery popup's text is built from the string resource and the item's name instead of
		// m_contents.
		if (m_app.m_bPopup && m_app.m_popupMgr.m_type == PopupManager.TYPE_LOTTERY)
			return m_app.getString(R.string.popup_01, m_app.m_popupMgr.m_itemInfo.name);
		return m_app.m_bPopup ? String.join(" / ", m_app.m_popupMgr.m_contents) : null;
	}

	/** The spinner's text while it shows, or null. */
	public String spinner() {
		ProgressDialog p = MiveVoSpinner.getInstance(m_app).m_spinner;
		return p != null && p.isShowing() ? String.valueOf(shadowOf(p).getMessage()) : null;
	}

	/** The page shown in the layout's web view (its URL, or the HTML loaded), or null. */
	public String webPage() {
		WebView w = m_app.findViewById(R.id.webview);
		if (w == null || !w.isShown())
			return null;
		Object url = field(WebViewPopup.getInstance(m_app), "m_url");
		// A null or empty m_url means the page was loaded as data, so that data is returned.
		return url != null && !url.equals("") ? shadowOf(w).getLastLoadedUrl() : shadowOf(w).getLastLoadData().data;
	}

	public File userFile(String name) {
		return new File(m_app.m_util.getDefaultDirectoryPath() + name);
	}

	/** What a player sees now, a line a thing. */
	public List<String> describe() {
		// Not read-only: it takes the next started activity off the queue and moves the toast and
		// sound baselines, so a second call right after omits those lines.
		List<String> lines = new ArrayList<String>();
		lines.add("state: " + m_app.m_nGameState);
		if (popup() != null)
			lines.add("popup: " + popup());
		if (spinner() != null)
			lines.add("spinner: " + spinner());
		AlertDialog d = dialog();
		if (d != null)
			lines.add("dialog: " + shadowOf(d).getMessage());
		// A toast is reported once: the baseline moves up to the new count.
		if (ShadowToast.shownToastCount() > m_toasts) {
			m_toasts = ShadowToast.shownToastCount();
			lines.add("toast: " + ShadowToast.getTextOfLatestToast());
		}
		List<String> notices = new ArrayList<String>();
		for (Notification n : shadowOf((NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			notices.add(String.valueOf(shadowOf(n).getContentText()));
		if (!notices.isEmpty())
			lines.add("notifications: " + notices);
		if (webPage() != null)
			lines.add("web page: " + webPage());
		Intent browser = shadowOf(m_app).getNextStartedActivity();
		if (browser != null)
			lines.add("browser: " + browser.getData());
		if (m_app.isFinishing())
			lines.add("closed: the game finished its activity");
		for (int id : new int[] { R.id.editShopname, R.id.editNickname, R.id.editName, R.id.editFacebookName, R.id.editSearch, R.id.editPost,
				R.id.editGreeting }) {
			View v = m_app.findViewById(id);
			if (v != null && v.isShown())
				lines.add("edit " + m_app.getResources().getResourceEntryName(id) + ": " + ((EditText) v).getText());
		}
		MyShop shop = m_app.m_myShop;
		if (shop != null && (Boolean) field(shop, "m_bOption")) {
			Option o = m_app.m_option;
			// Option type 1 is the sound settings; any other type shows the push settings.
			lines.add((Integer) field(shop.m_optionPopup, "m_nType") == 1 ? "sound: music " + on(o.m_soundBack) + ", effects " + on(o.m_soundEffect)
					: "push: food " + on(o.m_notiFood) + ", friends " + on(o.m_notiFriend) + ", notes " + on(o.m_notiNote));
		}
		if (shop != null && (Boolean) field(shop, "m_bAccount") && field(shop, "m_account") != null && field(field(shop, "m_account"), "m_AccountFacebookBtn") != null)
			lines.add("account popup: " + (m_app.m_userMgr.m_nAccountLevel == 2 ? "linked to Facebook" : "not linked"));
		if (shop != null && shop.m_help != null && (Integer) field(shop.m_help, "m_nStatus") == 3 && webPage() == null) {
			List<String> subjects = new ArrayList<String>();
			for (NoticeInfo n : NoticeManager.getInstance(m_app).m_noticeList)
				subjects.add(n.m_subject + " (" + n.m_credate + ")");
			lines.add("notices: " + String.join(", ", subjects));
		}
		// The title shows the account only with PLAY, once drawn (not with NEW GAME), and never its level.
		boolean title = m_app.m_nGameState == Cappuccino.GAME_STATUS.TITLE;
		UserInfo u = m_app.m_userMgr == null ? null : m_app.m_userMgr.m_userInfo;
		// Shown only for a signed-up user (id not 0), and on the title only once PLAY is drawn and
		// it is not the first run.
		if (u != null && u.m_userId != 0 && !(title && ((Boolean) field(m_app.m_title, "m_bFirst") || field(m_app.m_title, "m_playBtn") == null)))
			lines.add("user: shop " + u.m_shopName + ", nickname " + u.m_nickName + (m_app.m_userMgr.m_bLogin && !title
					? ", level " + u.getLevel() + ", gold " + u.getGold() + ", coco " + u.getGariby() : ""));
		// The guest list is null until the café has loaded.
		if (m_app.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP && m_app.m_myShop.m_guestList != null) {
			lines.add(cafe(shop));
			lines.add(StaffView.cafeStaff(shop));
			if (shop.m_charProfile != null) {
				// A friend's tag: the Facebook frame, and the picture once it came from Facebook's picture host.
				Object friend = field(shop.m_charProfile, "m_facebookId");
				lines.add("name tag: " + field(shop.m_charProfile, "m_name") + (friend == null ? "" : ", Facebook friend " + friend
						+ (((FacebookProfile) field(shop.m_charProfile, "m_profile")).m_picture == null ? ", no picture" : ", picture")));
			}
			if (shop.m_bPetPopup && shop.m_petPopup != null)
				lines.add(StaffView.petPopup(shop, shop.m_petPopup));
			if (shop.m_bCharCostume && shop.m_charCostume != null)
				lines.addAll(StaffView.screen(shop));
			if (field(shop, "m_event") != null)
				lines.add(events(field(shop, "m_event")));
			if (shop.m_bDeco && shop.m_deco != null)
				lines.addAll(deco(shop));
			if (shop.m_floor != null && (Boolean) field(shop, "m_bFloor"))
				lines.add(floors(shop));
			if ((Boolean) field(shop, "m_bSpoiled")) {
				List<String> spoiled = new ArrayList<String>();
				for (Object food : (List<?>) field(shop, "m_spoiledList"))
					spoiled.add(((com.mivevo.cappuccino.vo.shop.FoodInfo) food).name + " x" + ((com.mivevo.cappuccino.vo.shop.FoodInfo) food).renew);
				lines.add("spoiled while away: " + spoiled);
			}
			lines.addAll(Quests.describe(m_app));
		}
		social(m_app, lines);
		// a voice or an effect the game played since the last look
		Object sound = m_app.m_sound == null ? null : field(m_app.m_sound, "m_mpEffect");
		// Reported only when the effect player differs from the one seen last time.
		if (sound != null && sound != m_lastSound)
			lines.add("sound: " + StaffView.sound(m_app, (android.media.MediaPlayer) sound));
		m_lastSound = sound;
		return lines;
	}

	/** The EVENT panel's three places: an event's banner (by its title) once loaded, else loading or ready. */
	String events(Object panel) {
		List<String> shown = new ArrayList<String>();
		List<com.mivevo.network.DailyEvent> events = m_app.m_userMgr.m_userInfo.m_events;
		for (int i = 0; i < 3; i++)
			shown.add(i >= events.size() ? "ready" : field(panel, "m_event" + (i + 1) + "Btn") == null ? "loading" : events.get(i).m_title);
		return "event panel: " + shown;
	}


	/**
	 * While decorating: the object held and where, what stands in the café (name, tile or wall
	 * slot, facing), the stored decorations, and the deco shop's cells while it is open.
	 */
	static List<String> deco(MyShop shop) {
		List<String> lines = new ArrayList<String>();
		Object deco = shop.m_deco;
		ItemInfo held = (ItemInfo) field(deco, "m_onItem");
		ChefInfo chef = shop.m_deco.m_onChef;
		lines.add("deco: holding " + (held != null ? place(held) : chef != null ? "chef " + chef.name + " (" + chef.posH + "," + chef.posV
				+ ") facing " + chef.direction : "nothing"));
		List<String> placed = new ArrayList<String>();
		List<ItemInfo> all = new ArrayList<ItemInfo>(shop.m_interiorList);
		all.addAll(shop.m_doorList);
		all.addAll(shop.m_itemList);
		all.addAll(shop.m_foodTableList);
		all.addAll(shop.m_chairList);
		for (ItemInfo item : all)
			placed.add(place(item));
		lines.add("furniture: " + placed);
		ShopInfoManager mgr = shop.m_cappuccino.m_userMgr.m_shopMgr;
		List<String> stored = new ArrayList<String>();
		// A stored id is named from the floor's catalogue; an id missing from it is left out.
		for (int cat = 0; cat < ShopInfoManager.DECO_CNT; cat++)
			for (java.util.Map.Entry<Integer, Integer> e : shop.m_myStorageData.m_decoStorage[cat].m_decoStorageMap.entrySet())
				for (ItemInfo item : mgr.m_decoList[cat].m_decoInfoList)
					if (item.id == e.getKey())
						stored.add(item.name + " x" + e.getValue());
		lines.add("storage: " + stored);
		if ((Boolean) field(deco, "m_bShopOpen")) {
			List<String> cells = new ArrayList<String>();
			com.mivevo.common.QtList list = (com.mivevo.common.QtList) field(deco, "m_qtList");
			for (int i = 0; list != null && i < list.getM_itemListCnt(); i++) {
				String cell = "";
				// A text item goes before what the cell holds and a number goes after it, whatever
				// order they come in.
				for (com.mivevo.common.QtList.QtItem item : list.get(i))
					if (item.m_obj instanceof Deco.DecoItem)
						cell = ((Deco.DecoItem) item.m_obj).m_name + " " + ((Deco.DecoItem) item.m_obj).m_gold + (((Deco.DecoItem) item.m_obj).m_isCash ? " coco" : " gold");
					else if (item.m_obj instanceof Deco.DecoLock)
						cell = "locked (level " + ((Deco.DecoLock) item.m_obj).m_lv + ")";
					else if (item.m_obj instanceof com.mivevo.common.QtList.QtStringItem)
						cell = (String) field(item.m_obj, "m_text") + cell;
					else if (item.m_obj instanceof com.mivevo.common.QtList.QtNumberItem)
						cell += " x" + field(item.m_obj, "m_number");
				cells.add(cell);
			}
			lines.add("deco shop: " + ((Boolean) field(deco, "m_bStorage") ? "storage" : "shop") + ", category " + ((Integer) field(deco, "m_cat") + 1) + ": " + cells);
		}
		return lines;
	}

	static String place(ItemInfo item) {
		boolean wall = item.type.equals(Constants.SHOPITEM_TYPE_WALL_ACC) || item.type.equals(Constants.SHOPITEM_TYPE_DOOR);
		boolean surface = item.type.equals(Constants.SHOPITEM_TYPE_WALL) || item.type.equals(Constants.SHOPITEM_TYPE_FLOOR);
		// Walls and floors show only their name; wall items and doors show their wall slot; the
		// rest show their tile and facing.
		return item.name + (surface ? "" : wall ? " (wall " + item.posH + ")" : " (" + item.posH + "," + item.posV + ") facing " + item.direction);
	}

	/** The floor popup's cells: owned or the price and level, the default floor, the floor the café is on. */
	static String floors(MyShop shop) {
		List<String> cells = new ArrayList<String>();
		for (FloorInfo f : shop.m_floor.m_floorList)
			cells.add(f.m_name + (f.m_bBought ? " owned" : " locked: level " + FloorInfo.m_purchaseLevel + ", " + FloorInfo.m_priceGold + " gold or "
					+ FloorInfo.m_priceCoco + " coco") + (f.m_bCheck ? ", default" : "") + (f.m_floor == shop.m_cappuccino.m_userMgr.m_floor ? ", here" : ""));
		return "floors: " + cells;
	}

	/** A cooking time left as the chef's tip shows it: seconds, whole minutes or whole hours. */
	static String timeLeft(long ms) {
		// Whole units, rounded down: 299999 ms is 299 s, shown as 4 min; 3599 s shows as 59 min;
		// time past the end shows 0 s.
		long sec = Math.max(0, ms / 1000);
		return sec < 60 ? sec + " s" : sec < 3600 ? sec / 60 + " min" : sec / 3600 + " h";
	}

	/** A field of the object's class or of a class it extends. */
	static Object get(Object o, String name) {
		// Stops below Object and names the missing field and class in the message.
		for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		throw new RuntimeException("no field " + name + " in " + o.getClass());
	}

	static boolean flag(Object o, String name) {
		return (Boolean) get(o, name);
	}

	/**
	 * The social screens as a player sees them: the menu's badges, the friend map, the lists
	 * (neighbours, invitations, search results) with each row's state, the notes or news, a
	 * friend's café and the profile.
	 */
	static void social(Cappuccino app, List<String> lines) {
		MyShop shop = app.m_myShop;
		if (app.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP && shop != null && shop.m_guestList != null) {
			if (flag(shop, "m_isMainMenuOpen"))
				lines.add("badges: notes " + shop.m_nNoteCnt + ", news " + shop.m_nNewsCnt + ", requests " + shop.m_nReqCnt);
			if (flag(shop, "m_bNeighbor"))
				lines.add(list("neighbours" + new String[] { "", " by social level", " by shop level", " by likes" }[(Integer) get(shop.m_neighbor, "m_nOrderBy")], shop.m_neighbor));
			if (flag(shop, "m_bInvite"))
				lines.add(invite(shop.m_invite));
			if (shop.m_bNote)
				lines.add(notes(shop.m_note));
			if (flag(shop, "m_bProfile"))
				lines.add(profile(shop.m_profile));
		}
		if (app.m_nGameState == Cappuccino.GAME_STATUS.FRIEND_MAP && app.m_friendMap != null) {
			Object map = app.m_friendMap;
			List<String> friends = new ArrayList<String>();
			for (Object cell : (List<?>) get(map, "m_friendInfoCellList")) {
				com.mivevo.network.FriendInfo f = (com.mivevo.network.FriendInfo) get(cell, "m_friendInfo");
				friends.add(f.m_nickName + " (" + f.m_shopName + ") level " + f.getLevel() + (f.m_tip == 1 ? ", tip" : "") + (f.m_clean == 1 ? ", clean" : "")
						+ (f.m_socialCook == 1 ? ", cook" : ""));
			}
			lines.add("friend map: " + get(map, "m_nTotalFriend") + " friends" + (flag(map, "m_bEdit") ? " (edit)" : "") + ": " + friends);
			if ((Integer) get(map, "m_nStatus") == 2)
				lines.add(list("friend requests", map));
			if (flag(map, "m_bInvite"))
				lines.add(invite(get(map, "m_invite")));
		}
		if (app.m_nGameState == Cappuccino.GAME_STATUS.FRIENDSHOP && app.m_friendShop != null) {
			lines.add(friendCafe(app));
			if (app.m_friendShop.m_bNote)
				lines.add(notes(get(app.m_friendShop, "m_note")));
		}
	}

	static String row(com.mivevo.network.FriendInfo f) {
		return f.m_nickName + " (" + f.m_shopName + ") level " + f.getLevel() + ", social " + f.getSocialLevel() + ", likes " + f.m_likeCnt + ", "
				+ new String[] { "invited", "friend", "neighbour" }[f.m_confirm];
	}

	/** A FriendList screen's rows (a check mark on a checked row), or "loading" before they come. */
	static String list(String name, Object screen) {
		Object qtList = get(screen, "m_qtListFriend");
		if (qtList == null)
			return name + ": loading";
		List<String> rows = new ArrayList<String>();
		for (List<com.mivevo.common.QtList.QtItem> items : ((com.mivevo.common.QtVerticalList) qtList).m_itemList) {
			// a row with a check box shows it ticked or not
			String check = "";
			for (com.mivevo.common.QtList.QtItem item : items)
				if (item.m_obj instanceof QtButton && ((QtButton) item.m_obj).getBtnId() <= -100)
					check = items.get(0).m_bCheck ? "[x] " : "[ ] ";
			if (items.get(0).m_obj instanceof com.mivevo.cappuccino.vo.FriendListCell)
				rows.add(check + row(((com.mivevo.cappuccino.vo.FriendListCell) items.get(0).m_obj).m_friendInfo));
		}
		return name + ": " + rows;
	}

	static String invite(Object invite) {
		int status = (Integer) get(invite, "m_nStatus");
		return status == 1 ? list("invite" + ((Integer) get(invite, "m_nType") == 2 ? " Facebook friends" : " search results"), invite)
				: status == 0 ? "invite: find friends by nickname" : "invite: opening";
	}

	static String notes(Object note) {
		int userId = (Integer) get(note, "m_userId");
		Cappuccino app = (Cappuccino) get(note, "m_seafood");
		// Notes of the player show no owner; otherwise the visited friend's nickname, or the bare
		// user id.
		String name = (flag(note, "m_bMessage") ? "notes" : "news") + (userId == app.m_userMgr.m_userInfo.m_userId ? ""
				: " of " + (app.m_friendShop != null && app.m_friendShop.m_friendInfo.m_userId == userId ? app.m_friendShop.m_friendInfo.m_nickName : userId))
				+ (flag(note, "m_bEdit") ? " (edit)" : "");
		Object qtList = get(note, "m_qtListNote");
		if (qtList == null)
			return name + ": loading";
		List<String> rows = new ArrayList<String>();
		String more = "";
		for (List<com.mivevo.common.QtList.QtItem> items : ((com.mivevo.common.QtVerticalList) qtList).m_itemList)
			if (items.get(0).m_obj instanceof com.mivevo.cappuccino.vo.NoteListCell) {
				com.mivevo.network.NoteInfo n = ((com.mivevo.cappuccino.vo.NoteListCell) items.get(0).m_obj).m_noteInfo;
				rows.add(n.m_nickName + (n.m_photo != null ? " (photo)" : "") + ": " + n.m_message + (n.m_type == 1 ? " (tip " + n.m_tip + ")" : ""));
			} else
				more = " " + items.get(0).getKey();
		return name + ": " + rows + more;
	}

	static String profile(Object profile) {
		UserInfo u = ((Cappuccino) get(profile, "m_seafood")).m_userMgr.m_userInfo;
		// pictureId 0 is the own photo, 1 the Facebook picture, and n above 1 is face n - 1:
		// pictureId 3 shows face 2.
		String picture = u.m_pictureId == 0 ? (u.m_photo != null ? "photo " + u.m_photo.getWidth() + "x" + u.m_photo.getHeight() : "no photo")
				: u.m_pictureId == 1 ? "Facebook picture" : "face " + (u.m_pictureId - 1);
		int status = (Integer) get(profile, "m_nStatus");
		String shown = status == 2 ? ", choosing a picture" : status == 5 ? ", moving to " + get(profile, "m_localShopname") + " or " + com.mivevo.cappuccino.status.Profile.DEFAULT_SHOPNAME
				: status == 6 ? ", move to " + get(profile, "m_shopname") + " for 3 coco?" : "";
		return "profile: picture " + picture + (u.m_greeting != null ? ", greeting " + u.m_greeting : "") + shown;
	}

	/** The visited café: whose, which floor, what the visitor may do, its tables, chefs, pets and trash. */
	static String friendCafe(Cappuccino app) {
		com.mivevo.cappuccino.status.FriendShop shop = app.m_friendShop;
		com.mivevo.network.FriendInfo f = shop.m_friendInfo;
		UserInfo u = app.m_userMgr.m_userInfo;
		List<Integer> floors = new ArrayList<Integer>();
		for (com.mivevo.cappuccino.vo.PremiumShop p : f.m_premiumShopList)
			floors.add(p.m_floor);
		StringBuilder s = new StringBuilder("friend cafe: " + f.m_shopName + " of " + f.m_nickName + ", level " + f.getLevel() + ", floor " + get(shop, "m_floor")
				+ " of " + floors + ", likes " + f.m_likeCnt + ", " + new String[] { "invited", "friend", "neighbour" }[f.m_confirm]);
		s.append("; tip " + (f.m_tip == 1 ? "open" : "left") + ", like " + (f.m_like == 1 ? "open" : "given") + " (" + u.m_likePress + "/" + u.m_maxLikePress + " today)");
		List<String> tables = new ArrayList<String>();
		for (FoodTableInfo t : shop.m_foodTableList)
			tables.add(t.foodInfo == null ? "empty" : t.foodInfo.name + " x" + t.foodInfo.getQuantity());
		s.append("; tables: " + tables);
		List<String> chefs = new ArrayList<String>();
		for (ChefInfo c : shop.m_chefList)
			chefs.add(c.name + (c.myFood == null ? " idle" : " cooking " + c.myFood.name + (c.myFood.category == 9 ? " (social " + c.myFood.touch + "/" + c.myFood.completeTouch
					+ (c.status == 301 && f.m_socialCook == 1 ? ", help open" : "") + ")" : "")));
		s.append("; chefs: " + chefs);
		// the names from the visit's pet catalogue (a visit to another floor loading makes a new one)
		List<String> pets = new ArrayList<String>();
		List<PetInfo> names = app.m_friendMgr.m_shopMgr.m_petInfoList;
		for (int i = 0; i < shop.m_petList.size(); i++)
			if (shop.m_petList.get(i).isGot)
				pets.add(i < names.size() ? names.get(i).name : "pet " + i);
		s.append("; pets: " + pets);
		int trash = 0;
		for (Object t : ((java.util.Map<?, ?>) get(shop, "m_trashList")).values())
			if (get(t, "m_btn") != null)
				trash++;
		s.append("; trash: " + trash + "; my social exp " + app.m_userMgr.getSocialExp());
		return s.toString();
	}

	/**
	 * Indexed by a guest's m_tooltip; 0 and values out of range show no bubble.
	 */
	static final String[] BUBBLES = { "", "paid", "angry", "no seat", "VIP", "no food" };

	/**
	 * The own café: day or night, exp and popularity, the screens open over it, each guest by what
	 * it does with the bubble over its head, the dishes on the tables, the dirty chairs, the chefs'
	 * stoves and the owned pets. A screen is open when its flag m_bX is true and its m_x field (of
	 * the shop or of the game) is set.
	 */
	static String cafe(MyShop shop) {
		UserInfo u = shop.m_cappuccino.m_userMgr.m_userInfo;
		StringBuilder s = new StringBuilder("cafe: floor " + shop.m_cappuccino.m_userMgr.m_floor + ", size " + shop.m_shopInfo.sizeH + "x"
				+ shop.m_shopInfo.sizeV + ", " + (shop.m_isNight ? "night" : "day") + ", exp " + u.getExp() + ", popularity " + u.m_popularity);
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = shop.getClass(); c != Object.class; c = c.getSuperclass())
			fields.addAll(java.util.Arrays.asList(c.getDeclaredFields()));
		List<Field> screens = new ArrayList<Field>(fields);
		screens.addAll(java.util.Arrays.asList(Cappuccino.class.getDeclaredFields()));
		// Each true boolean m_bX is paired with a field named m_x (any case), the shop's or the
		// game's, that holds an IGameScreen: m_bSpoiled with m_spoiled gives "screen Spoiled".
		for (Field flag : fields)
			for (Field screen : screens)
				try {
					flag.setAccessible(true);
					screen.setAccessible(true);
					if (flag.getType() == boolean.class && flag.getName().startsWith("m_b") && flag.getBoolean(shop)
							&& screen.getName().equalsIgnoreCase("m_" + flag.getName().substring(3))
							&& screen.get(screen.getDeclaringClass() == Cappuccino.class ? shop.m_cappuccino : shop) instanceof IGameScreen)
						s.append(", screen " + flag.getName().substring(3));
				} catch (IllegalAccessException e) {
				}
		if ((Boolean) field(shop, "m_bSetupOpen") && !(Boolean) field(shop, "m_isSetupAnimate"))
			s.append(", setup menu open");
		List<String> guests = new ArrayList<String>();
		for (CharInfo g : shop.m_guestList) {
			// Status 102 and 103 show as waiting, 104 eating, 105 and up leaving; any other status
			// shows walking while coordinate is 0 or more and is left out below 0.
			String what = g.status == 102 || g.status == 103 ? "waiting" : g.status == 104 ? "eating"
					: g.status >= 105 ? "leaving" : g.coordinate >= 0 ? "walking" : null;
			if (what != null)
				guests.add(what + (g.m_tooltip > 0 && g.m_tooltip < BUBBLES.length ? " (" + BUBBLES[g.m_tooltip] + ")" : ""));
		}
		s.append("; guests: " + guests);
		List<String> tables = new ArrayList<String>();
		for (FoodTableInfo t : shop.m_foodTableList)
			tables.add(t.foodInfo == null ? "empty" : t.foodInfo.name + " x" + t.foodInfo.getQuantity());
		s.append("; tables: " + tables);
		int dirty = 0;
		for (ChairInfo c : shop.m_chairList)
			if (c.status % 10 == 0 ? c.status >= 10 && c.status <= 30 : c.status <= 3)
				dirty++;
		s.append("; dirty chairs: " + dirty);
		List<String> chefs = new ArrayList<String>();
		for (ChefInfo c : shop.m_chefList)
			chefs.add(c.name + (c.myFood == null ? " idle" : (c.status == 302 ? " done " : c.status == 303 ? " spoiled " : " cooking ") + c.myFood.name
					+ (c.status == 301 && c.myFood.category != 9 ? " (" + timeLeft(c.myFood.endTime - shop.m_cappuccino.m_userMgr.getServerTimeMillis()) + " left)" : "")
					+ (c.myFood.category == 9 ? " (social " + c.myFood.touch + "/" + c.myFood.completeTouch + ")" : "")));
		s.append("; chefs: " + chefs);
		List<String> pets = new ArrayList<String>();
		for (PetInfo p : shop.m_petList)
			if (p.isGot)
				pets.add(p.name + " lv " + p.lv);
		return s.append("; pets: " + pets).toString();
	}

	static String on(int value) {
		return value == 1 ? "on" : "off";
	}
}
