/*
 * Shows organization content that is a web link, using a WebView layout in place of the parent's
 * text layout and reusing the parent's launcher keys and report call. initArgs reads title, logo,
 * link and source organization from the intent. viewData replaces the parent's flow: it disables
 * the more menu, configures the WebView and loads the link. Navigation stays inside the WebView,
 * and pages on the link's own host get an iid header holding the self id from the auth service.
 * The more menu is enabled once loading reaches 100 percent and offers forwarding, reporting and
 * opening the organization.
 */
package com.dravivan.org;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ComponentUtil;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 组织动态链接详情页
 */
public class OrgContentDetailLinkActivity extends OrgContentDetailActivitiy{

    protected final static  String TAG = OrgContentDetailLinkActivity.class.getSimpleName();
    private WebView webView;
    private ProgressBar webProgress;
    private View moreMenu;

    /**
     * Expects the extras written by the parent's link launcher. super runs first so the parent's
     * own arguments are read as well.
     */
    @Override
    public void  initArgs(){
        super.initArgs();
        title = getIntent().getStringExtra(TITLE);
        logo  = getIntent().getStringExtra(LOGO);
        linkUrl = getIntent().getStringExtra(LINK_URL);
        orgId = getIntent().getStringExtra(SRC_FROM_ID);
        orgName = getIntent().getStringExtra(SRC_FROM_NAME);
    }

    @Override
    protected int obtainLayoutRes() {
        return R.layout.activity_common_web;
    }


    /**
     * super.viewData is not called, so the parent's table lookup and text rendering never run
     * here.
     */
    @Override
    protected void viewData() {

        moreMenu = findViewById(R.id.img_right);
        // Stays disabled until the page finishes loading; onProgressChanged enables it at 100.
        moreMenu.setEnabled(false);
        webView = (WebView) findViewById(R.id.webview);
        webProgress = (ProgressBar) findViewById(R.id.web_progress);
        initWebParams(webView);
        showLink();

    }

    private void showLink() {
        LogUtil.printInfo(TAG, "showLink  url->"+linkUrl);
        webView.loadUrl(linkUrl);

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebParams(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Cached copies are used when present, even if expired, before going to the network.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links on the same host as linkUrl are loaded with the extra iid header; links on
                // other hosts load without it.
                if (isLinkHost(url)) {
                    Map<String, String> map = new HashMap<>();
                    map.put("iid", String.valueOf(ServiceManager.getInstance().getIAuthService().getSelfId()));
                    view.loadUrl(url, map);
                } else {
                    view.loadUrl(url);
                }
                // Returning true tells the WebView the URL was handled here, since the loadUrl
                // calls above already started it.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress is ignored once the bar is hidden, so the enable-and-hide step runs
                // only the first time 100 is reached.
                if (webProgress.getVisibility() == View.VISIBLE) {
                    webProgress.setProgress(newProgress);

                    if (newProgress == 100) {
                        moreMenu.setEnabled(true);
                        webProgress.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Hosts are compared case-insensitively. A null URL, a null linkUrl or a URL without a host
     * gives false.
     */
    private boolean isLinkHost(String url) {
        if (url == null || linkUrl == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String linkHost = Uri.parse(linkUrl).getHost();
        return host != null && host.equalsIgnoreCase(linkHost);
    }

    private void forwardContent(){
        // Hands the same title, logo, link and source organization that came in through the intent
        // to the forwarding component.
        ComponentUtil.startForwardComponent(this,title,logo,linkUrl,orgId,orgName);
    }

    /**
     * Replaces the parent's handler entirely, so publisher taps are not handled here. The three
     * menu entries are listed in the same order as the item1 to item3 branches.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item1) {
            forwardContent();
        } else if(v.getId() == R.id.item2){
            reportContent();
        }else if (v.getId() == R.id.item3) {
            OrgDetailActivity.actionLuanch(this, orgId);
        } else if(v.getId() == R.id.img_right){
            String[] items = new String[]{getString(R.string.str_share_to_circle),getString(R.string.str_share_contextmenu2),getString(R.string.org_label_title)};
            DialogUtil.showMenuDialog(this,new DialogUtil.DialogParams(this,items),true);
        }

    }


    @Override
    protected void onPause() {
        // The WebView is paused and resumed together with the activity. The null check covers the
        // field being cleared in onDestroy.
        if (webView != null) {
            webView.onPause();
        }

        super.onPause();
    }


    @Override
    protected void onResume() {
        if (webView != null) {
            webView.onResume();
        }

        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        /**
         * 释放WebView资源
         */
        if (webView != null) {
            webView.removeAllViews();
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
            webView.destroy();
            // The field is cleared so that the null-checked lifecycle methods skip the destroyed
            // WebView.
            webView = null;
            System.gc();
            LogUtil.printInfo(TAG, "onDestroy webView destoryed");
        }
    }

}
