/*
 * Launches the app from its launcher intent through the portal to HomeActivity, then checks what
 * startup leaves behind. That includes a newly created database file with an empty report table,
 * the version and update URL in AppInstance, and the report tab selected with a ReportView first
 * in the centre. It also checks for a non-empty .log file under the log folder.
 */
package com.evrelin.license.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.common.evrelin.basic.database.DBController;
import com.common.evrelin.basic.database.provider.DataProvider;
import com.common.evrelin.basic.log.Log;
import com.evrelin.license.report.activity.HomeActivity;
import com.evrelin.license.report.define.PathDefine;
import com.evrelin.license.report.view.ReportView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherPortalLoadsDataAndOpensHomeOnReportTab() throws Exception {
		// The logger is static: an earlier test in this JVM installed it, and "clear cache" may have removed its
		// folder. Start the log afresh, as a new process does.
		Log.close();
		// Calling onCreate again installs the logger afresh after Log.close.
		RuntimeEnvironment.getApplication().onCreate();
		HomeActivity home = AppRunner.startHome();

		assertTrue(new File(PathDefine.DBNAME).isFile());
		// The table exists but holds no rows, because startPortal deleted the old database before
		// launch.
		assertEquals("0", DataProvider.getResultFromSql(DBController.getInstance().getDatabase(),
				"SELECT COUNT(*) FROM PDA_REPORTINFO"));
		// Version code 1 is the value given in the manifest.
		assertEquals(1, AppInstance.getInstance().getVersionCode());
		assertNotNull(AppInstance.getInstance().getUpdateUrl());
		assertTrue(((RadioButton) home.findViewById(R.id.home_bottom_report_rbtn)).isChecked());
		LinearLayout center = home.findViewById(R.id.home_center_llt);
		assertTrue(center.getChildAt(0) instanceof ReportView);
		// Files.walk holds the directory open, so it sits in try-with-resources.
		try (Stream<Path> logs = Files.walk(new File(PathDefine.INITIALDIR + "/log").toPath())) {
			assertTrue(logs.anyMatch(p -> p.toString().endsWith(".log") && p.toFile().length() > 0));
		}
	}
}
