/*
 * Popup menu anchored to a view in an Activity: a ListView of MenuItems shown in a PopupWindow 128
 * dp wide. show builds a new list, adapter and window on each call and picks the offsets and
 * background from the free screen space around the anchor. The dismiss listener clears those
 * objects. Item taps close the popup and report the position and description to the
 * MenuClickListener.
 */
package com.dravivan.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravivan.basePro.R;

import java.util.ArrayList;
import java.util.List;

public class MenuWidget implements AdapterView.OnItemClickListener {

	/**
	 * Menu width in dp, converted with dp2px for the window size and the offset sums.
	 */
	private static int MENU_WIDTH = 128;
	private Activity parent;
	private View rootView;
	private PopupWindow popWin;
	private List<MenuItem> menuItems = new ArrayList<MenuItem>();
	private ListView lvMenu;
	private MenuAdapter adapter;
	private MenuClickListener clickListener;

	public MenuWidget(Activity parent, View rootView) {
		this.parent = parent;
		this.rootView = rootView;
	}

	/**
	 * Items are copied, so later changes to the caller's list don't reach the menu; null gives an
	 * empty menu.
	 */
	public MenuWidget(Activity parent, View rootView, List<MenuItem> menuItems) {
		this.parent = parent;
		this.rootView = rootView;
		if (menuItems != null)
			this.menuItems.addAll(menuItems);
	}

	public void setMenuItems(List<MenuItem> menuItems) {
		this.menuItems.clear();
		if (menuItems != null) {
			this.menuItems.addAll(menuItems);
		}
	}

	public void setClickListener(MenuClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@SuppressLint("InflateParams")
	public void show() {
		lvMenu = (ListView) LayoutInflater.from(parent.getBaseContext())
				.inflate(R.layout.menu_layout, null);
		adapter = new MenuAdapter();
		lvMenu.setAdapter(adapter);
		lvMenu.setOnItemClickListener(this);
		popWin = new PopupWindow(lvMenu, dp2px(MENU_WIDTH),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		
		int[] ret = new int[2];
		rootView.getLocationInWindow(ret);
		int width = rootView.getWidth();
		int height = rootView.getHeight();

		// Room to the right of the anchor's left edge after the menu width plus 4 dp. With density
		// 2, screen width 1080 and anchor x 900: 1080 − 900 − 264 = −84, so the right-aligned
		// branch is taken.
		int xOff = getScreenWidth() - ret[0] - dp2px(MENU_WIDTH + 4);
		int mh = parent.getResources()
				.getDrawable(R.drawable.ic_menu_background_down)
				.getIntrinsicHeight();
		int popHeight = dp2px(menuItems.size() * 48) + mh;
		// Space left below the anchor after the menu height; positive means the menu fits below.
		// Example at density 2 with 4 items, mh 20, a 1920 px tall screen and an 80 px anchor at y
		// 1700: 1920 − 1700 − 80 − (384 + 20) = −264, so the menu opens above.
		int yOff = getScreenHeight() - ret[1] - height - popHeight;
		if (yOff > 0) {
			yOff = 0;
			// up
			popWin.setBackgroundDrawable(parent.getResources().getDrawable(
					R.drawable.ic_menu_background_up_right));
			if (xOff > 0) {
				xOff = 2;
				if (ret[0] < dp2px(MENU_WIDTH) / 2) {
					popWin.setBackgroundDrawable(parent.getResources()
							.getDrawable(
									R.drawable.ic_menu_background_up_right));
				}
			} else {
				// Aligns the popup's right edge 2 px inside the anchor's right edge; a 100 px
				// anchor gives 100 − 256 − 2 = −158.
				xOff = width - dp2px(MENU_WIDTH) - 2;
				popWin.setBackgroundDrawable(parent.getResources().getDrawable(
						R.drawable.ic_menu_background_up_left));
			}
		} else {
			// showAsDropDown places the window under the anchor, so moving up by the anchor height
			// plus the menu height puts the menu above it.
			yOff = - height - popHeight;
			popWin.setBackgroundDrawable(parent.getResources().getDrawable(
					R.drawable.ic_menu_background_down_right));
			if (xOff > 0) {
				xOff = 2;
				if (ret[0] < dp2px(MENU_WIDTH) / 2) {
					popWin.setBackgroundDrawable(parent.getResources()
							.getDrawable(
									R.drawable.ic_menu_background_down_right));
				}
			} else {
				xOff = width - dp2px(MENU_WIDTH) - 2;
				popWin.setBackgroundDrawable(parent.getResources().getDrawable(
						R.drawable.ic_menu_background_down_left));
			}
		}
		try {
			popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					// Dropping these references makes dismiss a no-op until the next show builds
					// fresh ones.
					popWin = null;
					lvMenu = null;
					adapter = null;
				}
			});
			popWin.showAsDropDown(rootView, xOff, yOff);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void dismiss() {
		if (popWin != null && popWin.isShowing()) {
			popWin.dismiss();
		}
	}

	/**
	 * Clears the activity and anchor, so show and the screen helpers need a new widget afterwards.
	 */
	public void release() {
		parent = null;
		rootView = null;
		menuItems.clear();
	}

	/**
	 * Rounds to the nearest pixel: 128 dp at density 1.5 gives 192.5 and becomes 192.
	 */
	public int dp2px(int dp) {
		float scale = parent.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		parent.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public int getScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		parent.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return menuItems.size();
		}

		@Override
		public MenuItem getItem(int position) {
			return menuItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(
						MenuWidget.this.parent.getBaseContext()).inflate(
						R.layout.menu_item, null);
				vh = new ViewHolder();
				vh.tvDesc = (TextView) convertView.findViewById(R.id.tv_menu);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			MenuItem item = getItem(position);
			// The icon is cleared explicitly because recycled rows can still carry the previous
			// item's drawable.
			if (item.getMenuResId() > 0)
				vh.tvDesc.setCompoundDrawablesWithIntrinsicBounds(
						item.getMenuResId(), 0, 0, 0);
			else
				vh.tvDesc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			vh.tvDesc.setText(item.getMenuDesc());
			return convertView;
		}

		class ViewHolder {
			TextView tvDesc;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The popup closes before the listener runs; the reported position indexes menuItems
		// directly.
		dismiss();
		if (clickListener != null) {
			clickListener.menuClick(position, menuItems.get(position)
					.getMenuDesc());
		}
	}

}
