/*
 * Fetches JSON from addresses built by iUrls through iHttpRequest.GetJson and passes results to
 * btingReceive or btingCallback listeners. User requests go through HttpGetUserAction, which
 * stores the returned user with Global.PutUser before notifying. Content requests first look for a
 * cached JSONObject in Global and answer from it unless a reload is asked. Otherwise HttpGet
 * fetches the data, stores it under the same key, and on failure falls back to the cached copy.
 * Failures with codes above 1000 also show the server message in a dialog.
 */
package com.garnerel.btingPublic;

import android.app.Activity;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingActivity.BaseWebActivity;
import com.garnerel.btingURL.btingHttpCallback;
import com.garnerel.btingURL.iHttpRequest;
import com.garnerel.btingURL.iUrls;

public class EnglishSVR {

    /**
     * Passes the parsed JSON on without caching it; recv.fail is called for every failure, whether
     * or not a dialog was shown.
     */
    public static void HttpRequest(Activity parent, String url, btingReceive recv) {
        iHttpRequest.GetJson(url, new btingHttpCallback() {
            @Override
            public void success(String jsonRaw, JSONObject json) {
                recv.success(json);
            }
            @Override
            public void fail(int errCode, String errMsg) {
                if (errCode > 1000) {
                    iDialog.showMsg(parent, errMsg);
                }
                recv.fail(errCode, errMsg);
            }
        });
    }

    public static void GetWordEnc(Activity parent, String word, btingReceive recv) {
        HttpRequest(parent, iUrls.GetWordEnc(word), recv);
    }

    /**
     * Returns false without sending anything when no user is logged in (id 0); true only means the
     * request was sent, not that it succeeded.
     */
    public static boolean GetMyVIPList(Activity parent, btingReceive recv) {
        int userId = Global.GetUserId();
        if (userId == 0) return false;
        HttpRequest(parent, iUrls.GetUserPurchaseList(userId), recv);
        return true;
    }

    public static void HttpGetUserAction(Activity parent, String url, btingReceive recv) {
        iHttpRequest.GetJson(url, new btingHttpCallback() {
            @Override
            public void success(String jsonRaw, JSONObject json) {
                // Storing the user before recv.success lets the listener read the updated Global
                // state.
                Global.PutUser(json);
                recv.success(json);
            }
            @Override
            public void fail(int errCode, String errMsg) {
                if (errCode > 1000) {
                    iDialog.showMsg(parent, errMsg);
                }
                recv.fail(errCode, errMsg);
            }
        });
    }

    /**
     * Same guard as GetMyVIPList: false means nothing was sent.
     */
    public static boolean RegisterCode(Activity parent, String code, btingReceive recv) {
        int userId = Global.GetUserId();
        if (userId == 0) return false;
        HttpGetUserAction(parent, iUrls.RegisterCode(userId, code), recv);
        return true;
    }

    /**
     * With reload false and a logged-in user, the answer comes at once from Global.userInfo with
     * no network call; a logged-in user reloading sends a null uuid.
     */
    public static void getUserInfo(Activity parent, boolean reload, btingReceive recv) {
        int userId = Global.GetUserId();
        if (!reload && userId > 0) {
            recv.success(Global.userInfo);
        } else {
            String uuid = null;
            if (userId == 0) {
                // not logged in: identify the device, falling back to the current time
                uuid = Settings.System.getString(parent.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (uuid == null || uuid.length() == 0) {
                    uuid = Long.toString(System.currentTimeMillis());
                }
            }
            HttpGetUserAction(parent, iUrls.GetUser(userId, uuid), recv);
        }
    }

    public static void HttpGet(Activity parent, String url, String key, String subkey, Object data, btingCallback cb) {
        iHttpRequest.GetJson(url, new btingHttpCallback() {
            @Override
            public void success(String jsonRaw, JSONObject json) {
                // The fresh result replaces the cache entry that later calls with the same key and
                // subkey read.
                Global.Put(key, subkey, json, true);
                cb.success(json);
            }
            @Override
            public void fail(int errCode, String errMsg) {
                if (errCode > 1000) {
                    iDialog.showMsg(parent, errMsg);
                }
                // fall back to the cached data, if any
                if (data != null) {
                    cb.success(data);
                } else {
                    // With no cached data, cb is not called at all; only a BaseWebActivity gets an
                    // error view.
                    if (parent instanceof BaseWebActivity) {
                        ((BaseWebActivity)parent).showLoadErrorInfo();
                    }
                }                
            }
        });
    }

    public static void GetBundles(Activity parent, boolean reload, btingCallback cb) {
        JSONObject data = Global.Get("Bundles");
        if (data != null && !reload) {
            cb.success(data);
        } else {
            // The cached version, or 0 when nothing is cached, goes into the request address.
            HttpGet(parent, iUrls.GetBundles(getVersion(data)), "Bundles", null, data, cb);
        }
    }

    public static void getBundleClass(Activity parent, int bundleId, 
            boolean reload, int module, btingCallback cb) {
        // Each bundle has its own entry under "BundleClass", e.g. bundleId 5 is stored as "C5".
        String itemKey = "C" + bundleId;
        JSONObject data = (JSONObject) Global.Get("BundleClass", itemKey);
        if (data == null || reload) {
            HttpGet(parent, iUrls.GetBundleClass(bundleId, getVersion(data), module), "BundleClass", itemKey, data, cb);
        } else {
            cb.success(data);
        }
    }

    public static void getDailyOne(Activity parent, boolean reload, btingCallback cb) {
        JSONObject data = (JSONObject) Global.Get("mainData", "AisDaily");
        if (data == null || reload) {
            HttpGet(parent, iUrls.GetDailyOne(), "mainData", "AisDaily", data, cb);
        } else {
            cb.success(data);
        }
    }

    public static void getWordsData(Activity parent, int dictId, boolean reload, btingCallback cb) {
        // A dictId of zero or below is replaced by 30, so -1 reads and writes the entry "Dict-30".
        if (dictId <= 0) dictId = 30;
        String itemKey = "Dict-" + dictId;
        JSONObject data = (JSONObject) Global.Get("mainData", itemKey);
        if (data == null || reload) {
            HttpGet(parent, iUrls.GetWords(dictId, getVersion(data)), "mainData", itemKey, data, cb);
        } else {
            cb.success(data);
        }
    }

    /**
     * fastjson's getIntValue gives 0 when "version" is absent, the same as having no cache.
     */
    private static int getVersion(JSONObject data) {
        if (data == null) return 0;
        return data.getIntValue("version");
    }

    public static void GetContentLrc(Activity parent, boolean reload, 
            int bundleId, int classId, int articleId, btingCallback cb) {
        // For bundle 3, class 7: article 0 uses key "Lrc3-7" and GetContentLrc, while article 12
        // uses "Lrc3-7.12" and GetContentTxt.
        String suffix = articleId > 0 ? ("." + articleId) : "";
        String keyName = "Lrc" + bundleId + "-" + classId + suffix;
        JSONObject data = Global.Get(keyName);
        if (data == null || reload) {
            String url = articleId <= 0 ? iUrls.GetContentLrc(bundleId, classId) : iUrls.GetContentTxt(bundleId, classId, articleId);
            HttpGet(parent, url, keyName, null, data, cb);
        } else {
            cb.success(data);
        }
    }

    public static void GetContentExam(Activity parent, boolean reload,
            int bundleId, int classId, btingCallback cb) {
        // Exam data is cached per bundle and class, e.g. "Ex3-7".
        String keyName = "Ex" + bundleId + "-" + classId;
        JSONObject data = Global.Get(keyName);
        if (data == null || reload) {
            HttpGet(parent, iUrls.GetContentExam(bundleId, classId), keyName, null, data, cb);
        } else {
            cb.success(data);
        }
    }

    /**
     * The listener ignores the result, so this only refreshes Global through HttpGetUserAction;
     * with reload false and a logged-in user, nothing is fetched.
     */
    public static void reloadUser(Activity parent, boolean reload) {
        EnglishSVR.getUserInfo(parent, reload, new btingReceive() {
            public void success(Object json) {}
            public void fail(int errCode, String errMsg) {}
        });
    }
}
