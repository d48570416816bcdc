/*
 * Keeps the row in step with an Adapter: setAdapter moves the data observer from the old adapter
 * to the new one, and each change or invalidation rebuilds every child through fillViews.
 */
package com.dravivan.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * A horizontal row (inside a HorizontalScrollView) of one view per item of its adapter, rebuilt
 * whenever the adapter's data changes.
 */
public class SelectedUserLayout extends LinearLayout {

	private Adapter adapter;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public SelectedUserLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public SelectedUserLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setAdapter(Adapter adapter) {
		// Unregistering the old adapter first stops its later changes from rebuilding this row
		// once it is replaced.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillViews();
	}

	private void fillViews() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			// Views are never reused: each item's view is made fresh, with a null convertView.
			addView(adapter.getView(i, null, this));
		}
	}
}
