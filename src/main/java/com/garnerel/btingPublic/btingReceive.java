/*
 * Callback pair: success carries a result, fail an error code and message.
 */
package com.garnerel.btingPublic;

public interface btingReceive {
    void success(Object res);
    void fail(int error, String msg);
}
