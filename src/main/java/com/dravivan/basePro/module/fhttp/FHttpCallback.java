/*
 * Completion hook for a file transfer keyed by a file id.
 */
package com.dravivan.basePro.module.fhttp;

public interface FHttpCallback {
    public void callback(boolean upload, String fileId, String errorMsg);
}
