/*
 * Shows one bundle's list of classes in a web page and starts the learning, drill, PDF or playback
 * screen for the selected class. reloadData resolves the bundle, fetches its classes, picks the
 * current class and then calls reloadUser, which loads the HTML page once user and VIP data are in
 * Data. The page calls back through AndroidJs, and each action first passes wuser.checkToDo before
 * it saves progress and opens another screen or plays. bundleId, classId, className, classTag and
 * bundleFlag are shared across all of these steps, so every action works on whichever class was
 * selected last.
 */
package com.garnerel.btingCoreApp.list;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingAction.wuser;
import com.garnerel.btingAction.wxe;
import com.garnerel.btingActivity.PlayerActivity;
import com.garnerel.btingMedia.AudioService;
import com.garnerel.btingMedia.MediaCenter;
import com.garnerel.btingPublic.EnglishSVR;
import com.garnerel.btingPublic.Global;
import com.garnerel.btingPublic.btingCallback;
import com.garnerel.btingPublic.btingReceive;
import com.garnerel.coreapp.R;

/**
 * The page sends button taps here, and bundleFlag decides which screen or player each tap opens.
 */
public class showxActivity extends PlayerActivity {

    /**
     * classTag comes from the selected row's "tag" and is what every checkToDo call gets, except
     * the bundle-wide PDF action.
     */
    private int bundleId, bundleFlag, classId, classTag, appId;
    private String bundleName = "";
    private String className = "";
    private String bundleImg = "";
    /**
     * Set only when bundleFlag is 17, so for every other bundle seekTo and updateTime do nothing.
     */
    private AudioService MyPlayer;

    @Override
    public void initOptions() {
        // An id of 0 makes reloadData use Global.MyBundle(), and a sub of 0 or less makes it use
        // the bundle's saved classId or the first row.
        bundleId = Options.getIntValue("id");
        classId = Options.getIntValue("sub");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Passes true, so returning to this screen refetches the bundle, the class list and the
        // user before the page is rebuilt.
        reloadData(true);
    }

    @Override
    public void initTips() {
        JSONObject Tips;
        // myLang 1 and 2 pick the two Chinese tables and any other value falls back to English,
        // and all three tables use the same keys so the page can read any label by name.
        if (Global.myLang == 1) Tips = JSONObject.parseObject("{\n" +
                "\"nodata\": \"暂无数据。\",\n" +
                "\"free\": \"免费\",\n" +
                "\"more\": \"更多\",\n" +
                "\"alluser\": \"全部用户可用\",\n" +
                "\"RMB\": \"￥\",\n" +
                "\"yuan\": \"元\",\n" +
                "\"min\": \"分钟\",\n" +
                "\"unit\": \"单元\",\n" +
                "\"you\": \"您\",\n" +
                "\"already\": \"已\",\n" +
                "\"paid\": \"购买。\",\n" +
                "\"vip\": \"VIP用户\",\n" +
                "\"freeused\": \"免费使用\",\n" +
                "\"buy\": \"现在购买？\",\n" +
                "\"lastlearning\": \"上次学习：\",\n" +
                "\"paidall\": \"购买合辑。\",\n" +
                "\"partfree\": \"免费试听\",\n" +
                "\"start\": \"开始学习\",\n" +
                "\"stop\": \"结束学习\",\n" +
                "\"needpdf\": \"需要全文打印，请\",\n" +
                "\"pdf\": \"生成PDF文件\",\n" +
                "\"notstarted\": \"还没有开始学习\",\n" +
                "\"sum\": \"共\",\n" +
                "\"clause\": \"句，\",\n" +
                "\"hastxt\": \"有文本，\",\n" +
                "\"notxt\": \"暂无文本，\",\n" +
                "\"been\": \"已学习\",\n" +
                "\"times\": \"次\"\n}");
        else if (Global.myLang == 2) Tips = JSONObject.parseObject("{\n" +
                "\"nodata\": \"暫無數據。\",\n" +
                "\"free\": \"免費\",\n" +
                "\"more\": \"更多\",\n" +
                "\"alluser\": \"全部用戶可用\",\n" +
                "\"RMB\": \"￥\",\n" +
                "\"yuan\": \"元\",\n" +
                "\"min\": \"分鐘\",\n" +
                "\"unit\": \"單元\",\n" +
                "\"you\": \"您\",\n" +
                "\"already\": \"已\",\n" +
                "\"paid\": \"購買。\",\n" +
                "\"vip\": \"VIP用戶\",\n" +
                "\"freeused\": \"免費使用\",\n" +
                "\"buy\": \"現在購買？\",\n" +
                "\"lastlearning\": \"上次學習：\",\n" +
                "\"paidall\": \"購買合輯。\",\n" +
                "\"partfree\": \"免費試聽\",\n" +
                "\"start\": \"開始學習\",\n" +
                "\"stop\": \"結束學習\",\n" +
                "\"needpdf\": \"需要全文打印，請\",\n" +
                "\"pdf\": \"生成PDF文件\",\n" +
                "\"notstarted\": \"還沒有開始學習\",\n" +
                "\"sum\": \"共\",\n" +
                "\"clause\": \"句，\",\n" +
                "\"hastxt\": \"有文本，\",\n" +
                "\"notxt\": \"暫無文本，\",\n" +
                "\"been\": \"已學習\",\n" +
                "\"times\": \"次\"\n}");
        else Tips = JSONObject.parseObject("{\n" +
                    "\"nodata\": \"No data.\",\n" +
                    "\"free\": \"Free\",\n" +
                    "\"more\": \"Moew\",\n" +
                    "\"alluser\": \"All available\",\n" +
                    "\"RMB\": \"￥\",\n" +
                    "\"yuan\": \"yuan\",\n" +
                    "\"min\": \"mins\",\n" +
                    "\"unit\": \"units\",\n" +
                    "\"you\": \"You\",\n" +
                    "\"already\": \"already\",\n" +
                    "\"paid\": \"purchased\",\n" +
                    "\"vip\": \"VIP user\",\n" +
                    "\"freeused\": \"free used\",\n" +
                    "\"buy\": \"Now to buy？\",\n" +
                    "\"lastlearning\": \"Last learning：\",\n" +
                    "\"paidall\": \"Buy all\",\n" +
                    "\"partfree\": \"Free trial\",\n" +
                    "\"start\": \"Start learning\",\n" +
                    "\"stop\": \"Stop learning\",\n" +
                    "\"needpdf\": \"Need PDF to print, \",\n" +
                    "\"pdf\": \"make PDF\",\n" +
                    "\"notstarted\": \"Not start yet\",\n" +
                    "\"sum\": \"Total\",\n" +
                    "\"clause\": \" \",\n" +
                    "\"hastxt\": \"has text，\",\n" +
                    "\"notxt\": \"No text，\",\n" +
                    "\"been\": \"already\",\n" +
                    "\"times\": \"times\"\n" +
                    "}");
        // The page reads its labels from Data under "Tips".
        Data.put("Tips", Tips);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webwave;
    }

    @Override
    public Object getAndroidJs() {
        // A new bridge object is made on each call, and it keeps no state of its own, since every
        // method forwards to this activity.
        return new AndroidJs();
    }

    /** 刷新数据 */
    @Override
    public void reloadData(final boolean clear) {
        // The two fetches below are nested, so the class list is requested only after the bundle
        // list has arrived.
        startWait();
        EnglishSVR.GetBundles(that, clear, new btingCallback() {
            @Override
            public void success(Object obj) {
                JSONObject myBundle;
                if (bundleId == 0) myBundle = Global.MyBundle();
                else myBundle = Global.getBundle(bundleId);
                // If no bundle matches, the activity closes and none of the later fields or Data
                // keys are set.
                if (myBundle == null) {
                    that.finish();
                    return;
                }
                // This overwrites bundleId with the resolved id, so a start with id 0 still gives
                // every later call the real bundle id.
                bundleId = myBundle.getIntValue("id");
                appId = myBundle.getIntValue("app");
                bundleFlag = myBundle.getIntValue("flag");
                bundleName = myBundle.getString("name");
                bundleImg = myBundle.getString("image");
                if (bundleFlag == 17)
                    MyPlayer = MediaCenter.mainPlayer;
                // A saved classId is used only when none was requested, and saveMyBundle writes
                // that same key back, so the next visit resumes on the last class.
                if (classId <= 0 && myBundle.containsKey("classId"))
                    classId = myBundle.getIntValue("classId");
                Data.put("MyBundle", myBundle);
                int format = 0;
                // Flags 19 and 7 request format 1 and always refetch, because the third argument
                // becomes true. For example, flag 7 with clear false gives format 1 and true.
                if (bundleFlag == 19 || bundleFlag == 7) format = 1;
                EnglishSVR.getBundleClass(that, bundleId, clear || format != 0, format, new btingCallback() {
                    @Override
                    public void success(Object obj) {
                        // The class rows are built together with the listen counts that wxe keeps
                        // for this bundle.
                        JSONArray classList = wxe.BuildWithListenTimes(
                                bundleId, Global.getBundleClass(bundleId));
                        // Passing false means no JavaScript is sent here, since the page has not
                        // been loaded yet. If the id is not in the list, className and classTag
                        // keep their earlier values.
                        if (classId <= 0)
                            changeToLine(classList, 0);
                        else changeToClassId(classList, classId, false);
                        Data.put("MyList", classList);
                        Data.put("thisClassId", classId);
                        // reloadUser runs last, so the page is loaded only after "MyBundle",
                        // "MyList" and "thisClassId" are all in Data.
                        reloadUser(clear);
                    }
                });
            }
        });
    }

    /** 更新用户信息 */
    @Override
    public void reloadUser(boolean clear) {
        EnglishSVR.getUserInfo(that, clear, new btingReceive() {
            @Override
            public void success(Object obj) {
                JSONObject vipinfo = Global.getVIPInfo(bundleId, appId);
                Data.put("vipinfo", vipinfo);
                LoadHtmlWith("pages/list/showx", "js/showx.js");
            }
            @Override
            public void fail(int errcode, String errmsg) {
                writeLog(errmsg);
                // The page still loads when user info fails, and "vipinfo" keeps whatever Data
                // held before.
                LoadHtmlWith("pages/list/showx", "js/showx.js");
            }
        });
    }

    private void changeToLine(int index) {
        changeToLine(Data.getJSONArray("MyList"), index);
    }

    private void changeToLine(JSONArray theList, int index) {
        // An index at or past the end of the list leaves the current class unchanged.
        if (theList == null || theList.size() <= index) return;
        JSONObject cls = (JSONObject)theList.get(index);
        classId = cls.getIntValue("cid");
        className = cls.getString("name");
        classTag = cls.getIntValue("tag");
    }

    private void changeToClassId(int id) {
        // Passing true makes a match also tell the page, through changeToLine, to move its
        // selection.
        changeToClassId(Data.getJSONArray("MyList"), id, true);
    }

    private void changeToClassId(JSONArray theList, int id, boolean flag) {
        if (theList == null || theList.size() <= 0) return;
        // This scans for the first row whose "cid" matches, and if none matches, classId,
        // className and classTag stay as they were.
        for (int i = 0; i < theList.size(); i ++) {
            JSONObject cls = (JSONObject)theList.get(i);
            if (cls.getIntValue("cid") == id) {
                classId = cls.getIntValue("cid");
                className = cls.getString("name");
                classTag = cls.getIntValue("tag");
                if (flag) LoadJs("changeToLine(" + classId + ")");
                break;
            }
        }
    }

    /**
     * The current class is written into the stored bundle object, so its "classId" is what
     * reloadData reads later to restore the selection.
     */
    private void saveMyBundle(boolean existNewclass) {
        JSONObject myBundle = Data.getJSONObject("MyBundle");
        if (myBundle == null) return;
        myBundle.put("classId", classId);
        myBundle.put("className", className);
        wxe.saveMyBundle(myBundle, existNewclass);
    }

    public void gotoLearn(final String args) {
        // The step runs only if checkToDo reports success, and a failure is ignored here.
        wuser.checkToDo(this, bundleId, classTag, new btingReceive() {
            @Override
            public void success(Object object) {
                saveMyBundle(true);
                // Flag 17 plays in this screen, 30 opens video, 18 and 19 open audio, 20 opens
                // rawv, and any other flag opens learn. For example, flag 19 opens "media/audio".
                if (bundleFlag == 17)
                    gotoPlay(args);
                else {
                    String page = "learn";
                    if (bundleFlag == 30) page = "video";
                    else if (bundleFlag == 18 || bundleFlag == 19) page = "audio";
                    else if (bundleFlag == 20) page = "rawv";
                    LoadActivity("media/" + page, bundleId, classId);
                }
            }
            @Override
            public void fail(int errcode, String errmsg) {}
        });
    }

    public void gotoListen(String args) {
        wuser.checkToDo(this, bundleId, classTag, new btingReceive() {
            @Override
            public void success(Object object) {
                saveMyBundle(true);
                LoadActivity("media/learn", bundleId, classId);
            }
            @Override
            public void fail(int errcode, String errmsg) {}
        });
    }

    public void gotoSpoken(String args) {
        wuser.checkToDo(this, bundleId, classTag, new btingReceive() {
            @Override
            public void success(Object object) {
                saveMyBundle(true);
                LoadActivity("dx/startspk", bundleId, classId);
            }
            @Override
            public void fail(int errcode, String errmsg) {}
        });
    }

    public void gotoDictation(String args) {
        wuser.checkToDo(this, bundleId, classTag, new btingReceive() {
            @Override
            public void success(Object object) {
                saveMyBundle(true);
                LoadActivity("dx/startdx", bundleId, classId);
            }
            @Override
            public void fail(int errcode, String errmsg) {}
        });
    }

    public void gotoWord(String args) {
        wuser.checkToDo(this, bundleId, classTag, new btingReceive() {
            @Override
            public void success(Object object) {
                saveMyBundle(true);
                LoadActivity("word/startdt", bundleId, classId);
            }
            @Override
            public void fail(int errcode, String errmsg) {}
        });
    }

    public void gotoPDF(String args) {
        wuser.checkToDo(this, bundleId, classTag, new btingReceive() {
            @Override
            public void success(Object object) {
                saveMyBundle(true);
                LoadActivity("my/mypdf", bundleId, classId);
            }
            @Override
            public void fail(int errcode, String errmsg) {}
        });
    }

    public void gotoAllPDF(String args) {
        // The check uses 0 for both bundle and tag because the PDF covers the whole bundle, and
        // class 0 is passed to mypdf for the same reason.
        wuser.checkToDo(this, 0, 0, new btingReceive() {
            @Override
            public void success(Object object) {
                saveMyBundle(true);
                LoadActivity("my/mypdf", bundleId, 0);
            }
            @Override
            public void fail(int errcode, String errmsg) {}
        });
    }

    public void changeToIt(final String args) {
        // The page's argument is parsed by getTags, where "id" is the class to select and "tag" is
        // the value checked before switching.
        JSONObject tag = getTags(args);
        final int id = tag.getIntValue("id");
        int cid = tag.getIntValue("tag");
        wuser.checkToDo(this, bundleId, cid, new btingReceive() {
            @Override
            public void success(Object object) {
                // The selection changes only after the check succeeds, and for a flag 17 bundle
                // the new class starts playing right away.
                changeToClassId(id);
                if (bundleFlag == 17) PlayIt();
            }
            @Override
            public void fail(int errcode, String errmsg) {}
        });
    }

    public void gotoPlay(String args) {
        // This acts as a toggle. While playing it pauses, and while the status is -1, the value
        // PlayIt passes to setIsPlaying, it only shows the Loading hint instead of starting again.
        if (MediaCenter.IsPlaying) pauseMyPlayer();
        else if (myPlayStatus == -1)
            showHint(R.string.Loading);
        else {
            wuser.checkToDo(this, bundleId, classTag, new btingReceive() {
                @Override
                public void success(Object object) {
                    PlayIt();
                }
                @Override
                public void fail(int errcode, String errmsg) {}
            });
        }
    }

    @Override
    public void onTimeUpdate(int duration, int position) {
        // Milliseconds are turned into whole seconds by integer division, so 125400 ms becomes
        // 125.
        updateTime(position / 1000, duration / 1000);
    }

    @Override
    public void onError(String message) {
        showHint(message);
    }

    public void PlayIt() {
        // Each play is counted as a listen and saved as the current class before the media info is
        // filled from the selected class.
        wxe.AddListenAction(bundleId, classId);
        saveMyBundle(true);
        // A status of -1 blocks a second play request in gotoPlay until the status changes.
        setIsPlaying(-1);
        mediaInfo.bundleId = bundleId;
        mediaInfo.name = bundleName;
        mediaInfo.Img = bundleImg;
        mediaInfo.subId = classId;
        mediaInfo.subName = className;
        mediaInfo.IsWord = false;
        MediaCenter.startPlay(this, mediaInfo);
    }

    /**
     * playtime is in seconds and is scaled to milliseconds. When nothing is playing, the shown
     * time is read back from the player directly.
     */
    public void seekTo(int playtime) {
        if (MyPlayer == null) return;
        MyPlayer.seekTo(playtime * 1000);
        if (!MediaCenter.IsPlaying) updateTime();
    }

    private void updateTime() {
        // Player times are in milliseconds and are divided by 1000 to match the seconds used by
        // onTimeUpdate.
        if (MyPlayer != null)
            updateTime(MyPlayer.getCurrentPosition() / 1000, MyPlayer.getDuration() / 1000);
    }

    @Override
    protected boolean IsSupportedBackgroundPlaying() {
        return true;
    }

    /**
     * The page's JavaScript calls these methods on the WebView's background thread, not the UI
     * thread, and each one forwards to an activity method.
     */
    public class AndroidJs {
        public AndroidJs(){}

        @JavascriptInterface
        public void BuyBook(String args) {
            BuyVIPContent(args);
        }

        @JavascriptInterface
        public void changeTo(String args) {
            changeToIt(args);
        }

        @JavascriptInterface
        public void btnLearnDone(String args) {
            gotoLearn(args);
        }

        @JavascriptInterface
        public void btnListenDone(String args) {
            gotoListen(args);
        }

        @JavascriptInterface
        public void btnSpokenDone(String args) {
            gotoSpoken(args);
        }

        @JavascriptInterface
        public void btnDictationDone(String args) {
            gotoDictation(args);
        }

        @JavascriptInterface
        public void btnWordDone(String args) {
            gotoWord(args);
        }

        @JavascriptInterface
        public void btnPDFDone(String args) {
            gotoPDF(args);
        }

        @JavascriptInterface
        public void btnAllPDFDone(String args) {
            gotoAllPDF(args);
        }

        @JavascriptInterface
        public void btnPlayDone(String args) {
            gotoPlay(args);
        }

        @JavascriptInterface
        public void onSliderChange(String args) {
            // The slider value must be a whole number of seconds, because Integer.parseInt throws
            // NumberFormatException on any other text.
            seekTo(Integer.parseInt(args));
        }
    }
}
