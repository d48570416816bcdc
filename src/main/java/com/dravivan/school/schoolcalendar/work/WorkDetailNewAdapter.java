/*
 * Renders a homework and its comments as one list with two row types: position 0 is the detail row
 * from item_work_detail, and each later position p shows comments.get(p - 1) from
 * item_work_comment. The constructor splits the homework's attachments once. Pictures go to a grid
 * served by a nested PicsGridAdapter, and a single audio attachment goes to its own play panel.
 * Commenters' nick names are cached in a map that refreNickName clears. Taps route through
 * openFile and the base class's playback and preview calls, and onFileDownload refreshes both this
 * list and the grid.
 */
package com.dravivan.school.schoolcalendar.work;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivan.basePro.module.baseUI.BaseFileListAdapter;
import com.dravivan.basePro.module.baseUI.PicsGridAdapter;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.database.school.HomeWorkTimeLogTable;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.service.entity.school.HomeworkComment;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.dravivan.basePro.service.entity.school.WorkTimeUseEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The homework detail on the first row (subject, publisher, text, attachments and the reported
 * times), then its comments, newest first.
 */
public class WorkDetailNewAdapter extends BaseFileListAdapter {

    /**
     * Values returned by getItemViewType; they must stay below getViewTypeCount, which is 2.
     */
    private static final int TYPE_DETAIL = 0;
    private static final int TYPE_COMMENT = 1;

    private Context context;
    private Homework homework;
    private List<HomeworkComment> comments = new ArrayList<HomeworkComment>();
    /**
     * Maps user id to nick name for comment rows; filled lazily by getNick.
     */
    private Map<Integer, String> nickNames = new HashMap<Integer, String>();
    private PicsGridAdapter picsAdapter;
    private List<FileParam> pics = new ArrayList<FileParam>();
    /**
     * The first attachment of type 2, or null; later type-2 attachments are not shown.
     */
    private FileParam audio;

    public WorkDetailNewAdapter(Context context, ListView listView, int width, Homework homework) {
        super(context);
        this.context = context;
        this.homework = homework;
        float density = context.getResources().getDisplayMetrics().density;
        // The screen width left beside width, in density-independent units: a 1080-pixel screen
        // with width 960 and density 3.0 gives (1080 - 960) / 3.0 = 40.
        int padding = (int) ((context.getResources().getDisplayMetrics().widthPixels - width) / density);
        picsAdapter = new PicsGridAdapter(context, padding);
        // images and videos show in the grid, the first audio in its own player
        if (homework != null && homework.getAttachs() != null) {
            for (FileParam file : homework.getAttachs()) {
                // Type 2 goes to the audio panel; every other type, videos included, goes to the
                // grid.
                if (2 == file.getFileType()) {
                    if (audio == null) {
                        audio = file;
                    }
                } else {
                    pics.add(file);
                }
            }
        }
        // Set even when nothing was added, so the grid always has a non-null list.
        picsAdapter.setDataSource(pics);
    }

    public void setDataSource(List<HomeworkComment> comments) {
        // Null becomes an empty list, so isEmpty, getCount and the timestamp getters never see
        // null.
        this.comments = comments == null ? new ArrayList<HomeworkComment>() : comments;
        notifyDataSetChanged();
    }

    /**
     * Drops the cached nick names, so the next redraw reads them again.
     */
    public void refreNickName() {
        nickNames.clear();
    }

    /**
     * True while no comment is shown; the detail row is always there.
     */
    @Override
    public boolean isEmpty() {
        return comments.isEmpty();
    }

    /**
     * Reads the first comment in list order; the list must not be empty, so check isEmpty first.
     */
    public long getFirstTimestamp() {
        return parseTime(comments.get(0).getTimestamp());
    }

    /**
     * Reads the last comment in list order; like getFirstTimestamp, it needs at least one comment.
     */
    public long getLastTimestamp() {
        return parseTime(comments.get(comments.size() - 1).getTimestamp());
    }

    private long parseTime(String time) {
        // An empty or null stamp counts as 0; any other text must be a decimal long.
        return TextUtils.isEmpty(time) ? 0 : Long.parseLong(time);
    }

    private String getNick(int userId) {
        String nick = nickNames.get(userId);
        // A missing entry triggers a lookup. A null answer from the service is stored but still
        // reads as missing, so it is asked for again next time.
        if (nick == null) {
            nick = ServiceManager.getInstance().getISchoolService().getUserNick(userId);
            nickNames.put(userId, nick);
        }
        return nick;
    }

    @Override
    public int getCount() {
        // With no homework there are no rows at all, not even the detail row; otherwise there is
        // one detail row plus one per comment, so 3 comments give 4 rows.
        return homework == null ? 0 : comments.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the Homework for position 0 and a HomeworkComment otherwise, so callers must
        // check the type.
        return position == 0 ? homework : comments.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the ListView recycle detail and comment rows separately, so getView never
        // gets a comment row for position 0, or the reverse.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_DETAIL : TYPE_COMMENT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // The grid adapter and click listener are attached only when the row is first
            // inflated; a recycled detail row keeps them.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_work_detail, parent, false);
                GridView grid = (GridView) convertView.findViewById(R.id.img_gridview);
                grid.setAdapter(picsAdapter);
                grid.setOnItemClickListener(onPicClick);
            }
            // Filled on every bind, recycled rows included, so it reflects the current attachments
            // and the latest reported times.
            loadDetail(convertView);
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_work_comment, parent, false);
            }
            loadComment(convertView, comments.get(position - 1), position);
        }
        return convertView;
    }

    private void loadDetail(View view) {
        ((TextView) view.findViewById(R.id.title)).setText(homework.getSubject());
        ((TextView) view.findViewById(R.id.txt_name)).setText(homework.getPublisherName());
        ((TextView) view.findViewById(R.id.time)).setText(
                TextUtils.isEmpty(homework.getPublishTimestamp()) ? "" : DateUtil.formatYMDHMA(homework.getPublishTimestamp()));
        TextView expect = (TextView) view.findViewById(R.id.txt_expect);
        // Only a positive expected time shows the line, formatted into str_work_expect_time.
        if (homework.getExpectTime() > 0) {
            expect.setVisibility(View.VISIBLE);
            expect.setText(context.getString(R.string.str_work_expect_time, homework.getExpectTime()));
        } else {
            expect.setVisibility(View.GONE);
        }
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(homework.getWordContent());
        content.setVisibility(TextUtils.isEmpty(homework.getWordContent()) ? View.GONE : View.VISIBLE);
        // The grid hides when the homework has no attachment other than type 2.
        view.findViewById(R.id.img_gridview).setVisibility(pics.isEmpty() ? View.GONE : View.VISIBLE);

        View audioPanel = view.findViewById(R.id.audio_panel);
        if (audio == null) {
            audioPanel.setVisibility(View.GONE);
        } else {
            audioPanel.setVisibility(View.VISIBLE);
            // The detail audio passes position 0 to the base class, the same position as this row.
            bindAudio(audioPanel, audio, 0);
        }

        loadAccounting((TextView) view.findViewById(R.id.txt_accounting));
    }

    /**
     * A teacher sees how many reported their time and opens the list from it; nobody else gets
     * the line.
     */
    private void loadAccounting(TextView view) {
        // Without self info nobody counts as a teacher, so the line hides.
        SchoolUser self = ServiceManager.getInstance().getISchoolService().getSelfInfo();
        if (self == null || !self.isTeacher()) {
            view.setVisibility(View.GONE);
            return;
        }
        // The count comes from the local time-log table for this homework and is read on each
        // bind, so a redraw shows newly stored reports.
        List<WorkTimeUseEntity> logs = HomeWorkTimeLogTable.getInstance().queryHomeWorkUseTimeLog(homework.getHomeworkId());
        view.setVisibility(View.VISIBLE);
        view.setText(context.getString(R.string.str_accounting_finish, logs.size()));
        // A new listener replaces the old one on each bind; it passes the homework id under
        // WORK_ID.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, WorkAccounInfoActivity.class)
                        .putExtra(WorkAccounInfoActivity.WORK_ID, homework.getHomeworkId()));
            }
        });
    }

    private void loadComment(View view, HomeworkComment comment, int position) {
        ((TextView) view.findViewById(R.id.txt_name)).setText(getNick(comment.getPubUserId()));
        ((TextView) view.findViewById(R.id.time)).setText(
                TextUtils.isEmpty(comment.getTimestamp()) ? "" : DateUtil.formatMDHM(comment.getTimestamp()));
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(comment.getCommentContent());
        content.setVisibility(TextUtils.isEmpty(comment.getCommentContent()) ? View.GONE : View.VISIBLE);

        final FileParam file = comment.getAttach();
        ImageView img = (ImageView) view.findViewById(R.id.img);
        View audioPanel = view.findViewById(R.id.audio_panel);
        // Both attachment views hide first so a recycled row never keeps the previous comment's
        // attachment.
        img.setVisibility(View.GONE);
        audioPanel.setVisibility(View.GONE);
        // A null attachment, or one without a file id, leaves the comment text-only.
        if (file == null || TextUtils.isEmpty(file.getFileId())) {
            return;
        }
        if (2 == file.getFileType()) {
            audioPanel.setVisibility(View.VISIBLE);
            bindAudio(audioPanel, file, position);
        } else {
            img.setVisibility(View.VISIBLE);
            showFileParamDownload(file, img, position, R.color.color_timer_txt, true);
            // A null list makes openFile preview just this file, or play it if it is a video.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFile(file, null, 0);
                }
            });
        }
    }

    private void bindAudio(final View panel, final FileParam file, int position) {
        ((TextView) panel.findViewById(R.id.tv_duration)).setText(DateUtil.format(file.getDuration() * 1000L, "mm:ss"));
        // The listener captures this panel and file, so the progress bar and duration text it
        // passes belong to the same row.
        panel.findViewById(R.id.ibtn_play_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAudioPlayClick(file.getFileId(), (ProgressBar) panel.findViewById(R.id.seek),
                        (ImageButton) v, false, R.drawable.audio_play, R.drawable.audio_pause,
                        (TextView) panel.findViewById(R.id.tv_duration));
            }
        });
    }

    private AdapterView.OnItemClickListener onPicClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Grid positions match indexes in pics, because pics is the grid adapter's data
            // source.
            openFile(pics.get(position), pics, position);
        }
    };

    /**
     * A video plays; an image opens the viewer over the images given, or alone.
     */
    private void openFile(FileParam file, List<FileParam> files, int position) {
        // Videos never reach the image viewer; they go straight to onVideoPlayClick.
        if (3 == file.getFileType()) {
            onVideoPlayClick(file.getFileId());
            return;
        }
        List<FileParam> images = new ArrayList<FileParam>();
        int index = 0;
        if (files == null) {
            images.add(file);
        } else {
            // Videos are left out, and index moves to where the clicked file lands. With pics
            // image A, video B, image C and a click on C at 2, A is added, B is skipped, index
            // becomes 1 and C is added. The viewer then opens [A, C] at 1.
            for (int i = 0; i < files.size(); i++) {
                if (3 != files.get(i).getFileType()) {
                    if (i == position) {
                        index = images.size();
                    }
                    images.add(files.get(i));
                }
            }
        }
        imgPreview(images, index, 2);
    }

    @Override
    protected void onFileDownload(MediaFileHelper.UiParams obj) {
        // Both adapters refresh because a downloaded file may show either in a list row or in the
        // grid.
        notifyDataSetChanged();
        picsAdapter.notifyDataSetChanged();
    }
}
