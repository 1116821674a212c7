/*
 * Plain holder joining a geometry, a center point, two strings and a FieldData map that keeps
 * insertion order.
 */
package com.common.evrelin.basic.map.data;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;

import java.util.LinkedHashMap;

public class SpatialFeature {
    public Geometry geometry;
    public Point centerPoint;
    public String sblb;
    public String keywords;
    public LinkedHashMap<String, FieldData> fieldMap;
}
