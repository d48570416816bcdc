package com.dravivan.component;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.lanmenix.util.HavePinEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base of the lists grouped by the first letter of each entry's pinyin (shown in a
 * PinYingBaseFragment). setData sorts the entries into mSourceList and records in mStartIndexList,
 * for each letter in list order, the index of its first entry; a last pair with the letter 0 holds
 * the list size, so the size of a group is the next pair's index minus its own.
 */
public abstract class GroupListStyleAdapter extends BaseAdapter {

	protected Context mContext;
	protected List<HavePinEntry> mSourceList = new ArrayList<HavePinEntry>();
	protected List<Pair<Character, Integer>> mStartIndexList = new ArrayList<Pair<Character, Integer>>();

	private Comparator<HavePinEntry> mCompare = new Comparator<HavePinEntry>() {
		@Override
		public int compare(HavePinEntry lhs, HavePinEntry rhs) {
			return pinyinOf(lhs).compareToIgnoreCase(pinyinOf(rhs));
		}
	};

	public GroupListStyleAdapter(Context context, int type) {
		mContext = context;
	}

	/**
	 * The style of the rows (the subclass's values, e.g. 100 with a checkbox).
	 */
	public abstract int getType();

	public abstract void setType(int type);

	/**
	 * The order setData sorts in; by pinyin (ignoring case) unless set.
	 */
	public void setCompare(Comparator<HavePinEntry> compare) {
		mCompare = compare;
	}

	public void setData(List<? extends HavePinEntry> list) {
		mSourceList.clear();
		if (list != null) {
			mSourceList.addAll(list);
		}
		Collections.sort(mSourceList, mCompare);
		mStartIndexList.clear();
		Character last = null;
		for (int i = 0; i < mSourceList.size(); i++) {
			char letter = getLetter(mSourceList.get(i));
			if (last == null || last.charValue() != letter) {
				mStartIndexList.add(new Pair<Character, Integer>(letter, i));
				last = letter;
			}
		}
		mStartIndexList.add(new Pair<Character, Integer>((char) 0, mSourceList.size()));
		notifyDataSetChanged();
	}

	/**
	 * The index in mStartIndexList of the first group of letter, or -1.
	 */
	public int getStartIndex(char letter) {
		for (int i = 0; i < mStartIndexList.size() - 1; i++) {
			if (mStartIndexList.get(i).first.charValue() == letter) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The index in mSourceList of the first entry of letter, or -1.
	 */
	public int getSourceIndex(char letter) {
		int index = getStartIndex(letter);
		return index < 0 ? -1 : mStartIndexList.get(index).second.intValue();
	}

	/**
	 * Rows the adapter shows before the first entry.
	 */
	public int getHeaderCount() {
		return getCount() - mSourceList.size();
	}

	@Override
	public int getCount() {
		return mSourceList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected static char getLetter(HavePinEntry entry) {
		String pinyin = pinyinOf(entry);
		return pinyin.length() == 0 ? '#' : Character.toUpperCase(pinyin.charAt(0));
	}

	private static String pinyinOf(HavePinEntry entry) {
		String pinyin = entry.getPinyin();
		return TextUtils.isEmpty(pinyin) ? "" : pinyin;
	}
}
