/*
 * Shows query results one page at a time in a floating, draggable window over the map, with
 * previous and next buttons for paging. The constructor copies the page size and starting page
 * from Util, builds a small icon view and calls showFloatingView, which takes the buttons from the
 * result view, chooses an adapter by initStatus, attaches the list through showSearchViewUI and
 * sets the buttons' initial state. showIndex and showCount belong to this class; after each page
 * change they are pushed to the active adapter, the adapter is notified, and changeBtnStatus
 * updates which buttons are enabled. The list and the icon swap within one WindowManager as in the
 * tree version, and wlp always belongs to the attached view.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.common.evrelin.basic.arch.CustImageView;
import com.common.evrelin.basic.callback.BackCallback;
import com.common.evrelin.basic.map.GisMapView;
import com.common.evrelin.basic.map.GisMapView.Acquire;
import com.common.evrelin.basic.map.adapter.GeneralPageAdapter;
import com.common.evrelin.basic.map.adapter.PageAdapter;
import com.common.evrelin.basic.map.data.TableData;
import com.common.evrelin.basic.map.view.ResultShowView;
import com.common.evrelin.basic.util.Util;
import com.esri.core.geometry.Point;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据显示UI
 */
public class TouchResultViewUI {
    private Context mContext;
    private GisMapView gisMapView;
    private CustImageView showImgView;
    private ResultShowView currView;
    private WindowManager windowManager;
    /**
     * Rebuilt on every expand or fold, and changed in place by the drag listener while the list is
     * attached.
     */
    private WindowManager.LayoutParams wlp;
    /**
     * True only while the icon is attached; showSearchViewUI detaches the icon first when this is
     * set.
     */
    private boolean isShowFold;

    /**
     * Taken from the result view, not created here; their enabled state is what limits paging to
     * the valid pages.
     */
    private Button previousBtn;
    private Button nextBtn;

    //数据
    private ArrayList<HashMap<String, Object>> attentionList;

    //适配器
    private int initStatus;
    /**
     * Only the adapter matching initStatus is created, so only that one is used by the click and
     * paging handlers.
     */
    private PageAdapter pageAdapter;
    private GeneralPageAdapter generalPageAdapter;
    private SharedPreferences sharedPreferences;

    /**
     * showCount is the number of rows per page and showIndex is the current page, counting from 0;
     * together they turn a row position on the page into an index in the whole result list.
     */
    private int showCount, showIndex;

    public TouchResultViewUI(Context context, GisMapView gisMapView, ArrayList<HashMap<String, Object>> resultList,
                             int initStatus) {
        this.mContext = context;
        this.gisMapView = gisMapView;
        this.attentionList = resultList;
        // Both values are copied when the instance is built, so later changes to the Util fields
        // do not affect an open window.
        this.showCount = Util.VIEW_COUNT;
        this.showIndex = Util.index;
        this.initStatus = initStatus;
        // Read only in mode 2, to find which row fields hold the coordinates.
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
                // removed when folding.
                windowManager.removeView(showImgView);
            }
        });

        showFloatingView();
    }

    // 显示浮动窗口
    private void showFloatingView() {
        // The one manager used for every later add, remove and update of either view.
        windowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        currView = new ResultShowView(mContext, gisMapView.getInitImageSize());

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

        // The buttons are wired before the first changeBtnStatus call at the end of this method,
        // which needs both of them.
        previousBtn = currView.getPreBtnView();
        previousBtn.setOnClickListener(new PreClickListener());
        nextBtn = currView.getNextBtnView();
        nextBtn.setOnClickListener(new NextClickListener());

        // Mode 1's adapter also gets the map's database and a table name, which is the TableData
        // table when one is set and "SBLB" otherwise.
        if (initStatus == 1) {
            pageAdapter = new PageAdapter(mContext, attentionList);
            pageAdapter.setGisMapView(gisMapView);
            pageAdapter.setShowCountAndIndex(showCount, showIndex);
            pageAdapter.setDatabase(gisMapView.getDatabase());
            TableData tableData = gisMapView.getTableData();
            String tableName = "SBLB";
            if (tableData != null) {
                tableName = tableData.getSblbName();
            }
            pageAdapter.setTableName(tableName);
            currView.setListAdapter(pageAdapter);
        } else if (initStatus == 2) {
            // Mode 2's adapter gets only the rows and the paging values.
            generalPageAdapter = new GeneralPageAdapter(mContext, attentionList);
            generalPageAdapter.setShowCountAndIndex(showCount, showIndex);
            currView.setListAdapter(generalPageAdapter);
        }
        currView.setListOnItemClickListener(itemClickListener);

        // Attaching here creates wlp, which the drag listener below dereferences.
        showSearchViewUI();

        currView.setOnTouchListener(new View.OnTouchListener() {
            // Holds the touch point inside the view at ACTION_DOWN; a press at (20,5) and a move
            // to raw (320,205) place the window's top-left at (300,200).
            float[] temp = {0.0f, 0.0f};

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Top-left gravity makes wlp.x and wlp.y absolute offsets, so the window follows
                // the finger rather than being offset from the left-centre position.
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
                // Consuming ACTION_DOWN keeps the following ACTION_MOVE events coming to this
                // listener.
                return true;
            }
        });

        // Sets the buttons for the starting page taken from Util.index.
        changeBtnStatus();
    }

    /**
     * 显示展开状态view
     */
    private void showSearchViewUI() {
        if (isShowFold) {
            windowManager.removeView(showImgView);
        }
        // New params return the list to the left, vertically centred, whatever position it was
        // dragged to before.
        wlp = new WindowManager.LayoutParams();
        int windowAnimations = gisMapView.getWindowAnimations();
        if (windowAnimations != 0) {
            wlp.windowAnimations = windowAnimations;
        } else {
            wlp.windowAnimations = android.R.style.Animation_Dialog;// 动画
        }
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.width = 400;
        // Touches outside this window pass through to the map behind it.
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
        // Called only from an item click in mode 1, while the list is the attached view.
        windowManager.removeView(currView);

        wlp = new WindowManager.LayoutParams();
        int windowAnimations = gisMapView.getWindowAnimations();
        if (windowAnimations != 0) {
            wlp.windowAnimations = windowAnimations;
        } else {
            wlp.windowAnimations = android.R.style.Animation_Dialog;// 动画
        }
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The icon window is twice the map's initial image size wide.
        wlp.width = gisMapView.getInitImageSize() * 2;
        wlp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wlp.alpha = 0.8f; // 透明
        wlp.format = PixelFormat.RGBA_8888;
        wlp.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager.addView(showImgView, wlp);

        isShowFold = true;
    }

    /**
     * 用于改变上一页和下一页的状态
     */
    private void changeBtnStatus() {
        int currPage = showIndex;
        int pageShowCount = showCount;
        // Rows across all pages, not just the rows on the current page.
        int intSize = attentionList.size();
        if (intSize != 0) {
            int totalCount;// 总页数
            // Page count rounds up: 23 rows at 10 per page give 3 pages, and exactly 20 rows give
            // 2.
            if (intSize % pageShowCount == 0)
                totalCount = intSize / pageShowCount;
            else {
                totalCount = intSize / pageShowCount + 1;
            }
            // Tested before the last-page case so that a single page disables both buttons: 5 rows
            // at 10 per page leave next off because totalCount > 1 is false.
            if (currPage == 0) {
                previousBtn.setEnabled(false); // 第一页就没有上一页
                nextBtn.setEnabled(totalCount > 1);
            } else if (currPage == totalCount - 1) {
                previousBtn.setEnabled(true);
                nextBtn.setEnabled(false); // 最后一页就没有下一页
            } else {
                previousBtn.setEnabled(true);
                nextBtn.setEnabled(true);
            }
        } else {
            // An empty result has no pages to move between.
            previousBtn.setEnabled(false);
            nextBtn.setEnabled(false);
        }
    }

    /**
     * item点击事件监听处理
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (initStatus == 1) {
                boolean isShowMin = gisMapView.isShowMin();
                if (isShowMin) {
                    showFoldViewUI();
                }
                // The position counts from the top of the current page, so it is shifted to a
                // whole-list index: page 2 with 10 rows per page and position 3 gives row 23.
                HashMap<String, Object> mapXy = pageAdapter.getSelectCnt(showIndex * showCount + position);
                // Clears earlier value graphics and closes any open callout before the new query.
                gisMapView.getValueGraphicLayer().removeAll();
                if (gisMapView.getCallout().isShowing()) {
                    gisMapView.getCallout().hide();
                }
                // Only rows with a "keywords" entry are queried, through the map's Acquire when
                // one is set and otherwise through a new ListItemQueryOpt.
                Object obj = mapXy.get("keywords");
                if (obj != null) {
                    Acquire acquire = gisMapView.getAcquire();
                    if (acquire == null) {
                        new ListItemQueryOpt(mContext, gisMapView, mapXy);
                    } else {
                        acquire.callback(mContext, gisMapView, mapXy);
                    }
                } else {
                    Toast.makeText(mContext, "无法通过关键字段查询信息!", Toast.LENGTH_SHORT).show();
                }
            } else if (initStatus == 2) {
                HashMap<String, Object> mapXy = generalPageAdapter.getSelectCnt(showIndex * showCount + position);
                // The coordinate field names come from preferences, defaulting to "X" and "Y", and
                // are looked up in the selected row.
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
                    return;
                }
                try {
                    String strcnt = mapXy.get(generaly).toString();
                    if (strcnt != null && strcnt.trim().length() > 0) {
                        dy = Double.parseDouble(strcnt);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                Point point = new Point(dx, dy);
                // The parsed values go to showPosition as they are, with no conversion in this
                // class.
                gisMapView.showPosition(point);
            }
        }
    };

    /**
     * 上一页
     */
    private class PreClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Enabled only when the current page is not the first, so a click here does not take
            // showIndex below 0.
            showIndex--;
            if (initStatus == 1) {
                // The adapter keeps its own copy of the paging values, so it must be updated and
                // then notified to show the new page's rows.
                pageAdapter.setShowCountAndIndex(showCount, showIndex);
                pageAdapter.notifyDataSetChanged();
            } else if (initStatus == 2) {
                generalPageAdapter.setShowCountAndIndex(showCount, showIndex);
                generalPageAdapter.notifyDataSetChanged();
            }
            // Recomputed after every page change, so the buttons always match the new showIndex.
            changeBtnStatus();
        }
    }

    /**
     * 下一页
     */
    private class NextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Enabled only when more pages follow, so showIndex stays below the page count.
            showIndex++;
            if (initStatus == 1) {
                pageAdapter.setShowCountAndIndex(showCount, showIndex);
                pageAdapter.notifyDataSetChanged();
            } else if (initStatus == 2) {
                generalPageAdapter.setShowCountAndIndex(showCount, showIndex);
                generalPageAdapter.notifyDataSetChanged();
            }
            // Disables next once the last page is reached.
            changeBtnStatus();
        }
    }

}
