package com.common.evrelin.basic.arch;

import static com.common.evrelin.basic.TestViews.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	@Test
	public void dialogRowsImageBackKeyAndSwitchTellTheirCallers() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		List<Integer> picked = new ArrayList<Integer>();
		ModalDialog dialog = new ModalDialog(activity);
		dialog.setTitle("请选择操作");
		dialog.setDialogAcquire(picked::add);
		dialog.reloadViewUI(new LinkedList<String>(Arrays.asList("查看", "删除", "取消")));
		View title = withText(dialog.getWindow().getDecorView(), "请选择操作");
		ViewGroup rows = (ViewGroup) title.getParent();
		// Title, then a divider before each row.
		assertEquals("删除", ((TextView) rows.getChildAt(4)).getText().toString());
		rows.getChildAt(4).performClick();
		assertEquals(Arrays.asList(1), picked);
		assertFalse(dialog.isShowing());

		int[] backs = new int[1];
		CustImageView image = new CustImageView(activity);
		image.setBackCallback(() -> backs[0]++);
		image.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		image.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		image.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(1, backs[0]);

		List<Boolean> changes = new ArrayList<Boolean>();
		SwitchButton button = new SwitchButton(activity);
		button.setOnCheckedChangeListener((b, checked) -> changes.add(checked));
		button.performClick();
		button.performClick();
		assertEquals(Arrays.asList(true, false), changes);
		assertFalse(button.isChecked());
	}
}
