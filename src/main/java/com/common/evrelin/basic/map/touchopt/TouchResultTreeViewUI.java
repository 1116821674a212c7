/*
 * Shows grouped query results in a floating, draggable window over the map, using an expandable
 * list whose group rows are the entries of groupList and whose child rows are looked up by group
 * name. The constructor stores the data, builds a small icon view and calls showFloatingView,
 * which creates the list view, chooses an adapter by initStatus and attaches the list through
 * showSearchViewUI. The list and the icon swap within the same WindowManager: showFoldViewUI
 * replaces the list with the icon, and tapping the icon calls showSearchViewUI, which detaches the
 * icon and re-adds the list. wlp belongs to whichever view is currently attached, and the drag
 * handler moves that window by changing wlp in place.
 */
package com.common.evrelin.basic.map.touchopt;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.Toast;

import com.common.evrelin.basic.arch.CustImageView;
import com.common.evrelin.basic.callback.BackCallback;
import com.common.evrelin.basic.map.GisMapView;
import com.common.evrelin.basic.map.GisMapView.Acquire;
import com.common.evrelin.basic.map.adapter.GeneralTreeAdapter;
import com.common.evrelin.basic.map.adapter.TreeAdapter;
import com.common.evrelin.basic.map.view.TreeResultShowView;
import com.common.evrelin.basic.util.Util;
import com.esri.core.geometry.Point;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 树状列表显示数据结果UI
 */
public class TouchResultTreeViewUI {

    private Context mContext;
    private GisMapView gisMapView;
    private CustImageView showImgView;
    private TreeResultShowView currView;
    private WindowManager windowManager;
    /**
     * Rebuilt on every expand or fold, so a drag offset does not survive a swap between the list
     * and the icon.
     */
    private WindowManager.LayoutParams wlp;
    /**
     * True only while the icon, rather than the list, is attached; showSearchViewUI uses it to
     * decide whether the icon must be detached first.
     */
    private boolean isShowFold;

    //数据
    private ArrayList<String> groupList;
    /**
     * Row lists keyed by group name; a child click finds its rows through the clicked group's
     * name, so keys must match the entries of groupList.
     */
    private HashMap<String, ArrayList<HashMap<String, Object>>> attentionList;

    //适配器
    private int initStatus;
    private TreeAdapter treeAdapter;
    private GeneralTreeAdapter generalTreeAdapter;
    private SharedPreferences sharedPreferences;

    /**
     * Creating an instance puts the list on screen immediately, because showFloatingView ends by
     * calling showSearchViewUI.
     */
    public TouchResultTreeViewUI(Context context, GisMapView gisMapView, ArrayList<String> groupList,
                                 HashMap<String, ArrayList<HashMap<String, Object>>> resultList,
                                 int initStatus) {
        this.mContext = context;
        this.gisMapView = gisMapView;
        this.groupList = groupList;
        this.attentionList = resultList;
        this.initStatus = initStatus;
        // Read only in mode 2, to find which row fields hold the X and Y coordinates.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Drawable drawable = Util.getAssestDrawable(mContext, "map/icon_show.png");
        showImgView = new CustImageView(mContext);
        showImgView.setImageDrawable(drawable);
        showImgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchViewUI();
            }
        });

        showImgView.setBackCallback(new BackCallback() {
            @Override
            public void callback() {
                // Back on the icon detaches it without restoring the list, which was already
                // removed when folding, so neither view remains on screen.
                windowManager.removeView(showImgView);
            }
        });

        showFloatingView();
    }

    // 显示浮动窗口
    private void showFloatingView() {
        // Every later add, remove and update in this class goes through this one manager.
        windowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        currView = new TreeResultShowView(mContext, gisMapView.getInitImageSize());

        currView.setCloseListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                windowManager.removeView(currView);
            }
        });
        currView.setBackCallback(new BackCallback() {
            @Override
            public void callback() {
                windowManager.removeView(currView);
            }
        });

        // The adapter is created here, before the view is first attached, so the list has its rows
        // when it appears.
        if (initStatus == 1) {
            treeAdapter = new TreeAdapter(mContext);
            treeAdapter.setData(groupList, attentionList);
            treeAdapter.setGisMapView(gisMapView);
            currView.setListAdapter(treeAdapter);
        } else if (initStatus == 2) {
            generalTreeAdapter = new GeneralTreeAdapter(mContext);
            generalTreeAdapter.setData(groupList, attentionList);
            generalTreeAdapter.setGisMapView(gisMapView);
            currView.setListAdapter(generalTreeAdapter);
        }
        currView.setListOnChildClickListener(childClickListener);

        // Attaching here also creates wlp, which the drag listener below modifies on every touch.
        showSearchViewUI();

        currView.setOnTouchListener(new View.OnTouchListener() {
            // Holds the touch point inside the view at ACTION_DOWN, so the window keeps that
            // offset under the finger; a press at (30,10) followed by a move to raw (230,410)
            // places the window's top-left at (200,400).
            float[] temp = {0.0f, 0.0f};

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Top-left gravity makes wlp.x and wlp.y absolute screen offsets instead of
                // offsets from the left-centre position used when showing.
                wlp.gravity = Gravity.TOP | Gravity.LEFT;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        temp[0] = event.getX();
                        temp[1] = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        wlp.x = (int) (event.getRawX() - temp[0]);
                        wlp.y = (int) (event.getRawY() - temp[1]);
                        windowManager.updateViewLayout(currView, wlp);
                        break;
                    default:
                        break;
                }
                // Consuming every event, including ACTION_DOWN, is what keeps the ACTION_MOVE
                // events arriving at this listener.
                return true;
            }
        });
    }

    /**
     * 显示展开状态view
     */
    private void showSearchViewUI() {
        if (isShowFold) {
            windowManager.removeView(showImgView);
        }
        // New params put the expanded list back at the left, vertically centred, whatever position
        // it was dragged to before.
        wlp = new WindowManager.LayoutParams();
        int windowAnimations = gisMapView.getWindowAnimations();
        // A value of 0 from the map view means it has no animation of its own, so the platform
        // dialog animation is used instead.
        if (windowAnimations != 0) {
            wlp.windowAnimations = windowAnimations;
        } else {
            wlp.windowAnimations = android.R.style.Animation_Dialog;// 动画
        }
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.width = 400;
        // Touches outside this window still reach the windows behind it, so the map stays usable
        // while the panel is open.
        wlp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wlp.alpha = 0.8f; // 透明
        wlp.format = PixelFormat.RGBA_8888;
        wlp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        windowManager.addView(currView, wlp);

        isShowFold = false;
    }

    /**
     * 显示收缩状态view
     */
    private void showFoldViewUI() {
        // Called only from a child click in mode 1, while the list is the attached view.
        windowManager.removeView(currView);

        wlp = new WindowManager.LayoutParams();
        int windowAnimations = gisMapView.getWindowAnimations();
        if (windowAnimations != 0) {
            wlp.windowAnimations = windowAnimations;
        } else {
            wlp.windowAnimations = android.R.style.Animation_Dialog;// 动画
        }
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The icon window is twice the map's initial image size wide, for example 96 pixels when
        // that size is 48.
        wlp.width = gisMapView.getInitImageSize() * 2;
        wlp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wlp.alpha = 0.8f; // 透明
        wlp.format = PixelFormat.RGBA_8888;
        wlp.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager.addView(showImgView, wlp);

        isShowFold = true;
    }


    /**
     * item点击事件监听处理
     */
    private OnChildClickListener childClickListener = new OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {
            // Resolves the clicked row: group position to group name, name to that group's row
            // list, then child position to the row map.
            String sblbName = groupList.get(groupPosition);
            ArrayList<HashMap<String, Object>> rt = attentionList.get(sblbName);
            HashMap<String, Object> mapXy = rt.get(childPosition);
            // Clears the value graphic layer first, whatever the mode.
            gisMapView.getValueGraphicLayer().removeAll();
            if (initStatus == 1) {
                boolean isShowMin = gisMapView.isShowMin();
                // When the map view asks for it, the panel folds to the icon so the map is not
                // hidden behind the list.
                if (isShowMin) {
                    showFoldViewUI();
                }
                if (gisMapView.getCallout().isShowing()) {
                    gisMapView.getCallout().hide();
                }
                // A row is queried only when it has a "keywords" entry; the map's Acquire handles
                // it if one is set, otherwise a ListItemQueryOpt is created for that row.
                Object obj = mapXy.get("keywords");
                if (obj != null) {
                    Acquire acquire = gisMapView.getAcquire();
                    if (acquire == null) {
                        new ListItemQueryOpt(mContext, gisMapView, mapXy);
                    } else {
                        acquire.callback(mContext, gisMapView, mapXy);
                    }
                } else {
                    Toast.makeText(mContext, "无法通过关键字端查询信息!", Toast.LENGTH_SHORT).show();
                }
            } else if (initStatus == 2) {
                // The coordinate field names come from preferences, defaulting to "X" and "Y";
                // with those defaults a row holding X "120.5" and Y "30.2" gives the point (120.5,
                // 30.2).
                String generalx = sharedPreferences.getString("general.search.x", "X");
                String generaly = sharedPreferences.getString("general.search.y", "Y");

                double dx = 0, dy = 0;
                // A missing field or an unparsable value is caught and the map is not moved; a
                // blank value leaves that coordinate at 0.
                try {
                    String strcnt = mapXy.get(generalx).toString();
                    if (strcnt != null && strcnt.trim().length() > 0) {
                        dx = Double.parseDouble(strcnt);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                try {
                    String strcnt = mapXy.get(generaly).toString();
                    if (strcnt != null && strcnt.trim().length() > 0) {
                        dy = Double.parseDouble(strcnt);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                Point point = new Point(dx, dy);
                // The parsed values go to showPosition as they are, with no conversion in this
                // class.
                gisMapView.showPosition(point);
            }
            // Every path, including the early returns, reports the click as not handled to the
            // ExpandableListView.
            return false;
        }
    };

}
