/*
 * Shows a one-field form for the query layer list: an explanation label and an EditText. The field
 * is prefilled from the default shared preferences, and the key depends on initStatus.
 * getInfoContent returns the field's current text, and nothing here saves it.
 */
package com.common.evrelin.basic.map.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

//展示图层设置View
public class LayersSettingView extends LinearLayout {
    private Context mContext;
    private EditText infoEdtView;

    private SharedPreferences sharedPreferences;

    /**
     * 1 reads "search.layer" and 2 reads "search.layer.sblb.keywords", both defaulting to "1;2;3".
     * Any other value leaves the field empty, showing only the hint.
     */
    private int initStatus;

    /**
     * Private, so callers must use the public constructor, which loads preferences and builds the
     * UI.
     */
    private LayersSettingView(Context context) {
        super(context);
        mContext = context;
    }

    public LayersSettingView(Context context, int initStatus) {
        super(context);
        mContext = context;
        this.initStatus = initStatus;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(Color.WHITE);
        this.setPadding(3, 3, 3, 3);

        // Runs after initStatus and sharedPreferences are assigned, because configViewUI reads
        // both.
        configViewUI();
    }

    private void configViewUI(){

        TextView explainTxtView = new TextView(mContext);
        LayoutParams llp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.addView(explainTxtView, llp);
        explainTxtView.setText("查询图层:\n填写图层所对应的id，多层用;隔开，只能填写数字");
        explainTxtView.setTextSize(20);
        explainTxtView.setPadding(5, 3, 5, 3);
        explainTxtView.setTextColor(Color.BLACK);

        String infoUrl=null;
        if(initStatus == 1){
            infoUrl = sharedPreferences.getString("search.layer",
                    "1;2;3");
        } else if(initStatus == 2){
            infoUrl = sharedPreferences.getString("search.layer.sblb.keywords",
                    "1;2;3");
        }
        infoEdtView = new EditText(mContext);
        LayoutParams llp2 = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(infoEdtView, llp2);
        if(infoUrl != null){
            infoEdtView.setText(infoUrl);
        }
        infoEdtView.setHint("请输入需要查询的图层名");
        infoEdtView.setTextSize(20);
        infoEdtView.setTextColor(Color.BLACK);
    }

    //查询图层
    public String getInfoContent(){
        // Returns the raw text; the digits-and-semicolons format in the label is not checked here.
        return infoEdtView.getText().toString();
    }

}
