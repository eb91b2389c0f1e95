/*
 * Adds a WebView screen on top of BaseActivity. initCompents lets the base build the layout, then
 * configures the WebView, attaches its clients and exposes an "AndroidJs" bridge to page scripts.
 * Pages are made by filling placeholders in the asset web/base.html with a template's markup, CSS,
 * optional script and the Data object. LoadHtml shows the wait dialog, and the page-finished,
 * progress-100 and error callbacks close it. JavaScript alert and confirm calls are shown as
 * native dialogs.
 */
package com.garnerel.btingActivity;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingPublic.Global;
import com.garnerel.btingPublic.iDialog;
import com.garnerel.coreapp.R;
import com.garnerel.iTools.iCss;
import com.garnerel.iTools.iFile;
import com.garnerel.iTools.iHtml;

public class BaseWebActivity extends BaseActivity {
    //JS的数据内容
    public JSONObject Data=new JSONObject();
    public WebView myWeb;
    //region   生命周期
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    public Object getAndroidJs() {
        return new AndroidJs();
    }
    public void addJavascriptInterface(){
        myWeb.addJavascriptInterface(getAndroidJs(), "AndroidJs");
    }
    /**
     * Before initCompents sets myWeb, this falls back to looking the view up in the layout.
     */
    public WebView getMyWeb(){
        if(myWeb==null)
            return findViewById(R.id.myWeb);
        else
            return myWeb;
    }
    @Override
    public int getLayoutId(){
        return R.layout.activity_web;
    }

    @Override
    public void initCompents() {
        super.initCompents();
        // Must be set before the calls below, all of which use myWeb.
        this.myWeb = findViewById(R.id.myWeb);

        //initplugins
        initWebSettings();        //初始化

        //事件
        setWebViewClient();
        setWebChromeClient();

        //增加JS传输
        addJavascriptInterface();
    }

    public class AndroidJs {
        @JavascriptInterface
        public void Open(String options){
            OpenUrl(options);
        }
    }

    public void setWebviewNomove(){
        myWeb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only move events are consumed, so the page cannot scroll but taps and presses
                // still reach it.
                return (event.getAction()==  MotionEvent.ACTION_MOVE);//禁止滑动
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    //设置网页属性
    public void initWebSettings(){

        WebSettings wSet = myWeb.getSettings();
        wSet.setJavaScriptEnabled(true);    //是否允许执行js，默认为false。设置true时，会提醒可能造成XSS漏洞

        myWeb.setHorizontalScrollBarEnabled(false);//水平不显示滚动条
        myWeb.setVerticalScrollBarEnabled(false); //垂直不显示滚动条

        wSet.setSupportZoom(false);         //设置是否支持变焦
        wSet.setDisplayZoomControls(true); //是否显示缩放控件
        // Cached copies are used whenever they exist, even if stale, and the network is used only
        // when no copy is cached.
        wSet.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK ); //缓存模式：优先使用缓存
        wSet.setAllowFileAccess(true);  //设置是否允许访问文件数据
        wSet.setJavaScriptCanOpenWindowsAutomatically(true);  //支持通过JS打开新窗口
        wSet.setLoadsImagesAutomatically(true);  //支持自动加载图片

        wSet.setDefaultTextEncodingName("utf-8");//设置编码格式
    }

    //设置网页触发的事件
    public void setWebViewClient(){
        myWeb.setWebViewClient(new WebViewClient() {
            //网页加载
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading URLs that checkUrl has handled.
                // Other URLs go to the default handling.
                if (checkUrl(url)) {
                    return true;
                }
                else {
                return super.shouldOverrideUrlLoading(view, url);
                }
            }

            //网页加载失败时
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Reports the load error as a toast and clears the wait dialog, so a failed load
                // does not wait for the 10-second timeout.
                showHint(error.getDescription().toString());
                closeWait();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                closeWait();
            }

        });
    }
    /**
     * Lets a subclass keep its own title instead of taking the page's title.
     */
    public boolean AllowWebTitle=true;
    public void setWebChromeClient() {
        myWeb.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String strTitle) {
                if(!AllowWebTitle) return;
                // Blank titles, "about:blank" and data: URLs are ignored, since these are what the
                // WebView reports for pages without a real title.
                if(strTitle!=null && strTitle.length()!=0 && !strTitle.equals("about:blank") && !strTitle.startsWith("data:")) {
                    setTitle(strTitle);
                }
            }


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    closeWait();
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
                that.finish();
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                // The page's alert stays blocked until the dialog is dismissed and result.confirm
                // is called.
                iDialog.showAlertTo(that,message, new iDialog.onCallback(){
                    @Override
                    public void click(int which) {
                        result.confirm();
                    }
                });
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {
                iDialog.showConfirm(that,message, new iDialog.onCallback(){
                    @Override
                    public void click(int which) {
                        // Button index 0 is treated as OK; any other button cancels the confirm.
                        if(which==0) {
                            result.confirm();
                        }else{
                            result.cancel();
                        }
                    }
                });
                return true;
            }
            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                // The prompt text is shown as a toast and the prompt is confirmed at once, with no
                // input asked of the user.
                showHint(message);
                result.confirm();
                return true;
            }
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {

                return true;
            }});

    }

    public void LoadJs(final String jsaction){
        myWeb.post(new Runnable() {
            @Override
            public void run() {
                // A "javascript:" URL runs the code in the current page. It is posted so that it
                // runs on the view's thread.
                myWeb.loadUrl("javascript:" + jsaction);
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    //加载html等
    public void showInfo(String Content){
        // Newlines become <br/> tags. Unlike LoadHtml, this path does not start the wait dialog.
        String html=GetHtmlWith(Title,"<div class=\"nodata\">"+Content.replace("\n","<br/>")+"</div>");
        myWeb.post(new Runnable() {
            @Override
            public void run() {
                // The asset base URL makes relative links in the page resolve under assets/web/.
                myWeb.loadDataWithBaseURL("file:///android_asset/web/base.html",html,"text/html","utf-8",null);
            }
        });
    }
    public void showLoadErrorInfo(){
        showInfo(getString(R.string.AlertLoadDataError));
    }
    public void LoadHtmlWith(String PageTemplates){
        LoadHtmlWith(PageTemplates,null);
    }
    public void LoadHtmlWith(String PageTemplates,String JsUrl) {
        String html=GetHtmlWith(Title,PageTemplates,JsUrl,Data,getWidth(),"web/base.html");
        LoadHtml(html);
    }
    public void LoadHtml(final String html) {
        // The wait dialog is shown before the load. It is closed by onPageFinished, by progress
        // reaching 100 or by the timeout.
        startWait();
        myWeb.post(new Runnable() {
            @Override
            public void run() {
                myWeb.loadDataWithBaseURL("file:///android_asset/web/base.html",html,"text/html","utf-8",null);
            }
        });

    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    private String WxmlFile="";
    public String GetHtmlWith(String Title,String PageTemplates, String jsfile,JSONObject data,int cwidth,String baseFile){
        // One template name gives two assets: for example, "word/list" uses "word/list.wxml" for
        // markup and "word/list.wxss" for styles.
        WxmlFile=PageTemplates + ".wxml";
        String CssFileData=iCss.GetCssFile(cwidth, PageTemplates + ".wxss");
        String HtmlInfo=iHtml.GetHtmlFile(WxmlFile,data);

        // Adds a hidden input with id myLang, so page scripts can read the current language.
        HtmlInfo+="<div style=\"display:none;\"><input type=\"hidden\" id=\"myLang\" value=\""+ Global.myLang+"\"></div>";
        String baseHtml=iFile.getFromAssets(baseFile);
        // Each placeholder must appear exactly as written in base.html. If it is missing, nothing
        // is inserted for that part.
        baseHtml=baseHtml.replace("<title></title>","<title>"+Title+"</title>");
        baseHtml=baseHtml.replace("<style></style>",CssFileData);
        // With no jsfile, the empty script placeholder is left as it is.
        if(jsfile!=null)
            baseHtml=baseHtml.replace("<script></script>","<script type=\"text/javascript\" language=\"JavaScript\" src=\""+jsfile+"\"></script>");
        baseHtml=baseHtml.replace("<div id=\"main\"></div>","<div id=\"main\">"+HtmlInfo+"</div>");
        return baseHtml;
    }
    public String GetHtmlWith(String Title,String Content){
        String baseHtml=iFile.getFromAssets("web/base.html");
        baseHtml=baseHtml.replace("<title></title>","<title>"+Title+"</title>");
        baseHtml=baseHtml.replace("<div id=\"main\"></div>","<div id=\"main\">"+Content+"</div>");
        return baseHtml;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    //截屏
    public void getScreenShots(String fname) {
        // Captures only the WebView's drawing, not the whole window.
        getScreenShots(myWeb, fname);
    }

}
