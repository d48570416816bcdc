/*
 * Adapter for organisation search results, each row showing a round logo and the name. The caller
 * sets the list with setDataSource, which keeps the list and redraws.
 */
package com.dravivan.org;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.util.MediaFileHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Organisations found by a search: logo and name per row.
 */
public class SearchOrgListAdapter extends BaseAdapter {

    protected Context mContext;
    protected ListView mListView;
    protected List<OrganizeEntry> mSourceList = new ArrayList<OrganizeEntry>();
    /**
     * No download callback is set on this helper, so, unlike the other organisation adapters, a
     * finished logo download does not call notifyDataSetChanged.
     */
    private MediaFileHelper mediaFileHelper;

    public SearchOrgListAdapter(Context context, ListView list) {
        mContext = context;
        mListView = list;
        mediaFileHelper = new MediaFileHelper(context);
    }

    public void setDataSource(List<OrganizeEntry> list) {
        // A null list becomes empty, so getCount stays valid.
        mSourceList = list == null ? new ArrayList<OrganizeEntry>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSourceList.size();
    }

    /**
     * Null outside the list.
     */
    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= mSourceList.size()) {
            return null;
        }
        return mSourceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No view holder: the two child views are looked up on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_org, parent, false);
        }
        OrganizeEntry org = (OrganizeEntry) getItem(position);
        ((TextView) convertView.findViewById(R.id.txt_org_name)).setText(org.getName());
        mediaFileHelper.showImgRoundDownload(org.getLogoId(),
                (ImageView) convertView.findViewById(R.id.img_org_logo), position, R.drawable.org_default_logo);
        return convertView;
    }
}
