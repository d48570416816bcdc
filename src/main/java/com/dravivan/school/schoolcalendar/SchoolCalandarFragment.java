/*
 * Shows a day-by-day school calendar: a calendar widget on top and a paged list below with counts
 * of homework, notices, activities and work diaries for the selected day. Both views share
 * calendarHandler. Date picks arrive as MSG_DATE_CHANGE and reload every count, and a page swipe
 * in the list arrives as MSG_NEED_CHANGE_DATE and moves the calendar. Each count is read on a
 * background pool thread and posted to mHandler, which stores it in SchoolListPagerAdapter and
 * redraws the pages for curday. Service notifications for the user's profile and for pushed
 * homework, notices or activities trigger a role update or a reload of just that count.
 */
package com.dravivan.school.schoolcalendar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.WorkDiaryTable;
import com.dravivan.basePro.service.database.school.ActiveTable;
import com.dravivan.basePro.service.database.school.HomeworkTable;
import com.dravivan.basePro.service.database.school.NoticeTable;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleModule;
import com.dravivan.school.schoolcalendar.act.MyChildrenActivity;
import com.dravivan.school.schoolcalendar.diary.WorkDiaryActivity;
import com.dravivan.school.schoolcalendar.diary.WorkDiaryPublishActivity;
import com.dravivan.school.schoolcalendar.notice.NoticeActivitiy;
import com.dravivan.school.schoolcalendar.notice.NotifyCommonActivity;
import com.dravivan.school.schoolcalendar.work.WorkPublishTypeActivity;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.ThreadPoolManager;

/**
 * 校园日历
 */
public class SchoolCalandarFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		View.OnClickListener, JBusiCallback, JBusiNotifier {
	private static final String TAG = SchoolCalandarFragment.class.getSimpleName();

	/**
	 * What arrives on calendarHandler: a new selected day, a request to move the list pager one
	 * page, or a request to move the calendar one step.
	 */
	public static final int MSG_DATE_CHANGE = 0x01;
	public static final int MSG_NEED_CHANGE_DATE = 0x02;
	public static final int MSG_SWITCH_CONTENT_PAGE = 0x03;

	private SchoolListPagerAdapter listPagerAdapter;
	private TitleModule titleModule;
	private ViewPager schoolListPager;
	private CalendarWidget calendarWidget;
	/**
	 * The selected day; queries read it from pool threads while the main thread replaces it, so
	 * each query copies it to a local first.
	 */
	private SchoolCalendar.Day curday;

	/**
	 * Stays false until the first onResume, so the initial resume does not repeat the load that
	 * onCreateView already ran.
	 */
	private boolean isNeedReload = false;

	/**
	 * Runs on the main thread and is handed to both CalendarWidget and SchoolListPagerAdapter, so
	 * it is the one point where the two views tell each other to move.
	 */
	private Handler calendarHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == MSG_DATE_CHANGE) {
				SchoolCalendar.Day day = (SchoolCalendar.Day) msg.obj;
				LogUtil.printInfo(TAG, "handleMessage:" + day.year + "|" + day.month + "|" + day.day);
				// Set before loadAllData so the queued queries count the new day.
				curday = day;
				// 刷新星期栏
				calendarWidget.needRefreshWeek();
				titleModule.setActionLeftText(DateUtil.getDate(day.year, day.month + 1, day.day));
				loadAllData();
			} else if (msg.what == MSG_SWITCH_CONTENT_PAGE) {
				// arg1 holds the direction; any value other than SWITCH_TO_LEFT is treated as
				// right.
				int args = msg.arg1;
				if (args == CalandarAdapter.SWITCH_TO_LEFT) {
					listPagerAdapter.toLeft();
				} else {
					listPagerAdapter.toRight();
				}
			} else if (msg.what == MSG_NEED_CHANGE_DATE) {
				// Sent by the list pager after a user swipe; it moves the calendar so the picked
				// date keeps up with the visible list page.
				int args = msg.arg1;
				if (args == CalandarAdapter.SWITCH_TO_LEFT) {
					calendarWidget.toLeft();
				} else {
					calendarWidget.toRight();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.layout_schoolcalandar_fragment, container, false);

		titleModule = new TitleModule(root.findViewById(R.id.title_container), false);
		titleModule.initActionMode(false, true, true, false, true);
		titleModule.setActionTitle(getString(R.string.str_school_tab));
		titleModule.setLeftEvent(this);
		titleModule.setRightEvent(this);
		updateUserPerm();

		calendarWidget = (CalendarWidget) root.findViewById(R.id.item_calendar);

		schoolListPager = (ViewPager) root.findViewById(R.id.content_pager);

		// Must run after calendarWidget and schoolListPager are found, because it wires both to
		// calendarHandler and the adapter.
		checkDateRight();

		loadAllData();

		// Notify ids 4, 18, 22 and 28 are the pushes that notify() maps to homework, notices and
		// activities; each registration here is undone in onDestroy.
		ServiceManager.getInstance().getISchoolService().registNotifier(4, this);
		ServiceManager.getInstance().getISchoolService().registNotifier(18, this);
		ServiceManager.getInstance().getISchoolService().registNotifier(22, this);
		ServiceManager.getInstance().getISchoolService().registNotifier(28, this);

		ServiceManager.getInstance().getISchoolService().registNotifier(1, this);//用户信息变更

		return root;
	}

	/**
	 * Resets the view to today: sets curday and the title date, builds a fresh pager adapter, and
	 * moves the pager to the default middle page. The showIndex is set without a refresh because
	 * the counts have not been loaded yet.
	 */
	private void checkDateRight() {
		curday = new SchoolCalendar.Day(DateUtil.getYear(), DateUtil.getMonth(), DateUtil.getDay());

		titleModule.setActionLeftText(DateUtil.getDate(curday.year, curday.month + 1, curday.day));
		calendarWidget.initlize(calendarHandler);
		listPagerAdapter = new SchoolListPagerAdapter(getActivity(), schoolListPager, calendarHandler);
		listPagerAdapter.setOnItemClickListener(this);
		schoolListPager.setAdapter(listPagerAdapter);

		// Starts at a fixed page far from both ends of the very large page count, so the user can
		// swipe a long way in either direction.
		schoolListPager.setCurrentItem(CalandarAdapter.DEFAULT_CURRENT_PAGE);
		listPagerAdapter.setShowIndex(curday, false);
	}

	@Override
	public void onClick(View v) {
		// The right icon's action depends on role, so the user is read on each click; with no
		// user, the right icon does nothing.
		SchoolUser self = ServiceManager.getInstance().getISchoolService().getSelfInfo();
		if (v.getId() == R.id.left_txt_event_layout) {
			calendarWidget.switchToToday();
		}
		else if (v.getId() == R.id.right_img_event_layout && self != null && self.isParent()) {
			MyChildrenActivity.actionLuanch(getActivity());
		}
		else if (v.getId() == R.id.right_img_event_layout && self != null) {
			startActivity(new Intent(getActivity(), WorkPublishTypeActivity.class));
		} else if (v.getId() == R.id.right_txt_event_layout) {
			WorkDiaryPublishActivity.actionLuanch(getActivity());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The type codes match those set in the query methods: 2 homework, 1 notices, 5
		// activities, 4 diary.
		SchoolAdapter.SchoolContent content = (SchoolAdapter.SchoolContent) parent.getAdapter().getItem(position);
		int type = content.type;
		if (type == 2) {
			Intent intent = new Intent(getActivity(), NotifyCommonActivity.class);
			intent.putExtra("type", content.type);
			// Passes the start of the selected day, built the same way as the query window, so the
			// opened screen can start from that date.
			intent.putExtra("starttime", DateUtil.getTimesByDate(curday.year, curday.month + 1, curday.day));
			startActivity(intent);
		} else if (type == 1 || type == 5) {
			Intent intent = new Intent(getActivity(), NoticeActivitiy.class);
			intent.putExtra("type", content.type);
			intent.putExtra("starttime", DateUtil.getTimesByDate(curday.year, curday.month + 1, curday.day));
			startActivity(intent);
		} else if (type == 4) {
			Intent intent = new Intent(getActivity(), WorkDiaryActivity.class);
			startActivity(intent);
		}
	}

	private void loadAllData() {
		// The four queries run in the single-thread pool, so they run in this order and each posts
		// its own REFRESH message.
		ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
			@Override
			public void run() {
				queryWorkCount();
				queryNoticeCount();
				queryActiveCount();
				queryDiaryCount();
			}
		});
	}

	/**
	 * Recounts homework only, for a pushed homework item.
	 */
	private void reLoadSchoolContentList() {
		ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
			@Override
			public void run() {
				queryWorkCount();
			}
		});
	}

	private void reLoadNoticeContentList() {
		ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
			@Override
			public void run() {
				queryNoticeCount();
			}
		});
	}

	private void reLoadActiveContentList() {
		ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
			@Override
			public void run() {
				queryActiveCount();
			}
		});
	}

	private void reLoadDiaryContentList() {
		ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
			@Override
			public void run() {
				queryDiaryCount();
			}
		});
	}

	@Override
	public void onDestroy() {
		ServiceManager.getInstance().getISchoolService().unRegistNotifier(4, this);
		ServiceManager.getInstance().getISchoolService().unRegistNotifier(18, this);
		ServiceManager.getInstance().getISchoolService().unRegistNotifier(22, this);
		ServiceManager.getInstance().getISchoolService().unRegistNotifier(28, this);

		ServiceManager.getInstance().getISchoolService().unRegistNotifier(1, this);//用户信息变更

		// Drops pending REFRESH and toast messages so none reach the adapter after the fragment is
		// destroyed.
		mHandler.removeMessages(REFRESH);
		mHandler.removeMessages(SHOW_TOAST);
		super.onDestroy();
	}

	protected static final int SHOW_TOAST = 1000;
	protected static final int REFRESH = 1010;
	/**
	 * Main-thread handler for results from the pool thread; all adapter data is changed here, so
	 * the list never reads data while it is being changed.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_TOAST:
				showAlertTip(getString(msg.arg1), null, null);
				break;
			// Stores a background query's count and rebuilds the pages for curday on the main
			// thread, where the shown list's adapter reads the same data.
			case REFRESH:
				Pair<SchoolCalendar.Day, SchoolAdapter.SchoolContent> counted = (Pair<SchoolCalendar.Day, SchoolAdapter.SchoolContent>) msg.obj;
				listPagerAdapter.addItemData(counted.first, counted.second);
				// Redraws for curday and not for the day in the message, so a late result for an
				// earlier day is stored under that day but does not replace the shown page.
				listPagerAdapter.setShowIndex(curday, true);
			default:
				break;
			}
		}
	};

	private void queryWorkCount() {
		// The local copy fixes the day for both counts and for the posted pair, even if the user
		// picks a new date while the query runs.
		SchoolCalendar.Day day = curday;
		if (day != null) {
			long startTime = DateUtil.getTimesByDate(day.year, day.month + 1, day.day);

			// The window is one day long; the end is start plus 86,400,000 ms.
			long endTime = startTime + DateUtils.DAY_IN_MILLIS;
			String strSTime = DateUtil.formatMDHM(String.valueOf(startTime));
			String strETime = DateUtil.formatMDHM(String.valueOf(endTime));

			LogUtil.printInfo(TAG, "refreshHomeWorkCount:" + strSTime + "   to  " + strETime);
			// Two counts for the same window: the last argument false gives all items and true
			// gives the unread ones.
			int count = HomeworkTable.getInstance().queryCountByDay(null, startTime, endTime, false);
			int unCount = HomeworkTable.getInstance().queryCountByDay(null, startTime, endTime, true);

			// Type 2 marks homework; addItemData matches on this type to replace or remove an
			// earlier homework entry for the day.
			SchoolAdapter.SchoolContent workContent = new SchoolAdapter.SchoolContent(2);
			workContent.count = count;
			workContent.unReadCount = unCount;
			mHandler.obtainMessage(REFRESH, Pair.create(day, workContent)).sendToTarget();
		}
	}

	private void queryNoticeCount() {
		SchoolCalendar.Day day = curday;
		if (day != null) {
			long startTime = DateUtil.getTimesByDate(day.year, day.month + 1, day.day);

			long endTime = startTime + DateUtils.DAY_IN_MILLIS;
			String strSTime = DateUtil.formatMDHM(String.valueOf(startTime));
			String strETime = DateUtil.formatMDHM(String.valueOf(endTime));

			LogUtil.printInfo(TAG, "queryNoticeCount:" + strSTime + "   to  " + strETime);
			int count = NoticeTable.getInstance().queryCountByDay(null, startTime, endTime, false);
			int unCount = NoticeTable.getInstance().queryCountByDay(null, startTime, endTime, true);

			SchoolAdapter.SchoolContent workContent = new SchoolAdapter.SchoolContent(1);
			workContent.count = count;
			workContent.unReadCount = unCount;
			mHandler.obtainMessage(REFRESH, Pair.create(day, workContent)).sendToTarget();
		}
	}

	private void queryActiveCount() {
		SchoolCalendar.Day day = curday;
		if (day != null) {
			long startTime = DateUtil.getTimesByDate(day.year, day.month + 1, day.day);

			long endTime = startTime + DateUtils.DAY_IN_MILLIS;
			String strSTime = DateUtil.formatMDHM(String.valueOf(startTime));
			String strETime = DateUtil.formatMDHM(String.valueOf(endTime));

			LogUtil.printInfo(TAG, "queryActiveCount:" + strSTime + "   to  " + strETime);
			int count = ActiveTable.getInstance().queryCountByDay(startTime, endTime, false);
			int unCount = ActiveTable.getInstance().queryCountByDay(startTime, endTime, true);

			SchoolAdapter.SchoolContent workContent = new SchoolAdapter.SchoolContent(5);
			workContent.count = count;
			workContent.unReadCount = unCount;
			mHandler.obtainMessage(REFRESH, Pair.create(day, workContent)).sendToTarget();
		}
	}

	private void queryDiaryCount() {
		SchoolCalendar.Day day = curday;
		// Diary items get a total count only; unReadCount is set to 0 below.
		long startTime = DateUtil.getTimesByDate(day.year, day.month + 1, day.day);

		long endTime = startTime + DateUtils.DAY_IN_MILLIS;
		int count = WorkDiaryTable.getInstance().queryCountByDay(startTime, endTime);

		SchoolAdapter.SchoolContent workContent = new SchoolAdapter.SchoolContent(4);
		workContent.count = count;
		workContent.unReadCount = 0;
		mHandler.obtainMessage(REFRESH, Pair.create(day, workContent)).sendToTarget();
	}

	@Override
	public void callback(Object object, int serviceId, int funcId, String errorDesc) {
		LogUtil.printInfo(TAG, "callback  serviceId:" + serviceId + "  funcId:" + funcId
				+ "  errorDesc:" + errorDesc + " object:" + object);
	}

	@Override
	public void notify(Object object, int serviceId, int notifyId) {
		LogUtil.printInfo(TAG, "notify  serviceId:" + serviceId + "  notifyId:" + notifyId
				+ " object:" + object);
		// Only notifications from service 129 are handled; any other service id is just logged.
		if (serviceId == 129) {
			switch (notifyId) {
			case 1: //用户信息通知
				if (!isInvalid()) {
					// updateUserPerm changes title views, so it is posted to the UI thread, and
					// only while isInvalid() is false.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateUserPerm();
						}
					});
				}
				break;
			case 4:
				onWorkPush(object);
				break;
			case 18:
			case 22:
				onNoticePush();
				break;
			case 28:
				onActivePush();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The pushed object is cast to Homework only for the log; the reload counts again from the
	 * table for curday.
	 */
	private void onWorkPush(Object obj) {
		Homework homeWork = (Homework) obj;
		LogUtil.printInfo(TAG, "onWorkPush" + homeWork);
		reLoadSchoolContentList();
	}
	private void onNoticePush() {
		reLoadNoticeContentList();
	}
	private void onActivePush() {
		reLoadActiveContentList();
	}

	@Override
	public void onResume() {
		super.onResume();
		// On later resumes the view snaps back to today and every count is reloaded.
		if (isNeedReload) {
			checkDateRight();
			loadAllData();
		}
		isNeedReload = true;
	}

	///////////////用户//////////////
	/**
	 * 获取最新权限
	 */
	private void updateUserPerm() {
		SchoolUser user = ServiceManager.getInstance().getISchoolService().getSelfInfo();
		LogUtil.printInfo(TAG, "updateUserPerm  user:" + user);
		// With no user, the title keeps whatever action setup it already has.
		if (user != null) {
			boolean isTeacher = user.isTeacher();
			LogUtil.printInfo(TAG, "updateUserPerm is teacher:" + isTeacher);
			if (titleModule != null) {
				// Non-teachers get the text button, which opens the diary publisher, and a parent a
				// head icon beside it, which opens the children. Teachers get the icon, which opens
				// the publish-type chooser.
				if (!isTeacher) {
					titleModule.setActionRightIcon(R.drawable.ic_head);
					titleModule.showActionRightIcon(user.isParent());
					titleModule.setActionRightText(getString(R.string.publish_type_diary));
				} else {
					titleModule.setActionRightIcon(R.drawable.icon_publish);
					titleModule.showActionRightText(false);
				}
			}
		}
	}
}
