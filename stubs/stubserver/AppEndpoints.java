/*
 * Stand-in for the app's own server (config.ini's versionUrl, updateUrl, loginUrl, registerUrl, updatePwdUrl,
 * reportUrl, upFileUrl and getcodeURL, all under /app/). Users are kept in memory; SMS texts it would send, reports,
 * uploaded files and the APKs it offers live under StubServer.dataDir:
 *   apk/<name>-<versionCode>.apk   APKs on offer (dropped there by hand or by a test); the highest code is the newest
 *   sms/<phone>.txt                the last SMS text made for that phone (also printed)
 *   reports/<ID>.json              each report row received
 *   files/<FILENAME>, media/<ID>.xml   each uploaded file and its media row
 * Register and login must carry (Usercode, resp. Userpwd) the MD5 of the last SMS code made for the phone.
 * Requests come as the app sends them: ReqXml=<JSON array> URL-encoded in GB2312 on a GET; the media upload is a
 * multipart POST with ReqXml=<XML row> URL-encoded in UTF-8. Answers are in GB2312, as the app decodes them; the SMS
 * request (xUtils) has UTF-8 query parameters and gets UTF-8.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppEndpoints {
	/** The SMS gateway token config.ini carries. */
	public static final String SMS_TOKEN = "local-sms-token";
	private static final String CHARSET = "GB2312";
	private static final Pattern APK_NAME = Pattern.compile(".*-(\\d+)\\.apk");

	private final File apkDir;
	private final File smsDir;
	private final File reportDir;
	private final File fileDir;
	private final File mediaDir;
	/** phone -> {name, password hash} */
	private final Map<String, String[]> users = new HashMap<String, String[]>();
	/** phone -> MD5 of the last SMS code made for it, as the app sends codes */
	private final Map<String, String> codes = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();

	public AppEndpoints(StubServer stub) {
		apkDir = dir(stub.dataDir, "apk");
		smsDir = dir(stub.dataDir, "sms");
		reportDir = dir(stub.dataDir, "reports");
		fileDir = dir(stub.dataDir, "files");
		mediaDir = dir(stub.dataDir, "media");
		on(stub, "/app/version", this::version);
		on(stub, "/app/update", this::update);
		on(stub, "/app/getcode", this::getcode);
		on(stub, "/app/register", this::register);
		on(stub, "/app/login", this::login);
		on(stub, "/app/updatepwd", this::updatePwd);
		on(stub, "/app/report", this::report);
		on(stub, "/app/upfile", this::upfile);
	}

	private interface Call {
		void handle(HttpExchange ex) throws IOException, JSONException;
	}

	private static void on(StubServer stub, String path, Call call) {
		HttpHandler handler = ex -> {
			try {
				call.handle(ex);
			} catch (JSONException e) {
				StubServer.reply(ex, 400, String.valueOf(e.getMessage()).getBytes(CHARSET));
			}
		};
		stub.http().createContext(path, handler);
	}

	private static File dir(File parent, String name) {
		File dir = new File(parent, name);
		dir.mkdirs();
		return dir;
	}

	/** The APK with the highest version code in apk/, or null. */
	private File newestApk() {
		File newest = null;
		long best = -1;
		File[] files = apkDir.listFiles();
		for (File f : files == null ? new File[0] : files) {
			Matcher m = APK_NAME.matcher(f.getName());
			if (m.matches() && Long.parseLong(m.group(1)) > best) {
				best = Long.parseLong(m.group(1));
				newest = f;
			}
		}
		return newest;
	}

	private void version(HttpExchange ex) throws IOException {
		File apk = newestApk();
		Matcher m = APK_NAME.matcher(apk == null ? "" : apk.getName());
		StubServer.reply(ex, m.matches() ? m.group(1) : "false", CHARSET);
	}

	private void update(HttpExchange ex) throws IOException {
		File apk = newestApk();
		if (apk == null) {
			StubServer.reply(ex, 404, "no apk".getBytes(CHARSET));
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		StubServer.reply(ex, 200, Files.readAllBytes(apk.toPath()));
	}

	/** Makes a six-digit code for the phone, "sends" the SMS text made from the request's template, answers it. */
	private void getcode(HttpExchange ex) throws IOException, JSONException {
		Map<String, String> params = StubServer.params(ex, "UTF-8");
		String tel = params.get("tel");
		JSONObject answer = new JSONObject();
		if (!SMS_TOKEN.equals(params.get("userToken"))) {
			answer.put("returnCode", 1).put("message", "userToken 无效");
		} else if (tel == null || tel.trim().isEmpty()) {
			answer.put("returnCode", 2).put("message", "tel 为空");
		} else {
			String code = String.format("%06d", random.nextInt(1000000));
			String template = params.get("context");
			String text = template == null || !template.contains("{smsCode}") ? code : template.replace("{smsCode}", code);
			Files.write(new File(smsDir, new File(tel.trim()).getName() + ".txt").toPath(),
					text.getBytes(StandardCharsets.UTF_8));
			System.out.println("SMS to " + tel + ": " + text);
			synchronized (users) {
				codes.put(tel.trim(), md5(code));
			}
			answer.put("returnCode", 0).put("smsCode", code);
		}
		StubServer.reply(ex, answer.toString(), "UTF-8");
	}

	/** The one object of the request's ReqXml array. */
	private static JSONObject reqObject(HttpExchange ex) throws IOException, JSONException {
		String reqXml = StubServer.params(ex, CHARSET).get("ReqXml");
		if (reqXml == null) {
			throw new JSONException("ReqXml missing");
		}
		return new JSONArray(reqXml).getJSONObject(0);
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether the MD5 code sent is that of the last SMS code made for the phone. */
	private boolean codeFits(String phone, String code) {
		return codes.containsKey(phone) && codes.get(phone).equals(code);
	}

	private static void answer(HttpExchange ex, boolean ok, String message) throws IOException, JSONException {
		StubServer.reply(ex, new JSONObject().put("result", ok ? "true" : "false").put("message", message).toString(),
				CHARSET);
	}

	private void register(HttpExchange ex) throws IOException, JSONException {
		JSONObject req = reqObject(ex);
		String phone = req.optString("Userphone");
		synchronized (users) {
			if (phone.isEmpty() || req.optString("Username").isEmpty()) {
				answer(ex, false, "帐号和手机号码不能为空!");
			} else if (users.containsKey(phone)) {
				answer(ex, false, "该手机号码已注册!");
			} else if (!codeFits(phone, req.optString("Usercode"))) {
				answer(ex, false, "验证码错误!");
			} else {
				users.put(phone, new String[] {req.getString("Username"), req.optString("Userpwd")});
				answer(ex, true, "注册成功");
			}
		}
	}

	/** The user whose phone, or else whose name, is the given key. */
	private String[] find(String key) {
		String[] user = users.get(key);
		for (Map.Entry<String, String[]> e : users.entrySet()) {
			if (user == null && e.getValue()[0].equals(key)) {
				user = e.getValue();
			}
		}
		return user;
	}

	private void login(HttpExchange ex) throws IOException, JSONException {
		JSONObject req = reqObject(ex);
		String phone = req.has("Userphone") ? req.getString("Userphone") : req.optString("Username");
		synchronized (users) {
			String[] user = find(phone);
			// The app logs in by phone and SMS code: Userpwd carries the code's MD5, checked against the code made.
			if (user == null) {
				answer(ex, false, "该手机号码未注册!");
			} else if (!codeFits(phone, req.optString("Userpwd"))) {
				answer(ex, false, "验证码错误!");
			} else {
				answer(ex, true, "登录成功");
			}
		}
	}

	private void updatePwd(HttpExchange ex) throws IOException, JSONException {
		JSONObject req = reqObject(ex);
		synchronized (users) {
			String[] user = find(req.optString("Username"));
			if (user == null) {
				answer(ex, false, "用户不存在!");
			} else if (!user[1].equals(req.optString("Userpwd"))) {
				answer(ex, false, "原密码错误!");
			} else {
				user[1] = req.optString("Usernewpwd");
				answer(ex, true, "修改成功");
			}
		}
	}

	/** Stores the report row under its ID and answers exactly true. */
	private void report(HttpExchange ex) throws IOException, JSONException {
		JSONObject row = reqObject(ex);
		String id = new File(row.getString("ID")).getName();
		Files.write(new File(reportDir, id + ".json").toPath(), row.toString().getBytes(StandardCharsets.UTF_8));
		StubServer.reply(ex, "true", CHARSET);
	}

	/** Stores the multipart's file under its name and the ReqXml row under its ID, answers exactly true. */
	private void upfile(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int boundaryAt = type == null ? -1 : type.indexOf("boundary=");
		String reqXml = StubServer.params(ex, "UTF-8").get("ReqXml");
		byte[] body = StubServer.body(ex);
		// Latin-1 keeps one char per byte, so indexes found in the text are byte offsets.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String boundary = boundaryAt < 0 ? null : "--" + type.substring(boundaryAt + "boundary=".length()).trim();
		int start = boundary == null ? -1 : text.indexOf(boundary);
		int headEnd = start < 0 ? -1 : text.indexOf("\r\n\r\n", start);
		Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headEnd < 0 ? "" : text.substring(start, headEnd));
		int end = headEnd < 0 ? -1 : text.indexOf("\r\n" + boundary, headEnd + 4);
		Matcher id = Pattern.compile("<ID>([^<]*)</ID>").matcher(reqXml == null ? "" : reqXml);
		if (!name.find() || end < 0 || !id.find()) {
			StubServer.reply(ex, "false", CHARSET);
			return;
		}
		String fileName = new String(name.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		Files.write(new File(fileDir, new File(fileName).getName()).toPath(),
				java.util.Arrays.copyOfRange(body, headEnd + 4, end));
		Files.write(new File(mediaDir, new File(id.group(1)).getName() + ".xml").toPath(),
				reqXml.getBytes(StandardCharsets.UTF_8));
		StubServer.reply(ex, "true", CHARSET);
	}
}
