/*
 * Opens the user's mail app with a prefilled feedback message. ReportTo gathers the user id,
 * screen size, device brand and model, Android release and system language. It writes them under
 * an app-name and version header in one of three language variants chosen by Global.myLang, and
 * sends the result as a mailto SENDTO intent. getLocalVersionName supplies the version string
 * shown in that header.
 */
package com.garnerel.btingPublic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public class iEmail {
    /**
     * Returns false if anything throws, including startActivity when no installed app handles the
     * mailto intent. A true result means only that the intent was started.
     */
    public static boolean ReportTo(Context Parent) {
        try {
            int uid= Global.GetUserId();
            DisplayMetrics dm=Parent.getResources().getDisplayMetrics();
            int width=dm.widthPixels;
            int height=dm.heightPixels;
            Intent data = new Intent(Intent.ACTION_SENDTO);
            // Language 2 gives traditional-script Chinese, 3 gives English, and any other value
            // gives simplified Chinese. The three branches differ only in their text.
            if(Global.myLang==2){
                String head="應用名稱：每日必聽英語 "+getLocalVersionName(Parent)+"<br/>";
                String body = "設備名稱: " + Build.BRAND+" "+Build.MODEL+ "<br/>";
                body = body + "設備版本: Android "+android.os.Build.VERSION.RELEASE + "<br/>";
                body = body + "設備分辨率: "+width+" x "+height+ "<br/>";
                body = body + "系統語言: "+ Locale.getDefault().getLanguage() + "<br/>";
                body = body + "用戶ID: "+ uid + "<br/>";
                // The markup is placed in EXTRA_TEXT as plain text, so how the line breaks and red
                // prompt display depends on the receiving mail app.
                head=head+body+"我的問題: &lt; <font color=red>請填寫您的問題</font> &gt; <br/><br/>"
                        + "請註意：如果妳沒有填寫任何問題，我們不會進行任何處理和反饋。感謝您的支持與配合!<br/><br/>";
                data.setData(Uri.parse("mailto:Support<support@feedback.example>"));
                // The subject also carries the user id, so the id still reaches the recipient if
                // the user deletes the prefilled body.
                data.putExtra(Intent.EXTRA_SUBJECT, "問題反饋-用戶ID:" + uid);
                data.putExtra(Intent.EXTRA_TEXT, head);
            }else if(Global.myLang==3){
                String head="App Name：bting English "+getLocalVersionName(Parent)+"<br/>";
                String body = "Device Name: " + Build.BRAND+" "+Build.MODEL+ "<br/>";
                body = body + "Device version: Android "+android.os.Build.VERSION.RELEASE + "<br/>";
                body = body + "Display: "+width+" x "+height+ "<br/>";
                body = body + "Language: "+  Locale.getDefault().getLanguage() + "<br/>";
                body = body + "User ID: "+ uid + "<br/>";
                head=head+body+"My Question: &lt; <font color=red>Please enter your question.</font> &gt; <br/><br/>"
                        + "Please note: If you do not fill in any questions, we will not do any processing and feedback. Thank you for your support and cooperation!<br/><br/>";
                data.setData(Uri.parse("mailto:Support<support@feedback.example>"));
                data.putExtra(Intent.EXTRA_SUBJECT, "Feedback-User ID:" + uid);
                data.putExtra(Intent.EXTRA_TEXT, head);
            }else {
                String head="应用名称：每日必听英语 "+getLocalVersionName(Parent)+"<br/>";
                String body = "设备名称: " + Build.BRAND+" "+Build.MODEL+ "<br/>";
                body = body + "设备版本: Android "+android.os.Build.VERSION.RELEASE + "<br/>";
                body = body + "设备分辨率: "+width+" x "+height+ "<br/>";
                body = body + "系统语言: "+ Locale.getDefault().getLanguage() + "<br/>";
                body = body + "用户ID: "+ uid + "<br/>";
                head=head+body+"我的问题: &lt; <font color=red>请填写您的问题</font> &gt; <br/><br/>"
                        + "请注意：如果你没有填写任何问题，我们不会进行任何处理和反馈。感谢您的支持与配合!<br/><br/>";
                data.setData(Uri.parse("mailto:Support<support@feedback.example>"));
                data.putExtra(Intent.EXTRA_SUBJECT, "问题反馈-用户ID:" + uid);
                data.putExtra(Intent.EXTRA_TEXT, head);
            }
            Parent.startActivity(data);

            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Joins the package versionName and Global.BundleVersion() with a dot, so V and B give "V.B".
     * Any failure is logged and an empty string is returned, and the header then shows no version.
     */
    public static String getLocalVersionName(Context ctx) {
        String localVersion = "";
        try {
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionName+"."+ Global.BundleVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localVersion;
    }
}
