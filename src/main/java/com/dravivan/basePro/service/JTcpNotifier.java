/*
 * Receives server-pushed messages that JBusiService routes by module id.
 */
package com.dravivan.basePro.service;

import com.rm.sdk.RspParam;

public interface JTcpNotifier {
	public void notify(RspParam param);
}
