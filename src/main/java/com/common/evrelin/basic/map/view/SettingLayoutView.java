/*
 * Builds a settings panel in code. It is a grey vertical layout holding a title row with a close
 * icon, followed by a white scrolling column of fifteen full-width buttons. The constructor builds
 * the whole tree once, so every setter below can be called right after construction. The host
 * attaches a click listener to each button through that button's own setter. It can hide or show
 * buttons by string key through setItemVisibleMap, and it can change the label and visibility of
 * the three table-update buttons. A back-key callback, if set, takes over the back press while
 * focus is inside the panel.
 */
package com.common.evrelin.basic.map.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.evrelin.basic.callback.BackCallback;
import com.common.evrelin.basic.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 属性设置功能主界面
 */
public class SettingLayoutView extends LinearLayout {

    /**
     * Width and height in pixels of the square close icon, used for its layout params in
     * configViewUI.
     */
    private int imgSize;
    private Context mContext;
    /**
     * Vertical column inside the ScrollView that holds every option button; the buttons appear in
     * the order configViewUI adds them.
     */
    private LinearLayout contentLltView;

    private ImageView closeImgView;

    /**
     * Each option button is created once in configViewUI and kept so its listener, text or
     * visibility can be set later; none is null once the constructor returns.
     */
    private Button ipBtnView;
    private Button baseBtnView;
    private Button shadowBtnView;
    private Button gsBtnView;
    private Button sblbUpdateBtnView;
    private Button dictUpdateBtnView;
    private Button relationUpdateBtnView;
    private Button adviceCodeUpdateBtnView;
    private Button adviceSumUpdateBtnView;
    private Button coordinateBtnView;

    private Button chartSetBtnView;

    private Button resultShowBtnView;

    private Button searchLayerBtnView;
    private Button sjsbLayerBtnView;
    private Button actionShowBtnView;

    //返回键回调
    private BackCallback backCallback;

    /**
     * configViewUI has to run inside the constructor because every setter below dereferences the
     * fields it creates.
     */
    public SettingLayoutView(Context context, int imgSize) {
        super(context);
        mContext = context;
        this.setOrientation(VERTICAL);
        // Mid-grey background; with the padding it shows as a frame around the white scroll area.
        this.setBackgroundColor(Color.parseColor("#808080"));
        this.setPadding(5, 3, 5, 5);
        this.imgSize = imgSize;
        configViewUI();
    }

    /**
     * The callback is read only in dispatchKeyEvent; setting null gives the back key its default
     * handling again.
     */
    public void setBackCallback(BackCallback backCallback) {
        this.backCallback = backCallback;
    }

    /**
     * Adds the title row before the scroll area, so the title stays fixed above the scrolling
     * list. The buttons share one text size and colour and differ only in label.
     */
    private void configViewUI() {
        //设置标题头
        LinearLayout titleLltView = new LinearLayout(mContext);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(titleLltView, llp);
        titleLltView.setOrientation(HORIZONTAL);
        titleLltView.setPadding(5, 3, 5, 3);

        TextView explainTxtView = new TextView(mContext);
        // Weight 1 lets the title text take all width left beside the fixed-size close icon, which
        // pushes the icon to the right edge.
        LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
        titleLltView.addView(explainTxtView, llp1);
        explainTxtView.setText("属性设置");
        explainTxtView.setTextSize(20);
        explainTxtView.setTextColor(Color.BLACK);

        closeImgView = new ImageView(mContext);
        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(imgSize, imgSize);
        titleLltView.addView(closeImgView, llp2);
        // Loads the close icon from the app's assets through Util; FIT_XY stretches it to fill the
        // imgSize square.
        Drawable drawable = Util.getAssestDrawable(mContext, "map/ic_delete.png");
        closeImgView.setImageDrawable(drawable);
        closeImgView.setScaleType(ImageView.ScaleType.FIT_XY);

        //中部点击选项区域
        ScrollView centerScView = new ScrollView(mContext);
        // As the second child of this vertical layout, the scroll area fills the height remaining
        // below the title row.
        LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(centerScView, llp3);
        centerScView.setBackgroundColor(Color.WHITE);

        contentLltView = new LinearLayout(mContext);
        // ScrollView lays out its single child the way a FrameLayout does, hence FrameLayout
        // params. WRAP_CONTENT height lets the column grow taller than the viewport so it can
        // scroll.
        FrameLayout.LayoutParams slp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        centerScView.addView(contentLltView, slp);
        contentLltView.setOrientation(LinearLayout.VERTICAL);
        contentLltView.setBackgroundColor(Color.WHITE);

        //1
        ipBtnView = new Button(mContext);
        // Each button fills the column width; the numbered blocks below repeat this pattern, and
        // each number matches the one in that button's listener-setter comment.
        LinearLayout.LayoutParams llp4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLltView.addView(ipBtnView, llp4);
        ipBtnView.setText("设置IP地址");
        ipBtnView.setTextSize(20);
        ipBtnView.setTextColor(Color.BLACK);

        //2
        baseBtnView = new Button(mContext);
        LinearLayout.LayoutParams llp5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLltView.addView(baseBtnView, llp5);
        baseBtnView.setText("地图底图");
        baseBtnView.setTextSize(20);
        baseBtnView.setTextColor(Color.BLACK);

        //3
        shadowBtnView = new Button(mContext);
        LinearLayout.LayoutParams llp6 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLltView.addView(shadowBtnView, llp6);
        shadowBtnView.setText("地图影像图");
        shadowBtnView.setTextSize(20);
        shadowBtnView.setTextColor(Color.BLACK);

        //4
        gsBtnView = new Button(mContext);
        LinearLayout.LayoutParams llp7 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLltView.addView(gsBtnView, llp7);
        gsBtnView.setText("地图管网图");
        gsBtnView.setTextSize(20);
        gsBtnView.setTextColor(Color.BLACK);

        //5
        coordinateBtnView = new Button(mContext);
        LinearLayout.LayoutParams llp8 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLltView.addView(coordinateBtnView, llp8);
        coordinateBtnView.setText("地图坐标类型");
        coordinateBtnView.setTextSize(20);
        coordinateBtnView.setTextColor(Color.BLACK);

        //6
        sblbUpdateBtnView = new Button(mContext);
        LinearLayout.LayoutParams llp9 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLltView.addView(sblbUpdateBtnView, llp9);
        sblbUpdateBtnView.setText("设备类别更新");
        sblbUpdateBtnView.setTextSize(20);
        sblbUpdateBtnView.setTextColor(Color.BLACK);

        //7
        dictUpdateBtnView = new Button(mContext);
        LinearLayout.LayoutParams llp10 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLltView.addView(dictUpdateBtnView, llp10);
        dictUpdateBtnView.setText("词语表更新");
        dictUpdateBtnView.setTextSize(20);
        dictUpdateBtnView.setTextColor(Color.BLACK);

        //8
        relationUpdateBtnView = new Button(mContext);
        LinearLayout.LayoutParams llp11 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLltView.addView(relationUpdateBtnView, llp11);
        relationUpdateBtnView.setText("关联关系表更新");
        relationUpdateBtnView.setTextSize(20);
        relationUpdateBtnView.setTextColor(Color.BLACK);

        //9
        adviceCodeUpdateBtnView = new Button(mContext);
        LinearLayout.LayoutParams llp12 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLltView.addView(adviceCodeUpdateBtnView, llp12);
        adviceCodeUpdateBtnView.setText("建议意见附表1更新");
        adviceCodeUpdateBtnView.setTextSize(20);
        adviceCodeUpdateBtnView.setTextColor(Color.BLACK);

        //10
        adviceSumUpdateBtnView = new Button(mContext);
        LinearLayout.LayoutParams llp13 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLltView.addView(adviceSumUpdateBtnView, llp13);
        adviceSumUpdateBtnView.setText("建议意见附表2更新");
        adviceSumUpdateBtnView.setTextSize(20);
        adviceSumUpdateBtnView.setTextColor(Color.BLACK);

        //11
        chartSetBtnView = new Button(mContext);
        LinearLayout.LayoutParams llp14 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLltView.addView(chartSetBtnView, llp14);
        chartSetBtnView.setText("文本编码");
        chartSetBtnView.setTextSize(20);
        chartSetBtnView.setTextColor(Color.BLACK);

        //12
        resultShowBtnView = new Button(mContext);
        LinearLayout.LayoutParams llp15 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLltView.addView(resultShowBtnView, llp15);
        resultShowBtnView.setText("结果显示格式");
        resultShowBtnView.setTextSize(20);
        resultShowBtnView.setTextColor(Color.BLACK);

        //13
        searchLayerBtnView = new Button(mContext);
        LinearLayout.LayoutParams llp16 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLltView.addView(searchLayerBtnView, llp16);
        searchLayerBtnView.setText("查询图层数");
        searchLayerBtnView.setTextSize(20);
        searchLayerBtnView.setTextColor(Color.BLACK);

        //14
        sjsbLayerBtnView = new Button(mContext);
        LinearLayout.LayoutParams llp17 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLltView.addView(sjsbLayerBtnView, llp17);
        sjsbLayerBtnView.setText("查询图层数(设备类别关键字)");
        sjsbLayerBtnView.setTextSize(20);
        sjsbLayerBtnView.setTextColor(Color.BLACK);

        //15
        actionShowBtnView = new Button(mContext);
        LinearLayout.LayoutParams llp18 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLltView.addView(actionShowBtnView, llp18);
        actionShowBtnView.setText("默认功能显示");
        actionShowBtnView.setTextSize(20);
        actionShowBtnView.setTextColor(Color.BLACK);
    }

    /**
     * 控制每个功能图标的可见
     */
    public void setItemVisibleMap(HashMap<String, Boolean> itemVisibleMap) {
        // A null or empty map leaves every button as it is.
        if (itemVisibleMap == null || itemVisibleMap.size() <= 0) {
            return;
        }
        // Keys match regardless of case, one button per key; unknown keys are ignored, and buttons
        // not named keep their current visibility. Keys and values must be non-null, because the
        // key is dereferenced and the value unboxed. Example: {"IP"=false, "dict"=true} hides the
        // IP button and shows the dictionary-update button.
        Iterator<Map.Entry<String, Boolean>> it = itemVisibleMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Boolean> entry = it.next();
            String key = entry.getKey();
            boolean value = entry.getValue().booleanValue();
            if (key.equalsIgnoreCase("ip")) {
                initVisible(ipBtnView, value);
            } else if (key.equalsIgnoreCase("baseMap")) {
                initVisible(baseBtnView, value);
            } else if (key.equalsIgnoreCase("yxMap")) {
                initVisible(shadowBtnView, value);
            } else if (key.equalsIgnoreCase("gsMap")) {
                initVisible(gsBtnView, value);
            } else if (key.equalsIgnoreCase("coordinate")) {
                initVisible(coordinateBtnView, value);
            } else if (key.equalsIgnoreCase("sblb")) {
                initVisible(sblbUpdateBtnView, value);
            } else if (key.equalsIgnoreCase("dict")) {
                initVisible(dictUpdateBtnView, value);
            } else if (key.equalsIgnoreCase("relation")) {
                initVisible(relationUpdateBtnView, value);
            } else if (key.equalsIgnoreCase("adviceCode")) {
                initVisible(adviceCodeUpdateBtnView, value);
            } else if (key.equalsIgnoreCase("adviceSum")) {
                initVisible(adviceSumUpdateBtnView, value);
            } else if (key.equalsIgnoreCase("chartset")) {
                initVisible(chartSetBtnView, value);
            } else if (key.equalsIgnoreCase("resultShow")) {
                initVisible(resultShowBtnView, value);
            } else if (key.equalsIgnoreCase("searchLayer")) {
                initVisible(searchLayerBtnView, value);
            } else if (key.equalsIgnoreCase("searchSblbKeywordsLayer")) {
                initVisible(sjsbLayerBtnView, value);
            } else if (key.equalsIgnoreCase("actionShow")) {
                initVisible(actionShowBtnView, value);
            }
        }
    }

    /**
     * true maps to VISIBLE and false to GONE, so a hidden button takes no space and the buttons
     * below it move up without leaving a gap.
     */
    private void initVisible(View view, boolean isVisible) {
        if (isVisible) {
            view.setVisibility(VISIBLE);
        } else {
            view.setVisibility(GONE);
        }
    }

    //关闭按钮点击监听
    public void setCloseListener(OnClickListener onClickListener) {
        // The listener goes on the title's close icon; the panel does not hide itself, so the
        // host's listener must remove or hide it.
        closeImgView.setOnClickListener(onClickListener);
    }

    //1--设置ip地址按钮点击事件
    public void setIpListener(OnClickListener onClickListener) {
        // Replaces any listener set earlier; the same holds for every setter below.
        ipBtnView.setOnClickListener(onClickListener);
    }

    //2--设置地图底图按钮点击事件
    public void setBaseMapListener(OnClickListener onClickListener) {
        baseBtnView.setOnClickListener(onClickListener);
    }

    //3--设置影像底图按钮点击事件
    public void setShadowMapListener(OnClickListener onClickListener) {
        shadowBtnView.setOnClickListener(onClickListener);
    }

    //4--设置管网底图按钮点击事件
    public void setGsMapListener(OnClickListener onClickListener) {
        gsBtnView.setOnClickListener(onClickListener);
    }

    //5--地图坐标类型按钮点击事件
    public void setCoordinateListener(OnClickListener onClickListener) {
        coordinateBtnView.setOnClickListener(onClickListener);
    }

    //6--设备类别按钮点击事件
    public void setSblbUpdateListener(OnClickListener onClickListener) {
        sblbUpdateBtnView.setOnClickListener(onClickListener);
    }

    //7--词汇类别按钮点击事件
    public void setDictUpdateListener(OnClickListener onClickListener) {
        dictUpdateBtnView.setOnClickListener(onClickListener);
    }

    //8--关联关系按钮点击事件
    public void setRelationUpdateListener(OnClickListener onClickListener) {
        relationUpdateBtnView.setOnClickListener(onClickListener);
    }

    //修改关联关系显示文字
    public void setRelationUpdateText(String relationExplain) {
        // Appends the same suffix the built-in label ends with. Passing 关联关系表 restores the label
        // set in configViewUI. A null argument becomes the literal text null followed by the
        // suffix.
        relationUpdateBtnView.setText(relationExplain + "更新");
    }

    public void setRelationUpdateVisible(int visible) {
        // Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) directly, unlike
        // setItemVisibleMap, which only picks VISIBLE or GONE. Whichever of the two is called last
        // decides this button's state.
        relationUpdateBtnView.setVisibility(visible);
    }

    //9--建议意见编码按钮点击事件
    public void setAdviceCodeUpdateListener(OnClickListener onClickListener) {
        adviceCodeUpdateBtnView.setOnClickListener(onClickListener);
    }

    //修改附表1显示文字
    public void setAdviceCodeText(String adviceCodeExplain) {
        // Same suffix rule as setRelationUpdateText; passing 建议意见附表1 restores the original label.
        adviceCodeUpdateBtnView.setText(adviceCodeExplain + "更新");
    }

    public void setAdviceCodeVisible(int visible) {
        // Raw visibility constant; the adviceCode key of setItemVisibleMap acts on the same
        // button.
        adviceCodeUpdateBtnView.setVisibility(visible);
    }

    //10--建议意见汇总表编码按钮点击事件
    public void setAdviceSumUpdateListener(OnClickListener onClickListener) {
        adviceSumUpdateBtnView.setOnClickListener(onClickListener);
    }

    //修改附表2显示文字
    public void setAdviceSumText(String adviceSumExplain) {
        // Same suffix rule; passing 建议意见附表2 restores the original label.
        adviceSumUpdateBtnView.setText(adviceSumExplain + "更新");
    }

    public void setAdviceSumVisible(int visible) {
        // Raw visibility constant; the adviceSum key of setItemVisibleMap acts on the same button.
        adviceSumUpdateBtnView.setVisibility(visible);
    }

    //11--文本编码点击事件
    public void setChartSetClickListener(OnClickListener onClickListener) {
        // This button is the one the chartset key controls in setItemVisibleMap.
        chartSetBtnView.setOnClickListener(onClickListener);
    }

    //12--结果显示格式点击事件
    public void setResultShowClickListener(OnClickListener onClickListener) {
        // This button is the one the resultShow key controls in setItemVisibleMap.
        resultShowBtnView.setOnClickListener(onClickListener);
    }

    //13--查询图层数点击事件
    public void setSearchLayerClickListener(OnClickListener onClickListener) {
        // This button is the one the searchLayer key controls in setItemVisibleMap.
        searchLayerBtnView.setOnClickListener(onClickListener);
    }

    //14--查询图层数(设备类别关键字)点击事件
    public void setSblbKeywordsClickListener(OnClickListener onClickListener) {
        // This button is the one the searchSblbKeywordsLayer key controls in setItemVisibleMap.
        sjsbLayerBtnView.setOnClickListener(onClickListener);
    }

    //15--默认功能显示
    public void setActionShowClickListener(OnClickListener onClickListener) {
        // Last button in the column; the actionShow key controls its visibility.
        actionShowBtnView.setOnClickListener(onClickListener);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // This runs only for key events dispatched through this view, that is, while focus is
        // inside it. With a callback set, one back press fires it once, on the up event, and is
        // consumed.
        switch (event.getKeyCode()) {
            // The down event is consumed as well, so no other view receives half of the press.
            case KeyEvent.KEYCODE_BACK:
                if (backCallback != null) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        backCallback.callback();
                    }
                    return true;
                }
                // With no callback, the back key falls through to super like any other key.
                break;
        }
        // Other events are passed on, so normal handling in the view tree runs.
        return super.dispatchKeyEvent(event);
    }
}
