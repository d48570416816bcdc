/*
 * Shows the user's own organizations by placing an OrgListFragment, set to the user list type,
 * into the layout's frame. It hides the action bar and draws its own title bar instead. The
 * title's back icon closes the screen, and its right icon opens either organization search or
 * creation, depending on product configuration.
 */
package com.dravivan.org;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;

import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleModule;

public class OrgListUI extends SecondaryActivity implements View.OnClickListener{

	private OrgListFragment fragment;
	private TitleModule titleModule;

	public static void actionLaunch(Activity fromContext) {
		Intent intent = new Intent(fromContext.getBaseContext(), OrgListUI.class);
		fromContext.startActivity(intent);
	}

	/**
	 * The fragment variant takes its context from the host activity but starts the new screen
	 * through the fragment itself.
	 */
	public static void actionLaunch(Fragment f){
		Intent intent = new Intent(f.getActivity().getBaseContext(), OrgListUI.class);
		f.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_org_list);

		fragment = new OrgListFragment();
		fragment.setListType(OrgListFragment.LIST_TYPE_USER);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_org_list, fragment).commit();

		mActionBar.setTitle(getString(R.string.invate_group_member));
		mActionBar.hide();

		initTitle();
	}

	private void initTitle(){
		mActionBar.hide();
		titleModule = new TitleModule(findViewById(R.id.title_container));
		titleModule.initActionMode(true, false, true, false, true);
		titleModule.setActionTitle(getString(R.string.my_org));
		titleModule.setActionLeftIcon(R.drawable.icon_back);

		titleModule.setActionRightIcon(R.drawable.icon_publish);

		// Passes this activity, as an OnClickListener, to the title module. onClick then tells the
		// two title buttons apart by view id.
		titleModule.setEvent(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.left_img_event_layout) {
			finish();
		} else if (id == R.id.right_img_event_layout) {
			// ProductConfig.isKCB() picks the target screen: search in that configuration,
			// creation otherwise.
			if (ProductConfig.isKCB())
				SearchOrgActivity.actionLuanch(this);
			else
				CreateOrgActivity.actionLuanch(this);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}
}
