/*
 * Callbacks AudioService implements and forwards unchanged to its Parent activity.
 */
package com.garnerel.btingMedia;

public interface PlayerEvent {
    public void onStatusChanged(PlayerStatus state);
    public void onTimeUpdate(int duration, int position);
    public void onError(String error);
    public void OnLast();
    public void OnNext();
}
