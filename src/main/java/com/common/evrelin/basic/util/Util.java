/*
 * Collects static helpers for an Android app: storage paths, device and package details, a
 * launcher shortcut, service and network checks, image decoding with scaling, EXIF rotation and
 * JPEG re-encoding, file and asset copying, recursive deletion, stream conversion, a multipart
 * upload body, an XML map-setting update, size and date formatting, and properties loading. The
 * methods do not call each other in a fixed order. The only state they read or write is the cached
 * external storage path, which getSdCardDir fills on its first call. The image helpers share one
 * pattern: a bounds-only decode to learn the stored size, an inSampleSize chosen against a target,
 * a full decode, then a rotation by the angle from getPictureDegree. Many methods log failures and
 * return false, null or 0 instead of throwing.
 */
package com.common.evrelin.basic.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.common.evrelin.basic.data.DeviceData;
import com.common.evrelin.basic.define.AccessType;
import com.common.evrelin.basic.log.Log;
import com.common.evrelin.basic.map.data.GisData;
import com.common.evrelin.basic.network.access.NetworkSynchroAccess;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Util {
	/**
	 * Set only by getSdCardDir and never cleared, so the first result, mounted or fallback, is
	 * returned for the rest of the process.
	 */
	private static String sdcarddircache = null;
	
	public static int VIEW_COUNT = 10;
	public static int index = 0;
	
	/**
	 * Only MEDIA_MOUNTED counts as present; a read-only mount or any other state returns false.
	 */
	public static boolean isSdCardExist() {
		boolean isSdCardDIr = false;
		String statestr = Environment.getExternalStorageState();
		isSdCardDIr = statestr.equals(Environment.MEDIA_MOUNTED);
		return isSdCardDIr;
	}
	
	public static String getSdCardDir(){
		String rt=null;
		if(sdcarddircache != null){
			rt = sdcarddircache;
		}else{
			// This fallback is used when storage is not mounted or the lookup throws, and it is
			// cached like a mounted result.
			rt = Environment.getExternalStorageDirectory().getPath();
			try {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					File dir = Environment.getExternalStorageDirectory();
	                if (dir != null) {
	                	String dirstr = dir.getAbsolutePath();
	                	// Makes sure the path ends in '/', e.g. /storage/emulated/0 becomes
	                	// /storage/emulated/0/, so callers can append a file name directly.
	                	if(dirstr.endsWith("/")){
	                		rt = dirstr;
	                	}else{
	                		rt = dirstr + "/";
	                	}
	                }
				}
			} catch (Exception e) {
			}
			// Caches whichever path the steps above produced, so later calls skip the storage
			// checks entirely.
			sdcarddircache = rt;
		}
		
		return rt;
	}
	
	public static String getExternalFilesDir(Context context) {
		//目标文件夹路径
        String strPath = context.getExternalFilesDir(null).getAbsolutePath();
        // Adds a trailing separator to the app-specific external directory so that a file name can
        // be concatenated without one.
        if(!strPath.endsWith(File.separator)){
			strPath = strPath + File.separator;
		}
        return strPath;
	}
	
	
	/**
	 * 获取机器numb和屏幕宽度和高度
	 * @param context
	 */
	public static DeviceData getTelephonyInfo(Context context) {
		// Each of the three lookups below has its own try block, so a failure in one, such as
		// getDeviceId throwing without the phone permission, leaves only that group of fields
		// unset while the others are still filled.
		DeviceData data = new DeviceData();
		try{
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        String pdaId = tm.getDeviceId();
	        data.setImei(pdaId);
			
		}catch(Exception e){
			Log.error(e);
		}
		try{
			// Screen metrics need an Activity window; for any other kind of context the width and
			// height are simply not set.
			if(context instanceof Activity){
		        DisplayMetrics dm = new DisplayMetrics();  
		        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);  
		        data.setScreenWidth(dm.widthPixels);
		        data.setScreenHeight(dm.heightPixels);
			}
		}catch(Exception e){
			Log.error(e);
		}
		try{
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			String versionName = pi.versionName;
			data.setVersionName(versionName);
			int versionCode = pi.versionCode;
			data.setVersionCode(versionCode);
			int uid = pi.applicationInfo.uid;
			data.setUid(uid);
		
		}catch(Exception e){
			Log.error("VersionInfo", "Exception", e);
		}
		return data;
	}
	
	
	/**
	 * 为应用配置一个快捷方式
	 * @param context
	 * @param app_name 别名
	 * @param resid 资源ID
	 */
	public static void configShortcut(Context context,String app_name,int resid){
		boolean isInstallShortcut = false;
		//先判断是否已经有该快捷方式
	    ContentResolver cr = context.getContentResolver();  
	    // The favorites provider is found by the permission that guards it, so its authority is
	    // discovered at run time rather than written into the URI.
	    String authority = Util.getAuthorityFromPermission(context,"com.android.launcher.permission.READ_SETTINGS");
	    Uri CONTENT_URI = Uri.parse("content://"+authority+"/favorites?notify=true");
	    // Matches by the trimmed title only, so any favorite carrying that title counts as an
	    // existing shortcut.
	    Cursor c = cr.query(CONTENT_URI, new String[] { 	"title", 
	                                         				"iconResource" },
	                           "title=?",
	                           new String[] { app_name.trim() }, null);
	    // A null cursor is treated like an empty one, which means a shortcut is created.
	    if (c != null && c.getCount() > 0) {  
	        isInstallShortcut = true;  
	    }
	    
	    //如果不存在一个快捷方式，则创建一个
	    if(!isInstallShortcut){
		    Intent shortcutintent = new Intent( "com.android.launcher.action.INSTALL_SHORTCUT" );   
		    //不允许重复创建   
		    shortcutintent.putExtra("duplicate", false);  
		    //快捷方式的标题
		    shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, app_name);
		    //快捷方式的图标
		    Intent intent = new Intent(Intent.ACTION_MAIN);  
		    // The launch intent targets the class of the passed context, so that context must be
		    // the Activity the shortcut should open.
		    intent.setClassName(context, context.getClass().getName());
		    shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);  
		    //转换图片
		    Parcelable icon = Intent.ShortcutIconResource.fromContext(context,resid); 
		    shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		    //发送广播
		    context.sendBroadcast(shortcutintent);
	    }
	}

	public static String getAuthorityFromPermission(Context context, String permission){
		if (permission == null){
			return null;
		}
		// Walks every installed package's providers in order and returns the authority of the
		// first one whose read or write permission equals the argument; with no match the method
		// returns null.
		List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packs != null) {
			for (PackageInfo pack : packs) {
				ProviderInfo[] providers = pack.providers;
				if (providers != null) {
					for (ProviderInfo provider : providers) {
						if (permission.equals(provider.readPermission))
							return provider.authority;
						if (permission.equals(provider.writePermission))
							return provider.authority;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 判断某个service服务是否在运行
	 * @param context
	 * @param serviceClassName service的包名加类名
	 * @return
	 */
	public static boolean serviceIsStart(Context context, String serviceClassName){
		boolean isStart = false;
		
		ActivityManager mManager =(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 200 running services are examined; a match compares the fully qualified class
		// name, e.g. com.example.app.SyncService.
		List<ActivityManager.RunningServiceInfo> serviceList = mManager.getRunningServices(200);
		
		for(int i=0; i < serviceList.size();i++){
			if(serviceClassName.equals(serviceList.get(i).service.getClassName())){
				isStart = true;
				break;
			}
		}
		return isStart;
	}
	
	
	/**
	 * 网络状态的判断
	 * @param context
	 * @param isNetwork
	 * @return
	 */
	public static boolean checkNetworkInfo(Context context,boolean isNetwork) {
		boolean isConnected = false;
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// When isNetwork is true, mobile data is checked; when false, Wi-Fi. A CONNECTING state
		// also counts as connected; a device without that network type is not connected.
		if(isNetwork){
		//  mobile 3G Data Network  检查网络状态
			NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
			
			if (mobile == NetworkInfo.State.CONNECTED
					|| mobile == NetworkInfo.State.CONNECTING) {
				isConnected = true;
			}
			
		}else{
		// wifi  检查网络状态
			NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
			
			if (wifi == NetworkInfo.State.CONNECTED
					|| wifi == NetworkInfo.State.CONNECTING) {
				isConnected = true;
			}
		}
		
		return isConnected;
	}
	
	/**
	 * 拷贝图片文件
	 * @param fromPath
	 * @param toPath
	 * @param fileName
	 */
	public static void copyImageFile(String fromPath,String toPath,String fileName){
		// The destination path is toPath + fileName, so toPath must end with a separator; the
		// directory is created with any missing parents.
		File todir = new File(toPath);
		if(!todir.exists()){
			todir.mkdirs(); 
		}
		File fromFile = new File(fromPath + fileName);
		try{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fromFile.getPath(), opt);
			opt.inJustDecodeBounds = false;
			// A fixed sample size of 4 keeps every fourth pixel in each direction whatever the
			// source size, e.g. 4000x3000 decodes to 1000x750, one sixteenth of the pixels.
			opt.inSampleSize=4; // 定义缩放比例
			Bitmap bmp = BitmapFactory.decodeFile(fromFile.getPath(), opt);
			
			File bmpFile = new File(toPath + fileName);
			FileOutputStream fosto = new FileOutputStream(bmpFile); 
			// The output is always JPEG at quality 100, even when the source file was a PNG.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fosto);   
			fosto.flush();
			fosto.close(); 
			if (bmp != null && !bmp.isRecycled()){ 
				bmp.recycle(); 
				System.gc();
			}
		}catch(FileNotFoundException e){
			Log.error(e);
			
		}catch(IOException e){
			Log.error(e);
			
		}catch(OutOfMemoryError e){
			Log.error(e);
		}
	}
	
	/**
	 * 压缩图片文件
	 * @param fromPath
	 * @param toPath
	 * @param fileName
	 * @return
	 */
	public static boolean compressFile(Context context,String fromPath,String toPath,String fileName){
		// Re-encodes at JPEG quality 60 without resizing. Returns false if the source file does
		// not exist or is not a decodable image.
		boolean isSuccess = false;
		File todir = new File(toPath);
		if(!todir.exists()){
			todir.mkdirs(); 
		}
		
		// Both streams are declared outside the try block so that the finally block can close
		// whichever of them was opened.
		FileInputStream fisfrom = null;
		FileOutputStream fosto = null;
		Bitmap bmp = null;
		try{
			String partname = fromPath+ fileName;
			File fromFile = new File(partname);
			if(fromFile.exists()){
				fisfrom = new FileInputStream(fromFile);
			}else{
				// The finally block still runs after this return and finds both streams null.
				return false;
			}
			
			File tofile = new File(toPath+ fileName);
			// The output file is created before decoding, so an undecodable source would leave an
			// empty file; the null check below deletes it.
			fosto = new FileOutputStream(tofile);
			
			bmp = BitmapFactory.decodeStream(fisfrom);
			if(bmp == null){
				tofile.delete();
				return false;
			}
			bmp.compress(Bitmap.CompressFormat.JPEG, 60, fosto);
			fosto.flush();
			isSuccess = true;
			
		}catch(FileNotFoundException e){
			Log.error(e);
			
		}catch(IOException e){
			Log.error(e);
			
		}catch(OutOfMemoryError e){
			Log.error(e);
			
		}finally{
			if(fisfrom != null){
				try {
					fisfrom.close();
				} catch (IOException e) {
					Log.error(e);
				}
			}
			if(fosto != null){
				try {
					fosto.close();
				} catch (IOException e) {
					Log.error(e);
				}
			}
			try{
				if (bmp != null && !bmp.isRecycled()){
					bmp.recycle(); 
					System.gc();
				}
			}catch(Exception e){
				Log.error(e);
			}
		}
		return isSuccess;
	}
	
	/**
	 * 生成缩略图
	 * @param fromPath
	 * @param toPath
	 * @param fileName
	 * @return
	 */
	public static boolean compressScaleFile(String fromPath,String toPath,String fileName,float initWidth,float initHeight){
		boolean isSuccess = false;
		File todir = new File(toPath);
		if(!todir.exists()){
			todir.mkdirs(); 
		}
		
		FileOutputStream fosto = null;
		try{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			// Bounds-only decode: it fills opt.outWidth and opt.outHeight without allocating
			// pixels.
			BitmapFactory.decodeFile(fromPath + fileName, opt);
			int outWidth = opt.outWidth;
			int outHeight = opt.outHeight;
			
			int degree = Util.getPictureDegree(fromPath + fileName);
			float fWidthRatio;
			float fHeightRatio;
			
			// A 90 or 270 degree rotation swaps which target side each stored side is compared
			// with, because the image is rotated before it is saved. E.g. stored 4000x3000, target
			// 1000x750: at 0 degrees the ratios are 4 and 4, while at 90 degrees they are 4000/750
			// = 5.33 and 3000/1000 = 3.
			if(degree%180 != 0){
				fWidthRatio = outWidth / initHeight;
				fHeightRatio = outHeight / initWidth;
			}
			else{
				fWidthRatio = outWidth / initWidth;
				fHeightRatio = outHeight / initHeight;
			}
			
			//根据原始宽高计算获取压缩比例, 进行压缩
			int wRatio = Math.round(fWidthRatio);
			int hRatio = Math.round(fHeightRatio);
			
			opt.inSampleSize = 1;
			if(wRatio >= 1 && hRatio >= 1){
				// The larger ratio is taken so that both sides shrink at least as far as the
				// tighter one requires.
				if(wRatio > hRatio){
					opt.inSampleSize = wRatio;
				}
				else{
					opt.inSampleSize = hRatio;
				}
			}
			
			//按比例缩放
			int width = (int) initWidth;
			// Height at the target width keeps the source aspect ratio, e.g. 3000 * 1000 / 4000 =
			// 750; the full decode below sets outWidth and outHeight to the decoded size and
			// replaces these values.
			int height = (int)(opt.outHeight * initWidth / opt.outWidth);
			
			opt.outWidth = width;
			opt.outHeight = height;
			opt.inJustDecodeBounds = false;
			// RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel, which halves
			// memory for the decode.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			
			Bitmap originalImage = BitmapFactory.decodeFile(fromPath + fileName, opt);
			float fscale;
			// The scale fits the decoded image to the longer target side: a portrait target scales
			// by height, otherwise by width. E.g. decoded 2000x1500 with target 1000x750 gives
			// 1000/2000 = 0.5, so 1000x750.
			if(initWidth < initHeight){
				fscale = initHeight / opt.outHeight;
			}
			else{
				fscale = initWidth / opt.outWidth;
			}
			Matrix matrix = new Matrix();
			matrix.postScale(fscale, fscale);
			// postRotate after postScale means the rotation is applied to the already scaled
			// image; createBitmap with filter true smooths the resampling.
			matrix.postRotate(degree);
			
			originalImage = Bitmap.createBitmap(originalImage,0,0,originalImage.getWidth(),originalImage.getHeight(),matrix,true);
			// The output stream is opened only after all decoding and transforming succeeded, and
			// it replaces any existing file of that name.
			fosto = new FileOutputStream(toPath + fileName);
			originalImage.compress(Bitmap.CompressFormat.JPEG, 60, fosto);
			
			fosto.flush();
			if (originalImage != null && !originalImage.isRecycled()){ 
				originalImage.recycle(); 
			}
			System.gc();
			isSuccess = true;
		}catch(Exception e){
			Log.error(e);
			
		}catch(OutOfMemoryError error){
			Log.error(error);
			
		}finally{
			if(fosto != null){
				try{
					fosto.close();
				}catch(IOException ex){
					Log.error(ex);
				}
			}
		}
		return isSuccess;
	}
	
	/**
	 * 拷贝文件
	 * @param fromPath
	 * @param toPath
	 * @param fileName
	 * @return
	 */
	public static boolean copyFile(String fromPath,String toPath,String fileName){
		boolean isSuccess = false;
		File todir = new File(toPath);
		if(!todir.exists()){
			todir.mkdirs(); 
		}
		
		FileInputStream fisfrom = null;
		FileOutputStream fosto = null;
		try{
			String partname = fromPath+ fileName;
			File fromFile = new File(partname);
			if(fromFile.exists()){
				fisfrom = new FileInputStream(fromFile);
			}else{
				// A missing source returns false; the finally block still runs with both streams
				// null.
				return false;
			}
			
			File tofile = new File(toPath+ fileName);
			fosto = new FileOutputStream(tofile);
			
			// Copies through a 1 KB buffer; read returns -1 at end of stream, which ends the loop.
			// An existing destination file is overwritten.
			byte[] bt = new byte[1024];
			int c; 
			while((c = fisfrom.read(bt)) > 0){
				fosto.write(bt,0,c); //将内容写到新文件当中
			} 
			fosto.flush();
			isSuccess = true;
			
		}catch(FileNotFoundException e){
			Log.error(e);
			
		}catch(IOException e){
			Log.error(e);
			
		}catch(OutOfMemoryError e){
			Log.error(e);
			
		}finally{
			if(fisfrom != null){
				try {
					fisfrom.close();
				} catch (IOException e) {
					Log.error(e);
				}
			}
			if(fosto != null){
				try {
					fosto.close();
				} catch (IOException e) {
					Log.error(e);
				}
			}
		}
		return isSuccess;
	}
	
	/**
	 * 拷贝文件夹
	 * @param context
	 * @param assetsFolder
	 * @param sdcardFolder
	 */
	public static void copyAssetsFolder(Context context,String assetsFolder,String sdcardFolder){
		File sdcardFile = new File(sdcardFolder);
		if(!sdcardFile.exists() || !sdcardFile.isDirectory()){
			sdcardFile.mkdirs();
		}
		AssetManager assetManager = context.getAssets();
		String[] strpaths = null;
		try{
			// list returns entry names relative to assetsFolder; when it throws, strpaths stays
			// null and nothing is copied.
			strpaths = assetManager.list(assetsFolder);
		}catch(IOException e){
			Log.error(e);
		}
		if(strpaths != null && strpaths.length > 0){
			int length = strpaths.length;
			for(int index=0; index < length; index++){
				String rs = strpaths[index];
				// getName keeps only the last path segment of each listed name.
				File file = new File(rs);
				// Appends the separator once; every later iteration finds it already there.
				if(!sdcardFolder.endsWith(File.separator)){
					sdcardFolder += File.separator;
				}
				// Copies one level only; there is no recursion into nested asset folders.
				copyAssetsFile(context,(assetsFolder + File.separator + file.getName()),(sdcardFolder + file.getName()));
			}
		}
	}
	
	/**
	 * 拷贝文件
	 * @param context
	 * @param assetsFile
	 * @param sdcardFile
	 */
	public static void copyAssetsFile(Context context,String assetsFile,String sdcardFile){
		AssetManager assetManager = context.getAssets();
		File dbFile = new File(sdcardFile);
		// An existing destination is left as is, so calling again never refreshes it from the
		// asset.
		if(!dbFile.exists()){
			InputStream input = null;
			FileOutputStream fos = null;
			try{
				input = assetManager.open(assetsFile);
				fos = new FileOutputStream(sdcardFile);
				// Streams the asset in 8 KB chunks instead of loading it whole.
				byte[] buffer = new byte[8192];
				int count = 0;
				while((count = input.read(buffer)) > 0){
					fos.write(buffer,0,count);
				}
			}catch(Exception e){
				Log.error("this is assetsCopySdcard file error: " + e);
				
			}finally{
				if(input != null){
					try {
						input.close();
					} catch (IOException e) {
						Log.error("this is input close error :" + e);
						
					}
				}
				if(fos != null){
					try {
						fos.close();
					} catch (IOException e) {
						Log.error("this is fos close error :" + e);
					}
				}
			}
		}
	}
	
	/**
	 * 删除文件夹
	 * @param dir
	 */
	public static void deleteDir(File dir){
    	if (dir == null || !dir.exists()){
    		return;
    	}
		// Children come first, because File.delete removes only empty directories; each
		// subdirectory is emptied recursively before its own delete.
		if(dir.isDirectory()){
			File[] files = dir.listFiles();
			for(int i = 0, count = files.length; i < count; i++){
				if(files[i].isDirectory()){
					deleteDir(files[i]);
				}
				// For a subdirectory this delete follows the recursive call that emptied it, so
				// the now empty directory can be removed.
				files[i].delete();
			}
		}
		// Unlike the String overload, this version discards every delete result and reports
		// nothing back.
		dir.delete();
	}
	
	/**
	 * 删除文件夹，带包含子目录
	 * @param filePath
	 * @return
	 */
	public static boolean deleteDir(String filePath){
		// isDelete turns false on the first failed step and stays false, while isSuccess holds
		// only the outcome of the latest step.
		boolean isDelete = true;
		boolean isSuccess = true;
		File dir = new File(filePath);
		if(dir == null || !dir.exists()){
			// A path that does not exist counts as already deleted and returns true.
			return isDelete;
		}
		if(dir.isDirectory()){
			File[] files = dir.listFiles();
			for(int i = 0, count = files.length; i < count; i++){
				if(files[i].isDirectory()){
					isSuccess = deleteDir(files[i].getPath());
					if(!isSuccess && isDelete){
						isDelete = false;
					}
				}
				// A file that is already gone, e.g. a directory the recursive call removed just
				// above, counts as deleted.
				isSuccess = files[i].delete() || !files[i].exists();
				if(!isSuccess && isDelete){
					isDelete = false;
				}
			}
		}
		// The top directory's own delete must succeed; it has no exists() fallback, so its result
		// decides the outcome when everything else worked.
		isSuccess = dir.delete();
		if(!isSuccess && isDelete){
			isDelete = false;
		}
		return isDelete;
	}
	
	public static Bitmap getVideoThumbnail(String videoPath,int intOccupy){
		// MICRO_KIND asks for a small frame from the video; the result is null when no frame can
		// be extracted.
		Bitmap originalImage = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
		// OPTIONS_RECYCLE_INPUT lets extractThumbnail recycle the input bitmap once it has
		// produced a new one.
		Bitmap bitmap = ThumbnailUtils.extractThumbnail(originalImage, intOccupy, intOccupy, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        if (originalImage != null && !originalImage.isRecycled()){ 
        	originalImage.recycle(); 
			System.gc();
		}
        return bitmap;
	}
	
	/**
	 * Same steps as the overload above with a fixed 100x100 pixel result.
	 */
	public static Bitmap getVideoThumbnail(String videoPath){
		Bitmap originalImage = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
		Bitmap bitmap = ThumbnailUtils.extractThumbnail(originalImage, 100, 100, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        if (originalImage != null && !originalImage.isRecycled()){ 
        	originalImage.recycle(); 
			System.gc();
		}
        return bitmap;
	}
	
	public static Bitmap getThumbnail(String imagePath){
		// Square 100x100 thumbnail through getImageBitmapWithSize, which samples, rotates by the
		// EXIF angle and crops to size.
		return getImageBitmapWithSize(imagePath, 100, 100);
	}
	
	public static Bitmap getThumbnail(String imagePath,int intOccupy){
		return getImageBitmapWithSize(imagePath, intOccupy, intOccupy);
	}
	
	public static Bitmap getImageBitmapWithSize(String imagePath,int width,int height){
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int h = options.outHeight;
        int w = options.outWidth;
        // Integer division, and the smaller ratio is kept so that the decoded image stays at least
        // as large as the target in both directions before cropping. E.g. 4000x3000 to 100x100
        // gives 40 and 30, so 30.
        int beWidth = w / width;
        int beHeight = h / height;
        int be;
        if (beWidth < beHeight) {
            be = beWidth;
        } else {
            be = beHeight;
        }
        // A source smaller than the target gives a ratio of 0, which is raised to 1, the smallest
        // valid sample size.
        if (be <= 0) {
            be = 1;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = be;
        Bitmap bitmap1 = BitmapFactory.decodeFile(imagePath, options);
        int degree = Util.getPictureDegree(imagePath);
        Matrix matrix = new Matrix();
		matrix.postRotate(degree);
	
		// The rotation is applied before cropping, so width and height refer to the upright image.
		bitmap1 = Bitmap.createBitmap(bitmap1,0,0,bitmap1.getWidth(),bitmap1.getHeight(),matrix,true);
        // extractThumbnail scales the image and crops its center to exactly width x height,
        // recycling the rotated intermediate bitmap.
        return ThumbnailUtils.extractThumbnail(bitmap1, width, height,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
	
	public static Bitmap getImageBitmap(Context context,String photoFilePath){
		File file = new File(photoFilePath);
		if(!file.exists()){
			return null;
		}
		try{
			BitmapFactory.Options opt=new BitmapFactory.Options();
			opt.inJustDecodeBounds=true;
			BitmapFactory.decodeFile(photoFilePath, opt);
			
			DisplayMetrics dm = new DisplayMetrics();  
	        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);  
	        int screenWidth = dm.widthPixels;
	        int screenHeight = dm.heightPixels;
	        
	        opt.inSampleSize=1;
	        int degree = Util.getPictureDegree(photoFilePath);
	        float fWidthRatio;
	        float fHeightRatio;
			
			// As in compressScaleFile, a quarter-turn rotation swaps the screen side that each
			// stored side is compared with.
			if(degree%180 != 0){
				fWidthRatio = opt.outWidth / (float)screenHeight;
				fHeightRatio = opt.outHeight / (float)screenWidth;
			}
			else{
				fWidthRatio = opt.outWidth / (float)screenWidth;
				fHeightRatio = opt.outHeight / (float)screenHeight;
			}
	        
			//根据原始宽高计算获取压缩比例, 进行压缩
			int wRatio = (int) Math.ceil(fWidthRatio);
			int hRatio = (int) Math.ceil(fHeightRatio);
	    
			// 判断是否需要压缩
			if (wRatio > 1 && hRatio > 1) { 
				if (wRatio > hRatio) { 
					//设置inSampleSize的值表明缩略图大小为原始图片大小的几分之一，若该值为3， 则取出的缩略图的宽和高都是原始图片的1/3，图片大小就为原始大小的1/9。
					opt.inSampleSize=wRatio;
				}
				else {
					opt.inSampleSize=hRatio;
				}
			}
			opt.inJustDecodeBounds = false;
		
			Bitmap originalImage = BitmapFactory.decodeFile(photoFilePath, opt);
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
		
			originalImage = Bitmap.createBitmap(originalImage,0,0,originalImage.getWidth(),originalImage.getHeight(),matrix,true);
			
			return originalImage;
		}catch(Exception | OutOfMemoryError e){
		}
		return null;
	}	
	
	/**
	 * 判断和设置图片的拍摄角度，避免拍完出现图片倒置或者颠倒的问题
	 * @param path 图片的路径
	 * @return 角度为 90，180，270
	 */
	public static int getPictureDegree(String path){
		// Converts the EXIF orientation tag into clockwise degrees; mirrored orientations, a
		// missing tag and an unreadable file all give 0.
		int degree  = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// 读取图片中相机方向信息
			int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
			switch (ori) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e) {
			Log.error(e);
		}
		
		return degree;
	}
	
	/**
	 * 将inputstream流转换成字节数组
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public static byte[] InputStreamToByte(InputStream is) throws IOException {
		// Reads one byte per call and never closes is; the caller keeps ownership of the stream.
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
		while ((ch = is.read()) != -1) {
			bytestream.write(ch);
		}
		byte imgdata[] = bytestream.toByteArray();
		bytestream.close();
		return imgdata;
	}
	
	/**
	 * 将inputstream流转换成字符串
	 * @param is
	 * @return
	 * @throws Exception
	 */
	public static String InputStreamToString(InputStream is)
			throws Exception {
		// Decodes with the platform default charset and drops line terminators, so "a\nb" becomes
		// "ab"; the stream is not closed here.
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = br.readLine()) != null) {
			sb.append(line);
		}
		return sb.toString();
	}
	
	/**
	 * 将InputStream流转换为byte数组
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public static byte[] getBytesFromInputStream(InputStream is) throws IOException{
		// A null stream returns null, and so does a stream that is empty from the start, because
		// result is allocated only inside the loop.
		byte[] result = null;
		if (is == null){
			return result;
		}
		byte[] buf = new byte[4096];
		int oldlen = 0;
		int curpos = 0;
		int readlen = is.read(buf);
		byte[] bytes = null;
		int total = 0;
		total += readlen;
		// Each pass appends the bytes just read: the first chunk allocates result, while later
		// chunks allocate a larger array, copy the old contents to its front and place the new
		// chunk at curpos. E.g. reads of 4096 and then 100 bytes give a length of 4196, with the
		// second chunk copied at offset 4096.
		while(readlen >= 0){
			if(result == null){
				result = new byte[readlen];
				oldlen = 0;
				curpos = 0;
			}
			else{
				oldlen = result.length;
				bytes = result;
				result = new byte[oldlen + readlen];
				System.arraycopy(bytes,0,result,0,oldlen);
				bytes = null;
				curpos = oldlen;
			}
			System.arraycopy(buf,0,result,curpos,readlen);
			readlen = is.read(buf);
			total += readlen;
		}
		return result;
	}
	
	/**
	 * 替换可能引起数据传输异常的关键字符
	 * @param content
	 * @return
	 */
	public static String convertStr(String content){
		// Swaps the ASCII comma, semicolon, apostrophe and double quote for full-width or
		// typographic counterparts and '%' for '-'. replaceAll takes a regex, but none of these
		// characters is special in one.
		String rstr = content;
		rstr = rstr.replaceAll(",", "，");
		rstr = rstr.replaceAll(";", "；");
		rstr = rstr.replaceAll("'", "’");
		rstr = rstr.replaceAll("\"", "”");
		rstr = rstr.replaceAll("%", "-");
		return rstr;
	}
	
	/**
	 * 上传文件到服务端服务方式
	 * @param cntMap
	 * @return
	 */
	public static byte[] getFileBytesUrlCnt(HashMap<String,File> cntMap,boolean isSign){
		byte[] rtbytes = null;
		// A new random boundary is made on every call; it only has to stay absent from the file
		// bytes.
		String BOUNDARY = UUID.randomUUID().toString();  //边界标识   随机生成
		String PREFIX = "--";
		String LINEND = "\r\n";
		final String CHARSET="UTF-8";
		// A null or empty map skips all work and returns null.
		if(cntMap != null && cntMap.size() > 0){
			// Every file of the map goes into the one body.
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			Set<Map.Entry<String, File>> entryset = cntMap.entrySet();
			for(Iterator<Map.Entry<String,File>> it = entryset.iterator(); it.hasNext();){
				Map.Entry<String,File> entry = it.next();
				// The map key becomes the filename in each part header; every part uses the same
				// form field name, file.
				String fileName = entry.getKey();
				File file = entry.getValue();
				InputStream instream = null;
				ByteArrayOutputStream baos = null;
				byte[] result = null;
				// A file that cannot be read leaves result null. With isSign set, the
				// NullPointerException from result.length is caught below before rtbaos reaches
				// all, so that file adds no part.
				try{
					//从文件中读取数据
					instream = new FileInputStream(file);   
					byte[] buffer = new byte[8192];
					int number = -1;  
					baos = new ByteArrayOutputStream();
					while ((number = instream.read(buffer, 0, buffer.length)) > 0) {     
						baos.write(buffer, 0, number);  
					}
					result = baos.toByteArray();
				}catch(FileNotFoundException e){
					String errMsg = e.getMessage();
					if(errMsg != null && errMsg.trim().length() > 0){
						Log.error("FileNotFoundException", e.getMessage());
						
					} else {
						Log.error("FileNotFoundException", "this is OptData getFileBytesUrlCnt FileNotFoundException error...");
						
					}
				}catch(IOException e){
					String errMsg = e.getMessage();
					if(errMsg != null && errMsg.trim().length() > 0){
						Log.error("IOException", e.getMessage());
						
					} else {
						Log.error("IOException", "this is OptData getFileBytesUrlCnt IOException error...");
						
					}
				}finally{
					if(instream != null){
						try {
							instream.close();
						} catch (IOException e) {
							String errMsg = e.getMessage();
							if(errMsg != null && errMsg.trim().length() > 0){
								Log.error("IOException", e.getMessage());
								
							} else {
								Log.error("IOException", "this is OptData getFileBytesUrlCnt finally error...");
								
							}
						}
					}
					if(baos != null){
						try {
							baos.close();
						} catch (IOException e) {
							String errMsg = e.getMessage();
							if(errMsg != null && errMsg.trim().length() > 0){
								Log.error("IOException", e.getMessage());
								
							} else {
								Log.error("IOException", "this is OptData getFileBytesUrlCnt finally error...");
								
							}
						}
					}
				}
				
				if(isSign){
					try{
						StringBuilder sb = new StringBuilder();  
						// A part after the first starts with the CRLF that belongs to its delimiter.
						if(all.size() > 0){
							sb.append(LINEND);
						}
						sb.append(PREFIX);  
						sb.append(BOUNDARY);  
						sb.append(LINEND);
						sb.append("Content-Disposition: form-data; name=\"file\"; filename=\""+fileName+"\""+LINEND);
						sb.append("Content-Type: application/octet-stream; charset="+CHARSET+LINEND);  
						sb.append(LINEND);  
						byte[] start_data = sb.toString().getBytes();
						// A part is framed as "--boundary", CRLF, the headers, a blank line and the
						// file bytes; CRLF "--boundary--" CRLF closes the body after the last part.
						ByteArrayOutputStream rtbaos = new ByteArrayOutputStream();
						rtbaos.write(start_data,0,start_data.length);
						rtbaos.write(result,0,result.length);
						rtbaos.writeTo(all);
					}catch(Exception e){
						String errMsg = e.getMessage();
						if(errMsg != null && errMsg.trim().length() > 0){
							Log.error("Exception", e.getMessage());
							
						} else {
							Log.error("Exception", "this is OptData getFileBytesUrlCnt Exception error...");
							
						}
					}catch(OutOfMemoryError e){
						String errMsg = e.getMessage();
						if(errMsg != null && errMsg.trim().length() > 0){
							Log.error("OutOfMemoryError", e.getMessage());
							
						} else {
							Log.error("OutOfMemoryError", "this is OptData getFileBytesUrlCnt OutOfMemory error...");
							
						}
					}
				}else if(result != null){
					all.write(result,0,result.length);
				}
			}
			// When no file was read, null is returned rather than a body holding only the closing
			// delimiter.
			if(all.size() > 0){
				if(isSign){
					byte[] end_data = (LINEND + PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
					all.write(end_data,0,end_data.length);
				}
				rtbytes = all.toByteArray();
			}
		}
		return rtbytes;
	}
	
	/**
	 * 解析初始分级的参数
	 * @param strsplits
	 * @return
	 */
	public static int[] getSplits(String strsplits){
		int[] initCnts = null;
		// Splits on ';'. Trailing empty entries are dropped by split, e.g. "3;5;" gives [3, 5],
		// while an entry that fails to parse stays 0: "3;x;5" gives [3, 0, 5] and "" gives [0].
		String[] strlayers = strsplits.split("\\;");
		initCnts = new int[strlayers.length];
		for(int index = 0; index < strlayers.length; index ++){
			int initvalue;
			try {
				initvalue = Integer.parseInt(strlayers[index]);
				initCnts[index] = initvalue;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return initCnts;
	}
	
	public static void updateXML(File file,GisData gisData) throws Exception{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		// The whole file is parsed into memory and later written back over the same file, so the
		// method is an in-place rewrite.
		Document document = builder.parse(file);
		Element root = document.getDocumentElement();
		NodeList list = root.getChildNodes();
		
		for(int index=0; index < list.getLength(); index ++){
			try {
				// Non-element children such as whitespace text nodes fail this cast; the inner
				// catch swallows the ClassCastException and the loop moves on.
				Element e = (Element)list.item(index);
				if(e.getNodeName().equalsIgnoreCase("mapUrl")){
					// With a null gisData the mapUrl element keeps its attributes, but the
					// document is still serialized back to the file below.
					if(gisData != null){
						double dxmin = gisData.getxMin();
						double dxmax = gisData.getxMax();
						double dymin = gisData.getyMin();
						double dymax = gisData.getyMax();
						
						String baseMapUrl = gisData.getBaseMapUrl();
						String gsMapUrl = gisData.getGsMapUrl();
						String yxMapUrl = gisData.getShadowMapUrl();
						e.setAttribute("xmin", Double.toString(dxmin));
						e.setAttribute("xmax", Double.toString(dxmax));
						e.setAttribute("ymin", Double.toString(dymin));
						e.setAttribute("ymax", Double.toString(dymax));
						e.setAttribute("mapURL", baseMapUrl);
						e.setAttribute("gsMapUrl", gsMapUrl);
						e.setAttribute("yxMapUrl", yxMapUrl);
					}
				}else if(e.getNodeName().equalsIgnoreCase("queryUrl")){
		    	}else if(e.getNodeName().equalsIgnoreCase("httpServiceUrl")){
		    	}
			} catch (Exception e) {
			}
		}
			
		TransformerFactory tsf = TransformerFactory.newInstance();
		Transformer tf = tsf.newTransformer();
		// Output is written as UTF-8 whatever encoding the input file declared.
		tf.setOutputProperty(OutputKeys.ENCODING,"UTF-8");
		StreamResult result = new StreamResult(file);
		DOMSource source = new DOMSource(document);
		tf.transform(source,result);
	}
	
	/**
	 * 获取android版本
	 * @return
	 */
	public static int getAndroidSDKVersion() {
		int version = 0;
		try {
		    version = android.os.Build.VERSION.SDK_INT;
	
		} catch (NumberFormatException e) {
		}
		
		return version;
	}
	
	
	/**
	 * 根据文件size类型获取对应的单位+展示
	 * @param filesize
	 * @return
	 */
	public static String getFileUnit(long filesize){
		String fileSizeString = "";
		// The pattern "#.00" always shows two decimals and drops a zero integer part: 1536 gives
		// "1.50K", 512 gives "512.00B" and 0 gives ".00B". Thresholds are powers of 1024.
		DecimalFormat df = new DecimalFormat("#.00");   
		if (filesize < 1024) {   //B
			fileSizeString = df.format((double) filesize) + "B";   
		} else if (filesize < 1048576) {  //K
			fileSizeString = df.format((double) filesize/1024) + "K";
		} else if (filesize < 1073741824) {  //M
			fileSizeString = df.format((double) filesize/1048576) + "M";
		} else {
			fileSizeString = df.format((double) filesize/1073741824) + "G";
		}
		return fileSizeString;
	}
	
	/**
	 * 根据文件size类型获取对应的单位+展示
	 * @param f
	 * @return
	 */
	public static String getFileUnit(File f){
		// Uses the same formatting as the long overload, applied to getFileSize, so a directory
		// shows the total size of its contents.
		long filesize = getFileSize(f);
		String fileSizeString = "";
		DecimalFormat df = new DecimalFormat("#.00");   
		if (filesize < 1024) {   //B
			fileSizeString = df.format((double) filesize) + "B";   
		} else if (filesize < 1048576) {  //K
			fileSizeString = df.format((double) filesize/1024) + "K";
		} else if (filesize < 1073741824) {  //M
			fileSizeString = df.format((double) filesize/1048576) + "M";
		} else {
			fileSizeString = df.format((double) filesize/1073741824) + "G";
		}
		return fileSizeString;
	}
	
	/**
	 * 获得服务器指定project名称的最新的版本号码
	 * @param codeUrl
	 * @return
	 */
	public static double getCodeForUrlGet(String codeUrl){
		double versionCode = 0;
		
		//设置同步模式查请求项目代码与版本号码的接口地址
		NetworkSynchroAccess accessSynchro = new NetworkSynchroAccess(AccessType.INTURLGET);
		accessSynchro.setCommandUrl(codeUrl);
		String result = accessSynchro.synchro();
		// Returns 0 when the response is null, blank, the word false in any case, or text that is
		// not a number; otherwise e.g. "2.1" gives 2.1.
		if(result != null && result.trim().length() > 0 && !"false".equalsIgnoreCase(result)){
			try{
				versionCode = Double.parseDouble(result);
			}catch(Exception e){
				Log.error(e);
			}
		}
		
		return versionCode;
	}
	
	/**
	 * 获取文件夹总大小
	 * @param f
	 * @return
	 */
	public static long getFileSize(File f){
		if (f == null) {
			return 0;
		}
		long size = 0;
		// listFiles returns null for a plain file, so a file gives its own length, and an empty
		// directory gives f.length() of the directory itself rather than 0.
		File[] files = f.listFiles();
		if (files == null || files.length == 0) {
			return f.length();
		} else {
			for (File file : files) {
				if (file.isDirectory()) {
					size = size + getFileSize(file);
				} else {
					size = size + file.length();
				}
			}
		}
		return size;
	}
	
	/**
	 * 统计文件及文件夹的最后更新时间
	 * @param file
	 * @return
	 */
	public static String getFileDateTime(File file){
		String strtime = "";
		// lastModified returns 0 for a missing file, which formats as the epoch in the default
		// time zone.
		long time = file.lastModified();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		strtime = sdf.format(cal.getTime());
		
		return strtime;
	}
	
	/**
	 * 获取指定文件的属性
	 * @return
	 */
	public static Object getContentForPorp(String path,String key){
		Object o = null;
		FileInputStream inputStream;
		Properties properties = new Properties();
		InputStreamReader isr = null;
		try {
			File file = new File(path);
			if(!file.exists()){
				return o;
			}
			inputStream = new FileInputStream(file);
			// The file is read as GB2312 text. The result is null when the file is missing,
			// unreadable or lacks the key, and closing isr also closes inputStream.
			isr = new InputStreamReader(inputStream,"GB2312");
			properties.load(isr);
			o = properties.get(key);
			
		} catch (Exception e) {
			Log.error(e);
		}finally{
			if(isr != null){
				try {
					isr.close();
				} catch (IOException e) {
					Log.error(e);
				}
			}
		}
		return o;
	}
	
	/**
	 * 根据拍照宽度获取实际宽度
	 * @param initCameraPixel
	 * @return
	 */
	public static float getInitCameraPixelWidth(int initCameraPixel){
		// A lookup keyed by exact values; anything not listed, e.g. 400, gets the default 2304.
		float f = 2304;
		if(initCameraPixel == 300){
			f = 1984;
		}else if(initCameraPixel == 500){
			f = 2560;
		}else if(initCameraPixel == 600){
			f = 3000;
		}else if(initCameraPixel == 800){
			f = 3264;
		}else if(initCameraPixel == 1200){
			f = 4208;
		}
		return f;
	}
	
	/**
	 * 根据拍照宽度获取实际宽度
	 * @param strCameraPixel
	 * @return
	 */
	public static float getInitCameraPixelWidth(String strCameraPixel){
		float f = 2304;
		// A null, blank or non-numeric string is treated as 300 and therefore gives 1984, not the
		// int overload's default of 2304.
		int initCameraPixel = 300;
		if(strCameraPixel != null && strCameraPixel.trim().length() > 0){
			try{
				initCameraPixel = Integer.parseInt(strCameraPixel);
			}catch(Exception e){
				Log.error(e);
			}
		}
		if(initCameraPixel == 300){
			f = 1984;
		}else if(initCameraPixel == 500){
			f = 2560;
		}else if(initCameraPixel == 600){
			f = 3000;
		}else if(initCameraPixel == 800){
			f = 3264;
		}else if(initCameraPixel == 1200){
			f = 4208;
		}
		return f;
	}
	
	/**
	 * 根据拍照最大高度获取实际高度
	 * @param initCameraPixel
	 * @return
	 */
	public static float getInitCameraPixelHeight(int initCameraPixel){
		// Unlike the width table, 400 is listed here, and its value equals the default 1728.
		float f = 1728;
		if(initCameraPixel == 300){
			f = 1488;
		}else if(initCameraPixel == 400){
			f = 1728;
		}else if(initCameraPixel == 500){
			f = 1920;
		}else if(initCameraPixel == 600){
			f = 2000;
		}else if(initCameraPixel == 800){
			f = 2448;
		}else if(initCameraPixel == 1200){
			f = 2851;
		}
		return f;
	}
	
	/**
	 * 根据拍照最大高度获取实际高度
	 * @param strCameraPixel
	 * @return
	 */
	public static float getInitCameraPixelHeight(String strCameraPixel){
		float f = 1728;
		// A null, blank or non-numeric string is treated as 300 and therefore gives 1488.
		int initCameraPixel = 300;
		if(strCameraPixel != null && strCameraPixel.trim().length() > 0){
			try{
				initCameraPixel = Integer.parseInt(strCameraPixel);
			}catch(Exception e){
				Log.error(e);
			}
		}
		if(initCameraPixel == 300){
			f = 1488;
		}else if(initCameraPixel == 400){
			f = 1728;
		}else if(initCameraPixel == 500){
			f = 1920;
		}else if(initCameraPixel == 600){
			f = 2000;
		}else if(initCameraPixel == 800){
			f = 2448;
		}else if(initCameraPixel == 1200){
			f = 2851;
		}
		return f;
	}
	
	/**
	 * 获取指定文件的属性
	 * @return
	 */
	public static Properties getProperties(String path){
		FileInputStream inputStream;
		Properties properties = new Properties();
		InputStreamReader isr = null;
		try {
			File file = new File(path);
			if(!file.exists()){
				return null;
			}
			inputStream = new FileInputStream(file);
			// Decoding is fixed to GB2312; the overload with charsetName lets the caller choose. A
			// missing file or any read error returns null.
			isr = new InputStreamReader(inputStream,"GB2312");
			properties.load(isr);
			return properties;
		} catch (Exception e) {
			Log.error(e);
		}finally{
			if(isr != null){
				try {
					isr.close();
				} catch (IOException e) {
					Log.error(e);
				}
			}
		}
		return null;
	}
	
	/**
	 * 获取指定文件的属性
	 * @return
	 */
	public static Properties getProperties(String path,String charsetName){
		FileInputStream inputStream;
		Properties properties = new Properties();
		InputStreamReader isr = null;
		try {
			File file = new File(path);
			if(!file.exists()){
				return null;
			}
			inputStream = new FileInputStream(file);
			// An unsupported charsetName throws UnsupportedEncodingException, which is logged and
			// gives a null result.
			isr = new InputStreamReader(inputStream,charsetName);
			properties.load(isr);
			return properties;
		} catch (Exception e) {
			Log.error(e);
		}finally{
			if(isr != null){
				try {
					isr.close();
				} catch (IOException e) {
					Log.error(e);
				}
			}
		}
		return null;
	}
	
	/**
	 * 获取指定文件的属性
	 * @return
	 */
	public static Properties getProperties(InputStream is,String charsetName){
		Properties properties = new Properties();
		InputStreamReader isr = null;
		try {
			// Closing isr in the finally block also closes the caller's stream, even on success.
			isr = new InputStreamReader(is,charsetName);
			properties.load(isr);
			return properties;
		} catch (Exception e) {
			Log.error(e);
		}finally{
			if(isr != null){
				try {
					isr.close();
				} catch (IOException e) {
					Log.error(e);
				}
			}
		}
		return null;
	}
	
	/**
	 * 获取指定文件的属性
	 * @return
	 */
	public static Properties getProperties(InputStream is){
		Properties properties = new Properties();
		InputStreamReader isr = null;
		try {
			// Same as the overload above with GB2312 fixed; the caller's stream is closed when the
			// method returns.
			isr = new InputStreamReader(is,"GB2312");
			properties.load(isr);
			return properties;
		} catch (Exception e) {
			Log.error(e);
		}finally{
			if(isr != null){
				try {
					isr.close();
				} catch (IOException e) {
					Log.error(e);
				}
			}
		}
		return null;
	}
	
	/**
	 * 获取指定的Assest目录下的资源文件
	 */
	public static Drawable getAssestDrawable(Context context,String imageName){
		Drawable imgDrawable = null;
		try{
		    AssetManager assetManager = context.getAssets();
		    // imageName is relative to the assets root, e.g. icons/a.png; any failure, including a
		    // missing asset, returns null.
		    imgDrawable = Drawable.createFromStream(assetManager.open(imageName), null);
		}catch(Exception e){
		}
		return imgDrawable;
	}
}
