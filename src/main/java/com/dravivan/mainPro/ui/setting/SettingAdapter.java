/*
 * Adapts the settings pairs to list rows, choosing one of two row layouts per position from the
 * parallel type array. Title rows show only the label. Content rows show the label, or the
 * signed-in user's name for one fixed label, plus the my_message_image view. They also show a tip
 * marker that appears only when the pair's status text is non-empty.
 */
package com.dravivan.mainPro.ui.setting;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.mainPro.R;

import java.util.List;

public class SettingAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	List<Pair<String, String>> list;
	Context context;
	/**
	 * Indexed by list position, so it must be at least as long as list.
	 */
	int[] type;

	public SettingAdapter(List<Pair<String, String>> list, Context context,
			int[] type) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.type = type;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call instead of reusing convertView, so each row's
		// visibility settings start from the layout's defaults.
		View view;
		// Both row kinds show the pair's first value (the label) as their text.
		if (type[position] == 0) {
			view = mInflater.inflate(R.layout.userinfo_listview_titleitem,
					parent, false);
			TextView textView = (TextView) view.findViewById(R.id.item_title);
			textView.setText(list.get(position).first);
		} else {
			view = mInflater.inflate(R.layout.userinfo_listview_contentitem,
					parent, false);
			TextView textView = (TextView) view
					.findViewById(R.id.my_message_xiao);
			ImageView iconView = (ImageView) view
					.findViewById(R.id.my_message_tag);
			ImageView my_message_image = (ImageView) view
					.findViewById(R.id.my_message_image);
			iconView.setVisibility(View.GONE);
			View msgTip = view.findViewById(R.id.msg_tip);
			String title = list.get(position).first;
			// Only the label equal to this literal is replaced by the user name from the auth
			// service's self info; other labels are shown as they are.
			if (title.equals("姓名")) {
				textView.setText(ServiceManager.getInstance().getIAuthService()
						.getSelfInfo().getUserName());
			} else {
				textView.setText(title);
			}
			my_message_image.setVisibility(View.VISIBLE);
			// A null or empty status hides msg_tip. For example, the update row shows its tip once
			// SettingActivity has stored the new-version text there.
			if (TextUtils.isEmpty(list.get(position).second)) {
				msgTip.setVisibility(View.GONE);
			} else {
				msgTip.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

}
