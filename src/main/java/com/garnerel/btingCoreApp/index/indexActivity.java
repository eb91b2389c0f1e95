/*
 * Runs the home screen, which reports itself as the main activity. When the network check passes,
 * reloadData starts the media player on a background thread and asks EnglishSVR for the daily
 * data. Inside that callback it asks for the bundle list, and only then renders the index page
 * with the user's current bundle from Global. The user record is reloaded alongside, without
 * waiting. When the check fails, IsLoadDataError is set, which forces fresh requests on the next
 * reload and makes onRestart reload instead of only re-rendering. AndroidJs opens other screens
 * with the selected bundle and class ids, or sends the user to the intro screen when none is
 * selected.
 */
package com.garnerel.btingCoreApp.index;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingActivity.BaseWebActivity;
import com.garnerel.btingApp;
import com.garnerel.btingMedia.MediaCenter;
import com.garnerel.btingMedia.MediaInfo;
import com.garnerel.btingMedia.NotifyCenter;
import com.garnerel.btingPublic.EnglishSVR;
import com.garnerel.btingPublic.Global;
import com.garnerel.btingPublic.btingCallback;
import com.garnerel.btingURL.iNetCheck;
import com.garnerel.coreapp.R;
import com.garnerel.iTools.iJson;

/**
 * 首页
 */
public class indexActivity extends BaseWebActivity {

    /**
     * Counts back presses since the screen was last restarted. Only onRestart sets it back to 0.
     */
    private int backTimes = 0;// 返回计数器
    /**
     * Index of the active banner. changeBanner sets it and wraps it to 0 once it reaches the end
     * of the list.
     */
    private int thisIdx=-1;
    /**
     * Set when the network check fails. It is cleared only when the bundle request returns a
     * "para" object, and while it is set every reload forces fresh requests.
     */
    private boolean IsLoadDataError = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, since views inflated during creation take
        // the theme in force at that moment.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Shuts the shared player, Global and any ads before the base teardown runs.
        MediaCenter.closePlayer();
        Global.closeAll();
        if (btingApp.myads!=null){
            btingApp.myads.closeAds();
        }

        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen clears the back-press count, so the next back press shows the
        // exit hint again.
        backTimes = 0;
        // After a failed load, all data is fetched again with force. Otherwise the page is only
        // rebuilt from Global's current bundle and play state, with no request.
        if(IsLoadDataError) {
            reloadData(true);
        }else{
            reloadWithMyBundle();
        }
    }

    @Override
    public void onBackPressed(){
        // 复写返回键，按两次退出
        backTimes++;
        // The first press shows the exit hint and any later one exits. From backTimes 0, one press
        // makes it 1 and shows the hint, and the next makes it 2 and calls ExitApp.
        if (backTimes==1){
            showHint(R.string.AlertIfExit);
        }else{
            btingApp.getInstance().ExitApp();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public Object getAndroidJs() {
        return new indexActivity.AndroidJs();
    }

    @Override
    public void initCompents() {
        // Global is set up before the base components and before the notification check.
        Global.init(this);
        super.initCompents();
        NotifyCenter.checkNotifyIsAvailable(this);
    }

    /**
     * Returns the first news item whose id is at least 190101, or null for a null or empty list or
     * when no item qualifies. For example, ids 180501, 190203 and 190305 return the item with
     * 190203.
     */
    private JSONObject getANew(JSONArray news){
        if (news==null || news.size()==0) return null;
        for (int i=0;i<news.size();i++){
            JSONObject item = news.getJSONObject(i);
            if (item.getIntValue("id")>=190101){
                return item;
            }
        }
        return null;
    }
    /**
     * Marks one banner of Data's "MyAds" active by editing the items in place: it gets dclass "da"
     * and an empty class, and the rest get "db" and "unactive". With 3 banners and idx 3, thisIdx
     * wraps to 0 and the first banner is active. thisIdx is stored even when there are no banners.
     */
    private void changeBanner(int idx){
        thisIdx = idx;
        JSONArray links = Data.getJSONArray("MyAds");
        if (links == null) return;
        int total = links.size();
        if (thisIdx >=total) thisIdx = 0;

        for (int i=0; i<total;i++){
            JSONObject item = links.getJSONObject(i);
            if (i==thisIdx){
                item.put("dclass","da");
                item.put("class","");
            }else{
                item.put("dclass","db");
                item.put("class","unactive");
            }
        }
    }

    @Override
    public void onLoad(String json){
        // The page's json is not used, and every call forces a full reload.
        reloadData(true);
    }
    @Override
    public void initTips() {
        // Only myLang 1 and 2 get the Chinese sets, and every other value falls to the English
        // set.
        JSONObject tip = null;
        if (Global.myLang==1){
            tip = JSONObject.parseObject(
                    "{\n" +
                    "\"book\": \"我的教材\",\n" +
                    "\"select\": \"现在去选择教材？\",\n" +
                    "\"all\": \"全部\",\n" +
                    "\"learn\": \"我的学习 \",\n" +
                    "\"get\": \"请选择课程开始...\",\n" +
                    "\"pick\": \"选择\",\n" +
                    "\"video\": \"视频学习\",\n" +
                    "\"listen\": \"听力训练\",\n" +
                    "\"start\": \"开始学习\",\n" +
                    "\"spoken\": \"口语练习\",\n" +
                    "\"dictation\": \"原文听写\",\n" +
                    "\"word\": \"单词听练\",\n" +
                    "\"animate\": \"视频动画\",\n" +
                    "\"hot\": \"热门教材\",\n" +
                    "\"new\": \"最新教材\",\n" +
                    "\"daily\": \"每日更新\",\n" +
                    "\"drama\": \"每日美剧\",\n" +
                    "\"more\": \"更多\",\n" +
                    "\"aiswords\": \"爱尚背单词\",\n" +
                    "\"aisdict\": \"爱尚词典\",\n" +
                    "\"kids\": \"必听故事\",\n" +
                    "\"my\": \"我的账户\"\n" +
                    "}");
        } else if (Global.myLang==2) {
            tip = JSONObject.parseObject(
                    "{\n" +
                            "\"book\": \"我的教材\",\n" +
                            "\"select\": \"現在去選擇教材？\",\n" +
                            "\"all\": \"全部\",\n" +
                            "\"learn\": \"我的學習 \",\n" +
                            "\"get\": \"請選擇課程開始...\",\n" +
                            "\"pick\": \"選擇\",\n" +
                            "\"video\": \"視頻學習\",\n" +
                            "\"listen\": \"聽力訓練\",\n" +
                            "\"start\": \"開始學習\",\n" +
                            "\"spoken\": \"口語練習\",\n" +
                            "\"dictation\": \"原文聽寫\",\n" +
                            "\"word\": \"單詞聽練\",\n" +
                            "\"animate\": \"視頻動畫\",\n" +
                            "\"hot\": \"熱門教材\",\n" +
                            "\"new\": \"最新教材\",\n" +
                            "\"daily\": \"每日更新\",\n" +
                            "\"drama\": \"每日美劇\",\n" +
                            "\"more\": \"更多\",\n" +
                            "\"aiswords\": \"愛尚背單詞\",\n" +
                            "\"aisdict\": \"愛尚詞典\",\n" +
                            "\"kids\": \"必聽故事\",\n" +
                            "\"my\": \"我的賬戶\"\n" +
                            "}");
        }else{
            tip = JSONObject.parseObject(
                    "{\n" +
                            "\"book\": \"My book\",\n" +
                            "\"select\": \"Select a book？\",\n" +
                            "\"all\": \"All\",\n" +
                            "\"learn\": \"Learning \",\n" +
                            "\"get\": \"Start a course...\",\n" +
                            "\"pick\": \"select\",\n" +
                            "\"video\": \"Video\",\n" +
                            "\"listen\": \"Listening\",\n" +
                            "\"start\": \"Learn\",\n" +
                            "\"spoken\": \"Spoken\",\n" +
                            "\"dictation\": \"Dictation\",\n" +
                            "\"word\": \"Words\",\n" +
                            "\"animate\": \"Animate\",\n" +
                            "\"hot\": \"The popular\",\n" +
                            "\"new\": \"The latest\",\n" +
                            "\"daily\": \"Updates\",\n" +
                            "\"drama\": \"Drama\",\n" +
                            "\"more\": \"More\",\n" +
                            "\"aiswords\": \"Ais Words\",\n" +
                            "\"aisdict\": \"Ais Dictionary\",\n" +
                            "\"kids\": \"bting Kids\",\n" +
                            "\"my\": \"Account\"\n" +
                            "}");
        }
        Data.put("Tips",tip);
    }
    private void initAdsAndPlayer(){
        // 在后台线程初始化播放器
        new Thread(new Runnable(){
            @Override
            public void run() {
                MediaCenter.initPlayer(that);
            }
        }).start();
        onInitApp();
    }

    @Override
    public void reloadData(final boolean forceReload){
        startWait();
        if (iNetCheck.checkIt(this)) {
            initAdsAndPlayer();
            // 加载主页数据
            EnglishSVR.getDailyOne(this, forceReload || IsLoadDataError, new btingCallback() {
                @Override
                public void success(Object json) {
                    JSONObject jsonObject = (JSONObject) json;
                    if (jsonObject != null) {
                        Data.put("MyAds", jsonObject.get("data"));
                        Data.put("MyMedia", jsonObject.get("drama"));
                        JSONArray news = iJson.getJSONArray(jsonObject, "news");
                        Data.put("MyNews", getANew(news));
                    }
                    // Runs even for a null response, resetting the active banner to the first of
                    // whatever "MyAds" Data already holds.
                    changeBanner(0);
                    EnglishSVR.GetBundles(that, forceReload || IsLoadDataError, new btingCallback() {
                        @Override
                        public void success(Object json) {
                            JSONObject para = iJson.getJSONObject((JSONObject) json, "para");
                            if (para != null) {
                                // Only a response with "para" clears the error flag. Without it
                                // the page still renders, keeping any earlier MainLinks, Sales and
                                // pageAds.
                                IsLoadDataError = false;
                                Data.put("MainLinks", para.get("MainLink"));
                                Data.put("Sales", para.get("Sales"));
                                Data.put("pageAds",para.get("pageAds"));
                            }
                            reloadWithMyBundle();
                        }
                    });
                }
            });
            // Called right after the daily request is sent, so the user reload does not wait for
            // the page data.
            reloadUser(forceReload);
        }else{
            // Remembered so that onRestart and the next reloadData retry with force.
            IsLoadDataError = true;
            showLoadErrorInfo();
        }
    }

    private void reloadWithMyBundle(){
        JSONObject mybundle = Global.MyBundle();
        // A null bundle leaves any earlier "MyBundle" value in Data in place.
        if (mybundle!=null){
            Data.put("MyBundle",mybundle);
        }
        // IsPlaying is copied at render time, so the page shows the play state as of this call.
        Data.put("IsPlaying", MediaCenter.IsPlaying);
        LoadHtmlWith("pages/index/index","js/index.js");
    }

    @Override
    public void reloadUser(final boolean forceRefresh) {
        EnglishSVR.reloadUser(this,forceRefresh);
    }

    @Override
    public boolean IsMainActivity() {
        return true;
    }

    /**
     * Empty hook that initAdsAndPlayer calls on each online reload. A subclass can override it.
     */
    protected void onInitApp(){}

    public class AndroidJs {
        @JavascriptInterface
        public void Open(String json){
            OpenUrl(json);
        }

        @JavascriptInterface
        public void gotoIntro(String json){
            LoadActivity("index/intro",json);
        }

        @JavascriptInterface
        public void gotoList(String json){
            LoadActivity("list/list",json);
        }
        @JavascriptInterface
        public void gotoSelect(String json){
            LoadActivity("list/showx",json);
        }
        @JavascriptInterface
        public void ShowMyBook(String json){
            LoadActivity("list/list",json);
        }
        @JavascriptInterface
        public void gotoNewBook(String json){
            // The page's json is ignored here. sort=1 lists the newest books, and gotoHotBook
            // below uses sort=2.
            LoadActivity("list/list","sort=1");
        }
        @JavascriptInterface
        public void gotoHotBook(String json){
            LoadActivity("list/list","sort=2");
        }
        @JavascriptInterface
        public void gotoListVideo(String json){
            String ms = "视频";
            // Only myLang 2 and 3 replace the first term, so any other value keeps it. Unlike
            // initTips, only 3 gets the English word, and the term reaches the list screen as
            // "s=".
            if (Global.myLang==2){
                ms = "視頻";
            }else if (Global.myLang==3){
                ms = "video";
            }
            LoadActivity("list/list","s="+ms);
        }

        @JavascriptInterface
        public void gotoVideo(String json){
            if (!checkIfHasBundle()) return;
            int flag = Global.MyBundleFlag();
            String desturl="media/rawv";
            // Flag 30 opens media/video and any other flag opens media/rawv, both with the
            // selected bundle and class.
            if (flag==30){
                desturl = "media/video";
            }
            LoadActivity(desturl,MyPara());
        }
        @JavascriptInterface
        public void gotoListen(String json){
            if (!checkIfHasBundle()) return;
            String destUrl ="media/learn";
            int flag = Global.MyBundleFlag();
            // Flag 17 goes to list/showx with the selected bundle. Otherwise a playing item is
            // reopened with its own ids, for example bundle 7 and sub 3 give "id=7&sub=3", and a
            // word item goes to word/play with its chk flag. Flags 18 and 19 pick media/audio and
            // the rest media/learn. The flag is always the selected bundle's, even when the ids
            // come from the playing item.
            if (flag==17) {
                destUrl="list/showx";
                json=MyPara();
            }else{
                if (MediaCenter.IsPlaying && MediaCenter.NowPlayingInfo != null){
                    MediaInfo info = MediaCenter.NowPlayingInfo;
                    if (info.IsWord){
                        destUrl ="word/play";
                        json = "id="+info.bundleId+"&sub="+info.subId+ "&chk=" + info.chkFlag;
                    }else{
                        json = "id="+info.bundleId+"&sub="+info.subId;
                        if (flag==18||flag==19){
                            destUrl ="media/audio";
                        }
                    }
                }else{
                    // With nothing playing, the selected bundle and class are used.
                    if (flag==18||flag==19){
                        destUrl ="media/audio";
                    }
                    json=MyPara();
                }
            }
            LoadActivity(destUrl,json);
        }
        @JavascriptInterface
        public void gotoSpoken(String json){
            if (!checkIfHasBundle()) return;
            // The selected ids arrive as "id" and "sub", the keys the start screens read in their
            // options.
            LoadActivity("dx/startspk",MyPara());
        }
        @JavascriptInterface
        public void gotoDictation(String json){
            if (!checkIfHasBundle()) return;
            LoadActivity("dx/startdx",MyPara());
        }
        @JavascriptInterface
        public void gotoWords(String json){
            if (!checkIfHasBundle()) return;
            LoadActivity("word/startdt",MyPara());
        }
        @JavascriptInterface
        public void gotoAccount(String json){
            LoadActivity("my/account",json);
        }
        @JavascriptInterface
        public void BuyItAtSales(String json){
            BuyVIPServices(json);
        }
        /**
         * Builds the arguments from Global's selected bundle and class. For example, bundle 12 and
         * class 4 give "id=12&sub=4".
         */
        private String MyPara(){
            return "id=" + Global.MyBundleId()+
                    "&sub=" + Global.MyBundleClassId();
        }
        /**
         * A bundle id of 0 or less counts as none selected. The intro screen then opens with an
         * empty string and the caller stops.
         */
        private boolean checkIfHasBundle(){
            int bId = Global.MyBundleId();
            if (bId>0 ) return true;
            gotoIntro("");
            return false;
        }
    }
}
