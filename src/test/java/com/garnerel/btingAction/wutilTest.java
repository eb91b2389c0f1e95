package com.garnerel.btingAction;

import com.garnerel.btingURL.iEncode;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The timestamps of a WeChat pay request and of a signed server request. */
public class wutilTest {
    @Test
    public void timestampsAreTheCurrentSecond() {
        double now = System.currentTimeMillis() / 1000;
        assertEquals(now, wutil.getTimestamp(), 1.0);
        assertEquals(now, iEncode.getTimestamp(), 1.0);
    }
}
