/*
 * Builds a result panel in code: a grey vertical layout with a title row and a close icon, above a
 * white ExpandableListView that fills the remaining height. The host supplies the list adapter,
 * the child-click listener and the close listener through setters. All of these can be called
 * right after construction, because configViewUI runs in the constructor. An optional back
 * callback takes over the back key while focus is inside the panel.
 */
package com.common.evrelin.basic.map.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.evrelin.basic.callback.BackCallback;
import com.common.evrelin.basic.util.Util;

public class TreeResultShowView extends LinearLayout {

    /**
     * Side length in pixels of the square close icon.
     */
    private int imgSize;

    private ImageView closeImgView;

    private Context mContext;

    private LinearLayout titleLltView;

    private ExpandableListView cntListView;

    //返回键监听
    private BackCallback backCallback;

    public TreeResultShowView(Context context, int imgSize) {
        super(context);
        this.mContext = context;
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(Color.parseColor("#808080"));
        this.setPadding(3, 3, 3, 3);
        this.imgSize = imgSize;
        configViewUI();
    }

    private void configViewUI() {
        //1.初始化控件
        titleLltView = new LinearLayout(mContext);
        LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(titleLltView, llp1);
        titleLltView.setOrientation(HORIZONTAL);
        titleLltView.setPadding(5, 3, 5, 3);

        TextView explainTxtView = new TextView(mContext);
        // Weight 1 lets the title take all width beside the fixed-size icon, pushing the icon to
        // the right.
        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
        titleLltView.addView(explainTxtView, llp2);
        explainTxtView.setText("查询结果");
        explainTxtView.setTextSize(20);
        explainTxtView.setTextColor(Color.BLACK);

        closeImgView = new ImageView(mContext);
        LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(imgSize, imgSize);
        titleLltView.addView(closeImgView, llp3);
        Drawable drawable = Util.getAssestDrawable(mContext, "map/ic_delete.png");
        closeImgView.setImageDrawable(drawable);
        closeImgView.setScaleType(ImageView.ScaleType.FIT_XY);

        //2.地图设备数量树
        cntListView = new ExpandableListView(mContext);
        // MATCH_PARENT height with weight 1 gives the list all the height left below the title
        // row.
        LinearLayout.LayoutParams llp4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        this.addView(cntListView, llp4);
        cntListView.setBackgroundColor(Color.WHITE);
        // A transparent cache hint together with the disabled scrolling cache keeps the list from
        // painting a default hint colour over the white background while it scrolls.
        cntListView.setCacheColorHint(Color.TRANSPARENT);
        cntListView.setScrollingCacheEnabled(false); //去掉滚动缓存
    }

    public void setBackCallback(BackCallback backCallback) {
        this.backCallback = backCallback;
    }

    public void setCloseListener(OnClickListener onClickListener) {
        closeImgView.setOnClickListener(onClickListener);
    }

    public void setListAdapter(BaseExpandableListAdapter baseExpandableListAdapter) {
        // The list shows nothing until an adapter is set; setting a new adapter replaces the
        // previous data.
        cntListView.setAdapter(baseExpandableListAdapter);
    }

    public void setListOnChildClickListener(ExpandableListView.OnChildClickListener onChildClickListener) {
        // Fires when a child row under an expanded group is tapped; the listener's return value
        // tells the list whether the click was handled.
        cntListView.setOnChildClickListener(onChildClickListener);
    }

    //返回键监听
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With a callback set, one back press fires it once, on the up event, and is consumed;
        // otherwise the event goes on to super.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (backCallback != null) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        backCallback.callback();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }
}
