package com.dravivan.school.schoolcalendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmenix.school.R;

/**
 * Pages of the calendar strip, one week a page. The page DEFAULT_CURRENT_PAGE shows the week of
 * the day the adapter was made with; the pages on either side show the weeks before and after.
 */
public class CalandarAdapter extends PagerAdapter {

	/**
	 * Directions of a move, sent as arg1 of the calendar messages.
	 */
	public static final int SWITCH_TO_LEFT = 1;
	public static final int SWITCH_TO_RIGHT = 2;

	/**
	 * The middle page both the calendar and the content pager start on.
	 */
	public static final int DEFAULT_CURRENT_PAGE = 5000000;

	private static final int PAGE_COUNT = DEFAULT_CURRENT_PAGE * 2;

	public interface OnDayClickListener {
		void onDayClick(SchoolCalendar.Day day);
	}

	private Context context;
	private SchoolCalendar.Day baseWeek;
	private SchoolCalendar.Day selected;
	private OnDayClickListener listener;

	public CalandarAdapter(Context context, SchoolCalendar.Day selected, OnDayClickListener listener) {
		this.context = context;
		this.selected = selected;
		this.baseWeek = SchoolCalendar.weekStart(selected);
		this.listener = listener;
	}

	public void setSelected(SchoolCalendar.Day selected) {
		this.selected = selected;
	}

	/**
	 * The page that shows the week of day.
	 */
	public int getPositionOf(SchoolCalendar.Day day) {
		return DEFAULT_CURRENT_PAGE + Math.floorDiv(SchoolCalendar.daysBetween(baseWeek, day), 7);
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// redrawn on every change, so the selection moves
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LinearLayout week = new LinearLayout(context);
		week.setOrientation(LinearLayout.HORIZONTAL);
		SchoolCalendar.Day start = SchoolCalendar.addDays(baseWeek, (position - DEFAULT_CURRENT_PAGE) * 7);
		SchoolCalendar.Day today = SchoolCalendar.today();
		int size = context.getResources().getDimensionPixelSize(R.dimen.calendar_day_size);
		for (int i = 0; i < 7; i++) {
			final SchoolCalendar.Day day = SchoolCalendar.addDays(start, i);
			LinearLayout cell = new LinearLayout(context);
			cell.setGravity(Gravity.CENTER);
			TextView txt = new TextView(context);
			txt.setGravity(Gravity.CENTER);
			txt.setText(String.valueOf(day.day));
			if (day.equals(selected)) {
				txt.setBackgroundResource(R.drawable.bg_calendar_selected);
				txt.setTextColor(context.getResources().getColor(R.color.white));
			} else if (day.equals(today)) {
				txt.setTextColor(context.getResources().getColor(R.color.color_schoolcalenweek_bg));
			} else {
				txt.setTextColor(context.getResources().getColor(R.color.color_calendar_day));
			}
			cell.addView(txt, new LinearLayout.LayoutParams(size, size));
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onDayClick(day);
					}
				}
			});
			week.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		container.addView(week);
		return week;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
