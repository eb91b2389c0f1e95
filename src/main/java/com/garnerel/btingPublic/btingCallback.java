/*
 * Single-method callback that hands an untyped result back to callers.
 */
package com.garnerel.btingPublic;

public interface btingCallback {
    void success(Object res);
}
