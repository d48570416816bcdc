/*
 * Binds homework items to list rows, each with an optional date header, a text line and a preview
 * of the first attachment. The activity hands the list in through setDataSource and reads it back
 * through getData. getView recycles row views with a ViewHolder, and loadItemData resets and fills
 * them. Headers come from comparing each row's publish time with the row above it, in isShowTitle.
 * Previews and audio downloads go to the base file-list adapter, whose onFileDownload hook
 * refreshes the list so finished downloads show up.
 */
package com.dravivan.school.schoolcalendar.work;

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
import com.lanmenix.util.LogUtil;

import java.util.List;

public class WorkShowAdapter extends BaseFileListAdapter {

    private static final String TAG = WorkShowAdapter.class.getSimpleName();

    private static final int TYPE_NO = -10;

    private List<Homework> data;

    private Context context;

    private int width;


    public WorkShowAdapter(Context context, ListView listView) {
        super(context);
        this.context = context;

        // Pixel size read once from a dimension resource; in this class it is only logged.
        width = context.getResources().getDimensionPixelOffset(R.dimen.notice_icon_w);
        LogUtil.printInfo(TAG, "WorkShowAdapter width:"+width);
    }



    /**
     * A null list is stored but no refresh is sent; getCount reports 0 for it.
     */
    public void setDataSource(List<Homework> homeworks) {
        this.data = homeworks;
        if (this.data != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return null == data ? 0 : data.size();
    }

    @Override
    public Homework getItem(int position) {
        // Reads from the list given to setDataSource; with no list set, getCount is 0, so no
        // positions are requested.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated once and their subviews cached in a ViewHolder stored as the
        // view's tag; recycled rows reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_work_history, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.zoomLayout = (View)convertView.findViewById(R.id.zoom_layout);
            holder.logoZoomView = (ImageView)convertView.findViewById(R.id.logo_zoom);
            holder.logoTypeView = (ImageView)convertView.findViewById(R.id.logo);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        loadItemData(position, holder);
        return convertView;
    }

    private void loadItemData(int position, ViewHolder holder) {
        Homework homeWork = getItem(position);
        boolean isShowTitle = isShowTitle(position);
        // Each row starts with the header hidden and the preview and type icon shown, because a
        // recycled view still carries the previous row's settings.
        holder.titleView.setVisibility(View.GONE);
        if (isShowTitle && hasTimestamp(homeWork.getPublishTimestamp())) {
            // Rows without a timestamp get no header, because Long.parseLong throws on empty or
            // "null" text.
            String month  = getTitle(Long.parseLong(homeWork.getPublishTimestamp()));
            holder.titleView.setText(month);
            holder.titleView.setVisibility(View.VISIBLE);

        }
        holder.zoomLayout.setTag(Integer.valueOf(position));

        String content = homeWork.getWordContent();
        if(!TextUtils.isEmpty(content)){
            // Removes all whitespace, so "read p. 5\nand 6" is shown as "readp.5and6".
            content = content.replaceAll("\\s+", "");
        }

        holder.zoomLayout.setVisibility(View.VISIBLE);
        holder.logoTypeView.setImageResource(R.drawable.icon_attach_logo);
        holder.logoTypeView.setVisibility(View.VISIBLE);
        // Only the first attachment is previewed. Without one, the preview area is hidden and the
        // text stays as is.
        FileParam file = getFirstFile(homeWork);

        holder.contentView.setText(content);

        if(file == null) {
            holder.zoomLayout.setVisibility(View.GONE);
        }else {

            // With an attachment, empty text is replaced by a label naming the file type.
            holder.contentView.setText(obtainEmptyTip(content, file.getFileType()));
            /**
             * 文件类型，暂时系统只支持1：图片 2：语音 3：视频
             */
            if(2 == file.getFileType()) {
                //audio
                holder.logoZoomView.setImageResource(R.drawable.pic_audio_default);
                holder.logoTypeView.setImageResource(R.drawable.icon_sound);
                // Audio gets a fixed placeholder image instead of a preview. The file is fetched
                // only when FileUtil reports it missing, and onFileDownload then redraws the list.
                if (!FileUtil.audioExist(file.getFileId())) {
                    downloadAudioFile(file.getFileId(), file.getFileType(), position);
                }

            }else if(1 == file.getFileType() || 3 == file.getFileType()){
                if(1 == file.getFileType()){
                    holder.logoTypeView.setVisibility(View.GONE);
                    //image
                    showImg(file, holder.logoZoomView, position);

                }else if(3 == file.getFileType()){
                    holder.logoTypeView.setImageResource(R.drawable.play);
                    //video
                    showImg(file, holder.logoZoomView, position);
                }

            }

        }
    }

    /**
     * Returns content unchanged unless it is empty; empty text with a type other than 1, 2 or 3
     * stays empty.
     */
    private String obtainEmptyTip(String content,int type){
        if(TextUtils.isEmpty(content)){
            if(type==2){
                content = context.getString(R.string.str_work_type_audio);
            }else if(type==1){
                content = context.getString(R.string.str_work_type_image);
            }else if(type==3){
                content = context.getString(R.string.str_work_type_video);
            }
        }

        return content;
    }

    private void showImg(FileParam file,ImageView img,int index){
        // Hands the file, target view, row index, a color resource and true to the base adapter's
        // download-and-show routine.
        showFileParamDownload(file, img, index, R.color.color_timer_txt, true);

    }


    private FileParam getFirstFile(Homework work){
        List<FileParam> att  = work.getAttachs();
        FileParam param = null;
        if(att !=null && !att.isEmpty()){
            param = att.get(0);

        }

        return param;

    }

    /**
     * The first row always gets a header. Any other row gets one only when its time is earlier
     * than getTodayHour0Times of the row above it, or when either row has no timestamp.
     */
    private boolean isShowTitle(int index) {
        boolean result = true;
        if (index != 0) {
            Homework lastNotice = getItem(index - 1);
            Homework curNotice = getItem(index);

            if (hasTimestamp(lastNotice.getPublishTimestamp())
                    && hasTimestamp(curNotice.getPublishTimestamp())) {
                // Example: if getTodayHour0Times returns 1000 for the row above, a current row at
                // 1200 gets no header and one at 900 does.
                long lastTime = DateUtil.getTodayHour0Times(Long.parseLong(lastNotice.getPublishTimestamp()));
                long curTime = Long.parseLong(curNotice.getPublishTimestamp());

                result = curTime >= lastTime ? false : true;
            }
        }

        return result;

    }

    private static boolean hasTimestamp(String timestamp) {
        return !TextUtils.isEmpty(timestamp) && !"null".equals(timestamp);
    }

    private String getTitle(long times) {
        // The day is zero-padded to two digits and placed before the month text, so day 5 gives
        // "05" followed by getMonthZh's string.
        String month  = DateUtil.getMonthZh(times);
        int day = DateUtil.getMonthDay(times);

        return String.format("%02d", day)+month;

    }

    @Override
    protected void onFileDownload(MediaFileHelper.UiParams obj) {
        // Rebinds every visible row after any download so the new file is picked up.
        notifyDataSetChanged();

    }

    class ViewHolder {
        TextView titleView;
        View zoomLayout;
        ImageView logoZoomView;
        ImageView logoTypeView;
        TextView contentView;

    }


    public List<Homework> getData(){
        return data;
    }

}
