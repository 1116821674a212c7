/*
 * Shows a gray-edged results panel with three parts: a title bar with a close icon, a list filling
 * the remaining height, and previous and next page buttons. It holds no result data. Callers
 * supply the adapter, item click, close and paging listeners through setters, and can reach the
 * buttons directly to change their state. The back key goes to an optional BackCallback, as
 * described on dispatchKeyEvent.
 */
package com.common.evrelin.basic.map.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.evrelin.basic.callback.BackCallback;
import com.common.evrelin.basic.util.Util;

public class ResultShowView extends LinearLayout {
    private Context mContext;

    private ImageView closeImgView;
    private ListView cntListView;
    private Button preBtnView;
    private Button nextBtnView;

    /**
     * Width and height of the close icon in pixels, passed straight to its LayoutParams.
     */
    private int imgSize;

    private BackCallback backCallback;

    /**
     * Private and builds no children, so every instance comes from the public constructor.
     */
    private ResultShowView(Context context) {
        super(context);
    }

    public ResultShowView(Context context, int imgSize) {
        super(context);
        mContext = context;

        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(Color.parseColor("#808080"));
        this.setPadding(3, 3, 3, 3);

        // Must be set before configViewUI, which sizes the close icon from it.
        this.imgSize = imgSize;

        configViewUI();
    }

    private void configViewUI(){
        LinearLayout titleLltView = new LinearLayout(mContext);
        LayoutParams llp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(titleLltView, llp);
        titleLltView.setOrientation(LinearLayout.HORIZONTAL);
        titleLltView.setPadding(5,3,5,3);

        TextView explainTxtView = new TextView(mContext);
        // Weight 1 gives the title all spare width, which pins the close icon to the right end.
        LayoutParams llp1 = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        titleLltView.addView(explainTxtView, llp1);
        explainTxtView.setText("查询结果");
        explainTxtView.setTextSize(20);
        explainTxtView.setTextColor(Color.BLACK);

        closeImgView = new ImageView(mContext);
        LayoutParams llp2 = new LayoutParams(
                imgSize, imgSize);
        titleLltView.addView(closeImgView, llp2);
        // Loaded by path relative to the app's assets through Util.
        Drawable drawable = Util.getAssestDrawable(mContext,
                "map/ic_delete.png");
        closeImgView.setImageDrawable(drawable);
        closeImgView.setScaleType(ImageView.ScaleType.FIT_XY);

        cntListView = new ListView(mContext);
        LayoutParams llp3 = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        this.addView(cntListView, llp3);
        cntListView.setBackgroundColor(Color.WHITE);
        // 解决listview 底色黑
        cntListView.setCacheColorHint(Color.TRANSPARENT);
        cntListView.setScrollingCacheEnabled(false);

        LinearLayout bottomLltView = new LinearLayout(mContext);
        LayoutParams llp4 = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(bottomLltView, llp4);
        bottomLltView.setOrientation(LinearLayout.HORIZONTAL);
        bottomLltView.setPadding(5,3,5,3);

        preBtnView = new Button(mContext);
        LayoutParams llp5 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bottomLltView.addView(preBtnView, llp5);
        preBtnView.setText("上一页");
        preBtnView.setTextColor(Color.BLACK);
        preBtnView.setTextSize(13);
        preBtnView.setBackgroundResource(android.R.drawable.btn_default);

        nextBtnView = new Button(mContext);
        LayoutParams llp6 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bottomLltView.addView(nextBtnView, llp6);
        nextBtnView.setText("下一页");
        nextBtnView.setTextColor(Color.BLACK);
        nextBtnView.setTextSize(13);
        nextBtnView.setBackgroundResource(android.R.drawable.btn_default);
    }

    public void setBackCallback(BackCallback backCallback) {
        this.backCallback = backCallback;
    }

    /**
     * Needs the children built in the constructor; each call replaces the previous listener.
     */
    public void setCloseListener(OnClickListener listener){
        closeImgView.setOnClickListener(listener);
    }

    /**
     * Exposed so callers can change the buttons directly, for example to enable or disable paging.
     */
    public Button getPreBtnView(){
        return preBtnView;
    }

    public Button getNextBtnView(){
        return nextBtnView;
    }

    public void setPreClickListener(OnClickListener listener){
        preBtnView.setOnClickListener(listener);
    }

    public void setNextClickListener(OnClickListener listener){
        nextBtnView.setOnClickListener(listener);
    }

    /**
     * Replaces whatever adapter, and so whatever rows, the list showed before.
     */
    public void setListAdapter(BaseAdapter adapter){
        cntListView.setAdapter(adapter);
    }

    public void setListOnItemClickListener(AdapterView.OnItemClickListener listener){
        cntListView.setOnItemClickListener(listener);
    }

    /**
     * Reached only when this view is on the focus path. With a callback set, back runs it once, on
     * the up event, and the event is consumed; otherwise it is passed on to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (backCallback != null) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        backCallback.callback();
                    }
                    // Both the down and up events are consumed, so neither reaches default
                    // handling while a callback is set.
                    return true;
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }
}
