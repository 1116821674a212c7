/*
 * Prepares identify requests against map layers and turns their results into row maps.
 * getParameters builds the request from shared preferences (layer list, tolerance) and from the
 * current map view's size, extent and spatial reference. resultDisposeOpt takes the returned
 * results and, for each one, adds a serial number, layer information, tag fields found under
 * several spellings, and a keyword value. To find which attribute holds the keyword, it calls
 * getContent or getRelationContent, which query the map view's SQLite database using table names
 * taken from the TableData passed in.
 */
package com.common.evrelin.basic.map.opt;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.common.evrelin.basic.define.PropertyType;
import com.common.evrelin.basic.log.Log;
import com.common.evrelin.basic.map.GisMapView;
import com.common.evrelin.basic.map.data.TableData;
import com.common.evrelin.basic.util.Util;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.tasks.ags.identify.IdentifyParameters;
import com.esri.core.tasks.ags.identify.IdentifyResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IdentifyOpt {

    private SQLiteDatabase database ;
    private SharedPreferences sharedPreferences;
    private GisMapView gisMapView;

    /**
     * Database, view and preferences are captured once here; every method below reads from them.
     */
    public IdentifyOpt(GisMapView gisMapView) {
        this.database = gisMapView.getDatabase();
        this.gisMapView = gisMapView;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(gisMapView.getContext());
    }

    /**
     * @param inputGeometry
     * @param status 1:定位要素，非定位要素根据不同要素读取不同图层
     * @return
     */
    public IdentifyParameters getParameters(Geometry inputGeometry, int status) {
        // Stays null for any status other than 1 or 2, or when the stored string is blank, and
        // setLayers then receives null.
        int[] initLayers = null;

        String strsplits = null ;
        // Both keys default to "1;2;3"; Util.getSplits turns the stored string into the int array
        // of layer ids.
        if (status == 1)
            strsplits = sharedPreferences.getString("search.layer",
                    "1;2;3");
        else if (status == 2)
            strsplits = sharedPreferences.getString("search.layer.sblb.keywords",
                    "1;2;3");

        if (strsplits != null && strsplits.trim().length() > 0) {
            initLayers = Util.getSplits(strsplits);
        }

        // Falls back to PropertyType.initTolerance when no tolerance is stored.
        int tolerance = sharedPreferences.getInt(
                "identify.tolerance", PropertyType.initTolerance);
        IdentifyParameters parameters = new IdentifyParameters();
        parameters.setTolerance(tolerance);
        parameters.setDPI(1);
        parameters.setLayers(initLayers);
        parameters.setGeometry(inputGeometry);// must set.

        // The spatial reference is set only when the view reports isShowSpatialReference; the map
        // view's own reference is the fallback when the GisMapView has none.
        boolean isShow = gisMapView.isShowSpatialReference();
        if (isShow) {
            SpatialReference mapSpatialReference = gisMapView
                    .getSpatialReference();
            if (mapSpatialReference != null) {
                parameters.setSpatialReference(mapSpatialReference);

            } else {
                parameters.setSpatialReference(gisMapView
                        .getMapView().getSpatialReference());

            }
        }
        // Height, width and extent are read from the map view at call time, so they describe the
        // current screen; before layout the view's size is 0.
        parameters.setMapHeight(gisMapView.getMapView()
                .getHeight());
        parameters.setMapWidth(gisMapView.getMapView()
                .getWidth());
        parameters.setReturnGeometry(true);
        Envelope env = new Envelope();
        // queryEnvelope writes the current extent's bounds into the new env that setMapExtent
        // receives.
        gisMapView.getMapView().getExtent().queryEnvelope(env);

        parameters.setMapExtent(env);

        return parameters;
    }

    /**
     * 地图识别方法数据处理
     * @param results 要处理的识别结果
     * @param tableData 加载数据库类别
     * @return
     */
    public ArrayList<HashMap<String, Object>> resultDisposeOpt(IdentifyResult[] results
            ,TableData tableData){
        // One output map is produced per result, in the same order; serialNum is 1-based, so three
        // results give 1, 2 and 3.
        ArrayList<HashMap<String, Object>> resultList=new ArrayList<>();

        for (int index = 0; index < results.length; index++) {
            Map<String, Object> attMap = null;
            HashMap<String, Object> scdHashMap;
            try {
                attMap = results[index].getAttributes();

                // When the cast succeeds, scdHashMap and attMap are the same object, so every put
                // below also adds keys to the attribute map being read. When it fails, the
                // attributes are nested under "attributes" in a fresh map, while the lookups below
                // still read attMap.
                scdHashMap = (HashMap<String, Object>) attMap;
            } catch (Exception e) {
                Log.error(e);
                scdHashMap = new HashMap<String, Object>();

                scdHashMap.put("attributes", attMap);
            }

            scdHashMap.put("serialNum", index + 1);
            scdHashMap.put("layerId", results[index].getLayerId());
            scdHashMap.put("layerName", results[index].getLayerName());
            String strsblb =null;
            // The upper-case, lower-case and Chinese spellings are tried in that order, and the
            // first one found is stored as "sblb"; if none exists, strsblb stays null.
            if (attMap.containsKey("SBLB")) {
                strsblb = attMap.get("SBLB").toString();
                scdHashMap.put("sblb",strsblb);
            }else if (attMap.containsKey("sblb")){
                strsblb = attMap.get("sblb").toString();
                scdHashMap.put("sblb",strsblb);
            }else if (attMap.containsKey("设备类别")){
                strsblb = attMap.get("设备类别").toString();
                scdHashMap.put("sblb",strsblb);
            }
            // sstc and shapelen follow the same first-match rule and are left out of the map when
            // no spelling is present.
            if (attMap.containsKey("SSTC")) {
                String strsstc = attMap.get("SSTC").toString();
                scdHashMap.put("sstc", strsstc);
            }else if (attMap.containsKey("sstc")){
                String strsstc = attMap.get("sstc").toString();
                scdHashMap.put("sstc", strsstc);
            }
            if (attMap.containsKey("SHAPE.LEN")) {
                String shapelen = attMap.get("SHAPE.LEN").toString();
                scdHashMap.put("shapelen", shapelen);
            }else if (attMap.containsKey("shape.len")){
                String shapelen = attMap.get("shape.len").toString();
                scdHashMap.put("shapelen", shapelen);
            }
            String strgjzdcnt =null;
            // GJZ is the fallback attribute name when the lookup returns nothing or blank text.
            String strgjzd =  "GJZ" ;
            try {
                // isMainField chooses the table that names the keyword column.
                if(tableData.isMainField()){
                    String strrt = getContent(strsblb,tableData) ;
                    if (strrt !=null && strrt.trim().length() >0)
                        strgjzd = strrt;
                }else {
                    String strrt = getRelationContent(strsblb,tableData) ;
                    if (strrt !=null && strrt.trim().length() >0)
                        strgjzd = strrt;
                }
                // The value comes from the attribute named strgjzd, else from "关键字"; with neither,
                // keywords is stored as null. For example, if the lookup returns NAME and the
                // attributes hold NAME=Pump 3, keywords becomes "Pump 3".
                if (strgjzd !=null && strgjzd.trim().length() >0) {
                    if (attMap.containsKey(strgjzd)) {
                        strgjzdcnt = attMap.get(strgjzd).toString();
                    } else if (attMap.containsKey("关键字")) {
                        strgjzdcnt = attMap.get("关键字").toString();
                    }
                }
            }  catch (Exception e) {
                // A failing query is only printed; strgjzd keeps the value it had, and the result
                // is still added.
                e.printStackTrace();
            }
            scdHashMap.put("gjzd",strgjzd);
            scdHashMap.put("keywords", strgjzdcnt);
            // Geometry is present because getParameters calls setReturnGeometry(true).
            scdHashMap.put("geometry", results[index].getGeometry());
            resultList.add(scdHashMap);
        }
        return resultList;
    }

    /**
     * 在关联表中根据设备类别查找关键字字段名称
     * @param strsblb  设备类别名称
     * @param tableData
     * @return
     * @throws Exception
     */
    private String getRelationContent(String strsblb, TableData tableData) throws Exception{
        // The column name (preference map.relation.keywords, default LFIELDNAME) and the table
        // name are spliced into the SQL, while the category value is bound as the parameter;
        // String.valueOf turns a null strsblb into the text "null".
        String keywords =sharedPreferences.getString("map.relation.keywords", "LFIELDNAME");
        String tableName = tableData.getRelationName();
        String columnCnt = null;
        String sql = "SELECT "+keywords +" FROM "+tableName
                +" WHERE SBLB = ?" ;

        Cursor cursor =null;
        try {
            cursor =  database.rawQuery(sql,new String[]{String.valueOf(strsblb)});
            // Only the last matching row's first column is kept; with no rows the method returns
            // null and the caller keeps its default.
            while (cursor.moveToNext()){
                columnCnt = cursor.getString(0);
            }
            return columnCnt ;
        }catch (Exception e){
            throw e;
        }finally {
            // The cursor is closed before any error is rethrown, leaving resultDisposeOpt's catch
            // to handle it.
            if (cursor !=null) {
                try {
                    cursor.close();
                }catch (Exception e){
                    throw e;
                }
            }
        }
    }

    /**
     * 在sblb表中根据设备类别名称查找字段名称
     * @param strsblb 设备类别名称
     * @param tableData
     * @return
     * @throws Exception
     */
    private String getContent(String strsblb,TableData tableData) throws Exception{
        // Same query shape as getRelationContent, but the column comes from map.sblb.keywords
        // (default GJZD) and the table from getSblbName, which the TableData setter stores
        // upper-cased.
        String keywords = sharedPreferences.getString("map.sblb.keywords", "GJZD");
        String tableName = tableData.getSblbName();
        String columnCnt = null ;
        String sql = "SELECT "+keywords + " FROM " +tableName
                + " WHERE SBLB = ?";
        Cursor cursor =null ;
        try {
            cursor = database.rawQuery(sql,new String[]{String.valueOf(strsblb)});
            while (cursor.moveToNext()){
                columnCnt = cursor.getString(0);
            }
            return columnCnt ;
        } catch (Exception e) {
            throw e ;
        }finally {
            if (cursor !=null){
                try {
                    cursor.close();
                } catch (Exception e) {
                    throw e ;
                }
            }
        }
    }
}
