/*
 * Searches the organisation content held by the organize service as the user types. Every edit of
 * the search box runs a new keyword query, and the hits replace mResult, which the list adapter
 * reads directly. A tapped hit opens either as stored content or as a linked page, depending on
 * whether it has a url.
 */
package com.dravivan.org;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.Interface.IOrganizeService;
import com.dravivan.basePro.service.entity.orgnaize.SearchOrgEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleSecondModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索订阅内容：按关键字查找本地保存的组织文章及其链接文章。
 */
public class SearchRssActivity extends SecondaryActivity {

    /**
     * This list is replaced as a whole on each search, not filled in place. Both the adapter and
     * the click listener read this field, so they always see the latest hits.
     */
    private List<SearchOrgEntry> mResult = new ArrayList<SearchOrgEntry>();
    private ResultAdapter mAdapter;
    private TextView mTip;

    public static void actionLuanch(Activity activity) {
        activity.startActivity(new Intent(activity.getBaseContext(), SearchRssActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_rss);
        mActionBar.hide();
        TitleSecondModule titleModule = new TitleSecondModule(findViewById(R.id.title_container), this, null);
        titleModule.setActionTitle(getString(R.string.search_rss_title));
        mTip = (TextView) findViewById(R.id.tv_tip);
        ListView list = (ListView) findViewById(R.id.list_result);
        mAdapter = new ResultAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mResult directly because the adapter has no header rows.
                openEntry(mResult.get(position));
            }
        });
        ((EditText) findViewById(R.id.search_edit)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs on every edit, deletions included, so clearing the box also runs a
                // query with an empty keyword.
                search(s.toString());
            }
        });
    }

    private void search(String keyword) {
        mResult = ServiceManager.getInstance().getIOrganizeService().searchOrgContentByKeyword(keyword);
        // The notify is needed because the adapter counts and reads mResult itself and cannot tell
        // that the field now holds a different list.
        mAdapter.notifyDataSetChanged();
        // The no-result tip shows only for a real keyword. With no hits for "abc" it shows; with
        // no hits for "  ", which is blank after trim, it stays hidden.
        if (mResult.isEmpty() && !TextUtils.isEmpty(keyword.trim())) {
            mTip.setVisibility(View.VISIBLE);
        } else {
            mTip.setVisibility(View.GONE);
        }
    }

    /**
     * A hit with a url is a linked article and opens the link page; otherwise the content page.
     */
    private void openEntry(SearchOrgEntry entry) {
        IOrganizeService service = ServiceManager.getInstance().getIOrganizeService();
        // The name is looked up before branching because both pages take the organisation name.
        String orgName = service.queryOrgainzeName(entry.getOrgId());
        if (TextUtils.isEmpty(entry.getUrl())) {
            OrgContentDetailActivitiy.actionLuanch(this, entry.getContentId(), orgName);
        } else {
            OrgContentDetailActivitiy.actionLuanch(this, entry.getTitle(), service.queryOrgainzeLogo(entry.getOrgId()),
                    entry.getUrl(), entry.getOrgId(), orgName);
        }
    }

    private class ResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mResult.size();
        }

        @Override
        public SearchOrgEntry getItem(int position) {
            return mResult.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated once and then reused. Both texts are refilled on each call, so
                // a recycled row never keeps an old title.
                convertView = LayoutInflater.from(SearchRssActivity.this).inflate(R.layout.item_search_rss, parent, false);
            }
            // The organisation name is fetched from the service for each row drawn; it is not
            // taken from the entry.
            SearchOrgEntry entry = getItem(position);
            ((TextView) convertView.findViewById(R.id.txt_title)).setText(entry.getTitle());
            ((TextView) convertView.findViewById(R.id.txt_org_name)).setText(
                    ServiceManager.getInstance().getIOrganizeService().queryOrgainzeName(entry.getOrgId()));
            return convertView;
        }
    }
}
