/*
 * Lists diary entries kept in the local WorkDiaryTable. The adapter is built in onCreate but
 * filled and attached in onResumeFragments, so entries added or edited on other screens show up
 * when the list returns. Tapping a row is handled inside the adapter, which opens
 * WorkDiaryDetailActivity. A long press shows a menu dialog whose single option deletes the entry
 * from both the list and the table.
 */
package com.dravivan.school.schoolcalendar.diary;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.database.WorkDiaryTable;
import com.dravivan.basePro.service.entity.DiaryEntity;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.school.R;
import com.lanmenix.util.DialogUtil;

public class WorkDiaryActivity extends SecondaryActivity {
	
	private WorkDiaryAdapter adatper;
	private ListView listView;
	private TitleSecondModule titleModule;
	/**
	 * Intent extra key for the serialized DiaryEntity. WorkDiaryDetailActivity reads the same
	 * string through its own constant.
	 */
	public static final String DIARY = "DIARY";
	private boolean isClosed = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_diary_layout);
		mActionBar.hide();
		titleModule = new TitleSecondModule(findViewById(R.id.title_container), this, null);
		titleModule.setActionTitle(getString(R.string.str_diary_list));
		listView = (ListView)findViewById(R.id.list1);
		// Not attached here; onResumeFragments sets it on the ListView after loading data.
		adatper = new WorkDiaryAdapter(this, listView);
		
		ItemOnLongClick();
	}
	
	@Override
	protected void onResumeFragments() {
		// On every resume the list is emptied and refilled from the table, then reattached, so it
		// mirrors current storage rather than piling up rows.
		super.onResumeFragments();
		if (adatper != null) {
			adatper.getData().clear();
			doInitData();
			listView.setAdapter(adatper);
			adatper.notifyDataSetChanged();
		}
	}
	
	protected void doInitData() {
		try {
			// The table fills the adapter's own list in place; any exception is only printed,
			// leaving whatever rows were loaded before it.
			WorkDiaryTable.getInstance().queryList(adatper.getData());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unused")
	private int getDeviceWidth(){
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@SuppressWarnings("unused")
	private void ItemOnClick(){
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DiaryEntity item = adatper.getItem(position);
				adatper.notifyDataSetChanged();
				Intent intent = new Intent(WorkDiaryActivity.this, WorkDiaryDetailActivity.class);
				intent.putExtra(DIARY, item);
				startActivity(intent);
			}
		});
	
		
	}
	
	private void ItemOnLongClick(){
		// Registration makes a long press on a row call onCreateContextMenu.
		registerForContextMenu(listView);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;  
		   final int pos = info.position;

				DialogUtil.showMenuDialog(this, new DialogUtil.DialogParams(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Uses the position captured at long-press time. The entry is removed from
						// the list, then its row is deleted from the table, and then the view
						// refreshes.
						DiaryEntity item = adatper.getData().remove(pos);
						WorkDiaryTable.getInstance().delete(item);
						adatper.notifyDataSetChanged();
					}
				}, "删除"), true);
		}
}
