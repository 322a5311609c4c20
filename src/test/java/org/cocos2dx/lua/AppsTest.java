package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.cocos2dx.lua.account.FileSdcard;
import org.cocos2dx.lua.permission.UZPermissionManager;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

public class AppsTest extends AppTestBase {

	@Test
	public void appsClassesAndCommands() throws Exception {
		assertTrue(AndroidInterface.gameExist("com.quadaren.gamefish"));
		assertFalse(AndroidInterface.gameExist("com.quadaren.gamecenter"));
		assertFalse(AndroidInterface.gameExist(""));
		assertTrue(AndroidInterface.classExist("org.cocos2dx.lua.AppActivity"));
		assertFalse(AndroidInterface.classExist("org.cocos2dx.lua.NoSuchClass"));

		File made = new File(activity.getCacheDir(), "made-by-cmd");
		// execCmd can return before the command has run, so the file is polled for up to 250 × 20
		// ms = 5 s.
		AndroidInterface.execCmd("touch " + made.getAbsolutePath());
		for (int i = 0; i < 250 && !made.exists(); i++) {
			Thread.sleep(20);
		}
		assertTrue(made.exists());
		// An unknown command must not throw.
		AndroidInterface.execCmd("no-such-command-here");
		assertFalse(AndroidInterface.isAppBackground());
	}

	@Test
	public void installApkThroughTheFileProvider() {
		// The APK need not exist. The install intent carries a content Uri from the FileProvider
		// with a read grant.
		AndroidInterface.installApk(new File(activity.getFilesDir(), "game.apk").getAbsolutePath());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme());
		assertEquals("com.quadaren.gamefish.fileprovider", install.getData().getAuthority());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void exitAndRestartEndTheProcess() {
		SecurityManager previous = System.getSecurityManager();
		// System.exit becomes a SecurityException, so the test JVM survives. The empty
		// checkPermission allows everything else, including setting the old manager back in
		// finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			AndroidInterface.restartApp();
			fail("the process should end");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
		// By the time of the exit, the activity is finishing and an alarm is set to relaunch
		// AppActivity.
		assertTrue(activity.isFinishing());
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		Intent launch = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
	}

	@Test
	public void accountIsSavedAndReadBack() throws Exception {
		AndroidInterface.saveAccount("player 1");
		AndroidInterface.readSdcardAccount();
		assertEquals("player 1", AndroidInterface.getAccount());

		FileSdcard.writeRegisterCount(5);
		assertEquals(5, FileSdcard.readRegisterCount());
		File info = new File(android.os.Environment.getExternalStorageDirectory(), "com.uz/info");
		// The count can reach the file after writeRegisterCount returns, so this waits up to 5 s
		// for data.
		for (int i = 0; i < 250 && info.length() == 0; i++) {
			Thread.sleep(20);
		}
		assertEquals("5", new String(Files.readAllBytes(info.toPath())));
	}

	@Test
	public void emptyOrMissingAccountFileReadsAsEmpty() throws Exception {
		File file = new File(android.os.Environment.getExternalStorageDirectory(), "com.uz/account");
		// Both a missing file and an empty file read as "".
		file.delete();
		AndroidInterface.readSdcardAccount();
		assertEquals("", AndroidInterface.getAccount());
		file.getParentFile().mkdirs();
		file.createNewFile();
		AndroidInterface.readSdcardAccount();
		assertEquals("", AndroidInterface.getAccount());
	}

	@Test
	public void fixedAnswersStayAsWritten() {
		AndroidInterface.setLuaMainLoopCB(3);
		AndroidInterface.registerLuaLogReport(1);
		AndroidInterface.registerLuaLogReportNickname("n");
		AndroidInterface.registerLuaLogReportPackageId(2);
		assertEquals(4, AndroidInterface.getVersion());
		assertEquals("", AndroidInterface.GetLocalData("key"));
		assertEquals("", AndroidInterface.getProcessor());
		assertEquals("", AndroidInterface.getPromoterSubCid());
		// None of the calls above may print a Lua callback.
		assertEquals("", lua());
	}

	@Test
	public void permissionsAskedThenAnsweredToLua() {
		AndroidInterface.askAllPermission(21);
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		int code = shadowOf(activity).getLastRequestedPermission().requestCode;
		assertTrue(asked.length > 0);
		// No callback reaches Lua until the permission result arrives.
		assertEquals("", lua());
		int[] refused = new int[asked.length];
		// Only the first permission is refused; the rest stay 0, which is PERMISSION_GRANTED. The
		// callback still fires, with an empty argument.
		refused[0] = PackageManager.PERMISSION_DENIED;
		activity.onRequestPermissionsResult(code, asked, refused);
		assertTrue(lua().contains("lua function 21 <- \n"));
	}

	@Test
	public void permissionsAlreadyGrantedAnswerAtOnce() {
		// With every requested permission already granted, the callback fires at once and no
		// request is made.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(allPermissions());
		AndroidInterface.askAllPermission(22);
		assertTrue(lua().contains("lua function 22 <- \n"));
		final boolean[] granted = {false};
		UZPermissionManager.askAllPermission(grant -> granted[0] = grant);
		assertTrue(granted[0]);
	}

	private String[] allPermissions() {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions;
		} catch (PackageManager.NameNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
