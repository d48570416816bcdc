/*
 * Receives a request's outcome: data, two ints and error text.
 */
package com.dravivan.basePro.service;

public interface JBusiCallback {
	public void callback(Object args, int totalStep, int curStep, String errMsg);
}
