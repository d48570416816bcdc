/*
 * Binds either a notice list (type 1) or an activity list (any other type) to item_noticelist
 * rows, and each accessor picks the list by the constructor's type. The activity supplies the
 * matching list through its setter. getView recycles rows through ViewHolder, and loadItemData
 * fills the title, time, content and a preview of the first attachment. Downloads are started
 * through BaseFileListAdapter helpers. When a download finishes, onFileDownload redraws every row,
 * so rows pick up newly cached files on their next bind. getActiveData exposes the activity list
 * so the screen can page by timestamp.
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
import com.dravivan.basePro.service.entity.school.ActiveEntity;
import com.dravivan.basePro.service.entity.school.NoticeEntity;
import com.dravivan.basePro.util.MediaFileHelper;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;

import java.util.List;

public class NoticeAdapter extends BaseFileListAdapter {

    private static final String TAG = NoticeAdapter.class.getSimpleName();

    private List<NoticeEntity> noticeData;

    private List<ActiveEntity> activeData;

    private int type = 1;

    private Context context ;
    //全部活动 为true
    private boolean isShowAllActs = false;

    public NoticeAdapter(Context context, ListView listView,int type) {
        super(context);
        this.context=context;
        this.type = type;
    }

    public void setShowAllActs(boolean isShowAll){
        isShowAllActs = isShowAll;
    }

    public void setNoticeDataSource(List<NoticeEntity> data) {
        noticeData = data;
        // A null list is stored without a redraw notice. getCount then reports 0 from the next
        // redraw on.
        if (noticeData != null) {
            this.notifyDataSetChanged();
        }
    }

    public void setActiveDataSource(List<ActiveEntity> data) {
        activeData = data;
        if (activeData != null) {
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (type == 1) {
            return noticeData == null ? 0 : noticeData.size();
        } else {
            return activeData == null ? 0 : activeData.size();
        }

    }

    @Override
    public Object getItem(int position) {
        if (type == 1) {
            return noticeData.get(position);
        } else {
            return activeData.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when no recycled view is offered. Its ViewHolder rides in the
        // view's tag so later binds skip the findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_noticelist, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.textTime = (TextView) convertView.findViewById(R.id.time);
            holder.zoomLayout = convertView.findViewById(R.id.zoom_layout);
            holder.logoZoomView = (ImageView) convertView.findViewById(R.id.logo_zoom);
            holder.logoTypeView = (ImageView) convertView.findViewById(R.id.logo);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        loadItemData(position, holder);
        return convertView;
    }

    private void loadItemData(int position, ViewHolder holder) {
        Object itemObj = getItem(position);
        String itemName = "";
        String content = "";
        if (type == 1) {
            NoticeEntity noticeEntity = (NoticeEntity) itemObj;
            itemName = noticeEntity.getNoticeName();
            content = noticeEntity.getNoticeContent();
            String timeStamp = noticeEntity.getNoticeTimestamp();
            holder.textTime.setText(DateUtil.formatHM(timeStamp));
        } else {
            ActiveEntity activeEntity = (ActiveEntity) itemObj;
            itemName = activeEntity.getActiveName();
            content = activeEntity.getWordContent();
            // In show-all mode, pubTime is formatted with DateUtil.getDateByteTime. For a single
            // day, the string form goes through DateUtil.formatHM.
            String timeStamp = String.valueOf(activeEntity.getPubTime());
            if(isShowAllActs ){
                holder.textTime.setText(DateUtil.getDateByteTime(Long.parseLong(timeStamp)));
            }else{
                holder.textTime.setText(DateUtil.formatHM(timeStamp));
            }
        }
        holder.titleView.setText(itemName);
        holder.contentView.setText(content);
        // 载入附件
        holder.zoomLayout.setTag(position);
        holder.zoomLayout.setVisibility(View.VISIBLE);
        holder.logoTypeView
                .setImageResource(R.drawable.icon_attach_logo);
        holder.logoTypeView.setVisibility(View.VISIBLE);
        FileParam file = getFirstFile(itemObj);
        if (file == null) {
            holder.zoomLayout.setVisibility(View.GONE);
        } else {
            // Only notices replace empty content with a label naming the attachment's type.
            if (type == 1) {
                holder.contentView
                        .setText(obtainEmptyTip(content,file.getFileType()));
            }
            // 2: audio, 1: image, 3: video
            if (2 == file.getFileType()) {
                holder.logoZoomView
                        .setImageResource(R.drawable.pic_audio_default);
                // A missing audio file starts a download. The redraw in onFileDownload then
                // rebinds the row, and it finds the file and shows icon_sound.
                if (!FileUtil.audioExist(file.getFileId())) {
                    downloadAudioFile(file.getFileId(), file.getFileType(),position);
                } else {
                    holder.logoTypeView
                            .setImageResource(R.drawable.icon_sound);
                }


            } else if (1 == file.getFileType() || 3 == file.getFileType()) {
                // Images hide the type icon. Videos keep the attach icon until the preview file
                // exists locally, then show the play icon.
                if (1 == file.getFileType()) {
                    holder.logoTypeView.setVisibility(View.GONE);
                    showFileParamDownload(file, holder.logoZoomView, position,
                            R.color.color_timer_txt, false);

                } else if (3 == file.getFileType()) {
                    showFileParamDownload(file, holder.logoZoomView, position,
                            R.color.color_timer_txt, true);
                    if (FileUtil.zoomExist(file.getFileId())) {
                        holder.logoTypeView
                                .setImageResource(R.drawable.play);
                    }
                }
            }

        }
    }

    /**
     * Non-empty content is returned unchanged. Empty content becomes a type label, for example
     * type 2 gives str_notice_type_audio. Empty content with any other type comes back still
     * empty.
     */
    private String obtainEmptyTip(String content, int type) {
        String des = content;
        if(TextUtils.isEmpty(content)){
            if(type== 2){
                des= context.getString(R.string.str_notice_type_audio);
            }else if(type== 1){
                des= context.getString(R.string.str_notice_type_image);
            }else if(type== 3){
                des= context.getString(R.string.str_notice_type_video);
            }
        }
        return des;
    }


    /**
     * Only the first attachment is used. A null or empty attachment list gives null, which hides
     * the preview area.
     */
    private FileParam getFirstFile(Object work) {
        FileParam file = null;
        if (type == 1) {
            NoticeEntity entity = (NoticeEntity) work;
            List<FileParam> attachs = entity.getAttachs();
            if (attachs != null && !attachs.isEmpty()) {
                file = attachs.get(0);
            }
        } else {
            ActiveEntity entity = (ActiveEntity) work;
            List<FileParam> attachs = entity.getAttachs();
            if (attachs != null && !attachs.isEmpty()) {
                file = attachs.get(0);
            }
        }
        return file;
    }

    @Override
    protected void onFileDownload(MediaFileHelper.UiParams obj) {
        this.notifyDataSetChanged();
    }

    class ViewHolder {
        TextView titleView;
        TextView textTime;
        TextView contentView;
        View zoomLayout ;
        ImageView logoZoomView; //缩略图
        ImageView logoTypeView; //文件类型
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<ActiveEntity> getActiveData(){
        return activeData;
    }

}
