/*
 * Shows one photo, chosen by a file id and a user id, and handles a tap on the image by closing
 * the host PhotoDisplayActivity. updateView chooses the source. Ids starting with "gif_fox_" play
 * a GIF from the app assets. Other ids show the full local file if it is non-empty, otherwise the
 * zoom copy or a placeholder, and they either follow a running download in the shared FHttpUtil
 * instance or start a new one. Download progress arrives in publicProgress and is kept in the
 * arguments bundle under "p", and completion arrives in callback, which either redraws or marks
 * the id missing in PhotoService. onCreateView must run before updateView, because updateView uses
 * the views it finds.
 */
package com.dravivan.basePro.module.photo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.R;
import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpProgressor;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.basePro.service.entity.circle.ShareCircleEntity;
import com.dravivan.component.img.ImageSource;
import com.dravivan.component.img.SubsamplingScaleImageView;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 图片详情加载界面
 */
public class PhotoDisplayFragment extends BaseFragment implements FHttpCallback, FHttpProgressor {
    /**
     * The zoomable view for still images; updateView shows either this view or the GIF view, never
     * both.
     */
    private SubsamplingScaleImageView iv;
    private GifImageView gitView;
    private ProgressBar progress;
    private String fileId;
    private String userId;
    private ImageView forwardView;
    /**
     * onCreateView overwrites this with the "SHARE_FROM" intent extra, where -1 means the extra is
     * absent and keeps the forward icon hidden.
     */
    private int shareFrom = ShareCircleEntity.ShareFromType.TYPE_PERSON;
    private TextView tvPicNotExist;
    /**
     * Created on the first progress event that reaches the UI and reused afterwards. It reads the
     * latest stored progress when it runs, not the value from the call that posted it.
     */
    private Runnable runnable = null;

    /**
     * 构造器
     * @param fileId 文件id
     * @param userId 用户id
     * @return fragment
     */
    public static PhotoDisplayFragment newInstance(String fileId, String userId) {
        // The keys "fileId" and "u" are read back in onCreateView and passed to updateArgs.
        PhotoDisplayFragment pf = new PhotoDisplayFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fileId", fileId);
        bundle.putString("u", userId);
        pf.setArguments(bundle);
        return pf;
    }

    /**
     * 更新传递参数
     *
     * @param fileId
     * @param userId
     */
    public void updateArgs(String fileId, String userId) {
        // Only sets the fields; a caller must call updateView afterwards to load the new photo.
        this.fileId = fileId;
        this.userId = userId;
    }

    /**
     * 界面创建
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return 界面视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout params of the layout's root are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.item_picture_preview, null);
        this.progress = (ProgressBar)view.findViewById(R.id.download_progress);
        this.gitView = (GifImageView) getViewInstance(view, R.id.gif_view);
        this.progress.setVisibility(View.GONE);
        this.iv = (SubsamplingScaleImageView)view.findViewById(R.id.zoom_view);

        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is null once the fragment is detached, and the close is then
                // skipped; otherwise the host is cast to PhotoDisplayActivity.
                Activity ack=getActivity();
                if(ack!=null){
                    ((PhotoDisplayActivity)ack).finishActivity();
                }
            }
        });
        this.forwardView = (ImageView)view.findViewById(R.id.icon_forword);
        forwardView.setVisibility(View.GONE);
        // getIntExtra returns -1 when the extra is missing, and in that case updateView never
        // shows the forward icon.
        shareFrom = getActivity().getIntent().getIntExtra("SHARE_FROM", -1);
        this.registerShareListener(forwardView);
        tvPicNotExist = (TextView)view.findViewById(R.id.tv_pic_not_exist);
        tvPicNotExist.setVisibility(View.GONE);
        this.updateArgs(this.getArguments().getString("fileId"), this.getArguments().getString("u"));
        // If a download for this id is already running, this fragment subscribes to its progress
        // and completion instead of starting a second one; updateView then finds isDownloading
        // true and shows the bar.
        if (FHttpUtil.getInstance().isDownloading(fileId)) {
            FHttpUtil.getInstance().registerObserver(fileId, this, this);

        }
        this.updateView();

        return view;
    }

    /**
     * 设置点击后弹出的菜单
     *
     */
    private void registerShareListener(View iv) {
        iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With TYPE_CLS_ACT the menu is share then save, otherwise save only. The handler
                // forwards on item1 only for TYPE_CLS_ACT, and every other case saves.
                String[] menus={getString(R.string.str_save_pic)};
                if(shareFrom== ShareCircleEntity.ShareFromType.TYPE_CLS_ACT){
                    menus=new String[]{getString(R.string.str_share_to_circle), getString(R.string.str_save_pic)};
                }
                DialogUtil.showMenuDialog(getActivity(), new DialogUtil.DialogParams(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.item1) {
                            if(shareFrom== ShareCircleEntity.ShareFromType.TYPE_CLS_ACT){
                                forward();
                            }else{
                                // Saves from the full-size local file whose name FileUtil derives
                                // from the file id.
                                FileUtil.savePicture(getActivity(),FileUtil.getFileByName(FileUtil.getPhotoName(fileId)).getPath(),fileId);
                                showTip(getString(R.string.str_save_ok));
                            }
                        } else {
                            FileUtil.savePicture(getActivity(),FileUtil.getFileByName(FileUtil.getPhotoName(fileId)).getPath(),fileId);
                            showTip(getString(R.string.str_save_ok));
                        }
                    }
                }, menus),
                        true);
            }
        });
    }

    private void forward(){
        // Builds a one-element attachment list holding this id with file type 1.
        FileParam photoParam = new FileParam();
        photoParam.setFileId(fileId);
        photoParam.setFileType(1);
        List<FileParam> atts = new ArrayList<FileParam>();
        atts.add(photoParam);
    }

    /**
     * 更新界面显示
     */
    public void updateView() {
        LogUtil.d(this, "updateview ==============");
        // Optional views are hidden first so each call starts clean; the branches below re-show
        // only what applies.
        forwardView.setVisibility(View.GONE);
        this.progress.setVisibility(View.GONE);
        tvPicNotExist.setVisibility(View.GONE);
        if (this.fileId.startsWith("gif_fox_")) {
            try {
                // The asset name comes from FileUtil.getGifName with the prefix and the id plus
                // ".gif". An IOException is only logged, and the view visibility is left
                // unchanged.
                GifDrawable gifDrawable = new GifDrawable(getActivity()
                        .getAssets()
                        .openFd(FileUtil.getGifName("gif_fox_", this.fileId + ".gif")));
                this.gitView.setImageDrawable(gifDrawable);
                this.gitView.setVisibility(View.VISIBLE);
                iv.setVisibility(View.GONE);
            } catch (IOException e) {
                LogUtil.e(this.getClass().getSimpleName(), e);
            }
        } else {
            this.gitView.setVisibility(View.GONE);
            iv.setVisibility(View.VISIBLE);
            // Lookup order is the full photo, then the zoom copy, then the placeholder drawable. A
            // file counts only if its length is above zero.
            String fileName = FileUtil.getPhotoName(this.fileId);
            File file = FileUtil.getFileByName(fileName);
            if (FileUtil.getFileLen(file) > 0) {
                iv.setImage(ImageSource.uri(file.getAbsolutePath()));
                // The forward or save icon appears only when the full image is on disk and a share
                // source was passed.
                if(shareFrom!=-1){
                    forwardView.setVisibility(View.VISIBLE);
                }
            } else {
                String zoomFileName = FileUtil.getZoomName(this.fileId);
                File zoomFile = FileUtil.getFileByName(zoomFileName);

                if (FileUtil.getFileLen(zoomFile) > 0) {
                    iv.setImage(ImageSource.uri(zoomFile.getAbsolutePath()));
                } else {
                    iv.setImage(ImageSource.resource(R.drawable.ic_picture));
                }

                // When the full image is missing there are three cases. If the server lacks it, a
                // message shows and no retry happens. If a download is running, the bar is
                // restored from the stored "p". Otherwise a new download starts.
                if (PhotoService.isNotExist(this.fileId)) {
                    tvPicNotExist.setVisibility(View.VISIBLE);
                } else if (FHttpUtil.getInstance().isDownloading(this.fileId)) {
                    this.progress.setVisibility(View.VISIBLE);
                    this.progress.setProgress(getProgress());
                } else {
                    String path = FileUtil.getFileByName(fileName).getAbsolutePath();
                    // userId must be a decimal integer string, because parseInt throws on anything
                    // else, including null.
                    String remoteUrl = FileUpDownUtil.getDownloadUrl(this.fileId, 1, "", Integer.parseInt(userId));
                    LogUtil.printInfo("photo-display-url", "download->" + remoteUrl);
                    // Any earlier file under this name is deleted before the download writes to
                    // the same path.
                    FileUtil.delFile(fileName);
                    // This fragment acts as both the progress listener and the completion listener
                    // for the download keyed by its file id.
                    FHttpUtil.getInstance().download(this.fileId, path, remoteUrl, this, this, false);
                }
            }
        }
    }

    /**
     * 获取进度
     *
     * @return
     */
    private int getProgress() {
        // getInt returns 0 when "p" has never been stored.
        return this.getArguments().getInt("p");
    }

    @Override
    public void onDestroyView() {
        // A null progress bar is the sign that the view is gone: publicProgress and callback
        // return early, and posted runnables check it again.
        this.progress = null;
        tvPicNotExist = null;
        super.onDestroyView();
    }

    @Override
    public void publicProgress(String sn, int progress) {
        // Progress is stored even when the view is gone, so a recreated view can show the latest
        // value.
        this.getArguments().putInt("p", progress);
        if (this.isInvalid() || this.progress == null) {
            return;
        }
        if(runnable==null){
            runnable=new Runnable() {
                @Override
                public void run() {
                    if(PhotoDisplayFragment.this.progress!=null){
                        PhotoDisplayFragment.this.progress.setVisibility(View.VISIBLE);
                        PhotoDisplayFragment.this.progress.setProgress(getProgress());
                    }
                }
            };
        }
        // All UI changes from download events go through runOnUiThread, so they run on the main
        // thread.
        this.getActivity().runOnUiThread(runnable);
    }

    @Override
    public void callback(boolean ret, final String sn, final String errorDesc) {
        // Captured so that the posted runnable can reach this instance's fields.
        final PhotoDisplayFragment fragment = this;

        // Drops results for other ids, for example after updateArgs switched photos, and results
        // that arrive after the view was destroyed.
        if (this.progress == null || this.isInvalid() || !sn.equals(this.fileId)) {
            return;
        }
        if (!TextUtils.isEmpty(errorDesc)) {
            // A non-empty error marks the id missing for as long as PhotoService's static list
            // lives, so later updateView calls show the not-exist text instead of downloading
            // again.
            PhotoService.putNotExist(sn);
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the view can be destroyed between posting this runnable
                // and running it.
                if (fragment.progress == null) {
                    return;
                }
                if (!TextUtils.isEmpty(errorDesc)) {
                    fragment.progress.setVisibility(View.GONE);
                } else {
                    // On success updateView now finds the full file on disk and shows it.
                    fragment.updateView();
                }
            }
        });
    }

}
