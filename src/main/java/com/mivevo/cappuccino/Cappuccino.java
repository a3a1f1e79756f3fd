/*
 * Main game activity that fixes a logical screen size, runs a scene state machine, and overlays
 * shared popups, Tapjoy offers, GCM messages and cheat checks. onCreate measures the display and
 * derives SCREEN_WIDTH/SCREEN_HEIGHT and the viewport ratios, then builds the helpers and
 * resources and enters the title scene. The game loop calls ProcessGame and UpdateGame, which
 * dispatch on m_nGameState to whichever scene object exists. handleTouchEvent rescales touches and
 * dispatches them the same way. Lifecycle callbacks force a save, detect long absences and
 * wall-clock jumps, and periodically scan for processes or packages listed in m_hackingAppList.
 */
package com.mivevo.cappuccino;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.mivevo.cappuccino.status.FriendMap;
import com.mivevo.cappuccino.status.FriendShop;
import com.mivevo.cappuccino.status.Login;
import com.mivevo.cappuccino.status.Mission;
import com.mivevo.cappuccino.status.MyShop;
import com.mivevo.cappuccino.status.ShopMove;
import com.mivevo.cappuccino.status.Title;
import com.mivevo.cappuccino.status.Tutorial;
import com.mivevo.cappuccino.status.WebViewPopup;
import com.mivevo.cappuccino.vo.HackingAppInfo;
import com.mivevo.cappuccino.vo.shop.ItemInfo;
import com.mivevo.common.IQtButton;
import com.mivevo.common.QtUtil;
import com.mivevo.facebook.FacebookManager;
import com.mivevo.game.QtGame;
import com.mivevo.game.QtGameGLRenderer;
import com.mivevo.game.QtGameGLView;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.Canvas;
import com.mivevo.graphics.GraphicsUtil;
import com.mivevo.graphics.QtGraphics;
import com.mivevo.graphics.QtSprite;
import com.mivevo.graphics.Resource;
import com.mivevo.network.MiveVoSpinner;
import com.mivevo.network.FriendManager;
import com.mivevo.network.OpCode;
import com.mivevo.network.UserManager;
import com.mivevo.sound.QtSound;
import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyViewNotifier;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

/**
 * Tapjoy point balances arrive through the TapjoyNotifier callbacks getUpdatePoints and
 * getUpdatePointsFailed, which are requested from onResume.
 */
public class Cappuccino extends QtGame implements TapjoyNotifier {

	/**
	 * Each value maps to one scene field. ProcessGame, UpdateGame, handleTouchEvent and
	 * ChangeState all switch on it and skip the scene when its field is null.
	 */
	public enum GAME_STATUS {
		TITLE, // 타이틀
		MYSHOP, // 마이샵
		FRIEND_MAP, // 친구지도
		LOGIN, // 로그인화면
		FRIENDSHOP, // 친구샵
		SHOP_MOVE, // 상점이동
	};

	public static final String DRMID = "AQ00105151";

	/**
	 * Distinct bits 1, 2 and 4, so they can be OR-ed together; for example 3 requests both
	 * horizontal and vertical centring.
	 */
	public static final int IMG_HCENTER = 1;
	public static final int IMG_VCENTER = 2;
	public static final int IMG_ROTATE_90 = 4;

	public static final int FIRST_BADGE_CNT = 50;
	public static final int SECOND_BADGE_CNT = 300;
	public static final int THIRD_BADGE_CNT = 1000;

	/**
	 * Scenes are created lazily by ChangeState and then reused. Nulling one, as m_iError and
	 * onResume do, makes the next ChangeState build a fresh instance.
	 */
	public ShopMove m_shopMove;
	public Title m_title;
	public Login m_login;
	public MyShop m_myShop;
	public FriendShop m_friendShop;
	public FriendMap m_friendMap;
	public Mission m_mission;

	public GAME_STATUS m_nGameState;
	public UserManager m_userMgr;
	QtGameGLView m_view;
	public Bitmap m_bmpTitle;

	public Particle m_particle;
	public Resources m_res;
	/**
	 * Self reference assigned in onCreate and used by the anonymous and inner classes below.
	 */
	Cappuccino m_seafood;
	public Bitmap m_shopBuffer;
	public Canvas m_shopCanvas;
	public Resource m_resource;
	public FacebookManager m_facebookMgr;
	public FriendManager m_friendMgr;

	public String m_lang = "ko";
	public String m_deviceToken = "";
	public boolean m_bShowAd = true;
	/**
	 * SharedPreferences key whose stored value onCreate compares with the current versionCode to
	 * decide whether GCM registration is repeated.
	 */
	private final static String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Entries with m_type 0 are matched by substring against running processes, services and
	 * tasks, and entries with m_type 1 against installed packages; see checkHackingApp.
	 */
	public List<HackingAppInfo> m_hackingAppList = new ArrayList<HackingAppInfo>();
	/**
	 * Set only by onConnectSuccess. onPause and onResume call appPause/appResume only after a
	 * connection has succeeded.
	 */
	public static boolean m_bTapjoyConnected = false;
	public static boolean m_bTapjoy = false;
	public InAppPurchaseController m_iapController;
	public OpCode m_opCode;
	public static String Version;
	public static int VersionCode;

	/**
	 * Handler passed to the last showAlert. m_iPopupBtn forwards the pressed button id to it after
	 * closing the popup.
	 */
	IQtButton m_handler;
	PopupManager m_popupMgr;
	/**
	 * m_bPopup means a popup is open and receives every touch. m_bPopupAnimate means an open or
	 * close animation is running, with its progress kept in m_popupRatio.
	 */
	public boolean m_bPopup, m_bPopupAnimate;
	public int m_ad;
	int m_nBtnId;

	float m_popupRatio;

	QtGameGLRenderer m_rd;
	/**
	 * Threshold for m_nScreenRefreshRate, which counts ProcessGame ticks in MYSHOP. Because the
	 * test is "greater than", the hacking-app scan runs on the 101st tick.
	 */
	final int MAX_LCD_HZ = 100;
	int m_nScreenRefreshRate;
	MiveVoSpinner m_mivevoSpinner;
	public boolean m_bFriendShop = false;

	/**
	 * Size of the offscreen shop buffer created in InitCanvas, and the basis of MIN_SCR_RATIO.
	 */
	public final int SHOP_WIDTH = 1680;
	public final int SHOP_HEIGHT = 1080;

	public float MIN_SCR_RATIO;
	Context m_context;
	/**
	 * Wall-clock and elapsed-realtime readings taken in onPause. onResume compares how far each
	 * has advanced.
	 */
	long m_systemTime, m_upTime;
	boolean m_bPause;

	/**
	 * Set when onBackPressed or onPause starts a save, so a second save is not started; cleared in
	 * onResume.
	 */
	boolean m_bUpdate;

	public Tutorial m_tutorial;

	public float m_xHistory, m_yHistory, m_xGap, m_yGap, m_distanceHistory,
			m_distance;
	public int m_waikiki;
	public int m_nextFloor;
	public GestureDetector m_gestureDetector;

	public boolean isZoom;

	int m_pointTotal;
	/**
	 * Starts at -1; viewDidClose sets it to 40 when a Tapjoy view closes.
	 */
	public int m_delayCallTapPoints = -1;

	/**
	 * Single button handler installed on every popup by showAlert.
	 */
	IQtButton m_iPopupBtn = new IQtButton() {
		@Override
		public boolean onButtonClicked(int nBtnId) {
			m_sound.PlayEffect(R.raw.main_sub, false);
			// Clearing m_bPopup while resetting the ratio to 0 and raising m_bPopupAnimate makes
			// UpdateGame draw the closing animation instead of the open popup.
			m_bPopup = false;
			m_popupRatio = 0;
			m_bPopupAnimate = true;
			m_nBtnId = nBtnId;
			if (m_particle != null)
				m_particle.offParticle();
			// The caller's handler runs after the popup state is already cleared, so it may open
			// another popup with showAlert.
			if (m_handler != null)
				m_handler.onButtonClicked(m_nBtnId);
			return true;
		}
	};

	/**
	 * Attached by showError to fatal codes. It drops both shop scenes so they are rebuilt on the
	 * next entry, then reinitialises the title screen.
	 */
	IQtButton m_iError = new IQtButton() {
		@Override
		public boolean onButtonClicked(int nBtnId) {
			m_myShop = null;
			m_friendShop = null;
			if (m_title == null)
				m_title = new Title(m_seafood);
			m_title.InitTitle();
			return false;
		}
	};

	/**
	 * Asks for confirmation before quitting. A logged-in session is saved in the background before
	 * the process exits; otherwise the process exits at once.
	 */
	public void onBackPressed() {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(m_res.getString(R.string.seafood_01));
		Log.i(TAG, "onBackPressed.");
		bld.setPositiveButton(m_res.getString(R.string.seafood_02),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.i(TAG, "onClick.");
						Log.i(TAG, "m_bUpdate is " + m_bUpdate
								+ ", m_userMgr is " + m_userMgr);
						if (m_userMgr != null)
							Log.i(TAG, "m_userMgr.m_bLogin is "
									+ m_userMgr.m_bLogin);
						// The save path is taken only when logged in and no save is already
						// running, because m_bUpdate is set by a save started in onPause or by an
						// earlier press.
						if (!m_bUpdate && m_userMgr != null
								&& m_userMgr.m_bLogin) {
							// An open decoration or costume editor is first closed through its own
							// button handler (ids 10 and 1101), so the save sees the state that
							// path leaves behind.
							if (m_seafood.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP) {
								if (m_seafood.m_myShop.m_bDeco
										&& m_seafood.m_myShop.m_deco != null)
									m_seafood.m_myShop.m_deco.m_iDeco
											.onButtonClicked(10);
								else if (m_seafood.m_myShop.m_bCharCostume
										&& m_seafood.m_myShop.m_charCostume != null)
									m_seafood.m_myShop.m_charCostume.m_iCharUI
											.onButtonClicked(1101);
							}
							// Raised before the task starts so that onPause, which follows when
							// the process exits, does not start a second save.
							m_bUpdate = true;
							Log.i(TAG, "m_userMgr.update..");

							UpdateTask task = new UpdateTask();
							task.execute();
						} else {
							// Not logged in, no user manager, or a save already running: exit
							// without saving.
							System.exit(0);
						}
					}
				});

		bld.setNegativeButton(m_res.getString(R.string.seafood_03),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		AlertDialog alert = bld.create();
		alert.setTitle(m_res.getString(R.string.app_name));
		alert.show();
	}

	/**
	 * Runs the blocking m_userMgr.update() off the UI thread. onPostExecute exits the process
	 * whether the update returned true or false.
	 */
	class UpdateTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;
			result = m_seafood.m_userMgr.update();
			return result;
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			System.exit(0);
		};
	}

	/**
	 * Ends the app process. On API levels below 8 the package is restarted at once. Otherwise the
	 * activity finishes first, and a thread polls the running-process list until this process
	 * reports background importance before calling restartPackage.
	 */
	public void requestKillProcess(final Context context) {
		// Build.VERSION.SDK is the API level as a string, so it is parsed before the comparison.
		if (Integer.parseInt(Build.VERSION.SDK) < 8) {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
		} else {
			finish();
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					ActivityManager am = (ActivityManager) context
							.getSystemService(Context.ACTIVITY_SERVICE);
					// The process is found by the application's processName, and its importance
					// decides whether to restart now or yield and poll again.
					String name = getApplicationInfo().processName;
					while (true) {
						List<ActivityManager.RunningAppProcessInfo> list = am
								.getRunningAppProcesses();
						for (ActivityManager.RunningAppProcessInfo process : list) {
							if (process.processName.equals(name)) {
								if (process.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
									am.restartPackage(getPackageName());
									break;
								} else {
									Thread.yield();
									break;
								}
							}
						}
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * Order matters here. The display size must be known before the logical screen is derived,
	 * initClass must run before Resource (which takes m_sprite and m_util), and the title state is
	 * entered last.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Static version name and code, readable from anywhere once onCreate has run. A lookup
			// failure is only printed, leaving them at their defaults.
			Version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			VersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		Display display = getWindowManager().getDefaultDisplay();
		REAL_WIDTH = display.getWidth();
		REAL_HEIGHT = display.getHeight();
		// Normalises to landscape: a 720x1280 portrait report becomes REAL_WIDTH 1280 and
		// REAL_HEIGHT 720.
		if (REAL_HEIGHT > REAL_WIDTH) {
			REAL_WIDTH = display.getHeight();
			REAL_HEIGHT = display.getWidth();
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// LCD가 어두워지는 것을 방지
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		setContentView(R.layout.main);
		m_res = this.getResources();
		m_opCode = new OpCode(this);

		// 뷰포지ㅕ션 스프라이트 컨트롤.
		m_view = (QtGameGLView) findViewById(R.id.QtGameGLView);
		m_view.setApplication(this);
		m_rd = new QtGameGLRenderer(this);
		m_rd.setApplication(this);
		m_view.setRenderer(m_rd);

		m_context = this;
		m_seafood = this;
		m_semaphore = new Semaphore(1);

		DisplayMetrics m = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m);

		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

		// A third of the width is compared with half the height, so width >= height means the
		// aspect ratio is at least 3:2 (960:640). For such screens height is the limiting side.
		int width = REAL_WIDTH / 3;
		int height = REAL_HEIGHT / 2;

		SCREEN_WIDTH = REAL_WIDTH;
		SCREEN_HEIGHT = REAL_HEIGHT;
		VIEWPORT_WIDTH = REAL_WIDTH;
		VIEWPORT_HEIGHT = REAL_HEIGHT;
		VIEWPORT_RATIO_X = 1;
		VIEWPORT_RATIO_Y = 1;

		// Screens of at least 960x640 get a scaled logical size. At 1280x720, 426 >= 360, so
		// SCREEN_HEIGHT becomes 640, SCREEN_WIDTH is 1280*640/720 = 1137 (integer division) and
		// both ratios are 1.125. At 1024x768, 341 < 384, so SCREEN_WIDTH becomes 960,
		// SCREEN_HEIGHT 720 and the ratios about 1.067. Smaller screens keep their real size with
		// ratio 1.
		if (REAL_WIDTH >= 960 && REAL_HEIGHT >= 640) {
			if (width >= height) {
				// 세로 640 기준
				SCREEN_HEIGHT = 640;
				SCREEN_WIDTH = REAL_WIDTH * SCREEN_HEIGHT / REAL_HEIGHT;
				VIEWPORT_RATIO_Y = (float) REAL_HEIGHT / (float) SCREEN_HEIGHT;
				VIEWPORT_RATIO_X = VIEWPORT_RATIO_Y;
			} else {
				// 가로 960 기준
				SCREEN_WIDTH = 960;
				SCREEN_HEIGHT = REAL_HEIGHT * SCREEN_WIDTH / REAL_WIDTH;
				VIEWPORT_RATIO_X = (float) REAL_WIDTH / (float) SCREEN_WIDTH;
				VIEWPORT_RATIO_Y = VIEWPORT_RATIO_X;
			}
		}

		rcScreen = new Rect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		// Extra logical width beyond 960, and overflow beyond 800x480. For a 1137x640 logical
		// screen these are 177, 337 and 160.
		OFFSET_X = SCREEN_WIDTH - 960;
		// 해상도가 720x480인 경우 x는 720-800, y는 480-480 오버가 발생.
		m_nOverWidth = SCREEN_WIDTH - 800;
		m_nOverHeight = SCREEN_HEIGHT - 480;

		// The larger of the two fit ratios, so at this scale the 1680x1080 shop still covers the
		// whole screen. For 1137x640: w = 0.677 and h = 0.593, so 0.677, giving 1137x731.
		float w = (float) SCREEN_WIDTH / SHOP_WIDTH;
		float h = (float) SCREEN_HEIGHT / SHOP_HEIGHT;
		MIN_SCR_RATIO = ((w > h) ? w : h);

		initClass();

		m_resource = new Resource(this, m_sprite, m_util);
		// Both descriptor files are parsed up front, so images can later be looked up by name
		// through m_sprite.getImage.
		m_resource.parseXml("resource_png.xml", m_resource.TYPE_PNG, null);
		m_resource.parseXml("resource_spd.xml", m_resource.TYPE_SPD, null);

		setInterval(50);
		m_iapController = new InAppPurchaseController();
		m_lang = Locale.getDefault().getLanguage();
		// GCM
		String SENDER_ID = "YOUR_GCM_SENDER_ID";
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		m_deviceToken = GCMRegistrar.getRegistrationId(this);
		int curVersion = getAppVersion(this);
		SharedPreferences prefs = getSharedPreferences(
				Cappuccino.class.getSimpleName(), Context.MODE_PRIVATE);
		int prevVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		if (m_deviceToken.equals("") || curVersion != prevVersion) {
			Log.i(TAG, "deviceToken:" + m_deviceToken
					+ ", prev version:" + prevVersion
					+ ", current version:" + curVersion);
			GCMRegistrar.register(this, SENDER_ID);
		} else {
			Log.i(TAG, "Already registered: deviceToken is "
					+ m_deviceToken);
		}
		// The receiver delivers server messages and new device tokens; onDestroy unregisters it.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"com.mivevo.cappuccino.DISPLAY_MESSAGE"));

		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		connectFlags.put("enable_logging", "true");
		String tapjoyAppID = "YOUR_TAPJOY_APP_ID";
		String tapjoySecretKey = "YOUR_TAPJOY_SECRET_KEY";
		// Connection is asynchronous. The outcome arrives later through onConnectSuccess or
		// onConnectFail, so no Tapjoy instance call is made before then.
		TapjoyConnect.requestTapjoyConnect(this.getApplicationContext(),
				tapjoyAppID, tapjoySecretKey, connectFlags,
				new TapjoyConnectNotifier() {
					public void connectSuccess() {
						onConnectSuccess();
					}

					public void connectFail() {
						onConnectFail();
					}
				});
		ChangeState(GAME_STATUS.TITLE);
	}

	/**
	 * Returns the installed versionCode. A missing package is rethrown as a RuntimeException,
	 * which aborts onCreate.
	 */
	private int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	protected void onConnectFail() {
		Log.i(TAG, "tapjoy connect failed.");
	}

	/**
	 * Installs the earned-points and view notifiers. viewDidOpen pauses game sound; viewDidClose
	 * resumes it and arms m_delayCallTapPoints.
	 */
	protected void onConnectSuccess() {
		Log.i(TAG, "tapjoy connect succeded.");
		m_bTapjoyConnected = true;
		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(
				new TapjoyEarnedPointsNotifier() {
					public void earnedTapPoints(int amount) {
						Log.i(TAG, "You've just earned " + amount
								+ " Tap Points!");
					}
				});
		TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(
				new TapjoyViewNotifier() {
					public void viewWillOpen(int viewType) {
						Log.i(TAG, "viewWillOpen");
					}

					public void viewWillClose(int viewType) {
						Log.i(TAG, "viewWillClose");
					}

					public void viewDidOpen(int viewType) {
						Log.i(TAG, "viewDidOpen");
						m_sound.pause();
					}

					public void viewDidClose(int viewType) {
						Log.i(TAG, "viewDidClose");
						m_delayCallTapPoints = 40;
						m_sound.resume();
					}
				});
	}

	/**
	 * Converts the Tapjoy balance into in-game currency. The amount is added locally and saved,
	 * then the same number of points is spent on Tapjoy; if the spend fails, m_pointTotal is taken
	 * back. A zero or negative balance does nothing.
	 */
	public void getUpdatePoints(String currencyName, int pointTotal) {
		Log.i(TAG, "getUpdatePoints:currencyName: " + currencyName);
		Log.i(TAG, "getUpdatePointspointTotal: " + pointTotal);
		if (pointTotal > 0) {
			m_pointTotal = pointTotal;
			// getTapPoints로 얻는 pointTotal값은 누적으로 얻은 포인트 양임.
			// 따라서 기존의 포인트 값이 더해져서 나올 수 있음.
			// pointTotal만큼 코코를 줌. m_pointTotal만큼 깎이도록 처리해야 함.
			m_userMgr.addGariby(m_pointTotal);
			// The spend is requested only after the save reports success, so a failed save leaves
			// the Tapjoy balance untouched.
			if (m_userMgr.update(false, false)) {
				TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(
						pointTotal, new TapjoySpendPointsNotifier() {
							public void getSpendPointsResponseFailed(
									String error) {
								// Reads the field m_pointTotal, which a later getUpdatePoints call
								// may have overwritten before this callback runs.
								m_userMgr.minusGariby(m_pointTotal);
								Log.i(TAG, "getSpendPointsResponseFailed: "
										+ error);
							}

							public void getSpendPointsResponse(
									String currencyName, int pointTotal) {
								Log.i(TAG,
										"getSpendPointsResponse:currencyName: "
												+ currencyName);
								Log.i(TAG, "getSpendPointsResponse:pointTotal: "
										+ pointTotal);
								// Uses the field m_pointTotal (the amount granted), not the
								// callback's pointTotal parameter, which shadows it inside this
								// method.
								showAlert("You've got " + m_pointTotal
										+ " Coco.");
							}
						});
			}
		}
	}

	public void getUpdatePointsFailed(String error) {
		Log.i(TAG, "getUpdatePointsFailed: " + error);
	}

	/**
	 * Creates the shared helper objects; runs once from onCreate before any resource parsing.
	 */
	private void initClass() {
		m_graphics = new QtGraphics(this);
		m_graphicsUtil = new GraphicsUtil(this);
		m_util = new QtUtil(this);
		m_sprite = new QtSprite(this);
		m_sound = new QtSound(this);
		m_friendMgr = new FriendManager(this);
		m_facebookMgr = new FacebookManager(this);
		m_option = new Option(this);
		m_tutorial = new Tutorial(this);
		m_particle = new Particle(this);
		m_mivevoSpinner = MiveVoSpinner.getInstance(this);
	}

	/**
	 * Builds the logical-size canvas, default paint and the 1680x1080 RGB_565 shop buffer only
	 * once, guarded by m_canvas. ProcessGame calls it every tick so the canvases exist before any
	 * scene draws.
	 */
	public void InitCanvas() {
		// SurfaceView에 등록하지 않고 상속받은 클래스는 이곳에서 생성하도록 한다.
		if (m_canvas == null) {
			m_canvas = new Canvas(SCREEN_WIDTH, SCREEN_HEIGHT);
			m_paint = new Paint();
			m_paint.setAntiAlias(true);
			m_paint.setTextSize(12.0f);
			m_paint.setFakeBoldText(true);
			// 매장 버퍼 생성
			m_shopBuffer = new Bitmap(android.graphics.Bitmap.createBitmap(SHOP_WIDTH,
					SHOP_HEIGHT, android.graphics.Bitmap.Config.RGB_565));
			m_shopCanvas = new Canvas(m_shopBuffer);
		}
	}

	@Override
	public void ProcessGame() {
		InitCanvas();
		switch (m_nGameState) {
		case TITLE: {
			if (m_title != null)
				m_title.ProcessGame();
		}
			break;
		case MYSHOP: {
			m_nScreenRefreshRate++; // 일정 주기로 황당한 프로세스는 죽인다.
			if (m_myShop != null)
				m_myShop.ProcessGame();
		}
			break;
		case FRIEND_MAP: {
			if (m_friendMap != null)
				m_friendMap.ProcessGame();
		}
			break;
		case LOGIN: {
			if (m_login != null)
				m_login.ProcessGame();
		}
			break;
		case FRIENDSHOP: {
			if (m_friendShop != null)
				m_friendShop.ProcessGame();
		}
			break;
		case SHOP_MOVE: {
			if (m_shopMove != null)
				m_shopMove.ProcessGame();
		}
			break;
		}

		// checkHackingApp returns false when a listed app is found, so screenRefresh runs only in
		// that case.
		if (m_nScreenRefreshRate > MAX_LCD_HZ) {
			m_nScreenRefreshRate = 0; // 리프레쉬 태스트가 시작되면 다시 0으로 초기화..

			if (!m_seafood.checkHackingApp())
				screenRefresh();
		}
	}

	/**
	 * Returns to the title through m_iError and shows error 8004.
	 */
	public void screenRefresh() {
		m_iError.onButtonClicked(1);

		// Shown only when no popup is open, so an existing popup is not replaced.
		if (!m_bPopup)
			m_seafood.showError(
					8004,
					OpCode.MSG_HACKING_APP_FOUND);
	}

	@Override
	public void UpdateGame() {
		switch (m_nGameState) {
		case TITLE: {
			if (m_title != null)
				m_title.UpdateGame();
		}
			break;
		case MYSHOP: {
			if (m_myShop != null)
				m_myShop.UpdateGame();
		}
			break;
		case FRIEND_MAP: {
			if (m_friendMap != null)
				m_friendMap.UpdateGame();
		}
			break;
		case LOGIN: {
			if (m_login != null)
				m_login.UpdateGame();
		}
			break;
		case FRIENDSHOP: {
			if (m_friendShop != null)
				m_friendShop.UpdateGame();
		}
			break;
		case SHOP_MOVE: {
			if (m_shopMove != null)
				m_shopMove.UpdateGame();
		}
			break;
		default:
			break;
		}

		WebViewPopup webviewPopup = WebViewPopup.getInstance(this);
		// The popup overlay is drawn only while no WebViewPopup web view is visible.
		if (webviewPopup.m_webview == null || !webviewPopup.m_webview.isShown()) {
			if (m_bPopup && m_popupMgr != null) {
				m_graphics.fillScreen(0xff000000, 70);
				// Opening animation. drawPopupAnimate returns the next ratio, and the animation
				// ends once it hands back 0; after that drawCommonPopup draws the static popup.
				if (m_bPopupAnimate) {
					Rect rc = new Rect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

					Bitmap bitmap = m_sprite.getImage(m_resource,
							"00COM_COM_POPUP_BACK02");
					m_popupRatio = m_popupMgr.drawPopupAnimate(bitmap,
							m_popupRatio, true,
							PopupManager.POP_FROM_CENTER, rc, m_canvas);
					if (m_popupRatio == 0)
						m_bPopupAnimate = false;
				} else
					m_popupMgr.drawCommonPopup();
			} else if (m_bPopupAnimate && m_popupMgr != null) {
				Rect rc = new Rect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

				Bitmap bitmap = m_sprite.getImage(m_resource,
						"00COM_COM_POPUP_BACK02");
				m_popupRatio = m_popupMgr.drawPopupAnimate(bitmap, m_popupRatio,
						false, PopupManager.POP_FROM_CENTER, rc, m_canvas);
				if (m_popupRatio == 0)
					m_bPopupAnimate = false;
			}
		}

		// 800x480 미만의 화면은 걸러낸다.
		if (SCREEN_WIDTH < 800 || SCREEN_HEIGHT < 480) {
			// This check runs every frame, so the m_bPopup guard keeps it from reopening the popup
			// while one is already shown.
			if (!m_bPopup)
				m_seafood.showError(8005,
						OpCode.MSG_SCREEN_SIZE_ERROR);
		}
	}

	/**
	 * Frees cached images when the remaining heap drops below 3 MB. Example: max 64 MB, total 40
	 * MB and free 10 MB give used 30 MB and available 34 MB, so nothing is freed.
	 */
	public void CheckMemory() {
		long maxSize = Runtime.getRuntime().maxMemory();
		long totalSize = Runtime.getRuntime().totalMemory();
		long freeSize = Runtime.getRuntime().freeMemory();
		int usedSize = (int) (totalSize - freeSize);
		int memSize = (int) (maxSize - usedSize);

		Log.i("seafood", "max:" + Runtime.getRuntime().maxMemory()
				/ 1024 / 1024 + ", total:" + Runtime.getRuntime().totalMemory()
				/ 1024 / 1024 + ", used:" + usedSize / 1024 / 1024
				+ ", available:" + memSize / 1024 / 1024);

		if (memSize < 3 * 1024 * 1024) {
			Log.w("seafood",
					"Warning : Your device has no available heap memory!");
			m_sprite.FreeImage(m_resource);
		}
	}

	/**
	 * Maps a touch from real pixels to logical coordinates, then routes it to the popup or the
	 * current scene.
	 */
	public void handleTouchEvent(MotionEvent event) {
		float fx = event.getX();
		float fy = event.getY() - OFFSET_Y;
		// VIEWPORT_WIDTH이 포함된 이유 : 스크린사이즈와 뷰포트사이즈가 서로 이기종일 때.
		float fZoomx = (float) SCREEN_WIDTH / (float) VIEWPORT_WIDTH;
		// Example: at REAL_WIDTH 1280 with SCREEN_WIDTH 1137, fZoomx is about 0.888 and the
		// centring offset is 0, so x 640 becomes about 568. y uses the same factor because both
		// viewport ratios are equal.
		fx = fx * fZoomx - ((REAL_WIDTH - VIEWPORT_WIDTH) / 2);
		fy = fy * fZoomx;
		event.setLocation(fx, fy);

		if (m_mivevoSpinner.m_spinner != null
				&& m_mivevoSpinner.m_spinner.isShowing()) {
			// spinner가 보여지는 중에는 어떠한 터치 이벤트도 발생하지 않도록 함.
			return;
		}

		try {
			// The semaphore is held during dispatch and released in finally, including on the
			// early return for popups and when a scene throws.
			m_semaphore.acquire();
			WebViewPopup webviewPopup = WebViewPopup.getInstance(this);
			// An open popup takes every touch exclusively unless a web view popup is showing.
			if ((webviewPopup.m_webview == null || !webviewPopup.m_webview.isShown())
					&& m_bPopup && m_popupMgr != null) {
				m_popupMgr.checkTouchEvent(event);
				return;
			}

			switch (m_nGameState) {
			case TITLE:
				if (m_title != null)
					m_title.handleTouchEvent(event);
				break;
			case MYSHOP:
				if (m_myShop != null)
					m_myShop.handleTouchEvent(event);
				break;
			case FRIEND_MAP:
				if (m_friendMap != null)
					m_friendMap.handleTouchEvent(event);
				break;
			case LOGIN:
				if (m_login != null)
					m_login.handleTouchEvent(event);
				break;
			case FRIENDSHOP:
				if (m_friendShop != null)
					m_friendShop.handleTouchEvent(event);
				break;
			case SHOP_MOVE:
				if (m_shopMove != null)
					m_shopMove.handleTouchEvent(event);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			m_semaphore.release();
		}
	}

	/**
	 * Creates the scene on first use and calls its Init each time. ChangeState itself does not
	 * assign m_nGameState.
	 */
	public void ChangeState(GAME_STATUS state) {
		switch (state) {
		case TITLE: {
			if (this.m_title == null)
				this.m_title = new Title(this.m_seafood);
			this.m_title.Init();
		}
			break;
		case MYSHOP: {
			if (this.m_myShop == null)
				this.m_myShop = new MyShop(this);
			m_myShop.Init();
		}
			break;
		case FRIEND_MAP: {
			if (this.m_friendMap == null)
				this.m_friendMap = new FriendMap(this);
			m_friendMap.Init();
		}
			break;
		case LOGIN: {
			if (this.m_login == null)
				this.m_login = new Login(this.m_seafood);
			m_login.Init();
		}
			break;
		case FRIENDSHOP: {
			if (this.m_friendShop == null)
				this.m_friendShop = new FriendShop(this);
			m_friendShop.Init();
		}
			break;
		case SHOP_MOVE: {
			if (this.m_shopMove == null)
				this.m_shopMove = new ShopMove(this);
			m_shopMove.Init();
		}
			break;
		}
	}

	/**
	 * Every showAlert overload ends in showAlert(int, String, IQtButton), which opens the popup.
	 */
	public void showAlert(String content) {
		showAlert(PopupManager.TYPE_CONFIRM, content);
	}

	public void showAlert(String content, IQtButton handler) {
		showAlert(PopupManager.TYPE_CONFIRM, content, handler);
	}

	public void showAlert(int type, String content) {
		showAlert(type, content, null);
	}

	/**
	 * Lottery popup for an item with empty text. Particles are initialised and attached only when
	 * bParticle is set.
	 */
	public void showAlert(ItemInfo itemInfo, IQtButton handler, boolean bParticle) {
		if (this.m_popupMgr == null)
			this.m_popupMgr = PopupManager.getInstance(this, m_resource);
		if (bParticle) {
			m_particle.InitParticle();
			this.m_popupMgr.setParticle(m_particle);
		}

		this.m_popupMgr.setItemInfo(itemInfo);
		showAlert(PopupManager.TYPE_LOTTERY, "", handler);
	}

	public void showAlert(String content, boolean bParticle) {
		// Particles are attached before the confirm popup opens; m_iPopupBtn turns them off when a
		// button is pressed.
		if (bParticle) {
			m_particle.InitParticle();
			if (this.m_popupMgr == null)
				this.m_popupMgr = PopupManager.getInstance(this, m_resource);
			this.m_popupMgr.setParticle(m_particle);
		}
		showAlert(PopupManager.TYPE_CONFIRM, content);
	}

	/**
	 * Stores the caller's handler, configures the shared PopupManager and starts the opening
	 * animation from ratio 0. Calling it while a popup is open replaces that popup's content and
	 * handler.
	 */
	public void showAlert(int type, String content, IQtButton handler) {
		m_handler = handler;

		if (this.m_popupMgr == null)
			this.m_popupMgr = PopupManager.getInstance(this, m_resource);
		this.m_popupMgr.setContent(content);
		this.m_popupMgr.setPopupHandler(m_iPopupBtn);
		this.m_popupMgr.setType(type);
		this.m_bPopup = true;
		this.m_popupRatio = (float) 0;
		this.m_bPopupAnimate = true;
	}

	/**
	 * Results go first to the in-app billing helper, then to the Facebook session, and only then
	 * to the profile photo request codes. The first one that handles the result stops the chain.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("seafood", "onActivityResult called.");
		if (m_iapController.m_helper != null
				&& m_iapController.m_helper.handleActivityResult(requestCode,
						resultCode, data)) {
			Log.i(TAG, "onActivityResult handled by IABUtil.");
			return;
		}

		Session session = m_facebookMgr.currentSession;
		if (session != null
				&& session.onActivityResult(this, requestCode, resultCode,
						data)) {
			Log.i(TAG, "onActivityResult handled by Facebook.");
			return;
		}

		// Codes 100, 101 and 102 are routed to the profile's camera, photo-pick and crop handlers
		// respectively.
		if (requestCode == 100) {
			if (m_myShop.m_profile != null)
				m_myShop.m_profile.pickFromCamera();
		} else if (requestCode == 101) {
			if (m_myShop.m_profile != null)
				m_myShop.m_profile.pickFromPhoto(data);
		} else if (requestCode == 102) {
			if (m_myShop.m_profile != null)
				m_myShop.m_profile.cropFromCamera(data);
		}
		Log.i("seafood", "onActivityResult finished.");
	}

	/**
	 * Codes 8003 and 8004 open a plain confirm popup. Codes 7011, 8001, 8002 and -1 attach
	 * m_iError, so pressing the button returns to the title.
	 */
	public void showError(int type, String errorMsg) {
		switch (type) {
		case 8003:
			showAlert(PopupManager.TYPE_CONFIRM, errorMsg);
			break;
		case 7011:
		case 8001:
		case 8002:
		case -1:
			showAlert(PopupManager.TYPE_CONFIRM, errorMsg, m_iError);
			break;
		case 8004:
			showAlert(PopupManager.TYPE_CONFIRM, errorMsg);
			break;
		}
	}

	/**
	 * Drops any open popup and records both clocks. A logged-in player is saved unless a save is
	 * already running, decoration mode is on or a purchase is in progress.
	 */
	public void onPause() {
		Log.i(TAG, "onPause called");
		if (m_bTapjoyConnected)
			TapjoyConnect.getTapjoyConnectInstance().appPause();
		m_bPause = true;
		m_bPopup = false;

		if (!m_bUpdate && m_userMgr != null && m_userMgr.m_bLogin) {
			if (m_seafood.m_myShop != null && !m_seafood.m_myShop.m_bDeco
					&& !MyShop.m_bPurchase) {
				Log.i("seafood", "coercive save");
				m_bUpdate = true;

				boolean bDelay = false;
				// bDelay is false here; m_bUpdate stays set until onResume, so later pauses do not
				// save again.
				m_userMgr.update(true, bDelay);
			}
		}

		m_systemTime = System.currentTimeMillis();
		m_upTime = SystemClock.elapsedRealtime();
		super.onPause();
	}

	/**
	 * Unregisters the message receiver. The billing helper is disposed only when CARRIER is 4.
	 */
	public void onDestroy() {
		if (mHandleMessageReceiver != null)
			unregisterReceiver(mHandleMessageReceiver);

		super.onDestroy();
		if (CARRIER == 4)
			if (m_iapController.m_helper != null)
				m_iapController.m_helper.dispose();
	}

	/**
	 * Only after a real pause (m_bPause): decides between a forced return to the title and the
	 * clock-jump and hacking checks. The pause flags are reset at the end in either case.
	 */
	public void onResume() {
		Log.i(TAG, "onResume called");
		m_bUpdate = false;
		if (m_bTapjoyConnected)
			TapjoyConnect.getTapjoyConnectInstance().appResume();
		if (m_bPause) {
			// Both differences are in whole seconds; eUpTime cannot be moved by changing the
			// device clock, whereas eSystemTime can.
			long eSystemTime = (System.currentTimeMillis() - m_systemTime) / 1000;
			long eUpTime = (SystemClock.elapsedRealtime() - m_upTime) / 1000;
			// More than 60 seconds of real absence in a shop or map scene, with no purchase or
			// Tapjoy flow running, discards those scenes and reinitialises the title.
			if (eUpTime > 1 * 60 && m_seafood.m_myShop != null
					&& !MyShop.m_bPurchase && !m_bTapjoy) {
				if (m_nGameState == GAME_STATUS.MYSHOP
						|| m_nGameState == GAME_STATUS.FRIEND_MAP
						|| m_nGameState == GAME_STATUS.FRIENDSHOP) {
					Log.i("seafood",
							"1 minutes has passed. moves to the title screen.");
					m_myShop = null;
					m_friendMap = null;
					m_friendShop = null;
					if (m_sound != null)
						m_sound.stop();

					if (m_title == null)
						m_title = new Title(this);
					if (m_title == null)
						m_title = new Title(this);
					m_title.InitTitle();
				}
			} else {
				// A gap of more than 60 seconds between the two clocks is added to m_timeDiff.
				// Example: a 30 s pause during which the clock was set forward 2 hours gives 30 -
				// 7230 = -7200.
				if ((eUpTime - eSystemTime) > 1 * 60
						|| (eUpTime - eSystemTime) < -1 * 60) {
					if (m_userMgr != null && m_userMgr.m_userInfo != null) {
						Log.i("seafood", "hacking detected. timeDiff:"
								+ m_userMgr.m_userInfo.m_timeDiff + ",eTime:"
								+ (eUpTime - eSystemTime));
						m_userMgr.m_userInfo.m_timeDiff += (eUpTime - eSystemTime);
					}
				}

				// The hacking scan is skipped on the title and login screens.
				if (m_nGameState != GAME_STATUS.TITLE
						&& m_nGameState != GAME_STATUS.LOGIN) {
					if (!checkHackingApp())
						m_seafood.screenRefresh();
				}
				// Tap points are fetched only for non-Korean locales, and only when m_bTapjoy was
				// set before this resume.
				if (!m_lang.equals("ko")) {
					Log.i(TAG, "onResume. getTapPoints called.");
					if (m_bTapjoy)
						TapjoyConnect.getTapjoyConnectInstance().getTapPoints(
								this);
				}
			}
		}
		// These flags are cleared on every resume, so a purchase or Tapjoy flow suppresses the
		// long-absence reset for one resume only.
		m_bPause = false;
		MyShop.m_bPurchase = false;
		m_bTapjoy = false;
		super.onResume();
		Log.i("seafood", "onResume finished.");
	}

	/**
	 * Stops the view's timer and offers a single button that ends the process through
	 * requestKillProcess.
	 */
	public void ExitDialog(String message) {
		m_view.cancelTimer();
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);

		bld.setPositiveButton(m_res.getString(R.string.seafood_02),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						requestKillProcess(m_context);
					}
				});

		AlertDialog alert = bld.create();
		alert.setTitle(m_res.getString(R.string.app_name));
		alert.show();
	}

	/**
	 * Gaining focus resumes sound only when m_option.m_soundBack is 1 and restarts the view's
	 * timer; losing focus pauses both.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			if (m_option.m_soundBack == 1)
				m_sound.resume();
			m_view.setTimer();
		} else {
			m_sound.pause();
			m_view.cancelTimer();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * processName으로 검색하더라도,. 방해프로그램이 깔리더라도 패키지명을 감추거나 변조했으면 검색이 불가능하므로, 모든
	 * 항목에 대해서 검색절차를 거친다.
	 */
	public boolean checkHackingApp() {
		// Returns false as soon as any listed app is found and true otherwise; an empty
		// m_hackingAppList returns true. Type-0 entries are searched by substring in process
		// names, then service class names, then task base-activity class names.
		ActivityManager activityMgr = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE); // 액티비티 매니저

		List<ActivityManager.RunningAppProcessInfo> processList = activityMgr.getRunningAppProcesses ();
		for (ActivityManager.RunningAppProcessInfo info : processList) {
			for (HackingAppInfo hackingApp : m_hackingAppList) {
				if (hackingApp.m_type == 0) {
					if (info.processName.indexOf(hackingApp.m_packageName) >= 0)
						return false;
				}
			}
		}

		// Service and task lists are requested with a limit of 1024 entries.
		List<ActivityManager.RunningServiceInfo> serviceList = activityMgr.getRunningServices (1024);
		for (ActivityManager.RunningServiceInfo info : serviceList) {
			for (HackingAppInfo hackingApp : m_hackingAppList) {
				if (hackingApp.m_type == 0) {
					if (info.service.getClassName().indexOf(hackingApp.m_packageName) >= 0)
						return false;
				}
			}
		}

		List<ActivityManager.RunningTaskInfo> taskList = activityMgr.getRunningTasks (1024);
		for (ActivityManager.RunningTaskInfo info : taskList) {
			for (HackingAppInfo hackingApp : m_hackingAppList) {
				if (hackingApp.m_type == 0) {
					if (info.baseActivity.getClassName().indexOf(hackingApp.m_packageName) >= 0) 
				        return false;
				}
			}
		}

		// 설치 여부 검사
		for (HackingAppInfo hackingApp : m_hackingAppList) {
			// Type-1 entries are checked by installation state rather than by running state.
			if (hackingApp.m_type == 1) {
				if (m_seafood.m_util.checkInstalledPackage(hackingApp.m_packageName))
					return false;
			}
		}

		return true;
	}

	/**
	 * Sends a purchase's JSON (params[0]) and signature (params[1]), URL-encoded, to the Korean or
	 * global verification page depending on m_lang. The result is true once the connection opens
	 * and its input stream is obtained.
	 */
	private class checkPurchaseTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			try {
				String url = "";
				if (m_seafood.m_lang.equals("ko"))
					url = Constants.IMG_SERVER_URL
							+ "jsp/purchaseVerify.jsp?" + "userId="
							+ m_seafood.m_userMgr.m_userInfo.m_userId + "&json="
							+ URLEncoder.encode(params[0], "utf-8") + "&signature="
							+ URLEncoder.encode(params[1], "utf-8");
				else
					url = Constants.IMG_SERVER_GLOBAL_URL
							+ "jsp/purchaseVerify.jsp?" + "userId="
							+ m_seafood.m_userMgr.m_userInfo.m_userId + "&json="
							+ URLEncoder.encode(params[0], "utf-8") + "&signature="
							+ URLEncoder.encode(params[1], "utf-8");

				Log.i(TAG, "url is " + url);
				URL checkUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) checkUrl
						.openConnection();
				if (conn != null) {
					Log.i(TAG, "HttpURLConnection is not null.");
					conn.setDoInput(true);
					conn.connect();
					// The response body is closed unread; only a successful connection counts.
					InputStream is = conn.getInputStream();
					if (is != null)
						is.close();

					conn.disconnect();
					result = true;
				} else {
					Log.i(TAG, "HttpURLConnection is null.");
				}
			} catch (Exception e) {
				Log.i(TAG, "Error:" + e.getMessage());
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.i(TAG, "onPostExecute: result is " + result);
			if (result) {

			}
		};
	}

	/**
	 * A broadcast carrying "message" is shown as a toast. Otherwise a non-empty "deviceToken"
	 * extra replaces m_deviceToken, and an empty one is ignored.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");
			if (newMessage != null)
				Toast.makeText(context, newMessage, Toast.LENGTH_SHORT).show();
			else {
				String deviceToken = intent.getExtras().getString(
						"deviceToken");
				if (deviceToken != null && deviceToken.length() > 0) {
					m_deviceToken = deviceToken;
				}
				Log.i("seafood", "deviceToken is " + m_deviceToken);
			}
		}
	};

}
