package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.mob.MobSDK;

import org.cocos2dx.lua.util.UZUtil;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class DeviceTest extends AppTestBase {

	@Test
	public void startSetsUpTheAppAndActivity() {
		// Starting the activity registers it with UZUtil, creates the WeChat API and gives MobSDK
		// the application context.
		assertEquals(activity, UZUtil.getActivity());
		assertTrue(UZUtil.sHandler != null && activity.getWXApi() != null);
		assertEquals(RuntimeEnvironment.getApplication(), MobSDK.getContext());
	}

	@Test
	public void deviceFacts() {
		assertEquals("com.quadaren.gamefish", AndroidInterface.getPackageName());
		assertEquals(1, AndroidInterface.getClientVersion());
		assertEquals(1, AndroidInterface.getPackageVersion("com.quadaren.gamefish"));
		// An unknown package gives 0 rather than an exception.
		assertEquals(0, AndroidInterface.getPackageVersion("no.such.app"));
		assertEquals("1.0", AndroidInterface.getVersionName());
		// This is the SDK level that Robolectric runs this test under.
		assertEquals(35, AndroidInterface.getSysSDKVersion());
		assertTrue(AndroidInterface.getScreenSize().matches("\\d+x\\d+"));
		assertTrue(AndroidInterface.getAvailableMemory() >= 0);
		assertEquals(String.valueOf(Runtime.getRuntime().maxMemory()), AndroidInterface.getMaxMemory());
	}

	@Test
	public void phoneIdentityAndOperator() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId("460001234");
		shadowOf(tm).setSimOperator("46001");
		assertEquals("460001234", AndroidInterface.getIMSI());
		// Only "46001" maps to "Unicom" here. Any other operator gives "unknow", spelled as the
		// code returns it.
		assertEquals("Unicom", AndroidInterface.getOperator());
		shadowOf(tm).setSimOperator("31026");
		assertEquals("unknow", AndroidInterface.getOperator());
		// No number is set on the shadow, so the result is "".
		assertEquals("", AndroidInterface.getPhoneNum());
	}

	@Test
	public void networkTypeAndName() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, AndroidInterface.getNetworkType());
		assertEquals("WIFI", AndroidInterface.getConnectTypeName());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// 13 is NETWORK_TYPE_LTE, which maps to "4G". The network type codes are 1 for Wi-Fi, 2
		// for mobile and 0 for no active network.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(13);
		assertEquals(2, AndroidInterface.getNetworkType());
		assertEquals("4G", AndroidInterface.getConnectTypeName());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, AndroidInterface.getNetworkType());
	}

	@Test
	public void storageFollowsTheMountState() {
		assertEquals(Environment.getExternalStorageDirectory().getPath(), AndroidInterface.getExternalStorageDirectory());
		assertTrue(AndroidInterface.getStorageSize().startsWith("{\"SDsize\":"));
		// With storage removed, the directory reads "", the path falls back to the internal files
		// dir, and the size JSON switches from SDsize to phonesize.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("", AndroidInterface.getExternalStorageDirectory());
		assertEquals(activity.getFilesDir().getAbsolutePath(), AndroidInterface.getExternalStoragePath());
		assertTrue(AndroidInterface.getStorageSize().startsWith("{\"phonesize\":"));
	}

	@Test
	public void dcimPath() {
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		assertEquals(dcim.getAbsolutePath(), AndroidInterface.getDcimPath());
	}

	@Test
	public void screenOrientationAndKeepOn() {
		// Orientation changes apply at once. keepScreenOn posts its work, so lua() runs it before
		// the flag is checked.
		AndroidInterface.requestLandScape();
		assertFalse(AndroidInterface.isPortrait());
		AndroidInterface.requestPortrait();
		assertTrue(AndroidInterface.isPortrait());
		AndroidInterface.keepScreenOn(true);
		lua();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		AndroidInterface.keepScreenOn(false);
		lua();
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		AndroidInterface.setRenderAfterTouch(true);
		assertTrue(UZUtil.sRenderAfterTouch);
	}

	@Test
	public void vibrateWithPatternThenCancel() {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern text is split on commas into longs: "0,100,50,200" gives 4 entries, the last
		// being 200.
		AndroidInterface.vibrate("0,100,50,200", 1);
		assertEquals(4, shadowOf(vibrator).getPattern().length);
		assertEquals(200, shadowOf(vibrator).getPattern()[3]);
		AndroidInterface.cancelVibrate();
		assertTrue(shadowOf(vibrator).isCancelled());
	}

	@Test
	public void galleryUpdates() {
		Application app = RuntimeEnvironment.getApplication();
		// The title is the file name without its extension; a name with no dot is kept whole.
		AndroidInterface.updateDcimFile("/sdcard/DCIM/shot.jpg");
		assertEquals("shot", shadowOf(app.getContentResolver()).getInsertStatements().get(0)
				.getContentValues().getAsString("title"));
		AndroidInterface.updateDcimFile("/sdcard/DCIM/nodot");
		assertEquals("nodot", shadowOf(app.getContentResolver()).getInsertStatements().get(1)
				.getContentValues().getAsString("title"));
		AndroidInterface.updateDcimFile2("/sdcard/DCIM/shot.jpg");
		Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals("file:///sdcard/DCIM/shot.jpg", scan.getDataString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void clipboardAndTextSize() {
		AndroidInterface.copyToClipboard("room 42", "copied");
		lua();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("room 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("copied", ShadowToast.getTextOfLatestToast());

		// A missing font falls back to the default typeface. The serif path must exist on the
		// machine that runs the tests.
		String one = AndroidInterface.getStringConstrainedSize("hello world", "no-font.ttf", 20, 400, 300);
		String serif = "/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf";
		String serif20 = AndroidInterface.getStringConstrainedSize("hello world", serif, 20, 400, 300);
		String serif40 = AndroidInterface.getStringConstrainedSize("hello world", serif, 40, 400, 300);
		assertNotEquals(one, serif20);
		// Results are "WxH". Doubling the font size must grow each side by more than 1.5×: a width
		// of 100 at size 20 needs more than 150 at size 40.
		assertTrue(Integer.parseInt(serif40.split("x")[0]) > Integer.parseInt(serif20.split("x")[0]) * 3 / 2);
		assertTrue(Integer.parseInt(serif40.split("x")[1]) > Integer.parseInt(serif20.split("x")[1]) * 3 / 2);
		String wrapped = AndroidInterface.getStringConstrainedSize("a long line of text that must wrap around", "no-font.ttf", 20, 60, 300);
		String cut = AndroidInterface.getStringConstrainedSize("a long line of text that must wrap around", "no-font.ttf", 20, 60, 25);
		int oneHeight = Integer.parseInt(one.split("x")[1]);
		// A 60 px width wraps the text into more lines than one. A 25 px height limit cuts the
		// height to exactly 25.
		assertTrue(Integer.parseInt(wrapped.split("x")[0]) <= 60);
		assertTrue(Integer.parseInt(wrapped.split("x")[1]) > oneHeight);
		assertEquals(25, Integer.parseInt(cut.split("x")[1]));
	}
}
