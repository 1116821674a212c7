/*
 * Shows a regulations page in an embedded WebView with JavaScript, wide viewport and zoom enabled,
 * and keeps every link inside that view. onback walks back through the WebView history and, once
 * there is none, asks the hosting HomeActivity to close.
 */
package com.evrelin.license.report.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.evrelin.license.report.R;
import com.evrelin.license.report.activity.HomeActivity;

/**
 * 相关法规视图类
 */
public class RegulationsView extends LinearLayout {

	//申明成员对象
	private Context mContext;

	//申明成员变量
	private WebView regulation_center_wv;
		
	/**
	 * 相关法规首页面
	 * @param context
	 */
	public RegulationsView(Context context) {
		super(context);
		this.mContext = context;
		// Only an Activity context inflates the layout; otherwise the WebView is never set up.
		if(mContext instanceof Activity){
            LayoutInflater mLayoutInflater = ((Activity) mContext).getLayoutInflater();
            View view = mLayoutInflater.inflate(R.layout.view_regulations, this);
            init(view);
		}
	}
	
	/**
	 * 初始化页面
	 * @param view View
	 */
	@SuppressLint("SetJavaScriptEnabled")
    private void init(View view) {
		//webView组件
		this.regulation_center_wv = (WebView) findViewById(R.id.regulation_center_wv);
		WebSettings webSettings = regulation_center_wv.getSettings(); 
		webSettings.setJavaScriptEnabled(true);
		// Lets the page's own viewport setting control its width.
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		regulation_center_wv.setWebViewClient(new WebViewLoadClient());
		regulation_center_wv.setInitialScale(100);//初始缩放比例100%
		regulation_center_wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);//滚动条
		// The page starts loading as soon as the view is built.
		regulation_center_wv.loadUrl("http://203.0.113.10/apk/zc/zcindex.htm");
	}

	/**
	 * 后退操作，回到层级页面
	 */
	public void onback() {
		// Each back press undoes one page; only at the first page does it try to close, and only
		// when hosted by HomeActivity.
		if(regulation_center_wv.canGoBack()){
			regulation_center_wv.goBack();
		}else{
			//进行关闭操作
			if(mContext instanceof HomeActivity){
				((HomeActivity)mContext).close();
			}
		}
	}
	
	/**
     * 设置跳转方式
     *
     */
    private class WebViewLoadClient extends WebViewClient {

        /**
         * 在当前WebView中加载跳转的url
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true keeps navigation in this WebView instead of
            // handing it to another app.
            view.loadUrl(url);
            return true;
        }

    }
}
