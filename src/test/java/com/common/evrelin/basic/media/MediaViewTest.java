/*
 * Builds a MediaView over a temporary folder with one photo, one video and one audio file and
 * checks the grid. Cells are squares, and clicks start the system viewer or the library's
 * activities with the file path. Long presses offer deletion, and deleteAll empties the folder
 * behind a progress dialog. AsyncTask work runs inline on the calling thread, so whatever the grid
 * does through AsyncTask is done once the main looper idles.
 */
package com.common.evrelin.basic.media;

import static com.common.evrelin.basic.TestViews.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.evrelin.basic.arch.SquareLayout;
import com.common.evrelin.basic.media.adapter.GridAdapter;
import com.common.evrelin.basic.media.data.ItemData;
import com.common.evrelin.basic.media.activity.AudioActivity;
import com.common.evrelin.basic.media.activity.PhotoShowActivity;
import com.common.evrelin.basic.media.activity.VideoPlayActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MediaViewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Activity activity;
	private File dir;
	private MediaView mediaView;

	@Before
	public void setUp() throws Exception {
		// Runs every AsyncTask synchronously on the thread that executes it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.setupActivity(Activity.class);
		dir = tmp.newFolder("DCIM");
		try (FileOutputStream out = new FileOutputStream(new File(dir, "a.jpg"))) {
			// Only a.jpg is a real image; b.mp4 and c.amr are empty files, recognised by name
			// alone.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		new File(dir, "b.mp4").createNewFile();
		new File(dir, "c.amr").createNewFile();
		mediaView = new MediaView(activity, dir.getPath());
		activity.setContentView(mediaView);
		// Idling lets the grid lay out, which gives cells their nonzero size.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ImageView icon(String name) {
		for (int i = 0; i < mediaView.getChildCount(); i++) {
			ViewGroup cell = (ViewGroup) mediaView.getChildAt(i);
			// Child 0 of a cell is the icon and child 1 is the name label, which shows the file
			// name without its extension.
			if (name.equals(((TextView) cell.getChildAt(1)).getText().toString())) {
				return (ImageView) cell.getChildAt(0);
			}
		}
		throw new AssertionError("no cell " + name);
	}


	@Test
	public void gridListsTheFolderAndOpensEachItem() {
		assertEquals(3, mediaView.getChildCount());
		View cell = mediaView.getChildAt(0);
		assertTrue(cell instanceof SquareLayout);
		assertTrue(cell.getWidth() > 0);
		assertEquals(cell.getWidth(), cell.getHeight());
		// The audio cell gets a bitmap icon even though its file is empty.
		assertNotNull(((BitmapDrawable) icon("c").getDrawable()).getBitmap());

		// The system viewer is the default for photos.
		icon("a").performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("image/*", intent.getType());

		// With the system viewer off, a photo opens PhotoShowActivity for a result.
		mediaView.setUseSys(false);
		icon("a").performClick();
		intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(PhotoShowActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(new File(dir, "a.jpg").getPath(), intent.getStringExtra("PHOTOFILEPATH"));

		icon("b").performClick();
		// Video is started with a plain startActivity, not for a result.
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(new File(dir, "b.mp4").getPath(), intent.getStringExtra("VIDEOPATH"));

		icon("c").performClick();
		intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(AudioActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(new File(dir, "c.amr").getPath(), intent.getStringExtra("STRPHOTOPATH"));
		// The default here is true, so false shows the extra was set.
		assertFalse(intent.getBooleanExtra("ISINSERT", true));

		// A long press offers "删除", which deletes the file and drops its cell.
		assertTrue(icon("b").performLongClick());
		Dialog dialog = ShadowDialog.getLatestDialog();
		withText(dialog.getWindow().getDecorView(), "删除").performClick();
		// Idling runs the refresh after deletion, leaving two items.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(dir, "b.mp4").exists());
		assertEquals(2, mediaView.getAdapter().getCount());
	}

	@Test
	public void longPressDoesNotAlsoOpenTheItem() {
		mediaView.setUseSys(false);
		ImageView icon = icon("a");
		long down = SystemClock.uptimeMillis();
		icon.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Holding past the long-press timeout, with 200 ms to spare, fires the long press before
		// the up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		long up = SystemClock.uptimeMillis();
		icon.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
		// The up after the long press did not also count as a click, so nothing was started.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void gridOfAFileOrWithoutItsViewStillShows() {
		// A file path instead of a folder gives an empty grid without failing.
		assertEquals(0, new MediaView(activity, new File(dir, "a.jpg").getPath()).getAdapter().getCount());

		GridAdapter adapter = new GridAdapter(activity);
		ItemData item = new ItemData();
		item.setName("c.amr");
		item.setPath(new File(dir, "c.amr").getPath());
		ArrayList<ItemData> items = new ArrayList<ItemData>();
		items.add(item);
		adapter.setItemList(items);
		// A cell built by the adapter alone, outside MediaView, still shows its name, and a long
		// press on it is not handled.
		ViewGroup cell = (ViewGroup) adapter.getView(0, null, mediaView);
		assertEquals("c", ((TextView) cell.getChildAt(1)).getText().toString());
		assertFalse(cell.getChildAt(0).performLongClick());
	}

	@Test
	public void deleteAllEmptiesTheFolderWithProgress() throws Exception {
		// Enough files to scroll; the grid scrolls while the files are being deleted.
		for (int i = 0; i < 40; i++) {
			// 40 more files plus the 3 from setUp make 43, the count the progress message ends
			// with.
			new File(dir, "d" + i + ".amr").createNewFile();
		}
		mediaView.notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		mediaView.deleteAll();
		// The scroll is issued after deleteAll and before the idle, so the grid scrolls while the
		// deletion is still running.
		mediaView.scrollListBy(mediaView.getHeight());
		shadowOf(Looper.getMainLooper()).idle();

		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The dialog is dismissed once all 43 are deleted; the folder and the adapter are both
		// left empty.
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("已删除:43/43"));
		assertFalse(dialog.isShowing());
		assertEquals("清空完成!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, dir.list().length);
		assertEquals(0, mediaView.getAdapter().getCount());
	}
}
