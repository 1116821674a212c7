/*
 * Builds a small panel in code: a grey vertical layout with a title row and a close icon, followed
 * by a single full-width analysis button. The host wires the close and analysis listeners through
 * setters. getAnalysisBtnView exposes the button itself, so the caller can change it directly.
 */
package com.common.evrelin.basic.map.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.evrelin.basic.util.Util;

/**
 * 停水分析功能主界面
 */
public class WaterAnalysisView extends LinearLayout {

    /**
     * Side length in pixels of the square close icon.
     */
    private int imgSize;

    private Context mContext;
    private ImageView closeImgView;

    private Button analysisBtnView;

    private WaterAnalysisView(Context context) {
        super(context);
    }

    /**
     * configViewUI has to run here because both setters and the getter use the fields it creates.
     */
    public WaterAnalysisView(Context context, int imgSize) {
        super(context);
        this.mContext = context;
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(Color.parseColor("#808080"));
        this.setPadding(3, 3, 3, 3);
        this.imgSize = imgSize;
        configViewUI();
    }

    private void configViewUI() {
        //设置标题头
        LinearLayout titleLltView = new LinearLayout(mContext);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(titleLltView, llp);
        titleLltView.setOrientation(HORIZONTAL);
        titleLltView.setPadding(5, 3, 5, 3);

        TextView explainTxtView = new TextView(mContext);
        // Weight 1 lets the title take all width beside the fixed-size icon.
        LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
        titleLltView.addView(explainTxtView, llp1);
        explainTxtView.setText("停水分析");
        explainTxtView.setTextSize(20);
        explainTxtView.setTextColor(Color.BLACK);

        closeImgView = new ImageView(mContext);
        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(imgSize, imgSize);
        titleLltView.addView(closeImgView, llp2);
        Drawable drawable = Util.getAssestDrawable(mContext, "map/ic_delete.png");
        closeImgView.setImageDrawable(drawable);
        closeImgView.setScaleType(ImageView.ScaleType.FIT_XY);

        //分析按钮
        analysisBtnView = new Button(mContext);
        LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(analysisBtnView, llp3);
        analysisBtnView.setText("分析");
        analysisBtnView.setTextColor(Color.BLACK);
        analysisBtnView.setTextSize(15);
        // Replaces the theme's button look with the platform's small default button background.
        analysisBtnView.setBackgroundResource(android.R.drawable.btn_default_small);
    }

    //关闭按钮点击监听
    public void setCloseListener(OnClickListener onClickListener) {
        closeImgView.setOnClickListener(onClickListener);
    }

    //分析按钮
    public Button getAnalysisBtnView() {
        // Returns the live button held by the panel, so changes the caller makes show on screen.
        return analysisBtnView;
    }

    //分析按钮点击监听
    public void setAnalysisClickListener(OnClickListener onClickListener) {
        analysisBtnView.setOnClickListener(onClickListener);
    }
}
