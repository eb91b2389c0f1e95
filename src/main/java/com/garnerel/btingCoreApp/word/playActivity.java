/*
 * Plays a word list aloud one word at a time. LoadWordList turns raw records into word entries
 * under "MyList" and sets maxLines, then reloadHtml renders the page. It either follows the word
 * MediaCenter is already playing or starts playback at thisIdx. gotoLines selects a word,
 * highlights it through changeToLine and can start PlayIt, which streams that word's audio. When a
 * word completes, onStatusChanged repeats it up to LoopTimes, then moves on through getNextId,
 * which can skip passed words, and stops at the end of the list. AndroidJs receives the page
 * script's button calls: navigation, loop count, pass and mark toggles, and opening other
 * activities.
 */
package com.garnerel.btingCoreApp.word;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingAction.mwd;
import com.garnerel.btingActivity.sub.wordActivity;
import com.garnerel.btingMedia.MediaCenter;
import com.garnerel.btingMedia.PlayerStatus;
import com.garnerel.btingPublic.Global;
import com.garnerel.btingURL.iUrls;
import com.garnerel.coreapp.R;
import com.garnerel.iTools.iJson;

public class playActivity extends wordActivity {

    /**
     * thisIdx is the selected row and thisLoopTime the number of repeats already played for it.
     * LoopTimes is cycled through 1 to 3 by btnTimesDone, and maxLines is the word count, 0 until
     * a non-empty list arrives.
     */
    private int thisIdx=0, thisLoopTime = 0, LoopTimes = 1, maxLines = 0;
    private boolean IsListMode = false, UnpassOnly = false;
    private String thisWord = "start";

    @Override
    public Object getAndroidJs(){ return new AndroidJs(); }

    @Override
    public void initTips(){
        JSONObject obj = Global.myLang == 1 ? JSONObject.parseObject( "{\n"
                +"\"nodata\": \"暂无单词。\",\n"
                +"\"sum\": \"共\",\n"
                +"\"word\": \"单词\",\n"
                +"\"myraw\": \"我的生词本\",\n"
                +"\"mymarked\": \"我的熟词本\",\n"
                +"\"bypass\": \"播放时自动跳过：熟词\",\n"
                +"\"us\": \"美\",\n"
                +"\"sample\": \"查看例句或相关单词\",\n"
                +"\"raw\": \"生词本\",\n"
                +"\"marked\": \"熟词本\""
                +"\n}") : Global.myLang == 2 ? JSONObject.parseObject( "{\n"
                +"\"nodata\": \"暫無單詞。\",\n"
                +"\"sum\": \"共\",\n"
                +"\"word\": \"單詞\",\n"
                +"\"myraw\": \"我的生詞本\",\n"
                +"\"mymarked\": \"我的熟詞本\",\n"
                +"\"bypass\": \"播放時自動跳過：熟詞\",\n"
                +"\"us\": \"美\",\n"
                +"\"sample\": \"查看例句或相關單詞\",\n"
                +"\"raw\": \"生詞本\",\n"
                +"\"marked\": \"熟詞本\""
                +"\n}") : JSONObject.parseObject( "{\n"
                +"\"nodata\": \"No word.\",\n"
                +"\"sum\": \"Total\",\n"
                +"\"word\": \"words\",\n"
                +"\"myraw\": \"New words\",\n"
                +"\"mymarked\": \"My marked\",\n"
                +"\"bypass\": \"Auto skip the marked while playing\",\n"
                +"\"us\": \"US\",\n"
                +"\"sample\": \"Look up\",\n"
                +"\"raw\": \"New words\",\n"
                +"\"marked\": \"My marked\""
                +"\n}");
        Data.put("Tips", obj);
    }

    @Override
    public void LoadWordList(JSONArray arr) {

        // A chkFlag of 1 starts in skip-passed mode; AllFlag is true only for chkFlag 0.
        UnpassOnly = chkFlag == 1;
        Data.put("AllFlag",chkFlag==0);

        // On a null or empty array, maxLines and "MyList" keep their earlier values (0 and unset
        // at first).
        if(arr != null && arr.size()>0){
            JSONArray MyWords = new JSONArray();
            JSONObject rec;
            for(int i=0;i<arr.size();i++){
                rec = mwd.buildWordInfo(iJson.getJSONObject(arr,i),MyDict,false);
                MyWords.add(rec);
            }
            maxLines = MyWords.size();
            Data.put("MyList",MyWords);
        }

        reloadHtml();
    }

    public void reloadHtml(){
        // With no words the page renders without position data and gotoLines is never called, so
        // no record is read.
        if(maxLines==0) LoadHtmlWith("pages/word/play","js/play.js");
        else{
            Data.put("thisIdx",thisIdx);
            Data.put("maxLines",maxLines);
            Data.put("LoopTimes",LoopTimes);
            Data.put("IsListMode",IsListMode);
            Data.put("PlayStatus",(MediaCenter.IsPlaying ? 1 : 0));

            LoadHtmlWith("pages/word/play","js/play.js");

            // If audio is still playing, the view jumps to the index stored in mediaInfo without
            // restarting it; otherwise the status is set to -1 and playback starts at thisIdx.
            if(MediaCenter.IsPlaying) gotoLines(mediaInfo.thisIdx, false);
            else{
                setIsPlaying(-1);
                gotoLines(thisIdx, true);
            }
        }
    }

    public void gotoLines(int idx, boolean IsPlay){
        // Any out-of-range index falls back to the first word, e.g. idx 10 with maxLines 10
        // becomes 0.
        if(idx<0 || idx>=maxLines) idx = 0;
        thisIdx = idx;
        thisWord = iJson.getJSONObject(MyData,idx).getString("word");
        LoadJs("changeToLine("+thisIdx+")");
        if(IsPlay) startMyPlayer();
    }

    @Override
    public void onStatusChanged(PlayerStatus status) {
        // On completion the word is repeated or the next one is played, and status 0 is set only
        // when neither happens; STARTED sets status 1.
        if(status== PlayerStatus.COMPLETED) {
            if (!checkLoopOrNext()) setIsPlaying(0);
        }else if(status== PlayerStatus.STARTED)
            setIsPlaying(1);
    }
    @Override
    public void onError(String err){
        showHint(err);
    }

    @Override
    public void OnLast(){
        // At either end a hint is shown instead of moving; otherwise playback continues only if it
        // was already running.
        if(thisIdx==0) showHint(R.string.none);
        else
            gotoLines(thisIdx - 1, MediaCenter.IsPlaying);
    }
    @Override
    public void OnNext(){
        if(thisIdx>=(maxLines-1)) showHint(R.string.none);
        else
            gotoLines(thisIdx + 1, MediaCenter.IsPlaying);
    }

    /**
     * The repeat check comes first, so a word finishes all its loops before the list advances.
     * getNextId returns at least Idx+1 or -1, so nid>0 only rules out -1.
     */
    private boolean checkLoopOrNext(){
        if(checkIfLoop()) return true;

        int nid= getNextId(thisIdx);
        if(nid>0){
            gotoLines(nid, true);
            return true;
        }
        return false;
    }

    /**
     * In skip mode it scans forward for the first record whose IsPassed is false. With maxLines 5
     * and Idx 1, if rows 2 and 3 are passed and row 4 is not, it returns 4; if row 4 is passed
     * too, it returns -1.
     */
    private int getNextId(int Idx){
        if(UnpassOnly) {
            int idx = Idx;
            do{
                idx++;
                if(idx<maxLines){
                    if(!iJson.getJSONObject(MyData,idx).getBoolean("IsPassed"))
                        return idx;
                }else{
                    return -1;
                }
            }while(true);
        }else{
            int idx = Idx + 1;
            if(idx<maxLines) return idx;
            else return -1;
        }
    }

    private boolean checkIfLoop(){
        // With LoopTimes 3, thisLoopTime goes 0→1 and 1→2 with a replay each time, then 2+1<3
        // fails, so the word plays 3 times in all. PlayIt(false) keeps the counter, while
        // startMyPlayer resets it.
        if(LoopTimes>1 && thisLoopTime+1<LoopTimes){
            thisLoopTime++;
            PlayIt(false);
            return true;
        }
        return false;
    }

    public void PlayIt(boolean IsReset){
        if(IsReset) thisLoopTime = 0;
        // Storing the index in mediaInfo lets reloadHtml find the playing row again after a
        // reload.
        mediaInfo.thisIdx = thisIdx;
        MediaCenter.startPlay(this, iUrls.GetPlayUrl(thisWord),mediaInfo);
    }

    @Override
    public void startMyPlayer(){ PlayIt(true); }

    @Override
    protected boolean IsSupportedBackgroundPlaying(){
        return true;
    }

    public class AndroidJs {
        @JavascriptInterface
        public void btnPlayDone(String aj){ PlayOrPause(); }

        @JavascriptInterface
        public void btnLastDone(String aj){ OnLast(); }
        @JavascriptInterface
        public void btnNextDone(String aj){ OnNext(); }

        @JavascriptInterface
        public void ListIt(String aj){
            redirectToActivity("list/showx", aj + "&id="+bundleId);
        }

        @JavascriptInterface
        public void btnTimesDone(String aj){
            // Cycles 1→2→3→1 and sets the button class btn-mode1 to btn-mode3; thisLoopTime is not
            // reset.
            LoopTimes = LoopTimes < 3? LoopTimes+1 : 1;
            LoadJs("setMyBtn('btnMode','btn-mode"+LoopTimes+"')");
        }

        @JavascriptInterface
        public void changeListMode(String aj){
            IsListMode = !IsListMode;
            LoadJs("changeListMode()");
        }

        @JavascriptInterface
        public void gotoLrcId(String aj){
            // An id outside the list is mapped to 0 by gotoLines.
            JSONObject obj = getTags(aj);
            int Idx = obj.getIntValue("id");
            gotoLines(Idx, MediaCenter.IsPlaying);
        }

        @JavascriptInterface
        public void gotoDict(String aj){
            String word = getOptions(aj,"word");
            String mUrl = iUrls.GetDictUrl(word);
            OpenUrl(mUrl);
        }

        @JavascriptInterface
        public void checkIfPassed(String aj){
            // Toggles the passed state. A passed word (MyFlag 1) is removed, its IsPassed becomes
            // false and setPassed gets 0; an unpassed word is added with dictId and setPassed gets
            // 1.
            int id = Integer.parseInt(getOptions(aj,"idx"));
            JSONObject obj = iJson.getJSONObject(MyData,id);
            if(obj != null){
                String word = obj.getString("word");
                boolean isOld = obj.getBoolean("IsPassed");
                int MyFlag = isOld ? 1 : 0;
                if(isOld) mwd.removeWordFromPassed(word);
                else mwd.AddWordToPassed(word, dictId);
                obj.put("IsPassed", (MyFlag==0));
                LoadJs("setPassed("+id+","+(MyFlag ^ 1)+")");
            }
        }

        @JavascriptInterface
        public void checkIfMarked(String aj){
            // Same toggle for the marked list, whose state is stored in IsNew and sent through
            // setMarked.
            int id = Integer.parseInt(getOptions(aj,"idx"));
            JSONObject obj = iJson.getJSONObject(MyData,id);
            if(obj != null){
                String word = obj.getString("word");
                boolean isOld = obj.getBoolean("IsNew");
                int MyFlag = isOld ? 1 : 0;
                if(isOld) mwd.removeWordFromMarked(word);
                else mwd.AddWordToMarked(word,dictId);
                obj.put("IsNew", (MyFlag==0));
                LoadJs("setMarked("+id+","+(MyFlag ^ 1)+")");
            }
        }

        @JavascriptInterface
        public void changeChkBypass(String aj){
            // Only the field and Data change; the new mode applies from the next getNextId call
            // and to the chk value sent to the read and wordex pages.
            UnpassOnly = !UnpassOnly;
            Data.put("Bypass",UnpassOnly);
        }

        @JavascriptInterface
        public void gotoWords(String aj){
            // App settings are saved before this page is reopened with the script's options.
            Global.saveAppset();
            LoadActivity("word/play",aj);
        }

        @JavascriptInterface
        public void btnSpokenDone(String aj){
            // Passes the bundle, classId and the current skip mode as chk 1 or 0.
            String Options = "id="+bundleId+"&sub="+classId+"&chk="+(UnpassOnly ? 1 : 0);
            LoadActivity("word/read", Options, true);
        }

        @JavascriptInterface
        public void btnSenseDone(String aj){
            String Options = "id="+bundleId+"&sub="+classId+"&chk="+(UnpassOnly ? 1 : 0);
            LoadActivity("word/wordex", Options, true);
        }
    }

}
