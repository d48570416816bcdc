/*
 * Publishing screen for an organisation article. It reads the organisation id from the launching
 * intent and checks that a title is present, along with either body text or an attached file. It
 * then splits the text into an abstract and a body and sends both through the organize service.
 * The reply for function 5 either confirms and closes the activity or shows the error.
 */
package com.dravivan.org;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dravivan.basePro.module.baseUI.PublishBaseFragment;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.util.StringCommonUtil;

/**
 * 发表组织文章Fragment.
 */
public class PubOrgContentFragment extends PublishBaseFragment {

	public static final String WORK_ID = "strWorkId";

	/**
	 * A text of up to CONTENT_HEAD_MAX characters goes entirely into the abstract; a longer text
	 * gives only its first CONTENT_HEAD_LENGTH characters to it.
	 */
	public static final int CONTENT_HEAD_LENGTH = 40;
	public static final int CONTENT_HEAD_MAX = 45;

	private String mOrgId;

	@Override
	public boolean isCurrentService(int serviceId) {
		
		return serviceId == 32;
	}

	@Override
	protected void setViewVisiable() {
		// Replacing the filters with an Integer.MAX_VALUE length filter drops any shorter length
		// cap on the body field.
		InputFilter[] filters = {new InputFilter.LengthFilter(Integer.MAX_VALUE)};
		mContant.setFilters(filters);
		mChooseClass.setVisibility(View.GONE);
		// 获取文章对应的组织ID
		mOrgId = getActivity().getIntent().getStringExtra(WORK_ID);
	}

	@Override
	protected boolean isContentValidate() {
		boolean valid = true;
		if (StringCommonUtil.isTextEmpte(mTitle)) {
			showAlertConfirmTip(getResources().getString(R.string.no_content_org_title), null);
			valid = false;
			
		}else if(StringCommonUtil.isTextEmpte(mContant) && mSendTempFileList.size() == 0) {
			showAlertConfirmTip(getResources().getString(R.string.no_content_org), null);
			valid = false;
		}
		return valid;
	}

	@Override
	protected void callBackInUiImpl(Object object, int serviceId, int funcId,
			String errorDesc) {
		switch (funcId) {
			case 5:
				// 发表文章请求回调
				if (TextUtils.isEmpty(errorDesc)) {
					Toast.makeText(getActivity(), R.string.org_content_pub_ok, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
				}else {
					// A non-empty errorDesc is read as a string resource id written in decimal.
					showAlertConfirmTip(getResources().getString(Integer.parseInt(errorDesc)),null);
				}
				break;
			
			default:
				break;
		}
	}

	@Override
	public boolean isHaveData() {
		return super.isHaveData();
	}

	@Override
	public void doSend() {

		String strTitle = mTitle.getText().toString();
		String strContent = mContant.getText().toString();
		String strAbstract = "";
		// Example: a 30-character text becomes the abstract and the body is null. A 100-character
		// text gives characters 0 to 39 as the abstract; with no text file, characters 40 to 99
		// become the body, and with mTextFile set the body is null. An empty text leaves the
		// abstract empty and the body as the empty string.
		if (!TextUtils.isEmpty(strContent)) {
			if (strContent.length() <= CONTENT_HEAD_MAX) {
				strAbstract = strContent;
				strContent = null;
			}else {
				strAbstract = strContent.substring(0,CONTENT_HEAD_LENGTH);
				if (mTextFile == null) {
					strContent = strContent.substring(CONTENT_HEAD_LENGTH);
				}else {
					strContent = null;
				}
			}
		}

		// Without a text file an empty file id is sent.
		ServiceManager.getInstance().getIOrganizeService().reqPubOrgnizationContent(
                mOrgId,strTitle,strAbstract,strContent,
                mTextFile == null ? "" : mTextFile.getFileId(),
                mSendTempFileList, mCallBack);

	}

	@Override
	protected void saveCallBackData(Object object, int serviceId, int funcId,
			String errorDesc) {
		super.saveCallBackData(object, serviceId, funcId, errorDesc);
	}
	
	
}
