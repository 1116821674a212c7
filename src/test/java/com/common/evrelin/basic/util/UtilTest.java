/*
 * Checks Util's file and device helpers under Robolectric: image thumbnails, compression and EXIF
 * rotation, the mobile-network check, screen-fitted decoding, asset copying and deletion, and
 * rewriting map settings into a config XML. Each test works in a fresh TemporaryFolder. jpeg
 * writes a blank JPEG of a given size and then sets its EXIF orientation, and size decodes a file
 * again to read its width and height.
 */
package com.common.evrelin.basic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;

import com.common.evrelin.basic.map.data.GisData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.w3c.dom.Element;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The bitmap is compressed at quality 90 and the file is closed before ExifInterface opens it.
	 * saveAttributes then writes the orientation tag into that file.
	 */
	private String jpeg(String name, int width, int height, int exifOrientation) throws Exception {
		File f = new File(tmp.getRoot(), name);
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ExifInterface exif = new ExifInterface(f.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(exifOrientation));
		exif.saveAttributes();
		return f.getPath();
	}

	/**
	 * Returns {width, height} of the decoded bitmap.
	 */
	private static int[] size(String path) {
		Bitmap b = BitmapFactory.decodeFile(path);
		return new int[] { b.getWidth(), b.getHeight() };
	}

	@Test
	public void imagesAreThumbnailedCompressedAndTurnedUpright() throws Exception {
		// Directories are passed as strings ending in "/", separate from the file name, and
		// results are read back from out plus that name.
		String dir = tmp.getRoot().getPath() + "/";
		String out = dir + "out/";
		jpeg("wide.jpg", 400, 200, ExifInterface.ORIENTATION_NORMAL);
		jpeg("turned.jpg", 400, 200, ExifInterface.ORIENTATION_ROTATE_90);

		// The 400×200 source is thumbnailed to 50×50.
		Bitmap thumb = Util.getThumbnail(dir + "wide.jpg", 50);
		assertEquals(50, thumb.getWidth());
		assertEquals(50, thumb.getHeight());
		assertTrue(Util.compressFile(RuntimeEnvironment.getApplication(), dir, out, "wide.jpg"));
		// compressFile keeps the source width of 400.
		assertEquals(400, size(out + "wide.jpg")[0]);
		// turned.jpg is stored as 400×200 with a rotate-90 tag. With arguments 100 and 50 it comes
		// out 50 wide and 100 tall, both turned upright and scaled.
		assertTrue(Util.compressScaleFile(dir, out, "turned.jpg", 100, 50));
		int[] turned = size(out + "turned.jpg");
		assertEquals(50, turned[0]);
		assertEquals(100, turned[1]);
		// A source file that does not exist gives false.
		assertFalse(Util.compressFile(RuntimeEnvironment.getApplication(), dir, out, "none.jpg"));
		// A device decodes no bitmap from text; the stand-in is told to do the same
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Files.write(new File(dir, "note.jpg").toPath(), "no image".getBytes("UTF-8"));
		assertFalse(Util.compressFile(RuntimeEnvironment.getApplication(), dir, out, "note.jpg"));
		// A failed decode writes no output file.
		assertFalse(new File(out + "note.jpg").exists());
	}

	@Test
	public void aWifiOnlyDeviceHasNoMobileData() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the mobile NetworkInfo set to null, checkNetworkInfo(context, true) must return
		// false.
		Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertFalse(Util.checkNetworkInfo(context, true));
	}

	@Test
	public void anUnturnedPhotoIsShownNoWiderThanTheScreen() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// The image is four times the screen's width and twice its height, with normal
		// orientation. The decoded bitmap must be no wider than widthPixels.
		String wide = jpeg("wide.jpg", dm.widthPixels * 4, dm.heightPixels * 2, ExifInterface.ORIENTATION_NORMAL);
		assertTrue(Util.getImageBitmap(activity, wide).getWidth() <= dm.widthPixels);
	}

	@Test
	public void assetsAreCopiedReadAndDeleted() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File dir = tmp.newFolder("copy");
		// config.ini comes from the test assets, and its versionUrl points at the local server on
		// port 18080.
		Util.copyAssetsFile(context, "config.ini", dir + "/config.ini");
		Properties config = Util.getProperties(new FileInputStream(dir + "/config.ini"));
		assertEquals("http://127.0.0.1:18080/app/version", config.getProperty("versionUrl"));

		Util.copyAssetsFolder(context, "media", dir + "/media");
		for (String name : context.getAssets().list("media")) {
			// Each copied file's length must equal the byte count that available() reports for the
			// matching asset.
			assertEquals(context.getAssets().open("media/" + name).available(), new File(dir, "media/" + name).length());
		}
		// deleteDir removes the folder together with its copied contents and returns true.
		assertTrue(Util.deleteDir(dir.getPath()));
		assertFalse(dir.exists());
	}

	@Test
	public void updateXmlWritesTheExtentAndUrls() throws Exception {
		File xml = tmp.newFile("config.xml");
		// The file starts with an old mapURL value and an unrelated queryUrl element that must
		// survive the update.
		Files.write(xml.toPath(), "<config><mapUrl mapURL=\"old\"/><queryUrl url=\"q\"/></config>".getBytes("UTF-8"));
		GisData gis = new GisData();
		gis.setxMin(1.5);
		gis.setxMax(2.5);
		gis.setyMin(-3);
		gis.setyMax(4);
		gis.setBaseMapUrl("http://127.0.0.1/base");
		gis.setGsMapUrl("http://127.0.0.1/gs");
		gis.setShadowMapUrl("http://127.0.0.1/yx");
		Util.updateXML(xml, gis);

		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
		Element map = (Element) root.getElementsByTagName("mapUrl").item(0);
		assertEquals("1.5", map.getAttribute("xmin"));
		// yMax was set from the int 4 and is written as "4.0", the string form of a double.
		assertEquals("4.0", map.getAttribute("ymax"));
		assertEquals("http://127.0.0.1/base", map.getAttribute("mapURL"));
		assertEquals("http://127.0.0.1/gs", map.getAttribute("gsMapUrl"));
		assertEquals("http://127.0.0.1/yx", map.getAttribute("yxMapUrl"));
		// Elements other than mapUrl are left as they were.
		assertEquals("q", ((Element) root.getElementsByTagName("queryUrl").item(0)).getAttribute("url"));
	}
}
