package com.dravivan.component;

import android.content.Intent;

import com.dravivan.basePro.BaseFragment;

/**
 * Base of the tab fragments that draw their own title bar (TitleModule). The refresh broadcast
 * named after the subclass reaches doRefresh().
 */
public class TitleFragment extends BaseFragment {

	@Override
	protected void doRefresh(Intent intent) {
		doRefresh();
	}

	protected void doRefresh() {
	}
}
