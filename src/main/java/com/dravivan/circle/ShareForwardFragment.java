package com.dravivan.circle;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dravivan.basePro.module.baseUI.PublishBaseFragment;
import com.dravivan.basePro.service.entity.circle.ShareCircleEntity;
import com.dravivan.basePro.service.impl.ServiceManager;

/**
 * Forwards an organisation's link into the share circle with the user's own words. The link comes
 * in the extras ComponentUtil.startForwardComponent sets (TITLE, LOGO, LINK_URL, SRC_FROM_ID,
 * SRC_FROM_NAME).
 */
public class ShareForwardFragment extends PublishBaseFragment {

    @Override
    protected void setViewVisiable() {
        mTitle.setVisibility(View.GONE);
        mChooseClass.setVisibility(View.GONE);
        mMediaChoose.setVisibility(View.GONE);
        mContant.setHint(R.string.forward_hint);
    }

    /**
     * The own words are optional.
     */
    @Override
    protected boolean isContentValidate() {
        return true;
    }

    /**
     * A forward carries no file, so its words are never uploaded as one.
     */
    @Override
    protected int getMaxConentCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public void doSend() {
        Intent intent = getActivity().getIntent();
        ServiceManager.getInstance().getICircleService().forwardJson(
                mContant.getText().toString(),
                intent.getStringExtra("TITLE"),
                intent.getStringExtra("LOGO"),
                intent.getStringExtra("LINK_URL"),
                ShareCircleEntity.ShareFromType.TYPE_ORG_CONTENT,
                intent.getStringExtra("SRC_FROM_ID"),
                intent.getStringExtra("SRC_FROM_NAME"),
                mCallBack);
    }

    @Override
    public boolean isCurrentService(int serviceId) {
        return serviceId == 34;
    }

    @Override
    protected void callBackInUiImpl(Object object, int serviceId, int funcId, String errorDesc) {
        if (funcId != 9) {
            return;
        }
        if (TextUtils.isEmpty(errorDesc)) {
            Toast.makeText(getActivity(), R.string.str_share_forward_ok, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            showAlertConfirmTip(getString(Integer.parseInt(errorDesc)), null);
        }
    }
}
