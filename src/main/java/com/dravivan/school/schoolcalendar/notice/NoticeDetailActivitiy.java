/*
 * Shows a single notice read from NoticeTable inside the DetailBaseActivitiy layout. viewData
 * fills the title, text, time, publisher label and the media fragment. When the notice's text
 * lives in a file that is not cached yet, the text view is hidden while downTxtLoadFile fetches
 * it. isCurrentTextFile reports whether a given file id is this notice's text file.
 * uploadReadReport sends a read receipt only when the notice asks for one.
 */
package com.dravivan.school.schoolcalendar.notice;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dravivan.basePro.service.database.school.NoticeTable;
import com.dravivan.basePro.service.entity.school.NoticeEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.DetailBaseActivitiy;
import com.dravivan.component.MediaViewFragment;
import com.dravivan.component.TextLinkHelper;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;

public class NoticeDetailActivitiy extends DetailBaseActivitiy {

    protected static final String TAG = NoticeActivitiy.class.getSimpleName();

    public static final String NOTICE_ID = "notice_Id";

    private NoticeEntity noticeEntity;

    /**
     * Starts the screen without asking for a result, unlike the list screen, which uses a request
     * code to reload on return.
     */
    public static void actionLuanch(Activity activity , String noticeId){
        activity.startActivity(new Intent(activity.getBaseContext(), NoticeDetailActivitiy.class).putExtra(NOTICE_ID,noticeId));
    }

    @Override
    protected void initTitle() {
        titleModule.setActionTitle(getString(R.string.notice_title));
    }

    @Override
    protected int obtainLayoutRes() {
        return R.layout.activity_notice_detail_layout;
    }

    @Override
    protected void viewData() {
        noticeEntity = NoticeTable.getInstance().queryNoticeById(noticeId);
        mFileList = noticeEntity.getAttachs();
        mTitle.setText(noticeEntity.getNoticeName());
        // An empty fileId means the notice text is stored inline. Otherwise it is read from a text
        // file, which is downloaded first when it is not cached.
        if (TextUtils.isEmpty(noticeEntity.getFileId())){
            mTextConent.setText(TextLinkHelper.obtainShowText(noticeEntity.getNoticeContent()));
        }else{
            if(!FileUtil.txtExist(noticeEntity.getFileId())) {
                mTextConent.setVisibility(View.GONE);
                downTxtLoadFile(noticeEntity.getFileId());
            }else{
                mTextConent.setText(TextLinkHelper.obtainShowText(readTxt(noticeEntity.getFileId())));
            }
        }
        mTime.setText(DateUtil.formatYMDHMA(noticeEntity.getNoticeTimestamp()));
        // Scope 0 shows the school label, and any other scope shows the class label.
        if(noticeEntity.getScope()==0){
            mPublisher.setText(R.string.notice_school);
        }else{
            mPublisher.setText(R.string.notice_class);
        }

        // The media fragment receives the attachment list only when there is at least one
        // attachment.
        if(noticeEntity.getAttachs().size() > 0){
            MediaViewFragment f = (MediaViewFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_media);
            f.setFileList(mFileList);
        }
    }

    @Override
    protected boolean isCurrentTextFile(String fileId) {
        // The null check covers calls that arrive after onDestroy has cleared noticeEntity.
        return noticeEntity != null && fileId.equals(noticeEntity.getFileId());
    }

    @Override
    protected void onDestroy() {
        noticeEntity = null;
        super.onDestroy();
    }

    @Override
    protected void uploadReadReport() {
        // A receipt is sent only when getReceipt() is 1. Scope 1 sends a class receipt that
        // includes the class id, and any other scope sends a school receipt. No callback is passed
        // in either case.
        if(1 == noticeEntity.getReceipt()){
            if(1 == noticeEntity.getScope()){
                ServiceManager.getInstance().getISchoolService().reqClassNoticeReceiptJson(noticeEntity.getNoticeId(),noticeEntity.getSchoolId(),noticeEntity.getClassId(),null);
            }else{
                ServiceManager.getInstance().getISchoolService().reqSchoolNoticeReceiptJson(noticeEntity.getNoticeId(),noticeEntity.getSchoolId(),null);
            }
        }
    }
}
