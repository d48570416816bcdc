package com.dravivan.basePro.service.Interface;

import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;

/**
 * Callback and notifier bookkeeping that every business service offers.
 */
public interface INotifyHanlder {

	void clearCallBack();

	void cleanCallBack(JBusiCallback callback);

	void registNotifier(int cmd, JBusiNotifier notifier);

	void unRegistNotifier(int cmd, JBusiNotifier notifier);
}
