/*
 * Runs the app's server tasks end to end: getting an SMS code, filling codes from incoming SMS,
 * registering, logging in, changing a password, updating the APK and uploading in the background.
 * The local server started in @Before writes what it produces (SMS texts, stored files, reports)
 * under a data directory that tests read back. CoreService is built only by the tests that need it
 * and is held in the static core field so ServerRulesTest can share it; it is destroyed after
 * every test. Helpers either drive screens and wait on preferences or toasts, or call the server
 * directly the way the app does.
 */
package com.evrelin.license.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.common.evrelin.basic.database.DBController;
import com.common.evrelin.basic.database.provider.DataProvider;
import com.common.evrelin.basic.encrypt.EncryptMD5;
import com.common.evrelin.basic.network.access.NetworkSynchroAccess;
import com.common.evrelin.basic.util.Util;
import com.evrelin.license.report.activity.HomeActivity;
import com.evrelin.license.report.activity.LoginActivity;
import com.evrelin.license.report.activity.PassUpdateActivity;
import com.evrelin.license.report.activity.RegisterActivity;
import com.evrelin.license.report.define.PathDefine;
import com.evrelin.license.report.service.CoreService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

import stubserver.AppEndpoints;
import stubserver.StubServer;

/** The app's server tasks, each from the app's screens against the running server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	/**
	 * This field is static so the helpers here and in ServerRulesTest act on one running service.
	 * It is null when none is running.
	 */
	static ServiceController<CoreService> core;

	@Before
	public void server() throws Exception {
		StubServer.ensureStarted();
	}

	@After
	public void stopCore() {
		stopCoreService();
	}

	static void stopCoreService() {
		// The service is destroyed and cleared so the next test starts without one left from this
		// test.
		if (core != null) core.destroy();
		core = null;
	}

	static void startCore() {
		// Only create() is called, so the service's work starts from onCreate and no start command
		// is sent.
		core = Robolectric.buildService(CoreService.class).create();
	}

	static File data(String path) throws Exception {
		// The path resolves under the server's data directory, where it writes the files it
		// produces.
		return new File(StubServer.ensureStarted().dataDir, path);
	}

	static String pref(String key) {
		// A missing key comes back as an empty string, so callers test its length or compare it
		// with "".
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, "");
	}

	static void setPref(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
	}

	/** The SMS text the server made for the phone, as the user receives it. */
	static String sms(String phone) throws Exception {
		return new String(Files.readAllBytes(data("sms/" + phone + ".txt").toPath()), StandardCharsets.UTF_8);
	}

	/** The code in the server's SMS, as the user reads it. */
	static String smsCode(String phone) throws Exception {
		// This keeps only the digits between the code label and the next comma; for example,
		// "…验证码为:246810,…" gives 246810. If the pattern does not match, replaceAll returns the
		// text unchanged.
		return sms(phone).replaceAll(".*验证码为:(\\d+),.*", "$1");
	}

	/** Taps "get code" with the phone typed and waits until CoreService has stored the server's code. */
	static void getCode(Activity screen, int phoneField, String phone) throws Exception {
		((TextView) screen.findViewById(phoneField)).setText(phone);
		screen.findViewById(R.id.register_get_code).performClick();
		// The stored code is the sign that CoreService handled the request. The key must therefore
		// be empty beforehand, or the wait ends at once.
		AppRunner.waitFor(() -> pref(PathDefine.MESSAGECODE).length() > 0);
	}

	/** Clicks and waits for the toast it brings. */
	static String toastAfterClick(Activity screen, int id) throws Exception {
		// The toast record is reset so a toast from an earlier step cannot end the wait.
		ShadowToast.reset();
		screen.findViewById(id).performClick();
		AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Sends a request to the server the way the app does (type-1 GET, ReqXml in GB2312) and gives its answer. */
	static String ask(String path, String... keyValues) throws Exception {
		JSONObject obj = new JSONObject();
		// The arguments are key/value pairs, and an odd count throws on the last key.
		for (int i = 0; i < keyValues.length; i += 2) obj.put(keyValues[i], keyValues[i + 1]);
		NetworkSynchroAccess access = new NetworkSynchroAccess(1);
		access.setCommandUrl("http://127.0.0.1:18080/app/" + path);
		HashMap<String, String> map = new HashMap<String, String>();
		// The JSON object is sent as a one-element array in the ReqXml field. The method returns
		// the raw response body, which tests search for a true result.
		map.put("ReqXml", new JSONArray().put(obj).toString());
		access.setCntEntity(map);
		return access.synchro();
	}

	static String md5(String text) throws Exception {
		// Passwords and codes go to the server as this hash, as the screens send them.
		return EncryptMD5.doEncrypt(text);
	}

	/** Registers the phone on the server with password 000000, as the app does after the server's SMS code. */
	static void registerOnServer(String name, String phone) throws Exception {
		// Asking for a code with the server's token makes it write the SMS file that smsCode reads
		// on the next line.
		new URL("http://127.0.0.1:18080/app/getcode?userToken=" + AppEndpoints.SMS_TOKEN + "&tel=" + phone).openStream().close();
		ask("register", "Username", name, "Userpwd", md5("000000"), "Userphone", phone, "Usercode", md5(smsCode(phone)));
	}

	/** An SMS_RECEIVED broadcast with the text as one UCS-2 SMS-DELIVER PDU. */
	static void receiveSms(String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// Two bytes per character, with no byte-order mark.
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		// The last header byte holds the length of the user data, so it is set from ud.length.
		byte[] head = { 0x00, 0x04, 8, (byte) 0x81, 0x01, 0x69, 0x00, 0x00, 0x00, 0x08, 0x62, 0x11, 0x21, 0x01, 0x00, 0x00,
				0x00, (byte) ud.length };
		pdu.write(head, 0, head.length);
		pdu.write(ud, 0, ud.length);
		Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		// The platform's SMS parsing reads the PDUs from the pdus extra and the encoding from
		// format.
		intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
		intent.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Idling delivers the broadcast to the app's receivers.
		AppRunner.idle();
	}

	@Test
	public void loginGetCodeChecksPhoneStoresServerCodeAndCountsDown() throws Exception {
		startCore();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Button button = login.findViewById(R.id.register_get_code);
		// The empty phone number is checked first, then a number the app rejects as malformed.
		// Both stop with a toast before any request is sent.
		assertEquals("手机号码不能为空，请重新填写!", toastAfterClick(login, R.id.register_get_code));
		((TextView) login.findViewById(R.id.login_name_edt)).setText("17012345678");
		assertEquals("手机号码输入不正确，请重新填写!", toastAfterClick(login, R.id.register_get_code));

		// For a valid number, CoreService fetches the server's code and stores it together with
		// its send time in milliseconds.
		getCode(login, R.id.login_name_edt, "13800000001");

		assertEquals(smsCode("13800000001"), pref(PathDefine.MESSAGECODE));
		assertTrue(pref(PathDefine.MESSAGECODE).matches("\\d{6}"));
		assertTrue(System.currentTimeMillis() - Long.parseLong(pref(PathDefine.MESSAGTIME)) < 10000);
		// While the countdown runs the button is disabled. Advancing the main looper by 61 seconds
		// resets its text and makes it clickable again.
		assertFalse(button.isClickable());
		assertTrue(button.getText().toString().endsWith("秒后可重新发送"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新获取验证码", button.getText().toString());
		assertTrue(button.isClickable());
	}

	@Test
	public void serverSmsFillsCodeOfEachOpenScreen() throws Exception {
		startCore();
		RegisterActivity.handlerUI = null; // Register not opened in this run
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		getCode(login, R.id.login_name_edt, "13800000002");

		// The server's own SMS text is fed back as an incoming message, and the login code field
		// fills with it.
		receiveSms(sms("13800000002"));
		TextView loginCode = login.findViewById(R.id.login_pass_edt);
		assertEquals(pref(PathDefine.MESSAGECODE), loginCode.getText().toString());

		// With both screens open, one message fills each. The code is taken from the message text,
		// since 246810 was never stored in preferences.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		loginCode.setText("");
		receiveSms("【示例应用】注册验证码为:246810,请在页面输入完成验证。如非本人操作请忽略。");
		assertEquals("246810", loginCode.getText().toString());
		assertEquals("246810", ((TextView) register.findViewById(R.id.register_code)).getText().toString());
	}

	@Test
	public void registerWithServerCodeLogsInAndPersonCentreShowsUser() throws Exception {
		startCore();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		getCode(register, R.id.register_phone_edt, "13800000003");
		((TextView) register.findViewById(R.id.register_name_edt)).setText("zhangsan");
		((TextView) register.findViewById(R.id.register_pass_edt)).setText("abc123");
		((TextView) register.findViewById(R.id.register_confirmpass_edt)).setText("abc123");
		((TextView) register.findViewById(R.id.register_code)).setText(smsCode("13800000003"));

		// A successful register finishes the screen and stores the phone number as the login user.
		assertEquals("注册成功", toastAfterClick(register, R.id.register_submit_txt));
		assertTrue(register.isFinishing());
		assertEquals("13800000003", pref(PathDefine.LOGINUSER));
		// the server holds the password typed: it passes as the current one for a change
		assertTrue(ask("updatepwd", "Username", "13800000003", "Userpwd", md5("abc123"), "Usernewpwd", md5("111111"))
				.contains("\"result\":\"true\""));

		// A new home screen reads the stored login user.
		HomeActivity home = AppRunner.startHome();
		home.findViewById(R.id.home_bottom_person_rbtn).performClick();
		assertEquals("13800000003", ((TextView) home.findViewById(R.id.person_login_name_txt)).getText().toString());
	}

	@Test
	public void loginWithFreshCodeLogsInRegisteredUser() throws Exception {
		// The user is registered with 000000 before the core service starts, so the only code the
		// device stores comes from getCode below.
		registerOnServer("lisi", "13800000004");
		startCore();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		getCode(login, R.id.login_name_edt, "13800000004");
		((TextView) login.findViewById(R.id.login_pass_edt)).setText(smsCode("13800000004"));

		// The code typed into the password field logs the user in.
		assertEquals("登录成功!", toastAfterClick(login, R.id.login_submit_txt));
		assertTrue(login.isFinishing());
		assertEquals("13800000004", pref(PathDefine.LOGINUSER));
	}

	@Test
	public void passwordChangeFromPersonCentreIsMadeOnServerAndOpensLogin() throws Exception {
		registerOnServer("wangwu", "13800000005");
		// The stored login user is the name the password screen shows, and the old password typed
		// below matches the one set at registration.
		setPref(PathDefine.LOGINUSER, "13800000005");
		HomeActivity home = AppRunner.startHome();
		home.findViewById(R.id.home_bottom_person_rbtn).performClick();
		home.findViewById(R.id.person_password_llt).performClick();
		PassUpdateActivity pass = (PassUpdateActivity) AppRunner.next(home);
		assertEquals("13800000005", ((TextView) pass.findViewById(R.id.pass_update_name_txt)).getText().toString());
		((TextView) pass.findViewById(R.id.pass_update_oldpass_edt)).setText("000000");
		((TextView) pass.findViewById(R.id.pass_update_newpass_edt)).setText("654321");

		assertEquals("修改成功，请进行登录!", toastAfterClick(pass, R.id.pass_update_submit_txt));
		assertTrue(pass.isFinishing());
		// After success, the password screen starts the login screen next.
		assertTrue(AppRunner.next(pass) instanceof LoginActivity);
		// the server holds the new password: it passes as the current one for a further change
		assertTrue(ask("updatepwd", "Username", "13800000005", "Userpwd", md5("654321"), "Usernewpwd", md5("111111"))
				.contains("\"result\":\"true\""));
	}

	@Test
	public void newerApkIsOfferedDownloadedAndInstalledSameVersionIsLatest() throws Exception {
		File newer = data("apk/report-2.apk");
		File same = data("apk/report-1.apk");
		byte[] bytes = "PK apk version 2".getBytes(StandardCharsets.UTF_8);
		// Only the version-2 file is present when the portal starts, so the portal offers an
		// update.
		Files.write(newer.toPath(), bytes);
		try {
			AppPortal portal = AppRunner.startPortal();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The download runs off the main thread, so the test waits for the install intent to
			// be started.
			AppRunner.waitFor(() -> shadowOf(portal).peekNextStartedActivity() != null);
			Intent install = shadowOf(portal).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			File apk = new File(install.getData().getPath());
			// The APK lands in the app's external files directory with the server's bytes
			// unchanged.
			assertTrue(apk.getPath().startsWith(Util.getExternalFilesDir(portal)));
			assertArrayEquals(bytes, Files.readAllBytes(apk.toPath()));

			// With only the same-version file on the server, the manual check reports the app as
			// up to date.
			newer.delete();
			Files.write(same.toPath(), bytes);
			HomeActivity home = AppRunner.openHome(portal);
			home.findViewById(R.id.home_bottom_person_rbtn).performClick();
			assertEquals("当前为最新版本！", toastAfterClick(home, R.id.person_vupdate_llt));
		} finally {
			// Both files are removed so later tests start with no APK on offer.
			newer.delete();
			same.delete();
		}
	}

	@Test
	public void coreServiceUploadsReportAndPhotoAndListShowsSubmitted() throws Exception {
		AppPortal portal = AppRunner.startPortal();
		// The report and its photo are pending (flags 0) before the core service starts, so its
		// first pass finds them.
		DBController.getInstance().getDatabase().execSQL("INSERT INTO PDA_REPORTINFO (ID,S_NAME,S_ADDRESS,S_SAVETIME,"
				+ "I_UPLOAD,I_FAVORITES) VALUES (?,?,?,?,0,0)", new Object[] { "up1", "小店", "东街", "2024-03-01 10:00:00" });
		DBController.getInstance().getDatabase().execSQL("INSERT INTO PDA_MEDIAFILES (ID,EVENTRECORDID,FILENAME,ISUPLOAD)"
				+ " VALUES (?,?,?,0)", new Object[] { "mup1", "up1", "up1.jpg" });
		File photo = new File(PathDefine.PHOTOSEND + "up1.jpg");
		photo.getParentFile().mkdirs();
		byte[] bytes = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };
		Files.write(photo.toPath(), bytes);

		startCore();
		// The test waits until the service has set both upload flags to 1.
		AppRunner.waitFor(() -> "1".equals(DataProvider.getResultFromSql(DBController.getInstance().getDatabase(),
				"SELECT I_UPLOAD FROM PDA_REPORTINFO WHERE ID='up1'")) && "1".equals(DataProvider.getResultFromSql(
				DBController.getInstance().getDatabase(), "SELECT ISUPLOAD FROM PDA_MEDIAFILES WHERE ID='mup1'")));

		// The sent photo is removed from the send folder. The server holds the same bytes, a media
		// XML naming the report, and the report as JSON.
		assertFalse(photo.exists());
		assertArrayEquals(bytes, Files.readAllBytes(data("files/up1.jpg").toPath()));
		assertTrue(new String(Files.readAllBytes(data("media/mup1.xml").toPath()), StandardCharsets.UTF_8)
				.contains("<EVENTRECORDID>up1</EVENTRECORDID>"));
		JSONObject report = new JSONObject(new String(Files.readAllBytes(data("reports/up1.json").toPath()),
				StandardCharsets.UTF_8));
		assertEquals("小店", report.getString("S_NAME"));
		// The home screen opens after the upload, so its row shows the submitted label.
		HomeActivity home = AppRunner.openHome(portal);
		ListView list = home.findViewById(R.id.report_list_lv);
		assertNotNull(list.getChildAt(0));
		assertEquals("已提交", ((TextView) list.getChildAt(0).findViewById(R.id.listitem_status_tv)).getText().toString());
	}
}
