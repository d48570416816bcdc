/*
 * Lists the user's children in a ListView filled by MyChildrenAdapter under a titled bar. The two
 * launchers differ only in whether the screen is started for a result with the caller's request
 * code, which the caller receives back in its result callback.
 */
package com.dravivan.school.schoolcalendar.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleSecondModule;
import com.dravivan.school.schoolcalendar.MyChildrenAdapter;
import com.lanmenix.school.R;

public class MyChildrenActivity extends SecondaryActivity {

	private static final String TAG = MyChildrenActivity.class.getSimpleName();
	private TitleSecondModule titleModule;
	private MyChildrenAdapter adapter;
	private ListView mListView;
	public static void actionLuanch(Activity activity) {
		Intent intent = new Intent(activity.getBaseContext(),
				MyChildrenActivity.class);
		activity.startActivity(intent);
	}
	
	public static void actionLuanch(Activity activity,int requestCode){
		Intent intent = new Intent(activity.getBaseContext(),
				MyChildrenActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_children_layout);
		mActionBar.hide();
		titleModule = new TitleSecondModule(findViewById(R.id.title_container),
				this, null);
		titleModule.setActionTitle(getString(R.string.str_my_children));
		
		mListView = (ListView)findViewById(R.id.listView1);
		adapter = new MyChildrenAdapter(this);
		mListView.setAdapter(adapter);
	}

	private void initView() {
	}

}
