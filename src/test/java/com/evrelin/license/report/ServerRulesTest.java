/*
 * Checks what the register, login and password-change screens and the server refuse, and that an
 * upload skips media whose photo is missing. The tests reuse the ServerJobsTest helpers and its
 * shared CoreService field, and stop the service after each test. Most tests write the stored code
 * and its send time into preferences directly rather than asking the server, which sets exactly
 * the code value and age the screens check.
 */
package com.evrelin.license.report;

import static com.evrelin.license.report.ServerJobsTest.ask;
import static com.evrelin.license.report.ServerJobsTest.data;
import static com.evrelin.license.report.ServerJobsTest.getCode;
import static com.evrelin.license.report.ServerJobsTest.md5;
import static com.evrelin.license.report.ServerJobsTest.pref;
import static com.evrelin.license.report.ServerJobsTest.registerOnServer;
import static com.evrelin.license.report.ServerJobsTest.setPref;
import static com.evrelin.license.report.ServerJobsTest.smsCode;
import static com.evrelin.license.report.ServerJobsTest.toastAfterClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.common.evrelin.basic.database.DBController;
import com.common.evrelin.basic.database.provider.DataProvider;
import com.evrelin.license.report.activity.LoginActivity;
import com.evrelin.license.report.activity.PassUpdateActivity;
import com.evrelin.license.report.activity.RegisterActivity;
import com.evrelin.license.report.define.PathDefine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import stubserver.StubServer;

/** The rules and error paths of the app's server tasks: what the screens and the server refuse. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

	@After
	public void stopCore() {
		ServerJobsTest.stopCoreService();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Stores a code sent ageMillis ago, as CoreService does, then submits and gives the toast. */
	static String submitWithCode(Activity screen, int submit, String code, long ageMillis) throws Exception {
		setPref(PathDefine.MESSAGECODE, code);
		setPref(PathDefine.MESSAGTIME, String.valueOf(System.currentTimeMillis() - ageMillis));
		return toastAfterClick(screen, submit);
	}

	/**
	 * A refused submit leaves the screen open and the login user empty.
	 */
	static void assertNotLoggedIn(Activity screen) {
		assertFalse(screen.isFinishing());
		assertEquals("", pref(PathDefine.LOGINUSER));
	}

	@Test
	public void registerRefusesBadInputWrongOrStaleCodeAndTakenPhone() throws Exception {
		StubServer.ensureStarted();
		// This registers the phone first, so the later submit finds it already taken.
		registerOnServer("first", "13800000011");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertEquals("帐号不能为空，请重新填写!", toastAfterClick(register, R.id.register_submit_txt));
		type(register, R.id.register_name_edt, "zhao liu");
		assertEquals("帐号不能包含空格，请重新填写!", toastAfterClick(register, R.id.register_submit_txt));
		type(register, R.id.register_name_edt, "zhaoliu");
		assertEquals("密码不能为空，请重新填写!", toastAfterClick(register, R.id.register_submit_txt));
		type(register, R.id.register_pass_edt, "abc123");
		// The number is one digit short, so it is rejected locally.
		type(register, R.id.register_phone_edt, "1380000001");
		assertEquals("手机号码输入不正确，请重新填写!", toastAfterClick(register, R.id.register_submit_txt));
		type(register, R.id.register_phone_edt, "13800000011");
		type(register, R.id.register_code, "111111");
		// The typed code differs from the stored one, so the screen refuses it before any request
		// is sent.
		assertEquals("验证码错误，请重新填写!", submitWithCode(register, R.id.register_submit_txt, "222222", 0));
		type(register, R.id.register_code, "222222");
		// The codes match, but the stored one is older than the limit.
		assertEquals("验证码已失效，请重新获取!", submitWithCode(register, R.id.register_submit_txt, "222222", 61000));
		// A fresh, matching code passes the local checks, and the server then refuses the phone as
		// already registered.
		assertEquals("该手机号码已注册!", submitWithCode(register, R.id.register_submit_txt, "222222", 0));
		// the code on the device was not made for this phone: the server refuses it
		type(register, R.id.register_phone_edt, "13800000016");
		assertEquals("验证码错误!", submitWithCode(register, R.id.register_submit_txt, "222222", 0));

		assertNotLoggedIn(register);
	}

	@Test
	public void loginRefusesStaleOrWrongCodeAndUnknownPhoneButNotAChangedPassword() throws Exception {
		StubServer.ensureStarted();
		registerOnServer("sunqi", "13800000013");
		// The password is changed first, to show later that login does not depend on the old
		// password.
		setPref(PathDefine.LOGINUSER, "13800000013");
		PassUpdateActivity pass = Robolectric.buildActivity(PassUpdateActivity.class).setup().get();
		type(pass, R.id.pass_update_oldpass_edt, "000000");
		type(pass, R.id.pass_update_newpass_edt, "654321");
		assertEquals("修改成功，请进行登录!", toastAfterClick(pass, R.id.pass_update_submit_txt));
		// The login user is cleared so assertNotLoggedIn can tell whether a login stores it.
		setPref(PathDefine.LOGINUSER, "");

		LoginActivity login = (LoginActivity) AppRunner.next(pass);
		type(login, R.id.login_name_edt, "13800000012");
		type(login, R.id.login_pass_edt, "123456");
		assertEquals("验证码已失效，请重新获取!", submitWithCode(login, R.id.login_submit_txt, "123456", 60000));
		// A fresh code passes locally, and the server refuses the unregistered phone.
		assertEquals("该手机号码未注册!", submitWithCode(login, R.id.login_submit_txt, "123456", 0));
		type(login, R.id.login_name_edt, "13800000013");
		// The phone is registered, but the server never sent this code.
		assertEquals("验证码错误!", submitWithCode(login, R.id.login_submit_txt, "123456", 0));
		assertNotLoggedIn(login);
		// the server's code for the phone logs in; the changed password doesn't keep the user out
		ServerJobsTest.startCore();
		// The code left by submitWithCode is cleared so getCode waits for the server's new one.
		setPref(PathDefine.MESSAGECODE, "");
		getCode(login, R.id.login_name_edt, "13800000013");
		type(login, R.id.login_pass_edt, smsCode("13800000013"));
		assertEquals("登录成功!", toastAfterClick(login, R.id.login_submit_txt));
		assertEquals("13800000013", pref(PathDefine.LOGINUSER));
	}

	@Test
	public void passwordChangeRefusesEmptyEqualAndWrongOldPassword() throws Exception {
		StubServer.ensureStarted();
		registerOnServer("zhouba", "13800000014");
		setPref(PathDefine.LOGINUSER, "13800000014");
		PassUpdateActivity pass = Robolectric.buildActivity(PassUpdateActivity.class).setup().get();
		assertEquals("原密码不能为空，请重新填写!", toastAfterClick(pass, R.id.pass_update_submit_txt));
		type(pass, R.id.pass_update_oldpass_edt, "abcdef");
		assertEquals("新密码不能为空，请重新填写!", toastAfterClick(pass, R.id.pass_update_submit_txt));
		type(pass, R.id.pass_update_newpass_edt, "ABCDEF");
		// The new password differs from the old one only in case and is still refused, so this
		// comparison ignores case.
		assertEquals("新密码不能和原密码相同，请重新填写!", toastAfterClick(pass, R.id.pass_update_submit_txt));
		type(pass, R.id.pass_update_newpass_edt, "123456");
		// The input passes the local checks, and the server refuses the wrong old password.
		assertEquals("原密码错误!", toastAfterClick(pass, R.id.pass_update_submit_txt));

		assertFalse(pass.isFinishing());
		// The password set at registration is still the current one.
		assertTrue(ask("updatepwd", "Username", "13800000014", "Userpwd", md5("000000"), "Usernewpwd", md5("111111"))
				.contains("\"result\":\"true\""));
	}

	@Test
	public void smsCodeRequestWithWrongTokenStoresNoCode() throws Exception {
		StubServer.ensureStarted();
		ServerJobsTest.startCore();
		// This replaces the token in the running service's loaded properties, so its code request
		// carries the wrong token.
		Properties config = ReflectionHelpers.getField(ServerJobsTest.core.get(), "properties");
		config.setProperty("token", "not-the-token");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_name_edt, "13800000015");
		login.findViewById(R.id.register_get_code).performClick();
		// There is no toast or preference to wait on, so the test idles with short sleeps, about
		// two seconds in all, to give the background request time to end.
		for (int i = 0; i < 100; i++) {
			AppRunner.idle();
			Thread.sleep(20);
		}

		assertEquals("", pref(PathDefine.MESSAGECODE));
		assertFalse(data("sms/13800000015.txt").exists());
	}

	@Test
	public void uploadLeavesMediaRowWhosePhotoIsMissing() throws Exception {
		StubServer.ensureStarted();
		AppRunner.startPortal();
		// Both media rows belong to report r9, but only ok.jpg exists on disk.
		DBController.getInstance().getDatabase().execSQL("INSERT INTO PDA_MEDIAFILES (ID,EVENTRECORDID,FILENAME,ISUPLOAD)"
				+ " VALUES (?,?,?,0),(?,?,?,0)", new Object[] { "mok", "r9", "ok.jpg", "mgone", "r9", "gone.jpg" });
		File photo = new File(PathDefine.PHOTOSEND + "ok.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });

		ServerJobsTest.startCore();
		// The test waits for the photo that exists. The missing one keeps its flag at 0, and no
		// XML is written for it.
		AppRunner.waitFor(() -> "1".equals(DataProvider.getResultFromSql(DBController.getInstance().getDatabase(),
				"SELECT ISUPLOAD FROM PDA_MEDIAFILES WHERE ID='mok'")));

		assertEquals("0", DataProvider.getResultFromSql(DBController.getInstance().getDatabase(),
				"SELECT ISUPLOAD FROM PDA_MEDIAFILES WHERE ID='mgone'"));
		assertFalse(data("media/mgone.xml").exists());
	}
}
