/*
 * A VideoView whose measured height follows a configurable width-to-height ratio, 750 by 420
 * unless setVideoSize changes it.
 */
package com.garnerel.btingMedia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class iVideoView extends VideoView {
    private int videoWidth = 750;
    private int videoHeight = 420;

    public iVideoView(Context context) {
        this(context, null);
    }

    public iVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * defStyleAttr and defStyleRes are dropped; every constructor ends in the two-argument one.
     */
    public iVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    public iVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs, defStyleAttr);
    }

    /**
     * Only the ratio matters; it applies at the next measure pass, and wd must not be zero.
     */
    public void setVideoSize(int wd, int ht) {
        videoWidth = wd;
        videoHeight = ht;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // keep the configured aspect ratio at the full available width
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored; width 1080 gives 420 * 1080 / 750 = 604 with integer
        // division.
        int height = videoHeight * width / videoWidth;
        setMeasuredDimension(width, height);
    }
}
