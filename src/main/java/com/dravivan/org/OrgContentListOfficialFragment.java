/*
 * Fills the base list with an OrgConListOfficialAdapter, built once with orgName, and opens the
 * content detail screen only for rows whose style is NORMAl. Each load passes the whole mData to
 * the adapter. Unlike the civil list, it never changes the empty tip.
 */
package com.dravivan.org;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.util.MediaFileHelper;

import java.util.List;

public class OrgContentListOfficialFragment extends OrgContentListBaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = OrgContentListOfficialFragment.class.getSimpleName();
    private OrgConListOfficialAdapter adapter;

    public OrgContentListOfficialFragment() {
    }

    @Override
    protected void setItemEvent() {
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onDataLoadOk(List<OrganizeContent> data) {
        // A load that arrives before obtainAdapter has run is dropped; the next load supplies the
        // full mData.
        if (null == adapter) return;
        adapter.setDataSource(data);
    }

    @Override
    protected void onFileDownload(MediaFileHelper.UiParams obj) {
        if (adapter != null) adapter.notifyDataSetChanged();
    }


    @Override
    protected BaseAdapter obtainAdapter() {
        if (null == adapter) {
            // hideFirst is copied from mIsInFrontPage only when the adapter is first built, so
            // setInFrontPage must be called before views are created.
            adapter = new OrgConListOfficialAdapter(getActivity(), listView, orgName);
            if (mIsInFrontPage) {
                adapter.hideFirst = true;
            }
        }

        return adapter;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrganizeContent content = (OrganizeContent) parent.getAdapter().getItem(position);
        // Taps on rows of other styles, and on header rows that give a null item, do nothing.
        if (null != content && content.getStyle() == OrganizeContent.STYLE.NORMAl) {
            OrgContentDetailActivitiy.actionLuanch(getActivity(), content.getContentId(), orgName);
        }
    }
}
