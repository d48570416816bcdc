package com.dravivan.basePro.module.fhttp;

/**
 * An FHttpCallback that is also told when its transfer is cancelled.
 */
public interface FHttpRspCallback extends FHttpCallback {
    public void onCancel(String fileId);
}
