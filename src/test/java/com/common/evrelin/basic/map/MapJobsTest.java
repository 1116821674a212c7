/*
 * Drives GisMapView through MapHostActivity under Robolectric, one test per map job: layer
 * stacking and toolbar, extent refresh into a config file, the menu, circle, box, point, keyword
 * and general queries, detail callouts, measuring and the position helpers. The helpers turn map
 * coordinates into screen pixels from the current extent and send touch events. They find views
 * across every window the shadow window manager holds, and poll with waitFor for results that show
 * up later. The helpers are package-static so MapRulesTest reuses them.
 */
package com.common.evrelin.basic.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.common.evrelin.basic.TestViews;
import com.common.evrelin.basic.map.data.ActionData;
import com.common.evrelin.basic.map.view.CircleSearchView;
import com.common.evrelin.basic.map.view.ResultShowView;
import com.common.evrelin.basic.map.view.TreeResultShowView;
import com.esri.core.geometry.Polyline;
import com.esri.core.symbol.TextSymbol;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import stubserver.MapEndpoints;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.Callable;

/** The map jobs, each run as a host app runs them. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

	static MapHostActivity start(Intent intent) {
		// An intent may be null; setup().visible() runs the full create-to-resume cycle, and the
		// idle lets posted main-thread work finish before the test looks.
		MapHostActivity a = Robolectric.buildActivity(MapHostActivity.class, intent).setup().visible().get();
		idle();
		return a;
	}

	/** Starts the host and waits for the category table it downloads on first start. */
	static MapHostActivity startWithTables() throws Exception {
		final MapHostActivity a = start(null);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Before the table exists this query can throw; waitFor treats any
				// RuntimeException as not done yet, so startWithTables returns only once SBLB
				// holds at least one row.
				Cursor c = a.map.getDatabase().rawQuery("SELECT COUNT(*) FROM SBLB", null);
				c.moveToFirst();
				int n = c.getInt(0);
				c.close();
				return n > 0;
			}
		});
		return a;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// At most 1200 rounds of idle, check and a 25 ms sleep, so about 30 s of sleeping before
		// the AssertionError.
		for (int i = 0; i < 1200; i++) {
			idle();
			try {
				if (done.call()) {
					return;
				}
			} catch (RuntimeException notYet) {
				// not there yet
			}
			// The sleep lets work on other threads move on before the next idle and check.
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	static float[] screen(MapView mv, double x, double y) {
		Envelope e = new Envelope();
		mv.getExtent().queryEnvelope(e);
		// Maps linearly from the current extent to pixels, with y flipped because screen y grows
		// downward. With x from 500000 to 501000 over a 500 px width, x 500300 gives 150 px; with
		// y from 3400400 to 3401400 over 500 px, y 3401100 gives (3401400 - 3401100) / 1000 * 500
		// = 150 px.
		return new float[] { (float) ((x - e.getXMin()) / (e.getXMax() - e.getXMin()) * mv.getWidth()),
				(float) ((e.getYMax() - y) / (e.getYMax() - e.getYMin()) * mv.getHeight()) };
	}

	private static void touch(MapView mv, int action, float[] p) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same; recycle returns the event to the pool once
		// dispatch has returned.
		MotionEvent ev = MotionEvent.obtain(t, t, action, p[0], p[1], 0);
		mv.dispatchTouchEvent(ev);
		ev.recycle();
	}

	static void tap(GisMapView map, double x, double y) {
		float[] p = screen(map.getMapView(), x, y);
		// A down and an up at the same pixel, with no move between them.
		touch(map.getMapView(), MotionEvent.ACTION_DOWN, p);
		touch(map.getMapView(), MotionEvent.ACTION_UP, p);
	}

	/** Drags in screen pixels through the given points (first = down, last = up). */
	static void drag(GisMapView map, float[]... points) {
		// points needs at least one entry; with a single point this is a down and an up with no
		// moves.
		touch(map.getMapView(), MotionEvent.ACTION_DOWN, points[0]);
		for (int i = 1; i < points.length; i++) {
			touch(map.getMapView(), MotionEvent.ACTION_MOVE, points[i]);
		}
		touch(map.getMapView(), MotionEvent.ACTION_UP, points[points.length - 1]);
	}

	static List<View> windows(Context c) {
		// These are the views added to the window manager, so panels and dialogs shown as separate
		// windows are found as well as the activity's own tree.
		ShadowWindowManagerImpl wm = Shadow.extract(c.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	static <T extends View> T find(View root, Class<T> type) {
		return TestViews.find(root, type, v -> true);
	}

	static <T extends View> T window(Context c, Class<T> type) {
		// Returns the first match in window order, or null when no window holds one.
		for (View v : windows(c)) {
			T found = find(v, type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** All texts under a view, joined by "|". */
	static String texts(View v) {
		// Each TextView, EditText included, adds its text and a "|"; groups recurse depth first in
		// child order, and any other view adds nothing. A row of "1" and "F-0003" gives
		// "1|F-0003|".
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	static Envelope extent(GisMapView map) {
		Envelope e = new Envelope();
		map.getMapView().getExtent().queryEnvelope(e);
		return e;
	}

	static int graphics(GisMapView map) {
		// Counts graphics only on the value graphics layer.
		return map.getValueGraphicLayer().getGraphicIDs().length;
	}

	@Test
	public void mapStacksLayersZoomsToExtentAndToolbarWorks() {
		MapHostActivity a = start(null);
		GisMapView map = a.map;
		Layer[] layers = map.getMapView().getLayers();
		// The order is base, image, the host's extra layer, pipe, then the graphics layer.
		assertEquals(5, layers.length);
		assertTrue(((ArcGISTiledMapServiceLayer) layers[0]).getUrl().endsWith("/base/MapServer"));
		assertTrue(((ArcGISTiledMapServiceLayer) layers[1]).getUrl().endsWith("/image/MapServer"));
		// The image layer starts hidden; toolbar child 3 turns it on below.
		assertFalse(layers[1].isVisible());
		// the host's added layer lies between the image and the pipe layers
		assertTrue(((ArcGISTiledMapServiceLayer) layers[2]).getUrl().endsWith("/roads/MapServer"));
		assertTrue(((ArcGISTiledMapServiceLayer) layers[3]).getUrl().endsWith("/pipe/MapServer"));
		assertTrue(layers[4] instanceof GraphicsLayer);
		assertEquals(500000, extent(map).getXMin(), 0);
		assertEquals(3401400, extent(map).getYMax(), 0);
		assertEquals(1, a.loads);

		// The toolbar is the map's child 1; the child indices follow the comments on each click.
		ViewGroup bar = (ViewGroup) map.getChildAt(1);
		bar.getChildAt(3).performClick(); // image layer
		assertTrue(layers[1].isVisible());
		// Moving to (0, 0) first makes the full-extent check show a real reset back to xMin
		// 500000.
		map.getMapView().centerAt(new Point(0, 0), false);
		bar.getChildAt(1).performClick(); // full extent
		assertEquals(500000, extent(map).getXMin(), 0);
		// Gives clear something to remove, so the count of 0 means clear dropped it.
		map.showPosition(new Point(500500, 3400900));
		bar.getChildAt(4).performClick(); // clear
		assertEquals(0, graphics(map));
		bar.getChildAt(2).performClick(); // reload
		assertEquals(5, map.getMapView().getLayers().length);
		// Reload rebuilds the stack of five and keeps the image layer visible.
		assertTrue(map.getMapView().getLayers()[1].isVisible());
	}
	/** Group texts of the result tree on screen. */
	static String groups(Context c) {
		ExpandableListView list = window(c, TreeResultShowView.class) == null ? null
				: find(window(c, TreeResultShowView.class), ExpandableListView.class);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			// With no convertView each group view is built fresh; a group of one reads as its name
			// then " (1)", e.g. "name| (1)|".
			sb.append(texts(adapter.getGroupView(i, false, null, list)));
		}
		return sb.toString();
	}

	static void clickChild(Context c, int group, int child) {
		ExpandableListView list = find(window(c, TreeResultShowView.class), ExpandableListView.class);
		// The group must be expanded first: a child of a collapsed group has no flat position, and
		// getFlatListPosition gives -1.
		list.expandGroup(group);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		// The view argument may be null; the flat position alone selects the child row the click
		// goes to.
		list.performItemClick(null, flat, 0);
	}

	static Callable<Boolean> shown(final Context c, final Class<? extends View> type) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return window(c, type) != null;
			}
		};
	}

	static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Compared as text.equals(...), so a null latest toast simply reads as not yet.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** A single-point query at the hydrant, its result tree on screen. */
	static MapHostActivity hydrantQueried(MapHostActivity a) throws Exception {
		// Point-query mode first, then a tap on the hydrant's coordinates; returns once the result
		// tree window exists.
		a.map.checkPoint();
		tap(a.map, 500300, 3401100);
		waitFor(shown(a, TreeResultShowView.class));
		return a;
	}

	@Test
	public void extentIsRefreshedFromServiceAndWrittenToConfig() throws Exception {
		final File config = File.createTempFile("config", ".xml");
		// The config starts with a 0 to 1 extent and an empty mapURL, so the values asserted below
		// can only come from the refresh.
		Files.write(config.toPath(), "<config><mapUrl xmin=\"0\" xmax=\"1\" ymin=\"0\" ymax=\"1\" mapURL=\"\"/></config>".getBytes("UTF-8"));
		final MapHostActivity a = start(new Intent(RuntimeEnvironment.getApplication(), MapHostActivity.class)
				.putExtra("config", config.getPath()));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Polls for an exact match because the refreshed extent arrives after start.
				return extent(a.map).getXMin() == 499500;
			}
		});
		assertEquals(3401600, extent(a.map).getYMax(), 0);
		String xml = new String(Files.readAllBytes(config.toPath()), "UTF-8");
		// The values are written as Java doubles ("499500.0"), and the base service URL fills
		// mapURL.
		assertTrue(xml, xml.contains("xmin=\"499500.0\"") && xml.contains("ymax=\"3401600.0\"") && xml.contains("/base/MapServer"));
	}

	@Test
	public void menuShowsAllowedItemsAndHostActionsAndStartsMode() {
		MapHostActivity a = start(null);
		GisMapView map = a.map;
		// Allows items 1, 3 and 5; the menu then also shows the host's action and a last fixed
		// item.
		map.setInitMenuAction("1;3;5", false);
		final boolean[] hostClicked = { false };
		ArrayList<ActionData> actions = new ArrayList<ActionData>();
		actions.add(new ActionData("导航", 20, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hostClicked[0] = true;
			}
		}));
		map.setActionList(actions);
		((ViewGroup) map.getChildAt(1)).getChildAt(0).performClick();
		// The menu opens as a popup window, read from the shadow application.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("周边查询|单点查询|测距|导航|设置|", texts(menu));
		// No view with id 2 is built because 2 is not in "1;3;5".
		assertNull(menu.findViewById(2));
		// The host item is found by the id it was given (20), and its listener runs.
		menu.findViewById(20).performClick();
		assertTrue(hostClicked[0]);
		menu.findViewById(3).performClick();
		// Item 3 switches the touch listener into the POINT type.
		assertEquals("POINT", map.getGisMapOnTouchListener().getType());
	}

	/** Starts the circle query with a tap at (x, y); returns its panel. */
	static CircleSearchView circleAt(MapHostActivity a, double x, double y) {
		// manualPoint arms the tap that places the circle's centre; the panel comes from its own
		// window.
		a.map.manualPoint();
		tap(a.map, x, y);
		return window(a, CircleSearchView.class);
	}

	// Results as a tree; a pipe group shows its summed length.
	@Test
	public void circleQueryFindsFeaturesInTheCircle() throws Exception {
		MapHostActivity a = startWithTables();
		GisMapView map = a.map;
		CircleSearchView panel = circleAt(a, 500200, 3401000);
		panel.getSeekBar().setProgress(5);
		// Progress 5 shows 50.0, and the map zooms to an extent 100 wide, twice that radius.
		assertEquals("50.0米", panel.getRadiusView().getText().toString());
		Envelope e = extent(map);
		assertEquals(100, e.getXMax() - e.getXMin(), 0.01);
		assertEquals(2, graphics(map));
		((View) panel.getRadiusView().getParent()).performClick();
		waitFor(shown(a, TreeResultShowView.class));
		assertEquals("阀门| (1)|供水管线| (400.0)|", groups(a));
	}

	// Results as a paged list.
	@Test
	public void boxQueryListsFeaturesInTheBox() throws Exception {
		MapHostActivity a = startWithTables();
		GisMapView map = a.map;
		// The preference is committed before the query starts so the map reads it when it shows
		// the results.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putInt("access.result.show", 2).commit();
		map.areaQuery();
		MapView mv = map.getMapView();
		float[] from = screen(mv, 500350, 3400850);
		float[] to = screen(mv, 500450, 3400750);
		// The midpoint gives one move between down and up, so the gesture draws a box from
		// (500350, 3400850) to (500450, 3400750).
		drag(map, from, new float[] { (from[0] + to[0]) / 2, (from[1] + to[1]) / 2 }, to);
		waitFor(shown(a, ResultShowView.class));
		String rows = texts(find(window(a, ResultShowView.class), ListView.class));
		// Each row reads as serial number, keyword and category.
		assertTrue(rows, rows.contains("1|F-0003|阀门|") && rows.contains("2|GX-0005|供水管线|"));
		// One back press runs the panel's back action once, and the panel takes it.
		ResultShowView panel = window(a, ResultShowView.class);
		// One-element arrays let the lambdas change a count that the test reads afterwards.
		int[] backs = new int[1];
		panel.setBackCallback(() -> backs[0]++);
		assertTrue(back(panel));
		assertEquals(1, backs[0]);
	}

	/** One press of the back key on a view: true when the view took both events. */
	static boolean back(View v) {
		// The non-short-circuit & sends the up event even when the down is not taken, and the
		// result is true only if both were taken.
		return v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
				& v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void pointQueryShowsTheTappedFeatureOrNothingFound() throws Exception {
		MapHostActivity a = hydrantQueried(startWithTables());
		GisMapView map = a.map;
		// The hydrant tap gives a single group holding one feature.
		assertEquals("消火栓| (1)|", groups(a));
		TreeResultShowView panel = window(a, TreeResultShowView.class);
		int[] backs = new int[1];
		panel.setBackCallback(() -> backs[0]++);
		// Only the callback count is checked here, not whether the panel took the key.
		back(panel);
		assertEquals(1, backs[0]);
		map.checkPoint();
		// No feature lies at this point, so the query ends in a toast instead of a panel.
		tap(map, 500900, 3401300);
		waitFor(toast("未查询到相关信息!"));
	}

	// Keyword point query for the host.
	@Test
	public void keywordPointQueryHandsResultsToHost() throws Exception {
		MapHostActivity a = startWithTables();
		GisMapView map = a.map;
		final List<Object> got = new ArrayList<Object>();
		map.setGisQueryCallback(new GisMapView.GisQueryCallback() {
			@Override
			public ArrayList<HashMap<String, Object>> initQueryResult(ArrayList<HashMap<String, Object>> result, boolean isSblb) {
				for (HashMap<String, Object> row : result) {
					// Records each row's keywords with the isSblb flag; returning result unchanged
					// hands the same rows back.
					got.add(row.get("keywords") + "/" + isSblb);
				}
				return result;
			}
		});
		// Setting the map type directly puts the touch listener in keyword point mode without
		// going through the menu.
		map.setMapType("SJSBPOINT");
		tap(map, 500600, 3401000);
		waitFor(shown(a, TreeResultShowView.class));
		assertEquals("[F-0002/true, GX-0003/true]", got.toString());
		assertEquals("SJSBPOINT", map.getGisMapOnTouchListener().getType());
	}

	@Test
	public void resultRowDrillsDownToDetailCallout() throws Exception {
		MapHostActivity a = hydrantQueried(startWithTables());
		GisMapView map = a.map;
		// The first row of the first group, the hydrant.
		clickChild(a, 0, 0);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.map.getCallout().isShowing();
			}
		});
		// The drill-down keeps the chosen feature, and its sblb names the group it came from.
		assertEquals("消火栓", map.getSpatialFeature().sblb);
		String callout = texts(map.getCallout().getContent());
		assertTrue(callout, callout.contains("详细属性") && callout.contains("关键字: XHS-0001") && callout.contains("加载全部"));
		// A single graphic marks the feature shown in the callout.
		assertEquals(1, graphics(map));
	}

	@Test
	public void generalQueryGroupsNamesByTypeAndShowsPosition() throws Exception {
		MapHostActivity a = start(null);
		GisMapView map = a.map;
		// General query reads its names from the URL set through setInitInfoUrl, so it is pointed
		// at QUERY_PATH before the dialog opens.
		map.setInitInfoUrl(MapHostActivity.HOST + MapEndpoints.QUERY_PATH + "?ConnSection=PropDBConn", false);
		map.generalQuery();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The keyword is typed into the dialog's EditText; the positive button runs the query.
		find(dialog.getWindow().getDecorView(), EditText.class).setText("人民");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(shown(a, TreeResultShowView.class));
		assertEquals("道路| (1)|公园| (1)|", groups(a));
		clickChild(a, 1, 0);
		// Clicking the second group's first row centres the map on that feature at (500700,
		// 3400700) and marks it with one graphic.
		assertEquals(500700, extent(map).getCenter().getX(), 1e-6);
		assertEquals(3400700, extent(map).getCenter().getY(), 1e-6);
		assertEquals(1, graphics(map));
	}

	/** The text of the last TextSymbol on the map. */
	static String mapText(GisMapView map) {
		GraphicsLayer gl = map.getValueGraphicLayer();
		String text = null;
		// Graphics are walked in ID order and each later TextSymbol overwrites the earlier one;
		// the result is null if there is none.
		for (int id : gl.getGraphicIDs()) {
			if (gl.getGraphic(id).getSymbol() instanceof TextSymbol) {
				text = ((TextSymbol) gl.getGraphic(id).getSymbol()).getText();
			}
		}
		return text;
	}

	@Test
	public void measureGivesLengthAndArea() {
		MapHostActivity a = start(null);
		GisMapView map = a.map;
		MapView mv = map.getMapView();
		// 12.5 m a pixel
		mv.setExtent(new Envelope(500000, 3400000, 500000 + 12.5 * mv.getWidth(), 3400000 + 12.5 * mv.getHeight()));
		// With toasts on, the length comes back as a toast; for the polygon they are off and the
		// area is read from the map's text symbol.
		map.setToast(true);
		map.initPolyline();
		// From x 10 to 106 is 96 px, and 96 × 12.5 = 1200, shown as 1.200 with its unit.
		drag(map, new float[] { 10, 100 }, new float[] { 50, 100 }, new float[] { 106, 100 });
		assertEquals("1.200公里", ShadowToast.getTextOfLatestToast());
		map.setToast(false);
		map.initPolygon();
		// The polygon is 80 by 40 px, that is 1000 by 500 = 500000 square units.
		drag(map, new float[] { 10, 10 }, new float[] { 90, 10 }, new float[] { 90, 50 }, new float[] { 10, 50 });
		assertEquals("500000.000平方米", mapText(map));
	}

	@Test
	public void positionHelpersDrawAndZoom() {
		MapHostActivity a = start(null);
		GisMapView map = a.map;
		Polyline line = new Polyline();
		line.startPath(500000, 3400000);
		line.lineTo(500300, 3400400);
		// The line spans (500000, 3400000) to (500300, 3400400); with 50 the view becomes that
		// envelope grown by 50 on each side, so xMin 499950 and yMax 3400450, plus one graphic.
		map.locationPtInMap(map.getMapView(), line, -1, map.getValueGraphicLayer(), 50);
		Envelope e = extent(map);
		assertEquals(499950, e.getXMin(), 0);
		assertEquals(3400450, e.getYMax(), 0);
		assertEquals(1, graphics(map));
		map.showPosition(new Point(500100, 3400100));
		// The point is shown in a tiny extent whose xMax lies 0.1 beyond it, and the graphic count
		// stays 1, so the line's graphic was replaced.
		assertEquals(500100.1, extent(map).getXMax(), 1e-6);
		assertEquals(1, graphics(map));
	}
}

