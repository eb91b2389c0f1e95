package com.garnerel;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序：保存全局组件（微信、广告），记录打开的Activity以便一次全部退出
 */
public class btingApp extends Application {
    public static boolean IsFirstRunning = true; //本次进程第一次运行
    public static Wxapp myWxapp = null;
    public static Adsapp myads = null;

    private static btingApp instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static btingApp getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void ExitApp() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
