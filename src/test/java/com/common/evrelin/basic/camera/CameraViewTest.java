/*
 * Robolectric tests that fill in a CameraView hosted by a bare Activity and check what it hands to
 * its callback. form() builds the view with one three-choice type and one remark. It counts
 * photoGraph calls in photoGraphs and copies the map given to cameraSave into saved, and the tests
 * then assert on these two fields. The helpers find widgets only by child position, so any change
 * to CameraView's layout order breaks them.
 */
package com.common.evrelin.basic.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.evrelin.basic.data.SpinnerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CameraViewTest {

	/**
	 * JUnit builds a new instance for each test, so this count starts at 0 and saved starts at
	 * null in every test.
	 */
	private int photoGraphs;
	private HashMap<String, Object> saved;

	private CameraView form() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		CameraView view = new CameraView(activity);
		activity.setContentView(view);
		view.setCallback(new CameraView.Callback() {
			@Override
			public void photoGraph() {
				photoGraphs++;
			}

			@Override
			public void cameraSave(HashMap<String, Object> entryMap) {
				// A copy is kept, so the assertions read the map as it was at the moment of the
				// call.
				saved = new HashMap<String, Object>(entryMap);
			}
		});
		SpinnerData type = new SpinnerData();
		type.setSpinnerName("类型");
		type.setEntries(new String[] {"无证", "过期", "其他"});
		// Entries and values pair by index: choosing item 1, "过期", should save "2".
		type.setEntryVlaues(new String[] {"1", "2", "3"});
		view.setType(type);
		view.setRemarkList(new ArrayList<String>(Arrays.asList("备注")));
		return view;
	}

	// Children: gallery, remark rows, type rows, button row; each row holds a label and the field.
	private static TextView field(CameraView view, int section) {
		// For section 1 the field is the remark EditText; for section 2 it is the type chooser
		// text.
		LinearLayout row = (LinearLayout) ((LinearLayout) view.getChildAt(section)).getChildAt(0);
		return (TextView) row.getChildAt(1);
	}

	private static Button button(CameraView view, int index) {
		return (Button) ((LinearLayout) view.getChildAt(3)).getChildAt(index);
	}

	private static void choose(CameraView view, int which) {
		field(view, 2).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(which);
		// Idling runs the work the click queued on the main looper, so the field shows the choice
		// before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void formShowsImagesAndHandsChoicesAndRemarkToSave() {
		CameraView view = form();
		view.addImageUrl("/sdcard/DCIM/a.jpg");
		view.addImageUrl("/sdcard/DCIM/b.jpg");
		assertEquals(2, ((Gallery) view.getChildAt(0)).getAdapter().getCount());

		button(view, 0).performClick();
		assertEquals(1, photoGraphs);

		choose(view, 1);
		assertEquals("过期", field(view, 2).getText().toString());
		((EditText) field(view, 1)).setText("门口无牌");
		button(view, 1).performClick();
		// Item 1 was chosen, so the map holds its entry value "2" under the spinner name, not the
		// shown text; the remark is keyed by its own label.
		assertEquals("2", saved.get("类型"));
		assertEquals("门口无牌", saved.get("备注"));
	}

	@Test
	public void chooserShowsTheCurrentChoice() {
		CameraView view = form();
		choose(view, 2);
		field(view, 2).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// After item 2 is chosen, reopening the chooser must show that item as checked.
		assertEquals(2, dialog.getListView().getCheckedItemPosition());
	}
}
