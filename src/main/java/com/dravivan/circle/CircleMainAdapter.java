/*
 * Binds the share circle's list rows and runs their buttons. setDataSource keeps only the shares
 * not flagged deleted, and positions index that filtered list. Each row is rebuilt from scratch on
 * every bind: the header and the delete menu are set first. Then either the organisation link
 * layout or the person layout with text and media is shown, and the action bar comes last. Three
 * pieces of state outlive a bind, and each bind reads them: the pending-praise ids, the expanded
 * ids and the playing share id. Requests go out through the screen's JBusiCallback. Finished
 * downloads come back through onFileDownload, which redraws every row.
 */
package com.dravivan.circle;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivan.basePro.module.baseUI.PicsGridAdapter;
import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.circle.ShareCircleEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ComponentUtil;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.component.HeadView;
import com.dravivan.component.LinkHelperMethod;
import com.dravivan.component.MaxGridView;
import com.dravivan.component.TextLinkHelper;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the share circle. Deleted shares are kept by the screen but not shown; the row's
 * buttons send their requests with the screen's callback.
 */
public class CircleMainAdapter extends BaseAdapter implements MediaFileHelper.FileDownLoadCallback {

    private static final String TAG = CircleMainAdapter.class.getSimpleName();
    /**
     * The number of lines a collapsed share text shows before the more toggle is tapped.
     */
    private static final int MAX_LINES = 3;
    /**
     * Passed to every PicsGridAdapter this class creates, as its second constructor argument.
     */
    private static final int PICS_WIDTH_PADDING = 90;

    public interface OnCircleShowChangeListener {
        /**
         * Called with the number of shown rows each time the data is set.
         */
        void OnCircleShowDataChange(int curSize);
    }

    private Activity mActivity;
    private JBusiCallback mCallback;
    private MediaFileHelper mMediaFileHelper;
    private OnCircleShowChangeListener mSizeListener;
    /**
     * Holds only the non-deleted shares, in the order they were given; getItem and getCount both
     * read this list.
     */
    private List<ShareCircleEntity> mShowData = new ArrayList<>();
    /**
     * Shares whose praise or cancel request is still pending: taps on them are ignored.
     */
    private Set<String> mPariseProcIds = new HashSet<>();
    /**
     * Shares whose text is shown in full.
     */
    private Set<String> mExpandIds = new HashSet<>();
    /**
     * The share whose audio this adapter started through the helper; isPlaying compares against
     * it, and stopPlay clears it.
     */
    private String mPlayingCircleId;

    /**
     * The adapter registers itself as the helper's download callback, so that any finished file
     * redraws the list.
     */
    public CircleMainAdapter(Activity activity, final ListView listView, JBusiCallback callback) {
        mActivity = activity;
        mCallback = callback;
        mMediaFileHelper = new MediaFileHelper(activity);
        mMediaFileHelper.setFileDownLoadCallback(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views, so they are shifted back. With one
                // header, a tap at position 3 opens the share at index 2; a tap on the header
                // gives -1 and is ignored.
                int pos = position - listView.getHeaderViewsCount();
                if (pos >= 0 && pos < getCount()) {
                    ShareDetailActivity.actionLuanch(mActivity, getItem(pos).getCircleId(),
                            ShareMainActivity.REQ_CODE_DELETEED);
                }
            }
        });
    }

    public void setOnCircleSizeListener(OnCircleShowChangeListener listener) {
        mSizeListener = listener;
    }

    /**
     * Shows the shares of data that are not flagged deleted, in the same order.
     */
    public void setDataSource(List<ShareCircleEntity> data) {
        // The old rows are dropped and the list is rebuilt from data, which is not kept itself.
        mShowData.clear();
        if (data != null) {
            for (ShareCircleEntity entity : data) {
                if (entity != null && !entity.isDeleted()) {
                    mShowData.add(entity);
                }
            }
        }
        notifyDataSetChanged();
        // The listener gets the filtered count: five shares with two flagged deleted report 3.
        if (mSizeListener != null) {
            mSizeListener.OnCircleShowDataChange(mShowData.size());
        }
    }

    /**
     * true lets taps on that share's praise button send again, false blocks them.
     */
    public void setPariseProcStatus(String circleId, boolean canProc) {
        // The praise click adds the id with false before sending, and only a call with true
        // removes it; until then further taps on that share do nothing.
        if (canProc) {
            mPariseProcIds.remove(circleId);
        } else {
            mPariseProcIds.add(circleId);
        }
    }

    /**
     * Sets whether that share's text is expanded, and redraws.
     */
    public void setStatus(String circleId, boolean expand) {
        if (expand) {
            mExpandIds.add(circleId);
        } else {
            mExpandIds.remove(circleId);
        }
        // A redraw is needed because the line limit and the toggle text are set only while a row
        // is bound.
        notifyDataSetChanged();
    }

    public boolean isPlaying(String circleId) {
        return circleId != null && circleId.equals(mPlayingCircleId);
    }

    public void stopPlay() {
        mMediaFileHelper.stopAudioPlay();
        mPlayingCircleId = null;
    }

    @Override
    public int getCount() {
        return mShowData.size();
    }

    @Override
    public ShareCircleEntity getItem(int position) {
        // Unlike the comment adapter, an out-of-range position throws IndexOutOfBoundsException
        // from the list.
        return mShowData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Redraws so a finished download shows in its row.
     */
    @Override
    public void onFileDownload(MediaFileHelper.UiParams params) {
        // The status and the index are not checked; every row is rebound, so a row whose file is
        // now there shows it.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_circle_main, parent, false);
            holder = new ViewHolder();
            holder.root = convertView.findViewById(R.id.item_root);
            holder.iconPhoto = convertView.findViewById(R.id.icon_list_photo);
            holder.name = convertView.findViewById(R.id.txt_name);
            holder.time = convertView.findViewById(R.id.txt_time);
            holder.deleteView = convertView.findViewById(R.id.delete);
            holder.shareTypePersonLayout = convertView.findViewById(R.id.share_type_person);
            holder.exp_text_view = convertView.findViewById(R.id.exp_text_view);
            holder.imgsView = convertView.findViewById(R.id.imgs);
            holder.img_layout = convertView.findViewById(R.id.img_layout);
            holder.img = convertView.findViewById(R.id.img);
            holder.play = convertView.findViewById(R.id.play);
            holder.audio_panel = convertView.findViewById(R.id.audio_panel);
            holder.ibtn_play_pause = convertView.findViewById(R.id.ibtn_play_pause);
            holder.tv_duration = convertView.findViewById(R.id.tv_duration);
            holder.audioPro = convertView.findViewById(R.id.seek);
            holder.shareTypeOrgLayout = convertView.findViewById(R.id.share_type_org);
            holder.zoomLayout = convertView.findViewById(R.id.zoom_layout);
            holder.logoZoomView = convertView.findViewById(R.id.logo_zoom);
            holder.logoTypeView = convertView.findViewById(R.id.logo);
            holder.contentView = convertView.findViewById(R.id.content_link);
            holder.pariseView = convertView.findViewById(R.id.parise_view);
            holder.commentView = convertView.findViewById(R.id.comment_view);
            holder.forwordView = convertView.findViewById(R.id.forward_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All content is set in showItem on every bind, because a recycled holder still carries
        // the last share's views and listeners.
        showItem(position, holder);
        return convertView;
    }

    private void showItem(int position, ViewHolder holder) {
        final ShareCircleEntity entity = getItem(position);
        final int sponsorId = entity.getSponsorUserId();
        String nick = ServiceManager.getInstance().getIFriendService().getUserNick(sponsorId);

        // The head and the name use the sponsor's nick, looked up each time the row is bound.
        holder.iconPhoto.updateHead(sponsorId, nick, true, false);
        holder.iconPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareListActivity.actionLunch(mActivity, sponsorId);
            }
        });
        holder.time.setText(DateUtil.getAgoTime(entity.getSponsorTime(), mActivity.getResources()));
        holder.name.setText(nick);
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDelReportDialog(entity);
            }
        });

        int from = entity.getFrom();
        // Only the two organisation source types get the link layout; any other from value is
        // treated as a person share.
        boolean isOrg = from == ShareCircleEntity.ShareFromType.TYPE_ORG_CONTENT
                || from == ShareCircleEntity.ShareFromType.TYPE_ORG_ACT;
        if (isOrg) {
            String title = mActivity.getString(R.string.share_type_link, nick);
            SpannableString ss = new SpannableString(title);
            // The span colours from the first occurrence of the str_dialog_capture text to the end
            // of the title. In a 20-character title where it starts at index 6, characters 6 to 19
            // are coloured; when it is absent the title stays plain.
            int start = title.indexOf(mActivity.getString(R.string.str_dialog_capture));
            if (start != -1) {
                ss.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.pub_title_bg)),
                        start, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // This replaces the plain nick set a few lines above, for organisation shares only.
            holder.name.setText(ss);
            holder.shareTypePersonLayout.setVisibility(View.GONE);
            holder.shareTypeOrgLayout.setVisibility(View.VISIBLE);
            holder.shareTypeOrgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toOrgLinkDetail(entity);
                }
            });
            showForwardTitle(holder, entity);
            showOrgLink(holder, entity, position);
            // Only organisation shares can be forwarded; the person branch hides the forward
            // button.
            holder.forwordView.setVisibility(View.VISIBLE);
        } else {
            holder.shareTypeOrgLayout.setVisibility(View.GONE);
            holder.shareTypePersonLayout.setVisibility(View.VISIBLE);
            showContent(holder, entity);
            showMedia(holder, entity, position);
            holder.forwordView.setVisibility(View.GONE);
        }
        // The bar is shown for both kinds of share, after the content.
        showBar(holder, entity);
    }

    /**
     * Praise icon and count, comment count, and the three buttons' actions.
     */
    private void showBar(ViewHolder holder, final ShareCircleEntity entity) {
        ImageView pariseIcon = holder.pariseView.findViewById(R.id.parise_icon);
        TextView pariseCount = holder.pariseView.findViewById(R.id.parise_count);
        TextView commentCount = holder.commentView.findViewById(R.id.comment_count);
        // The praised state is captured at bind time, so a tap sends the request that matches what
        // the row last showed.
        final boolean parised = entity.getFlagPariseme() == ShareCircleEntity.PariseStatus.STATUS_PARISED;
        pariseIcon.setImageResource(parised ? R.drawable.icon_circlemain_parise2
                : R.drawable.icon_circlemain_parise);
        pariseCount.setText(String.valueOf(entity.getzCount()));
        // The comment counter shows getCommentMaxIndex, not the size of any comment list.
        commentCount.setText(String.valueOf(entity.getCommentMaxIndex()));

        holder.pariseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String circleId = entity.getCircleId();
                // A praise or cancel request is still pending for this share, so the tap is
                // ignored.
                if (mPariseProcIds.contains(circleId)) {
                    return;
                }
                // The share is blocked before the request goes out, so a quick second tap cannot
                // send a second request.
                setPariseProcStatus(circleId, false);
                int selfId = ServiceManager.getInstance().getIAuthService().getSelfId();
                if (parised) {
                    ServiceManager.getInstance().getICircleService().cancelPraiseJson(circleId, selfId, mCallback);
                } else {
                    ServiceManager.getInstance().getICircleService().praiseJson(circleId, selfId, mCallback);
                }
            }
        });
        holder.commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The publish screen is looked up by class name; if it is not there, the tap is
                // only logged.
                try {
                    Intent intent = new Intent(mActivity,
                            Class.forName("com.dravivan.mainPro.ui.pub.PublishActivity"));
                    intent.putExtra("PUB_TYPE", 71);
                    // The publish screen gets the share id under "shareId" along with the
                    // PUB_TYPE.
                    intent.putExtra("shareId", entity.getCircleId());
                    mActivity.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    LogUtil.printInfo(TAG, e.toString());
                }
            }
        });
        holder.forwordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwarding passes the share's title, logo, link and source id and name to the
                // shared forward helper.
                ComponentUtil.startForwardComponent(mActivity, entity.getTitle(), entity.getLogo(),
                        entity.getLink(), entity.getFromNo(), entity.getFromName());
            }
        });
    }

    /**
     * Report for every share; delete too when the share is the signed-in user's.
     */
    private void showDelReportDialog(final ShareCircleEntity entity) {
        String[] menus;
        if (ServiceManager.getInstance().getIAuthService().getSelfId() == entity.getSponsorUserId()) {
            menus = new String[]{mActivity.getString(R.string.str_share_contextmenu2),
                    mActivity.getString(R.string.str_del)};
        } else {
            menus = new String[]{mActivity.getString(R.string.str_share_contextmenu2)};
        }
        DialogUtil.showMenuDialog(mActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item1 is always report; item2 exists only in the owner's menu, so delete can
                // only be chosen for one's own share.
                if (v.getId() == R.id.item1) {
                    ServiceManager.getInstance().getICircleService().reportJson(entity.getCircleId(), mCallback);
                } else if (v.getId() == R.id.item2) {
                    ServiceManager.getInstance().getICircleService().delShareJson(entity.getCircleId(), mCallback);
                }
            }
        }, true, menus);
    }

    private void toOrgLinkDetail(ShareCircleEntity entity) {
        try {
            Intent intent = new Intent(mActivity,
                    Class.forName("com.dravivan.org.OrgContentDetailLinkActivity"));
            // The extras use the same keys as ComponentUtil.startForwardComponent.
            intent.putExtra("TITLE", entity.getTitle())
                    .putExtra("LOGO", entity.getLogo())
                    .putExtra("LINK_URL", entity.getLink())
                    .putExtra("SRC_FROM_ID", entity.getFromNo())
                    .putExtra("SRC_FROM_NAME", entity.getFromName());
            mActivity.startActivity(intent);
        } catch (Exception e) {
            LogUtil.d(TAG, "toOrgLinkDetail e:" + e);
        }
    }

    /**
     * An organisation share shows only the words the forwarder added, without the toggle.
     */
    private void showForwardTitle(ViewHolder holder, ShareCircleEntity entity) {
        TextView textView = holder.exp_text_view.findViewById(R.id.expandable_text);
        TextView expandView = holder.exp_text_view.findViewById(R.id.expand_collapse);
        String forwardTitle = entity.getForwardTitle();
        if (TextUtils.isEmpty(forwardTitle)) {
            holder.exp_text_view.setVisibility(View.GONE);
            return;
        }
        holder.exp_text_view.setVisibility(View.VISIBLE);
        // The toggle is hidden and the line limit lifted here because the same views may have been
        // capped by a person share bound earlier.
        expandView.setVisibility(View.GONE);
        textView.setMaxLines(Integer.MAX_VALUE);
        textView.setText(TextLinkHelper.obtainShowText(forwardTitle.trim()));
        textView.setMovementMethod(LinkHelperMethod.getInstance());
    }

    /**
     * The linked content: its title and its logo, or text placeholders without a logo.
     */
    private void showOrgLink(ViewHolder holder, ShareCircleEntity entity, int position) {
        holder.contentView.setText(entity.getTitle());
        String logo = entity.getLogo();
        // Without a logo, the type icon and a text placeholder are shown, and the zoom layout is
        // hidden.
        if (TextUtils.isEmpty(logo)) {
            holder.logoTypeView.setVisibility(View.VISIBLE);
            holder.logoTypeView.setImageResource(R.drawable.icon_txt);
            holder.logoZoomView.setImageResource(R.drawable.pic_txt_default);
            holder.zoomLayout.setVisibility(View.GONE);
        } else {
            holder.zoomLayout.setVisibility(View.VISIBLE);
            holder.logoTypeView.setVisibility(View.GONE);
            FileParam file = new FileParam();
            file.setFileType(1);
            file.setFileId(logo);
            // With zoom false the full image is shown; until it is downloaded, the view shows a
            // colour resource as its default.
            mMediaFileHelper.showFileParamDownload(file, holder.logoZoomView, position,
                    R.color.color_timer_txt, false);
        }
    }

    /**
     * Title followed by the body (inline, or from the downloaded text file), cut to MAX_LINES
     * until expanded. The toggle shows when a body exists.
     */
    private void showContent(ViewHolder holder, final ShareCircleEntity entity) {
        TextView textView = holder.exp_text_view.findViewById(R.id.expandable_text);
        TextView expandView = holder.exp_text_view.findViewById(R.id.expand_collapse);
        String title = entity.getTitle() == null ? "" : entity.getTitle();
        int flagContent = entity.getFlagContent();
        final String fContent = entity.getfContnet();
        // A body exists either on the server (flagContent 1, fetched into pContent) or as a text
        // file whose id is fContent.
        boolean hasBody = flagContent == 1 || !TextUtils.isEmpty(fContent);
        // With neither a title nor a body there is nothing to show, and the whole text block is
        // hidden.
        if (TextUtils.isEmpty(title) && !hasBody) {
            holder.exp_text_view.setVisibility(View.GONE);
            return;
        }
        holder.exp_text_view.setVisibility(View.VISIBLE);
        expandView.setVisibility(hasBody ? View.VISIBLE : View.GONE);

        // The expanded state is captured at bind time; the toggle's click uses it to decide which
        // way to switch.
        final boolean expand = mExpandIds.contains(entity.getCircleId());
        StringBuilder text = new StringBuilder(title);
        // Collapsed rows show only the title, capped at MAX_LINES; the body is appended only when
        // the share is expanded.
        if (expand) {
            if (flagContent == 1) {
                if (!TextUtils.isEmpty(entity.getpContent())) {
                    text.append(entity.getpContent());
                }
            } else if (!TextUtils.isEmpty(fContent) && FileUtil.txtExist(fContent)) {
                text.append(FileUtil.readTxtFileContent(FileUtil.getTxtName(fContent)));
            }
        }
        textView.setText(TextLinkHelper.obtainShowText(text.toString().trim()));
        textView.setMovementMethod(LinkHelperMethod.getInstance());
        // The line cap is set on every bind, because recycled rows may still carry the other
        // state's limit.
        textView.setMaxLines(expand ? Integer.MAX_VALUE : MAX_LINES);
        expandView.setText(expand ? R.string.str_shrink : R.string.str_more);
        expandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String circleId = entity.getCircleId();
                if (expand) {
                    setStatus(circleId, false);
                    return;
                }
                // The share is marked expanded first, and the redraw shows what is already
                // available; a missing body is then requested or downloaded.
                setStatus(circleId, true);
                if (entity.getFlagContent() == 1) {
                    if (TextUtils.isEmpty(entity.getpContent())) {
                        // The body arrives as callback 14; the screen stores it and redraws.
                        ServiceManager.getInstance().getICircleService().reqCircleContent(circleId, mCallback);
                    }
                } else if (!TextUtils.isEmpty(fContent) && !FileUtil.txtExist(fContent)) {
                    // Fetched only when the text file is not yet on disk; an existing file was
                    // already read into the expanded text.
                    downloadContentFile(circleId, fContent);
                }
            }
        });
    }

    private void downloadContentFile(final String circleId, String fileId) {
        // Usage 2 is the same content usage that MediaFileHelper uses for circle files.
        String url = FileUpDownUtil.getDownloadUrl(fileId, 7, "", 2);
        String path = FileUtil.getFileByName(FileUtil.getTxtName(fileId)).getAbsolutePath();
        FHttpUtil.getInstance().download(fileId, path, url, null, new FHttpCallback() {
            @Override
            public void callback(boolean upload, String fcontent, final String errcode) {
                // The result is moved to the UI thread because both outcomes touch the list's
                // views.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(errcode)) {
                            // On success the redraw reads the now-present text file into the
                            // expanded row.
                            notifyDataSetChanged();
                        } else {
                            // On failure the share is collapsed again, so the next tap on the
                            // toggle tries the download once more.
                            setStatus(circleId, false);
                        }
                    }
                });
            }
        }, false);
    }

    /**
     * The first attachment decides: audio, several images in the grid, or one image or video.
     */
    private void showMedia(ViewHolder holder, final ShareCircleEntity entity, int position) {
        // Only the first attachment decides the layout: [audio, …] gives the audio panel, [image,
        // image] the grid, and a single image or any video the single view.
        final List<FileParam> files = entity.getAttaths();
        if (files == null || files.isEmpty()) {
            holder.audio_panel.setVisibility(View.GONE);
            holder.img_layout.setVisibility(View.GONE);
            holder.imgsView.setVisibility(View.GONE);
            return;
        }
        final FileParam file = files.get(0);
        // Each branch sets all three media views, because a recycled row may still show another
        // layout.
        if (2 == file.getFileType()) {
            holder.imgsView.setVisibility(View.GONE);
            holder.img_layout.setVisibility(View.GONE);
            holder.audio_panel.setVisibility(View.VISIBLE);
            // The audio is fetched as soon as the row is bound, so the play button can find the
            // file when tapped.
            if (!FileUtil.audioExist(file.getFileId())) {
                mMediaFileHelper.downloadFile(file.getFileId(), file.getFileType(), position, false);
            }
            // The duration is in seconds and is turned into milliseconds for formatting: 75 gives
            // 75000, shown as "01:15".
            holder.tv_duration.setText(DateUtil.format(file.getDuration() * 1000, "mm:ss"));
            final ViewHolder h = holder;
            // The icon follows mPlayingCircleId, so a rebound row that is playing keeps showing
            // pause.
            holder.ibtn_play_pause.setImageResource(isPlaying(entity.getCircleId())
                    ? R.drawable.audio_pause : R.drawable.audio_play);
            holder.ibtn_play_pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is read before the helper call, because the helper stops any
                    // playback first. If this share was playing, the tap stopped it; if the file
                    // is missing, the helper only starts a download. In both cases no share is
                    // marked as playing.
                    boolean wasPlaying = isPlaying(entity.getCircleId());
                    mMediaFileHelper.onAudioPlayClick(file.getFileId(), h.audioPro, h.ibtn_play_pause,
                            false, R.drawable.audio_play, R.drawable.audio_pause, h.tv_duration);
                    mPlayingCircleId = wasPlaying || !FileUtil.audioExist(file.getFileId())
                            ? null : entity.getCircleId();
                }
            });
        } else if (1 == file.getFileType() && files.size() > 1) {
            holder.audio_panel.setVisibility(View.GONE);
            holder.img_layout.setVisibility(View.GONE);
            holder.imgsView.setVisibility(View.VISIBLE);
            // The grid's adapter is created once per recycled holder and then reused with new
            // data.
            PicsGridAdapter picsAdapter = (PicsGridAdapter) holder.imgsView.getAdapter();
            if (picsAdapter == null) {
                picsAdapter = new PicsGridAdapter(mActivity, PICS_WIDTH_PADDING);
                holder.imgsView.setAdapter(picsAdapter);
            }
            holder.imgsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // Usage 2 tells the photo viewer to download from the content collection.
                    mMediaFileHelper.imgPreview(files, pos, 2);
                }
            });
            picsAdapter.setDataSource(files);
        } else {
            holder.audio_panel.setVisibility(View.GONE);
            holder.imgsView.setVisibility(View.GONE);
            holder.img_layout.setVisibility(View.VISIBLE);
            // The play overlay is shown only for a video. For a video the helper always shows the
            // thumbnail; for an image, zoom is false, so the full photo is used.
            boolean video = 3 == file.getFileType();
            holder.play.setVisibility(video ? View.VISIBLE : View.GONE);
            mMediaFileHelper.showFileParamDownload(file, holder.img, position, R.drawable.icon_pic_load, video);
            holder.img_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An image opens the viewer at the first file; every other type is handed to
                    // the video player.
                    if (1 == file.getFileType()) {
                        mMediaFileHelper.imgPreview(files, 0, 2);
                    } else {
                        mMediaFileHelper.onVideoPlayClick(file.getFileId());
                    }
                }
            });
        }
    }

    /**
     * The views of one share, in a list row or in the detail screen's header.
     */
    public static class ViewHolder {
        View root;
        HeadView iconPhoto;
        TextView name;
        TextView time;
        View deleteView;
        View shareTypePersonLayout;
        View exp_text_view;
        MaxGridView imgsView;
        FrameLayout img_layout;
        ImageView img;
        ImageView play;
        LinearLayout audio_panel;
        ImageButton ibtn_play_pause;
        TextView tv_duration;
        ProgressBar audioPro;
        View shareTypeOrgLayout;
        View zoomLayout;
        ImageView logoZoomView;
        ImageView logoTypeView;
        TextView contentView;
        View pariseView;
        View commentView;
        View forwordView;
    }
}
