/*
 * Robolectric tests that drive Navigation with location fixes, orientation-sensor events and
 * destination bearings, then inspect the graphics it puts on one shared GraphicsLayer. setUp
 * registers a shadow orientation sensor before Navigation registers its listener, so the events
 * sent by turn() reach Navigation. The arrow graphic appears only after the first updateLocation.
 * Its picture is read back by reflection and compared by identity with entries of
 * BearingDrawables.arrow.
 */
package com.common.evrelin.basic.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	private MapView mapView;
	private GraphicsLayer layer;
	private Navigation navigation;
	private ShadowSensorManager sensors;
	private Sensor compass;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// The sensor is added before registerSensorListener runs at the end of setUp, so a lookup
		// of the orientation sensor made during registration finds it.
		sensors.addSensor(compass);
		mapView = new MapView(context);
		// The extent is the square 0..1000, so the fix at (200, 300) used later lies inside it.
		mapView.setExtent(new Envelope(0, 0, 1000, 1000));
		layer = new GraphicsLayer();
		navigation = new Navigation(context, mapView, layer);
		navigation.registerSensorListener();
	}

	@Test
	public void arrowFollowsFixesAndTurnsBy20DegreeSteps() throws Exception {
		navigation.updateLocation(new Point(100, 100));
		// The first fix creates the only graphic on the layer, so index 0 is the arrow. Its ID is
		// kept because the same graphic is updated, not replaced.
		int arrowId = layer.getGraphicIDs()[0];
		// No sensor event has been sent yet, so the arrow is expected to use the first drawable.
		assertSame(BearingDrawables.arrow[0], drawable(layer.getGraphic(arrowId)));
		for (Drawable arrow : BearingDrawables.arrow) {
			assertNotNull(((BitmapDrawable) arrow).getBitmap());
		}

		// With automatic location on, a fix both moves the arrow and recentres the map, as the
		// extent-centre check below shows.
		navigation.setAutomaticLocation(true);
		navigation.updateLocation(new Point(200, 300));
		assertEquals(new Point(200, 300), layer.getGraphic(arrowId).getGeometry());
		Envelope shown = new Envelope();
		mapView.getExtent().queryEnvelope(shown);
		assertEquals(new Point(200, 300), shown.getCenter());

		// The expected indices agree with azimuth / 20 rounded to the nearest step. 45 gives 2.25,
		// so arrow[2]. 355 gives 17.75, which rounds to 18 and is expected to come back to
		// arrow[0].
		turn(45);
		assertSame(BearingDrawables.arrow[2], drawable(layer.getGraphic(arrowId)));
		turn(355);
		assertSame(BearingDrawables.arrow[0], drawable(layer.getGraphic(arrowId)));
	}

	@Test
	public void bearingDrawsDashedLineAndPathItsSolidLine() {
		DestinationBearing bearing = new DestinationBearing(layer);
		bearing.setStartPoint(new Point(0, 0));
		bearing.setDestPoint(new Point(500, 500));
		navigation.setDestinationBearing(bearing);
		// The dashed line runs from the current point (10, 10) to the destination (500, 500), not
		// from the start point. Its length is therefore sqrt(490² + 490²) = 490·√2.
		navigation.updateDestinationBearing(new Point(10, 10));
		Graphic dash = layer.getGraphic(layer.getGraphicIDs()[0]);
		assertEquals(0x88878787, ((SimpleLineSymbol) dash.getSymbol()).getColor());
		assertEquals(490 * Math.sqrt(2), ((Polyline) dash.getGeometry()).calculateLength2D(), 1e-6);

		Polyline route = new Polyline();
		route.startPath(new Point(10, 10));
		route.lineTo(new Point(500, 500));
		// The path becomes the second graphic, and its geometry is the very Polyline passed in,
		// not a copy.
		navigation.setDestNaviPath(layer, route);
		Graphic path = layer.getGraphic(layer.getGraphicIDs()[1]);
		assertEquals(0xff0000ff, ((SimpleLineSymbol) path.getSymbol()).getColor());
		assertSame(route, path.getGeometry());
	}

	@Test
	public void onlyStepChangesAfterTheFirstFixTurnTheArrow() throws Exception {
		// A heading that arrives before any fix draws nothing, because the arrow does not exist
		// yet.
		turn(90);
		assertEquals(0, layer.getGraphicIDs().length);
		navigation.updateLocation(new Point(100, 100));
		int arrowId = layer.getGraphicIDs()[0];
		// Per the expected results, 95 falls in the same step as the earlier 90 (4.75 and 4.5 both
		// round to 5), so the arrow keeps arrow[0]. 110 (5.5 rounds to 6) changes the step and
		// shows arrow[6].
		turn(95);
		assertSame(BearingDrawables.arrow[0], drawable(layer.getGraphic(arrowId)));
		turn(110);
		assertSame(BearingDrawables.arrow[6], drawable(layer.getGraphic(arrowId)));
	}

	@Test
	public void newBearingReplacesOldLineAndPathCanBeRemoved() {
		DestinationBearing first = new DestinationBearing(layer);
		first.setStartPoint(new Point(0, 0));
		first.setDestPoint(new Point(500, 500));
		navigation.setDestinationBearing(first);
		navigation.updateDestinationBearing(new Point(10, 10));
		DestinationBearing second = new DestinationBearing(layer);
		second.setStartPoint(new Point(0, 0));
		second.setDestPoint(new Point(900, 0));
		navigation.setDestinationBearing(second);
		navigation.updateDestinationBearing(new Point(10, 10));
		// Setting a second bearing removes the first one's dashed line, so only one line is left.
		assertEquals(1, layer.getGraphicIDs().length);

		navigation.setDestNaviPath(layer, new Polyline());
		navigation.setDestNaviPath(layer, new Polyline());
		// Two calls add only one graphic between them, so a new path replaces the previous one
		// rather than stacking.
		assertEquals(2, layer.getGraphicIDs().length);
		navigation.removeDestNaviPath();
		// Removing the path leaves the bearing line in place.
		assertEquals(1, layer.getGraphicIDs().length);
	}

	private void turn(float azimuth) {
		// For an orientation sensor, the azimuth travels in values[0]; the other two values stay
		// 0.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[] {azimuth, 0, 0}).build());
	}

	private static Drawable drawable(Graphic graphic) throws Exception {
		// The test has no getter for the picture of a PictureMarkerSymbol, so it reads the private
		// field by its name "drawable". A rename of that field in the library breaks this helper.
		Field field = PictureMarkerSymbol.class.getDeclaredField("drawable");
		field.setAccessible(true);
		return (Drawable) field.get(graphic.getSymbol());
	}
}
