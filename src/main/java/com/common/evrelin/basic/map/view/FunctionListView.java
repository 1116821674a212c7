/*
 * Builds a vertical menu of tappable rows inside a gray-edged white scroll area. Callers set the
 * callback, action list, icon and label maps and settings visibility first, then call show().
 * show() builds the rows from those fields and the saved "menu.action" preference: each selected
 * built-in item, then each ActionData, then an optional settings row. Built-in and settings rows
 * send clicks through the shared listener to the Callback, while ActionData rows keep their own
 * listeners. Each row's view id is its item id, so a callback can tell rows apart with v.getId().
 */
package com.common.evrelin.basic.map.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.evrelin.basic.define.FunctionType;
import com.common.evrelin.basic.define.PropertyType;
import com.common.evrelin.basic.map.data.ActionData;
import com.common.evrelin.basic.util.Util;

import java.util.ArrayList;

// 功能列表View
public class FunctionListView extends LinearLayout {
    private Context mContext;

    private SharedPreferences sharedPreferences;
    private ArrayList<ActionData> actionDatas;
    private SparseIntArray iconSparse;
    private SparseArray<String> detailSparse;

    /**
     * Starts at 0, which equals View.VISIBLE, so the settings row is shown unless a caller sets
     * another value.
     */
    private int settingVisibility;
    private Callback callback;

    public FunctionListView(Context context) {
        super(context);
        mContext = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.GRAY);
        setPadding(3, 3, 3, 3);
    }

    /**
     * Shared by built-in and settings rows. The callback is read at click time, so setCallback
     * still takes effect after show(), and a null callback makes these clicks do nothing.
     */
    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onClickListener(v);
            }
        }
    };

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Stored by reference and read only when show() runs.
     */
    public void setActionList(ArrayList<ActionData> actionList){
        this.actionDatas = actionList;
    }

    public void setIconSparse(SparseIntArray iconSparse){
        this.iconSparse = iconSparse;
    }


    public void setDetailSparse(SparseArray<String> detailSparse){
        this.detailSparse = detailSparse;
    }

    public void setSettingVisibility(int settingVisibility){
        this.settingVisibility = settingVisibility;
    }

    /**
     * Each call appends a new wrapper and a full set of rows, so it is meant to run once after the
     * setters.
     */
    public void show(){
        LinearLayout wrapView = new LinearLayout(mContext);
        LayoutParams llp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(wrapView, llp);
        wrapView.setOrientation(LinearLayout.VERTICAL);
        wrapView.setBackgroundColor(Color.WHITE);

        ScrollView scrollView = new ScrollView(mContext);
        LayoutParams llp1  = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        wrapView.addView(scrollView, llp1);

        LinearLayout functionView = new LinearLayout(mContext);
        FrameLayout.LayoutParams slp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        scrollView.addView(functionView, slp);
        functionView.setOrientation(LinearLayout.VERTICAL);

        // Semicolon-separated 1-based positions into PropertyType.items; a positive value k marks
        // index k-1, so "2;5" selects indices 1 and 4, and values of 0 or below are ignored.
        String strActioned = sharedPreferences.getString("menu.action", "1;2;3;4;5;6;7");
        int intvalues[] = Util.getSplits(strActioned);

        String items[] = PropertyType.items;
        boolean checkedItems[] = new boolean[items.length];
        for(int key : intvalues){
            if(key>0){
                checkedItems[key-1] = true;
            }
        }
        int initIds[] = PropertyType.initIds;
        // Rows follow initIds order, not preference order, so "5;2" still lists item 2 before item
        // 5.
        for(int i=0; i<initIds.length; ++i){
            if(checkedItems[i]){
                int resId = 0;
                if(iconSparse !=null ){
                    // An id missing from iconSparse yields 0, which builderTxtView treats as no
                    // icon.
                    resId = iconSparse.get(initIds[i],0);
                }
                String strDetail = items[i];
                if(detailSparse !=null ){
                    // A label in detailSparse overrides the built-in item text; otherwise items[i]
                    // is used.
                    strDetail = detailSparse.get(initIds[i],strDetail);
                }
                builderTxtView(functionView, strDetail,
                        resId, initIds[i], listener);
            }
        }

        // ActionData rows come after the built-in rows and use their own listener, so they never
        // reach the Callback.
        if(actionDatas!=null && actionDatas.size()>0){
            for(ActionData data:actionDatas){
                builderTxtView(functionView, data.getActionName(),
                        data.getResId(), data.getActionId(), data.getActionClickListener());
            }
        }

        int resId = 0;
        if(iconSparse !=null ){
            resId = iconSparse.get(FunctionType.INITSZ,0);
        }

        // Only VISIBLE adds the row; INVISIBLE or GONE leave it out entirely.
        if(settingVisibility==View.VISIBLE){
            String strset = "设置";
            if(detailSparse !=null ){
                strset = detailSparse.get(FunctionType.INITSZ,strset);
            }
            builderTxtView(functionView,strset, resId, FunctionType.INITSZ, listener);
        }
    }

    /**
     * Adds a one-pixel gray divider and a horizontal row with an optional icon and black text. The
     * divider depends only on the id: it is skipped when the id is 1, wherever that row sits.
     */
    private void builderTxtView(LinearLayout tableRow,String strCnt,
                                int resId, int index, OnClickListener listener){

        if(index!=1){
            View view = new View(mContext);
            LayoutParams llp = new LayoutParams(
                    LayoutParams.MATCH_PARENT, 1);
            tableRow.addView(view, llp);
            view.setBackgroundColor(Color.GRAY);
        }

        LinearLayout itemLltView = new LinearLayout(mContext);
        LayoutParams llp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tableRow.addView(itemLltView, llp);
        itemLltView.setOrientation(LinearLayout.HORIZONTAL);
        itemLltView.setGravity(Gravity.CENTER_VERTICAL);
        itemLltView.setPadding(5, 3, 0, 3);
        // The clicked view passed to the listener is this row, so its id is the item id.
        itemLltView.setId(index);

        if(resId!=0){
            ImageView iconImgView = new ImageView(mContext);
            LayoutParams llp1 = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            itemLltView.addView(iconImgView, llp1);
            iconImgView.setImageResource(resId);
        }

        TextView funTxtView = new TextView(mContext);
        LayoutParams llp1 = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        itemLltView.addView(funTxtView, llp1);
        funTxtView.setText(strCnt);
        funTxtView.setEllipsize(TextUtils.TruncateAt.END);
        funTxtView.setTextColor(Color.BLACK);
        funTxtView.setTextSize(20);
        funTxtView.setGravity(Gravity.CENTER_VERTICAL);
        funTxtView.setPadding(5, 0, 0, 0);

        itemLltView.setOnClickListener(listener);

        final LinearLayout finalLltView = itemLltView;
        // Turns the row green while pressed and clears it on release or cancel. Returning false
        // lets the view handle the touch itself, so the click listener still fires.
        itemLltView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    finalLltView.setBackgroundColor(Color.GREEN);
                } else if(event.getAction() == MotionEvent.ACTION_UP){
                    finalLltView.setBackgroundColor(Color.TRANSPARENT);
                } else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    finalLltView.setBackgroundColor(Color.TRANSPARENT);
                }

                return false;
            }
        });
    }

    public interface Callback{
        void onClickListener(View v);
    }
}
