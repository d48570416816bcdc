/*
 * Organisation search screen that repeats a name search on every edit of the search box. For each
 * non-empty trimmed key, it first clears this activity's pending callbacks with the organize
 * service, then requests page 1. Replies come back to callback, which keeps only successful
 * service 32, function 18 results. It applies them on the UI thread if the key has not changed in
 * the meantime. An empty result shows the tip view, and tapping a row opens that organisation's
 * details.
 */
package com.dravivan.org;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleSecondModule;

import java.util.List;

public class SearchOrgActivity extends SecondaryActivity implements JBusiCallback {
	
	public static final String SEARCH_KEY = "SEARCH_KEY";
	private TitleSecondModule titlemodule;
	private SearchOrgListAdapter mAdapter;
	/**
	 * Latest trimmed search text; set by the text watcher and compared in callback.
	 */
	private String mKey = "";
	public static void actionLuanch(Activity activity)
	{
		Intent intent = new Intent(activity.getBaseContext(),SearchOrgActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_org_layout);

		mActionBar.hide();
		titlemodule = new TitleSecondModule(findViewById(R.id.title_container), this, null);
		titlemodule.setActionTitle(getString(R.string.search_org_title));

		// Each change of the name searches again: the stored organisations first, then the server's.
		ListView list = (ListView) findViewById(R.id.list_result);
		mAdapter = new SearchOrgListAdapter(this, list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is used directly as the adapter index.
				OrgDetailActivity.actionLuanch(SearchOrgActivity.this, ((OrganizeEntry) mAdapter.getItem(position)).getId());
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
				mKey = s.toString().trim();
				// A blank key sends nothing and leaves the earlier results on screen.
				if (!TextUtils.isEmpty(mKey)) {
					// A reply still due for an earlier key is dropped, so the one that arrives
					// belongs to mKey.
					ServiceManager.getInstance().getIOrganizeService().cleanCallBack(SearchOrgActivity.this);
					ServiceManager.getInstance().getIOrganizeService().searchOrgByName(mKey, 1, SearchOrgActivity.this);
				}
			}
		});
	}

	/**
	 * Pairs of (page, organisations) under 18; results of an older key are dropped.
	 */
	@Override
	public void callback(final Object object, int serviceId, int funcId, final String errorDesc) {
		// Errors and replies for other services or functions are ignored, and the list stays as it
		// was.
		if (serviceId != 32 || funcId != 18 || !TextUtils.isEmpty(errorDesc) || object == null) {
			return;
		}
		// Captured when the reply arrives. If the user edits the key before the posted runnable
		// runs, for example from ab to abc, the two differ and the result is dropped.
		final String key = mKey;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				@SuppressWarnings("unchecked")
				List<OrganizeEntry> found = ((Pair<Integer, List<OrganizeEntry>>) object).second;
				if (key.equals(mKey) && found != null) {
					mAdapter.setDataSource(found);
					findViewById(R.id.tv_tip).setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Clears this activity's pending callbacks with the service before it is destroyed, as
		// afterTextChanged does before each search.
		ServiceManager.getInstance().getIOrganizeService().cleanCallBack(this);
		super.onDestroy();
	}

}
