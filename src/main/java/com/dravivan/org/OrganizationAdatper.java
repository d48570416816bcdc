/*
 * Adapter for the subscription push list: one row per organisation content, with logo,
 * organisation name, content title, a relative time and an unread badge. The list comes from
 * setDataSource and can be trimmed in place by deletePushContent. Each change and each successful
 * logo download redraws the list.
 */
package com.dravivan.org;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.util.MediaFileHelper;
import com.lanmenix.util.DateUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 订阅号推送列表：每个组织一行，显示最新推送的文章和未读数。
 */
public class OrganizationAdatper extends BaseAdapter {

    private Context mContext;
    /**
     * Never null after setDataSource. The caller's list is stored by reference, so
     * deletePushContent changes it too.
     */
    private List<OrganizeContent> data = new ArrayList<OrganizeContent>();
    private MediaFileHelper mediaFileHelper;

    public OrganizationAdatper(Context context) {
        mContext = context;
        mediaFileHelper = new MediaFileHelper(context);
        mediaFileHelper.setFileDownLoadCallback(new MediaFileHelper.FileDownLoadCallback() {
            @Override
            public void onFileDownload(MediaFileHelper.UiParams obj) {
                if (obj.downloadStatus == MediaFileHelper.DOWNLOAD_SUCCESS) {
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void setDataSource(List<OrganizeContent> contents) {
        data = contents == null ? new ArrayList<OrganizeContent>() : contents;
        notifyDataSetChanged();
    }

    /**
     * Removes the row of the given content at once; the table is updated by the service.
     */
    public void deletePushContent(String contentId) {
        // Removes only the first row whose content id equals contentId. With no match nothing is
        // removed, but the list is still redrawn.
        Iterator<OrganizeContent> it = data.iterator();
        while (it.hasNext()) {
            if (it.next().getContentId().equals(contentId)) {
                it.remove();
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Null for a position outside the list (the pull-to-refresh header).
     */
    @Override
    public OrganizeContent getItem(int position) {
        if (position < 0 || position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_org_push, parent, false);
            holder = new ViewHolder();
            holder.logo = (ImageView) convertView.findViewById(R.id.img_org_logo);
            holder.name = (TextView) convertView.findViewById(R.id.txt_org_name);
            holder.title = (TextView) convertView.findViewById(R.id.txt_content_title);
            holder.time = (TextView) convertView.findViewById(R.id.txt_time);
            holder.unread = (TextView) convertView.findViewById(R.id.txt_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrganizeContent content = getItem(position);
        mediaFileHelper.showImgRoundDownload(content.getLogoId(), holder.logo, position, R.drawable.org_default_logo);
        holder.name.setText(content.getOrgnizeName());
        holder.title.setText(content.getName());
        // The time is shown relative to now through DateUtil.getAgoTime, using the context's
        // resources.
        holder.time.setText(DateUtil.getAgoTime(content.getTimeStamp(), mContext.getResources()));
        int unread = content.getUnReadCount();
        if (unread > 0) {
            holder.unread.setVisibility(View.VISIBLE);
            // For example, 120 shows 99+ and 7 shows 7; zero or less hides the badge.
            holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        } else {
            holder.unread.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView logo;
        TextView name;
        TextView title;
        TextView time;
        TextView unread;
    }
}
