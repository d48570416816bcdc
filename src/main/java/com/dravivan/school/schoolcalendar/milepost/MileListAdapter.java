/*
 * Binds MilepostEntity items into timeline rows, each with an optional year header, a date label,
 * expandable text and a preview of the first attachment. That preview is either an audio player or
 * an image or video thumbnail. Rows are recycled through a ViewHolder, and downloads and playback
 * go through BaseFileListAdapter helpers. Every finished download redraws the list. One shared
 * click listener dispatches by view id and finds its row through the position stored in the view's
 * tag. The caller owns the list: setDataSource keeps the reference and getData hands it back so it
 * can be cleared and refilled in place.
 */
package com.dravivan.school.schoolcalendar.milepost;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivan.basePro.module.baseUI.BaseFileListAdapter;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.school.MilepostEntity;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.component.ExpandableText;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.util.List;

public class MileListAdapter extends BaseFileListAdapter {

    private final static String TAG = MileListAdapter.class.getSimpleName();
    private final static int MAX_LINE = 3;
    private List<MilepostEntity> data;


    public MileListAdapter(Context context) {
        super(context);
    }

    /**
     * The reference is stored, not copied. A null list still gives a count of 0, but no redraw is
     * requested.
     */
    public void setDataSource(List<MilepostEntity> data) {
        this.data = data;
        if (this.data != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public MilepostEntity getItem(int position) {
        // Callers must pass a position below getCount, because data is read directly.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtil.d(TAG, "getView");
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mile, parent, false);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.play = (ImageView) convertView.findViewById(R.id.play);
            holder.img_layout = (FrameLayout) convertView.findViewById(R.id.img_layout);
            holder.audio_panel = (LinearLayout) convertView.findViewById(R.id.audio_panel);
            holder.ibtn_play_pause = (ImageButton) convertView.findViewById(R.id.ibtn_play_pause);
            holder.tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
            holder.audioPro = (ProgressBar) convertView.findViewById(R.id.seek);
            holder.img_count = (TextView) convertView.findViewById(R.id.img_count);
            holder.exp_text_view = (ExpandableText) convertView.findViewById(R.id.exp_text_view);
            holder.v_year = (LinearLayout) convertView.findViewById(R.id.v_year);
            holder.tv_dateyear = (TextView) convertView.findViewById(R.id.tv_dateyear);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        loadItemData(position, holder);
        return convertView;
    }

    /**
     * Any completed download redraws every row, so newly cached audio and thumbnails show up.
     */
    @Override
    public void onFileDownload(MediaFileHelper.UiParams obj) {
        notifyDataSetChanged();
    }

    private void loadItemData(int position, ViewHolder holder) {

        MilepostEntity milepostEntity = getItem(position);

        // The header appears on the first row and on every entry dated before the current year
        // start, not only on the first entry of each year. For example, in a list of this year's
        // items followed by two older ones, rows 0, 3 and 4 get headers.
        if ((position == 0) || isShowYearTitle(milepostEntity.getDisposeTime())) {
            holder.v_year.setVisibility(View.VISIBLE);
            holder.tv_dateyear.setText(DateUtil.formatYYYY(milepostEntity.getDisposeTime()) + mContext.getString(R.string.str_year));
        } else {
            holder.v_year.setVisibility(View.GONE);
        }

        holder.tv_date.setVisibility(View.GONE);
        // Entries before today show the day number followed by the month name, and today's entries
        // show hour and minute.
        String month = getTitle(milepostEntity.getDisposeTime(), mContext, R.string.ago_hour, R.string.ago_minie, R.string.ago_day);
        holder.tv_date.setText(month);
        holder.tv_date.setVisibility(View.VISIBLE);
        String content = milepostEntity.getContent();
        if (TextUtils.isEmpty(content)) {
            holder.exp_text_view.setVisibility(View.GONE);
        } else {
            holder.exp_text_view.setVisibility(View.VISIBLE);
            holder.exp_text_view.setText(milepostEntity.getContent());
        }
        // Only the first attachment is previewed, whatever else the entry holds.
        FileParam file = getFirstFile(milepostEntity);
        if (file == null) {
            holder.audio_panel.setVisibility(View.GONE);
            holder.img_layout.setVisibility(View.GONE);
        } else {

            // 2 = audio, 1 = image, 3 = video
            if (2 == file.getFileType()) {
                holder.audio_panel.setVisibility(View.VISIBLE);
                holder.img_layout.setVisibility(View.GONE);
                // The download is started only when the audio is not cached locally.
                // onFileDownload then redraws the row.
                if (!FileUtil.audioExist(file.getFileId())) {
                    downloadAudioFile(file.getFileId(), file.getFileType(), position);
                }
                // The duration is in seconds and is scaled to milliseconds for formatting. For
                // example, 75 becomes 75000, shown as "01:15".
                holder.tv_duration.setText(DateUtil.format(file.getDuration() * 1000, "mm:ss"));
            }

            holder.ibtn_play_pause.setOnClickListener(mOnclickListener);
            // The plain tag holds the row position and the keyed tag holds this row's audio panel.
            // The click handler needs both to find the entry and its controls.
            holder.ibtn_play_pause.setTag(Integer.valueOf(position));
            holder.ibtn_play_pause.setTag(R.id.tag_milelist, holder.audio_panel);
            if (1 == file.getFileType() || 3 == file.getFileType()) {
                holder.audio_panel.setVisibility(View.GONE);
                holder.img_layout.setVisibility(View.VISIBLE);
                if (1 == file.getFileType()) {
                    holder.img_count.setVisibility(View.VISIBLE);
                    holder.play.setVisibility(View.GONE);
                    // The badge counts all attachments of the entry, not only images.
                    holder.img_count.setText(String.valueOf(milepostEntity.getAttachs().size()));
                    showImg(file, holder.img, position);
                } else if (3 == file.getFileType()) {
                    holder.img_count.setVisibility(View.GONE);
                    holder.play.setVisibility(View.VISIBLE);
                    showImg(file, holder.img, position);
                }
            }
            holder.img_layout.setOnClickListener(mOnclickListener);
            holder.img_layout.setTag(Integer.valueOf(position));
        }
    }

    private void showImg(FileParam file, ImageView img, int index) {
        showFileParamDownload(file, img, index, R.color.color_timer_txt, true);
    }

    private FileParam getFirstFile(MilepostEntity work) {
        List<FileParam> att = work.getAttachs();
        if (att != null && !att.isEmpty()) {
            return att.get(0);
        } else {
            return null;
        }
    }

    public List<MilepostEntity> getData() {
        return data;
    }

    private View.OnClickListener mOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ibtn_play_pause) {
                MilepostEntity milestorie = getItem((int) v.getTag());
                FileParam file = getFirstFile(milestorie);
                LinearLayout audio_panel = (LinearLayout) v.getTag(R.id.tag_milelist);
                // The seek bar, button and duration are taken from the tagged panel, so playback
                // updates the controls of the row that was clicked.
                onAudioPlayClick(file.getFileId(),(ProgressBar)audio_panel.findViewById(R.id.seek),(ImageButton)audio_panel.findViewById(R.id.ibtn_play_pause),false,R.drawable.audio_play,R.drawable.audio_pause,(TextView)audio_panel.findViewById(R.id.tv_duration));
            }
            else if(v.getId() == R.id.img_layout){
                MilepostEntity milestorie = getItem((int) v.getTag());
                FileParam file = getFirstFile(milestorie);
                // An image opens a preview of all attachments starting at index 0. Any other
                // first-file type is played as a video.
                if (1 == file.getFileType()) {
                    imgPreview(milestorie.getAttachs(), 0, 2);
                } else {
                    onVideoPlayClick(file.getFileId());
                }
            }
        }
    };


    class ViewHolder {
        TextView tv_date;
        ImageView indicator;
        ImageView img;
        ImageView play;
        TextView img_count;
        FrameLayout img_layout;
        LinearLayout audio_panel;
        ImageButton ibtn_play_pause;
        ProgressBar audioPro;
        TextView tv_duration;
        ExpandableText exp_text_view;
        LinearLayout v_year;
        TextView tv_dateyear;
    }

    /**
     * Returns true for any time earlier than the year start that DateUtil computes for the current
     * moment.
     */
    public boolean isShowYearTitle(long time){
        long cur=System.currentTimeMillis();
        long curYearStart= DateUtil.getTodayYear0Times(cur);
        return curYearStart>time;
    }

    /**
     * Times before the start of today produce the day number followed by the month name. Later
     * times produce hour and minute from DateUtil.formatHM.
     */
    public String getTitle(long time, Context context, int strTodayString, int strYesterdayString, int strThedayBeforDay) {

        long cur = System.currentTimeMillis();
        long curDateStart = DateUtil.getTodayHour0Times(cur);
        String text=null;
        if (curDateStart > time) {

            String month = DateUtil.getMonthZh(time);
            int day = DateUtil.getMonthDay(time);
            text=day+month;

        } else {
            text = DateUtil.formatHM(time);
        }
        return text;
    }
}
