/*
 * Fills the base list with an OrgConListCivilAdapter and opens the content detail screen when a
 * row is tapped. The adapter is built once in obtainAdapter, which the base calls while creating
 * views, and every later load passes the whole mData to it through onDataLoadOk. The empty tip
 * appears only when the list is empty and the user may publish.
 */
package com.dravivan.org;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.util.MediaFileHelper;

import java.util.List;

@Deprecated
public class OrgContentListCivilFragment extends OrgContentListBaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = OrgContentListCivilFragment.class.getSimpleName();

    private OrgConListCivilAdapter adapter;

    public OrgContentListCivilFragment() {
    }

    @Override
    protected void setItemEvent() {
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onDataLoadOk(List<OrganizeContent> data) {
        // Updates are skipped while isInvalid() reports true, and also before the adapter exists.
        if (isInvalid()) return;
        if (null == adapter) return;
        adapter.setDataSource(data);
        // For users who cannot publish, the tip stays hidden even on an empty list.
        if (adapter.isEmpty() && canPub()) {
            showEmptyTip(true);
        } else {
            showEmptyTip(false);
        }
    }

    @Override
    protected BaseAdapter obtainAdapter() {
        if (null == adapter) {
            // The adapter is built only on the first call; hideFirst is copied from mIsInFrontPage
            // at that moment, so setInFrontPage must be called earlier.
            adapter = new OrgConListCivilAdapter(getActivity(), listView, mCallBack);
            if (mIsInFrontPage) {
                adapter.hideFirst = true;
            }
        }

        return adapter;
    }

    @Override
    protected void onFileDownload(MediaFileHelper.UiParams obj) {
        if (adapter != null) adapter.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from parent's adapter, which accounts for a logo header row. A header
        // position yields a null item, which the null check ignores.
        OrganizeContent content = (OrganizeContent) parent.getAdapter().getItem(position);
        if (null != content) {
            OrgContentDetailActivitiy.actionLuanch(getActivity(), content.getContentId(), orgName);
        }

    }
}
