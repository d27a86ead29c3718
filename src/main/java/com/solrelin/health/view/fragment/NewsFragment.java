/*
 * Shows a web page in a WebView, with a loading dialog while pages load and a native error view
 * with a retry button when a load fails. initData sets up the WebView, attaches a JavaScript
 * bridge and client callbacks, then loads a page under Common.HOST; the retry button runs initData
 * again. The error view goes in at index 0 of the WebView's parent, and hideErrorPage removes
 * every child but the last, so the WebView must be that parent's last child.
 */
package com.solrelin.health.view.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.bridarix.common.Common;
import com.bridarix.util.ILog;
import com.selbetor.pw.R;
import com.solrelin.health.model.Result;
import com.solrelin.health.util.AndroidUtils;
import com.solrelin.health.util.DensityUtil;

public class NewsFragment extends BaseFragment{
    private WebView mWebview;
    private View mContentView;
    private LinearLayout mWebParentView;
    private View mErrorView;
    private boolean mIsErrorPage;
    /**
     * Stays 0 until setFragmentHeight is called; getContentHeight treats it as pixels.
     */
    private int fragmentHeight = 0;//fragment高度
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_news, null);
        initView();
        initData();
        return mContentView;
    }

    private void initView() {
        mWebview = mContentView.findViewById(R.id.webview);
        ILog.d("niubi","xxxxxx"+fragmentHeight);
    }

    private void initData() {
        AndroidUtils.setWebViewSetting(mWebview);
        // Page scripts reach the bridge under the name jsFangWei.
        mWebview.addJavascriptInterface(new JsInteraction(),"jsFangWei");
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new load, including a retry, first removes any error view so the WebView
                // shows alone.
                if(mIsErrorPage) hideErrorPage();
                // onPageFinished closes this dialog.
                showDialog(getActivity(),"正在加载中...",true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                closeDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Swaps the error view in and blanks the failed page.
                showErrorPage(view);
            }
        });

        // The page path is appended directly to Common.HOST.
        mWebview.loadUrl(Common.HOST+"page/information/index/index.html");
    }

    /**
     * 显示加载错误页面
     */
    protected void showErrorPage(WebView view){
       // Clearing first sets mWebParentView and drops any earlier error view, so at most one is
       // ever inserted.
       hideErrorPage();
        initErrorPage();
       LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        mWebParentView.addView(mErrorView,0,lp);
        mIsErrorPage = true;
        String data = " ";
        // Replaces the document body with a single space, so nothing of the failed page stays
        // visible.
        view.loadUrl("javascript:document.body.innerHTML=\""+data+"\"");
    }
    /**
     * 隐藏加载错误页面
     */
    protected void hideErrorPage(){
        if(mWebParentView == null ){
            //拿到父控件
            mWebParentView = (LinearLayout) mWebview.getParent();
        }
        // With the error view at index 0 and the WebView last, two children become one; with one
        // child nothing is removed.
        while(mWebParentView.getChildCount()>1){//只保留最后一个子控件，其余移除
            mWebParentView.removeViewAt(0);
        }

    }

    /**
     * 初始化加载错误页面
     */
    protected void initErrorPage(){
        // Inflated once and reused for every later failure.
        if(mErrorView==null){
            mErrorView = View.inflate(getActivity(),R.layout.activity_error,null);
            RelativeLayout online_error_btn_retry = mErrorView.findViewById(R.id.online_error_btn_retry);
            online_error_btn_retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Reruns the whole setup, including loadUrl.
                    initData();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    @Override
    public Result doFetchData(Object obj) throws Exception {
        return null;
    }
    /**
     * js调用
     */
    private class JsInteraction{
        @JavascriptInterface
        public int getContentHeight(){
            // Converts the stored pixel height to dips before the page reads it.
            return DensityUtil.px2dip(getActivity(), fragmentHeight);
        }
    }
    public void setFragmentHeight(int length) {
        fragmentHeight = length;
    }
}
