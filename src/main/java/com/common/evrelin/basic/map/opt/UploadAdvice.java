/*
 * Pushes feedback records, track media records and cached photos from the device to server URLs,
 * and deletes each local item once the server reports success. A caller sets the URLs, connSection
 * and optional table names through the setters, then calls uploadAllAdvice. That method opens the
 * shared database field if needed and runs the three uploads in sequence. Feedback rows are
 * batched into one semicolon-joined string of INSERT statements, media rows go as one XML request
 * each, and photos are posted one file per request. close releases the shared database handle.
 */
package com.common.evrelin.basic.map.opt;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;

import com.common.evrelin.basic.analysis.WebGisResultHandler;
import com.common.evrelin.basic.database.provider.DataProvider;
import com.common.evrelin.basic.define.AccessType;
import com.common.evrelin.basic.log.Log;
import com.common.evrelin.basic.network.Response;
import com.common.evrelin.basic.network.SynchroResp;
import com.common.evrelin.basic.network.access.NetworkFileSynchroAccess;
import com.common.evrelin.basic.network.access.NetworkSynchroAccess;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 
 * <p>
 * 文件名称：UploadAdvice.java
 * </p>
 * <p>
 * 功能描述:操作事件上传类
 * </p>
 * <p>
 * 特殊说明: 无
 * </p>
 * 
 */
public class UploadAdvice {
    /** 数据库名称 */
    private final String dbName = "DISPONSEDB.SQLITE";
    /**
     * Used to find the external files directory, to open the database and to look up the telephony
     * service.
     */
    private Context mContext;
    /**
     * Names the local table that is read, and it is also the table name written into the INSERT
     * statements sent to the server and into the local DELETE statements.
     */
    private String adviceName = "ADVICE";
    /**
     * Names the local table of media rows. Each row is sent as XML and then deleted by its ID
     * column.
     */
    private String mediaName = "TRACK_MEDIA";
    /**
     * Sent as the ConnSection parameter with the feedback SQL. If it is blank, sendAdviceInfo
     * returns without sending anything.
     */
    private String connSection;
    private String adviceUrl;
    private String mediaUrl;
    private String imageFileUrl;
    /**
     * Opened on demand by uploadAllAdvice and shared by all three uploads. It stays null if
     * opening fails.
     */
    private SQLiteDatabase database;

    public UploadAdvice(Context context) {
        this.mContext = context;
    }

    /**
     * @return adviceName
     */
    public String getAdviceName() {
        return adviceName;
    }

    /**
     * @param adviceName 要设置的 adviceName
     */
    public void setAdviceName(String adviceName) {
        this.adviceName = adviceName;
    }

    /**
     * @return mediaName
     */
    public String getMediaName() {
        return mediaName;
    }

    /**
     * @param mediaName 要设置的 mediaName
     */
    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    /**
     * @return connSection
     */
    public String getConnsection() {
        return connSection;
    }

    /**
     * @param connSection 要设置的 connSection
     */
    public void setConnsection(String connSection) {
        this.connSection = connSection;
    }

    /**
     * @return adviceUrl
     */
    public String getUploadAdviceUrl() {
        return adviceUrl;
    }

    /**
     * @param adviceUrl 要设置的 adviceUrl
     */
    public void setUploadAdviceUrl(String adviceUrl) {
        this.adviceUrl = adviceUrl;
    }

    /**
     * @return mediaUrl
     */
    public String getUploadMediaUrl() {
        return mediaUrl;
    }

    /**
     * @param mediaUrl 要设置的 mediaUrl
     */
    public void setUploadMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    /**
     * @return imageFileUrl
     */
    public String getUploadImageFileUrl() {
        return imageFileUrl;
    }

    /**
     * @param imageFileUrl 要设置的 imageFileUrl
     */
    public void setUploadImageFileUrl(String imageFileUrl) {
        this.imageFileUrl = imageFileUrl;
    }

    /**
     * 
     * <p>
     * 方法功能描述: 创建或打开数据库
     * </p>
     * <p>
     * 特殊说明: 无
     * </p>
     * <p>
     * EXP1: openOrCreateDatabase()
     * </p>
     * <p>
     * EXP2: 无
     * </p>
     * <p>
     * 注意事项: 无
     * </p>
     */
    private void openOrCreateDatabase() {
        // Builds the path under the app's external files directory, adding a separator when one is
        // missing, so "…/files" becomes "…/files/DISPONSEDB.SQLITE".
        String strPath = mContext.getExternalFilesDir(null).getAbsolutePath();
        if (!strPath.endsWith(File.separator)) {
            strPath = strPath + File.separator;
        }
        try {
            database = mContext.openOrCreateDatabase(strPath + dbName,
                    Context.MODE_PRIVATE, null);
        } catch (Exception e) {
            // A failure is only logged and leaves database null, which uploadAllAdvice checks
            // before uploading.
            Log.error("打开或创建数据库错误:" + e);
        }
    }

    /*
     * 判断数据库是否存在
     */
    public boolean databaseIsExists() {
        // Uses the same path rule as openOrCreateDatabase but only checks that the file exists, so
        // it never opens or creates the database.
        String strPath = mContext.getExternalFilesDir(null).getAbsolutePath();
        if (!strPath.endsWith(File.separator)) {
            strPath = strPath + File.separator;
        }
        String dbpath = strPath + dbName;
        File file = new File(dbpath);
        return file.exists();
    }

    /**
     * 
     * <p>
     * 方法功能描述:上传反馈及建议数据和多媒体数据
     * </p>
     * <p>
     * 特殊说明: 无
     * </p>
     * <p>
     * EXP1: uploadAllAdvice()
     * </p>
     * <p>
     * EXP2: 无
     * </p>
     * <p>
     * 注意事项: 无
     * </p>
     */
    public void uploadAllAdvice() {
        try {
            // The database is opened only while the field is null. Later calls reuse the same
            // handle.
            if (database == null) {
                openOrCreateDatabase();
            }
            // If opening failed, nothing is uploaded and the only trace is the logged error.
            if (database != null) {
                // Each step returns on its own missing URL, so a blank adviceUrl skips only the
                // feedback upload. An exception escaping one step skips the later steps, because
                // the single catch below wraps all three.
                sendAdviceInfo();// 上传反馈及建议数据
                sendTrackMediaInfo();// 上传巡线多媒体数据
                sendAdvicePhoto();// 上传反馈及建议图片

            }
        } catch (Exception e) {
            Log.error("反馈及建议上报失败：" + e);
        }
    }

    /**
     * 
     * <p>
     * 方法功能描述:关闭数据库
     * </p>
     * <p>
     * 特殊说明: 无
     * </p>
     * <p>
     * EXP1: close()
     * </p>
     * <p>
     * EXP2: 无
     * </p>
     * <p>
     * 注意事项: 无
     * </p>
     */
    public void close() {
        // Closes the handle shared by the uploads, and does nothing if no database was ever
        // opened.
        if (database != null) {
            database.close();
        }
    }

    /**
     * 
     * <p>
     * 方法功能描述:上传反馈及建议数据
     * </p>
     * <p>
     * 特殊说明: 无
     * </p>
     * <p>
     * EXP1: sendAdviceInfo()
     * </p>
     * <p>
     * EXP2: 无
     * </p>
     * <p>
     * 注意事项: 无
     * </p>
     */
    private void sendAdviceInfo() {
        // Both the URL and connSection must be non-blank. Otherwise rows are neither sent nor
        // deleted.
        if (null == adviceUrl || adviceUrl.trim().length() == 0) {
            Log.error("upload advice info  url error : url is null...");
            return;
        }
        // 获取连接服务端类名
        if (null == connSection || connSection.trim().length() == 0) {
            Log.error("upload advice info connSection error : url is null...");
            return;
        }
        // 获取sql
        String sql = "SELECT * FROM " + adviceName;
        LinkedList<LinkedHashMap<String, String>> rtt = null;
        try {
            rtt = DataProvider.getAllInfoFromSqlAsMap(database, sql);
        } catch (Exception e) {
            Log.error(e);
        }
        if (rtt != null && rtt.size() > 0) {
            String sqlstr = null;
            String strLeft = null;
            String strRight = null;
            // Collects the BH of every row put into the batch, so that only those rows are deleted
            // after the server accepts it.
            ArrayList<String> bhList = new ArrayList<String>();
            boolean isSqlFirst = true;
            for (LinkedHashMap<String, String> currMap : rtt) {
                String sendSql = "INSERT INTO " + adviceName;
                strLeft = null;
                strRight = null;
                Set<Entry<String, String>> maps = currMap.entrySet();
                Iterator<Entry<String, String>> iter = maps.iterator();
                boolean isFirst = true;
                while (iter.hasNext()) {
                    Entry<String, String> entry = iter.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // X and Y values that are null or the text "null" are sent as empty strings.
                    if ((key.equalsIgnoreCase("X") || key.equalsIgnoreCase("Y"))
                            && (value == null || "null"
                                    .equalsIgnoreCase(value))) {
                        value = "";
                    }
                    // For any column, a value equal to the text "null" in any case is turned into
                    // an empty string.
                    if (value != null && value.trim().length() > 0
                            && value.equalsIgnoreCase("null")) {
                        value = "";
                    }
                    // The first column starts the column and value lists, and later columns append
                    // with a leading comma. Both branches apply the same three column rules.
                    if (isFirst) {
                        // GJZSBLB is split into two target columns, second part first. For
                        // example, "A_B" yields GJZ='B' and SBLB='A'. A value without an
                        // underscore gives two empty strings, and "A_B_C" uses only "A" and "B".
                        if (key.equalsIgnoreCase("GJZSBLB")) {
                            strLeft = "GJZ,SBLB";
                            if (value.contains("_")) {
                                String[] strsplits = value.split("_", -1);
                                strRight = "'" + escapeSqlLiteral(strsplits[1]) + "','"
                                        + escapeSqlLiteral(strsplits[0]) + "'";
                            } else {
                                strRight = "'',''";
                            }
                        } else if (key.equalsIgnoreCase("DATE_C")) {
                            strLeft = key;
                            strRight = "to_date('" + escapeSqlLiteral(value)
                                    + "','yyyy-mm-dd hh24:mi:ss')";
                        } else {
                            strLeft = key;
                            strRight = "'" + escapeSqlLiteral(value) + "'";
                        }
                        isFirst = false;
                    } else {
                        if (key.equalsIgnoreCase("GJZSBLB")) {
                            strLeft += ",GJZ,SBLB";
                            if (value.contains("_")) {
                                String[] strsplits = value.split("_", -1);
                                strRight += (",'" + escapeSqlLiteral(strsplits[1]) + "','"
                                        + escapeSqlLiteral(strsplits[0]) + "'");
                            } else {
                                strRight += ",'',''";
                            }
                        } else if (key.equalsIgnoreCase("DATE_C")) {
                            strLeft += "," + key;
                            strRight += ",to_date('" + escapeSqlLiteral(value)
                                    + "','yyyy-mm-dd hh24:mi:ss')";
                        } else {
                            strLeft += "," + key;
                            strRight += ", '" + escapeSqlLiteral(value) + "'";
                        }
                    }
                    // Keeps BH values (matched in any case) so the matching local rows can be
                    // deleted later.
                    if (key.equalsIgnoreCase("BH")) {
                        bhList.add(value);
                    }
                }
                // A row {BH=7, NOTE=a'b} becomes "INSERT INTO ADVICE (BH,NOTE) VALUES ('7',
                // 'a''b')".
                sendSql = sendSql + " (" + strLeft + ") VALUES (" + strRight
                        + ")";
                // Statements are joined with semicolons, so two rows give "INSERT …;INSERT …" and
                // the whole table goes up in one request.
                if (isSqlFirst) {
                    sqlstr = sendSql;
                    isSqlFirst = false;
                } else {
                    sqlstr += ";" + sendSql;
                }
            }
            // Sends the ConnSection and SQL parameters to adviceUrl. The reply text in result
            // decides below whether any local row is deleted.
            NetworkSynchroAccess accessSynchro = new NetworkSynchroAccess(AccessType.INTURLGET);
            accessSynchro.setCommandUrl(adviceUrl);
            HashMap<String, String> cntMap = new HashMap<String, String>();
            cntMap.put("ConnSection", connSection);
            cntMap.put("SQL", sqlstr);
            accessSynchro.setCntEntity(cntMap);
            SynchroResp synchroResp = accessSynchro.synchroresp();
            String result = synchroResp.getResult();
            Log.info("上传advice事件数据：" + "url=" + adviceUrl + "\nConnSection = "
                    + connSection + "   reqXml=" + sqlstr + "\nresult==>"
                    + result);
            if (result != null && result.trim().length() > 0) {
                WebGisResultHandler analysisHandler = new WebGisResultHandler();
                try {
                    // The reply is parsed as XML with external general and parameter entities
                    // turned off. A parse error is only printed, and the handler keeps whatever it
                    // had collected.
                    XMLReader reader = SAXParserFactory.newInstance()
                            .newSAXParser().getXMLReader();
                    // 不解析外部实体
                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    reader.setContentHandler(analysisHandler);
                    reader.parse(new InputSource(new StringReader(result)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String strrt = analysisHandler.getResultCnt();
                // Local rows are deleted only when the handler's result equals "true" in any case.
                // Any other reply keeps every row, so the whole batch is sent again on the next
                // run.
                if (strrt.equalsIgnoreCase("true")) {
                    if (bhList != null && bhList.size() > 0) {
                        Iterator<String> dit = bhList.iterator();
                        while (dit.hasNext()) {
                            String strbh = dit.next();
                            // Each sent row is deleted by its BH. A failed delete is logged and
                            // the loop goes on, so the other rows are still removed.
                            sql = "DELETE FROM " + adviceName + " WHERE BH = '"
                                    + escapeSqlLiteral(strbh) + "'";
                            boolean isSuccess = false;
                            try {
                                isSuccess = DataProvider
                                        .manipulateInfoFromSql(database, sql);
                            } catch (Exception e) {
                                Log.error(e);
                            }
                            if (isSuccess == false) {
                                Log.error("this is sql delete error : sql = "
                                        + sql);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Doubles every single quote so the value stays inside the quotes around it, for example
     * O'Neil becomes O''Neil. A null value is returned as null.
     */
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 
     * <p>
     * 方法功能描述:上传巡线多媒体数据
     * </p>
     * <p>
     * 特殊说明: 无
     * </p>
     * <p>
     * EXP1: sendTrackMediaInfo()
     * </p>
     * <p>
     * EXP2: 无
     * </p>
     * <p>
     * 注意事项: 无
     * </p>
     */
    private void sendTrackMediaInfo() {
        // Only mediaUrl is required here, and connSection is not used.
        if (null == mediaUrl || mediaUrl.trim().length() == 0) {
            Log.error("upload track_media info  url error : url is null...");
            return;
        }
        // 获取sql
        String sql = "SELECT * FROM " + mediaName;
        LinkedList<LinkedHashMap<String, String>> rt = null;
        try {
            rt = DataProvider.getAllInfoFromSqlAsMap(database, sql);
        } catch (Exception e) {
            Log.error(e);
        }
        if (rt != null && rt.size() > 0) {
            // Unlike the feedback batch, each media row is sent and deleted on its own, so a
            // rejected row does not hold back the others.
            for (LinkedHashMap<String, String> currMap : rt) {
                String strbh = null;
                Set<Entry<String, String>> maps = currMap.entrySet();
                Iterator<Entry<String, String>> iter = maps.iterator();
                // Builds one XML element per column under a MyField root, in the row's column
                // order.
                String reqXml = "<MyField>";
                while (iter.hasNext()) {
                    Entry<String, String> entry = iter.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // ID is sent as MAIN_ID and kept for the delete, and PHOTODATE is sent as RQ.
                    // Other columns use their own name as the tag. For example, {ID=5,
                    // PHOTODATE=x, NOTE=null} gives
                    // "<MyField><MAIN_ID>5</MAIN_ID><RQ>x</RQ><NOTE></NOTE>…".
                    if (key.equalsIgnoreCase("ID")) {
                        strbh = value;
                        reqXml += ("<MAIN_ID>" + value + "</MAIN_ID>");
                    } else if (key.equalsIgnoreCase("PHOTODATE")) {
                        reqXml += ("<RQ>" + value + "</RQ>");
                    } else {
                        // Null, empty and "null" values become an empty element rather than being
                        // left out, so every column still appears in the request.
                        if (value != null && value.length() > 0
                                && !"null".equalsIgnoreCase(value)) {
                            reqXml += ("<" + key + ">" + value + "</" + key
                                    + ">");
                        } else {
                            reqXml += ("<" + key + "></" + key + ">");
                        }
                    }
                }
                // The device ID is appended as PDAID after all columns, just before the closing
                // root tag.
                TelephonyManager tm = (TelephonyManager) mContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String pdaId = tm.getDeviceId();
                reqXml += ("<PDAID>" + pdaId + "</PDAID>");
                reqXml += ("</MyField>");
                NetworkSynchroAccess accessSynchro = new NetworkSynchroAccess(AccessType.INTURLGET);
                accessSynchro.setCommandUrl(mediaUrl);
                HashMap<String, String> cntMap = new HashMap<String, String>();
                cntMap.put("Reqxml", reqXml);
                accessSynchro.setCntEntity(cntMap);
                SynchroResp synchroResp = accessSynchro.synchroresp();
                String result = synchroResp.getResult();
                Log.info("上传tarck_media数据信息: url==>" + mediaUrl + "\nReqxml==>"
                        + reqXml + "\n result==>" + result);
                // Here the raw reply must equal "true" in any case. The reply is compared as plain
                // text, with no XML parsing as in the feedback upload.
                if (result != null && result.trim().length() > 0 && result.equalsIgnoreCase("true")) {
                    // Deletes the row by the ID captured from this row's columns.
                    sql = "DELETE FROM " + mediaName + " WHERE ID = '" + escapeSqlLiteral(strbh)
                            + "'";
                    boolean isSuccess = false;
                    try {
                        isSuccess = DataProvider.manipulateInfoFromSql(
                                database, sql);
                    } catch (Exception e) {
                        Log.error(e);
                    }
                    if (isSuccess == false) {
                        Log.error("this is sql delete error : sql = " + sql);
                    }
                }
            }

        }
    }

    /**
     * 
     * <p>
     * 方法功能描述:调用方法上传反馈及建议拍摄图片
     * </p>
     * <p>
     * 特殊说明: 无
     * </p>
     * <p>
     * EXP1: sendAdvicePhoto()
     * </p>
     * <p>
     * EXP2: 无
     * </p>
     * <p>
     * 注意事项: 无
     * </p>
     */
    private void sendAdvicePhoto() {
        // Photos are read from the CachePhoto folder under the same external files directory as
        // the database.
        String strPath = mContext.getExternalFilesDir(null).getAbsolutePath();
        if (!strPath.endsWith(File.separator)) {
            strPath = strPath + File.separator;
        }
        String imageUrl = strPath + "CachePhoto/";
        boolean hasPhoto = true;
        File photoFile = new File(imageUrl);
        // A missing folder is created for later runs, and the upload is skipped this time.
        if (!photoFile.exists()) {
            photoFile.mkdirs();
            hasPhoto = false;
        }
        File[] pfiles = photoFile.listFiles();
        // An empty folder also skips the upload.
        if (pfiles.length < 1) {
            hasPhoto = false;
        }
        if (hasPhoto) {
            try {
                // An exception from the file upload is logged here, so it does not reach
                // uploadAllAdvice.
                sendFilesInfo(mContext, pfiles, "sendMeterPhoto", false);// 传送照片
            } catch (Exception e) {
                Log.error(e);
            }
        }
    }

    /**
     * 
     * <p>
     * 方法功能描述:上传反馈及建议图片
     * </p>
     * <p>
     * 特殊说明: 无
     * </p>
     * <p>
     * EXP1: sendFilesInfo() 参数 context 为界面对象 file 为图片文件 errorMsgHead
     * 错误信息头 isRealUpload true:实时上传 false:后台传送
     * </p>
     * <p>
     * EXP2: 无
     * </p>
     * <p>
     * 注意事项: 无
     * </p>
     */
    private void sendFilesInfo(Context context, File[] file,
            final String errorMsgHead, final boolean isRealUpload)
            throws Exception {
        // A blank imageFileUrl skips every file, and the photos stay in the folder.
        if (null == imageFileUrl || imageFileUrl.trim().length() == 0) {
            Log.error("upload image file info  url error : url is null...");
            return;
        }
        for (int i = 0; i < file.length; i++) {
            // Subdirectories are skipped, and only plain files are posted.
            if (file[i].isFile()) {
                Map<String, File> values = new HashMap<String, File>();
                values.put(file[i].getName(), new File(file[i].getPath()));
                NetworkFileSynchroAccess fileSynchroAccess = new NetworkFileSynchroAccess(AccessType.INTURLPOST);
                fileSynchroAccess.setCommandUrl(imageFileUrl);
                // Each file is posted in its own request, keyed by its file name, to imageFileUrl.
                HashMap<String, File> cntMap = new HashMap<String, File>();
                cntMap.put(file[i].getName(), file[i]);
                fileSynchroAccess.setCntEntity(cntMap);
                SynchroResp synchroResp = fileSynchroAccess.synchroresp();
                Response resp = synchroResp.getResponse();
                String result = synchroResp.getResult();
                Log.info("上传反馈建议的图片文件: url==>" + imageFileUrl + "\nfileName==>"
                        + file[i].getName() + "\n result==>" + result);
                // A reply of "true" in any case deletes the file, so it is not sent again. Any
                // other non-empty reply keeps the file for the next run.
                if (result != null && result.trim().length() > 0) {
                    if (result.equalsIgnoreCase("true")) {
                        if (file[i].isFile()) {
                            File ifile = new File(file[i].getPath());
                            ifile.delete();
                        }
                    }
                } else if (resp != null) {
                    String errorMsg = resp.getErrorMessage();
                    if (errorMsg != null) {
                        Log.error(errorMsg);// 上报错误结果
                    }
                }
            }
        }
    }

}
