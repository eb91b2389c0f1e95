/*
 * Holds the app's shared state as static JSON objects named by string keys, backed by files whose
 * names getKeyFile builds. Get(key) returns the cached object or, when it is null, parses the
 * key's file and caches it for known keys; Put replaces the cached object and writes the file when
 * asked. init must run first because it sets Parent and myLang, and myLang chooses the file names
 * for the language-specific keys. Dictionary ("bundle") lookups turn raw rows in Bundles into
 * keyed objects, and the access checks combine the VIP level bits, the expiry date and the
 * purchase tags in userInfo. closeAll saves some keys and then nulls the eight JSON fields so that
 * later Gets reload them from disk.
 */
package com.garnerel.btingPublic;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingAction.wutil;
import com.garnerel.btingApp;
import com.garnerel.coreapp.R;
import com.garnerel.iTools.iFile;
import com.garnerel.iTools.iJson;

import java.util.Locale;

/**
 * 全局变量管理类
 */
public class Global {
    /**
     * Set by init from the default locale. getKeyFile uses it to pick data files and
     * getUserDisplayInfo uses it to pick label text.
     */
    public static int myLang = 1; //当前语言 1:简体中文 2:繁体中文 3:英文
    /**
     * Needed by AppName for resources, so AppName fails until init has run.
     */
    public static Activity Parent; //主Activity

    /**
     * Null means the data is not loaded yet; Get then reads the file for the matching key and
     * caches it here.
     */
    public static JSONObject userInfo;
    public static JSONObject Bundles;
    public static JSONObject BundleClass;
    public static JSONObject mainData;
    public static JSONObject appset; //系统参数数据
    public static JSONObject Actions; //动作数据
    public static JSONObject Listen;
    public static JSONObject Dictation;

    /**
     * -1 means appset has not been read yet. IsUserAgree keeps rereading until the key exists.
     */
    private static int mIsUserAgree = -1; //同意用户协议
    public static final int UserIsDisagreed = 0; //不同意用户协议
    public static final int UserIsUsedLite = 1; //使用缩小版
    public static final int UserIsAgreed = 2; //同意

    /**
     * Stays 0 until GetUserId or PutUser sets it. closeAll does not reset it.
     */
    private static int userId; //用户ID

    /**
     *
     * @param parent 初始化主Acitivity
     */
    public static void init(Activity parent) {
        Parent = parent;
        iFile.self = parent; //初始化文件操作实例的Activity
        // Examples: "zh_CN" gives 1, "zh_TW_#Hant" and "zh_HK" give 2, "en_US" gives 3. A
        // non-Chinese language tag that still carries "Hans" counts as Simplified.
        String lang = Locale.getDefault().toString();
        if (lang.startsWith("zh")) {
            int hant = lang.indexOf("Hant");
            // "Hant" anywhere wins. Otherwise TW and HK regions are Traditional unless Hans is
            // stated, so "zh_TW_#Hans" gives 1.
            if (hant >= 0 || (!lang.contains("Hans") && (lang.startsWith("zh_TW") || lang.startsWith("zh_HK"))))
                myLang = 2;
            else
                myLang = 1;
        } else {
            int hans = lang.indexOf("Hans");
            if (hans >= 0)
                myLang = 1;
            else
                myLang = 3;
        }
    }

    public static void closeAll() {
        // Saving comes first because the fields are nulled afterwards. saveAll writes only appset,
        // Actions and Listen, so Dictation, userInfo and the data files are not written here.
        saveAll();
        userInfo = null;
        Bundles = null;
        BundleClass = null;
        mainData = null;
        appset=null;
        Actions = null;
        Listen = null;
        Dictation = null;
    }

    public static String AppName() {
        return Parent.getString(R.string.app_name);
    }

    public static JSONObject Bundles() {
        // Bundles holds a "version" and a "data" object, and that object in turn holds the "data"
        // rows and the "fields" column names.
        return (JSONObject) Global.Get("Bundles", "data");
    }

    public static int BundleVersion() {
        return (Integer)Global.Get("Bundles", "version");
    }

    public static JSONArray BundlesData() {
        return iJson.getJSONArray(Bundles(), "data");
    }

    public static JSONArray BundlesFields() {
        return iJson.getJSONArray(Bundles(), "fields");
    }

    /**
     * 根据词典Id获取原始词典数据,
     * @param bundle 词典索引ID
     * @return Bundles中data的原始数据
     */
    public static JSONArray getRawBundle(int bundle) {
        // Each row is an array whose element 0 is the bundle id. The scan returns the first
        // matching row.
        JSONArray data = BundlesData();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                JSONArray rawb = data.getJSONArray(i); //原始数据
                if (iJson.getIntValue(rawb, 0) == bundle)
                    return rawb;
            }
        }
        return null;
    }

    /**
     * 通过原始数据rawb，根据fields转换出新的data
     * @param rawb Bundles中data的原始数据
     * @return 返回转换过的JSONObject
     */
    public static JSONObject getBundle(JSONArray rawb) {
        if (rawb == null) return null;
        JSONArray fields = BundlesFields();
        if (fields == null) return null;
        int fsize = fields.size();
        JSONObject r = new JSONObject();
        for (int i=0;i<fsize;i++)
        {
            // fields[i] names column i, so fields ["id","x","name"] with row [5,0,"A"] gives
            // {"id":5,"x":0,"name":"A"}.
            r.put(fields.getString(i), rawb.get(i));
        }
        return r;
    }

    public static String getBundleName(int bundle) {
        String name = "";
        JSONArray rawb = getRawBundle(bundle);
        if (rawb != null) {
            // Column 2 holds the name; an unknown bundle gives "".
            name = rawb.getString(2);
        }
        return name;
    }

    public static int getBundleFlag(int bundle) {
        int flag = 0;
        JSONArray rawb = getRawBundle(bundle);
        if (rawb != null) {
            // Column 13 holds the flag; an unknown bundle gives 0.
            flag = rawb.getIntValue(13);
        }
        return flag;
    }

    public static JSONObject getBundle(int bundle) {
        JSONArray rawb = getRawBundle(bundle);
        if (rawb == null) return null;
        return getBundle(rawb);
    }

    public static JSONArray getBundleClass(int bundle) {
        // Entries are keyed by "C" plus the id, so bundle 12 reads "C12". Each entry's "data"
        // array lists class objects that carry a "cid".
        JSONObject bc = (JSONObject) Global.Get("BundleClass", "C" + bundle);
        if (bc != null) {
            return bc.getJSONArray("data");
        }
        return null;
    }

    public static JSONObject getBundleClass(int bundle, int cid, boolean returnFirstIfNotFind) {
        JSONArray bc = getBundleClass(bundle);
        if (bc != null) {
            int size = bc.size();
            for (int i = 0;i<size;i++) {
                JSONObject b = bc.getJSONObject(i);
                if (iJson.getIntValue(b, "cid") == cid)
                    return b;
            }
            // With the flag set, an unknown cid falls back to the first class, while an empty list
            // still gives null.
            if (returnFirstIfNotFind && size > 0)
                return bc.getJSONObject(0);
        }
        return null;
    }

    public static JSONArray getMyDict(int bundle) {
        // mainData stores each dictionary under "Dict-" plus the id, and the list sits two levels
        // down at data.data.
        JSONObject df = (JSONObject)Global.Get("mainData", "Dict-" + bundle);
        return (JSONArray)iJson.get(df,"data","data");
    }

    public static JSONObject MyBundle() {
        // The current dictionary's settings live in appset; the getters below read its id,
        // classId, flag and app fields.
        return (JSONObject) Global.Get("appset", "MyBundle");
    }

    public static int MyBundleId() {
        return iJson.getIntValue(MyBundle(), "id");
    }

    public static int MyBundleClassId() {
        return iJson.getIntValue(MyBundle(), "classId");
    }

    //词典的Flag
    public static int MyBundleFlag() {
        return iJson.getIntValue(MyBundle(), "flag");
    }

    //功能APP的Id
    public static int MyFuncId() {
        return iJson.getIntValue(MyBundle(), "app");
    }

    public static JSONArray MyBundles() {
        return (JSONArray) Global.Get("appset", "MyBundles");
    }

    public static boolean checkBookIsPaid(int bookId) {
        if (userInfo != null && bookId > 0) {
            // "tag" lists purchases, each with a "bundle" id. Both book ids and app ids are
            // matched against it.
            JSONArray btd = userInfo.getJSONArray("tag");
            if (btd != null && btd.size() != 0)
                for (int i = 0; i < btd.size(); i++)
                    if (iJson.getIntValue(btd.getJSONObject(i), "bundle") == bookId)
                        return true;
        }
        return false;
    }


    /**
     * 判断是否可用此Bundle
     */
    public static boolean checkBundleIsAvailable(int bundle, int value) {
        // A current VIP or trial user passes without any per-bundle check.
        if (IsVIP()) return true;
        if (bundle > 0) {
            JSONObject my = getBundle(bundle);
            return checkBundle(my, value);
        }
        return false;
    }

    public static boolean checkBundleIsAvailable(JSONObject my, int value) {
        if (IsVIP()) return true;
        return checkBundle(my, value);
    }

    public static boolean checkMyBundleIsAvailable(int value) {
        if (IsVIP()) return true;
        return checkBundle(MyBundle(), value);
    }

    private static boolean checkBundle(JSONObject my, int value) {
        if (my == null) return false;
        int price = iJson.getIntValue(my, "price");
        int tag = iJson.getIntValue(my, "tag");
        // A zero price, zero tag or zero value means free. A negative value also frees tags 0-9,
        // so price 30, tag 5, value -1 gives true. Otherwise the user must have bought the bundle
        // itself or its app.
        if (price == 0 || tag == 0 || value == 0) return true;
        if (value < 0) { //0-9是免费
            if (tag < 10) return true;
        }
        int id = iJson.getIntValue(my, "id");
        int appid = iJson.getIntValue(my, "app");
        if (checkBookIsPaid(id) || checkBookIsPaid(appid)) return true;
        return false;
    }

    /**
     * 当前用户的VIP、试用状态
     */
    public static JSONObject getVIPInfo() {
        return getVIPInfo(0, 0);
    }
    public static JSONObject getVIPInfo(int bundleId, int appId) {
        // A negative bundleId or appId skips that purchase check, and 0 means the current
        // MyBundle's id or app. CanUsed2 is CanUsed without the trial.
        int nowDate = wutil.TodayValue();
        int level = iJson.getIntValue(userInfo, "level"); //1: VIP，2：试用VIP；
        int vipDate = 0;
        if (userInfo != null)
            vipDate = wutil.DateValue(iJson.getString(userInfo, "vip_end")); //截止日期
        // level is a set of bit flags: bit 1 is VIP and bit 2 is trial. Level 3 with vip_end not
        // yet passed sets both, and both end on the same date.
        boolean IsVIP  = (level & 1) == 1 && vipDate >= nowDate;
        boolean IsTrial  = (level & 2) == 2 && vipDate >= nowDate;
        boolean IsBuyBook = false;
        if (bundleId >= 0) {
            if (bundleId == 0) bundleId = MyBundleId();
            IsBuyBook = checkBookIsPaid(bundleId);
        }
        boolean IsBuyApp = false;
        if (appId >=0) {
            if (appId == 0) appId = MyFuncId();
            IsBuyApp = checkBookIsPaid(appId);
        }
        JSONObject j = new JSONObject();
        j.put("IsVIP", IsVIP);
        j.put("IsTrial", IsTrial);
        j.put("IsBuyBook", IsBuyBook);
        j.put("IsBuyApp", IsBuyApp);
        j.put("CanUsed", IsVIP || IsTrial || IsBuyBook || IsBuyApp);
        j.put("CanUsed2", IsVIP || IsBuyBook || IsBuyApp);
        return j;
    }

    public static boolean IsVIP() {
        // Needs a loaded user with a nonzero id, and here a trial counts as VIP.
        if (userInfo != null && GetUserId() != 0) {
            int nowDate = wutil.TodayValue();
            int level = iJson.getIntValue(userInfo, "level"); //1: VIP，2：试用VIP；
            int vipDate = 0;
            if (userInfo != null)
                vipDate = wutil.DateValue(iJson.getString(userInfo, "vip_end")); //截止日期
            boolean IsVIP  = (level & 1) == 1 && vipDate >= nowDate;
            boolean IsTrial  = (level & 2) == 2 && vipDate >= nowDate;
            return IsVIP || IsTrial;
        }
        return false;
    }

    public static boolean IsNoAds(){
        // Ads are off when no ad object exists or it reports no ads. Otherwise only full VIP
        // removes them, and a trial does not.
        if (btingApp.myads == null || btingApp.myads.IsNoAds()) return true;
        if (userInfo != null && GetUserId() != 0) {
            int nowDate = wutil.TodayValue();
            int level = iJson.getIntValue(userInfo, "level"); //1: VIP，2：试用VIP；
            int vipDate = 0;
            if (userInfo != null)
                vipDate = wutil.DateValue(iJson.getString(userInfo, "vip_end")); //截止日期
            boolean IsVIP  = (level & 1) == 1 && vipDate >= nowDate;
            return IsVIP;
        }
        return false;
    }


    public static JSONObject getUserDisplayInfo() {
        int nowDate = wutil.TodayValue();
        int level = iJson.getIntValue(userInfo, "level"); //1: VIP，2：试用VIP；
        String v_date = iJson.getString(userInfo, "vip_end"); //截止日期
        int vipDate = 0;
        if (userInfo != null)
            vipDate = wutil.DateValue(v_date);
        // Expired means vip_end is before today or there are no level bits. On expiry, any
        // purchase tag shows "paid user", and only an expired full VIP keeps the date line. While
        // active, the date is always shown.
        boolean IsTimeOut = vipDate < nowDate || level <= 0;
        String UserLevel = "";
        String UserVIPLimit = "";
        if (Global.myLang == 3) { //English
            if (IsTimeOut) {
                JSONArray tag = userInfo == null ? null : iJson.getJSONArray(userInfo, "tag"); //其他购买标签
                if (tag != null && tag.size() > 0)
                    UserLevel = "Paid user";
                if (UserLevel.length() != 0) {

                } else {
                    if ((level & 1) == 1) {
                        UserLevel = "VIP timeout";
                        UserVIPLimit = "Expiry：" + v_date;
                    }else if ((level & 2)==2) {
                        UserLevel = "Trial VIP end";
                    }else
                        UserLevel = "Normal user";
                }
            } else {
                if ((level & 1) == 1) {
                    UserLevel = "VIP user";
                }else if ((level & 2)==2) {
                    UserLevel = "Trial VIP";
                }
                UserVIPLimit = "Expiry：" + v_date;
            }
        } else if (Global.myLang == 2) {//zh_Hant
            if (IsTimeOut) {
                JSONArray tag = userInfo == null ? null : iJson.getJSONArray(userInfo, "tag"); //其他购买标签
                if (tag != null && tag.size() > 0)
                    UserLevel = "付費用戶";
                if (UserLevel.length() != 0) {

                } else {
                    if ((level & 1) == 1) {
                        UserLevel = "VIP已過期";
                        UserVIPLimit = "截止：" + v_date;
                    }else if ((level & 2)==2) {
                        UserLevel = "試用VIP結束";
                    }else
                        UserLevel = "普通用戶";
                }
            } else {
                if ((level & 1) == 1) {
                    UserLevel = "VIP用戶";
                }else if ((level & 2)==2) {
                    UserLevel = "試用VIP";
                }
                UserVIPLimit = "截止：" + v_date;
            }
        } else {
            if (IsTimeOut) {
                JSONArray tag = userInfo == null ? null : iJson.getJSONArray(userInfo, "tag"); //其他购买标签
                if (tag != null && tag.size() > 0)
                    UserLevel = "付费用户";
                if (UserLevel.length() != 0) {

                } else {
                    if ((level & 1) == 1) {
                        UserLevel = "VIP已过期";
                        UserVIPLimit = "截止：" + v_date;
                    }else if ((level & 2)==2) {
                        UserLevel = "试用VIP结束";
                    }else
                        UserLevel = "普通用户";
                }
            } else {
                if ((level & 1) == 1) {
                    UserLevel = "VIP用户";
                }else if ((level & 2)==2) {
                    UserLevel = "试用VIP";
                }
                UserVIPLimit = "截止：" + v_date;
            }
        }
        // The labels are stored as extra fields on the cached userInfo, and that same object is
        // returned.
        userInfo.put("UserLevel", UserLevel);
        userInfo.put("UserVIPLimit", UserVIPLimit);

        return userInfo;
    }

    public static boolean checkIfUsed(Activity who) {
        try {
            // Only the presence of readable userInfo.dat bytes counts; their contents are not
            // parsed.
            return iFile.readBytes(who, getKeyFile("userInfo")) != null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static JSONObject Get(String key) {
        JSONObject rv = null;
        boolean f = true;
        // f marks the known keys. Unknown keys are read from their file on every call and never
        // cached.
        if (key.equals("userInfo"))
            rv = userInfo;
        else if (key.equals("Bundles"))
            rv = Bundles;
        else if (key.equals("BundleClass"))
            rv = BundleClass;
        else if (key.equals("mainData"))
            rv = mainData;
        else if (key.equals("appset"))
            rv = appset;
        else if (key.equals("Actions"))
            rv = Actions;
        else if (key.equals("Listen"))
            rv = Listen;
        else if (key.equals("Dictation"))
            rv = Dictation;
        else
            f = false;
        try {
            if (rv == null) {
                rv = JSONObject.parseObject(iFile.readAs(getKeyFile(key)));
                // Caches only, with no write-back, since the data has just come from that file.
                if (f) Put(key, rv, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rv;
    }

    public static Object Get(String key, int parentKey, int subKey) {
        // Builds a composite subkey, so parentKey 3 and subKey 7 read "3-7".
        return Get(key, "" + parentKey + "-" + subKey);
    }

    public static Object Get(String key, String subKey) {
        try {
            // A null subKey returns the whole object.
            if (subKey == null)
                return Get(key);
            JSONObject rv = Get(key);
            return iJson.get(rv, subKey);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static Object Get(String key, String subKey, String grandKey) {
        if (grandKey == null)
            return Get(key, subKey);
        // Assumes the subKey value is itself a JSON object.
        JSONObject rv = (JSONObject)Get(key, subKey);
        return iJson.get(rv, grandKey);
    }

    public static int GetUserId() {
        // A zero id means not yet known, so the file may be read on each call until user_id is
        // nonzero.
        if (userId > 0) return userId;
        JSONObject userInfo = Get("userInfo");
        if (userInfo != null)
            userId = userInfo.getIntValue("user_id");
        return userId;
    }

    public static boolean PutUser(JSONObject res) {
        JSONObject ret = iJson.getJSONObject(res, "data");
        if (ret != null) {
            // Takes a server response, caches its "data" and writes it at once. Without "data",
            // Put returns false and userId is unchanged.
            userId = ret.getIntValue("user_id");
        }
        return Put("userInfo", ret, true);
    }

    private static boolean save(String key) {
        // Goes through Get, so a key that is not loaded is read from its file and written straight
        // back. Returns false when nothing exists.
        JSONObject value = Get(key);
        if (value == null) return false;
        return iFile.saveAs(getKeyFile(key),value.toString());
    }

    public static boolean saveAppset() {
        // Unlike save, this does not load from the file, so an unloaded appset is not written.
        if (appset == null) return false;
        return iFile.saveAs(getKeyFile("appset"), appset.toString());
    }

    /**
     * Each save group below writes appset first, then its own keys.
     */
    public static void saveAll() {
        saveAppset();
        save("Actions");
        save("Listen");
    }

    public static void saveActions() {
        saveAppset();
        save("Actions");
        save("Dictation");
    }

    public static void saveListen() {
        saveAppset();
        save("Listen");
    }

    public static void saveActionOnly() {
        save("Actions");
    }


    private static String getKeyFile(String key) {
        // Bundles, BundleClass and mainData have a file per language: myLang 3 gives
        // "Bundles.dat3", while Simplified Chinese uses plain "Bundles.dat". All other keys share
        // one file.
        if (myLang > 1 &&
                (key.equals("Bundles")
                        || key.equals("BundleClass")
                        || key.equals("mainData"))
                )
            return key + ".dat" + myLang;
        else
            return key + ".dat";
    }


    public static boolean Put(String key, int parentKey, int subKey, Object value, boolean sync) {
        return Put(key, "" + parentKey + "-" + subKey, value, sync);
    }


    public static boolean Put(String key, JSONObject obj, boolean sync) {
        // A null object is refused and leaves the cache unchanged.
        if (obj == null) return false;
        if (key.equals("userInfo"))
            userInfo = obj;
        else if (key.equals("Bundles"))
            Bundles = obj;
        else if (key.equals("BundleClass"))
            BundleClass = obj;
        else if (key.equals("mainData"))
            mainData = obj;
        else if (key.equals("appset"))
            appset = obj;
        else if (key.equals("Actions"))
            Actions = obj;
        else if (key.equals("Listen"))
            Listen = obj;
        else if (key.equals("Dictation"))
            Dictation = obj;
        else
            sync = true;

        // Unknown keys are not kept in memory, so they are always written to their file. The
        // result reports only the file write, so it is false whenever nothing is written.
        if (sync) return iFile.saveAs(getKeyFile(key), obj.toString());
        return false;
    }

    public static boolean Put(String key, String subKey, Object value, boolean sync) {
        try {
            if (subKey == null)
                return Put(key, (JSONObject)value, sync);
            // Reads the whole object, loading it from its file if needed, sets one entry and
            // stores the object back.
            JSONObject rv = Get(key);
            if (rv == null) rv = new JSONObject();
            rv.put(subKey, value);
            return Put(key, rv, sync);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    /**
     * 是否同意用户协议
     * @return 0:没同意,1：同意以前精简版，2：同意
     */
    public static int IsUserAgree() {
        try {
            // Read lazily from appset; a non-numeric value is logged and leaves -1.
            if (mIsUserAgree < 0) {
                Object b = Global.Get("appset", "IsUserAgree");
                if (b != null)
                    mIsUserAgree = Integer.parseInt(b.toString());
            }
        } catch (Exception ex) {
            Log.e("Global", ex.getMessage());
        }
        return mIsUserAgree;
    }



    public static void setIsUserAgree(int value){
        // Updates the cache and appset, then writes appset at once.
        mIsUserAgree = value;
        if (appset == null) appset = new JSONObject();
        appset.put("IsUserAgree", value);
        saveAppset();
    }


    // 是否播放语音
    private static int mIsPlayVoice = -1;
    public static boolean IsPlayVoice() {
        if (mIsPlayVoice < 0) {
            // Cached after the first read, so appset changes made outside setAppsetPara are not
            // seen. A stored 0 means on.
            mIsPlayVoice = iJson.getIntValue(appset, "IsPlayVoice");
        }
        return  mIsPlayVoice == 0;
    }

    //听写时，正确的句子播放声音
    private static int mIsPassedAfterSense = -1;
    public static boolean IsPassedAfterSense() {
        if (mIsPassedAfterSense < 0) {
            // Same inverted, cached scheme as IsPlayVoice.
            mIsPassedAfterSense = iJson.getIntValue(appset, "IsPassedAfterSense");
        }
        return  mIsPassedAfterSense == 0;
    }

    public static void setAppsetPara(boolean isPlayVoice, boolean isPassedEffect) {
        // Stored inverted: true is saved as 0 and false as 1.
        mIsPlayVoice = !isPlayVoice ? 1: 0;
        mIsPassedAfterSense = !isPassedEffect ? 1: 0;

        if (appset == null) appset = new JSONObject();
        appset.put("IsPlayVoice", mIsPlayVoice);
        appset.put("IsPassedAfterSense", mIsPassedAfterSense);
        saveAppset();
    }

}
