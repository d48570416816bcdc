/*
 * Shows one organization content item. viewData resolves the item by noticeId from the local
 * OrganizeContentTable. When it is absent, the page is hidden, a progress dialog is shown and the
 * organize service is asked for it, resuming in callback once the reply arrives.
 * showOrgContentDetail fills the publisher, time and attachment views, then showContent picks the
 * body from content plus a fetched addition, content plus a downloaded text file, or content
 * alone. Both asynchronous fetches re-enter through runOnUiThread before running showContent
 * again, and the title bar's right icon opens a menu whose single entry reports the content.
 */
package com.dravivan.org;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.database.org.OrganizeContentTable;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.DetailBaseActivitiy;
import com.dravivan.component.MediaViewFragment;
import com.dravivan.component.TextLinkHelper;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

/**
 * 组织动态详情页
 */
public class OrgContentDetailActivitiy extends DetailBaseActivitiy implements JBusiCallback, View.OnClickListener {


    /**
     * Intent extra keys written by the link launcher below and read back by
     * OrgContentDetailLinkActivity.initArgs.
     */
    public final static String LOGO = "LOGO";
    public final static String TITLE = "TITLE";
    public final static String LINK_URL = "LINK_URL";

    /**
     * SRC_FROM_NAME is also written by the content-id launcher and read in viewData into orgName.
     */
    public final static String SRC_FROM_NAME = "SRC_FROM_NAME";
    public final static String SRC_FROM_ID = "SRC_FROM_ID";

    protected final static String TAG = OrgContentDetailActivitiy.class.getSimpleName();
    protected String orgName;
    protected String orgId;
    protected String logo;
    protected String title;
    protected String linkUrl;

    /**
     * The content being shown. It stays null until it is found in the local table or re-read after
     * a successful service reply, and every later view update reads from it.
     */
    private OrganizeContent noticeEntity;

    /**
     * 跳转至链接详情界面
     */
    public static void actionLuanch(Context context, String title,String logo, String linkUrl,
                                    String sourceFromId,String sourceFromName) {

        // Although declared here, this overload starts OrgContentDetailLinkActivity, passing the
        // web link and its source organization as extras.
        context.startActivity(new Intent(context,
                OrgContentDetailLinkActivity.class)
                .putExtra(TITLE, title)
                .putExtra(LOGO, logo)
                .putExtra(LINK_URL, linkUrl)
                .putExtra(SRC_FROM_ID, sourceFromId)
                .putExtra(SRC_FROM_NAME, sourceFromName));

    }


    /**
     * Opens this page for a content id. The org name may be empty, since showOrgContentDetail then
     * falls back to the entity's own organization name.
     */
    public static void actionLuanch(Context context, String contentId, String orgName) {
        context.startActivity(new Intent(context,
                OrgContentDetailActivitiy.class)
                .putExtra("notice_Id", contentId)
                .putExtra(SRC_FROM_NAME, orgName));
    }
    private View rootView;
    /**
     * Starts at 1, and downloadContent is only called while it is below 2, so showContent requests
     * the addition at most once per activity instance. For example, after one request it reads 2,
     * and a reply with an empty addition makes showContent leave the text unchanged instead of
     * asking again.
     */
    private int contentDetailReqLimit = 1;


    @Override
    protected void initTitle() {
        titleModule.setActionTitle(getString(R.string.org_contentdetail_title));
        titleModule.setActionRightIcon(R.drawable.more);
        // The activity handles the right icon itself; the click arrives in onClick under
        // R.id.img_right.
        titleModule.setActionRightListener(this);
    }

    @Override
    protected int obtainLayoutRes() {
        return R.layout.activity_orgcon_detail_layout;
    }

    @Override
    protected void viewData() {
        rootView = findViewById(R.id.root_view);
        orgName = getIntent().getStringExtra(SRC_FROM_NAME);
        // orgName must be read before showOrgContentDetail, which replaces it only when it is
        // empty.
        showOrgContentDetail();

    }


    private void showOrgContentDetail() {

        // On the second pass from procQueryDetail the entity is usually already set, so the table
        // lookup and the request are skipped.
        if (noticeEntity == null) {
            noticeEntity = OrganizeContentTable.getInstance().queryContentsByContentId(noticeId);
            if (noticeEntity == null) {
                // The content stays hidden until the reply arrives: procQueryDetail shows it again
                // on success or closes the page on failure.
                rootView.setVisibility(View.GONE);
                showProgress(getString(R.string.load_wait));
                // The reply comes back to callback with service 32 and function 7, which routes it
                // to procQueryDetail.
                ServiceManager.getInstance().getIOrganizeService().reqGetContentDetail(noticeId, this);
                return;
            }
        }
        orgId = noticeEntity.getOrgnizeId();
        if (TextUtils.isEmpty(orgName)) {
            orgName = noticeEntity.getOrgnizeName();
        }
        LogUtil.printInfo(TAG, "viewData content Id ->" + noticeId + " orgName:" + orgName + " entity:" + noticeEntity);
        String contentFrom = getString(R.string.content_from, orgName);
        SpannableString ss = new SpannableString(contentFrom);
        // Only characters 0 to 5 of the formatted string are colored, so that string must be at
        // least five characters long or setSpan throws.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bind_cancel)), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mPublisher.setText(ss);
        mPublisher.setOnClickListener(this);
        mTime.setText(DateUtil.getDateByteTime(noticeEntity.getTimeStamp()));

        mFileList = noticeEntity.getAttachs();
        // The media fragment only receives a non-empty attachment list, so items without
        // attachments leave it untouched.
        if (mFileList != null && !mFileList.isEmpty()) {
            MediaViewFragment f = (MediaViewFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_media);
            f.setFileList(mFileList);
        }
        showContent();

    }

    @Override
    public void onClick(View v) {
        if (v == mPublisher) {
            OrgDetailActivity.actionLuanch(this, orgId);
        }else  if(v.getId() == R.id.item1){
            reportContent();
        }else if(v.getId() == R.id.img_right){
            String[] items = new String[]{getString(R.string.str_share_contextmenu2)};
            DialogUtil.showMenuDialog(this,new DialogUtil.DialogParams(this,items),true);
        }
    }

    private void showContent() {
        mTitle.setText(noticeEntity.getName());
        // A haveMore of 1 means the body continues in a separately fetched addition. Any other
        // value means extra text, if any, comes from the text file id in fContent.
        int flagContent = noticeEntity.getHaveMore();
        String fContent = noticeEntity.getfContent();
        String content = noticeEntity.getContent();
        String addtionContent = noticeEntity.getAddtion();
        new StringBuilder(content);
        if (flagContent == 1) {//有更多

            if (TextUtils.isEmpty(addtionContent)) {//附加描述为空
                if (contentDetailReqLimit < 2) {
                    downloadContent(noticeEntity.getContentId());
                    contentDetailReqLimit++;
                }
            } else {
                // The addition is appended directly after the content, and link detection runs
                // over the joined text.
                mTextConent.setText(TextLinkHelper.obtainShowText(content + addtionContent));
            }
        } else {//没有更多
            if (!TextUtils.isEmpty(noticeEntity.getfContent())) {//文本文件存在
                // The file is read under its derived text name, the same name downloadContentFile
                // writes to, so the showContent call after a finished download takes this branch.
                if (FileUtil.txtExist(fContent)) {//本地已下载
                    mTextConent.setText(TextLinkHelper.obtainShowText(content + FileUtil.readTxtFileContent(FileUtil.getTxtName(fContent), false)));
                } else {
                    // On success the download callback runs showContent again. On failure the body
                    // text view is left as it was.
                    downloadContentFile(fContent);
                }
            } else {
                mTextConent.setText(TextLinkHelper.obtainShowText(content));
            }
        }
    }


    /**
     * Fetches the extra text for a content id. The reply object's string form becomes the
     * addition, and showContent runs again, now taking the non-empty addition branch.
     */
    private void downloadContent(String circleId) {
        ServiceManager.getInstance().getIOrganizeService().reqGetContentDetail(circleId, new JBusiCallback() {

            @Override
            public void callback(Object object, int serviceId, int funcId, String errorDesc) {
                if (TextUtils.isEmpty(errorDesc)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (noticeEntity != null) {
                                // A null reply becomes an empty addition, so showContent still
                                // sees it as missing and, with the request limit used up, shows
                                // nothing new.
                                String s = object == null ? "" : object.toString();
                                noticeEntity.setAddtion(s);
                                showContent();
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (noticeEntity != null) {
                                // On error only the plain content is shown, followed by a failure
                                // tip.
                                mTextConent.setText(TextLinkHelper.obtainShowText(noticeEntity.getContent()));
                            }
                            showTip(getString(R.string.str_orgdetail_failure));
                        }
                    });
                }
            }
        });
    }

    private void downloadContentFile(String fileId) {
        String url = FileUpDownUtil.getDownloadUrl(fileId, 7, "", 2);
        // The target path is the file store entry named by the id's text name, which is what
        // showContent checks with FileUtil.txtExist.
        String path = FileUtil.getFileByName(FileUtil.getTxtName(fileId)).getAbsolutePath();
        FHttpUtil.getInstance().download(fileId, path, url, null, new FHttpCallback() {

            @Override
            public void callback(boolean upload, String fileId, String errorDesc) {
                // Download errors are dropped; only a success triggers another showContent.
                if (TextUtils.isEmpty(errorDesc)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showContent();
                        }
                    });
                }
            }
        }, false);
    }

    @Override
    protected boolean isCurrentTextFile(String fileId) {
        // True only for the id of this item's text file, and false before the entity is loaded.
        return noticeEntity != null && fileId.equals(noticeEntity.getfContent());
    }


    protected void reportContent(){
        // Reports the current content; the reply reaches callback as function 32.
        ServiceManager.getInstance().getIOrganizeService().reqOrgContnetJubao(orgId,noticeId,this);
    };

    @Override
    protected void uploadReadReport(){

    }

    @Override
    public void callback(Object object, final int serviceId, final int funcId, final String errorDesc) {
        // Service replies are moved to the UI thread because both handlers touch views and
        // dialogs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 32: 组织服务；7: 内容详情，32: 举报内容
                if (serviceId == 32) {
                    if (funcId == 7) {
                        procQueryDetail(errorDesc);
                    }else if(funcId == 32){
                        procContentJubao(errorDesc);
                    }

                }
            }
        });

    }

    private void procQueryDetail(String errorDesc) {
        // After a successful reply the entity is re-read from the local table so that
        // showOrgContentDetail finds it. An entity that is already set is kept.
        if (noticeEntity == null && TextUtils.isEmpty(errorDesc)) {
            noticeEntity = OrganizeContentTable.getInstance().queryContentsByContentId(noticeId);
        }
        // The progress dialog opened in showOrgContentDetail is closed on both outcomes.
        dismissProgress();


        if (TextUtils.isEmpty(errorDesc)) {
            rootView.setVisibility(View.VISIBLE);
            showOrgContentDetail();
            uploadReadReport();
        } else {
            // A failed load leaves nothing to show, so the page finishes when the error dialog is
            // dismissed.
            DialogUtil.showOneButtonDialog(OrgContentDetailActivitiy.this, new DialogUtil.DialogParams(null,
                    getString(R.string.str_orgdetail_failure),
                    null,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    }));
        }
    }

    private void procContentJubao(String errorDesc){
        if(TextUtils.isEmpty(errorDesc)){
            showTip(getString(R.string.str_share_report_ok));
       }else{
            // On error, errorDesc is parsed as a string resource id, so it must hold a decimal
            // integer or parseInt throws.
            showTip(getString(Integer.parseInt(errorDesc)));
       }
    }

}
