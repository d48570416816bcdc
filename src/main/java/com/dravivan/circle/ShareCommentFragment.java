package com.dravivan.circle;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dravivan.basePro.module.baseUI.PublishBaseFragment;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.util.StringCommonUtil;

/**
 * Comments on a share ("shareId" extra), or replies to a user of its comments ("toUser" extra,
 * 0 or absent for a plain comment). Text only: the first CONTENT_MAX_LENGTH characters are the
 * comment, any rest goes as its addition.
 */
public class ShareCommentFragment extends PublishBaseFragment {

    private String mShareId;

    private int mToUser;

    @Override
    protected void setViewVisiable() {
        mTitle.setVisibility(View.GONE);
        mChooseClass.setVisibility(View.GONE);
        mMediaChoose.setVisibility(View.GONE);
        mShareId = getActivity().getIntent().getStringExtra("shareId");
        mToUser = getActivity().getIntent().getIntExtra("toUser", 0);
        if (mToUser != 0) {
            mContant.setHint(getString(R.string.comment_reply_hint,
                    ServiceManager.getInstance().getICircleService().getUserNick(mToUser)));
        }
    }

    @Override
    protected boolean isContentValidate() {
        if (StringCommonUtil.isTextEmpte(mContant)) {
            showAlertConfirmTip(getString(R.string.no_content_comment), null);
            return false;
        }
        return true;
    }

    /**
     * A comment carries no file, so long text is never uploaded as one.
     */
    @Override
    protected int getMaxConentCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public void doSend() {
        String content = mContant.getText().toString();
        String addition = null;
        if (content.length() > CONTENT_MAX_LENGTH) {
            addition = content.substring(CONTENT_MAX_LENGTH);
            content = content.substring(0, CONTENT_MAX_LENGTH);
        }
        ServiceManager.getInstance().getICircleService()
                .reqComment(mShareId, content, addition, mToUser, mCallBack);
    }

    @Override
    public boolean isCurrentService(int serviceId) {
        return serviceId == 34;
    }

    @Override
    protected void callBackInUiImpl(Object object, int serviceId, int funcId, String errorDesc) {
        if (funcId != 17) {
            return;
        }
        if (TextUtils.isEmpty(errorDesc)) {
            Toast.makeText(getActivity(), R.string.comment_pub_ok, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            showAlertConfirmTip(getString(Integer.parseInt(errorDesc)), null);
        }
    }
}
