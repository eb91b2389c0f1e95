/*
 * Runs a web-page media player: player callbacks for status, time and errors become JavaScript
 * calls on the page, and broadcasts on NotifyCenter's channel toggle play and pause. myPlayStatus
 * keeps the last state sent to the page (-1 while idle or starting, 0 paused, 1 playing), and
 * PlayOrPause reads it so a second toggle does not start twice. Status-bar notifications go out
 * only while IsBackgroundRunning is set and IsSupportedBackgroundPlaying returns true, which it
 * does not in this class. onResume clears both, and the receiver from onCreate is released on user
 * exit or in onDestroy.
 */
package com.garnerel.btingActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.garnerel.btingMedia.MediaCenter;
import com.garnerel.btingMedia.MediaInfo;
import com.garnerel.btingMedia.NotifyCenter;
import com.garnerel.btingMedia.PlayerStatus;
import com.garnerel.btingPublic.Global;
import com.garnerel.coreapp.R;

public class PlayerActivity extends BaseWebActivity {

	public boolean IsBackgroundRunning = false;

	public MediaInfo mediaInfo = new MediaInfo();
	
	private MediaReceiver myReceiver = null;
	
	/**
	 * Every broadcast on the channel is treated as a play/pause toggle, whatever the intent
	 * carries.
	 */
	public class MediaReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("MediaReceiver", "onReceived");
			PlayOrPause();
		}
	}
	
	public void onStatusChanged(PlayerStatus e) {
		if (e == PlayerStatus.IDLE) 
			setIsPlaying(-1);
		else if (e == PlayerStatus.STARTED) 
			setIsPlaying(1);
		else 
			setIsPlaying(0); //消息暂停等情况
	}

	/**
	 * The second argument is the position and the first is the duration, both in milliseconds. For
	 * example, position=75500 becomes 75 s.
	 */
	public void onTimeUpdate(int duration, int position) {
		updateTime(position / 1000, duration / 1000);
	}

	public void onError(String msg) {
		showHint(msg);
	}

	public int myPlayStatus = 0 ;
	
	public void setIsPlaying(int i) {
		myPlayStatus = i ;
		LoadJs("setPlayStatus(" + i + "," + Global.myLang + ")");
		sendNotify();
	}

	public void updateTime(int now, int d) {
		// Skips the page call when neither value changed; onTimeUpdate truncates milliseconds to
		// seconds, so callbacks at 75100 and 75900 reach the page once.
		if (lastPos == now && lastD == d) return ;
		lastPos = now ;
		lastD = d ;
		LoadJs("changeTime('" + getTime(now) + "','" + getTime(d) + "'," + now
				+ "," + d + ")");
	}

	// 播放器动作

	public void pauseMyPlayer() {
		MediaCenter.pause();
		setIsPlaying(0);
	}

	public void startMyPlayer() {
		// 取到媒体资源再播放
	}

	// 切上一个
	public void OnLast(){
	}

	// 切下一个
	public void OnNext(){
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (myReceiver == null){
			IntentFilter f = new IntentFilter(NotifyCenter.BROADCAST_CHANNEL);
			myReceiver = new MediaReceiver();
		    registerReceiver(myReceiver,f);
		}
	}

	protected void onPause() {
		super.onPause();
		// IsUserExit is checked first, so a user exit stops playback and drops the receiver even
		// when background playing is supported.
		if (IsUserExit){
			releaseReceiver();
			MediaCenter.stop();
		}else if (IsSupportedBackgroundPlaying()) {
			IsBackgroundRunning = true;
			if (MediaCenter.IsPlaying) sendNotify();
		}
	}

	protected void onResume() {
		super.onResume();
		if (IsSupportedBackgroundPlaying()) {
			NotifyCenter.clearNotify();
			IsBackgroundRunning = false;
		}
		if (MediaCenter.IsPlaying) setIsPlaying(myPlayStatus);
	}

	protected void onDestroy() {
		// Closed without a user exit, e.g. by rotation: the receiver goes with the activity.
		releaseReceiver();
		super.onDestroy();
	}

	/**
	 * Nulling the field lets onPause and onDestroy both call this without unregistering twice,
	 * which Android rejects with an exception.
	 */
	private void releaseReceiver() {
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
			myReceiver = null ;
		}
	}
	
	// 状态栏通知， 处理多媒体播放消息
	public void PlayOrPause() {
		if (MediaCenter.IsPlaying)
			pauseMyPlayer();
		else {
			// -1 means a start is already under way, so a repeated toggle only shows the loading
			// hint.
			if (myPlayStatus == -1) showHint(R.string.Loading);
			else{
				setIsPlaying(-1);
				startMyPlayer();
			}
		}
	}

	public void sendNotify() {
		if (!IsBackgroundRunning)
			return;
		if (!IsSupportedBackgroundPlaying())
			return;
		NotifyCenter.sendNotification(this, mediaInfo, MediaCenter.IsPlaying);
	}
	
	protected boolean IsSupportedBackgroundPlaying(){
		return false;
	}
	
	private int lastPos = -1, lastD = -1 ;
	
	/**
	 * Formats seconds as mm:ss, e.g. 75 gives 01:15; minutes past 99 just get more digits.
	 */
	private String getTime(int t) {
		int mm = t / 60;
		int ss = t % 60;
		return ToString2(mm) + ":" + ToString2(ss);
	}

	private String ToString2(int mm) {
		return (mm < 10 ? "0" + mm : String.valueOf(mm));
	}

}
