/*
 * Robolectric tests that install a logger through the LoggerTrace.LogSetting overloads in a
 * temporary folder, write through the static Log methods, close it and read the files back.
 * Log.close runs before and after each test, since onlyTheFirstSettingIsInstalled shows that a
 * later setting is ignored while one is installed. logAt builds the expected dated file name with
 * SimpleDateFormat from the time taken just after setup and checks one file under each level
 * folder. The concurrency test repeats its run for the types 0, 1 and 2 and checks every entry
 * line.
 */
package com.common.evrelin.basic.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.common.evrelin.basic.define.LogType;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class LoggerTraceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The app's Application installs its own logger first. */
	@Before
	@After
	public void closeLog() {
		// Without this a logger left from an earlier test would keep receiving the lines, and the
		// new setting would be ignored.
		Log.close();
	}

	/** Sets up the layout in a new folder, logs an info and an error line, and reads each level's file back. */
	private String[] logAt(int type, String datedPath) throws Exception {
		File dir = tmp.newFolder();
		LoggerTrace.LogSetting("tag", dir.getPath(), "app.log", type, true, 5);
		Date now = new Date();
		Log.info("hello");
		Log.error("failed", "disk");
		Log.close();
		// Quoted parts of the pattern are literal, so "'app.log'" gives app.log and
		// "yyyy/MM/'app'dd'.log'" gives year and month folders holding app plus the two-digit day
		// and .log.
		String dated = new SimpleDateFormat(datedPath).format(now);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(now);
		String info = read(new File(dir, "Info/" + dated));
		String error = read(new File(dir, "Error/" + dated));
		// Each entry starts with its level in brackets and then a timestamp that begins with the
		// day.
		assertTrue(info, info.startsWith("[Info]-[" + day));
		assertTrue(info, info.contains("]: hello"));
		assertTrue(error, error.startsWith("[Error]-[" + day));
		return new String[] { info, error };
	}

	private static String read(File f) throws Exception {
		assertTrue(f.getPath(), f.isFile());
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void traceWritesOneFilePerLevel() throws Exception {
		// Type 0 keeps the plain file name under each level folder.
		String error = logAt(0, "'app.log'")[1];
		// Extra arguments to error go on an indented next line after the message.
		assertTrue(error, error.contains("]: failed\n        [Object]:disk"));
	}

	@Test
	public void singleFileLoggerWritesOneFilePerDay() throws Exception {
		logAt(LogType.SINGLEFILELOG, "yyyy/MM/'app'dd'.log'");
	}

	@Test
	public void multiFileLoggerWritesOneFilePerHour() throws Exception {
		logAt(LogType.MULTIFILELOG, "yyyy/MM/dd/'app'HH'.log'");
	}

	@Test
	public void theFourArgumentSettingSplitsByLevel() throws Exception {
		File dir = tmp.newFolder();
		// This overload is given a name without an extension yet still splits by level into
		// Info/app.log.
		LoggerTrace.LogSetting(dir.getPath(), "app", true, 5);
		Log.info("hello");
		String info = read(new File(dir, "Info/app.log"));
		assertTrue(info, info.contains("]: hello"));
	}

	/** Two threads log at once at two levels; each entry keeps its level, file and timestamp. */
	@Test
	public void concurrentEntriesKeepTheirLevels() throws Exception {
		final int n = 1000;
		// Each pass uses a fresh folder and its own logger so files from the previous type do not
		// mix in.
		for (int type = 0; type <= 2; type++) {
			File dir = tmp.newFolder();
			LoggerTrace.LogSetting("tag", dir.getPath(), "app", type, true, 5);
			Thread error = new Thread(() -> {
				for (int i = 0; i < n; i++)
					Log.error("Error " + i);
			});
			error.start();
			for (int i = 0; i < n; i++)
				Log.debug("Debug " + i);
			error.join();
			Log.close();
			for (String level : new String[] { "Error", "Debug" }) {
				StringBuilder all = new StringBuilder();
				// The walk is recursive because some types nest dated subfolders under the level
				// folder.
				for (Path f : Files.walk(new File(dir, level).toPath()).filter(Files::isRegularFile).toArray(Path[]::new))
					all.append(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
				// Every line starting with a bracket counts as an entry; each must be a whole
				// entry of this level, so a line split or merged by the other thread fails here.
				Matcher entry = Pattern.compile("(?m)^\\[.*").matcher(all);
				int good = 0;
				while (entry.find()) {
					assertTrue(type + ": " + entry.group(), entry.group().matches("\\[" + level
							+ "\\]-\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\]: " + level + " \\d+"));
					good++;
				}
				// Exactly n well-formed entries per level means none was lost or written to the
				// other level's files.
				assertEquals(type + " " + level, n, good);
			}
		}
	}

	@Test
	public void onlyTheFirstSettingIsInstalled() throws Exception {
		File first = tmp.newFolder();
		// With this setting every level goes into first.log at the top of the folder, which also
		// holds a started entry written at setup.
		LoggerTrace.LogSetting("tag", first.getPath(), "first", 0, false, 5);
		LoggerTrace.LogSetting("tag", tmp.newFolder().getPath(), "second", 0, false, 5);
		Log.verbose("next");
		Log.warning("kept");
		// The second setting's folder gets nothing, and the first folder holds that one file only.
		assertEquals(1, first.list().length);
		String log = read(new File(first, "first.log"));
		assertTrue(log, log.contains("]: started") && log.contains("]: next") && log.contains("]: kept"));
	}
}
