/*
 * Binds a list of Homework to rows of item_notify_common using the holder pattern: getView
 * inflates a row once, keeps its views in a ViewHolder tag, and loadItemData fills it for each
 * position. The isToday flag is fixed at construction and chooses between a relative time and a
 * clock time for every row. The first attachment drives the preview. Audio is fetched in the
 * background when it is not yet on disk, and other types go through the base class's
 * showFileParamDownload. onFileDownload redraws the list so finished downloads appear. Until
 * setDataSource is called the count is zero.
 */
package com.dravivan.school.schoolcalendar.notice;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.module.baseUI.BaseFileListAdapter;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.util.MediaFileHelper;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;

import java.util.List;

/**
 * Homework of one day: subject, publisher, time, text and a preview of the first attachment. For
 * today the time reads as "N minutes ago", for other days as hour and minute.
 */
public class NotifyCommonAdapter extends BaseFileListAdapter {

    private Context context;

    /**
     * Set once in the constructor; true makes every timestamp relative to now, false shows the
     * hour and minute of the publish time.
     */
    private boolean isToday;

    private List<Homework> data;

    public NotifyCommonAdapter(Context context, boolean isToday, ListView listView) {
        super(context);
        this.context = context;
        this.isToday = isToday;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show after the next
     * notifyDataSetChanged.
     */
    public void setDataSource(List<Homework> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no rows before setDataSource.
        return data == null ? 0 : data.size();
    }

    @Override
    public Homework getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and looked up; a recycled row brings its holder back through
        // the tag, so loadItemData must rewrite every field it uses.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notify_common, parent, false);
            holder.subjectView = (TextView) convertView.findViewById(R.id.title);
            holder.publisherView = (TextView) convertView.findViewById(R.id.txt_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            holder.unreadView = (TextView) convertView.findViewById(R.id.txt_count);
            holder.zoomLayout = convertView.findViewById(R.id.zoom_layout);
            holder.logoZoomView = (ImageView) convertView.findViewById(R.id.logo_zoom);
            holder.logoTypeView = (ImageView) convertView.findViewById(R.id.logo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        loadItemData(position, holder);
        return convertView;
    }

    private void loadItemData(int position, ViewHolder holder) {
        Homework work = getItem(position);
        holder.subjectView.setText(work.getSubject());
        holder.publisherView.setText(work.getPublisherName());
        String stamp = work.getPublishTimestamp();
        // An empty stamp or the literal text "null" leaves the time blank instead of reaching
        // Long.parseLong, which would throw on either.
        if (TextUtils.isEmpty(stamp) || "null".equals(stamp)) {
            holder.timeView.setText("");
        } else if (isToday) {
            holder.timeView.setText(DateUtil.getAgoTime(Long.parseLong(stamp), context.getResources()));
        } else {
            holder.timeView.setText(DateUtil.formatHM(stamp));
        }
        // The badge shows only for a positive count; zero or less hides it, so a recycled row
        // never keeps an old count.
        if (work.getUnReadCommentCount() > 0) {
            holder.unreadView.setText(String.valueOf(work.getUnReadCommentCount()));
            holder.unreadView.setVisibility(View.VISIBLE);
        } else {
            holder.unreadView.setVisibility(View.GONE);
        }

        String content = work.getWordContent();
        List<FileParam> attachs = work.getAttachs();
        // Only the first attachment is previewed; a null or empty list means no preview.
        FileParam file = attachs == null || attachs.isEmpty() ? null : attachs.get(0);
        // Reset to visible on every bind because the image branch hides it and the row may be
        // recycled.
        holder.logoTypeView.setVisibility(View.VISIBLE);
        if (file == null) {
            holder.zoomLayout.setVisibility(View.GONE);
        } else {
            holder.zoomLayout.setVisibility(View.VISIBLE);
            // With no text, the row names the attachment kind instead: type 2 picks the audio
            // label, 3 the video label, any other type the image label.
            if (TextUtils.isEmpty(content)) {
                content = context.getString(2 == file.getFileType() ? R.string.str_work_type_audio
                        : 3 == file.getFileType() ? R.string.str_work_type_video : R.string.str_work_type_image);
            }
            // Audio has no picture to load, so a fixed placeholder is shown, and the file is
            // downloaded only when FileUtil.audioExist reports it missing.
            if (2 == file.getFileType()) {
                holder.logoZoomView.setImageResource(R.drawable.pic_audio_default);
                holder.logoTypeView.setImageResource(R.drawable.icon_sound);
                if (!FileUtil.audioExist(file.getFileId())) {
                    downloadAudioFile(file.getFileId(), file.getFileType(), position);
                }
            } else if (3 == file.getFileType()) {
                holder.logoTypeView.setImageResource(R.drawable.play);
                showFileParamDownload(file, holder.logoZoomView, position, R.color.color_timer_txt, true);
            } else {
                // Images carry no type icon; the preview alone shows them.
                holder.logoTypeView.setVisibility(View.GONE);
                showFileParamDownload(file, holder.logoZoomView, position, R.color.color_timer_txt, true);
            }
        }
        holder.contentView.setText(content);
    }

    @Override
    protected void onFileDownload(MediaFileHelper.UiParams obj) {
        // Rebinding every row lets loadItemData pick up a file the base class has just finished
        // downloading.
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView subjectView;
        TextView publisherView;
        TextView timeView;
        TextView contentView;
        TextView unreadView;
        View zoomLayout;
        ImageView logoZoomView;
        ImageView logoTypeView;
    }
}
