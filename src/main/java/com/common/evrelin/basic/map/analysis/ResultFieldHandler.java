/*
 * Turns one SAX-parsed query result into a SpatialFeature holding a category label, an ordered map
 * of field descriptions and a geometry. startElement builds up state as elements arrive.
 * endDocument then packs that state into the public spatialFeature field, which stays null until a
 * parse finishes. A Coordinate element must come before its Point elements, because the geometry
 * type it sets decides how each point is used. Nothing is reset between parses, so each instance
 * serves one document.
 */
package com.common.evrelin.basic.map.analysis;

import com.common.evrelin.basic.log.Log;
import com.common.evrelin.basic.map.data.FieldData;
import com.common.evrelin.basic.map.data.SpatialFeature;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;

import java.util.LinkedHashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResultFieldHandler extends DefaultHandler{

	/**
	 * Keyed by the field's Name in document order; a repeated Name replaces the earlier field but
	 * keeps its original position.
	 */
	private LinkedHashMap<String, FieldData> fieldMap = new LinkedHashMap<String, FieldData>();
	
	public SpatialFeature spatialFeature;
	
	private String sblb;
	
	private String geometryType;
	
	public MultiPath multiPath;
	
	private Point centerPoint = null;
	
	private Point mPoint = null;
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		
		if (localName.equals("SBLB")) {
			sblb = atts.getValue("Label");
			// Keeps only the text before the first "(", so the Label must contain one; for
			// example, "Valve(12)" becomes "Valve".
			sblb = sblb.substring(0, sblb.indexOf("("));
		}
		
		if(localName.equals("Record")){
			
		}
		
		if(localName.equals("Field")){
			
			FieldData field = new FieldData();
			field.Label = atts.getValue("Label");
			field.Name = atts.getValue("Name");
			field.Value = atts.getValue("Value");
			field.Group = atts.getValue("Group");
			
			try {
				String strShow = atts.getValue("InitShow");
				// Only "true" or "false" (any case) change the flag; any other or missing value
				// leaves the FieldData default.
				if(strShow != null && strShow.trim().length() > 0) {
					if(strShow.equalsIgnoreCase("true")) {
						field.isShow = true;
					} 
					else if(strShow.equalsIgnoreCase("false")){
						field.isShow = false;
					} 
				}
			} catch (Exception e) {
				Log.error(e);
			}
							
			try {
				String strVisible = atts.getValue("Visible");
				if(strVisible != null && strVisible.trim().length() > 0) {
					if(strVisible.equalsIgnoreCase("true")) {
						field.isVisible = true;
					} 
					else if(strVisible.equalsIgnoreCase("false")){
						field.isVisible = false;
					} 
				}
			} catch (Exception e) {
				Log.error(e);
			}
			
			fieldMap.put(atts.getValue("Name"), field);
		}
		
		if(localName.equals("Coordinate")){
			 geometryType = atts.getValue("Type");
		}
		
		if(localName.equals("Point")){
			double x = Double.parseDouble(atts.getValue("X"));
			double y = Double.parseDouble(atts.getValue("Y"));
			
			if(geometryType.equalsIgnoreCase("esriGeometryPoint")){ 
				Point point = new Point(x, y);
				mPoint = point;
				centerPoint = point;
			}
			else if(geometryType.equalsIgnoreCase("esriGeometryPolyline") || 
					geometryType.equalsIgnoreCase("esriGeometryPolygon")){
				// All points go into a single path. The first point starts it and each later point
				// draws a segment to it, so (0,0), (1,0), (1,1) give a two-segment line or a
				// three-vertex polygon.
				if(multiPath == null){
					multiPath = geometryType.equalsIgnoreCase("esriGeometryPolyline")
							? new Polyline() : new Polygon();
					multiPath.startPath(x, y);
				}else{
					multiPath.lineTo(x, y);
				}
			}
		}
		
		if (localName.equals("CenterPoint")) {
			double centerX = Double.parseDouble(atts.getValue("X"));
			double centerY = Double.parseDouble(atts.getValue("Y"));
			// Whichever comes last, a CenterPoint element or a point geometry, sets centerPoint.
			centerPoint = new Point(centerX, centerY);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		super.characters(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
	
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		
		spatialFeature = new SpatialFeature();
		spatialFeature.sblb = sblb;
		spatialFeature.fieldMap = fieldMap;
		// A point geometry takes precedence; otherwise the multipath is used, which is null if no
		// polyline or polygon points were read.
		if (mPoint == null) {
			spatialFeature.geometry = multiPath;
		}
		else{
			spatialFeature.geometry = mPoint;
		}
		spatialFeature.centerPoint = centerPoint;
	}
}
