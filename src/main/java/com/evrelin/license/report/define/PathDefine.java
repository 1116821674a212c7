/*
 * Application-wide constants: the charset name, file and database paths built from AppInstance's
 * file and cache directories, a photo file suffix, and preference keys for login and a timed
 * message code.
 */
package com.evrelin.license.report.define;

import com.evrelin.license.report.AppInstance;

public class PathDefine {

	public final static String CHARTSETNAME = "UTF-8";

	/**
	 * Read once when the class first loads; PHOTOSEND and DBNAME are built by appending to it.
	 */
	public final static String INITIALDIR = AppInstance.getInstance().getAppFilePath();

	public final static String PHOTOSEND = INITIALDIR
			+ ".sendPhoto" + "/";

	public final static String PHOTOCACHE = AppInstance.getInstance().getAppCachePath();


	public final static String TYPE_PHOTOSAVE = ".jpg";

	// 注册和登陆
	public final static String LOGINUSER = "login.user";

	public final static String PUSHSUBMIT = "person.push.submit";

	public final static String DBNAME = INITIALDIR + "licensereport";


	// 消息超时
	public final static String MESSAGECODE = "meaaage.code";

	public final static String MESSAGTIME = "meaaage.time";

}
