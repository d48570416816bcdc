/*
 * Lists organisation contents for a ListView, each row with time, title, summary and the first
 * image attachment. getView inflates or reuses a row, sets the parts shared by every style, then
 * hands the content-specific part to bindContent, which the official subclass overrides.
 * MediaFileHelper fetches the images, and each successful download redraws the whole list so the
 * image shows in its row.
 */
package com.dravivan.org;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.util.MediaFileHelper;
import com.lanmenix.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织内容列表：每行显示时间、标题、摘要和第一张图片附件。
 */
public class OrgConListCivilAdapter extends BaseAdapter {

    protected Context mContext;
    protected ListView mListView;
    protected JBusiCallback mCallBack;
    protected MediaFileHelper mMediaFileHelper;
    protected List<OrganizeContent> mData = new ArrayList<OrganizeContent>();

    /**
     * True on the front page: the first row is drawn without its time label.
     */
    boolean hideFirst;

    public OrgConListCivilAdapter(Context context, ListView listView, JBusiCallback callBack) {
        mContext = context;
        mListView = listView;
        mCallBack = callBack;
        mMediaFileHelper = new MediaFileHelper(context);
        // Redraws the list after each successful download; a failed download leaves the rows as
        // they were.
        mMediaFileHelper.setFileDownLoadCallback(new MediaFileHelper.FileDownLoadCallback() {
            @Override
            public void onFileDownload(MediaFileHelper.UiParams obj) {
                if (obj.downloadStatus == MediaFileHelper.DOWNLOAD_SUCCESS) {
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Kept by reference: the fragment changes the list and calls this again to redraw.
     */
    public void setDataSource(List<OrganizeContent> data) {
        // A null list becomes an empty one, so getCount and getItem keep working.
        mData = data == null ? new ArrayList<OrganizeContent>() : data;
        notifyDataSetChanged();
    }

    public void stopAudioPlay() {
        mMediaFileHelper.stopAudioPlay();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public OrganizeContent getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Holder pattern: the view lookups run once per inflated row and are then reused
            // through the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_org_content, parent, false);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.txt_time);
            holder.title = (TextView) convertView.findViewById(R.id.txt_title);
            holder.summary = (TextView) convertView.findViewById(R.id.txt_summary);
            holder.img = (ImageView) convertView.findViewById(R.id.img_attach);
            holder.links = (LinearLayout) convertView.findViewById(R.id.lin_links);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrganizeContent content = getItem(position);
        // Set on every bind, since a recycled row may have been row 0.
        holder.time.setVisibility(hideFirst && position == 0 ? View.GONE : View.VISIBLE);
        holder.time.setText(DateUtil.getDateByteTime(content.getTimeStamp()));
        // Links are hidden and the title shown on each bind, because a reused row may come from
        // the official subclass's link style, which swaps them.
        holder.links.setVisibility(View.GONE);
        holder.title.setVisibility(View.VISIBLE);
        holder.title.setText(content.getName());
        bindContent(holder, content, position);
        return convertView;
    }

    /**
     * Summary text and the first image attachment, downloaded on demand.
     */
    protected void bindContent(ViewHolder holder, OrganizeContent content, int position) {
        // An empty or null summary hides its view so it takes no space.
        if (TextUtils.isEmpty(content.getContent())) {
            holder.summary.setVisibility(View.GONE);
        } else {
            holder.summary.setVisibility(View.VISIBLE);
            holder.summary.setText(content.getContent());
        }
        // Example: attachments with file types 2, 1, 1 show the second one. With no type-1 file,
        // or no attachments at all, the image view is hidden.
        FileParam image = null;
        List<FileParam> attachs = content.getAttachs();
        if (attachs != null) {
            for (FileParam file : attachs) {
                if (file.getFileType() == 1) {
                    image = file;
                    break;
                }
            }
        }
        if (image == null) {
            holder.img.setVisibility(View.GONE);
        } else {
            holder.img.setVisibility(View.VISIBLE);
            mMediaFileHelper.showFileParamDownload(image, holder.img, position, R.drawable.org_default_logo, false);
        }
    }

    protected static class ViewHolder {
        TextView time;
        TextView title;
        TextView summary;
        ImageView img;
        LinearLayout links;
    }
}
