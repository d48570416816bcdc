/*
 * Notified with the new protocol state and, where one applies, the exception reason behind it.
 */
package com.lanmenix.networkbase.protocol;

import com.lanmenix.networkbase.protocol.impl.StateHandler.EXCEPTION_REASON;
import com.lanmenix.networkbase.protocol.impl.StateHandler.PROTOCOL_STATE;

/**
 * 协议状态变化的监听
 */
public interface EventListener {

    void onEvent(PROTOCOL_STATE state, EXCEPTION_REASON reason);
}
