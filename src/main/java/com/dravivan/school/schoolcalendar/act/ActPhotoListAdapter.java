/*
 * Feeds a list whose row 0 is the activity detail and whose later rows are the posted photos, so a
 * photo's index is always its position minus 1. Photo images go through the base class's file
 * display. The detail text may instead come from a downloaded text file. When a file arrives,
 * onFileDownload redraws every row, which rereads both the text and the images.
 */
package com.dravivan.school.schoolcalendar.act;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.basePro.module.baseUI.BaseFileListAdapter;
import com.dravivan.basePro.service.entity.ParticipateFileParam;
import com.dravivan.basePro.service.entity.school.ActiveEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;

import java.util.List;

/**
 * The activity itself on the first row (name, publisher, time and text), then one row for each
 * photo posted to it, with who posted it and when. A tap on a photo reaches the item click
 * listener with the photo's index in the data source.
 */
public class ActPhotoListAdapter extends BaseFileListAdapter {

    /**
     * Two view types keep the detail layout and the photo layout in separate recycle pools, so a
     * convertView always matches its row.
     */
    private static final int TYPE_DETAIL = 0;
    private static final int TYPE_PHOTO = 1;

    /**
     * File type under which a text file is stored (any type but image, audio and video).
     */
    private static final int FILE_TYPE_TXT = 4;

    private Context context;
    private ActiveEntity activeEntry;
    /**
     * This list may be null before setDataSource, and the count is then 1, the detail row only.
     */
    private List<ParticipateFileParam> data;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * This holds the text file id already asked for, so repeated redraws do not request the same
     * file again.
     */
    private String requestedTxt;

    public ActPhotoListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setActiveEntry(ActiveEntity activeEntry) {
        this.activeEntry = activeEntry;
        notifyDataSetChanged();
    }

    public void setDataSource(List<ParticipateFileParam> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getCount() {
        // For example, 3 photos give 4 rows.
        return 1 + (data == null ? 0 : data.size());
    }

    @Override
    public Object getItem(int position) {
        // Row 0 returns activeEntry, which is null until setActiveEntry is called.
        return position == 0 ? activeEntry : data.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_DETAIL : TYPE_PHOTO;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row 0 only ever gets detail views, because getItemViewType gives it its own type.
        if (position == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_act_detail, parent, false);
            }
            loadDetail(convertView);
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_act_photo, parent, false);
            }
            loadPhoto(convertView, position - 1);
        }
        return convertView;
    }

    private void loadDetail(View view) {
        // The inflated layout is left as it is until an activity is set.
        if (activeEntry == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.title)).setText(activeEntry.getActiveName());
        ((TextView) view.findViewById(R.id.txt_name)).setText(
                ServiceManager.getInstance().getISchoolService().getUserNick(activeEntry.getPubId()));
        ((TextView) view.findViewById(R.id.time)).setText(
                activeEntry.getPubTime() > 0 ? DateUtil.getDateByteTime(activeEntry.getPubTime()) : "");
        // The inline word content is the fallback shown until the text file is on disk.
        String text = activeEntry.getWordContent();
        String fileId = activeEntry.getFileId();
        if (!TextUtils.isEmpty(fileId)) {
            // When the text file exists locally, its content replaces the inline text.
            if (FileUtil.txtExist(fileId)) {
                text = FileUtil.readTxtFileContent(FileUtil.getTxtName(fileId));
            } else if (!fileId.equals(requestedTxt) && context instanceof ClassActDetailActivitiy) {
                // the full text comes as a file; the screen's helper tells it when it is there
                requestedTxt = fileId;
                ((ClassActDetailActivitiy) context).mMediaFileHelper.downloadFile(fileId, FILE_TYPE_TXT, 0, false);
            }
        }
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(text);
        // The content view is hidden when neither source gives any text.
        content.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void loadPhoto(View view, final int index) {
        ParticipateFileParam param = data.get(index);
        ((TextView) view.findViewById(R.id.txt_name)).setText(param.getPubUser());
        ((TextView) view.findViewById(R.id.time)).setText(
                param.getPubTime() > 0 ? DateUtil.getDateByteTime(param.getPubTime()) : "");
        ImageView img = (ImageView) view.findViewById(R.id.img);
        // The base class shows or loads the photo, and a finished download comes back through
        // onFileDownload.
        showFileParamDownload(param, img, index, R.color.color_timer_txt, true);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The photo's data index is passed as both position and id, with no parent
                    // view. A tap on row 3 gives 2.
                    onItemClickListener.onItemClick(null, v, index, index);
                }
            }
        });
    }

    @Override
    protected void onFileDownload(MediaFileHelper.UiParams obj) {
        // This redraws all rows, so a newly downloaded text file or photo is read on the next
        // getView.
        notifyDataSetChanged();
    }
}
