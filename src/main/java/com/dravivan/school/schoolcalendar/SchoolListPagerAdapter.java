/*
 * Backs the list pager with an almost endless set of pages in which only the current page shows
 * data, the counts of the selected day. Counts arrive through addItemData and are stored per day
 * under a numeric key, and setShowIndex picks which day's list the current page draws. When a
 * swipe settles it sends MSG_NEED_CHANGE_DATE through the shared handler so the calendar follows.
 * toLeft and toRight move the pager from code and mute the next settle, so a calendar-driven move
 * is not sent back as a swipe.
 */
package com.dravivan.school.schoolcalendar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolListPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{
	private static final String TAG = SchoolListPagerAdapter.class.getSimpleName();
	private Context context;
	private ViewPager pager;
	private Handler handler;
	/**
	 * Created on first addItemData. It maps a day key from obtainIndexByday to that day's entries,
	 * with at most one entry kept per type.
	 */
	private Map<Integer, List<SchoolAdapter.SchoolContent>> pages;
	private AdapterView.OnItemClickListener onItemClickListener;
	private int showIndex;
	private boolean isShowToday = true;
	/**
	 * Cleared by toLeft/toRight and restored on the next idle state, so a code-driven page move
	 * does not send a date change back.
	 */
	private boolean isNeedHandleScrollEvent = true;
	/**
	 * The page that was current at the last settled scroll; the next settle is compared with it to
	 * tell the swipe direction.
	 */
	private int lastPageIndex = CalandarAdapter.DEFAULT_CURRENT_PAGE;
	public SchoolListPagerAdapter(Context context, ViewPager pager, Handler handler) {
		super();
		this.context = context;
		this.pager = pager;
		this.handler = handler;
		pager.setOnPageChangeListener(this);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Keeps only non-zero counts. A new type for the day is added, a known type gets its counts
	 * replaced, and a zero count removes that type's entry. A zero count for a day or type with no
	 * entry adds nothing.
	 */
	public void addItemData(SchoolCalendar.Day day, SchoolAdapter.SchoolContent schoolContent) {
		int index = obtainIndexByday(day);
		LogUtil.printInfo(TAG, "index" + index + " data:" + schoolContent);
		if (pages == null) {
			pages = new HashMap<Integer, List<SchoolAdapter.SchoolContent>>();
		}
		List<SchoolAdapter.SchoolContent> contents = pages.get(index);
		// The day already has a list, so the entry is added, updated or removed depending on
		// whether contains() matches it and on its count.
		if (null != contents) {
			// 内容不存在
			if (!contents.contains(schoolContent)) {
				if (schoolContent.count != 0) {
					contents.add(schoolContent);
				}
			} else {
				if (schoolContent.count != 0) {
					// 遍历内容项，更新新内容
					for (SchoolAdapter.SchoolContent sc : contents) {
						if (schoolContent.type == sc.type) {
							sc.count = schoolContent.count;
							sc.unReadCount = schoolContent.unReadCount;
						}
					}
				} else {
					// A zero count removes the entry of that type, for example a day whose only
					// homework was deleted loses its homework row.
					for (int i = 0; i < contents.size(); i++) {
						SchoolAdapter.SchoolContent ct = contents.get(i);
						if (ct.type == schoolContent.type) {
							contents.remove(i);
						}
					}
				}
			}
		} else {
			if (schoolContent.count != 0) {
				List<SchoolAdapter.SchoolContent> contents1 = new ArrayList<SchoolAdapter.SchoolContent>();
				contents1.add(schoolContent);
				pages.put(index, contents1);
			}
		}
	}
	
	/**
	 * 切换到右边一页
	 * */
	public void toRight(){
		// Setting the flag before setCurrentItem makes the idle state that follows this move skip
		// the swipe check.
		isNeedHandleScrollEvent = false;
		pager.setCurrentItem(pager.getCurrentItem() + 1);
	}
	
	/**
	 * 切换到左边一页
	 * */
	public void toLeft(){
		isNeedHandleScrollEvent = false;
		pager.setCurrentItem(pager.getCurrentItem() - 1);
	}
	

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}
	       
	       
	@Override
	public void onPageScrollStateChanged(int arg0) {
	    // State 0 is the pager's idle state, when a swipe or programmatic move has finished.
	    if (arg0 == 0) {
			int curItem = pager.getCurrentItem();
			LogUtil.printInfo(TAG, "onPageScrollStateChanged:" + curItem + " last:" + lastPageIndex);
			if(isNeedHandleScrollEvent){
				// For example, settling on page lastPageIndex + 1 sends SWITCH_TO_RIGHT; settling
				// on the same page sends nothing.
				if (curItem > lastPageIndex) {
					sendMessageSwitchContent(CalandarAdapter.SWITCH_TO_RIGHT);
				} else if (curItem < lastPageIndex) {
					sendMessageSwitchContent(CalandarAdapter.SWITCH_TO_LEFT);
				} 
			}else{
				// A muted move is consumed here, so only one settle is skipped per toLeft/toRight.
				isNeedHandleScrollEvent = true;
			}
			// Updated on every settle, muted or not, so the next swipe is compared with the page
			// now shown.
			lastPageIndex = curItem;
		}
	}
	
	   
	@Override
	public int getItemPosition(Object object) {
		// Makes every notifyDataSetChanged rebuild all live pages, so the current page picks up
		// the new showIndex and data.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		// A very large count lets the user swipe in either direction for a very long time starting
		// from the default page.
		return 10000000;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	private int obtainIndexByday(SchoolCalendar.Day day) {
		// Combines year, month and day with two digits each for month and day. For example, year
		// 2015, month 3, day 7 gives 20150307.
		return day.year * 10000 + day.month * 100 + day.day;
	}

	/**
	 * isShowToday is passed to each SchoolAdapter built in instantiateItem. isRefresh true
	 * rebuilds the pages at once, and false waits for the next rebuild.
	 */
	public void setShowIndex(SchoolCalendar.Day day, boolean isRefresh) {
		this.showIndex = obtainIndexByday(day);
		this.isShowToday = DateUtil.isToday(day.year, day.month, day.day);
		if (isRefresh) {
			notifyDataSetChanged();
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View item = LayoutInflater.from(context).inflate(R.layout.school_list_content, container, false);
		List<SchoolAdapter.SchoolContent> data = null;
		// Only the current page gets the day's list; neighbouring pages get null data and are
		// filled once they become current and the pages are rebuilt.
		if (position == pager.getCurrentItem()) {
			data = getDatasByIndex(showIndex);
		}
		LogUtil.printInfo(TAG, "getDatasByIndex:" + position + "|showIndex:" + showIndex + " data:" + data);
		item.setTag("container" + position);
		ListView schoolListView = (ListView) item.findViewById(R.id.item_list);
		SchoolAdapter schoolAdapter = new SchoolAdapter(context, data, isShowToday);
		schoolListView.setAdapter(schoolAdapter);
		schoolListView.setOnItemClickListener(onItemClickListener);
		schoolListView.setSelector(R.color.transparent);
		container.addView(item);
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object instanceof View) {
			container.removeView((View) object);
		}
	}

	private List<SchoolAdapter.SchoolContent> getDatasByIndex(int position) {
		return pages == null ? null : pages.get(position);
	}
	
	public void sendMessageSwitchContent(int args){
		// The message goes to the handler given in the constructor, which in the fragment moves
		// the calendar one step in the direction in arg1.
		Message msg = handler.obtainMessage(SchoolCalandarFragment.MSG_NEED_CHANGE_DATE);
		msg.arg1 = args;
		msg.sendToTarget();
	}
	public static class PagerContent {
		int index;
		List<SchoolAdapter.SchoolContent> data;

		public PagerContent(int index, List<SchoolAdapter.SchoolContent> data) {
			super();
			this.index = index;
			this.data = data;
		}

	}

}
