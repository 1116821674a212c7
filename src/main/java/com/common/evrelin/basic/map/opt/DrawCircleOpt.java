/*
 * Builds a polygon that approximates a circle around a given center and radius, and records its
 * bounding envelope. Each constructor runs configCircleLayer at once, which asks drawSector for
 * the polygon. With a map view it also adds a translucent green graphic to the view's value
 * graphic layer and zooms the map to the envelope. The two-argument form only computes the
 * envelope, and getEnvelope returns it, or null when the radius is 0.
 */
package com.common.evrelin.basic.map.opt;

import android.graphics.Color;

import com.common.evrelin.basic.map.GisMapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleFillSymbol;

/**
 * <pre>
 * 绘制圆
 * </pre>
 *
 */
public class DrawCircleOpt {

    private Point point;  //圆心
    private double radius;  //半径
    private Envelope env;
    private GisMapView gisMapView;

    /**
     * Drawing happens during construction, so the circle shows on the map as soon as the object is
     * created.
     */
    public DrawCircleOpt(GisMapView gisMapView,Point point, double radius) {
        this.gisMapView = gisMapView;
        this.radius = radius;
        this.point = point;
        configCircleLayer(true);  // 绘图放在配置
    }

    /**
     * Leaves gisMapView null, which is why it passes false: configCircleLayer then never touches a
     * map view and only fills env.
     */
    public DrawCircleOpt(Point point, double radius) {

        this.radius = radius;
        this.point = point;
        configCircleLayer(false);  // 绘图放在配置
    }

    /**
     * 配置绘图层
     */
    private void configCircleLayer(boolean isShow) {

        Polygon polygon =  drawSector();
        // 半径为0时没有圆，不绘制也没有范围
        if (polygon == null)
            return;

        if (isShow) {
            SimpleFillSymbol simpleFillSymbol = new SimpleFillSymbol(Color.GREEN);
            simpleFillSymbol.setAlpha(60);
            Graphic graphic = new Graphic(polygon, simpleFillSymbol);
            gisMapView.getValueGraphicLayer().addGraphic(graphic);
        }

        // 配置区域边界，重置缩放地图在该区域
        env = new Envelope();
        // The envelope is the polygon's bounding box; since every vertex lies on the circle, it
        // stays within center ± radius on each axis.
        polygon.queryEnvelope(env);
        double xmax = env.getXMax() ;
        double xmin = env.getXMin() ;
        double ymax = env.getYMax() ;
        double ymin = env.getYMin() ;
        env.setCoords(xmin, ymin
                ,xmax, ymax ) ;

        if (isShow)
            gisMapView.getMapView().setExtent(env);
    }

    /**
     * 获得圆的范围
     * @return Envelope，半径为0时为null
     */
    public Envelope getEnvelope() {
        return env;
    }

    /**
     * 画扇形
     * @return 绘制的图形
     */
    private Polygon drawSector() {

        int fromAngle = 0;  //起始角度
        int toAngle = 360;  //终止角度
        // Thirty vertices, plus a closing line back to the first, approximate the circle.
        int polygonPointCount=30;  //扇形切割成圆内接多边形 多边形点个数
        if (radius != 0) {

            if (fromAngle > toAngle)
                fromAngle -= 360;

            Polygon polygon = new Polygon();

            Point pt1 = null;

            for (int i = 0; i < polygonPointCount; i++) {

                // Integer arithmetic: (0 - 360) / 30 = -12, so duPer is -12 * i and any remainder
                // from a count that does not divide 360 would be dropped. For example, i = 5 gives
                // duPer = -60.
                double duPer = (fromAngle - toAngle) / polygonPointCount * i;

                // Subtracting the negative duPer makes the angle grow by 12 per vertex (0, 12,
                // ..., 348) before the fixed factor scales it for Math.cos and Math.sin.
                double du = (fromAngle - duPer) * 0.017453292519943295;

                // Each vertex lies radius away from the center along that angle, in the center
                // point's coordinate units.
                double tempX = point.getX() + radius * Math.cos(du);
                double tempY = point.getY() + radius * Math.sin(du);

                Point tempPt = new Point(tempX, tempY);

                if (i == 0) {
                    polygon.startPath(tempPt);
                    pt1 = tempPt;
                } else
                    polygon.lineTo(tempPt);
            }

            // Returning to the first vertex closes the ring; pt1 is set at i = 0, which always
            // runs because the count is 30.
            polygon.lineTo(pt1);  // 闭合图形
            return polygon;
        }
        else
            return  null;

    }
}
