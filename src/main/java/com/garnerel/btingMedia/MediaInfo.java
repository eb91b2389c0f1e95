/*
 * Plain data record for one media item, read by MediaCenter and NotifyCenter.
 */
package com.garnerel.btingMedia;

public class MediaInfo {
    public int bundleId;
    public int subId;
    public int thisIdx=0;
    public int chkFlag=0;
    public String name = null;
    public String subName = null;
    public String Img = null;
    public boolean IsWord=false;
}
