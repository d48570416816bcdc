package com.dravivan.school.schoolcalendar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmenix.school.R;

/**
 * The week strip above the school list: a row of weekday names and a pager of weeks. It keeps the
 * selected day and reports each change to the handler given in initlize: MSG_DATE_CHANGE with the
 * new day, and for the user's own moves MSG_SWITCH_CONTENT_PAGE with the direction, so that the
 * content pager follows.
 */
public class CalendarWidget extends LinearLayout implements CalandarAdapter.OnDayClickListener {

	private ViewPager weekPager;
	private CalandarAdapter adapter;
	private Handler handler;
	private SchoolCalendar.Day selected;

	public CalendarWidget(Context context) {
		this(context, null);
	}

	public CalendarWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout names = new LinearLayout(context);
		for (String name : getResources().getStringArray(R.array.calendar_week)) {
			TextView txt = new TextView(context);
			txt.setGravity(Gravity.CENTER);
			txt.setText(name);
			txt.setTextColor(getResources().getColor(R.color.color_calendar_week));
			names.addView(txt, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		addView(names, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		weekPager = new ViewPager(context);
		weekPager.setId(R.id.calendar_week_pager);
		addView(weekPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.calendar_week_height)));
		weekPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (adapter == null) {
					return;
				}
				// A page the selection already lies on was set from here; any other is a swipe,
				// which moves the selection by whole weeks.
				int cur = adapter.getPositionOf(selected);
				if (position != cur) {
					select(SchoolCalendar.addDays(selected, (position - cur) * 7), true);
				}
			}
		});
	}

	/**
	 * Selects today and shows its week.
	 */
	public void initlize(Handler handler) {
		this.handler = handler;
		selected = SchoolCalendar.today();
		adapter = new CalandarAdapter(getContext(), selected, this);
		weekPager.setAdapter(adapter);
		weekPager.setCurrentItem(CalandarAdapter.DEFAULT_CURRENT_PAGE, false);
	}

	/**
	 * Redraws the weeks after the selection changed.
	 */
	public void needRefreshWeek() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * One day back, as the content pager was swiped; the content pager is not moved again.
	 */
	public void toLeft() {
		select(SchoolCalendar.addDays(selected, -1), false);
	}

	/**
	 * One day on, as the content pager was swiped.
	 */
	public void toRight() {
		select(SchoolCalendar.addDays(selected, 1), false);
	}

	public void switchToToday() {
		select(SchoolCalendar.today(), true);
	}

	@Override
	public void onDayClick(SchoolCalendar.Day day) {
		select(day, true);
	}

	private void select(SchoolCalendar.Day day, boolean switchContent) {
		if (adapter == null) {
			return;
		}
		int diff = SchoolCalendar.daysBetween(selected, day);
		if (diff == 0) {
			return;
		}
		selected = day;
		adapter.setSelected(day);
		int page = adapter.getPositionOf(day);
		if (weekPager.getCurrentItem() != page) {
			weekPager.setCurrentItem(page);
		}
		// the handler's date change redraws the weeks (needRefreshWeek)
		handler.obtainMessage(SchoolCalandarFragment.MSG_DATE_CHANGE, day).sendToTarget();
		if (switchContent) {
			Message msg = handler.obtainMessage(SchoolCalandarFragment.MSG_SWITCH_CONTENT_PAGE);
			msg.arg1 = diff < 0 ? CalandarAdapter.SWITCH_TO_LEFT : CalandarAdapter.SWITCH_TO_RIGHT;
			msg.sendToTarget();
		}
	}
}
