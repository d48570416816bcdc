/*
 * Abstract base fragment for composing a post with a title, text and attachments: up to nine
 * images, or a single audio recording or video. Each chosen attachment joins mFileList and
 * mUploadErrorList, then goes through two network steps: a service request that returns a server
 * id and key (handled in mJBusiCallback and handleGetFileParam), and an HTTP upload. The upload's
 * progress and result come back as messages to mHandler, which updates the image grid or the audio
 * or video bar on its looper's thread. A successful upload removes the file from mUploadErrorList,
 * so send() hands only uploaded files to the subclass's doSend() through mSendTempFileList.
 * Subclasses supply validation, view visibility, doSend and the handling of their own service
 * replies through mCallBack.
 */
package com.dravivan.basePro.module.baseUI;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.R;
import com.dravivan.basePro.module.audio.PlayerWrapper;
import com.dravivan.basePro.module.audio.RecordCallback;
import com.dravivan.basePro.module.audio.RecorderPanel;
import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpProgressor;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.basePro.module.photo.ImageCache;
import com.dravivan.basePro.module.photo.PhotoDisplayActivity;
import com.dravivan.basePro.module.photo.PhotoFragment;
import com.dravivan.basePro.module.video.VideoPlayActivity;
import com.dravivan.basePro.module.video.VideoRecordActivity;
import com.dravivan.basePro.module.video.VideoUtil;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.StringCommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 发布基类<br>
 */
public abstract class PublishBaseFragment extends PhotoFragment{

    //发布类型
    public static final class PubType {
        public static final int TYPE_HWORK = 10; //作业
        public static final int TYPE_HWORK_COMMENT = 11; //点评
        public static final int TYPE_NOTICE_SCHOOL = 20; //校内通知
        public static final int TYPE_NOTICE_CLASS = 21; //班级通知
        public static final int TYPE_FOOT = 30; //成长足迹
        public static final int TYPE_ACTIVE = 40;    //共享
        public static final int TYPE_IMG = 50;       //校园形象
        public static final int TYPE_MILEPOST = 60;  //路标
        public static final int TYPE_SHARE = 70; //分享
        public static final int TYPE_SHARE_COMMENT = 71;//评论分享
        public static final int TYPE_ORG = 80; //机构圈
        public static final int TYPE_ORG_CONTENT_PUB = 81; //机构圈内容发表
    }

    private static final String TAG = PublishBaseFragment.class.getSimpleName();

    private static final String FILE_NAME = "FILE_NAME";
    private static final String DURATION = "DURATION";

    /**
     * Message codes for mHandler; arg1 of UPDATE_PROGRESS carries 0 to 100, or -1 for a failed
     * upload.
     */
    protected static final int UPDATE_PROGRESS = 1000;
    protected static final int UPDATE_SHOW = 1010;
    protected static final int REFRESH = 1030;
    protected static final int SHOW_ERROR = 1050;
    protected static final int UPLOAD_TXT_FILE_END = 1060;
    protected static final int UPLOAD_TXT_FILE_ERROR = 1070;
    /**
     * Default byte limit for the content; above it send() uploads the text as a file instead of
     * posting it directly.
     */
    protected static final int MAX_CONTEXT = 1000;
    protected static final int CONTENT_MAX_LENGTH =140;

    private static final int REQUEST_VIDEO = 1020;
    private static final int MAX_PHOTO_COUNT = 9;
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1040;
    /**
     * Attachments handed to doSend, rebuilt by each call to send().
     */
    protected List<FileParam> mSendTempFileList = new ArrayList<FileParam>();

    protected  View mRootView;
    protected  EditText mContant;
    protected  EditText mTitle;
    protected  TextView mTimeSuggest;
    protected  TextView mAudioDuration ;
    protected  TextView mVideoDuration ;
    protected  LinearLayout mPubTopPanel;
    protected  ImageView mPubline ;
    protected  ImageButton mAudioPlayPause;
    protected  ProgressBar mAudioSeek ;
    protected  ImageButton mVedioPlay ;
    protected  ImageView mImgVideobg;
    protected  ProgressBar mProgressVedio;
    protected  ProgressBar mProgressAudio;
    protected  GridView mGridView;
    protected  PubImgAdapter mAdapter ;
    protected  LinearLayout mSelectMediaPanel;
    protected  LinearLayout mAudioItem;
    protected  LinearLayout mVideoItem;
    protected  LinearLayout mMediaChoose;
    protected  ImageButton mChooseImg;
    protected  ImageButton mChooseCamera;
    protected  ImageButton mChooseVedio;
    protected  ImageButton mChooseAudio;
    protected  ImageButton mChooseTime;
    protected  RelativeLayout  mChooseClass;
    protected  RelativeLayout mChooseSubject;
    protected  TextView mClassChoose ;
    protected  TextView mSubjectChoose ;
    /**
     * Text file created by send() for overlong content; upload results are matched against it by
     * server id and file type 7.
     */
    protected  FileParam mTextFile;

    private PlayerWrapper playWrapper ;

    private LinearLayout mRecordPanel;
    private RecorderPanel recordWrapper;
    private  LinearLayout mRecordIndicate;

    /**
     * Chosen attachments in display order: images (type 1) only, or a single audio (type 2) or
     * video (type 3), because the audio and video paths clear the list before adding.
     */
    private List<FileParam> mFileList = new ArrayList<FileParam>();
    /**
     * Files whose id request or upload has not yet succeeded; each is added before its request and
     * removed only when its upload succeeds.
     */
    private List<FileParam> mUploadErrorList = new ArrayList<FileParam>();

    /**
     * initViews must run before the adapter is built, because the adapter is given mGridView,
     * which initViews looks up; setViewVisiable runs last so subclasses can adjust views that now
     * exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(this.getClass().getSimpleName(), "onCreateView..");
        mRootView = inflater.inflate(getLayoutRes(),container,false);
        playWrapper = new PlayerWrapper();
        // Inflated before initViews because the RecorderPanel built there takes this view.
        mRecordIndicate = (LinearLayout) inflater.inflate(R.layout.include_audio_record_panel, null);
        initViews(mRootView);
        //选择图片适配器
        mAdapter = new PubImgAdapter(getActivity(), mGridView);
        mGridView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(mOnItemClickListener);
        setViewVisiable();
        return mRootView;
    }

    /**
     * Subclasses may override this, but the layout must still contain every id looked up in
     * initViews.
     */
    public int getLayoutRes() {
        return R.layout.base_publish;
    }

    /**
     * Hook called from mCallBack for each matching service reply, before the UI-thread dispatch
     * and even when the fragment is already invalid; it does nothing by default.
     */
    protected void saveCallBackData(Object object, int serviceId, int funcId, String errorDesc) {

    }

    /**
     * Checked by send() before anything is posted; returning false makes send() do nothing.
     */
    protected abstract boolean isContentValidate();

    /**
     * 是否有输入数据
     * @return
     */
    public boolean isHaveData() {
        // True when the content or title has text, or when at least one attachment was chosen,
        // including one whose upload failed.
        if(!StringCommonUtil.isTextEmpte(mContant) || mFileList.size() != 0 || !StringCommonUtil.isTextEmpte(mTitle)){
            return true;
        }
        return false;
    }

    public void send() {
        // Snapshot of what to publish: every chosen file minus those still in mUploadErrorList,
        // that is, the ones whose id request or upload has not succeeded.
        mSendTempFileList.clear();
        mSendTempFileList.addAll(mFileList);
        mSendTempFileList.removeAll(mUploadErrorList);

        if (isContentValidate()) {
            showProgress(R.string.pub_wait);
            String  txtContent = mContant.getText().toString();
            LogUtil.d(TAG,"bytes = "+txtContent.getBytes().length);
            // Length is measured in bytes of the platform default charset, not characters, so
            // multi-byte text reaches the limit of getMaxConentCount (1000 by default) with fewer
            // characters.
            if(txtContent.getBytes().length > getMaxConentCount()){
                // Long text is written to a timestamped .txt file tagged type 7 and uploaded like
                // an attachment; in that case doSend is run later from mHandler on
                // UPLOAD_TXT_FILE_END instead of here.
                mTextFile = new FileParam();
                String tmp = System.currentTimeMillis()+"init.txt";
                FileUtil.createWriteFileContent(tmp,obtainFileContent(txtContent).getBytes());
                mTextFile.setFileName(tmp);
                mTextFile.setFileType(7);
                mTextFile.setLocalName(tmp);
                getFileParam(mTextFile);
            }else{
                doSend();
            }

        }
    }


    /**
     * Lets subclasses reformat the text before it is written into the text file; the byte check in
     * send() still uses the raw content.
     */
    protected String obtainFileContent(String content){
        return content;
    }


    /**
     * Byte threshold above which send() uploads the content as a file; subclasses may override it.
     */
    protected int getMaxConentCount(){
        return MAX_CONTEXT;
    }
    //子类实现 doSend方法发送
    public  abstract void doSend();

    /**
     * Views are looked up by id from the root, and the audio and video sub-views are searched
     * inside their own item containers because both contain an R.id.tv_duration. The listener
     * fields are instance initializers, so they are already set when this runs.
     */
    private void initViews(View rootView){
        mTitle = (EditText) rootView.findViewById(R.id.pub_title);
        mContant = (EditText) rootView.findViewById(R.id.pub_content);
        mTimeSuggest = (TextView) rootView.findViewById(R.id.txt_time_suggest);
        mPubTopPanel = (LinearLayout) rootView.findViewById(R.id.pub_top_panel);
        mPubline = (ImageView)rootView.findViewById(R.id.pub_line);
        mGridView = (GridView) rootView.findViewById(R.id.img_gridview);
        mAudioItem = (LinearLayout) rootView.findViewById(R.id.audio_item);
        mVideoItem = (LinearLayout) rootView.findViewById(R.id.video_item);
        mProgressVedio = (ProgressBar) rootView.findViewById(R.id.progress_video);
        mProgressAudio = (ProgressBar) rootView.findViewById(R.id.progress_audio);
        mAudioPlayPause = (ImageButton) mAudioItem.findViewById(R.id.ibtn_play_pause);
        mAudioSeek = (ProgressBar)mAudioItem.findViewById(R.id.seek);
        mAudioDuration = (TextView) mAudioItem.findViewById(R.id.tv_duration);
        mVedioPlay = (ImageButton) mVideoItem.findViewById(R.id.ibtn_play);
        mImgVideobg = (ImageView) mVideoItem.findViewById(R.id.video_bg);
        mVideoDuration = (TextView) mVideoItem.findViewById(R.id.tv_duration);
        //媒体选择面板
        mSelectMediaPanel = (LinearLayout) rootView.findViewById(R.id.selected_media_panel);
        mMediaChoose = (LinearLayout) rootView.findViewById(R.id.media_choose);
        mChooseImg = (ImageButton) rootView.findViewById(R.id.btn_picture);
        mChooseCamera = (ImageButton) rootView.findViewById(R.id.btn_camera);
        mChooseVedio = (ImageButton) rootView.findViewById(R.id.btn_vcamera);
        mChooseAudio = (ImageButton) rootView.findViewById(R.id.btn_audio);
        mChooseTime = (ImageButton) rootView.findViewById(R.id.btn_timer);
        //录音面板
        mRecordPanel  = (LinearLayout)rootView.findViewById(R.id.record_panel);

        // The recorder drives the time label and icon from the record panel and reports finished
        // recordings through mRecordCallBack.
        recordWrapper = new RecorderPanel(getActivity(), mRecordIndicate,
                (TextView) mRecordPanel.findViewById(R.id.tv_time),
                (ImageButton) mRecordPanel.findViewById(R.id.record_icon),R.drawable.audio_pop,
                R.drawable.audio_press);
        recordWrapper.setCallback(mRecordCallBack);

        //选择班级和主题输入面板
        mChooseClass = (RelativeLayout) rootView.findViewById(R.id.choose_class);
        mChooseSubject = (RelativeLayout) rootView.findViewById(R.id.choose_subject);
        mClassChoose = (TextView) rootView.findViewById(R.id.class_choose);
        mSubjectChoose = (TextView) rootView.findViewById(R.id.subject_choose);

        //事件监听
        mTitle.setOnTouchListener(editTouchListener);
        mContant.setOnTouchListener(editTouchListener);
        mAudioPlayPause.setOnClickListener(mBtnClickListener);
        mVedioPlay.setOnClickListener(mBtnClickListener);
        mChooseImg.setOnClickListener(mBtnClickListener);
        mChooseCamera.setOnClickListener(mBtnClickListener);
        mChooseVedio.setOnClickListener(mBtnClickListener);
        mChooseAudio.setOnClickListener(mBtnClickListener);

    }



    @Override
    public void onPause() {
        super.onPause();
        stopAudioPlay();
        hidRecordPanel();
    }

    //子类显示控制
    protected abstract void setViewVisiable();
    //获取图片还可以选择的个数
    private int getAttSizeLimit() {
        // Remaining image slots: nine minus the attachments already chosen, never negative; with 4
        // files it returns 5, and with 9 or more it returns 0.
        int num = 9;
        if(mFileList == null){
            return num;
        }

        num -= mFileList.size();

        if(num < 0){
            num = 0;
        }

        return num;
    }

    /**
     * Touching the title or content hides the record panel; returning false lets the EditText
     * still handle the touch.
     */
    View.OnTouchListener editTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction()==MotionEvent.ACTION_DOWN){
                hidRecordPanel();
            }
            return false;
        }
    };

    /**
     * The adapter reports which child view was clicked: the picture opens the viewer at that
     * position, while the img_upload view retries the upload of that file.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (R.id.img_picture == view.getId()) {
                onImgClick(position);
            } else if (R.id.img_upload == view.getId()) {
                reUpload(mFileList.get(position));
            }
        }
    };


    /**
     * Central click handler, and every branch first hides the record panel. Images may accumulate
     * up to MAX_PHOTO_COUNT but are never mixed with audio or video, while choosing audio or video
     * replaces whatever is attached after a confirmation.
     */
    View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hidRecordPanel();
            if (v.getId() == R.id.ibtn_play_pause) {
                onAudioPlayClick();
            } else if (v.getId() == R.id.ibtn_play) {
                onVideoPlayClick();
            } else if (v.getId() == R.id.btn_picture) {
                // With 9 files already attached, the user only sees a limit message and the picker
                // is not opened.
                if ((mFileList.size() >= MAX_PHOTO_COUNT)) {
                    showAlertConfirmTip(getResources().getString(R.string.img_max, MAX_PHOTO_COUNT), null);
                    return;
                }

                // An existing recording must be discarded first: after confirmation the previews
                // are hidden, the list is cleared and playback stops, so getAttSizeLimit then
                // returns the full 9.
                if (mFileList.size() > 0 && !isOnlyImgFile(mFileList)) {
                    checkNeedReplay(new DialogListener() {
                        @Override
                        public void onDialogClick(View view) {
                            goneMediaPreview();
                            mFileList.clear();
                            stopAudioPlay();
                            chooseMutilPhoto(getAttSizeLimit());
                        }
                    });
                } else {
                    chooseMutilPhoto(getAttSizeLimit());
                }
            } else if (v.getId() == R.id.btn_camera) {
                // Same limit and replace rule as the picture branch, ending in takePhoto instead
                // of the multi-picker.
                if ((mFileList.size() >= MAX_PHOTO_COUNT)) {
                    showAlertConfirmTip(getResources().getString(R.string.img_max, MAX_PHOTO_COUNT), null);
                    return;
                }

                if (mFileList.size() > 0 && !isOnlyImgFile(mFileList)) {
                    checkNeedReplay(new DialogListener() {
                        @Override
                        public void onDialogClick(View view) {
                            goneMediaPreview();
                            mFileList.clear();
                            stopAudioPlay();
                            takePhoto();
                        }
                    });
                } else {
                    takePhoto();
                }
            } else if (v.getId() == R.id.btn_vcamera) {
                // Any existing attachment, image or not, triggers the replace dialog, so the video
                // ends up as the only attachment.
                if (mFileList.size() > 0) {
                    showAlertTip(getString(R.string.str_replace_confirm),new DialogListener() {
                                @Override
                                public void onDialogClick(View view) {
                                    goneMediaPreview();
                                    mFileList.clear();
                                    stopAudioPlay();
                                    vcameraClick();
                                }
                            }, null);
                } else {
                    vcameraClick();
                }

            } else if (v.getId() == R.id.btn_audio) {
                // Same rule for audio: the recorder panel only appears once the list has been
                // cleared or was already empty.
                if (mFileList.size() > 0) {

                    showAlertTip(getString(R.string.str_replace_confirm),new DialogListener() {
                                @Override
                                public void onDialogClick(View view) {
                                    goneMediaPreview();
                                    mFileList.clear();
                                    stopAudioPlay();
                                    showRecordPanel();
                                }
                            }, null);
                } else {
                    showRecordPanel();
                }
            }

        }
    };


    private void showRecordPanel() {
        hideSoftKeyboard();
        mRecordPanel.setVisibility(View.VISIBLE);
    }

    protected void hidRecordPanel() {
        mRecordPanel.setVisibility(View.GONE);
    }

    /**
     * Retries from the step that failed: a file without a server id never got past the id request
     * and restarts there, while one with an id goes straight to the HTTP upload under its folder
     * file name. Null is ignored.
     */
    private void reUpload(FileParam fileParam) {
        if (fileParam != null) {
            if (TextUtils.isEmpty(fileParam.getFileId())) {
                getFileParam(fileParam);
            } else {
                uploadFile(fileParam, fileParam.getFileType(), fileParam.getFolderFileName());
            }
        }
    }

    /**
     * A duration of -1 is ignored and anything under 1 only shows a too-short toast; only longer
     * recordings become the attachment.
     */
    private RecordCallback mRecordCallBack = new RecordCallback() {
        @Override
        public void handleRecordEnd(String fileName, long duration) {
            if (-1 == duration) {
            } else if (duration < 1) {
                Toast.makeText(getActivity().getBaseContext(),R.string.audio_record_too_short,Toast.LENGTH_LONG).show();
            }else{

                confirmAudioChoose(fileName,duration);
            }

        }
    };

    /**
     * Used by onCropComplete when a recording must be replaced: hides the previews, clears the
     * list and then adds the cropped image.
     */
    DialogListener imageConfirmListener = new DialogListener() {
        @Override
        public void onDialogClick(View view) {
            goneMediaPreview();
            mFileList.clear();
            confirmImageChoose(getInitPath());
        }
    };

    /**
     * Adds the recording as a type 2 attachment, swaps the record panel for the audio preview and
     * starts the id request for it.
     */
    private void confirmAudioChoose(String fileName,long duration){
        hideSoftKeyboard();
        FileParam initParam = new FileParam();
        initParam.setFileName(fileName);
        // duration is multiplied by 1000 for the mm:ss pattern, so it is taken in seconds here; a
        // 65-second recording formats 65000 ms, which gives 01:05 after the fixed 00:00 prefix.
        mAudioDuration.setText("00:00\\" +DateUtil.format(duration * 1000,"mm:ss"));
        mFileList.add(initParam);
        mAdapter.addObject(initParam);
        mRecordPanel.setVisibility(View.GONE);
        mAudioItem.setVisibility(View.VISIBLE);
        initParam.setFileType(2);
        initParam.setLocalName(fileName);
        initParam.setDuration((int) duration);
        getFileParam(initParam);
    }

    private void onImgClick(int position) {

        // Does nothing once isInvalid() reports the fragment unusable.
        if(isInvalid()){
            return ;
        }
        // Files that have no server id yet are identified by an id derived from their local name;
        // onActivityResult matches the viewer's returned list against these same two forms.
        ArrayList<String> files = new ArrayList<String>();
        for(FileParam param : mFileList){
            String fileId = param.getFileId();
            if(fileId == null){
                fileId = FileUtil.getPhotoNameID(param.getLocalName());
            }
            files.add(fileId);
        }
        PhotoDisplayActivity.actionLuanch(this,position,files,String.valueOf(1),true,-1);

    }


    private void onVideoPlayClick() {

        // Audio is stopped first so both recordings do not play at once; the first attachment is
        // the video, since the video path leaves it alone in the list.
        stopAudioPlay();
        LogUtil.d(TAG, "FileName= " + mFileList.get(0).getFileName());

        //本地路径
        String vedioName = mFileList.get(0).getFileName();
        String path = FileUtil.getFileByName(vedioName).getAbsolutePath();

        if (!FileUtil.isFileExist(path)) {
            Toast.makeText(getActivity().getBaseContext(), R.string.video_not_exist, Toast.LENGTH_SHORT).show();
        } else {

            // The cached thumbnail only decides showCover: it is true when the bitmap exists and
            // is square, and false when it is missing or not square.
            Bitmap bmp = ImageCache.getInstance().getCacheBitmap(FileUtil.getZoomName(vedioName),
                    120, false);

            boolean showCover = bmp!=null ? bmp.getWidth() == bmp.getHeight() : false;


            VideoPlayActivity.actionLuanch(getActivity(), path, showCover);
        }

    }


    /**
     * Toggles playback of the first attachment. Once a server id exists the file has already been
     * renamed to the audio name derived from that id, so that name is used; before then the local
     * file name is used.
     */
    protected void onAudioPlayClick() {

        LogUtil.d(TAG,"FileName= "+mFileList.get(0).getFileName());

        //本地路径
        String audioFileName = mFileList.get(0).getFileName();
        String path = FileUtil.getFileByName(audioFileName).getAbsolutePath();

        if (!FileUtil.isFileExist(path)) {
            Toast.makeText(getActivity().getBaseContext(), R.string.audio_not_exist, Toast.LENGTH_SHORT).show();
        } else {

            String audioName;
            if (mFileList.get(0).getFileId()!= null){
                audioName = FileUtil.getAudioName(mFileList.get(0).getFileId());
            }else {
                audioName = mFileList.get(0).getFileName();
            }

            // For the same file playback is toggled; for another file the player is reset to the
            // start, bound to the seek bar, button icons and duration label, and then started.
            if (playWrapper.sameFile(audioName)) {
                if (playWrapper.isPlaying(audioName)) {
                    playWrapper.stopPlay();
                } else {
                    playWrapper.startPlay();
                }
            } else {
                playWrapper.updateContent(audioName,0,0L);
                playWrapper.updateContentView(mAudioSeek,mAudioPlayPause,false,R.drawable.audio_play,
                        R.drawable.audio_pause,mAudioDuration);
                playWrapper.startPlay();
            }
        }

    }

    /**
     * playWrapper is only created in onCreateView, hence the null check.
     */
    protected void stopAudioPlay() {
        if (playWrapper != null) {
            playWrapper.stopPlay();
        }
    }

    /**
     * Builds a video file name from the current time and asks the recorder to write there; the
     * result comes back to onActivityResult under REQUEST_VIDEO.
     */
    private void vcameraClick() {
        String fname = FileUtil.getVideoName(String.valueOf(System.currentTimeMillis()));
        String path = FileUtil.getFileByName(fname).getAbsolutePath();

        VideoRecordActivity.actionLuanch(this, path, REQUEST_VIDEO);

    }


    /**
     * Only RESULT_OK results are handled here, and every result, handled or not, is then passed on
     * to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtil.d("onActivityResult requestCode="+requestCode+" resultCode="+resultCode);
        if (resultCode == getActivity().RESULT_OK) {
            if (requestCode == REQUEST_VIDEO) {
                // The recorder returns the duration and final path as extras; the duration is
                // treated as milliseconds by confirmVideoChoose.
                long duration = data.getLongExtra("duration", 0);
                String path = data.getStringExtra("path");
                handleVideoRecordBack(duration, path);
            } else if(requestCode == 100) {
                // Result of request code 100: its "files" list holds the ids still kept in the
                // viewer, and any attachment missing from it was deleted there.
                List<String> lastId = data.getStringArrayListExtra("files");
                // The index only advances when an item is kept, because removal shifts the next
                // item into slot i. An item with a server id is kept if that id is listed; one
                // without is kept if the id derived from its local name is listed. Removed items
                // are also dropped from mUploadErrorList.
                for (int i = 0; i < mFileList.size();) {
                    FileParam file = mFileList.get(i);
                    if ((file.getFileId() == null
                            || lastId.contains(file.getFileId()))
                            && !(file.getFileId() == null
                            && !lastId.contains(FileUtil.getPhotoNameID(file.getLocalName())))) {
                        i++;
                    } else {
                        LogUtil.d("rm fileid =" + file.getFileId());
                        removeFailurePics(file);
                        mFileList.remove(i);
                    }
                }

                mAdapter.updateData(mFileList);
                setImageVisiable();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 处理已经删除的但是发送失败的图片
     */
    private void removeFailurePics(FileParam failureFile) {
        // Removes every error-list entry that matches the file, by server id when the entry has
        // one and otherwise by the id derived from its local name; the index only advances when
        // nothing was removed.
        if (!mUploadErrorList.isEmpty()) {
            for (int i = 0; i < mUploadErrorList.size();) {
                FileParam file = mUploadErrorList.get(i);
                if ((file.getFileId() != null && file.getFileId().equals(failureFile.getFileId()))
                        ||
                        (file.getFileId() == null && FileUtil.getPhotoNameID(file.getLocalName()).equals(
                                (FileUtil.getPhotoNameID(failureFile.getLocalName()))))) {
                    mUploadErrorList.remove(i);
                } else{
                    i ++;
                }
            }

        }
    }

    private void handleVideoRecordBack(long duration, String path) {
        confirmVideoChoose(path,duration);
    }


    /**
     * Adds the recorded video as a type 3 attachment, creates a thumbnail named from the file
     * name, shows it from the image cache and starts the id request.
     */
    @SuppressLint("NewApi")
    private void confirmVideoChoose(String path,long duration) {
        hideSoftKeyboard();

        LogUtil.d(TAG, "path =" + path + " duration= " + duration);
        FileParam initParam = new FileParam();
        initParam.setFileName(FileUtil.getFileNameByRoute(path));
        mFileList.add(initParam);
        mAdapter.addObject(initParam);
        mVideoItem.setVisibility(View.VISIBLE);
        //生成缩略图
        String dirPath = FileUtil.getFileNameByRoute(path);
        VideoUtil.createThumbs(path,FileUtil.getZoomName(dirPath));
        //存入缓存
        mImgVideobg.setImageBitmap(ImageCache.getInstance().getCacheBitmap(FileUtil.getZoomName(dirPath),
                getResources().getDimensionPixelSize(R.dimen.pub_vedio_h), false));
        // Treats duration as milliseconds and rounds up to whole seconds: 1500 gives 1499/1000 + 1
        // = 2, 2000 gives 2, and 0 gives 1 because -1/1000 truncates to 0.
        mVideoDuration.setText("" + (int) ((duration - 1) / 1000 + 1));
        initParam.setFileType(3);
        initParam.setDuration((int) ((duration - 1) / 1000 + 1));
        initParam.setLocalName(FileUtil.getFileNameByRoute(path));
        getFileParam(initParam);

    }


    /**
     * If a recording is attached, the replace dialog runs imageConfirmListener instead; otherwise
     * the image is added at once.
     */
    @Override
    protected void onCropComplete() {

        if(!checkNeedReplay(imageConfirmListener)){
            confirmImageChoose(getInitPath());
        }
    }

    /**
     * Same replace rule for a batch from the multi-picker; the local listener captures picPaths so
     * the batch is added only after confirmation.
     */
    @Override
    public void onChooseMultiPicPrepareOk(final List<String> picPaths) {
        DialogListener imageConfirmListener = new DialogListener() {
            @Override
            public void onDialogClick(View view) {
                goneMediaPreview();
                mFileList.clear();
                conformMultiImageChoose(picPaths);
            }
        };

        if(!checkNeedReplay(imageConfirmListener)){
            conformMultiImageChoose(picPaths);
        }
    }

    private void conformMultiImageChoose(List<String> picPaths){
        for(int i=0;i<picPaths.size();i++){
            confirmImageChoose(picPaths.get(i));
        }
    }

    /**
     * Adds one image as type 1 with both its local and file names set to the path, so
     * findFileParam can match it by that path when the id reply arrives.
     */
    private void confirmImageChoose(final String imagePath) {
        hideSoftKeyboard();

        LogUtil.d(TAG, "getInitPath =" + imagePath);

        FileParam file = new FileParam();
        file.setFileType(1);
        file.setLocalName(imagePath);
        file.setFileName(imagePath);

        mFileList.add(file);

        // Keeps at most nine: adding a tenth drops the oldest entry at index 0.
        if(mFileList.size() > 9){
            mFileList.remove(0);
        }

        mAdapter.updateData(mFileList);
        scrollToIndex(mFileList.size()-1);
        setImageVisiable();
        // Loads the thumbnail off the UI thread to fill the cache, then asks mHandler to redraw
        // the grid unless the fragment is no longer valid.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageCache.getInstance().getCacheBitmap(imagePath, getResources().getDimensionPixelSize(R.dimen.pub_circle_icon_width), true);
                if(!isInvalid()){
                    mHandler.sendEmptyMessage(REFRESH);
                }
            }
        }).start();

        // The id request starts immediately, in parallel with the thumbnail load.
        getFileParam(file);
    }

    private void scrollToIndex(int index){
    }

    protected void setImageVisiable() {
        if (mFileList.size() > 0) {
            mGridView.setVisibility(View.VISIBLE);
        } else {
            mGridView.setVisibility(View.GONE);
        }
    }

    private void goneMediaPreview() {

        mGridView.setVisibility(View.GONE);
        mGridView.setVisibility(View.GONE);
        mAudioItem.setVisibility(View.GONE);
        mVideoItem.setVisibility(View.GONE);
    }


    /**
     * Returns true and shows the replace dialog when a non-image is attached; the caller must then
     * stop, because confirmListener finishes the action. False means the caller proceeds directly.
     */
    private boolean checkNeedReplay(DialogListener confirmListener) {

        boolean needReplay = false;

        if (mFileList.size() > 0 && !isOnlyImgFile(mFileList)) {
            needReplay = true;
            showAlertTip(getString(R.string.str_replace_confirm),confirmListener, null);
        }
        return needReplay;
    }

    /**
     * Also true for an empty list, so callers check the size first.
     */
    private boolean isOnlyImgFile(List<FileParam> fileList) {

        boolean onlyImg = true;
        for (FileParam file : fileList) {
            if (file.getFileType() != 1) {
                onlyImg = false;
                break;
            }
        }

        return onlyImg;
    }


    /************************************** 上传文件 ********************************************/
    /**
     * 获取文件参数
     * @param fileParam
     */
    private void getFileParam(FileParam fileParam) {
        // First step of every upload. The file goes into mUploadErrorList before the request, so
        // until its upload succeeds it is treated as failed and left out by send().
        addToUploadErrorList(fileParam);
        getFileParamImpl(fileParam, mJBusiCallback);

    }

    /**
     * 获取文件参数
     * @param param
     */
    private void getFileParamImpl(FileParam param, JBusiCallback callback) {
        // Replies to this request are routed to mJBusiCallback.
        ServiceManager.getInstance().getICircleService().getFileParam(param,mJBusiCallback);
    }

    private void addToUploadErrorList(FileParam fileParam){
        //发送前加入到mUploadErrorList中，如果发送成功就会在mUploadErrorList中移除
        if(!mUploadErrorList.contains(fileParam)){
            mUploadErrorList.add(fileParam);
        }
    }

    /**
     * Ignores replies once the fragment is invalid; function ids 15 and 45 are both handled as the
     * id reply, and all others are ignored here.
     */
    private JBusiCallback mJBusiCallback = new JBusiCallback() {

        @Override
        public void callback(Object object, int serviceId, int funcId, String errorDesc) {

            if(isInvalid()) return;

            switch (funcId){

                case 15:
                case 45:
                    handleGetFileParam(object,errorDesc);
                    break;
            }
        }

    };

    private void handleGetFileParam(Object object, String errorMsg) {
        LogUtil.d(TAG, "handleGetFileParam errorMsg=" + errorMsg);
        FileParam fileParam = (FileParam)object;

        // On error the file stays in the error list and the error is shown with a retry choice; a
        // null object is ignored.
        if (!TextUtils.isEmpty(errorMsg)){
            if (fileParam!=null){
                addToUploadErrorList(fileParam);
                updateErrorProgress(errorMsg, fileParam);
            }
        } else {

            FileParam param = (FileParam) object;
            // Until now an attachment's file name equals its local name, so oldName finds it in
            // mFileList; the text file is not in that list and is taken from mTextFile instead.
            String oldName = param.getLocalName();
            String newName = null;
            FileParam file =  null;
            if (fileParam.getFileType() == 2){

                newName = FileUtil.getAudioName(param.getFileId());
                file = findFileParam(oldName, mFileList);
            }else if (fileParam.getFileType() == 1){

                newName = FileUtil.getPhotoName(param.getFileId());
                file = findFileParam(oldName, mFileList);
            }else if (fileParam.getFileType() == 3){

                newName = FileUtil.getVideoName(param.getFileId());
                file = findFileParam(oldName, mFileList);
            }else if(fileParam.getFileType() == 7){
                newName =FileUtil.getTxtName(param.getFileId());
                file = mTextFile;
            }

            // Replies for a type other than 1, 2, 3 or 7, or for a name no longer in the list,
            // stop here without uploading.
            if (file == null) {
                return;
            }
            file.setFileType(param.getFileType());
            file.setDuration(fileParam.getDuration());
            file.setFileId(fileParam.getFileId());
            file.setFileKey(param.getFileKey());
            // The attachment takes its server id, key and an id-based name, and the local file is
            // renamed to match before it is uploaded from that path.
            file.setFileName(newName);

            LogUtil.d(TAG, "oldName = " + oldName + " newName = " + newName);
            FileUtil.renameFile(oldName,newName);
            uploadFile(param, fileParam.getFileType(), newName);
        }
    }


    /**
     * Returns the first entry whose file name equals oldName, or null.
     */
    private FileParam findFileParam(String oldName, List<FileParam> fileList) {

        FileParam param = null;
        for (FileParam temp : fileList) {
            if (oldName.equals(temp.getFileName())) {
                param = temp;
                break;
            }
        }

        return param;
    }

    /**
     * Returns the first entry whose server id equals id, or null; entries without an id never
     * match.
     */
    private FileParam findFileParamById(String id,List<FileParam> fileList){

        FileParam param = null;
        for (FileParam temp : fileList) {
            if (id.equals(temp.getFileId())) {
                param = temp;
                break;
            }
        }

        return param;
    }
    /**
     * Builds the upload URL from the server id, type, current user's id and key, then uploads the
     * file found under newName; progress and completion reach progressor and uploadCallback, keyed
     * by the file id.
     */
    private void uploadFile(FileParam param, int type, String newName) {
        String path = FileUtil.getFileByName(newName).getAbsolutePath();
        int myId = ServiceManager.getInstance().getIAuthService().getSelfId();
        String url = FileUpDownUtil.getUploadUrl(param.getFileId(), type, myId, param.getFileKey(), 2);
        FHttpUtil.getInstance().upload(param.getFileId(), path, url, progressor, uploadCallback);
    }

    /**
     * Forwards progress to mHandler. A reported 100 is sent as 99, so the bar only reaches 100,
     * and is hidden, when uploadCallback confirms success.
     */
    FHttpProgressor progressor = new FHttpProgressor() {

        @Override
        public void publicProgress(String fileId, int progress) {

            LogUtil.d(TAG,"FHttpProgressor publicProgress progress ="+progress);

            if(!isInvalid()){
                Message msg = mHandler.obtainMessage();
                msg.what = UPDATE_PROGRESS;
                msg.obj = fileId;
                if(progress == 100){
                    msg.arg1 = progress-1;
                }else{
                    msg.arg1 = progress;
                }

                msg.sendToTarget();
            }

        }
    };

    FHttpCallback uploadCallback = new FHttpCallback() {
        @Override
        public void callback(boolean upload, String fileId, String errorDesc) {

            LogUtil.d(TAG,"FHttpCallback callback errorDesc ="+errorDesc);
            if(TextUtils.isEmpty(errorDesc)){

                // The long-text file is handled apart from attachments: on success it triggers
                // doSend through UPLOAD_TXT_FILE_END and never enters the attachment progress
                // path.
                if(mTextFile != null && fileId.equals(mTextFile.getFileId()) && 7 ==mTextFile.getFileType() ){
                    Message msg = mHandler.obtainMessage();
                    msg.what = UPLOAD_TXT_FILE_END;
                    msg.sendToTarget();
                    return;
                }

                // Success clears the error mark, so send() will include the file.
                FileParam fileParam = findFileParamById(fileId,mFileList);
                if(fileParam != null){
                    mUploadErrorList.remove(fileParam);
                }

                if(!isInvalid()){
                    Message msg = mHandler.obtainMessage();
                    msg.what = UPDATE_PROGRESS;
                    msg.obj = fileId;
                    msg.arg1 = 100;
                    msg.sendToTarget();
                }

            }else{
                // A failed text upload only shows a generic system error, with no retry.
                if(mTextFile != null && fileId.equals(mTextFile.getFileId()) && 7 ==mTextFile.getFileType() ){
                    Message msg = mHandler.obtainMessage();
                    msg.what = UPLOAD_TXT_FILE_ERROR;
                    msg.sendToTarget();
                    return;
                }

                FileParam fileParam = findFileParamById(fileId,mFileList);
                if(fileParam != null){

                    addToUploadErrorList(fileParam);
                    updateErrorProgress(errorDesc, fileParam);

                }else{
                    LogUtil.d(TAG, "find fileparam error" + fileId);
                }
            }
        }
    };

    // error
    private void updateErrorProgress(String errorDesc, FileParam param) {
        // Sends -1 progress to mark the file as failed, then a SHOW_ERROR message; errorDesc is
        // parsed as an integer and later used as the string resource id for the dialog text.
        if (!isInvalid()){
            Message msg = mHandler.obtainMessage();
            msg.what = PublishBaseFragment.UPDATE_PROGRESS;
            msg.obj = param.getFileId();
            msg.arg1 = -1;
            msg.sendToTarget();

            Message errorMsg = mHandler.obtainMessage();
            errorMsg.what = PublishBaseFragment.SHOW_ERROR;
            errorMsg.arg1 = Integer.parseInt(errorDesc);
            errorMsg.obj = param;
            errorMsg.sendToTarget();
        }

    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; the
     * background upload callbacks reach the views only through here.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REFRESH:
                    mAdapter.notifyDataSetChanged();
                    break;
                case UPDATE_PROGRESS:
                    // Progress goes to whichever preview is visible: the image grid by file id, or
                    // else the single audio or video bar, which is hidden once it reaches 100.
                    if (PublishBaseFragment.this.mGridView.getVisibility() == View.VISIBLE) {
                        mAdapter.updateProgress((String)msg.obj,msg.arg1);
                    } else if (PublishBaseFragment.this.mAudioItem.getVisibility() == View.VISIBLE) {
                        PublishBaseFragment.this.mProgressAudio.setProgress(msg.arg1);
                        if (msg.arg1 == 100) {
                            PublishBaseFragment.this.mProgressAudio.setVisibility(View.GONE);
                        }
                    } else if (PublishBaseFragment.this.mVideoItem.getVisibility() == View.VISIBLE) {
                        PublishBaseFragment.this.mProgressVedio.setProgress(msg.arg1);
                        if (msg.arg1 == 100) {
                            PublishBaseFragment.this.mProgressVedio.setVisibility(View.GONE);
                        }
                    }
                    break;

                // Shows the error with a retry button that reruns reUpload for that file; for an
                // audio (type 2) or video (type 3) file, cancelling finishes the activity. The
                // cancel button is relabelled as cancelling the post.
                case SHOW_ERROR:
                    mAdapter.notifyDataSetChanged();
                    final FileParam param = (FileParam)msg.obj;
                    Dialog dialog = showAlertTip(getString(msg.arg1),new DialogListener() {
                        @Override
                        public void onDialogClick(View view) {
                            reUpload(param);
                        }
                    },new DialogListener() {
                        @Override
                        public void onDialogClick(View view) {
                            if ( 2 == param.getFileType()
                                    ||  3 == param.getFileType()
                                    ){
                                getActivity().finish();
                            }
                        }
                    },false);

                    TextView  cancelTV = (TextView) dialog.findViewById(R.id.dialog_cancel_btn);
                    cancelTV.setText(R.string.canel_pub);
                    break;

                // The text file is uploaded, so the post is published now unless the fragment is
                // detached.
                case UPLOAD_TXT_FILE_END:
                    if (PublishBaseFragment.this.getActivity()!=null){
                        doSend();
                    }
                    break;
                case UPLOAD_TXT_FILE_ERROR:
                    showAlertConfirmTip(getString(R.string.system_error), null);
                    break;
            }
        }
    };

    /**
     * Lets each subclass accept only replies from its own services in mCallBack.
     */
    public abstract boolean isCurrentService(int serviceId);
    protected abstract void callBackInUiImpl(Object object, int serviceId, int funcId, String errorDesc);
    /**
     * Callback for the subclasses' own service calls. A matching reply is first stored through
     * saveCallBackData on the calling thread; then, if the fragment is still valid, the progress
     * dialog is dismissed and callBackInUiImpl runs on the UI thread.
     */
    protected JBusiCallback mCallBack = new JBusiCallback() {
        public void callback(final Object object,final int serviceId,final int funcId,final String errorDesc) {

            if(isCurrentService(serviceId)){
                saveCallBackData(object,serviceId,funcId,errorDesc);

                if (!isInvalid()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            callBackInUiImpl(object, serviceId, funcId, errorDesc);
                        }
                    });
                }
            }
        }

    };

}
