package com.dravivan.basePro.service.xml;

import com.lanmenix.network.IRequestCallback;
import com.lanmenix.network.ResponseParam;

import java.util.List;

/**
 * Sends a batch of requests and reports each answer through singleCallback and, once every
 * request of the batch has answered (or failed to go out), the whole batch through multiCallback.
 * A timeout or a lost connection also counts as an answer, since the network layer reports both
 * through the request callback.
 */
public abstract class MultiRequester implements IRequestCallback {

    /**
     * The arguments of one request of the batch; the subclass knows the concrete type.
     */
    public interface IMultiReqParam {
    }

    private int pending;

    /**
     * Called once per answer, before the batch count is lowered.
     */
    public abstract void singleCallback(ResponseParam rspParam);

    /**
     * Called once after the last request of the batch is settled, with that last answer (null if
     * the last one failed to go out or the batch was empty).
     */
    public abstract void multiCallback(ResponseParam rspParam);

    /**
     * Sends one request with the given callback and returns the sequence, or a negative value
     * when the request could not be sent.
     */
    public abstract int sendSingleCallback(IMultiReqParam param, IRequestCallback callback);

    public void sendRequest(List<IMultiReqParam> params) {
        synchronized (this) {
            pending = params.size();
        }
        if (params.isEmpty()) {
            multiCallback(null);
            return;
        }
        for (int i = 0; i < params.size(); i++) {
            int ret = sendSingleCallback(params.get(i), this);
            if (ret < 0) {
                // no answer will come for this one
                settle(null);
            }
        }
    }

    @Override
    public void callback(ResponseParam responseParam) {
        singleCallback(responseParam);
        settle(responseParam);
    }

    private void settle(ResponseParam responseParam) {
        boolean last;
        synchronized (this) {
            pending--;
            last = pending == 0;
        }
        if (last) {
            multiCallback(responseParam);
        }
    }
}
