package com.dravivan.basePro.service;

/**
 * Receives what a business service announces for a notify id (pushes and refreshed data).
 */
public interface JBusiNotifier {
	public void notify(Object object, int serviceId, int notifyId);
}
