/*
 * Provides the shared screen behaviour that the app's activities inherit. onCreate runs a fixed
 * sequence: it registers the activity with btingApp, builds the layout and toolbar, parses the
 * "options" extra, sets the title and then calls the onLoad hook. Subclasses change behaviour by
 * overriding small hooks such as getLayoutId, enablePullDownRefresh and reloadData. A wait dialog,
 * a pull-to-refresh flag and a 10-second timeout Handler share state, and closeWait clears all
 * three. Navigation via LoadActivity first asks for runtime permissions on some routes, keeping
 * the target in fields so the permission callback can resume it.
 */
package com.garnerel.btingActivity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingAction.wuser;
import com.garnerel.btingApp;
import com.garnerel.btingPublic.Global;
import com.garnerel.btingPublic.LoadProgressDialog;
import com.garnerel.btingPublic.btingReceive;
import com.garnerel.btingPublic.iAction;
import com.garnerel.btingPublic.iEmail;
import com.garnerel.coreapp.R;
import com.garnerel.iTools.iJson;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Every other activity in the app extends this base, either directly or through BaseWebActivity.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Refers to this activity, so anonymous Runnables and listeners can use it as a Context or
     * call finish on it.
     */
    public Activity that;
    public String Title = null;
    /**
     * Holds the key/value pairs parsed from the "options" intent extra. It is set in LoadOptions
     * before initOptions and onLoad run.
     */
    public JSONObject Options = null;

    /**
     * Set to true by back, toolbar-up and in-app navigation, set to false by OpenUrlWithIntent,
     * and cleared on every resume.
     */
    public boolean IsUserExit = false;
    public MaterialRefreshLayout myFreshLayout = null;
    /**
     * Created lazily by startWait and reused while it is showing. closeWait sets it back to null.
     */
    public LoadProgressDialog waiter = null;
    //region [   系统级的方法，生命周期中最基础的方法   ]
    /**
     *重写OnCreate方法
     **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            this.that=this;
            // Registered before anything else so that onDestroy's removeActivity pairs with it
            // even if a later step throws.
            btingApp.getInstance().addActivity(this);

            // Must run before setTitle, because setTitle needs the toolbar (myHead) that
            // initCompents looks up. It returns early while myHead is still null.
            initCompents();
            initTips();
            // Options is filled here, so onLoad and every hook after this point can read it.
            String options = LoadOptions();
            setTitle(getMyTitle());
            onLoad(options);
        } catch (Exception ex) {
            // Any exception from setup or a subclass hook is only logged. The activity stays open
            // with whatever had been built before the failure.
            Log.d("BaseActivity",ex.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IsUserExit=false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Subclasses opt in through shouldLoadAds. The ad check also needs btingApp.myads to be
        // set.
        if(shouldLoadAds()) {
            if(btingApp.myads!=null) btingApp.myads.checkToAds();
        }
    }

    @Override
    protected void onDestroy() {
        // A wait dialog still showing and its pending timeout go with the activity.
        closeWait();
        // Unregisters the activity added in onCreate.
        btingApp.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; the activity finishes directly after marking the exit
        // as user-initiated.
        IsUserExit=true;
        this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Subclasses choose the menu through getMenuId. The handler below only reacts to the ids
        // it lists and passes the rest to super.
        getMenuInflater().inflate(getMenuId(), menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_wechat) {
            OpenUrl("https://mp.weixin.qq.com/s/fyXTyUaoVsIygnosdsYwRw");
            return true;
        } else if (id == R.id.menu_userrule) {
            // The random t parameter makes each request URL different, so a copy cached by URL is
            // not reused.
            OpenUrl("https://www.portal.example/help/app/userule.html?lang=" + Global.myLang + "&t="+ Math.random());
            return true;
        } else if (id == R.id.menu_privacy) {
            OpenUrl("https://www.portal.example/help/app/privacy.html?lang=" + Global.myLang + "&t="+ Math.random());
            return true;
        } else if (id == R.id.menu_myaccount) {
            LoadActivity("my/account", "");
            return true;
        } else if (id == R.id.menu_report) {
            // ReportTo returning false means no mail route was available, and the user is told so.
            if(!iEmail.ReportTo(this))
                showHint(R.string.EmailNotExists);
            return true;
        }else if (id == R.id.menu_share) {
            // The share type is passed through unchanged; this item uses 0 and menu_share2 uses 1.
            ShareIt(0);
            return true;
        }else if (id == R.id.menu_share2) {
            ShareIt(1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public int getLayoutId(){
        return R.layout.empty;
    }
    public int getMenuId(){return R.menu.menu_web;}
    public int getTitleId() {
        return R.string.app_name;
    }
    public String getMyTitle(){
        return getString( getTitleId());
    }
    /**
     * The default load just performs a non-pull-down data reload. Subclasses override this to use
     * the raw options string.
     */
    public void onLoad(String options) {
        reloadData(false);
    }
    public void initCompents() {

        // Keep-screen-on is the default because IsScreenKeepOn returns true unless it is
        // overridden.
        if(IsScreenKeepOn()) this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(getLayoutId());

        myHead = findViewById(R.id.toolbar);
        setSupportActionBar(myHead);
        // The main activity gets no up arrow. Every other activity finishes when its toolbar
        // navigation icon is tapped.
        if(myHead!=null && !IsMainActivity()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            myHead.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IsUserExit=true;
                    that.finish();
                }
            });
        }

        // The layout must contain R.id.refresh when this is true. The listener is set on the
        // lookup result without a null check, so an exception would end onCreate early.
        if(enablePullDownRefresh()) {
            myFreshLayout = findViewById(R.id.refresh);
            myFreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
                @Override
                public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                    // Marks a refresh in progress so startWait skips its dialog. closeWait later
                    // finishes the refresh animation.
                    InFreshing = true;
                    reloadData(true);
                }

                @Override
                public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                }
            });
        }
    }
    protected String LoadOptions() {
        //通过Options获取传递过来的参数

        String options=null;
        Intent intent=this.getIntent();
        // A missing intent or a missing extra leaves options null, and getOptions then yields an
        // empty JSONObject.
        if(intent!=null) options=intent.getStringExtra("options");

        Options=getOptions(options);
        initOptions();
        return options;
    }

    public void initOptions() {

    }
    public void initTips(){

    }
    public boolean IsMainActivity() { return false;}
    protected boolean IsScreenKeepOn(){return true;}
    public String getAppVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // The version code is zero-padded to three digits. For example, versionName "2.1" with
            // code 7 gives "2.1.007".
            return String.format("%s.%03d",packageInfo.versionName,packageInfo.versionCode);
        }
        catch (Exception ex) {
            Log.e("BaseActivity",ex.getMessage());
        }
        // An empty string means the package info lookup failed.
        return "";
    }


    //region [   常用公共方法   ]

    //////////////////////////////////////////////////////////////////////////
    public void writeLog(String msg) { Log.d(getClass().getSimpleName(),msg);}

    public int getWidth(){
        DisplayMetrics dm=getResources().getDisplayMetrics();
        // Converts pixels to density-independent units. For example, 1080 px at density 3.0 gives
        // 360.
        return (int)(dm.widthPixels/dm.density);
    }
    public int getWidthPx(){
        DisplayMetrics dm=getResources().getDisplayMetrics();
        return dm.widthPixels;
    }
    public int getHeight(){
        DisplayMetrics dm=getResources().getDisplayMetrics();
        return (int)(dm.heightPixels/dm.density);
    }
    public int getHeightPx(){
        DisplayMetrics dm=getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
    //////////////////////////////////////////////////////////////////////////////////////////
    public void startWait(){
        startWait(getString(R.string.Loading));
    }
    public void startWait(int meg){
        startWait(getString(meg));
    }
    public void startWait(final String msg) {
        // During a pull-down refresh the refresh layout shows its own spinner, so no dialog is
        // shown.
        if(InFreshing) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An existing dialog is reused and only its text changes, so repeated calls never
                // stack several dialogs.
                if(waiter==null)
                    waiter = new LoadProgressDialog(that, msg, false);
                else
                    waiter.setMessage(msg);

                waiter.show();
                // Each show re-arms the 10-second auto-close, so a page that never reports
                // completion cannot leave the dialog up.
                checkIftimeout();
            }
        });

    }
    public void showLoading(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only updates the text of a dialog that is already showing. It never creates one.
                if(waiter!=null) waiter.setMessage(msg);
            }
        });
    }


    //是否有刷新
    private boolean InFreshing=false;

    public void closeWait(){
        // The timeout is cancelled first, so a closed dialog is not closed again by a stale timer.
        closeTimeoutcheck();
        // Nothing to do when neither a dialog nor a refresh is active; this also avoids posting a
        // needless Runnable.
        if(waiter==null && InFreshing==false) return ;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both indicators are reset in the same UI-thread pass, so the next startWait sees
                // InFreshing false.
                if(InFreshing) {
                    if(myFreshLayout!=null) myFreshLayout.finishRefresh();
                    InFreshing=false;
                }
                if(waiter!=null) waiter.dismiss();
                waiter=null;
            }
        });

    }

    public boolean checkUrl(String url){
        return iAction.checkUrl(that, url);
    }
    public Toolbar myHead=null;
    public void setTitle(final String title) {
        Title=title;
        // A null or empty title falls back to the app name.
        if(title==null || title.length()==0) Title=getString(R.string.app_name);
        if(myHead==null) return;
        // The change is posted to the toolbar, so this method can be called from any thread. The
        // posted code reads the Title field when it runs.
        myHead.post(new Runnable() {
            @Override
            public void run() {
                myHead.setTitle(Title);
            }
        });
    }
    //endregion


    //记录传递的变量
    private String myURL;
        /**
         * myURL, myPARA and IsRedirect hold the last LoadActivity target, so
         * onRequestPermissionsResult can resume it after the dialog.
         */
        private String myPARA;
        private boolean IsRedirect=true;


    //region [   网页继承    ]
    public JSONObject getOptions(String options) {
        // Strings starting with "http" are treated as URLs rather than key/value lists, and give
        // an empty object.
        if (options == null || options.startsWith("http")) return new JSONObject();
        return getTags(options, "&");
    }
    public String getOptions(String options,String key){
        return iJson.getString(getOptions(options),key);
    }

    public int getIntOptions(String options,String key) {
        return iJson.getIntValue(getOptions(options),key);
    }

    public JSONObject getTags(String info) {
        return getTags(info,"&");
    }
    public JSONObject getTags(String info, String lab){
        JSONObject tags=new JSONObject();
        if (info == null || info.length() == 0) return tags;

        // lab is used as a regular expression by String.split. With "&", the string "id=5&sub=2"
        // becomes {"id":"5","sub":"2"}.
        String[] items=info.split(lab);
        for(int j=0;j<items.length;j++) {
            String item=items[j];
            if(item.length()==0) continue;
            String[] ips= item.split("=");

            // Only items with exactly one "=" are kept. For example, "a=1=2" and "a=" are skipped,
            // while "a=x%20y" gives a value of "x y" after decoding.
            if(ips.length==2) {
                String v= Uri.decode(ips[1]);
                tags.put(ips[0],v);
            }
        }

        return tags;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    //截屏
    public void getFullScreenShots(String fname) {
        View cv = this.getWindow().getDecorView();
        getScreenShots(cv, fname);
    }
    public void getScreenShots(View dView,String fname) {
        // Renders the view into its drawing cache. createBitmap then copies that image, so the
        // copy stays valid after the cache changes.
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        Bitmap bm = Bitmap.createBitmap(dView.getDrawingCache());
        if (bm == null) return;

        try {
            // Saves the image as a full-quality PNG at the root of external storage, using the
            // given name.
            String imgUrl = Environment.getExternalStorageDirectory().getPath()
                    + File.separator + fname;
            writeLog(imgUrl);
            File f = new File(imgUrl);
            FileOutputStream fos = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);// 把位图的压缩信息写入到一个指定的输出流中
            fos.flush();
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    public Bitmap getScreenShots() {
        View dView = this.getWindow().getDecorView();
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        return Bitmap.createBitmap(dView.getDrawingCache());
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    public void ShareIt(int type) {
        String url="https://www.portal.example/my/goto.ashx?app=YOUR_APP_ID";
        ShareIt(type,Title,getString(R.string.shareInfo),url);
    }
    public void ShareIt(int type,String title,String desc,String url) {
        //分享：微信 direction ：WXSceneSession WXSceneTimeline
        if(btingApp.myWxapp!=null) {
            // A screenshot of the whole window is sent as the share image, along with the title,
            // description and link.
            Bitmap aimg=getScreenShots();
            btingApp.myWxapp.ShareIt(this, title, desc, aimg, url, type);
        }
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    public void BuyVIPContent(String content){
        // content uses the same "key=value&..." format as options. "id" is read as an integer and
        // "name" as the item title.
        JSONObject atags=getTags(content);

        int cid=atags.getIntValue("id");
        String ctitle=atags.getString("name");
        wuser.BuyVIPContent(this, cid, ctitle, new btingReceive() {
            @Override
            public void success(Object result) {
            }

            @Override
            public void fail(int errcode, String message) {

            }
        });
    }

    public void BuyVIPServices(String content){
        JSONObject atags=getTags(content);
        // The "name" value is used as the service to buy.
        String vip=atags.getString("name");
        wuser.BuyVIPServices(this,vip, new btingReceive() {
            @Override
            public void success(Object result) {
            }
            @Override
            public void fail(int errcode, String message) {
            }
        });

    }
    //endregion

    //region [   对话框、提示框     ]
    //-------------------------------------------------------------------------------------------

    public void showHint(final int tips){
        // Posted to the UI thread, so it can be called from web callbacks or other background
        // threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(that,tips, Toast.LENGTH_LONG).show();
            }
        });
    }
    public void showHint(final String tips){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(that,tips,Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 权限申请的请求码
     */
    private static final int REQUEST_PERMISSION_STORAGE=1;
    private static final int REQUEST_PERMISSION_RECORD=2;
    /**
     * 权限申请结果回调
     **/

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request code matches one permission set asked for in LoadActivity. A grant resumes
        // the saved target through LoadActivityWithoutcheck.
        if(requestCode==REQUEST_PERMISSION_STORAGE) {

            if (grantResults.length > 0 && grantResults[0] ==PackageManager.PERMISSION_GRANTED) {
                //权限申请成功
                LoadActivityWithoutcheck(myURL,myPARA,IsRedirect);
            } else {
                showHint(R.string.NoAuthorityToWrite);
            }
        }else if(requestCode==REQUEST_PERMISSION_RECORD){
            // The record request asks for storage first and audio second, so index 0 is storage
            // and index 1 is audio.
            if (grantResults.length > 0 && grantResults[0] !=PackageManager.PERMISSION_GRANTED) {
                showHint(R.string.NoAuthorityToWrite);
                return;
            }
            if (grantResults.length > 1 && grantResults[1] !=PackageManager.PERMISSION_GRANTED) {
                showHint(R.string.NoAuthorityToRecord);
                return;
            }
            LoadActivityWithoutcheck(myURL,myPARA,IsRedirect);


        }

    }

    public void OpenUrl(String Url){
        IsUserExit=true;
        // Opens the URL inside the app's own web activity rather than an external browser.
        iAction.startActivity(this, QWebActivity.class,Url);
    }
    public void OpenUrlWithIntent(String url){
        // Leaving for an external app is not marked as user-initiated, unlike OpenUrl.
        IsUserExit=false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
    public void LoadActivity(String act,int id,int sub){
        // Builds options in the format getTags parses; for example, id 5 and sub 2 give
        // "id=5&sub=2".
        LoadActivity(act,"id="+id+"&sub="+sub,false);
    }
    public void LoadActivity(String act,String options){
        LoadActivity(act,options, false);
    }
    public void redirectToActivity(String act,int id,int sub) {
        LoadActivity(act,"id="+id+"&sub="+sub,true);
    }
    public void redirectToActivity(String act,String options) {
        LoadActivity(act,options, true);
    }
    public void LoadActivity(String act,String options,boolean redirect) {
        // The target is saved before any permission request, because the result arrives later in a
        // separate callback.
        myURL=act;
        myPARA=options;
        IsRedirect=redirect;
        // Reading and speaking routes need both audio and storage permission, and the dictation,
        // word and PDF routes below need storage. Any other route loads straight away.
        if( (myURL.equals("word/read") ||myURL.equals("dx/speak")) &&
                (checkIfNot(Manifest.permission.RECORD_AUDIO) || checkIfNot(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            //Android6.0权限受限，进行动态申请
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION_RECORD);

        }else if(
                (myURL.equals("dx/dictation") ||myURL.equals("word/wordex") || myURL.equals("word/play")||myURL.equals("my/mypdf") )
                && checkIfNot(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //Android6.0权限受限，进行动态申请
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
        } else{
            LoadActivityWithoutcheck(myURL,myPARA,IsRedirect);
        }

    }

    private void LoadActivityWithoutcheck(String myURL,String myPARA,boolean IsRedirect){
        IsUserExit=true;
        iAction.LoadActivity(this,myURL,myPARA,IsRedirect);
    }
    private boolean checkIfNot(String pm){
        return (ActivityCompat.checkSelfPermission(this, pm)
                != PackageManager.PERMISSION_GRANTED);
    }


    //endregion

    protected boolean shouldLoadAds(){return false;}
    /**
     * Defaults to true, so a subclass whose layout lacks the refresh view must override this.
     */
    public boolean enablePullDownRefresh() {
        return true;
    }
    /**
     * PullDown is true when the load comes from a refresh gesture and false for the first load.
     */
    public void reloadData(final boolean PullDown) {

    }
    public void reloadUser(final boolean PullDown) {

    }

    private Handler myWaitHandler=null;
    /**
     * Called inside startWait's UI-thread Runnable, so the Handler binds to the main looper.
     */
    private void checkIftimeout(){
        //超时处理
        if(myWaitHandler==null)
            myWaitHandler=new Handler();
        else
            myWaitHandler.removeCallbacksAndMessages(null);
        // Only the latest timer is active: startWait at 0 s and again at 4 s closes the dialog at
        // 14 s.
        myWaitHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeWait();
            }
        },10000);
    }
    private void closeTimeoutcheck(){

        if(myWaitHandler!=null) {
            myWaitHandler.removeCallbacksAndMessages(null);
            myWaitHandler=null;
        }
    }

}
