/*
 * Builds a map widget that layers an ArcGIS MapView under a bottom toolbar of image buttons, with
 * a hidden layer button at the top right. The host sets its data through setters, such as GisData,
 * callout size, resolution limits and callbacks, and then calls notifyDataSetChanged. That call
 * adds the map layers in a fixed stack order, ending with one drawing GraphicsLayer, then styles
 * the callout and installs the zoom and status listeners. If a config file is set, a background
 * task then fetches the base service's full extent and saves it. Drawing and query modes are
 * picked by passing a type string to the shared touch listener. Many string settings go into the
 * default SharedPreferences, where the isJudge variants keep a value that is already stored.
 */
package com.common.evrelin.basic.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.common.evrelin.basic.define.AccessType;
import com.common.evrelin.basic.define.FunctionType;
import com.common.evrelin.basic.map.data.ActionData;
import com.common.evrelin.basic.map.data.GisData;
import com.common.evrelin.basic.map.data.SpatialFeature;
import com.common.evrelin.basic.map.data.TableData;
import com.common.evrelin.basic.map.opt.SJSendPreference;
import com.common.evrelin.basic.map.opt.SettingPreference;
import com.common.evrelin.basic.map.opt.UpdateConfigDisponse;
import com.common.evrelin.basic.map.touchopt.GeneralQueryOpt;
import com.common.evrelin.basic.map.touchopt.WaterAnalysisViewUI;
import com.common.evrelin.basic.map.view.FunctionListView;
import com.common.evrelin.basic.map.view.SJSendLayoutView;
import com.common.evrelin.basic.network.SynchroResp;
import com.common.evrelin.basic.network.access.NetworkSynchroAccess;
import com.common.evrelin.basic.util.Util;
import com.esri.android.map.Callout;
import com.esri.android.map.CalloutStyle;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.MultiPoint;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.SimpleRenderer;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONObject;

/**
 * Owns one MapView, the touch listener that drives its gestures, and the single drawing layer
 * mGraphicsLayer. mGraphicsLayer and mCallout are only created in notifyDataSetChanged when
 * GisData is set, so methods that draw or clear graphics depend on that call having run first.
 */
public class GisMapView extends RelativeLayout {
	private Context mContext;
	private MapView mMapView;
	private Callout mCallout;
    private GraphicsLayer mGraphicsLayer;
    private GisMapOnTouchListener gisMapOnTouchListener;
    /**
     * Source of every layer URL and of the xMin/yMin/xMax/yMax extent used by the extent button
     * and by each layer load. Without it, notifyDataSetChanged only builds updateDisponse and
     * leaves the map empty.
     */
    private GisData mGisData;
    private TableData mTableData;
    /**
     * When non-null, each run of initMoreLayers starts UpdateExtentTask, which writes the fetched
     * extent back into this file through Util.updateXML.
     */
    private File configFile;
    /**
     * Stays null when GisData has no shadow URL. The shadow button flips isShadow and applies it
     * to this layer.
     */
    private ArcGISTiledMapServiceLayer shadowLayer;
    private ArcGISTiledMapServiceLayer gsLayer;
    /**
     * Rebuilt on every notifyDataSetChanged. getDatabase returns null until the first call.
     */
    private UpdateConfigDisponse updateDisponse;
    private LoadSuccessAcquire loadAcquire;
    private SharedPreferences sharedPreferences;
    
    /**
     * Reused as a temporary while init adds children; each child gets its own fresh params object
     * assigned here before it is added.
     */
    private RelativeLayout.LayoutParams rlp;
    private ImageView menuImgView;
    private ImageView extendImgView;
    private ImageView reloadImgView;
    private ImageView shadowImgView;
    private ImageView clearImgView;
    private ImageView positionImgView;
    private ImageView layerImgView;
    
    private Acquire mAcquire; 
    private Callback mCallback;
    /**
     * Callout style resource id. 0 means initMapCallout builds the default grey CalloutStyle
     * instead.
     */
    private int xmlId;
    /**
     * Maximum callout width in pixels. 0 leaves the MapView's default, because initMapCallout only
     * applies non-zero values.
     */
    private int initCalloutWidth;
    private int initCalloutHeight;
    private ArrayList<ActionData> actionList;
    private ArrayList<ActionData> calloutActions;
    /**
     * Icon resource ids keyed by FunctionType ids. It is passed to the function list, and
     * generalQuery reads the INITTYCH entry for its dialog icon.
     */
    private SparseIntArray iconSparse;
    /**
     * Item titles keyed by FunctionType ids. generalQuery uses the INITTYCH entry as its dialog
     * title.
     */
    private SparseArray<String> detailSparse;
    
    /**
     * Created the first time the menu opens and reused after that; only its content view is
     * swapped on each open.
     */
    private PopupWindow funListPopup;
    /**
     * Popup size in pixels, passed to PopupWindow.setWidth and setHeight; the defaults are 300 by
     * 400.
     */
    private int initMenuWidth = 300;
    private int initMenuHeight = 400;
    private boolean isCalloutActions;
    private ArrayList<HashMap<String, Object>> queryListresult;
    private SpatialFeature spatialFeature;
    private GisTouchCallback gisTouchCallback;
    private BeforeDetailAcquire detailAcquire;
    /**
     * Shadow visibility, kept across layer reloads because initMoreLayers applies it again to each
     * new shadow layer.
     */
    private boolean isShadow = false;
    private FunctionListView.Callback menuCallback;
    public boolean isCamera = true;
    private CameraCallback cameraCallback;
    private SJSendPreference.SaveAcquire saveAcquire;
    private QueryResultCallback queryResultCallback;
    private QueryContainCallback queryContainCallback;
    private StartAndCloseAcquire scAcquire;
    private boolean isMeasureToast;
    private CloseCallback callback;
    private String queryUrl;
    private String querySblbKeywordsUrl;
    private String waterAnalysisUrl;
    /**
     * Handed to FunctionListView on each menu open to show or hide its setting entry.
     */
    private int settingVisibility = View.VISIBLE;
    private boolean isShowSpatialReference = true;
    private HashMap<String, Boolean> settingItemVisibleMap;
    private SettingPreference settingPreference;
    private GeneralSearchCallback generalSearchCallback;
    private WaterAnalysisCallback analysisCallback;
    private SJSendUuidCallback uuidCallback;
    private ClearGraphicCallback graphicCallback;
    private int waterOptType;
    private SpatialReference spatialReference;
    private GisQueryCallback gisQueryCallback;
    private SJSendPreference sjSendPreference;
    
    private double longitude;
	private double latitude;
	/**
	 * A value of 0 means unset; notifyDataSetChanged only passes non-zero limits to the MapView.
	 */
	private double minResolution;
	private double maxResolution;
	/**
	 * Resolution used by initPostionResolution; while it is 0 it falls back to minResolution.
	 */
	private double positionResolution;
	/**
	 * Defaults to 1000.0 and is only read back through getManualQueryRadius.
	 */
	private double manualQueryRadius = 1000.0;
	private String userName;
	private String uploadTime;
	private boolean isSetTime;
	
	private int initImageSize = 50;
	private int windowAnimations;
	private boolean isShowAdvice;
	private boolean isShowMin = true;
	
    /**
     * Builds the view without TableData, so notifyDataSetChanged creates UpdateConfigDisponse from
     * this view.
     */
    public GisMapView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }
    
    /**
     * Keeps tableData so notifyDataSetChanged builds UpdateConfigDisponse from it rather than from
     * this view.
     */
    public GisMapView(Context context,TableData tableData) {
		super(context);
		this.mContext = context;
		this.mTableData = tableData;
		init();
	}

    /**
     * Adds children in z-order: the MapView first at the bottom, then the bottom toolbar, then the
     * layer button on top. Some layout rules are added to rlp after addView. The child keeps a
     * reference to that same params object, so the rules still apply on the next layout pass.
     */
    private void init() {
    	sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
    	mMapView = new MapView(mContext);
        addView(mMapView, rlp);
    	// The listener is given this view so that gesture modes can reach the map and its drawing
    	// layer; its setType call selects the active mode.
    	gisMapOnTouchListener = new GisMapOnTouchListener(mContext,this);
    	mMapView.setOnTouchListener(gisMapOnTouchListener);
    	
    	// Horizontal bar aligned to the bottom-left. It holds six buttons, each with weight 1.0 so
    	// they share the width equally, in this order: menu, extent, reload, shadow, clear,
    	// position.
    	LinearLayout wrapLltView = new LinearLayout(mContext);
    	rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.addView(wrapLltView,rlp);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		wrapLltView.setOrientation(LinearLayout.HORIZONTAL);
		// A bottom padding of 20 pixels lifts the buttons off the screen edge.
		wrapLltView.setPadding(0, 0, 0, 20);
		
		layerImgView = new ImageView(mContext);
		rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.addView(layerImgView,rlp);
		rlp.topMargin = 10;
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Hidden by default; setLayerImageVisible can show it.
		layerImgView.setVisibility(View.GONE);
		layerImgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initLoadLayer();
			}
		});
		
		menuImgView = new ImageView(mContext);
		// Each toolbar button gets its own LinearLayout params so the weights stay independent.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1.0f);
    	wrapLltView.addView(menuImgView,llp);
		menuImgView.setImageResource(android.R.drawable.ic_menu_add);
		menuImgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				configPopupShow();
			}
		});
		
		extendImgView = new ImageView(mContext);
		LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1.0f);
		wrapLltView.addView(extendImgView,llp1);
		extendImgView.setImageResource(android.R.drawable.ic_menu_mapmode);
		extendImgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps back to the extent stored in GisData, so this needs setGisData to have
				// been called. After UpdateExtentTask succeeds, this is the fetched full extent.
				mMapView.setExtent(new Envelope(mGisData.getxMin(), 
						mGisData.getyMin(), mGisData.getxMax(), mGisData.getyMax()));
			}
		});
		
		reloadImgView = new ImageView(mContext);
		LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1.0f);
		wrapLltView.addView(reloadImgView,llp2);
		reloadImgView.setImageResource(android.R.drawable.ic_menu_rotate);
		reloadImgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing every layer and rebuilding them also creates a new drawing layer, so
				// any earlier drawings and markers are gone afterwards.
				mMapView.removeAll();
				initMoreLayers();
			}
		});
		
		shadowImgView = new ImageView(mContext);
		LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1.0f);
		wrapLltView.addView(shadowImgView,llp3);
		shadowImgView.setImageResource(android.R.drawable.ic_dialog_map);
		shadowImgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flipping the shared flag lets a later reload keep the same state. It needs
				// shadowLayer to exist; initMoreLayers hides this button when there is no shadow
				// layer.
				isShadow = !isShadow;
				shadowLayer.setVisible(isShadow);
			}
		});
		
		clearImgView = new ImageView(mContext);
		LinearLayout.LayoutParams llp4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1.0f);
		wrapLltView.addView(clearImgView,llp4);
		clearImgView.setImageResource(android.R.drawable.ic_menu_delete);
		clearImgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same effect as calling graphicsLayerAllClear directly, including the host's
				// ClearGraphicCallback.
				graphicsLayerAllClear();
			}
		});
		
		positionImgView = new ImageView(mContext);
		LinearLayout.LayoutParams llp5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1.0f);
		wrapLltView.addView(positionImgView,llp5);
		// No click action is set here; hosts attach one with setpositionClickListener.
		positionImgView.setImageResource(android.R.drawable.ic_menu_mylocation);
    }
    
	private void initLoadLayer() {
	}

	//显示附加选项
    private void configPopupShow() {
    	// Builds a new list on each open so it shows the current actions, icons, titles and
    	// setting visibility. The built-in ClickListenerCallback handles clicks unless the host
    	// has set menuCallback.
    	FunctionListView listView = new FunctionListView(mContext);
		if(menuCallback == null){
			listView.setCallback(new ClickListenerCallback());
		}else {
			listView.setCallback(menuCallback);
		}
		
		listView.setActionList(actionList);
		listView.setIconSparse(iconSparse);
		listView.setDetailSparse(detailSparse);
		listView.setSettingVisibility(settingVisibility);
		listView.show();
		
		// The PopupWindow is created once; later opens only replace its content and size.
		if(funListPopup == null){
			funListPopup = new PopupWindow(mContext);
		}
		funListPopup.setContentView(listView);
		funListPopup.setWidth(initMenuWidth);
		funListPopup.setHeight(initMenuHeight);
		// Being focusable and outside-touchable lets a tap outside the popup close it.
		funListPopup.setFocusable(true);
		funListPopup.setOutsideTouchable(true);
		//透明背景
		Bitmap emptyBmp = null;
		// A BitmapDrawable with no bitmap draws nothing but is a non-null background, which
		// PopupWindow needs before an outside touch can dismiss it.
		funListPopup.setBackgroundDrawable(new BitmapDrawable(null, emptyBmp));
		// Shown directly below the menu button with no offset.
		funListPopup.showAsDropDown(menuImgView, 0, 0);
	}
    
    //用户更新数据之后需调用该方法
    public void notifyDataSetChanged(){
    	// Picks which UpdateConfigDisponse constructor to use based on which GisMapView
    	// constructor ran.
    	if(mTableData == null){
    		updateDisponse = new UpdateConfigDisponse(mContext,this);
    	}else {
    		updateDisponse = new UpdateConfigDisponse(mContext,mTableData);
    	}
    	
    	// Order matters here: layers first, then the callout style, then the resolution limits and
    	// zoom listener, then the advice view if enabled.
    	if(mGisData != null){
    		initMoreLayers();
    		initMapCallout();
    		
    		// Each limit is applied only if set. For example, minResolution 0 with maxResolution
    		// 100 applies only the maximum.
    		if(minResolution != 0){
    			mMapView.setMinResolution(minResolution);
    		}
    		if(maxResolution != 0){
    			mMapView.setMaxResolution(maxResolution);
    		}
    		// Forwards zoom start and end to mCallback, but only once the map has loaded, so early
    		// gestures are not reported.
    		mMapView.setOnZoomListener(new OnZoomListener() {
    			private static final long	serialVersionUID	= 1L;
				@Override
				public void preAction(float pivotX, float pivotY, double factor) {
					if(mMapView.isLoaded() && mCallback != null){
						mCallback.preAction(pivotX, pivotY, factor);
					}
				}
				@Override
				public void postAction(float pivotX, float pivotY, double factor) {
					if(mMapView.isLoaded() && mCallback != null){
						mCallback.postAction(pivotX, pivotY, factor);
					}
					
				}
			});
    		
    		// With isShowAdvice set, the floating advice view opens right after the map is built.
    		if(isShowAdvice){
    			initAdviceShow();
    		}
    	}
    }
    
    //加载全部图层
	public void initMoreLayers(){
		//加载底图
		int index = 0;
		// index counts the layers added so far, so each new layer lands above the ones before it:
		// base, then shadow, then the GisData layer list, then gs, then the drawing layer. With a
		// base, a shadow, two listed layers and a gs URL, the indexes are 0, 1, 2, 3, 4 and the
		// drawing layer is 5. A blank or whitespace-only URL skips its layer and does not advance
		// the index.
		String strBaseMapUrl = mGisData.getBaseMapUrl();
    	if(strBaseMapUrl != null && strBaseMapUrl.trim().length()>0){
    		ArcGISTiledMapServiceLayer subMapLayer = new ArcGISTiledMapServiceLayer(strBaseMapUrl);
    		mMapView.addLayer(subMapLayer,index);
    		index++;
    	}
    	
    	//加载阴影图
    	String strShadowMapUrl = mGisData.getShadowMapUrl();
    	// A new shadow layer object is created on each reload, and it picks up the current
    	// isShadow value below.
    	if(strShadowMapUrl != null && strShadowMapUrl.trim().length()>0){
    		shadowLayer = new ArcGISTiledMapServiceLayer(strShadowMapUrl);
    		mMapView.addLayer(shadowLayer,index);
    		index ++;
    	}else if(shadowLayer != null){
    		shadowLayer = null;
    	}
    	
    	if(shadowLayer != null){
    		shadowLayer.setVisible(isShadow);
    	}else {
    		// This method hides the shadow button when there is no shadow layer and never shows it
    		// again, even on a later reload that has one.
    		shadowImgView.setVisibility(View.GONE);
    	}
    	
    	//加载子图（集合）
    	ArrayList<Layer> layerLists = mGisData.getReloadMapUrl();
    	// Adds the prebuilt Layer objects from GisData in list order, each one above the last.
    	if(layerLists != null && layerLists.size()>=0){
    		Layer subMapLayer = null;
    		for (Iterator<Layer> iterator = layerLists.iterator(); iterator.hasNext();) {
    			subMapLayer = iterator.next();
    	    	mMapView.addLayer(subMapLayer,index);
    	    	index ++;
    		}
    	}
    	
    	//加载gs图层
    	String strGsMapUrl = mGisData.getGsMapUrl();
    	if(strGsMapUrl != null && strGsMapUrl.trim().length()>0){
    		gsLayer = new ArcGISTiledMapServiceLayer(strGsMapUrl);
    		mMapView.addLayer(gsLayer,index);
    		index++;
    	}
    	
    	//加载绘制图片图层
    	mGraphicsLayer = new GraphicsLayer();
    	mMapView.addLayer(mGraphicsLayer,index);
    	
		// Starts from the stored extent. If configFile is set, UpdateExtentTask may replace it
		// shortly after.
		mMapView.setExtent(new Envelope(mGisData.getxMin(), 
				mGisData.getyMin(), mGisData.getxMax(), mGisData.getyMax()));
		
		mMapView.setOnStatusChangedListener(new OnStatusChangedListener() {
			private static final long	serialVersionUID	= 1L;

			@Override
			public void onStatusChanged(Object source, STATUS status) {
				// Calls the host's loadAcquire when the MapView reports INITIALIZED; other
				// statuses are ignored.
				if(status == STATUS.INITIALIZED && loadAcquire != null){
					loadAcquire.loadAcquire();
				}
			}
		});
		
		// The extent is only refreshed from the server when there is a file to save the result to.
		if(configFile != null){
			UpdateExtentTask extentTask = new UpdateExtentTask();
			extentTask.execute();
		}
    }
	
	/**
	 * On a background thread, it queries the base map URL for JSON, reads fullExtent, stores it in
	 * mGisData and in the config file. On the UI thread, it then applies mGisData's extent to the
	 * map. Any failure, such as a network error, non-JSON text or a missing key, is only printed;
	 * onPostExecute still runs and reapplies the unchanged extent.
	 */
	private class UpdateExtentTask extends AsyncTask<Void,Void,Void>{

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				NetworkSynchroAccess synchroAccess = new NetworkSynchroAccess(AccessType.INTURLGET);
				synchroAccess.setCommandUrl(mGisData.getBaseMapUrl());
				
				HashMap<String, String> cntMap = new HashMap<String,String>();
				// These parameters ask the service for its description as JSON, formatted with
				// indentation.
				cntMap.put("f", "json");
				cntMap.put("pretty", "true");
				synchroAccess.setCntEntity(cntMap);
				
				SynchroResp synchroResp = synchroAccess.synchroresp();
				String result = synchroResp.getResult();
				
				JSONObject jsObj = new JSONObject(result);
				// The expected shape is fullExtent holding numeric xmin, xmax, ymin and ymax. If
				// the object or any key is missing, a JSONException is thrown before mGisData is
				// changed.
				JSONObject jsbrt = jsObj.getJSONObject("fullExtent");
				double xmin = jsbrt.getDouble("xmin");
				double xmax = jsbrt.getDouble("xmax");
				double ymin = jsbrt.getDouble("ymin");
				double ymax = jsbrt.getDouble("ymax");
				
				// The four setters only run after all four values were parsed, so mGisData is
				// never left half updated.
				mGisData.setxMin(xmin);
				mGisData.setxMax(xmax);
				mGisData.setyMin(ymin);
				mGisData.setyMax(ymax);
				
				// Saves the new extent so later starts read it from the file. This line is skipped
				// if any step above threw.
				Util.updateXML(configFile, mGisData);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, because MapView changes must happen there; this is why the
			// extent is applied here and not in doInBackground.
			mMapView.setExtent(new Envelope(mGisData.getxMin(), 
					mGisData.getyMin(), mGisData.getxMax(), mGisData.getyMax()));
		}
	}
    
    /**
     * Fetches and styles the callout only the first time. The width and height limits are applied
     * again on every call, so new setter values take effect on the next notifyDataSetChanged.
     */
    private void initMapCallout(){
    	if(mCallout == null){
    		mCallout = mMapView.getCallout();
    		
    		if(xmlId != 0){
    			mCallout.setStyle(xmlId);
    		}else {
    			// Default style: anchor value 5, grey background, black title at size 10, normal
    			// typeface.
    			CalloutStyle calloutStyle = new CalloutStyle();
    			calloutStyle.setAnchor(5);
    			calloutStyle.setBackgroundColor(Color.parseColor("#808080"));
    			calloutStyle.setTitleTextColor(Color.BLACK);
    			calloutStyle.setTitleTextSize(10);
    			calloutStyle.setTitleTextStyle(Typeface.NORMAL);
    			mCallout.setStyle(calloutStyle);
    		}
    	}
    	
    	if(initCalloutWidth != 0){
    		mCallout.setMaxWidth(initCalloutWidth);
    	}
    	
    	if(initCalloutHeight != 0){
    		mCallout.setMaxHeight(initCalloutHeight);
    	}
    }

    public void setCalloutStyle(int xmlId){
		this.xmlId = xmlId;
	}

    /**
     * Draws g on layer gl and fits mv to its bounding box, grown by dis on each side; a dis of -1
     * means no margin. Points and multipoints get the picId marker only when picId is not -1.
     * Polylines get a random-colour line of width 5, and polygons a random-colour fill with alpha
     * 75. For example, a point at (100, 200) with dis 50 gives the envelope (50, 150, 150, 250).
     * Any other geometry type draws nothing and leaves the box at (0, 0, 0, 0).
     */
    public void locationPtInMap(MapView mv,Geometry g,int picId,GraphicsLayer gl,double dis){
	    	double minX = 0;
	    	double minY = 0;
	    	double maxX = 0;
	    	double maxY = 0;
	    	
	    	Random r = new Random();
	    	
	    	// nextInt(255) returns 0 to 254, so each colour channel falls in that range.
	    	int color = Color.rgb(r.nextInt(255), r.nextInt(255), r.nextInt(255));
	    	
	    	// The geometry type is matched by its enum name, ignoring case. A MultiPoint fails the
	    	// point test and is handled by the next block.
	    	if(g.getType().name().equalsIgnoreCase("point")){
    			Point pt = (Point)g;
    			if(picId != -1){
        			Drawable locPic = getResources().getDrawable(picId);
        			PictureMarkerSymbol pms = new PictureMarkerSymbol(locPic);
        			Graphic graphic = new Graphic(pt, pms);
    				gl.addGraphic(graphic);
    			}
    			
    			minX = pt.getX();
    			minY = pt.getY();
    			maxX = pt.getX();
    			maxY = pt.getY();
    		}
	    	
	    	if(g.getType().name().equalsIgnoreCase("multipoint")){
    			MultiPoint mPt = (MultiPoint)g;
    			Envelope env = new Envelope();
    			// queryEnvelope fills env with the bounding box of all the points.
    			mPt.queryEnvelope(env);
    			if(picId != -1){
        			Drawable locPic = getResources().getDrawable(picId);
        			PictureMarkerSymbol pms = new PictureMarkerSymbol(locPic);
        			Graphic graphic = new Graphic(mPt, pms);
    				gl.addGraphic(graphic);
    			}
    			
    			minX = env.getXMin();
    			minY = env.getYMin();
    			maxX = env.getXMax();
    			maxY = env.getYMax();
    		}
	    	
    		if(g.getType().name().equalsIgnoreCase("polyline")){
    			Polyline pLine = (Polyline)g;
    			Envelope env = new Envelope();
    			pLine.queryEnvelope(env);
    			SimpleLineSymbol sls = new SimpleLineSymbol(color, 5);
    			Graphic graphic = new Graphic(pLine, sls);
    			gl.addGraphic(graphic);
    			
    			minX = env.getXMin();
    			minY = env.getYMin();
    			maxX = env.getXMax();
    			maxY = env.getYMax();
    		}
    		if(g.getType().name().equalsIgnoreCase("polygon")){
    			Polygon poly = (Polygon)g;
    			Envelope env = new Envelope();
    			poly.queryEnvelope(env);
    			SimpleFillSymbol sfs = new SimpleFillSymbol(color);
    			sfs.setAlpha(75);
    			Graphic graphic = new Graphic(poly, sfs);
    			gl.addGraphic(graphic);
    			
    			minX = env.getXMin();
    			minY = env.getYMin();
    			maxX = env.getXMax();
    			maxY = env.getYMax();
    		}
    		
    		Envelope env = new Envelope();
    		// -1 is the marker for no margin; any other value, including 0, is used as a margin in
    		// map units.
    		if(dis == -1){
    			env.setCoords(minX, minY, maxX, maxY);
    		}else {
    			env.setCoords(minX-dis, minY-dis, maxX+dis, maxY+dis);
    		}

    		// Centres first, then sets the envelope. For a single point with dis -1 the envelope
    		// has zero width and height.
    		mv.centerAt(env.getCenter(), true);
    		mv.setExtent(env);
	}
    
    /**
     * Clears all drawings, marks the point with the icon stored under general.position (default
     * ic_input_add), and zooms to a box 0.1 map units around it. For example, (120.0, 30.0) gives
     * (119.9, 29.9, 120.1, 30.1). It uses mGraphicsLayer, so it must follow notifyDataSetChanged.
     */
    public void showPosition(Point point){
		mGraphicsLayer.removeAll();
		// Set by setInitGeneralSearchPosition; it falls back to the platform icon when the key is
		// absent.
		int resid = sharedPreferences.getInt("general.position", android.R.drawable.ic_input_add);
		Drawable imageposition = mContext.getResources().getDrawable(resid);
		PictureMarkerSymbol pms = new PictureMarkerSymbol(imageposition);
		Graphic gpsGraphic = new Graphic(point, pms);
		mGraphicsLayer.addGraphic(gpsGraphic);
		
		double minX = point.getX();
		double minY = point.getY();
		double maxX = point.getX();
		double maxY = point.getY();
		
		Envelope env = new Envelope();
    	env.setCoords(minX-0.1, minY-0.1, maxX+0.1, maxY+0.1);
		mMapView.centerAt(env.getCenter(), true);
		mMapView.setExtent(env);
	}
    
    /**
     * Creates the SJSendPreference once and reuses it, the same instance initAdviceSend shows.
     */
    private void initAdviceShow(){
    	if(sjSendPreference == null){
			sjSendPreference = new SJSendPreference(mContext,this);
		}
		
		sjSendPreference.showFloatingView();
    }

	/**
	 * Does nothing until the map has loaded. Clearing resets the touch type to empty, and then
	 * MANUALPOINT mode is selected with a prompt toast.
	 */
	public void manualPoint(){
		if(mMapView.isLoaded()){
    		graphicsLayerAllClear();
    		gisMapOnTouchListener.setType("");
			gisMapOnTouchListener.setType("MANUALPOINT");
			Toast.makeText(mContext, "请在地图上手动定点!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Selects box-drag query mode after clearing; only acts once the map has loaded.
	 */
	public void areaQuery(){
		if(mMapView.isLoaded()){
    		graphicsLayerAllClear();
			gisMapOnTouchListener.setType("AREAQUERY");
			Toast.makeText(mContext, "请在地图上拉框!", Toast.LENGTH_SHORT).show();
		}
	}
    
	/**
	 * Selects point-pick mode after clearing; only acts once the map has loaded.
	 */
	public void checkPoint(){
		if(mMapView.isLoaded()){
    		graphicsLayerAllClear();
			gisMapOnTouchListener.setType("POINT");
			Toast.makeText(mContext, "请在地图上选点!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The dialog icon and title come from the INITTYCH entries of iconSparse and detailSparse,
	 * with fallbacks to ic_dialog_info and a built-in title. When iconSparse is null or empty,
	 * resid stays 0, which AlertDialog treats as no icon.
	 */
	public void generalQuery(){
		int resid = 0;
		if(iconSparse != null && iconSparse.size() > 0){
			// -1 is the default for a missing key, so the fallback below applies.
			resid = iconSparse.get(FunctionType.INITTYCH, -1);
		}
		if(resid == -1){
			resid = android.R.drawable.ic_dialog_info;
		}
		
		String strexp = null;
		if(detailSparse != null && detailSparse.size() > 0){
			strexp = detailSparse.get(FunctionType.INITTYCH);
		}
		// A missing, empty or whitespace-only title uses the built-in text.
		if(strexp == null || strexp.trim().length() == 0){
			strexp = "通用查询";
		}
		
		final EditText searchEdtView = new EditText(mContext);
		
		new AlertDialog.Builder(mContext)
			.setIcon(resid)
 			.setTitle(strexp)
 			.setMessage("请输入要查询的内容")
 			.setView(searchEdtView)
 			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Blank input only shows a toast and the dialog closes. Otherwise the query is
					// handed off by constructing GeneralQueryOpt with this view and the text.
					String content = searchEdtView.getText().toString();
					if(content == null || content.trim().length() ==0){
						Toast.makeText(mContext, "查询内容不能为空!", Toast.LENGTH_SHORT).show();
					}else{
						new GeneralQueryOpt(mContext,GisMapView.this,content);
					}
				}
 			})
 			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
 			})
 			.create()
 			.show();
	}
	
	/**
	 * Sets a red renderer of width 5 on the drawing layer before switching to POLYLINE mode, so
	 * lines the touch listener adds are drawn in that style.
	 */
	public void initPolyline(){
		if(mMapView.isLoaded()){
    		graphicsLayerAllClear();
    		mGraphicsLayer.setRenderer(new SimpleRenderer(new SimpleLineSymbol(Color.RED,5)));
			gisMapOnTouchListener.setType("POLYLINE");
			Toast.makeText(mContext, "请在地图上拖动画出一条线!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Green fill with alpha 60, set as the layer renderer before POLYGON mode starts.
	 */
	public void initPolygon(){
		if(mMapView.isLoaded()){
    		graphicsLayerAllClear();
    		SimpleFillSymbol sfs = new SimpleFillSymbol(Color.GREEN);
    		sfs.setAlpha(60);
    		mGraphicsLayer.setRenderer(new SimpleRenderer(sfs));
			gisMapOnTouchListener.setType("POLYGON");
			Toast.makeText(mContext, "请在地图上拖动画出一个多边形!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Opens the same floating view as initAdviceShow, creating it only once.
	 */
	public void initAdviceSend(){
		if(sjSendPreference == null){
			sjSendPreference = new SJSendPreference(mContext,this);
		}
		
		sjSendPreference.showFloatingView();
	}
	
	/**
	 * Selects ANALYSIS mode and constructs WaterAnalysisViewUI with this view, so the next point
	 * picked feeds that analysis.
	 */
	public void waterAnalysis(){
		if(mMapView.isLoaded()){
    		graphicsLayerAllClear();
			gisMapOnTouchListener.setType("ANALYSIS");
			
			new WaterAnalysisViewUI(mContext,this);
			Toast.makeText(mContext, "请在地图上选点!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Creates the settings view once and shows it again on later calls.
	 */
	public void initSettingView(){
		if(settingPreference == null){
			settingPreference = new SettingPreference(mContext,this);
		}
		
		settingPreference.showFloatingView();
	}
    
    /**
     * Returns false when mMapView is null rather than throwing.
     */
    public boolean isLoaded(){
    	boolean isLoaded = false;
    	if(mMapView != null){
    		isLoaded = mMapView.isLoaded();
    	}
    	return isLoaded;
    }
    
    /**
     * Sets the map's minimum resolution to positionResolution, or to minResolution while
     * positionResolution is 0. resetResolution restores minResolution.
     */
    public void initPostionResolution(){
    	if(positionResolution == 0){
    		positionResolution = minResolution;
    	}
    	
    	mMapView.setMinResolution(positionResolution);
    }
    
    public void resetResolution(){
    	mMapView.setMinResolution(minResolution);
    }
    
    public void openFunctionMenu(){
    	configPopupShow();
    }
    
    //获取当前地图的坐标系选项
	public int getCoorWhich(){
		return sharedPreferences.getInt("map.coordinate", 1);
    }
	
	//获取某一配置的选项
	public int getEnactWhich(String key){
		return sharedPreferences.getInt(key, 1);
	}
	
	/**
	 * Same as the reload button: it removes every layer and rebuilds them, which also resets the
	 * drawing layer.
	 */
	public void refresh(){
		mMapView.removeAll();
		initMoreLayers();
	}
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}
	
	public String getUploadTime() {
		return uploadTime;
	}

	public boolean isSetTime() {
		return isSetTime;
	}

	public void setSetTime(boolean isSetTime) {
		this.isSetTime = isSetTime;
	}
	
	public void setQueryUrl(String queryUrl){
		this.queryUrl = queryUrl;
	}
	
	public String getQueryUrl(){
		return queryUrl;
	}

	public void setQuerySblbKeywordsUrl(String queryUrl) {
		this.querySblbKeywordsUrl = queryUrl;
	}
	
	public String getQuerySblbKeywordsUrl(){
		return querySblbKeywordsUrl;
	}

	public void setCallback(Callback callback){
		this.mCallback = callback;
	}
	
	public void setAcquire(Acquire acquire){
		this.mAcquire = acquire;
	}
	
	public Acquire getAcquire(){
		return mAcquire;
	}
	
	//清除绘图图层中的所有图,同时重置ontouch监听标识符
	public void graphicsLayerAllClear(){
		if(mMapView.isLoaded()){
			mGraphicsLayer.removeAll();
    		gisMapOnTouchListener.setType("");
		} 	
		
		if(mCallout != null && mCallout.isShowing()){
			mCallout.hide();
		}
		
		if(graphicCallback != null){
			graphicCallback.clearGraphic();
		}
	}
	
	/**
	 * Returns null until notifyDataSetChanged has created updateDisponse.
	 */
	public SQLiteDatabase getDatabase(){
		SQLiteDatabase database = null;
		if(updateDisponse != null){
			database = updateDisponse.getDatabase();
		}
		
		return database;
	}

	public void setpositionClickListener(OnClickListener listener){
		positionImgView.setOnClickListener(listener);
	}
	
	/*action菜单图片资源设置
	 */
    public void setMenuImageResource(int resId){
    	menuImgView.setImageResource(resId);
    }
    public void setMenuImageVisible(int visibility){
    	menuImgView.setVisibility(visibility);
    }
    public void setLayerImageResource(int resId){
    	layerImgView.setImageResource(resId);
    }
    public void setLayerImageVisible(int visibility){
    	layerImgView.setVisibility(visibility);
    }
    
    //附加功能的可视状态设置
    public void setMenuSettingVisible(int visibility){
		this.settingVisibility = visibility;
	}
    public int getSettingVisibility(){
    	return settingVisibility;
    }
	/**
	 * Always overwrites menu.action, unlike setInitMenuAction with isJudge set to true.
	 */
	public void setMenuItemVisible(String content) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("menu.action", content);
		editor.commit();
	}
    
    /*刷新图片资源及点击事件
     */
    public void setReloadImageResource(int resId){
    	reloadImgView.setImageResource(resId);
    }
    public void setReloadImageVisible(int visibility){
    	reloadImgView.setVisibility(visibility);
    }
    public void setReloadClickListener(OnClickListener listener){
    	reloadImgView.setOnClickListener(listener);
    }
    
    /*最大范围图片资源和visible设置
     */
    public void setExtendImageResource(int resId){
    	extendImgView.setImageResource(resId);
    }
    public void setExtendImageVisible(int visibility){
    	extendImgView.setVisibility(visibility);
    }
    public void setExtendClickListener(OnClickListener listener){
    	extendImgView.setOnClickListener(listener);
    }
    
    //定位图资源和点击事件
    public void setPositionImageResource(int resId){
    	positionImgView.setImageResource(resId);
    }
    public void setPositionImageVisible(int visibility){
    	positionImgView.setVisibility(visibility);
    }

    //清除按钮一些设置
    public void setClearImageResource(int resId){
		clearImgView.setImageResource(resId);
	}

	public void setClearClickListener(OnClickListener listener){
		clearImgView.setOnClickListener(listener);
	}
	
	//阴影按钮一些设置
	public void setShadowImageResource(int resId){
		shadowImgView.setImageResource(resId);
	}

	public void setShadowImageVisible(int visibility){
		shadowImgView.setVisibility(visibility);
	}

	public void setShadowClickListener(OnClickListener listener){
		shadowImgView.setOnClickListener(listener);
	}
	
	public void setCamerCallback(CameraCallback callback){
		this.cameraCallback = callback;
	}
	
	public CameraCallback getCameraCallback(){
		return cameraCallback;
	}
	
	public MapView getMapView(){
		return mMapView;
	}
	
	public Callout getCallout(){
		return mCallout;
	}

	public void setCallout(Callout mCallout) {
		this.mCallout = mCallout;
	}

	public GraphicsLayer getValueGraphicLayer(){
		return mGraphicsLayer;
	}
	
	public GisData getGisData() {
		return mGisData;
	}

	public void setGisData(GisData mGisData) {
		this.mGisData = mGisData;
	}
	
	public TableData getTableData() {
		return mTableData;
	}

	public void setTableData(TableData mTableData) {
		this.mTableData = mTableData;
	}

	public File getConfigFile() {
		return configFile;
	}

	public void setConfigFile(File configFile) {
		this.configFile = configFile;
	}

	public int getInitCalloutWidth() {
		return initCalloutWidth;
	}

	public void setInitCalloutWidth(int initCalloutWidth) {
		this.initCalloutWidth = initCalloutWidth;
	}

	public int getInitCalloutHeight() {
		return initCalloutHeight;
	}

	public void setInitCalloutHeight(int initCalloutHeight) {
		this.initCalloutHeight = initCalloutHeight;
	}

	public ArrayList<ActionData> getActionList() {
		return actionList;
	}

	public void setActionList(ArrayList<ActionData> actionList) {
		this.actionList = actionList;
	}

	public ArrayList<ActionData> getCalloutActions() {
		return calloutActions;
	}

	public void setCalloutActions(ArrayList<ActionData> calloutActions) {
		this.calloutActions = calloutActions;
	}

	public void setIconSparse(SparseIntArray iconSparse) {
		this.iconSparse = iconSparse;
	}
	
	public SparseIntArray getIconSparse() {
		return iconSparse;
	}
	
	public SparseArray<String> getDetailSparse() {
		return detailSparse;
	}

	public void setDetailSparse(SparseArray<String> detailSparse) {
		this.detailSparse = detailSparse;
	}
	
	/**
	 * Needs the menu to have been opened once, because funListPopup is null before that.
	 */
	public void funPopupDismiss(){
		funListPopup.dismiss();
	}
	
	public boolean isPopupShowing(){
		// Reports false before the popup has ever been created.
		return funListPopup != null ? funListPopup.isShowing() : false;
	}

	public int getInitMenuWidth() {
		return initMenuWidth;
	}

	public void setInitMenuWidth(int initMenuWidth) {
		this.initMenuWidth = initMenuWidth;
	}

	public int getInitMenuHeight() {
		return initMenuHeight;
	}

	public void setInitMenuHeight(int initMenuHeight) {
		this.initMenuHeight = initMenuHeight;
	}

	public boolean isCalloutActions() {
		return isCalloutActions;
	}

	public void setCalloutActions(boolean isCalloutActions) {
		this.isCalloutActions = isCalloutActions;
	}

	public ArrayList<HashMap<String, Object>> getQueryListresult() {
		return queryListresult;
	}

	public void setQueryListresult(ArrayList<HashMap<String, Object>> queryListresult) {
		this.queryListresult = queryListresult;
	}

	public SpatialFeature getSpatialFeature() {
		return spatialFeature;
	}

	public void setSpatialFeature(SpatialFeature spatialFeature) {
		this.spatialFeature = spatialFeature;
	}

	public LoadSuccessAcquire getLoadAcquire() {
		return loadAcquire;
	}

	public void setLoadAcquire(LoadSuccessAcquire loadAcquire) {
		this.loadAcquire = loadAcquire;
	}

	public GisTouchCallback getGisTouchCallback() {
		return gisTouchCallback;
	}

	public void setGisTouchCallback(GisTouchCallback gisTouchCallback) {
		this.gisTouchCallback = gisTouchCallback;
	}

	public BeforeDetailAcquire getDetailAcquire() {
		return detailAcquire;
	}

	public void setMenuCallback(FunctionListView.Callback callback){
		this.menuCallback = callback;
	}
	
	public void setDetailAcquire(BeforeDetailAcquire detailAcquire) {
		this.detailAcquire = detailAcquire;
	}

	public boolean isShadow() {
		return isShadow;
	}

	public void setShadow(boolean isShadow) {
		this.isShadow = isShadow;
	}
	
	public SJSendPreference.SaveAcquire getSaveAcquire() {
		return saveAcquire;
	}

	public void setSaveAcquire(SJSendPreference.SaveAcquire saveAcquire) {
		this.saveAcquire = saveAcquire;
	}

	public QueryResultCallback getQueryResultCallback() {
		return queryResultCallback;
	}

	public void setQueryResultCallback(QueryResultCallback queryResultCallback) {
		this.queryResultCallback = queryResultCallback;
	}

	public QueryContainCallback getQueryContainCallback() {
		return queryContainCallback;
	}

	public void setQueryContainCallback(QueryContainCallback queryContainCallback) {
		this.queryContainCallback = queryContainCallback;
	}

	public StartAndCloseAcquire getStartAndCloseAcquire() {
		return scAcquire;
	}

	public void setStartAndCloseAcquire(StartAndCloseAcquire scAcquire) {
		this.scAcquire = scAcquire;
	}
	
	public boolean isToast() {
		return isMeasureToast;
	}

	public void setToast(boolean isMeasureToast) {
		this.isMeasureToast = isMeasureToast;
	}

	public CloseCallback getCloseCallback() {
		return callback;
	}

	public void setCloseCallback(CloseCallback callback) {
		this.callback = callback;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}
	
	
	public String getWaterAnalysisUrl() {
		return waterAnalysisUrl;
	}

	public void setWaterAnalysisUrl(String waterAnalysisUrl) {
		this.waterAnalysisUrl = waterAnalysisUrl;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Pauses the MapView; unPause resumes it. Both do nothing when it is null.
	 */
	public void onPause(){
		if(mMapView != null){
			mMapView.pause();
		}
	}
	
	public void unPause(){
		if(mMapView != null){
			mMapView.unpause();
		}
	}
	
	public void setInitInfoUrl(String infoUrl,boolean isJudge){
		// With isJudge true, a value already stored under access.info is kept; with false it is
		// always overwritten. For example, with isJudge true and the key present, nothing is
		// written.
		if(!isJudge || !sharedPreferences.contains("access.info")){
			SharedPreferences.Editor editor = sharedPreferences.edit();
        	editor.putString("access.info", infoUrl);
        	editor.commit();
		}
	}

	public void setMinResolution(double resolution) {
		this.minResolution = resolution;
	}
	
	public void setMaxResolution(double resolution) {
		this.maxResolution = resolution;
	}
	
	public double getPositionResolution() {
		return positionResolution;
	}

	public void setPositionResolution(double positionResolution) {
		this.positionResolution = positionResolution;
	}

	public void setSearchHeadUrl(String headUrl,boolean isJudge){
		// Same keep-or-overwrite rule as setInitInfoUrl, for access.search.head.
		if(!isJudge || !sharedPreferences.contains("access.search.head")){
			SharedPreferences.Editor editor = sharedPreferences.edit();
	    	editor.putString("access.search.head", headUrl);
	    	editor.commit();
		}
	}
    
	public void setSearchSternUrl(String sternUrl,boolean isJudge){
		// Same keep-or-overwrite rule, for access.search.stern.
		if(!isJudge || !sharedPreferences.contains("access.search.stern")){
			SharedPreferences.Editor editor = sharedPreferences.edit();
	    	editor.putString("access.search.stern", sternUrl);
	    	editor.commit();
		}
	}
	
    public void setInitLayers(String initLayers,boolean isJudge){
		// Stores the search layer string under search.layer, keeping any existing value when
		// isJudge is true.
		if(!isJudge || !sharedPreferences.contains("search.layer")){
			SharedPreferences.Editor editor = sharedPreferences.edit();
        	editor.putString("search.layer", initLayers);
        	editor.commit();
		}
	}

	public void setSblbKeywordsLayers(String initLayers, boolean isJudge) {
		// Same rule for search.layer.sblb.keywords.
		if(!isJudge || !sharedPreferences.contains("search.layer.sblb.keywords")){
			SharedPreferences.Editor editor = sharedPreferences.edit();
        	editor.putString("search.layer.sblb.keywords", initLayers);
        	editor.commit();
		}
	}

	public void setInitSearchName(String name,boolean isJudge){
		// Same rule for search.name.
		if(!isJudge || !sharedPreferences.contains("search.name")){
			SharedPreferences.Editor editor = sharedPreferences.edit();
        	editor.putString("search.name", name);
        	editor.commit();
		}
	}
	
	public void setInitGeneralSearchName(String name,boolean isJudge){
		// Same rule for general.search.name, general.search.type, general.search.x and
		// general.search.y in the setters that follow.
		if(!isJudge || !sharedPreferences.contains("general.search.name")){
			SharedPreferences.Editor editor = sharedPreferences.edit();
        	editor.putString("general.search.name", name);
        	editor.commit();
		}
	}

	public void setInitGeneralSearchType(String type,boolean isJudge){
		if(!isJudge || !sharedPreferences.contains("general.search.type")){
			SharedPreferences.Editor editor = sharedPreferences.edit();
        	editor.putString("general.search.type", type);
        	editor.commit();
		}
	}
	
	public void setInitGeneralSearchX(String strx,boolean isJudge){
		if(!isJudge || !sharedPreferences.contains("general.search.x")){
			SharedPreferences.Editor editor = sharedPreferences.edit();
        	editor.putString("general.search.x", strx);
        	editor.commit();
		}
	}
	
	public void setInitGeneralSearchY(String stry,boolean isJudge){
		if(!isJudge || !sharedPreferences.contains("general.search.y")){
			SharedPreferences.Editor editor = sharedPreferences.edit();
        	editor.putString("general.search.y", stry);
        	editor.commit();
		}
	}
	
	public void setInitGeneralSearchPosition(int resid){
		// Always overwrites general.position, the icon resource that showPosition reads.
		SharedPreferences.Editor editor = sharedPreferences.edit();
    	editor.putInt("general.position", resid);
    	editor.commit();
	}
	/**
	 * 设置附加功能选项 如果true表示优先选择之前的选项，false则使用新设的
	 * @param initMenuAction
	 * @param isJudge
	 */
	public void setInitMenuAction(String initMenuAction, boolean isJudge) {
		// Same keep-or-overwrite rule for menu.action; setMenuItemVisible writes the same key
		// unconditionally.
		if(!isJudge || !sharedPreferences.contains("menu.action")){
			SharedPreferences.Editor editor = sharedPreferences.edit();
        	editor.putString("menu.action", initMenuAction);
        	editor.commit();
		}
	}

	public void setKeywordsForSblb(String keywords){
		// Always overwrites map.sblb.keywords; setKeywordsForRelation does the same for
		// map.relation.keywords.
		SharedPreferences.Editor editor = sharedPreferences.edit();
    	editor.putString("map.sblb.keywords", keywords);
    	editor.commit();
	}

	public void setKeywordsForRelation(String keywords){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("map.relation.keywords", keywords);
		editor.commit();
	}
	
	public void setInitTolerance(int tolerance){
		// Always overwrites identify.tolerance as an int.
		SharedPreferences.Editor editor = sharedPreferences.edit();
    	editor.putInt("identify.tolerance", tolerance);
    	editor.commit();
	}

	public int getInitImageSize() {
		return initImageSize;
	}

	public void setInitImageSize(int initImageSize) {
		this.initImageSize = initImageSize;
	}

	public boolean isShowMin() {
		return isShowMin;
	}

	public void setShowMin(boolean isShowMin) {
		this.isShowMin = isShowMin;
	}

	public int getWindowAnimations() {
		return windowAnimations;
	}

	public void setWindowAnimations(int windowAnimations) {
		this.windowAnimations = windowAnimations;
	}
	
	public HashMap<String, Boolean> getSettingItemVisibleMap() {
		return settingItemVisibleMap;
	}

	public void setSettingItemVisibleMap(HashMap<String, Boolean> settingItemVisibleMap) {
		this.settingItemVisibleMap = settingItemVisibleMap;
	}
	
	public void setMapType(String geometryType){
		// Sets the touch mode directly, without clearing drawings or checking whether the map has
		// loaded.
		gisMapOnTouchListener.setType(geometryType);
	}
	public boolean isShowAdvice() {
		return isShowAdvice;
	}

	public boolean isShowSpatialReference() {
		return isShowSpatialReference;
	}

	public void setShowSpatialReference(boolean isShowSpatialReference) {
		this.isShowSpatialReference = isShowSpatialReference;
	}
	
	public GisMapOnTouchListener getGisMapOnTouchListener() {
		return gisMapOnTouchListener;
	}

	public void setGisMapOnTouchListener(GisMapOnTouchListener gisMapOnTouchListener) {
		this.gisMapOnTouchListener = gisMapOnTouchListener;
		// Also rebinds the MapView's touch listener, so the new listener is the one receiving
		// gestures.
		mMapView.setOnTouchListener(gisMapOnTouchListener);
	}

	public void setShowAdvice(boolean isShowAdvice) {
		this.isShowAdvice = isShowAdvice;
	}
	
	public ArrayList<Point> getPointList() {
		// Delegates to the touch listener's own point list.
		return gisMapOnTouchListener.getPointList();
	}

	public GeneralSearchCallback getGeneralSearchCallback() {
		return generalSearchCallback;
	}

	public void setGeneralSearchCallback(GeneralSearchCallback generalSearchCallback) {
		this.generalSearchCallback = generalSearchCallback;
	}

	public WaterAnalysisCallback getAnalysisCallback() {
		return analysisCallback;
	}

	public void setAnalysisCallback(WaterAnalysisCallback analysisCallback) {
		this.analysisCallback = analysisCallback;
	}

	public SJSendUuidCallback getUuidCallback() {
		return uuidCallback;
	}

	public void setUuidCallback(SJSendUuidCallback uuidCallback) {
		this.uuidCallback = uuidCallback;
	}
	
	public void setClearGraphicCallback(ClearGraphicCallback graphicCallback){
		this.graphicCallback = graphicCallback;
	}

	public int getWaterOptType() {
		return waterOptType;
	}

	public void setWaterOptType(int waterOptType) {
		this.waterOptType = waterOptType;
	}

	public boolean isCamera() {
		return isCamera;
	}

	public void setCamera(boolean isCamera) {
		this.isCamera = isCamera;
	}
	
	public SpatialReference getSpatialReference() {
		return spatialReference;
	}
	
	public void setSpatialReference(SpatialReference spatialReference) {
		this.spatialReference = spatialReference;
	}

	public void setGisQueryCallback(GisQueryCallback callback){
		this.gisQueryCallback = callback;
	}
	
	public GisQueryCallback getGisQueryCallback(){
		return gisQueryCallback;
	}

	public double getManualQueryRadius() {
		return manualQueryRadius;
	}

	public void setManualQueryRadius(double manualQueryRadius) {
		this.manualQueryRadius = manualQueryRadius;
	}
	
	/** 地图初始化完成时的回调接口
	 */
	public interface LoadSuccessAcquire{
		/**
		 * 在设置监听之后 地图初始化完成时会被自动调用
		 */
		void loadAcquire();
	}
	
	/**
	 * Receives the zoom pivot in screen pixels and the zoom factor from the listener set in
	 * notifyDataSetChanged, once before and once after each zoom.
	 */
	public interface Callback{
		void preAction(float pivotX, float pivotY, double factor);
    	void postAction(float pivotX, float pivotY, double factor);
	}
	
	public interface Acquire{
		/**action的返回回调接口
		 * @param context 上下文
		 * @param mapView ui对象本身
		 * @param mapData action携带的数据
		 */
		void callback(Context context,GisMapView mapView,HashMap<String,Object> mapData);
	}
	
	/** 地图的手势监听回调
	 */
	public interface GisTouchCallback{
		void onSingleTap(MotionEvent e);
		void onDragPointerMove(MotionEvent from, MotionEvent to);
		void onDragPointerUp(MotionEvent from, MotionEvent to);
	}
	
	/** 详情接入回调
	 *  回调方法返回一个用于进入详情的数据封装类对象
	 */
	public interface BeforeDetailAcquire{
		/**
		 * @param spatialFeature 用于详情跳转的数据封装对象
		 */
		void loadDetail(SpatialFeature spatialFeature);
	}
	
	/** 地图添加照片（拍照等）的回调
	 */
	public interface CameraCallback{
		/**
		 * @param layoutView 发起拍照的视图
		 * @param intent   跳转意图
		 */
		void startCamera(SJSendLayoutView layoutView, Intent intent);
	}

	public interface QueryResultCallback{
		String callback(HashMap<String, Object> attributes);
	}
	
	public interface QueryContainCallback{
		boolean callback(Geometry geometry);
	}
	
	public interface GisQueryCallback{
		ArrayList<HashMap<String, Object>> initQueryResult(ArrayList<HashMap<String, Object>> result,boolean isIdentify);
	}
	
	/** 关闭时的回调
	 */
	public interface CloseCallback{
		void onClose(ArrayList<String> photoNames);
	}
	
	public interface StartAndCloseAcquire{
		void onObtainStart(SJSendPreference mspPreference);
		void onAdviceClose();
	}
	
	public interface GeneralSearchCallback{
		String onGeneralSearchContent(String strType);
	}
	
	public interface WaterAnalysisCallback{
		void analysisResult(boolean isSuccess);
	}
	
	public interface SJSendUuidCallback{
		String onCallback();
	}
	
	public interface ClearGraphicCallback{
		void clearGraphic();
	}
	
	/** 功能列表的点击事件
	 */
	private class ClickListenerCallback implements FunctionListView.Callback{
		@Override
		public void onClickListener(View view) {
			// Maps the clicked view's id, which is a FunctionType constant, to the matching mode
			// method; unknown ids do nothing.
			switch (view.getId()) {
			case FunctionType.INITZBCH:
				manualPoint();
				break;
			case FunctionType.INITLKCH:
				areaQuery();
				break;
			case FunctionType.INITDDCH:
				checkPoint();
				break;
			case FunctionType.INITTYCH:
				generalQuery();
				break;
			case FunctionType.INITCJ:
				initPolyline();
				break;
			case FunctionType.INITCM:
				initPolygon();
				break;
			case FunctionType.INITSJSB:
				initAdviceSend();
				break;
			case FunctionType.INITTSFX:
				waterAnalysis();
				break;
			case FunctionType.INITSZ:
				initSettingView();
				break;
			default:
				break;
			}
			
			// Closes the popup after every click, including ids with no match.
			funListPopup.dismiss();
		}
	}
}
