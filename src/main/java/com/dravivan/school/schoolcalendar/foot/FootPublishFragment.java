/*
 * Publishes a footprint entry made of text, attachments and the current map location, using the
 * publishing screen from PublishBaseFragment. During view setup it hides the title and class
 * chooser, loads the signed-in user and starts location updates. Each location fix is copied into
 * loc under lock. isContentValidate must pass before doSend runs. doSend fills the reused
 * mFootEntity and posts it to the school service, and the reply comes back through
 * callBackInUiImpl for function 37.
 */
package com.dravivan.school.schoolcalendar.foot;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dravivan.basePro.module.baseUI.PublishBaseFragment;
import com.dravivan.basePro.service.entity.school.FootEntity;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.bdmap.RMLocation;
import com.lanmenix.bdmap.RMMapManager;
import com.lanmenix.school.R;
import com.lanmenix.util.StringCommonUtil;

public class FootPublishFragment extends PublishBaseFragment implements RMMapManager.IRMLocationCallBack{

    private SchoolUser user = null;

    private RMLocation loc = new RMLocation();

    // guards loc, which is written from the location callback
    private byte[] lock = new byte[0];

    private FootEntity mFootEntity = new FootEntity();
    @Override
    protected void setViewVisiable() {
        mTitle.setVisibility(View.GONE);
        mChooseClass.setVisibility(View.GONE);
        user = ServiceManager.getInstance().getISchoolService().getSelfInfo();
        // The callback is registered before location starts, so it is already in place when the
        // first fix arrives.
        RMMapManager.getInstance().registLocatioCallBack(this);
        RMMapManager.getInstance().startLocation();
    }

    @Override
    public void onDestroy() {
        RMMapManager.getInstance().stopLocation();
        super.onDestroy();
    }

    @Override
    protected boolean isContentValidate() {

        if(StringCommonUtil.isTextEmpte(mContant) && mSendTempFileList.size() == 0){
            showAlertConfirmTip(getResources().getString(R.string.no_content_foot),null);
            return false;
        }

        // A send is refused only when both coordinates are zero or negative. For example, 0/0 with
        // no fix is rejected, but 30/-90 passes because only one of them is not positive.
        if(loc.getLatitude() <= 0 && loc.getLongitude() <=0){
            showAlertConfirmTip(getResources().getString(R.string.no_loc_foot),null);
            return false;
        }

        // The null check comes first, so getUserId is never called on a null user. A user who is
        // not a parent, student or teacher gets -1 and is refused without a tip.
        if(user == null || getUserId() == -1){
            return false;
        }
        return true;
    }

    @Override
    public void doSend() {
        int userId = getUserId();
        mFootEntity.setUserId(userId);
        mFootEntity.setName("");
        // Copying under the lock keeps latitude, longitude and address from the same fix, even if
        // onReceiveLocation runs at the same time.
        synchronized (lock){
            mFootEntity.setLatitude(String.valueOf(loc.getLatitude()));
            mFootEntity.setLongtitude(String.valueOf(loc.getLongitude()));
            mFootEntity.setAddress(loc.getAddress());
        }

        String strContent = mContant.getText().toString();
        // When mTextFile is set, the entity carries only the first 140 characters and refers to
        // the full text by file id. This requires the text to have at least 140 characters, or
        // substring throws.
        if(mTextFile != null){
            mFootEntity.setContent(strContent.substring(0, 140));
            mFootEntity.setFileId(mTextFile.getFileId());
        }else{
            mFootEntity.setContent(strContent);
        }

        // mFootEntity is reused across sends, so its attachments are cleared first to avoid
        // duplicating them on a second send.
        mFootEntity.getAttachs().clear();
        mFootEntity.getAttachs().addAll(mSendTempFileList);

        ServiceManager.getInstance().getISchoolService().reqFootNewJson(mFootEntity,mCallBack);

    }

    private int getUserId(){

        // Parent, student and teacher all map to the same user id, and -1 marks any other role.
        return user.isParent() ? user.getUserId() : user.isStudent() ? user.getUserId() : user.isTeacher() ? user.getUserId():-1;

    }

    @Override
    public boolean isCurrentService(int serviceId) {
        return serviceId == 129;
    }

    @Override
    protected void callBackInUiImpl(Object object, int serviceId, int funcId, String errorDesc) {
        switch (funcId){
            case 37:
                if(TextUtils.isEmpty(errorDesc)){
                    Toast.makeText(getActivity(),R.string.pub_foot_ok,Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }else{
                    // errorDesc carries a string resource id as decimal text, which is parsed and
                    // looked up to build the message.
                    showAlertConfirmTip(getResources().getString(Integer.parseInt(errorDesc)),null);
                }
                break;
        }
    }

    @Override
    protected void saveCallBackData(Object object, int serviceId, int funcId, String errorDesc) {
        switch (funcId){
            case 37:
                if(object != null && object instanceof FootEntity){
                }
                break;
        }
    }


    /**
     * The fix is copied field by field into this fragment's own loc instead of keeping the passed
     * object.
     */
    @Override
    public void onReceiveLocation(RMLocation location) {
        synchronized (lock){
            loc.setLatitude(location.getLatitude());
            loc.setLongitude(location.getLongitude());
            loc.setAddress(location.getAddress());
        }
    }
}
