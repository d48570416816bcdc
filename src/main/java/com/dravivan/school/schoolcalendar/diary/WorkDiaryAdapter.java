/*
 * Binds the diary list that WorkDiaryActivity fills directly through getData. Rows are recycled
 * through a ViewHolder stored in the view tag. Each bind sets the trimmed text and formatted time
 * and attaches a click listener that opens WorkDiaryDetailActivity with the entry as a serialized
 * extra.
 */
package com.dravivan.school.schoolcalendar.diary;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivan.basePro.service.entity.DiaryEntity;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class WorkDiaryAdapter extends BaseAdapter {
	
	private Context context;
	private ListView listView;
	
	/**
	 * Handed out mutable by getData; callers change it directly and must call notifyDataSetChanged
	 * afterwards.
	 */
	private List<DiaryEntity> diaryList = new ArrayList<DiaryEntity>();

	public WorkDiaryAdapter(Context context, ListView listView) {
		super();
		this.context = context;
		this.listView = listView;
	}
	
	public List<DiaryEntity> getData(){
		return diaryList;
	}

	@Override
	public int getCount() {
		return diaryList.size();
	}

	@Override
	public DiaryEntity getItem(int position) {
		return diaryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after a deletion.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no recycled view; otherwise the cached holder
		// is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_diaryshow, parent, false);
			holder.fontLayout=(RelativeLayout)convertView.findViewById(R.id.front);
			holder.content = (TextView)convertView.findViewById(R.id.item_diary_text);
			holder.time = (TextView)convertView.findViewById(R.id.item_diary_time);
			holder.del = (Button)convertView.findViewById(R.id.del);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		loadItemData(position, holder);
		return convertView;
	}
	
	private void loadItemData(final int position, ViewHolder holder){
		final DiaryEntity item = getItem(position);
		holder.content.setText(item.getContext().trim());
		// The time is kept as a string and parsed with Long.valueOf, so it must be a decimal
		// number, such as the value WorkDiaryPublishFragment stores from DateUtil.currentTime().
		holder.time.setText(DateUtil.getDateByteTime(Long.valueOf(item.getTime())));
		// The listener is rebuilt on every bind so a recycled row opens the entry at its current
		// position.
		holder.fontLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DiaryEntity item = getItem(position);
				notifyDataSetChanged();
				Intent intent = new Intent(context, WorkDiaryDetailActivity.class);
				intent.putExtra(WorkDiaryActivity.DIARY, item);
				context.startActivity(intent);
			}
		});
		
		holder.fontLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

	}
	
	/**
	 * Caches the row's subviews so findViewById runs only once per inflated row.
	 */
	private final static class ViewHolder{
		RelativeLayout fontLayout;
		TextView  time;
		TextView content;
		Button del;
	}

}
