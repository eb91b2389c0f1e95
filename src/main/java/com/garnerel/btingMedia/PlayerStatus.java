/*
 * Player lifecycle states; IsReady treats IDLE, not yet prepared, as unready.
 */
package com.garnerel.btingMedia;

public enum PlayerStatus {
	IDLE,INITIALIZED, STARTED, PAUSED,STOPPED,COMPLETED

}
