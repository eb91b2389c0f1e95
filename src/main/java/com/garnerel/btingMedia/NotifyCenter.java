/*
 * Posts two kinds of notification under one tag and id, so each replaces the other: a plain text
 * one, and a media control one built on a custom RemoteViews layout. The media one carries a
 * title, a subtitle, a play or pause icon, a cover fetched over HTTP on a background thread, and a
 * broadcast PendingIntent. fetchManager must run first on either path, because it creates the
 * shared manager and, on Android 8 and later, the channel both notifications post to. The class
 * also checks whether notifications are enabled and opens the matching system settings screen.
 */
package com.garnerel.btingMedia;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.garnerel.btingPublic.iDialog;
import com.garnerel.coreapp.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotifyCenter {
    public static final int DEFAULT_NOTIFICATION_ID = 1;
    public static final String NOTIFICATION_CHANNEL = "English Learning";
    public static final String NOTIFICATION_TAG = "btingEnglish";
    private static NotificationManager notificationManager;
    private static RemoteViews contentView=null;
    private static Bitmap cover=null;
    /**
     * bundleId of the last cover requested; starts at -1 so the first call always fetches.
     */
    private static int lastBundle=-1;
    private static PendingIntent pIntent;
    public static final int REQUEST_CODE = 999;
    /**
     * Action of the broadcast fired when the media notification is tapped; a receiver must
     * register for this exact string.
     */
    public static final String BROADCAST_CHANNEL ="com.garnerel.btingCoreApp.broadcast$"+REQUEST_CODE;

    // Both notifications use the channel that comes with the manager.
    private static void fetchManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id is the package name, which sendNotify puts on the custom
                // notification. It is only created when the manager is first fetched.
                NotificationChannel channel_word = new NotificationChannel(context.getPackageName(), NOTIFICATION_TAG,
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel_word);
            }
        }
    }

    public static void sendNotification(Context context, String title,
                                        String text) {

        fetchManager(context);
        // Posts to the package-name channel that fetchManager created; PRIORITY_HIGH only matters
        // before Android 8, where channels do not exist.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context, context.getPackageName())
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(Notification.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis()).setOngoing(false);

        notificationManager.notify(NOTIFICATION_TAG,
                DEFAULT_NOTIFICATION_ID, builder.build());
    }

    public static void sendNotification(Context context, MediaInfo info,boolean IsPlaying) {
        fetchManager(context);
        // A new view each time, so the actions and covers of earlier calls do not pile up in it.
        contentView = new RemoteViews(context.getPackageName(), R.layout.notification_control);
        contentView.setTextViewText(R.id.tv_title, info.name);
        contentView.setTextViewText(R.id.tv_extra, info.subName);
        // The cover changes only when the bundle changes. It loads on a background thread, and
        // the notification is sent again when it arrives.
        if(lastBundle!=info.bundleId){
            lastBundle=info.bundleId;
            cover=null;
            // The fetch runs while the code below posts the notification without a cover. When the
            // image arrives, the background thread sets it on contentView and posts again.
            sendNotify(context,info.Img);
        }
        if(cover!=null) contentView.setImageViewBitmap(R.id.iv_pic,cover);
        if(IsPlaying){
            contentView.setImageViewResource(R.id.iv_play,R.drawable.ting);
        }else {
            contentView.setImageViewResource(R.id.iv_play,R.drawable.play);
        }
        if(pIntent==null) {
            // Created once and then reused for request code 999 with this action.
            pIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, new Intent(BROADCAST_CHANNEL), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        sendNotify(context);
    }

    public static Bitmap getBitmapFromURL(String imageUrl) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(imageUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // Returns null when the download or decode fails; errors are printed rather than
            // thrown, so callers must check for null.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return bitmap;
    }
    // loads the cover image in the background and re-sends the notification
    private static void sendNotify(final Context context,final String img){
        new Thread(){
            @Override
            public void run() {
                // Skips the fetch when no view exists yet; a null bitmap leaves the notification
                // as already posted.
                if(contentView==null) return;
                Bitmap bitmap=getBitmapFromURL("http://media.example/books/images/"+img);
                if(bitmap==null) return;
                cover=bitmap;
                contentView.setImageViewBitmap(R.id.iv_pic,bitmap);
                sendNotify(context);
            }
        }.start();
    }
    private static void sendNotify(Context context){
        // The NOTIFICATION_CHANNEL passed here is overridden by setChannelId below, so the
        // notification goes to the package-name channel.
        NotificationCompat.Builder builder =new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL);
        Notification notification = builder
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setCustomContentView(contentView)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pIntent)
                .setWhen(System.currentTimeMillis())
                .setChannelId(context.getPackageName())
                .build();
        // Flags are set after build; FLAG_NO_CLEAR and FLAG_ONGOING_EVENT keep the user from
        // swiping it away, so it stays until clearNotify cancels it.
        notification.flags = Notification.FLAG_NO_CLEAR|Notification.FLAG_ONGOING_EVENT;
        notification.defaults = Notification.DEFAULT_LIGHTS;
        notificationManager.notify(NOTIFICATION_TAG,DEFAULT_NOTIFICATION_ID,
                notification);
    }
    public static void clearNotify(){
        // cancelAll removes every notification this app posted, the text ones included.
        if(notificationManager!=null) notificationManager.cancelAll();
    }

    /**
     * Returns true at once when notifications are on. Otherwise it shows a confirm dialog and
     * returns false before the user answers; choice 0 opens settings and any other choice shows a
     * toast. context must be an Activity for the cast.
     */
    public static boolean checkNotifyIsAvailable(final Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        boolean isOpened = manager.areNotificationsEnabled();
        if(isOpened) {
            return true;
        }else {

            iDialog.onCallback onCallback = new iDialog.onCallback(){
                @Override
                public void click(int position) {
                    if(position==0){
                        gotoNotifySetting(context);
                    }else {
                        Toast.makeText(context,R.string.NoAuthority,Toast.LENGTH_LONG).show();
                    }
                }
            };
            iDialog.showConfirm((Activity)context, context.getString(R.string.NeedNotify), onCallback);
            return false;

        }

    }



    /**
     * 跳转到通知栏设置
     */
    public static void gotoNotifySetting(Context context) {
        // Android 5.0 to 7.1 open the app notification screen with package and uid extras. 4.4 and
        // all other versions, including 8.0 and later, open the app details screen, and only the
        // last branch adds FLAG_ACTIVITY_NEW_TASK.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {//5.0-7.1

            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            // for 5.0-7.1 ("app_package" and "app_uid" should fill out at the same time)
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            context.startActivity(intent);

        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {//4.4

            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);

        } else {// all other versions

            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);

        }
    }


}
