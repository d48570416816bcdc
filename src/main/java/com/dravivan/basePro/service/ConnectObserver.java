package com.dravivan.basePro.service;

/**
 * Told by JBusiService whenever the connection to the server goes up or down.
 */
public interface ConnectObserver {
	public void onConnectStatusChanged(boolean connected);
}
