package com.dravivan.component;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanmenix.util.HavePinEntry;

import java.util.List;

/**
 * A list grouped by pinyin letter (a GroupListStyleAdapter), with a letter bar at its side that
 * jumps to a letter's first entry, a tip shown while the list has no entries, and pull to refresh
 * once enableRefresh is called. Item clicks reach the listener with the adapter's own positions.
 * Put it in a layout with a <fragment> tag; what is set before its view exists is applied when the
 * view is made.
 */
public class PinYingBaseFragment extends BaseFragment {

	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

	private PullToRefreshListView mListView;
	private TextView mTipView;
	private LinearLayout mAssortView;

	private GroupListStyleAdapter mAdapter;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private int mTipRes;
	private boolean mAssortHidden;
	private String[] mRefreshLabels;
	private PullToRefreshBase.OnRefreshListener<ListView> mRefreshListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_pinyin_list, container, false);
		mListView = (PullToRefreshListView) root.findViewById(R.id.list);
		mTipView = (TextView) root.findViewById(R.id.pinyin_tip);
		mAssortView = (LinearLayout) root.findViewById(R.id.pinyin_assort);
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index = position - mListView.getRefreshableView().getHeaderViewsCount();
				if (mOnItemClickListener != null && index >= 0) {
					mOnItemClickListener.onItemClick(parent, view, index, id);
				}
			}
		});
		for (int i = 0; i < LETTERS.length(); i++) {
			TextView letter = new TextView(getActivity());
			letter.setText(String.valueOf(LETTERS.charAt(i)));
			letter.setGravity(Gravity.CENTER);
			letter.setTextSize(11);
			letter.setOnClickListener(mLetterClick);
			mAssortView.addView(letter, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		}
		if (mAdapter != null) {
			setPinyingAdapter(mAdapter);
		}
		if (mTipRes != 0) {
			setTipText(mTipRes);
		}
		if (mAssortHidden) {
			hideAssortView();
		}
		if (mRefreshListener != null) {
			enableRefresh(mRefreshLabels, mRefreshListener);
		}
		updateTip();
		return root;
	}

	private View.OnClickListener mLetterClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mAdapter == null) {
				return;
			}
			int index = mAdapter.getSourceIndex(((TextView) v).getText().charAt(0));
			if (index >= 0) {
				ListView list = mListView.getRefreshableView();
				list.setSelection(index + mAdapter.getHeaderCount() + list.getHeaderViewsCount());
			}
		}
	};

	public void setPinyingAdapter(GroupListStyleAdapter adapter) {
		mAdapter = adapter;
		if (mListView != null) {
			mListView.setAdapter(adapter);
			updateTip();
		}
	}

	/**
	 * Sorts and shows the entries in the adapter set before.
	 */
	public void setData(List<? extends HavePinEntry> list) {
		if (mAdapter != null) {
			mAdapter.setData(list);
		}
		updateTip();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * The text shown while the list has no entries.
	 */
	public void setTipText(int resId) {
		mTipRes = resId;
		if (mTipView != null) {
			mTipView.setText(resId);
			updateTip();
		}
	}

	public void hideAssortView() {
		mAssortHidden = true;
		if (mAssortView != null) {
			mAssortView.setVisibility(View.GONE);
		}
	}

	/**
	 * Turns on pull to refresh; labels are the release, refreshing and pull texts.
	 */
	public void enableRefresh(String[] labels, PullToRefreshBase.OnRefreshListener<ListView> listener) {
		mRefreshLabels = labels;
		mRefreshListener = listener;
		if (mListView == null) {
			return;
		}
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.getLoadingLayoutProxy().setReleaseLabel(labels[0]);
		mListView.getLoadingLayoutProxy().setRefreshingLabel(labels[1]);
		mListView.getLoadingLayoutProxy().setPullLabel(labels[2]);
		mListView.setOnRefreshListener(listener);
	}

	public void endRefresh() {
		if (mListView != null) {
			mListView.onRefreshComplete();
		}
	}

	private void updateTip() {
		if (mTipView == null) {
			return;
		}
		boolean empty = mAdapter == null || mAdapter.getCount() == mAdapter.getHeaderCount();
		mTipView.setVisibility(empty && mTipRes != 0 ? View.VISIBLE : View.GONE);
	}
}
