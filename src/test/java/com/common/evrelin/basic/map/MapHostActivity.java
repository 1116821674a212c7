package com.common.evrelin.basic.map;

import android.app.Activity;
import android.os.Bundle;

import com.common.evrelin.basic.map.data.GisData;
import com.esri.android.map.Layer;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import stubserver.MapEndpoints;
import stubserver.MapUploadEndpoints;
import stubserver.StubServer;

/** A host app's map screen: makes GisMapView as the library's callers do, against the server stand-in. */
public class MapHostActivity extends Activity {
	static final String HOST = "http://127.0.0.1:" + StubServer.DEFAULT_PORT;
	static final String SERVICES = HOST + MapEndpoints.SERVICES;

	GisMapView map;
	int loads;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Started before any URL is used; the IOException is rethrown unchecked so that
			// onCreate, and with it the test, fails at once.
			StubServer.ensureStarted();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		map = new GisMapView(this);
		// The fixed-IP defaults point at this machine.
		map.setInitInfoUrl(HOST + MapUploadEndpoints.TABLE_PATH + "?ConnSection=PropDBConn", false);
		map.setSearchHeadUrl(HOST + MapEndpoints.DETAIL_PATH + "?LayerNames", false);
		map.setInitTolerance(3);
		map.setQueryUrl(SERVICES + "pipe/MapServer");
		map.setQuerySblbKeywordsUrl(SERVICES + "pipe/MapServer");

		GisData gisData = new GisData();
		gisData.setBaseMapUrl(SERVICES + "base/MapServer");
		gisData.setShadowMapUrl(SERVICES + "image/MapServer");
		gisData.setGsMapUrl(SERVICES + "pipe/MapServer");
		ArrayList<Layer> more = new ArrayList<Layer>();
		more.add(new ArcGISTiledMapServiceLayer(SERVICES + "roads/MapServer"));
		gisData.setReloadMapUrl(more);
		// The extent runs from 500000 to 501000 and from 3400400 to 3401400; after start the tests
		// expect xMin 500000 and yMax 3401400.
		gisData.setxMin(500000);
		gisData.setyMin(3400400);
		gisData.setxMax(501000);
		gisData.setyMax(3401400);
		map.setGisData(gisData);
		String config = getIntent().getStringExtra("config");
		if (config != null) {
			map.setConfigFile(new File(config));
		}
		map.setLoadAcquire(new GisMapView.LoadSuccessAcquire() {
			@Override
			public void loadAcquire() {
				// Runs once for each completed load; right after start the tests expect exactly 1.
				loads++;
			}
		});
		setContentView(map);
		// Called last, once every setter above has run.
		map.notifyDataSetChanged();
	}
}
