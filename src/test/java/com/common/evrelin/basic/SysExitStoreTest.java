package com.common.evrelin.basic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SysExitStoreTest {

	@Test
	public void registeredActivitiesAreFinishedOnExit() {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		Activity report = Robolectric.buildActivity(Activity.class).setup().get();
		SysExitStore store = SysExitStore.getInstance();
		store.addPortal("report", report);
		store.addPortal(home);
		assertSame(home, store.getActivityForName(Activity.class.getName()));

		store.clearPortal("report");
		assertTrue(report.isFinishing());
		assertFalse(home.isFinishing());
		store.clearAll();
		assertTrue(home.isFinishing());
		assertFalse(store.isContain(Activity.class.getName()));
	}
}
