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

import android.preference.PreferenceManager;
import android.view.View;

import com.common.evrelin.basic.map.view.CircleSearchView;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
		assertNotNull(window(a, CircleSearchView.class));
		// An identify service that fails.
		ShadowToast.reset();
		map.setQueryUrl(MapHostActivity.SERVICES + "none");
		map.checkPoint();
		tap(map, 500300, 3401100);
		waitFor(toast("未查询到相关信息!"));
	}

	@Test
	public void failedDetailQueryShowsNoData() throws Exception {
		MapHostActivity a = MapJobsTest.hydrantQueried(startWithTables());
		a.map.setSearchHeadUrl(MapHostActivity.HOST + "/WebService/None.asmx/Identify?LayerNames", false);
		MapJobsTest.clickChild(a, 0, 0);
		waitFor(toast("未查询到数据！"));
	}

	@Test
	public void degreeCoordinatesScaleMeasureToMetres() {
		MapHostActivity a = start(null);
		GisMapView map = a.map;
		PreferenceManager.getDefaultSharedPreferences(a).edit().putInt("map.coordinate", 2).commit();
		MapView mv = map.getMapView();
		// 0.0001 degree a pixel
		mv.setExtent(new Envelope(120, 30, 120 + 0.0001 * mv.getWidth(), 30 + 0.0001 * mv.getHeight()));
		map.setToast(true);
		map.initPolyline();
		drag(map, new float[] { 10, 100 }, new float[] { 50, 100 }, new float[] { 106, 100 });
		assertEquals("960.000米", ShadowToast.getTextOfLatestToast());
	}
}
