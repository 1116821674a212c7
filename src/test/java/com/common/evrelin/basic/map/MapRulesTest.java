/*
 * Covers the edge and failure paths under the map jobs. These are a circle query with nothing
 * inside, a circle of zero radius, identify and detail services that fail, adapters that rebind
 * reused rows on a second page or for an empty group, and measuring with the degree-coordinate
 * preference set. Host start-up, taps, drags and polling come from MapJobsTest's static helpers.
 */
package com.common.evrelin.basic.map;

import static com.common.evrelin.basic.map.MapJobsTest.drag;
import static com.common.evrelin.basic.map.MapJobsTest.start;
import static com.common.evrelin.basic.map.MapJobsTest.startWithTables;
import static com.common.evrelin.basic.map.MapJobsTest.tap;
import static com.common.evrelin.basic.map.MapJobsTest.toast;
import static com.common.evrelin.basic.map.MapJobsTest.waitFor;
import static com.common.evrelin.basic.map.MapJobsTest.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

import com.common.evrelin.basic.map.adapter.GeneralPageAdapter;
import com.common.evrelin.basic.map.adapter.GeneralTreeAdapter;
import com.common.evrelin.basic.map.adapter.PageAdapter;
import com.common.evrelin.basic.map.opt.DrawCircleOpt;
import com.common.evrelin.basic.map.view.CircleSearchView;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** Rules and error paths the map jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

	@Test
	public void emptyOrFailedIdentifyShowsNothingFound() throws Exception {
		MapHostActivity a = startWithTables();
		GisMapView map = a.map;
		// A circle with nothing inside keeps its panel open.
		CircleSearchView panel = MapJobsTest.circleAt(a, 500900, 3401300);
		((View) panel.getRadiusView().getParent()).performClick();
		waitFor(toast("未查询到相关信息!"));
		// The empty result shows only a toast, and the circle panel's window stays open.
		assertNotNull(window(a, CircleSearchView.class));
		// A circle of no radius has no extent.
		assertNull(new DrawCircleOpt(map, new Point(500900, 3401300), 0).getEnvelope());
		// An identify service that fails.
		ShadowToast.reset();
		// Toasts were reset just above so the earlier identical toast cannot satisfy the wait. The
		// service name is one the host never uses, and the tap that found the hydrant now ends in
		// the same toast as an empty result.
		map.setQueryUrl(MapHostActivity.SERVICES + "none");
		map.checkPoint();
		tap(map, 500300, 3401100);
		waitFor(toast("未查询到相关信息!"));
	}

	@Test
	public void pagedAndGroupedRowsShowAndGiveOnlyTheirOwnItem() {
		Context c = RuntimeEnvironment.getApplication();
		// A row with a category and a name, then one with neither.
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		items.add(new HashMap<String, Object>());
		items.add(new HashMap<String, Object>());
		items.get(0).put("serialNum", "1");
		items.get(0).put("sblb", "FM");
		items.get(0).put("MC", "人民路");
		items.get(1).put("serialNum", "2");
		// Both adapters share one list; the second row has only serialNum, so on rebind every
		// other field must come out empty.
		PageAdapter paged = new PageAdapter(c, items);
		GeneralPageAdapter general = new GeneralPageAdapter(c, items);
		// Page size 1 at page 0; the row views made here with a null convertView are passed back
		// as convertView on page 1.
		paged.setShowCountAndIndex(1, 0);
		general.setShowCountAndIndex(1, 0);
		View pagedRow = paged.getView(0, null, null);
		View generalRow = general.getView(0, null, null);
		// The second page.
		paged.setShowCountAndIndex(1, 1);
		general.setShowCountAndIndex(1, 1);
		// Positions are relative to the page: position 0 on page index 1 is the list's second row.
		assertSame(items.get(1), paged.getItem(0));
		assertSame(items.get(1), general.getItem(0));
		// "2|||" shows the reused row dropped the first row's category and name, keeping only the
		// serial number.
		assertEquals("2|||", MapJobsTest.texts(paged.getView(0, pagedRow, null)));
		assertEquals("2|||", MapJobsTest.texts(general.getView(0, generalRow, null)));
		// A group with no rows shows no count.
		HashMap<String, ArrayList<HashMap<String, Object>>> groups = new HashMap<String, ArrayList<HashMap<String, Object>>>();
		groups.put("道路", items);
		groups.put("公园", new ArrayList<HashMap<String, Object>>());
		GeneralTreeAdapter tree = new GeneralTreeAdapter(c);
		// Group order comes from this list, not from the HashMap.
		tree.setData(new ArrayList<String>(Arrays.asList("道路", "公园")), groups);
		View group = tree.getGroupView(0, false, null, null);
		// Group 0's view is reused for the empty group, and the count text comes out empty instead
		// of " (0)".
		assertEquals("公园||", MapJobsTest.texts(tree.getGroupView(1, false, group, null)));
	}

	@Test
	public void failedDetailQueryShowsNoData() throws Exception {
		MapHostActivity a = MapJobsTest.hydrantQueried(startWithTables());
		// A detail service path the host never uses, so the detail query fails after the row
		// click.
		a.map.setSearchHeadUrl(MapHostActivity.HOST + "/WebService/None.asmx/Identify?LayerNames", false);
		MapJobsTest.clickChild(a, 0, 0);
		waitFor(toast("未查询到数据！"));
	}

	@Test
	public void degreeCoordinatesScaleMeasureToMetres() {
		MapHostActivity a = start(null);
		GisMapView map = a.map;
		// Committed before measuring so the drag below is read in degrees.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putInt("map.coordinate", 2).commit();
		MapView mv = map.getMapView();
		// 0.0001 degree a pixel
		mv.setExtent(new Envelope(120, 30, 120 + 0.0001 * mv.getWidth(), 30 + 0.0001 * mv.getHeight()));
		map.setToast(true);
		map.initPolyline();
		drag(map, new float[] { 10, 100 }, new float[] { 50, 100 }, new float[] { 106, 100 });
		// 96 px at 0.0001 per pixel is 0.0096 degree, shown as 960.000, that is 0.0096 scaled by
		// 100000.
		assertEquals("960.000米", ShadowToast.getTextOfLatestToast());
	}
}
