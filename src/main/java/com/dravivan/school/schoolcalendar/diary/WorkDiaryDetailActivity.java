/*
 * Edits one diary entry received as the serialized "DIARY" extra. The screen shows its text and
 * date, and the title's right action writes the edited text back through WorkDiaryTable.update and
 * closes. Because the entry is a deserialized copy, storage is the only way the change reaches the
 * list, which reloads on resume.
 */
package com.dravivan.school.schoolcalendar.diary;

import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.database.WorkDiaryTable;
import com.dravivan.basePro.service.entity.DiaryEntity;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;

public final class WorkDiaryDetailActivity extends SecondaryActivity {
	public static final String DIARY = "DIARY";
	private EditText detail;
	private DiaryEntity item ;
	private TitleSecondModule titleModule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary_detail_layout);
		mActionBar.hide();
		titleModule = new TitleSecondModule(findViewById(R.id.title_container), this, null);
		titleModule.setActionTitle(getString(R.string.str_diary_detail));
		titleModule.setRightLabel(getString(R.string.app_comple));
		item = (DiaryEntity)getIntent().getSerializableExtra(DIARY);
		detail = (EditText)findViewById(R.id.diary_detail);
		TextView time = (TextView)findViewById(R.id.diary_detail_time);
		detail.setText(item.getContext());
		// 0xff555555 and 0xff999999 are opaque ARGB greys for the text and date.
		detail.setTextColor(0xff555555);
		time.setText(DateUtil.format(item.getTime(), "yyyy-MM-dd"));
		time.setTextColor(0xff999999);
		// Puts the cursor after the last character so typing continues at the end.
		Selection.setSelection(detail.getText(), detail.length());
	}

	
	public void onTitleRightClick(View v) {
		// Empty text is refused with a tip and nothing is saved. Otherwise the entry's text is
		// replaced, the table row is updated, and the screen closes.
		if (TextUtils.isEmpty(detail.getText())) {
			showTip(getString(R.string.str_diary_no_input));
		}else {
			if (item != null) {
				item.setContext(detail.getText().toString());
				WorkDiaryTable.getInstance().update(item);
				finish();
			}
		}
	}
}
