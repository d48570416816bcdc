package com.dravivan.mainPro.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.config.ConfigRuntime;
import com.dravivan.mainPro.R;
import com.dravivan.school.schoolcalendar.SchoolCalandarFragment;
import com.lanmenix.coreBusi.contact.ContactListFragment;

/**
 * The main screen: four tabs (messages, contacts, school calendar, me) over a bottom bar. A tab's
 * fragment is created when the tab is first chosen and then only hidden and shown. A broadcast
 * whose action is this class's name (see BaseActivity) refreshes the unread count and the dot on
 * the "me" tab; so does a friend's new share (circle notice 3).
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, JBusiNotifier {

	private static final int TAB_MESSAGE = 0;
	private static final int TAB_CONTACT = 1;
	private static final int TAB_SCHOOL = 2;
	private static final int TAB_MINE = 3;

	private final int[] tabIds = { R.id.tab_message, R.id.tab_contact, R.id.tab_school, R.id.tab_mine };
	private final Fragment[] tabs = new Fragment[tabIds.length];
	private int curTab = -1;

	private TextView msgCount;
	private View mineTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mActionBar.hide();
		msgCount = (TextView) findViewById(R.id.tab_message_count);
		mineTip = findViewById(R.id.tab_mine_tip);
		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < tabIds.length; i++) {
			findViewById(tabIds[i]).setOnClickListener(this);
			// After a restart the manager has kept the fragments already added.
			tabs[i] = fm.findFragmentByTag(tag(i));
		}
		switchTab(TAB_MESSAGE);
		doRefresh();
		ServiceManager.getInstance().getICircleService().registNotifier(3, this);
	}

	@Override
	protected void onDestroy() {
		ServiceManager.getInstance().getICircleService().unRegistNotifier(3, this);
		super.onDestroy();
	}

	@Override
	public void notify(Object object, int serviceId, int notifyId) {
		sendBroadcast(new Intent(MainActivity.class.getName()));
	}

	private static String tag(int index) {
		return "tab" + index;
	}

	private Fragment newTab(int index) {
		switch (index) {
		case TAB_CONTACT:
			return new ContactListFragment();
		case TAB_SCHOOL:
			return new SchoolCalandarFragment();
		case TAB_MINE:
			return new PersonalCenterFragment();
		default:
			return new TabFragmentMessage();
		}
	}

	private void switchTab(int index) {
		if (index == curTab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			if (i != index && tabs[i] != null) {
				ft.hide(tabs[i]);
			}
		}
		if (tabs[index] == null) {
			tabs[index] = newTab(index);
			ft.add(R.id.main_container, tabs[index], tag(index));
		} else {
			ft.show(tabs[index]);
		}
		ft.commit();
		for (int i = 0; i < tabIds.length; i++) {
			findViewById(tabIds[i]).setSelected(i == index);
		}
		curTab = index;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabIds.length; i++) {
			if (tabIds[i] == v.getId()) {
				switchTab(i);
				return;
			}
		}
	}

	@Override
	protected void doRefresh() {
		int count = ServiceManager.getInstance().getIImService().queryUnreadmessageCount();
		msgCount.setText(count > 99 ? "99+" : String.valueOf(count));
		msgCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		updateMycenterNew();
	}

	/**
	 * The dot on the "me" tab: new posts in the share circle or a new app version.
	 */
	public void updateMycenterNew() {
		boolean show = ConfigRuntime.getInstance().getCirclePush()
				|| ServiceManager.getInstance().getIAccessService().hasUpdate(getBaseContext());
		mineTip.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
