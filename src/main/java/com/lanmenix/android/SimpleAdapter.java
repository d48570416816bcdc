package com.lanmenix.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one list of items and one row layout: the subclass names the layout
 * (getViewStyle), makes the holder of a new row (getViewHolder) and fills a row (updateView).
 */
public abstract class SimpleAdapter extends BaseAdapter {

	/**
	 * What getViewHolder keeps of a row's views; stored as the row's tag.
	 */
	public interface ISimpleViewHolder {
	}

	protected Context context;
	private LayoutInflater inflater;
	private List<?> data = new ArrayList<Object>();

	public SimpleAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	protected abstract int getViewStyle();

	protected abstract ISimpleViewHolder getViewHolder(View convertView);

	protected abstract void updateView(ISimpleViewHolder holder, int location);

	/**
	 * Shows list; later changes to it show after notifyDataSetChanged.
	 */
	public void setData(List<?> list) {
		data = list != null ? list : new ArrayList<Object>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ISimpleViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(getViewStyle(), parent, false);
			holder = getViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ISimpleViewHolder) convertView.getTag();
		}
		updateView(holder, position);
		return convertView;
	}
}
