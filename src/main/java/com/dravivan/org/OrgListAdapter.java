/*
 * Draws the organisation rows of a GroupListStyleAdapter, reading entries from the base class's
 * mSourceList. Each row gets a round logo through MediaFileHelper, the name, an unread badge and,
 * unless dividers are hidden, a letter label and a divider line. Each successful logo download
 * redraws the whole list.
 */
package com.dravivan.org;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.component.GroupListStyleAdapter;

/**
 * My organisations grouped by pinyin letter: logo, name and unread count. A letter label heads
 * each run of entries with the same first letter.
 */
public class OrgListAdapter extends GroupListStyleAdapter {

    /**
     * Also passed to the base constructor; getType and setType read and write this copy.
     */
    private int mType;
    private boolean mHideDivider;
    private MediaFileHelper mediaFileHelper;

    public OrgListAdapter(Context context, int type) {
        super(context, type);
        mType = type;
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

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public void setType(int type) {
        // Only stores the value; it does not redraw the list.
        mType = type;
    }

    /**
     * Rows without letter labels and divider lines (the home page list).
     */
    public void setHideDivider() {
        // Nothing here turns the labels and dividers back on.
        mHideDivider = true;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mSourceList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No view holder: the child views are looked up on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_org_list, parent, false);
        }
        OrganizeEntry org = (OrganizeEntry) getItem(position);
        TextView label = (TextView) convertView.findViewById(R.id.txt_lable);
        char letter = getLetter(org);
        // A label is shown when the row is first or its letter differs from the previous row's;
        // for example, letters A, A, B label rows 0 and 2. This relies on mSourceList keeping
        // equal letters together.
        if (!mHideDivider && (position == 0 || getLetter(mSourceList.get(position - 1)) != letter)) {
            label.setVisibility(View.VISIBLE);
            label.setText(String.valueOf(letter));
        } else {
            label.setVisibility(View.GONE);
        }
        convertView.findViewById(R.id.iv_divider).setVisibility(mHideDivider ? View.GONE : View.VISIBLE);
        mediaFileHelper.showImgRoundDownload(org.getLogoId(),
                (ImageView) convertView.findViewById(R.id.img_org_logo), position, R.drawable.org_default_logo);
        ((TextView) convertView.findViewById(R.id.txt_org_name)).setText(org.getName());
        TextView unread = (TextView) convertView.findViewById(R.id.txt_unread);
        if (org.getUnReadCount() > 0) {
            unread.setVisibility(View.VISIBLE);
            // Counts above 99 show as 99+, so 150 gives 99+ and 5 gives 5; zero or less hides the
            // badge.
            unread.setText(org.getUnReadCount() > 99 ? "99+" : String.valueOf(org.getUnReadCount()));
        } else {
            unread.setVisibility(View.GONE);
        }
        return convertView;
    }
}
