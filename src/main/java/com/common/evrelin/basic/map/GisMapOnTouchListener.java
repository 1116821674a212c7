/*
 * Turns touch gestures on the wrapped map into tool actions, chosen by a mode string set through
 * setType. Single taps drop a marker and then start a query, start a manual registration or add to
 * an analysis point list. Drags draw a polyline or polygon and report its length or area, or
 * stretch a rectangle that is queried on release. The drag handlers share startPoint, poly,
 * mEnvelope and UID across calls: a drag starts when a move event finds startPoint null, and the
 * matching up event clears it. Any other mode passes events to GisMapView's touch callback and
 * then to the default handling.
 */
package com.common.evrelin.basic.map;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.common.evrelin.basic.map.touchopt.TouchManualOpt;
import com.common.evrelin.basic.map.touchopt.TouchQueryOpt;
import com.esri.android.map.Callout;
import com.esri.android.map.MapOnTouchListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.TextSymbol;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class GisMapOnTouchListener extends MapOnTouchListener {

	/**
	 * Points collected by the analysis tool. An ANALYSIS tap creates or clears the list, and each
	 * accepted ANALYSISNEXT tap appends to it.
	 */
	protected ArrayList<Point> pointList;
	protected GisMapView gisMapView;
	/**
	 * Current tool mode, compared ignoring case. Empty or unknown values fall through to the
	 * default handlers.
	 */
	protected String type = "";
	protected Context mContext;
	/**
	 * Geometry being drawn by the current measuring drag. It is created on the first move event
	 * and extended by each later move and by the up event.
	 */
	protected MultiPath poly;
	/**
	 * Map point where the current drag began. It is null between drags, and the move handler uses
	 * that null to detect that a new drag has started.
	 */
	protected Point startPoint;
	protected Envelope mEnvelope;
	/**
	 * Id of the graphic being drawn, so that each later updateGraphic call redraws that same
	 * graphic in place.
	 */
	protected int UID;
	/**
	 * Always shows three decimals and no forced integer digit, so 2.5 prints as "2.500" and 0.5 as
	 * ".500".
	 */
	protected DecimalFormat decimalFormat = new DecimalFormat("####.000");
	protected Drawable pointDrawable;
	
	public GisMapOnTouchListener(Context context, GisMapView gisMapView) {
		super(context, gisMapView.getMapView());
		this.mContext = context;
		this.gisMapView = gisMapView;
		// Loads the marker image for analysis taps. Any failure is swallowed and leaves
		// pointDrawable null.
		AssetManager am = mContext.getAssets();
		try {
			InputStream in = am.open("map/pin_yello.png");
			pointDrawable = Drawable.createFromStream(in, null);
			in.close();
		} catch (Exception e) {
		}
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public String getType(){
		return this.type;
	}

	@Override
	public boolean onSingleTap(MotionEvent point) {
		// Dismisses any open callout first, whatever mode the tap is then handled in.
		Callout callout = gisMapView.getCallout();
		if (callout != null) {
			if(callout.isShowing()) {
				callout.hide();
			}
		}
		boolean res = false;
		// In each tool mode this callback can veto the follow-up: when it returns false, the
		// marker is still drawn but no query or registration runs.
		GisMapView.QueryContainCallback queryPointCallback = gisMapView.getQueryContainCallback();
        Point touchPoint = gisMapView.getMapView().toMapPoint(point.getX(), point.getY());
		if (type.length() > 1 && type.equalsIgnoreCase("POINT")) {
			Graphic pointGraphic = new Graphic(touchPoint, new SimpleMarkerSymbol(Color.RED, 8, SimpleMarkerSymbol.STYLE.CIRCLE));
			gisMapView.getValueGraphicLayer().addGraphic(pointGraphic);
			Log.d("GisTouchSingleTap", "x:" + point.getX() + " / y:" + point.getY());
			// 是否继续执行
			boolean isLoing = true;
			if (queryPointCallback != null) {
				isLoing = queryPointCallback.callback(touchPoint);
			}
			if (isLoing) {
				int coorWhich = gisMapView.getCoorWhich();
				// Half-width of the query box. It is 20 map units, or 20/100000 = 0.0002 when
				// coorWhich is 2. With 20, a tap at (100,200) queries the box (80,180)-(120,220).
				double spaceUnit = 20;
				if (coorWhich == 2) {
					spaceUnit = spaceUnit / 100000;
				}
				mEnvelope = new Envelope(); 
				mEnvelope.setCoords(touchPoint.getX() - spaceUnit, touchPoint.getY() - spaceUnit,
						touchPoint.getX() + spaceUnit, touchPoint.getY() + spaceUnit);
				// The query is started just by constructing TouchQueryOpt, and the instance is not
				// kept. Mode 1 passes an envelope.
				new TouchQueryOpt(mContext, gisMapView, mEnvelope, 1);
			}
			// POINT acts once: later taps return to default handling.
			setType("");
			res = true;
		}else if (type.length() > 1 && type.equalsIgnoreCase("SJSBPOINT")) {
			Graphic pointGraphic = new Graphic(touchPoint, new SimpleMarkerSymbol(Color.RED, 8, SimpleMarkerSymbol.STYLE.CIRCLE));
			gisMapView.getValueGraphicLayer().addGraphic(pointGraphic);
			Log.d("GisTouchSingleTap", "x:" + point.getX() + " / y:" + point.getY());
			boolean isLoing = true;
			if (queryPointCallback != null) {
				isLoing = queryPointCallback.callback(touchPoint);
			}
			if (isLoing) {
				// Unlike POINT, this mode queries the exact tap point with mode 2 and leaves type
				// unchanged, so every later tap queries again.
				new TouchQueryOpt(mContext, gisMapView, touchPoint, 2);
			}
			res = true;
		}else if (type.equalsIgnoreCase("MANUALPOINT")) {
			// 手工登记
			Graphic pointGraphic = new Graphic(touchPoint, new SimpleMarkerSymbol(Color.RED, 5, SimpleMarkerSymbol.STYLE.CIRCLE));
			gisMapView.getValueGraphicLayer().addGraphic(pointGraphic);
			boolean isLoing = true;
			if (queryPointCallback != null) {
				isLoing = queryPointCallback.callback(touchPoint);
			}
			if (isLoing) {
				new TouchManualOpt(mContext, gisMapView, touchPoint);
			}
			setType("");
			res = true;
		} else {
			// ANALYSISNEXT is tested before ANALYSIS. The ANALYSIS block switches the mode to
			// ANALYSISNEXT, so in the reverse order the first point would be added twice in the
			// same tap.
			if (type.equalsIgnoreCase("ANALYSISNEXT")) {
				PictureMarkerSymbol pms = new PictureMarkerSymbol(this.pointDrawable);
				Graphic pointGraphic = new Graphic(touchPoint, pms);
				gisMapView.getValueGraphicLayer().addGraphic(pointGraphic);
				boolean isLoing = true;
				if (queryPointCallback != null) {
					isLoing = queryPointCallback.callback(touchPoint);
				}
				if(isLoing) {
					pointList.add(touchPoint);
				}
			}
			if (type.equalsIgnoreCase("ANALYSIS")) {
				PictureMarkerSymbol pms = new PictureMarkerSymbol(this.pointDrawable);
				Graphic pointGraphic = new Graphic(touchPoint, pms);
				gisMapView.getValueGraphicLayer().addGraphic(pointGraphic);
				// Each ANALYSIS tap starts a fresh point list.
				if (pointList == null) {
					pointList = new ArrayList<Point>();
				} else {
					pointList.clear();
				}
				boolean isLoing = true;
				if (queryPointCallback != null) {
					isLoing = queryPointCallback.callback(touchPoint);
				}
				if(isLoing) {
					pointList.add(touchPoint);
					// The mode advances only when the callback accepts the point. Otherwise the
					// next tap restarts the analysis.
					setType("ANALYSISNEXT");
				}
			}
			// Analysis taps also reach the touch callback and the default handler. Only this last
			// branch does so.
			GisMapView.GisTouchCallback gisTouchCallback = gisMapView.getGisTouchCallback();
			if (gisTouchCallback != null) {
				gisTouchCallback.onSingleTap(point);
			}
			res = super.onSingleTap(point);
		}
		return res;
	}

	@Override
	public boolean onDragPointerMove(MotionEvent from, MotionEvent to) {
		boolean res = false;
		// 工具：测距；测面积
		if (type.equalsIgnoreCase("POLYLINE") || type.equalsIgnoreCase("POLYGON")) {
			Point point = gisMapView.getMapView().toMapPoint(to.getX(), to.getY());
			// First move of a new drag: clears the layer and starts the path at the drag's from
			// point rather than its current point.
			if (startPoint == null) {
				gisMapView.getValueGraphicLayer().removeAll();
				if (type.equalsIgnoreCase("POLYLINE")){
					poly = new Polyline();
				}else{
					poly = new Polygon();
				}
				startPoint = gisMapView.getMapView().toMapPoint(from.getX(), from.getY());
				poly.startPath(startPoint);
				Graphic graphic = new Graphic(poly, null);
				UID = gisMapView.getValueGraphicLayer().addGraphic(graphic);
			}
			poly.lineTo(point);
			// Redraws the growing path after each move, so the line follows the finger.
			gisMapView.getValueGraphicLayer().updateGraphic(UID, poly);
			res = true;
		} else if (type.equalsIgnoreCase("AREAQUERY")) {
			// 工具：区域查询
			if (startPoint == null) {
				// Area query start: clears the layer and places a zero-size translucent rectangle
				// at the start point.
				gisMapView.getValueGraphicLayer().removeAll();
				mEnvelope = new Envelope();
				startPoint = gisMapView.getMapView().toMapPoint(from.getX(), from.getY()); 
				mEnvelope.setCoords(startPoint.getX(), startPoint.getY(), 
									startPoint.getX(), startPoint.getY());
				SimpleFillSymbol symbol = new SimpleFillSymbol(Color.BLACK);
				symbol.setAlpha(60);
				Graphic drawGraphic = new Graphic(mEnvelope, symbol);
				UID = gisMapView.getValueGraphicLayer().addGraphic(drawGraphic);
			}
			Point point = gisMapView.getMapView().toMapPoint(to.getX(), to.getY());
			// Orders the corners so min never exceeds max, whichever way the finger moves. Start
			// (10,50) dragged to (4,60) gives x 4..10 and y 50..60.
			mEnvelope.setXMin(startPoint.getX() > point.getX() ? point.getX() : startPoint.getX());
			mEnvelope.setYMin(startPoint.getY() > point.getY() ? point.getY() : startPoint.getY());
			mEnvelope.setXMax(startPoint.getX() < point.getX() ? point.getX() : startPoint.getX());
			mEnvelope.setYMax(startPoint.getY() < point.getY() ? point.getY() : startPoint.getY());
			gisMapView.getValueGraphicLayer().updateGraphic(UID, mEnvelope);
			res = true;
		} else {
			GisMapView.GisTouchCallback gisTouchCallback = gisMapView.getGisTouchCallback();
			if (gisTouchCallback != null) {
				gisTouchCallback.onDragPointerMove(from, to);
			}
			res = super.onDragPointerMove(from, to);
		}
		return res;
	}

	@Override
	public boolean onDragPointerUp(MotionEvent from, MotionEvent to) {
		boolean res = false;
		if (type.equalsIgnoreCase("POLYLINE")) {
			Point point = gisMapView.getMapView().toMapPoint(to.getX(), to.getY());
			// The release point becomes the last vertex before measuring.
			poly.lineTo(point);
			
			gisMapView.getValueGraphicLayer().updateGraphic(UID, poly);
			
			// Length in map units, multiplied by 100000 when coorWhich is 2 and left unchanged
			// when it is 1.
			double distance = poly.calculateLength2D();
			int coorWhich = gisMapView.getCoorWhich();
			if (coorWhich == 2) {
				distance *= 100000;
			} else if(coorWhich == 1) {
				distance *= 1;
			}
			String distanceStr;
			// Values above 1000 are divided by 1000 and get the 公里 suffix: 2500 gives "2.500公里"
			// and 800 gives "800.000米".
			if (distance > 1000) {
				distanceStr = decimalFormat.format((distance / 1000)) + "公里";
			} else {
				distanceStr = decimalFormat.format(distance) + "米";
			}
			// Shows the result as a toast, or otherwise as a blue text label at the release point
			// on the graphics layer.
			boolean isToast = gisMapView.isToast();
			if(isToast) {
				Toast.makeText(mContext, distanceStr, Toast.LENGTH_SHORT).show();
			}else {
				TextSymbol ts = new TextSymbol(16.0f, distanceStr, Color.BLUE);
				Graphic labelGraphic = new Graphic(point, ts);
				gisMapView.getValueGraphicLayer().addGraphic(labelGraphic);
			}
			setType("");
			// Clearing startPoint lets the next drag start a new geometry instead of extending
			// this one.
			startPoint = null;
			res = true;
		} else if (type.equalsIgnoreCase("POLYGON")) {
			Point point = gisMapView.getMapView().toMapPoint(to.getX(), to.getY());
			poly.lineTo(point);
			gisMapView.getValueGraphicLayer().updateGraphic(UID, poly);
			
			// Takes the absolute value, so the area reported is never negative whatever sign
			// calculateArea2D returns.
			double area = Math.abs(poly.calculateArea2D());
			int coorWhich = gisMapView.getCoorWhich();
			if (coorWhich == 2) {
				// Area scales by the square of the length factor: 100000² = 1e10 when coorWhich is
				// 2.
				area *= (100000.0 * 100000.0);
			} else if (coorWhich == 1) {
				area *= 1;
			}
			String areaStr;
			// Above 1,000,000 the area is shown divided by 1,000,000. For example 2,500,000 gives
			// "2.500平方公里".
			if (area > 1000000) {
				areaStr = decimalFormat.format((area / 1000000)) + "平方公里";
			} else {
				areaStr = decimalFormat.format(area) + "平方米";
			}
			boolean isToast = gisMapView.isToast();
			if(isToast) {
				Toast.makeText(mContext, areaStr, Toast.LENGTH_SHORT).show();
			}else {
				TextSymbol ts = new TextSymbol(16.0f, areaStr, Color.BLUE);
				Graphic labelGraphic = new Graphic(point, ts);
				gisMapView.getValueGraphicLayer().addGraphic(labelGraphic);
			}
			setType("");
			startPoint = null;
			res = true;
		} else if (type.equalsIgnoreCase("AREAQUERY")) {
			// Widens the rectangle to the release point, then lets the callback veto the query
			// before a mode-1 query runs on it.
			Point point = gisMapView.getMapView().toMapPoint(to.getX(), to.getY());
			mEnvelope.setXMin(startPoint.getX() > point.getX() ? point.getX() : startPoint.getX());
			mEnvelope.setYMin(startPoint.getY() > point.getY() ? point.getY() : startPoint.getY());
			mEnvelope.setXMax(startPoint.getX() < point.getX() ? point.getX() : startPoint.getX());
			mEnvelope.setYMax(startPoint.getY() < point.getY() ? point.getY() : startPoint.getY());
			gisMapView.getValueGraphicLayer().updateGraphic(UID, mEnvelope);
			GisMapView.QueryContainCallback queryContainCallback = gisMapView.getQueryContainCallback();
			boolean isLoing = true;
			if (queryContainCallback != null) {
				isLoing = queryContainCallback.callback(mEnvelope);
			}
			if(isLoing) {
				new TouchQueryOpt(mContext, gisMapView, mEnvelope, 1);
			}
			// Resets the shared drag state and the mode, so the next drag is ordinary map
			// handling.
			mEnvelope = null;
			startPoint = null;
			setType("");
			res = true;
		} else {
			// Any other mode passes the release to the touch callback, then to the default
			// handler.
			GisMapView.GisTouchCallback gisTouchCallback = gisMapView.getGisTouchCallback();
			if (gisTouchCallback != null) {
				gisTouchCallback.onDragPointerUp(from, to);
			}
			res = super.onDragPointerUp(from, to);
		}
		return res;
	}

	/**
	 * Returns the live list rather than a copy. It is null until the first ANALYSIS tap.
	 */
	public ArrayList<Point> getPointList() {
		return pointList;
	}
}
