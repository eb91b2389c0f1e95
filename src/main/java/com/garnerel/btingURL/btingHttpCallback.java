/*
 * Reports an HTTP request's outcome: response text and JSON, or an error code.
 */
package com.garnerel.btingURL;

import com.alibaba.fastjson.JSONObject;

public interface btingHttpCallback {
    void success(String rawTxt, JSONObject ret);
    void fail(int errno, String error);
}
