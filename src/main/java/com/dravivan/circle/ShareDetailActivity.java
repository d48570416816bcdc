/*
 * Shows one circle share in full with its comment thread below it. onCreate reads the share id
 * from the launching intent, loads the share from ShareTable and binds it into a header view added
 * to a pull-to-refresh list. It then sets CircleCommentAdapter on that list and asks the circle
 * service for the first page of comments. Comment pages arrive through callback, and single pushed
 * comments arrive through notify. Both feed mData, which holds every comment received and is
 * checked for duplicate ids, and mDataView, the non-deleted subset shown by the adapter. Praise,
 * delete, report and forward requests also answer through callback, which runs its handling on the
 * UI thread.
 */
package com.dravivan.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.module.baseUI.PicsGridAdapter;
import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.circle.ShareTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.circle.ShareCircleEntity;
import com.dravivan.basePro.service.entity.circle.ShareComment;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ComponentUtil;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.component.HeadView;
import com.dravivan.component.LinkHelperMethod;
import com.dravivan.component.MaxGridView;
import com.dravivan.component.TextLinkHelper;
import com.dravivan.component.TitleModule;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener, its own service notifier and callback target, and its
 * own media download callback, so service calls below pass `this`.
 */
public class ShareDetailActivity extends BaseActivity implements
        View.OnClickListener, JBusiNotifier, JBusiCallback,
        MediaFileHelper.FileDownLoadCallback {


    protected static final String TAG = ShareDetailActivity.class
            .getSimpleName();
    /**
     * Number of body lines shown while collapsed; showContent applies it whenever expand is false.
     */
    private static final int MAX_LINES = 3;
    /**
     * Intent extra key carrying the share id; both launchers put it and onCreate reads it back.
     */
    public static final String SHAREDATA = "share_id";
    /**
     * Request code used by the two-argument launcher, so the caller's onActivityResult can tell
     * this screen's result apart.
     */
    protected static final int MSG_SHARE_DETAIL = 10001;

    /**
     * Passed to the PicsGridAdapter constructor when the multi-picture grid gets its first
     * adapter.
     */
    private int picsWidthPadding = 90;

    /**
     * Runs in PULL_FROM_END mode, so only a pull up at the bottom fires, and that loads the next
     * page of comments.
     */
    private PullToRefreshListView pullListView;

    /**
     * Inner ListView of pullListView; it holds the share header and the comment adapter.
     */
    private ListView refreshListView;
    private CircleCommentAdapter commentAdapter;
    /**
     * Views of the share header, filled by hand in initViews; the praise, comment and forward
     * views come from the activity layout instead.
     */
    private CircleMainAdapter.ViewHolder holder;

    /**
     * Loaded once in onCreate and null when ShareTable has no row for the id, which is why most
     * handlers check it first.
     */
    private ShareCircleEntity shareEntity;
    /**
     * Every comment received, deleted ones included, in arrival order; it serves both the
     * duplicate check and the paging cursor.
     */
    private List<ShareComment> mData = new ArrayList<>();

    /**
     * Only the comments that isCommentCanShow accepts; this is the list handed to the adapter, and
     * comment deletion removes entries only from here.
     */
    private List<ShareComment> mDataView = new ArrayList<>();
    private TitleModule titleModule;
    private String shareId;
    /**
     * Whether the body text shows every line; ExpandEventListener flips it, and a failed body
     * download resets it to false.
     */
    private boolean expand = false;

    /**
     * Cleared when a praise or cancel request is sent and set back in updateFlagPariseMe, so taps
     * made before the reply arrives send nothing.
     */
    private boolean isPariseEventProc = true;


    /**
     * Text view in the header that checkEmptyTip switches between the no-comment label and the
     * comment heading.
     */
    private TextView emptyTip;


    /**
     * Created in onCreate with this activity as its download callback; it downloads, previews and
     * plays the attachments.
     */
    private MediaFileHelper mMediaFileHelper;



    /**
     * 进入该页面
     */
    public static void actionLuanch(Activity mine, String shareData) {
        // Uses MSG_SHARE_DETAIL as the request code, so the caller receives this screen's result
        // under that code.
        mine.startActivityForResult(new Intent(mine, ShareDetailActivity.class)
                .putExtra(SHAREDATA, shareData), MSG_SHARE_DETAIL);
    }

    /**
     * 进入该页面
     *
     */
    public static void actionLuanch(Activity context, String shareData, int reqCode) {
        // Same launch as above, but the caller picks the request code to match in its own
        // onActivityResult.
        context.startActivityForResult(new Intent(context, ShareDetailActivity.class).putExtra(SHAREDATA, shareData),reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_detail);

        shareId = getIntent().getStringExtra(SHAREDATA);
        // Can return null for an unknown id; showCircleDetail then leaves the header unbound and
        // the action handlers return early.
        shareEntity = ShareTable.getInstance().queryShareById(shareId);

        // The helper must exist before showCircleDetail, because binding images, video and audio
        // goes through it.
        mMediaFileHelper = new MediaFileHelper(this);
        mMediaFileHelper.setFileDownLoadCallback(this);

        initTitle();

        // initViews must run before showCircleDetail and loadCommentsData, since both use holder
        // and refreshListView.
        initViews();

        showCircleDetail();

        // The header was added in initViews before the adapter is set here, the order older
        // ListView versions require for header views.
        loadCommentsData();

        // Registered last, because notify touches commentAdapter, which loadCommentsData has just
        // created.
        registerPushReciver();
    }


    private void initTitle() {
        // The base activity's action bar is hidden and the TitleModule inside title_container
        // takes its place.
        mActionBar.hide();
        titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setActionTitle(getString(R.string.str_title_share_detail));
        titleModule.setActionLeftIcon(R.drawable.icon_back);
        // Routes title clicks to onClick, where left_img_event_layout finishes the activity.
        titleModule.setEvent(this);

    }



    private void initViews(){

        pullListView = (PullToRefreshListView) findViewById(R.id.detail_list);

        // Inflated without a parent because it becomes a list header at the end of initViews, so
        // the share scrolls together with its comments.
        View circleView = getLayoutInflater().inflate(
                R.layout.circle_detail_header, null);

        emptyTip = circleView.findViewById(R.id.detail_comment_diver);

        // Fills a CircleMainAdapter.ViewHolder by hand, so the same field names used elsewhere for
        // share items bind this single header.
        holder = new CircleMainAdapter.ViewHolder();

        holder.root = circleView.findViewById(R.id.item_root);

        holder.iconPhoto = circleView.findViewById(R.id.icon_list_photo);

        holder.name = circleView.findViewById(R.id.txt_name);

        holder.time = circleView.findViewById(R.id.txt_time);

        holder.deleteView = circleView.findViewById(R.id.delete);

        holder.shareTypePersonLayout = circleView
                .findViewById(R.id.share_type_person);

        holder.exp_text_view = circleView.findViewById(R.id.exp_text_view);

        holder.imgsView = circleView.findViewById(R.id.imgs);


        holder.img_layout = circleView.findViewById(R.id.img_layout);

        holder.img = circleView.findViewById(R.id.img);

        holder.play = circleView.findViewById(R.id.play);

        holder.audio_panel = circleView.findViewById(R.id.audio_panel);

        holder.ibtn_play_pause = circleView.findViewById(R.id.ibtn_play_pause);

        holder.tv_duration = circleView.findViewById(R.id.tv_duration);

        holder.audioPro = circleView.findViewById(R.id.seek);

        holder.shareTypeOrgLayout = circleView.findViewById(R.id.share_type_org);

        holder.zoomLayout = circleView.findViewById(R.id.zoom_layout);

        holder.logoZoomView = circleView.findViewById(R.id.logo_zoom);

        holder.logoTypeView = circleView.findViewById(R.id.logo);

        holder.contentView = circleView.findViewById(R.id.content_link);

        // These three are looked up in the activity's own layout, not in circleView.
        holder.pariseView = findViewById(R.id.parise_view);

        holder.commentView = findViewById(R.id.comment_view);

        holder.forwordView = findViewById(R.id.forward_view);

        // All four go to onClick, which dispatches on the view id.
        holder.pariseView.setOnClickListener(this);
        holder.commentView.setOnClickListener(this);
        holder.forwordView.setOnClickListener(this);
        holder.deleteView.setOnClickListener(this);

        // The pull-up handler requests the page after the last loaded comment index; the pull-down
        // handler does nothing.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullListView
                .setOnRefreshListener(mOnPullFeresh);

        refreshListView = pullListView.getRefreshableView();

        refreshListView.addHeaderView(circleView);

    }


    private void showDeleteStatus(){
        UserEntity selfEntity = ServiceManager.getInstance()
                .getIAuthService().getSelfInfo();
        if(selfEntity != null && selfEntity.getUserId() == shareEntity.getSponsorUserId()){
            holder.deleteView.setVisibility(View.VISIBLE);
        }
        else{
            holder.deleteView.setVisibility(View.INVISIBLE);
        }
    }

    private void loadCommentsData(){
        // menuListener receives the reply, copy and delete choices made on a comment row.
        commentAdapter = new CircleCommentAdapter(this,
                menuListener,this);
        refreshListView.setAdapter(commentAdapter);
        // Starts from index 0; the page comes back through callback, where the page branch removes
        // duplicates and appends it.
        ServiceManager.getInstance().getICircleService()
                .onPullToRefreshCommentDown(shareId, 0, this);
    }

    /**
     * Does nothing when shareEntity is null. Otherwise it binds avatar, time and name, then
     * branches on the share source: shares from organization content or activities show a
     * forwarded link card, and every other source shows personal text and attachments. It finishes
     * by setting the praise icon.
     */
    private void showCircleDetail(){
        if (shareEntity != null) {

            holder.iconPhoto.updateHead(shareEntity.getSponsorUserId(),
                    ServiceManager.getInstance()
                            .getIFriendService()
                            .getUserNick(shareEntity.getSponsorUserId()), true, false);

            // Shows the sponsor time as a relative "ago" string built from the app resources.
            holder.time.setText(DateUtil.getAgoTime(shareEntity.getSponsorTime(), getResources()));

            holder.name
                    .setTextColor(getResources()
                            .getColor(
                                    R.color.color_schoolcalenweek_bg));
            // The nickname is both the plain name and the argument of the organization link
            // template below.
            String showTitle = ServiceManager.getInstance()
                    .getIFriendService()
                    .getUserNick(shareEntity.getSponsorUserId());
            holder.name.setText(showTitle);

            int shareType = shareEntity.getFrom();

            if (shareType == ShareCircleEntity.ShareFromType.TYPE_ORG_CONTENT
                    || shareType == ShareCircleEntity.ShareFromType.TYPE_ORG_ACT) {
                holder.shareTypeOrgLayout.setVisibility(View.VISIBLE);
                holder.shareTypePersonLayout.setVisibility(View.GONE);
                holder.shareTypeOrgLayout.setOnClickListener(this);
                // Wraps the nickname in the share_type_link template, then colors from the first
                // occurrence of the str_dialog_capture text to the end. For example, a
                // 20-character result with that text at index 8 gets characters 8 to 19 colored.
                // If the text is not found, the name keeps the plain nickname set above.
                showTitle = getString(R.string.share_type_link,showTitle);
                SpannableString ss = new SpannableString(showTitle);
                int startIndex = ss.toString().indexOf(getString(R.string.str_dialog_capture));
                if(startIndex != -1){
                    ForegroundColorSpan fs1 = new ForegroundColorSpan(
                            getResources().getColor(R.color.pub_title_bg));
                    // INCLUSIVE_EXCLUSIVE only matters if text is later inserted at the span
                    // edges; the span covers the whole tail.
                    ss.setSpan(fs1, startIndex, showTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.name.setText(ss);
                }
                // Shows only the forwarded remark text; the link card itself is filled by
                // loadOrganizeShareData.
                showOrgContent(holder, shareEntity, 0);
                loadOrganizeShareData();
                // The forward action is offered only on organization shares; personal shares hide
                // it.
                showForwardViewStatus(true);
            } else {
                // Builds the personal body text and its more/shrink toggle before the attachment
                // area is chosen.
                showContent();
                holder.shareTypeOrgLayout.setVisibility(View.GONE);

                holder.shareTypePersonLayout.setVisibility(View.VISIBLE);
                showPersonCircleDetail();
                showForwardViewStatus(false);
            }
            showPariseStatus();
        }
    }

    private void showForwardViewStatus(boolean isShow){

        holder.forwordView.setVisibility(isShow ? View.VISIBLE:View.GONE);
    }


    /**
     * Uses the filled icon only when the flag equals STATUS_PARISED and the outline icon for any
     * other value; it runs again after each successful praise or cancel.
     */
    private void showPariseStatus(){
        int flagPariseMe = shareEntity.getFlagPariseme();
        ImageView pariseIcon = (ImageView) holder.pariseView
                .findViewById(R.id.parise_icon);
        if (flagPariseMe == ShareCircleEntity.PariseStatus.STATUS_PARISED) {
            pariseIcon.setImageResource(R.drawable.icon_circlemain_parise2);
        } else {
            pariseIcon.setImageResource(R.drawable.icon_circlemain_parise);
        }
    }


    /**
     * Chooses the attachment area from the first attachment alone. Type 2 gives the audio panel.
     * Type 1 with more than one attachment gives the grid; for example, three pictures show as a
     * grid of three. Any other case, such as one picture or a type 3 video, gives the single image
     * view.
     */
    private void showPersonCircleDetail() {

        // Clears tags left from an earlier bind before the chosen branch sets new ones.
        holder.audio_panel.setTag(null);
        holder.img_layout.setTag(null);


        FileParam file = getFirstFile(shareEntity);

        // No attachments: all three media areas are hidden and only the text remains.
        if (file == null) {
            holder.audio_panel.setVisibility(View.GONE);
            holder.img_layout.setVisibility(View.GONE);
            holder.imgsView.setVisibility(View.GONE);
            return;
        }
        if (2 == file.getFileType()) {
            // 语音
            showAudioItem(file);
        } else {
            // 视频或者图片
            int fileType = file.getFileType();

            // getAttaths is non-null here, because getFirstFile just returned an element of it.
            int fileCount = shareEntity.getAttaths().size();
            // Only the first attachment's type is checked, so a mixed list follows whatever type
            // comes first.
            if (fileType == 1
                    && fileCount > 1) {
                showMultiPicItem(shareEntity.getAttaths());
            } else {
                showSigalPicItem(file);
            }
        }
    }

    /**
     * Fills the link card with the share title and, when a logo id exists, downloads the logo into
     * logoZoomView. Without a logo it sets the text icons and hides the zoom area.
     */
    private void loadOrganizeShareData() {
        holder.zoomLayout.setVisibility(View.VISIBLE);

        holder.logoTypeView.setImageResource(R.drawable.icon_attach_logo);

        holder.logoTypeView.setVisibility(View.VISIBLE);



        String content = shareEntity.getTitle();
        holder.contentView.setText(content);
        FileParam file;

        FileParam logoFile = null;
        String logo = shareEntity.getLogo();

        if(!TextUtils.isEmpty(logo)){
            // The logo id is wrapped in a FileParam of type 1, so the helper loads it as an image.
            logoFile = new FileParam();
            logoFile.setFileType(1);
            logoFile.setFileId(logo);
        }
        file = logoFile;

        // An empty or null logo id leaves file null, which takes this text-only branch.
        if(file == null){
            holder.logoTypeView.setImageResource(R.drawable.icon_txt);
            holder.logoZoomView.setImageResource(R.drawable.pic_txt_default);
            holder.zoomLayout.setVisibility(View.GONE);
        }else{
            holder.contentView.setText(content);

            if(1 == file.getFileType()){
                holder.logoTypeView.setVisibility(View.GONE);
                // The color resource is the placeholder shown until the logo download finishes.
                mMediaFileHelper.showFileParamDownload(file, holder.logoZoomView, 0,
                        R.color.color_timer_txt,false);
            }
            return;
        }
    }


    /**
     * Shows only the trimmed forwarded remark, passed through TextLinkHelper so links become
     * clickable through LinkHelperMethod. The more/shrink toggle is hidden here, and the whole
     * expandable block is hidden when there is no remark.
     */
    private void showOrgContent(final CircleMainAdapter.ViewHolder holder,
                                ShareCircleEntity milepostEntity, int position) {

        final TextView textView = holder.exp_text_view
                .findViewById(R.id.expandable_text);
        TextView expandView = holder.exp_text_view
                .findViewById(R.id.expand_collapse);

        // Clears any tag left on the shared text view from an earlier bind.
        textView.setTag(null);

        String forwardTitle = milepostEntity.getForwardTitle();//转发带的文字
        if (!TextUtils.isEmpty(forwardTitle)) {
            forwardTitle = forwardTitle.trim();
            textView.setText(TextLinkHelper.obtainShowText(forwardTitle));
            holder.exp_text_view.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            expandView.setVisibility(View.GONE);
            textView.setMovementMethod(LinkHelperMethod.getInstance());
        } else {
            holder.exp_text_view.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the personal body from the title plus either pContent (when flagContent is 1) or the
     * text of a local txt file named after fContent. The two parts are joined with no separator,
     * so title "Trip" and body "Day one" give "TripDay one". It is called again after a body fetch
     * or download, and on every expand toggle.
     */
    private void showContent() {

        final TextView textView = holder.exp_text_view
                .findViewById(R.id.expandable_text);
        final TextView expandView = holder.exp_text_view
                .findViewById(R.id.expand_collapse);
        final int flagContent = shareEntity.getFlagContent();
        final String fContent = shareEntity.getfContnet();

        // The toggle appears whenever more body may exist, even before it is loaded, so a tap can
        // start the fetch.
        if(flagContent == 1 || !TextUtils.isEmpty(fContent)){
            expandView.setVisibility(View.VISIBLE);
        }else{
            expandView.setVisibility(View.GONE);
        }

        String title = shareEntity.getTitle();


        // With no title and no body source, the whole expandable block is hidden and nothing else
        // is set.
        if ((!TextUtils.isEmpty(title))
                || flagContent == 1
                || !TextUtils.isEmpty(fContent)) {
            textView.setVisibility(View.VISIBLE);
            textView.setMovementMethod(LinkHelperMethod.getInstance());
        } else {
            holder.exp_text_view.setVisibility(View.GONE);
            return;
        }

        holder.exp_text_view.setVisibility(View.VISIBLE);


        StringBuilder showContent = new StringBuilder(title == null ? "" : title);

        // With flag 1 the body is appended only once it has been fetched; before that only the
        // title shows.
        if (flagContent == 1) {

            if (!TextUtils.isEmpty(shareEntity.getpContent()))
                showContent.append(shareEntity.getpContent());

        } else if (!TextUtils.isEmpty(fContent)
                && FileUtil.txtExist(fContent)) {
            showContent.append(FileUtil.readTxtFileContent(FileUtil
                    .getTxtName(fContent)));

        }


        String showContentTmp = showContent.toString().trim();

        textView.setText(TextLinkHelper.obtainShowText(showContentTmp));

        // A fresh listener is set on each call, replacing the previous one.
        expandView.setOnClickListener(new ExpandEventListener());
        // The line check runs only when body text was actually appended, not when only the title
        // is shown.
        if ((!TextUtils.isEmpty(shareEntity.getpContent())
                && flagContent == 1)
                || (!TextUtils.isEmpty(fContent) && FileUtil
                .txtExist(fContent))) {

            textView.setMaxLines(Integer.MAX_VALUE);
            // A new listener is added on every showContent call that has body content. Each one
            // removes itself after its first pre-draw. It hides the toggle when the text fits
            // in 3 lines, which must agree with MAX_LINES.
            textView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            textView.getViewTreeObserver().removeOnPreDrawListener(this);
                            final int lineCount = textView.getLineCount();

                            if (lineCount <= 3) {
                                expandView.setVisibility(View.GONE);
                            }
                            return true;
                        }
                    });
        }

        // expand decides both the line limit and the label. When true, all lines show with the
        // shrink label; when false, MAX_LINES lines show with the more label.
        if (expand) {
            textView.setMaxLines(Integer.MAX_VALUE);
            expandView.setText(getString(R.string.str_shrink));
        } else {
            textView.setMaxLines(MAX_LINES);
            expandView.setText(getString(R.string.str_more));
        }
    }

    /**
     * Opens the organization link screen, resolved by class name at run time, and passes the
     * title, logo, link and source id and name. Any exception, including a missing class, is
     * logged and nothing opens.
     */
    private void toOrgLinkDetail(ShareCircleEntity circleEntity){
        Intent intent = new Intent();
        try{
            intent.setClass(this,
                    Class.forName("com.dravivan.org.OrgContentDetailLinkActivity"));
            intent.putExtra("TITLE", circleEntity.getTitle())
                    .putExtra("LOGO", circleEntity.getLogo())
                    .putExtra("LINK_URL", circleEntity.getLink())
                    .putExtra("SRC_FROM_ID",circleEntity.getFromNo())
                    .putExtra("SRC_FROM_NAME",circleEntity.getFromName());

            startActivity(intent);
        }catch (Exception e){
            LogUtil.d(TAG,"toOrgLinkDetail e:"+e);
        }
    }


    /**
     * The reply reaches callback as funcId 14, which stores the body in pContent and calls
     * showContent again.
     */
    private void downloadContent(String circleId) {
        ServiceManager.getInstance().getICircleService()
                .reqCircleContent(circleId, this);
    }

    /**
     * Saves the download under FileUtil.getTxtName(fileId), the same name showContent reads back.
     * ContentHttpCallback calls showContent again once the download succeeds.
     */
    private void downloadContentFile(String fileId) {
        String url = FileUpDownUtil.getDownloadUrl(fileId, 7, "",
                2);
        String path = FileUtil.getFileByName(FileUtil.getTxtName(fileId))
                .getAbsolutePath();
        FHttpUtil.getInstance().download(fileId, path, url, null,
                new ContentHttpCallback(), false);
    }


    /**
     * 语音类型展示
     */
    private void showAudioItem(FileParam file) {
        // Hides the image areas so only the audio panel shows.
        holder.imgsView.setVisibility(View.GONE);
        holder.img_layout.setVisibility(View.GONE);
        holder.audio_panel.setVisibility(View.VISIBLE);

        // Starts a download only when the audio is not on disk; the play button is wired either
        // way.
        if (!FileUtil.audioExist(file.getFileId())) {// 文件不存在
            mMediaFileHelper.downloadFile(file.getFileId(),
                    file.getFileType(), 0, true);
        }

        // 音频长度
        String fileDuration = DateUtil.format(file.getDuration() * 1000, "mm:ss");

        // The duration is in seconds and is scaled by 1000 to milliseconds before formatting with
        // the mm:ss pattern.
        holder.tv_duration.setText(fileDuration);

        holder.ibtn_play_pause.setOnClickListener(mOnclickListener);
        // The keyed tag stores the audio panel, so the click handler can find its seek bar, button
        // and duration views from the button alone.
        holder.ibtn_play_pause.setTag(0);
        holder.ibtn_play_pause.setTag(R.string.tab_mine,
                holder.audio_panel);
    }

    /**
     * 单图或视频类型展示
     */
    private void showSigalPicItem(FileParam file) {
        // Type 1 shows the picture with no play overlay. Type 3 shows it with the overlay and the
        // helper's final flag set. Other types show the empty layout.
        holder.audio_panel.setVisibility(View.GONE);
        holder.imgsView.setVisibility(View.GONE);
        holder.img_layout.setVisibility(View.VISIBLE);

        if (1 == file
                .getFileType()) {
            holder.play.setVisibility(View.GONE);
            // 显示图片
            mMediaFileHelper.showFileParamDownload(file,
                    holder.img, 0, R.drawable.icon_pic_load,false);

        } else if (3 == file
                .getFileType()) {

            holder.play.setVisibility(View.VISIBLE);
            mMediaFileHelper.showFileParamDownload(file,
                    holder.img, 0, R.drawable.icon_pic_load,true);
        }
        // A tap goes to mOnclickListener, which previews the picture or plays the video based on
        // the first attachment's type.
        holder.img_layout.setOnClickListener(mOnclickListener);
        holder.img_layout.setTag(0);
    }

    /**
     * 多图
     */
    private void showMultiPicItem(List<FileParam> files) {
        holder.audio_panel.setVisibility(View.GONE);
        holder.img_layout.setVisibility(View.GONE);
        holder.imgsView.setVisibility(View.VISIBLE);

        // Reuses the grid's existing adapter when there is one, and creates one only on the first
        // bind.
        PicsGridAdapter picsAdapter = (PicsGridAdapter) holder.imgsView
                .getAdapter();

        if (picsAdapter == null) {
            picsAdapter = new PicsGridAdapter(
                    this, picsWidthPadding);
        }
        holder.imgsView.setAdapter(picsAdapter);
        // A tap previews the whole attachment list, starting at the tapped position.
        holder.imgsView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        mMediaFileHelper.imgPreview(shareEntity.getAttaths(), position,
                                2);
                    }
                });

        // Data is set after the adapter is attached, so the grid shows the new list.
        picsAdapter.setDataSource(files);

    }

    /**
     * Returns the first attachment, or null when the list is null or empty; callers treat null as
     * "no media".
     */
    private FileParam getFirstFile(ShareCircleEntity work) {

        FileParam firstFile = null;

        List<FileParam> att = work.getAttaths();

        if (att != null && !att.isEmpty()) {
            firstFile = att.get(0);
        }
        return firstFile;
    }


    /**
     * Dispatches clicks on the title back view, the praise, comment, forward and delete views, and
     * the organization card.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_img_event_layout) {// 返回按钮
            finish();
        } else if (id == R.id.parise_view) {
            procPariseEvent();
        } else if (id == R.id.comment_view) {
            procCommentEvent();
        } else if (id == R.id.forward_view) {
            procForwardEvent();
        } else if (id == R.id.delete) {
            showDelReportDialog();
        } else if (id == R.id.share_type_org) {
            toOrgLinkDetail(shareEntity);
        }
    }

    /**
     * 删除，举报
     */
    private void showDelReportDialog() {
        if (shareEntity == null) {
            return;
        }
        String[] menus = null;
        if(ServiceManager.getInstance()
                .getIAuthService().getSelfId() == shareEntity.getSponsorUserId()){
            menus = new String[]{getString(R.string.str_share_contextmenu2),
                    getString(R.string.str_del)};
        }else{
            menus = new String[]{getString(R.string.str_share_contextmenu2)};
        }

        DialogUtil.DialogParams params = new DialogUtil.DialogParams(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // item1 is the report entry for every user, and item2 appears only in the
                        // sponsor's two-entry menu.
                        if (v.getId() == R.id.item1) {
                            ServiceManager.getInstance()
                                    .getICircleService()
                                    .reportJson(shareEntity.getCircleId(),ShareDetailActivity.this);

                        } else if (v.getId() == R.id.item2) {
                            ServiceManager.getInstance()
                                    .getICircleService()
                                    .delShareJson(shareEntity.getCircleId(),ShareDetailActivity.this);

                        }
                    }
                }, menus);
        DialogUtil.showMenuDialog(ShareDetailActivity.this,
                params, true);
    }

    /**
     * 回复事件
     */
    private void procReplyEvent(int pos) {
        // Opens the publish screen, resolved by class name, with PUB_TYPE 71 and the comment
        // author as toUser. Unlike procCommentEvent it is not started for a result. A missing
        // class is logged.
        try{
            ShareComment comment = commentAdapter.getItem(pos);
            if (comment != null) {
                int replyUserId = comment.getUserId();
                Intent intent = new Intent(ShareDetailActivity.this,
                        Class.forName("com.dravivan.mainPro.ui.pub.PublishActivity"));
                intent.putExtra("PUB_TYPE",
                        71);
                intent.putExtra("shareId", shareId);
                intent.putExtra("toUser", replyUserId);
                startActivity(intent);
            }
        }catch (ClassNotFoundException e){
            LogUtil.printInfo(TAG, e.toString());
        }

    }

    /**
     * 复制事件
     */
    private void procCopyEvent(int pos) {
        ShareComment comment = commentAdapter.getItem(pos);
        if (comment != null) {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies content plus addition, with a null addition counted as empty. When content
            // itself is null, the clipboard gets an empty string.
            cm.setText(comment.getContent() == null ? "" : comment.getContent() + (comment.getAddtion() == null ? "" : comment.getAddtion()));
            showTip(getString(R.string.str_copy_ok));
        }
    }

    /**
     * 删除
     */
    private void procDelCommentEvent(int pos) {
        // Needs both the comment and the share; the reply comes back as callback funcId 21, and
        // either missing value is only logged.
        ShareComment comment = commentAdapter.getItem(pos);
        if (comment != null && shareEntity != null) {
            ServiceManager.getInstance().getICircleService()
                    .reqDelComment(shareEntity.getCircleId(), comment.getCommentId(), this);
        } else {
            LogUtil.printInfo(TAG, "procDelCommentEvent comment is " + comment + "  circleEntity is " + shareEntity);
        }
    }


    /**
     * 点赞
     */
    private void procPariseEvent(){
        if (shareEntity == null) {
            return;
        }
        // The current flag picks the request: a share already praised gets cancelPraiseJson, and
        // any other state gets praiseJson.
        int flag = shareEntity.getFlagPariseme();
        // While a request is in flight the flag is false and taps are ignored; updateFlagPariseMe
        // sets it back.
        if(isPariseEventProc){
            isPariseEventProc = false;
            if(flag == ShareCircleEntity.PariseStatus.STATUS_PARISED){
                ServiceManager.getInstance()
                        .getICircleService()
                        .cancelPraiseJson(shareEntity.getCircleId(),
                        ServiceManager.getInstance()
                                .getIAuthService()
                                .getSelfId(), this);

            }else{
                ServiceManager.getInstance()
                        .getICircleService()
                        .praiseJson(shareEntity.getCircleId(),
                        ServiceManager.getInstance()
                                .getIAuthService()
                                .getSelfId(), this);
            }
        }

    }

    /**
     * 转发
     */
    private void procForwardEvent(){
        if (shareEntity == null) {
            return;
        }
        // Forwards the link card data; only organization shares show the forward view that leads
        // here.
        ComponentUtil.startForwardComponent(this,shareEntity.getTitle(),
                shareEntity.getLogo(),shareEntity.getLink(),
                shareEntity.getFromNo(),shareEntity.getFromName());
    }

    /**
     * 评论
     */

    private void procCommentEvent(){

        try{
            // Started with request code 9999, which onActivityResult matches to pass the share id
            // back to this screen's caller.
            Intent intent = new Intent(this, Class
                    .forName("com.dravivan.mainPro.ui.pub.PublishActivity"));
            intent.putExtra("PUB_TYPE",
                    71);
            intent.putExtra("shareId", shareId);
            startActivityForResult(intent,9999);
        }catch(ClassNotFoundException e){
            LogUtil.printInfo(TAG, e.toString());
        }

    }

    /**
     * 注冊服务的回调监听
     */
    private void registerPushReciver() {
        // Registers for four circle notifications and one friend notification.
        // unRegisterPushReciver must remove the same five, or the services keep calling a
        // destroyed activity.
        ServiceManager.getInstance().getICircleService()
                .registNotifier(18, this);
        ServiceManager.getInstance().getICircleService()
                .registNotifier(8, this);
        ServiceManager.getInstance().getICircleService()
                .registNotifier(65707, this);
        ServiceManager.getInstance().getICircleService().registNotifier(19, this);
        ServiceManager.getInstance().getIFriendService().registNotifier(11, this);
    }

    /**
     * 注销服务的回调监听
     */
    private void unRegisterPushReciver() {
        ServiceManager.getInstance().getICircleService()
                .unRegistNotifier(18, this);
        ServiceManager.getInstance().getIFriendService().unRegistNotifier(11,this);
        ServiceManager.getInstance().getICircleService()
                .unRegistNotifier(8, this);
        ServiceManager.getInstance().getICircleService()
                .unRegistNotifier(65707, this);
        ServiceManager.getInstance().getICircleService().unRegistNotifier(19, this);
    }


    @Override
    protected void onPause() {
        // Stops any audio started from the header when the screen leaves the foreground.
        if (mMediaFileHelper != null) {
            mMediaFileHelper.stopAudioPlay();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops both the notifier registrations and the pending service callbacks for this
        // instance before the views go away.
        unRegisterPushReciver();
        ServiceManager.getInstance().getICircleService().cleanCallBack(this);
        super.onDestroy();
    }

    @Override
    public void notify(final Object object, int serviceId, final int notifyId) {
        // The view work below is posted with runOnUiThread, so this method can be entered from any
        // thread.
        LogUtil.printInfo(TAG, "notify  serviceId:" + serviceId
                + "  notifyId:" + notifyId);
        // Friend-service notification 11 only redraws the comment rows and then returns.
        if(serviceId == 99 && notifyId == 11){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    commentAdapter.notifyDataSetChanged();
                }
            });
            return;
        }
        if (serviceId == 34) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (notifyId == 18 || notifyId == 65707) {// 评论信息
                        ShareComment comment = (ShareComment) object;
                        // Ignores comments for other shares, and every comment when the share was
                        // not found.
                        if (shareEntity != null && comment.getShareId().equals(shareEntity.getCircleId())) {
                            // A comment id already in mData means the push repeats one already
                            // received by paging or an earlier push.
                            if (isCommentExist(comment.getCommentId())) {//过滤重复消息
                                return;
                            }

                            // Only the next consecutive index is accepted. If the last stored
                            // index is 5, index 6 is appended and index 8 is dropped, leaving the
                            // gap for the pull-up paging to fill in order.
                            int max = getMaxCommentIndex();
                            if (comment.getIndex() != max + 1) {
                                //不做处理
                                return;
                            }
                            // Stored in mData even when deleted, so the index chain and the
                            // duplicate check still count it.
                            mData.add(comment);
                            if (isCommentCanShow(comment)) {
                                mDataView.add(comment);
                                commentAdapter.setDataSource(mDataView);
                                checkEmptyTip();
                            }
                            // When the comment is the current user's own, the list scrolls to the
                            // last row so it is visible.
                            if (comment.getUserId() == ServiceManager.getInstance()
                                    .getIAuthService().getSelfId()) {
                                refreshListView.setSelection(refreshListView.getCount() - 1);
                            }
                        }
                    } else if (notifyId == 19) {
                        // Notification 19 carries an addition for a comment already on screen.
                        procCommnetDetailCallback(object);
                    }
                }
            });
        }
    }



    @Override
    public void callback(final Object object, int serviceId, final int funcId,
                         final String errcode) {
        // Every branch below runs on the UI thread, and a non-empty errcode is a decimal string
        // resource id shown as a tip.
        LogUtil.printInfo(TAG, "callback  serviceId:" + serviceId
                + "  funcId:" + funcId);

        if (serviceId == 34) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both funcIds append a page; only 20 ends the pull-to-refresh spinner.
                    // Comments whose ids are already in mData are dropped, so a page of 10 with 2
                    // known ids appends 8 to mData and the non-deleted ones to mDataView.
                    if (funcId == 20 || funcId == 65737) {

                        if (funcId == 20) {
                            pullListView.onRefreshComplete();
                        }
                        if (TextUtils.isEmpty(errcode)) {
                            List<ShareComment> list = new ArrayList<ShareComment>();
                            for (ShareComment comment : (List<ShareComment>) object) {
                                if (!isCommentExist(comment.getCommentId())) {
                                    list.add(comment);
                                }
                            }
                            mData.addAll(list);
                            List<ShareComment> listViewTmp = new ArrayList<ShareComment>();
                            for (ShareComment comment : list) {
                                if (isCommentCanShow(comment)) {
                                    listViewTmp.add(comment);
                                }
                            }
                            mDataView.addAll(listViewTmp);
                            commentAdapter.setDataSource(mDataView);
                            checkEmptyTip();
                        } else {
                            showTip(getString(Integer
                                    .valueOf(errcode)));
                        }
                    } else if (funcId == 14) {// 获取正文

                        if (TextUtils.isEmpty(errcode)) {
                            // pair.second is the fetched body. It is stored in the entity so later
                            // showContent calls, including collapse, use it without fetching
                            // again.
                            Pair<String, String> pair = object == null ? null
                                    : (Pair<String, String>) object;
                            String content = pair.second == null ? null
                                    : pair.second.toString();
                            if (shareEntity != null) {
                                shareEntity.setpContent(content);
                                showContent();
                            }
                        } else {
                            // A failed fetch resets expand, so the next tap tries to expand again.
                            expand = false;
                        }


                    } else if (funcId == 6) {//点赞
                        // Praise and cancel share updateFlagPariseMe; only the flag value they
                        // pass differs.
                        updateFlagPariseMe(object, ShareCircleEntity.PariseStatus.STATUS_PARISED, errcode);
                    } else if (funcId == 7) {//取消点赞
                        updateFlagPariseMe(object, ShareCircleEntity.PariseStatus.STATUS_NO_PARISED, errcode);
                    }else if(funcId == 21){//删除评论
                        procCommnetDelCallback(object, errcode);
                    } else if (funcId == 2) {//删除分享

                        // The deleted share's id comes back as the result object and is handed to
                        // the caller by processDelCircle.
                        String circleId = object == null ? null : object.toString();

                        processDelCircle(circleId, errcode);
                    } else if (funcId == 24) {
                        processCircleJuBao(errcode);
                    }else if(funcId == 9){//转发
                        // Shows the success text on an empty errcode, and the errcode resource
                        // otherwise.
                        int errStr = TextUtils.isEmpty(errcode) ? R.string.str_share_forward_ok:Integer.parseInt(errcode);
                        showTip(getString(errStr));
                    }
                }
            });
        }
    }


    /**
     * On success it returns result 9999 with the share id so the caller can drop the share, then
     * closes; on failure it shows the error and stays open.
     */
    private void processDelCircle(String circleId, String errcode) {
        if (TextUtils.isEmpty(errcode)) {

            showTip(getString(R.string.str_del_ok));
            Intent intent = new Intent();
            intent.putExtra("shareId", circleId);
            setResult(9999, intent);
            finish();

        } else {
            showTip(getString(Integer.parseInt(errcode)));
        }

    }


    /**
     * Re-enables praise taps on both success and failure. Only success changes the stored flag and
     * the icon.
     */
    private void updateFlagPariseMe(Object obj, int flag, String errcode) {
        isPariseEventProc = true;//更新事件处理为可处理
        if (TextUtils.isEmpty(errcode)) {
            if (shareEntity != null) {
                shareEntity.setFlagPariseme(flag);
                showPariseStatus();
            }
        } else {
            showTip(getString(Integer.parseInt(errcode)));
        }
    }


    @Override
    public void onFileDownload(MediaFileHelper.UiParams obj) {
    }


    /**
     * Receives FHttpUtil's result for the body download. On success it re-runs showContent on the
     * UI thread, which now finds the saved txt file; on failure it resets expand.
     */
    class ContentHttpCallback implements FHttpCallback {

        @Override
        public void callback(boolean upload, String fcontent, String errcode) {
            if (TextUtils.isEmpty(errcode)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showContent();
                    }
                });
            } else {
                expand = false;
            }
        }
    }

    /**
     * A comment can be shown only when it is not marked deleted; deleted ones still go into mData.
     */
    private boolean isCommentCanShow(ShareComment comment) {
        if (!comment.isDeleted()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * pair.first is the comment id and pair.second its addition. Only mDataView is searched, and
     * only the first match is updated. The adapter refreshes only if a match was found.
     */
    private void procCommnetDetailCallback(Object obj) {
        if (obj != null) {
            Pair<String, String> pair = (Pair<String, String>) obj;
            String commentId = pair.first.toString();
            String addation = pair.second.toString();
            if (commentId != null) {
                boolean isNeedNotify = false;
                for (int i = 0; i < mDataView.size(); i++) {
                    ShareComment comment = mDataView.get(i);
                    if (commentId.equals(comment.getCommentId())) {
                        comment.setAddtion(addation);
                        isNeedNotify = true;
                        break;
                    }
                }
                if (isNeedNotify) {
                    commentAdapter.setDataSource(mDataView);
                }
            }
        }
    }


    /**
     * Removes the comment from mDataView only. Keeping it in mData keeps the paging cursor and the
     * duplicate check intact, so later pages or pushes do not bring it back.
     */
    private void procCommnetDelCallback(Object obj, String errcode) {
        if (TextUtils.isEmpty(errcode)) {//修改成功
            String commentId = (String) obj;
            if (commentId != null) {
                for (int i = 0; i < mDataView.size(); i++) {
                    ShareComment comment = mDataView.get(i);
                    if (commentId.equals(comment.getCommentId())) {
                        mDataView.remove(i);
                        break;
                    }
                }
                commentAdapter.setDataSource(mDataView);
                checkEmptyTip();
            }
        } else {
            showTip(getString(Integer.parseInt(errcode)));
        }
    }

    /**
     * Shows the report result: the success text on an empty errcode, and the errcode's string
     * resource otherwise.
     */
    private void processCircleJuBao(final String errcode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(errcode)) {
                    showTip(getString(R.string.str_share_report_ok));
                } else {
                    showTip(getString(Integer
                            .parseInt(errcode)));
                }
            }
        });
    }


    /**
     * Takes the index of the last element of mData, which matches the largest index only while
     * comments are appended in index order. An empty list gives 0, so the first accepted push must
     * carry index 1.
     */
    private int getMaxCommentIndex() {
        int max = 0;
        //index
        if (!mData.isEmpty()) {
            max = mData.get(mData.size() - 1).getIndex();
        }
        return max;
    }

    /**
     * Linear scan over mData by comment id, including deleted comments.
     */
    private boolean isCommentExist(String commtentId) {
        for (int i = 0; i < mData.size(); i++) {
            if (commtentId.equals(mData.get(i).getCommentId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Decides from the adapter's current rows, so it must run after setDataSource.
     */
    private void checkEmptyTip() {
        if (commentAdapter.isEmpty()) {
            emptyTip.setText(getString(R.string.str_comment_no));
        } else {
            emptyTip.setText(getString(R.string.str_comment));
        }
    }




    /**
     * Toggles the body between collapsed and full. When the body is already available locally it
     * re-renders at once; otherwise it starts a fetch or download whose reply re-renders.
     */
    class ExpandEventListener implements View.OnClickListener {

        boolean needReShow = false;

        public ExpandEventListener() {
            super();
        }

        @Override
        public void onClick(View v) {

            TextView textView = (TextView) holder.exp_text_view
                    .findViewById(R.id.expandable_text);

            if (textView != null) {
                String title = shareEntity.getTitle();
                int flagContent = shareEntity.getFlagContent();
                String fContent = shareEntity.getfContnet();
                StringBuilder showContent = new StringBuilder(title == null ? "" : title);
                // Flipped before the fetch starts, so the re-render after the reply already uses
                // the new state. For example, a collapsed share with no pContent becomes expanded,
                // is fetched, and then shows in full with the shrink label.
                expand = !expand;
                if (flagContent == 1) {
                    if (!TextUtils.isEmpty(shareEntity.getpContent())) {
                        showContent();
                    } else {
                        downloadContent(shareEntity.getCircleId());
                    }
                } else if (!TextUtils.isEmpty(fContent)) {// need read from txt file;
                    if (FileUtil.txtExist(fContent)) {
                        showContent();
                    } else {
                        downloadContentFile(fContent);
                    }

                }

            }
        }

    }

    /**
     * Maps the comment row menu: item1 replies, item2 copies, item3 deletes.
     */
    private CircleCommentAdapter.MenuListener menuListener = new CircleCommentAdapter.MenuListener() {

        @Override
        public void onMenuEvent(int viewId, int pos) {
            if (viewId == R.id.item1) {
                procReplyEvent(pos);
            } else if (viewId == R.id.item2) {
                procCopyEvent(pos);
            } else if (viewId == R.id.item3) {
                procDelCommentEvent(pos);
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> mOnPullFeresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {


        public void onPullDownToRefresh(
                PullToRefreshBase<ListView> refreshView) {

        }

        // Requests comments after the last stored index; with indexes 1 to 3 loaded it asks from
        // 3. The page arrives as callback funcId 20.
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            int i = getMaxCommentIndex();
            ServiceManager.getInstance().getICircleService()
                    .onPullToRefreshCommentDown(shareId, i, ShareDetailActivity.this);
        }

    };

    private View.OnClickListener mOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The audio button finds its panel through the keyed tag set in showAudioItem, then
            // plays the first attachment with that panel's seek bar, button and duration views.
            if (v.getId() == R.id.ibtn_play_pause) {

                FileParam file = getFirstFile(shareEntity);

                LinearLayout audio_panel = (LinearLayout) v
                        .getTag(R.string.tab_mine);
                mMediaFileHelper.onAudioPlayClick(
                        file.getFileId(),
                        (ProgressBar) audio_panel
                                .findViewById(R.id.seek),
                        (ImageButton) audio_panel
                                .findViewById(R.id.ibtn_play_pause), false,
                        R.drawable.audio_play, R.drawable.audio_pause,
                        (TextView) audio_panel.findViewById(R.id.tv_duration));

            } else if (v.getId() == R.id.img_layout) {

                // Type 1 opens the picture preview at index 0; any other type is played as a
                // video.
                FileParam file = getFirstFile(shareEntity);
                if (1 == file.getFileType()) {

                    // 显示图片
                    mMediaFileHelper.imgPreview(shareEntity.getAttaths(),
                            0, 2);
                } else {

                    // 显示视频
                    mMediaFileHelper.onVideoPlayClick(file.getFileId());
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the comment publish request 9999 with returned data counts. Its share id is passed
        // on with result 9999, the same shape processDelCircle uses, and this screen closes.
        if(requestCode == 9999 && data != null){
            String circleId = data.getStringExtra("shareId");
            Intent intent = new Intent();
            intent.putExtra("shareId", circleId);
            setResult(9999, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
