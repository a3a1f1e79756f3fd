package com.mivevo.cappuccino;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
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

import com.mivevo.cappuccino.status.MyShop;
import com.mivevo.cappuccino.status.WebViewPopup;
import com.mivevo.cappuccino.vo.shop.ChairInfo;
import com.mivevo.cappuccino.vo.shop.CharInfo;
import com.mivevo.cappuccino.vo.shop.ChefInfo;
import com.mivevo.cappuccino.vo.shop.FoodTableInfo;
import com.mivevo.cappuccino.vo.shop.PetInfo;
import com.mivevo.common.QtButton;
import com.mivevo.game.QtGame;
import com.mivevo.network.MiveVoSpinner;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the device's part for the app under Robolectric: starts the stand-in game server and points
 * the client at it, builds Cappuccino from the manifest, calls the renderer's surface callbacks and
 * frames with the GL stand-in, idles the main looper between frames, and feeds a finger's touches,
 * typing, the back key, dialog buttons and pause/resume. The phone's location and its geocoder's
 * address come from the shadows. The renderer prints and swallows what a frame throws; frames()
 * keeps that text in m_frameErrors. System.exit from the app becomes an Exit thrown to the caller.
 */
public class Host {
	/** What the app's System.exit turns into; the step that caused it ends with it. */
	public static class Exit extends SecurityException {
		public Exit(int status) {
			super("exit " + status);
		}
	}

	/** The phone's geocoder: every position gives Host.ADDRESS. */
	@Implements(android.location.Geocoder.class)
	public static class PhoneGeocoder {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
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

	public Host() {
		this(new GameServer());
	}

	/** A new start of the app (a fresh process) against the given server, started if it is not yet. */
	public Host(GameServer server) {
		m_server = server;
		try {
			if (server.m_serverUrl == null)
				server.start();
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
		m_location.setLatitude(45.46);
		m_location.setLongitude(9.19);
		m_controller = Robolectric.buildActivity(Cappuccino.class).setup();
		m_app = m_controller.get();
		shadowOf((LocationManager) m_app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The player allowed the game's notifications (the cooking alarms').
		shadowOf(m_app.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
		m_app.m_rd.onSurfaceCreated(m_gl, null);
		m_app.m_rd.onSurfaceChanged(m_gl, Cappuccino.REAL_WIDTH, Cappuccino.REAL_HEIGHT);
		m_toasts = ShadowToast.shownToastCount();
	}

	/**
	 * Runs n frames (none drawn while the activity is paused, as its surface is gone), idling the
	 * main looper after each and answering a pending location request with the phone's position.
	 */
	public void frames(int n) {
		PrintStream err = System.err;
		ByteArrayOutputStream caught = new ByteArrayOutputStream();
		System.setErr(new PrintStream(caught, true));
		try {
			for (int i = 0; i < n; i++) {
				long start = System.currentTimeMillis();
				if (!m_app.m_bPause)
					m_app.m_rd.onDrawFrame(m_gl);
				idle();
				LocationManager lm = (LocationManager) m_app.getSystemService(Context.LOCATION_SERVICE);
				if (!shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty()) {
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
		MotionEvent ev = MotionEvent.obtain(down, time, action, x, y, 0);
		m_app.m_view.dispatchTouchEvent(ev);
		ev.recycle();
		idle();
	}

	/** A finger down and up at a point in screen pixels, a frame apart. */
	public void tap(float x, float y) {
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
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, down, down + 50 * i);
			frames(1);
		}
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
		for (int i = 0; i < 100 && m_app.m_userMgr != null && m_app.m_userMgr.m_bLogin && m_server.received(1005).size() == saves; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
		m_controller.stop().destroy();
		m_server.m_clockAhead += minutes * 60000L;
		return new Host(m_server);
	}

	/** A screen's field by name (its buttons, status). */
	static Object field(Object screen, String name) {
		try {
			Field f = screen.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(screen);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Taps the middle of a screen's button, found by its field name, once it is drawn (20 frames at most). */
	public void tap(Object screen, String button) {
		if (!until(() -> field(screen, button) != null, 20))
			throw new AssertionError(button + " is not on the screen: " + describe());
		android.graphics.Rect rc = ((QtButton) field(screen, button)).getRect();
		tap(rc.centerX(), rc.centerY());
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
		return url != null && !url.equals("") ? shadowOf(w).getLastLoadedUrl() : shadowOf(w).getLastLoadData().data;
	}

	public File userFile(String name) {
		return new File(m_app.m_util.getDefaultDirectoryPath() + name);
	}

	/** What a player sees now, a line a thing. */
	public List<String> describe() {
		List<String> lines = new ArrayList<String>();
		lines.add("state: " + m_app.m_nGameState);
		if (popup() != null)
			lines.add("popup: " + popup());
		if (spinner() != null)
			lines.add("spinner: " + spinner());
		AlertDialog d = dialog();
		if (d != null)
			lines.add("dialog: " + shadowOf(d).getMessage());
		if (ShadowToast.shownToastCount() > m_toasts) {
			m_toasts = ShadowToast.shownToastCount();
			lines.add("toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (webPage() != null)
			lines.add("web page: " + webPage());
		Intent browser = shadowOf(m_app).getNextStartedActivity();
		if (browser != null)
			lines.add("browser: " + browser.getData());
		for (int id : new int[] { R.id.editShopname, R.id.editNickname }) {
			View v = m_app.findViewById(id);
			if (v != null && v.isShown())
				lines.add("edit " + m_app.getResources().getResourceEntryName(id) + ": " + ((EditText) v).getText());
		}
		UserInfo u = m_app.m_userMgr == null ? null : m_app.m_userMgr.m_userInfo;
		if (u != null && u.m_userId != 0)
			lines.add("user: shop " + u.m_shopName + ", nickname " + u.m_nickName + (m_app.m_userMgr.m_bLogin
					? ", level " + u.getLevel() + ", gold " + u.getGold() + ", coco " + u.getGariby() : ""));
		if (m_app.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP && m_app.m_myShop.m_guestList != null)
			lines.add(cafe(m_app.m_myShop));
		if (m_app.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP && (Boolean) field(m_app.m_myShop, "m_bSpoiled")) {
			List<String> spoiled = new ArrayList<String>();
			for (Object food : (List<?>) field(m_app.m_myShop, "m_spoiledList"))
				spoiled.add(((com.mivevo.cappuccino.vo.shop.FoodInfo) food).name + " x" + ((com.mivevo.cappuccino.vo.shop.FoodInfo) food).renew);
			lines.add("spoiled while away: " + spoiled);
		}
		return lines;
	}

	/** A cooking time left as the chef's tip shows it: seconds, whole minutes or whole hours. */
	static String timeLeft(long ms) {
		long sec = Math.max(0, ms / 1000);
		return sec < 60 ? sec + " s" : sec < 3600 ? sec / 60 + " min" : sec / 3600 + " h";
	}

	static final String[] BUBBLES = { "", "paid", "angry", "no seat", "VIP", "no food" };

	/**
	 * The own café: day or night, exp and popularity, the screens open over it (a true m_bX flag
	 * beside its m_x screen), each guest by what it does with the bubble over its head, the dishes
	 * on the tables, the dirty chairs, the chefs' stoves and the owned pets.
	 */
	static String cafe(MyShop shop) {
		UserInfo u = shop.m_cappuccino.m_userMgr.m_userInfo;
		StringBuilder s = new StringBuilder("cafe: " + (shop.m_isNight ? "night" : "day") + ", exp " + u.getExp() + ", popularity " + u.m_popularity);
		for (Class<?> c = shop.getClass(); c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				try {
					String screen = f.getName().replaceFirst("^m_b", "m_");
					screen = "m_" + Character.toLowerCase(screen.charAt(2)) + screen.substring(3);
					f.setAccessible(true);
					if (f.getType() == boolean.class && f.getName().startsWith("m_b") && f.getBoolean(shop) && field(shop, screen) != null)
						s.append(", screen " + screen.substring(2));
				} catch (Exception e) {
				}
		List<String> guests = new ArrayList<String>();
		for (CharInfo g : shop.m_guestList) {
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
			if ((c.status >= 10 ? c.status / 10 : c.status) >= 1 && (c.status >= 10 ? c.status / 10 : c.status) <= 3)
				dirty++;
		s.append("; dirty chairs: " + dirty);
		List<String> chefs = new ArrayList<String>();
		for (ChefInfo c : shop.m_chefList)
			chefs.add(c.name + (c.myFood == null ? " idle" : (c.status == 302 ? " done " : c.status == 303 ? " spoiled " : " cooking ") + c.myFood.name
					+ (c.status == 301 && c.myFood.category != 9 ? " (" + timeLeft(c.myFood.endTime - shop.m_cappuccino.m_userMgr.getServerTimeMillis()) + " left)" : "")));
		s.append("; chefs: " + chefs);
		List<String> pets = new ArrayList<String>();
		for (PetInfo p : shop.m_petList)
			if (p.isGot)
				pets.add(p.name + " lv " + p.lv);
		return s.append("; pets: " + pets).toString();
	}
}
