/*
 * Reuses the shared publish layout for a text-only diary by hiding the title, media, time and
 * class controls. send checks that text was entered, then doSend saves a DiaryEntity stamped with
 * the current time into the local WorkDiaryTable, shows a toast, and closes the host. No network
 * service is used, so isCurrentService claims none and the callback does nothing.
 */
package com.dravivan.school.schoolcalendar.diary;

import android.view.View;
import android.widget.Toast;

import com.dravivan.basePro.module.baseUI.PublishBaseFragment;
import com.dravivan.basePro.service.database.WorkDiaryTable;
import com.dravivan.basePro.service.entity.DiaryEntity;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.StringCommonUtil;

public class WorkDiaryPublishFragment extends PublishBaseFragment{
	
	@Override
    public int getLayoutRes() {
        return R.layout.fragment_publish_school;
    }
	
	@Override
	protected void setViewVisiable() {
		mTitle.setVisibility(View.GONE);
		mAudioItem.setVisibility(View.GONE);
		mVideoItem.setVisibility(View.GONE);
		mChooseImg.setVisibility(View.GONE);
		mChooseCamera.setVisibility(View.GONE);
		mChooseVedio.setVisibility(View.GONE);
		mChooseAudio.setVisibility(View.GONE);
		mChooseTime.setVisibility(View.GONE);
		mChooseClass.setVisibility(View.GONE);
		mMediaChoose.setVisibility(View.GONE);		
	}

	@Override
	protected boolean isContentValidate() {
		boolean result = true;
		// Empty text opens a one-button dialog and blocks the save.
		if (StringCommonUtil.isTextEmpte(mContant)) {
			DialogUtil.showOneButtonDialog(getActivity(), new DialogUtil.DialogParams(null, getString(R.string.str_diary_no_input), null));
			result = false ;
		}
		return result;
	}
	
	@Override
	public void send() {
		if(isContentValidate()){
			doSend() ;
		}
	}

	@Override
	public void doSend() {
		DiaryEntity item = new DiaryEntity();
		item.setContext(mContant.getText().toString());
		// Stored as a decimal string of the current time; WorkDiaryAdapter parses it back with
		// Long.valueOf.
		item.setTime(String.valueOf(DateUtil.currentTime()));
		WorkDiaryTable.getInstance().insert(item);
		Toast.makeText(getActivity(), R.string.pub_diary_ok, Toast.LENGTH_SHORT).show();
		getActivity().finish();
	}

	@Override
	public boolean isCurrentService(int serviceId) {
		// Saving is local only, so no service callback is ever treated as this fragment's.
		return false;
	}

	@Override
	protected void callBackInUiImpl(Object object, int serviceId, int funcId, String errorDesc) {
		
		
	}
}
