/*
 * Builds a dialog entirely in code: a scrollable white panel with a centered title, a refresh icon
 * on the right, and one tappable row for each BTData entry showing its name, with a one-pixel
 * divider above each row. Callers set the title, the Acquire callback and the list through chained
 * setters, then call showUI, which builds the views, fills the rows and shows the dialog. Tapping
 * the refresh icon calls Acquire.onRefreshListener, after which the caller can change the list and
 * call notifyAllChange to rebuild the rows. Tapping a row passes the BTData at that row's position
 * to Acquire.callback, then closes the dialog.
 */
package com.common.evrelin.basic.rfid.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.evrelin.basic.rfid.data.BTData;

import java.util.Iterator;
import java.util.LinkedList;

public class BTDilaog extends AlertDialog {

    private ImageView refreshImgView;
    private CharSequence title;
    private LinearLayout wrapLltView;
    private Context mContext;
    private LinkedList<BTData> cntList;
    private Acquire mAcquire;
    /**
     * The refresh icon shares this single listener, which does nothing until an Acquire has been
     * set.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mAcquire) {
                mAcquire.onRefreshListener();
            }
        }
    };

    public BTDilaog(Context context) {
        super(context);
        mContext = context;
    }

    public BTDilaog setDialogTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public BTDilaog setDialogTitle(int titleId) {
        // The resource string is resolved right away through the stored context, so the title
        // holds plain text from here on.
        this.title = mContext.getString(titleId);
        return this;
    }

    public BTDilaog setAcquire(Acquire acquire) {
        mAcquire = acquire;
        return this;
    }

    /**
     * The list is kept by reference; row clicks read it by position at click time, so after
     * changing its contents call notifyAllChange to keep rows and entries aligned.
     */
    public BTDilaog setContentList(LinkedList<BTData> cntList) {
        this.cntList = cntList;
        return this;
    }

    /**
     * Clears every row and divider, then re-adds them from the current list; wrapLltView exists
     * only after showUI has run.
     */
    public void notifyAllChange() {
        if (null != wrapLltView) {
            wrapLltView.removeAllViews();
        }
        if (null != cntList && cntList.size() > 0) {
            Iterator<BTData> iterator = cntList.iterator();
            // The index follows iteration order, so the third entry gets index 2 and its row later
            // reads cntList.get(2).
            int index = 0;
            while (iterator.hasNext()) {
                BTData btData = iterator.next();
                String result = btData.getName();
                configDiverAndCnt(wrapLltView, result, index);
                index++;
            }
        }
    }

    /**
     * Builds the hierarchy ScrollView, then a vertical LinearLayout holding the title bar and the
     * row container wrapLltView, fills the rows and shows the dialog.
     */
    public void showUI() {
        //总控件
        ScrollView cntScView = new ScrollView(mContext);
        LinearLayout.LayoutParams llp = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cntScView.setLayoutParams(llp);

        //子控件容器
        LinearLayout subLltView = new LinearLayout(mContext);
        LinearLayout.LayoutParams llp1 = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cntScView.addView(subLltView, llp1);
        subLltView.setBackgroundResource(android.R.color.white);
        subLltView.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout titleRltView = new RelativeLayout(mContext);
        LinearLayout.LayoutParams llp2 = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        subLltView.addView(titleRltView, llp2);

        //标题
        TextView titleTxtView = new TextView(mContext);
        RelativeLayout.LayoutParams rlp = new RelativeLayout
                .LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleRltView.addView(titleTxtView, rlp);
        // The rule is added after addView but still applies, because the view keeps this same
        // params object and layout happens later.
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleTxtView.setGravity(Gravity.CENTER);
        titleTxtView.setSingleLine();
        titleTxtView.setText(title);
        titleTxtView.setEllipsize(TextUtils.TruncateAt.END);
        titleTxtView.setTextSize(18f);
        titleTxtView.setPadding(0, 15, 0, 15);
        titleTxtView.setTextColor(Color.BLACK);

        //刷新
        refreshImgView = new ImageView(mContext);
        RelativeLayout.LayoutParams rlp1 = new RelativeLayout
                .LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleRltView.addView(refreshImgView, rlp1);
        rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp1.addRule(RelativeLayout.CENTER_VERTICAL);
        refreshImgView.setImageResource(android.R.drawable.ic_menu_rotate);
        refreshImgView.setOnClickListener(listener);

        //下部分容器
        wrapLltView = new LinearLayout(mContext);
        LinearLayout.LayoutParams llp3 = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        subLltView.addView(wrapLltView, llp3);
        wrapLltView.setBackgroundResource(android.R.color.white);
        wrapLltView.setOrientation(LinearLayout.VERTICAL);

        if (null != cntList && cntList.size() > 0) {
            Iterator<BTData> iterator = cntList.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                BTData btData = iterator.next();
                String result = btData.getName();
                configDiverAndCnt(wrapLltView, result, index);
                index++;
            }
        }
        // Zero spacing lets the scroll view fill the dialog without AlertDialog's default padding;
        // the view must be set before show is called.
        setView(cntScView, 0, 0, 0, 0);
        show();
    }

    /**
     * Each call appends two children, a divider and then the text row, so three entries leave six
     * views in the container, starting with a divider.
     */
    private void configDiverAndCnt(LinearLayout subLltView, String content, int index) {
        View view = new View(mContext);
        LinearLayout.LayoutParams llp = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        subLltView.addView(view, llp);
        view.setBackgroundColor(Color.parseColor("#f4dbc6"));

        TextView subTxtView = new TextView(mContext);
        LinearLayout.LayoutParams llp1 = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        subTxtView.setGravity(Gravity.CENTER);
        subTxtView.setSingleLine();
        subTxtView.setText(content);
        subTxtView.setEllipsize(TextUtils.TruncateAt.END);
        subTxtView.setTextSize(18f);
        subTxtView.setBackgroundResource(android.R.color.white);
        subTxtView.setPadding(0, 10, 0, 10);
        subTxtView.setTextColor(Color.BLACK);
        // Each row gets its own listener holding its position, not a reference to the entry
        // itself.
        subTxtView.setOnClickListener(new SubStatusClickListener(index));
        subLltView.addView(subTxtView, llp1);
    }

    private class SubStatusClickListener implements View.OnClickListener {

        private int index;

        public SubStatusClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            if (null != mAcquire) {
                // The callback runs before dismiss, so the receiver still sees the dialog open;
                // with no Acquire set, a tap only closes the dialog.
                BTData btData = cntList.get(index);
                mAcquire.callback(btData);
            }
            if (isShowing()) {
                dismiss();
            }
        }
    }

    /**
     * Implemented by the caller: callback receives the chosen entry, and onRefreshListener is
     * called when the refresh icon is tapped.
     */
    public interface Acquire {
        void callback(BTData btData);
        void onRefreshListener();
    }
}
