/*
 * Shows a scrollable form with three labelled text fields: an information update address, a map
 * query address and a map query attribute. Each field is filled from the default shared
 * preferences, or from a built-in default when the key is absent. Everything is built in the
 * constructor, so the three getters work right after construction. Nothing here writes to the
 * preferences; the getters return whatever is currently in the fields.
 */
package com.common.evrelin.basic.map.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

//展示ip地址设置View
public class IpSettingView extends LinearLayout {
    private Context mContext;
    /**
     * Prefilled from the "access.info" preference.
     */
    private EditText infoEdtView;
    /**
     * Prefilled from the "access.search.head" preference.
     */
    private EditText searchHeadEdtView;
    /**
     * Prefilled from the "access.search.stern" preference.
     */
    private EditText searchSternEdtView;

    private SharedPreferences sharedPreferences;

    public IpSettingView(Context context) {
        super(context);
        mContext = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(Color.WHITE);
        this.setPadding(3, 3, 3, 3);

        // Runs after this layout's orientation and padding are set, and creates the three EditText
        // fields the getters read.
        configViewUI();
    }

    private void configViewUI(){
        // A ScrollView holds a single child, so every label and field goes into contentLltView,
        // which wraps its height and scrolls when it is taller than the screen.
        ScrollView centerScView = new ScrollView(mContext);
        LayoutParams llp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(centerScView, llp);
        centerScView.setBackgroundColor(Color.WHITE);

        LinearLayout contentLltView = new LinearLayout(mContext);
        // FrameLayout params are used because ScrollView is a FrameLayout subclass.
        FrameLayout.LayoutParams slp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        centerScView.addView(contentLltView, slp);
        contentLltView.setOrientation(LinearLayout.VERTICAL);
        contentLltView.setBackgroundColor(Color.WHITE);

        TextView explainTxtView = new TextView(mContext);
        LayoutParams llp1 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentLltView.addView(explainTxtView, llp1);
        explainTxtView.setText("信息更新IP:");
        explainTxtView.setTextSize(20);
        explainTxtView.setPadding(5, 3, 5, 3);
        explainTxtView.setTextColor(Color.BLACK);

        // getString returns the given default only when the key is absent, so a saved empty string
        // stays empty and the hint shows.
        String infoUrl = sharedPreferences.getString("access.info",
                "http://192.168.0.71/WebService/CommonService.asmx/CommonSelect?ConnSection=PropDBConn");
        infoEdtView = new EditText(mContext);
        LayoutParams llp2 = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLltView.addView(infoEdtView, llp2);
        if(infoUrl != null){
            infoEdtView.setText(infoUrl);
        }
        // Shown only while the field is empty, for example after the user clears it.
        infoEdtView.setHint("请输入信息更新的IP");
        infoEdtView.setTextSize(20);
        infoEdtView.setTextColor(Color.BLACK);

        TextView explainTxtView1 = new TextView(mContext);
        LayoutParams llp3 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentLltView.addView(explainTxtView1, llp3);
        explainTxtView1.setText("地图查询IP:");
        explainTxtView1.setTextSize(20);
        explainTxtView1.setTextColor(Color.BLACK);
        explainTxtView1.setPadding(5, 3, 5, 3);

        String searchHeadUrl = sharedPreferences.getString("access.search.head",
                "http://192.168.0.71/WebService/IdentifyService.asmx/Identify?LayerNames");
        searchHeadEdtView = new EditText(mContext);
        LayoutParams llp4 = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLltView.addView(searchHeadEdtView, llp4);
        if(searchHeadUrl != null){
            searchHeadEdtView.setText(searchHeadUrl);
        }
        searchHeadEdtView.setHint("请输入地图查询IP");
        searchHeadEdtView.setTextSize(20);
        searchHeadEdtView.setTextColor(Color.BLACK);

        TextView explainTxtView2 = new TextView(mContext);
        LayoutParams llp5 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentLltView.addView(explainTxtView2, llp5);
        explainTxtView2.setText("地图查询属性:");
        explainTxtView2.setTextSize(20);
        explainTxtView2.setTextColor(Color.BLACK);
        explainTxtView2.setPadding(5, 3, 5, 3);

        // Unlike the two address fields, this one defaults to the plain word "SQL".
        String searchSternUrl = sharedPreferences.getString("access.search.stern",
                "SQL");
        searchSternEdtView = new EditText(mContext);
        LayoutParams llp6 = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLltView.addView(searchSternEdtView, llp6);
        if(searchSternUrl != null){
            searchSternEdtView.setText(searchSternUrl);
        }
        searchSternEdtView.setHint("请输入地图查询属性");
        searchSternEdtView.setTextSize(20);
        searchSternEdtView.setTextColor(Color.BLACK);
    }

    //信息更新Url
    public String getInfoContent(){
        // Returns the edited text, not the stored preference; an emptied field gives "".
        return infoEdtView.getText().toString();
    }

    //地图查询Url
    public String getSearchHeadContent(){
        return searchHeadEdtView.getText().toString();
    }

    //地图查询字段
    public String getSearchSternContent(){
        return searchSternEdtView.getText().toString();
    }
}
