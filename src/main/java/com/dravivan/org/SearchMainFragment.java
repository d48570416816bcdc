/*
 * Search home page: a list of four search kinds built from R.array.search_type, each row launching
 * a different search screen. Below it sits a footer of up to ten coloured recommended-organisation
 * names. The recommendations come from the organize service's cached list. When that list is empty
 * they are requested from the server with the product id, and the footer is filled on the UI
 * thread once the reply succeeds and the fragment is still usable. Tapping a name opens that
 * organisation's details, and the search box opens the add-contact page.
 */
package com.dravivan.org;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.coreBusi.contact.AddContactFrontPageActivity;
import com.lanmenix.coreBusi.talk.SearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchMainFragment extends BaseFragment {

	private static final String TAG = SearchMainFragment.class.getSimpleName();

	private ListView eListView;
	private static final String ICON = "ICON";
    private static final String NAME = "NAME";
    private static final String ACTION = "ACTION";
    /**
     * Row maps for SimpleAdapter, each keyed by ICON, NAME and ACTION, which bind to the icon,
     * title and arrow views.
     */
    List<HashMap<String, Object>> mList;
    private View footer;

    
    


	/**
	 * Must run before the list is set up, since onCreateView adds the footer it creates.
	 */
	private void initFooter(LayoutInflater inflater){
		
		footer = inflater.inflate(R.layout.org_recommond_tag_layout, null);
		// Ten slots, one per name view in the footer layout; setFooterData fills them by index.
		lvs = new TextView[10];
		lvs[0] = (TextView) footer.findViewById(R.id.org_name_1);
		lvs[1] =  (TextView) footer.findViewById(R.id.org_name_2);
		lvs[2] =  (TextView) footer.findViewById(R.id.org_name_3);
		lvs[3] =  (TextView) footer.findViewById(R.id.org_name_4);
		lvs[4] =  (TextView) footer.findViewById(R.id.org_name_5);
		lvs[5] =  (TextView) footer.findViewById(R.id.org_name_6);
		lvs[6] =  (TextView) footer.findViewById(R.id.org_name_7);
		lvs[7] =  (TextView) footer.findViewById(R.id.org_name_8);
		lvs[8] =  (TextView) footer.findViewById(R.id.org_name_9);
		lvs[9] =  (TextView) footer.findViewById(R.id.org_name_10);
		
		List<OrganizeEntry> orgList = ServiceManager.getInstance().getIOrganizeService().getRecommendOrg();
		// A null or empty cache triggers a server request instead.
		if (orgList != null && orgList.size() > 0) {
			setFooterData(orgList);
		}else{
		
			// The product id is kept as a string resource and parsed to an int here.
			ServiceManager.getInstance().getIOrganizeService().reqGetRecommendOrg(Integer.parseInt(getString(R.string.product_id)), new JBusiCallback() {
				
				@Override
				public void callback(Object object, int serviceId, int funcId, String errorDesc) {
					// The fragment may be gone by the time the reply comes, so isInvalid is
					// checked before getActivity is used.
					if (TextUtils.isEmpty(errorDesc) && !isInvalid()) {
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								 
								// The result is read back from the service's cached list, not from
								// the callback object.
								List<OrganizeEntry> orgList = ServiceManager.getInstance().getIOrganizeService().getRecommendOrg();	
							    if(orgList!=null && orgList.size()>0){
									setFooterData(orgList);
								}	
							}
						});
					}
				}
			});
		
		}
		
	}
	
	private void setFooterData(List<OrganizeEntry> orgList){
		
		// Slots below the list size show entries in order and the rest are hidden, so 3 entries
		// fill slots 0 to 2 and hide slots 3 to 9; entries past the tenth are not shown.
		for(int i=0;i<lvs.length;i++){
			if (orgList.size() > i) {
				lvs[i].setVisibility(View.VISIBLE);
				// Colours cycle every four slots: slot 5 takes colors[1].
				lvs[i].setBackgroundColor(Color.parseColor(colors[i%4]));
				lvs[i].setText(orgList.get( i).getName());
				lvs[i].setTag(orgList.get( i));
				lvs[i].setClickable(true);
				lvs[i].setOnClickListener(orgClick);
			}else {
				lvs[i].setVisibility(View.GONE);
			}	
		}
	}
	
	View.OnClickListener orgClick = new View.OnClickListener(){

		@Override
		public void onClick(View paramView) {

			OrganizeEntry org = (OrganizeEntry) paramView.getTag();
			if (org != null) {
				OrgDetailActivity.actionLuanch(getActivity(), org.getId());
			}
		}
	};

	private TextView[] lvs;
	
	static String[] colors = {"#1EACE8","#F8D153","#1273BA","#37A451"};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.search_main_fragment, container, false);
		
		initFooter(inflater);
		
		mList = initData();
		SimpleAdapter adapter=new SimpleAdapter(getActivity(), mList, R.layout.icon_title_item,
                new String[] { ICON, NAME,ACTION },
                new int[] { R.id.img_user_icon, R.id.title ,R.id.img_next_flag});
		
		eListView = (ListView)rootView.findViewById(R.id.msg_list_view);
		// The footer is added before setAdapter, the order older ListView versions require. It
		// sits at position 4, after the four rows, where the click switch does nothing.
		eListView.addFooterView(footer);
		 eListView.setAdapter(adapter);
	
		 eListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions follow the row order built in initData.
					switch (position) {
					// 邮友：
					case 0: 
						SearchOrgActivity.actionLuanch(getActivity());
						break;
					// 联系人：普通名片
					case 1: 
						AddContactFrontPageActivity.actionLuanch(getActivity());
						break;
					// 内容：
					case 2:
						SearchRssActivity.actionLuanch(getActivity());
						break;
					// 即时通信：
					case 3:
						SearchActivity.actionLuanch(getActivity());
					default:
						break;
					}
				}
			});
 
		 
		 rootView.findViewById(R.id.search_view).setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				AddContactFrontPageActivity.actionLuanch(getActivity());
			}
		});
		return rootView;
	}


	 /**
	  * Needs search_type to hold at least four strings; the order of the four maps fixes which
	  * position launches which screen.
	  */
	 private List<HashMap<String, Object>> initData() {  
	        List<HashMap<String, Object>> mList;  
	        mList = new ArrayList<HashMap<String, Object>>();  
	  
	        String[] strs=getResources().getStringArray(R.array.search_type);
	        HashMap<String, Object> hashMap;  
	        hashMap = new HashMap<String, Object>();  
	        hashMap.put(ICON,R.drawable.icon_search_org);
	        hashMap.put(NAME,strs[0]);
	        hashMap.put(ACTION,R.drawable.icon_enter);
	        mList.add(hashMap);
	  
	        hashMap = new HashMap<String, Object>();  
	         hashMap.put(ICON,R.drawable.icon_search_friend);
	        hashMap.put(NAME,strs[1]);
	        hashMap.put(ACTION,R.drawable.icon_enter);
	       mList.add(hashMap);  
	  
	      
	        hashMap = new HashMap<String, Object>(); 
	         hashMap.put(ICON,R.drawable.icon_search_content);
	        hashMap.put(NAME, strs[2]);  
	        hashMap.put(ACTION,R.drawable.icon_enter);
	        mList.add(hashMap);  
	  
	        hashMap =new HashMap<String, Object>(); 
	         hashMap.put(ICON,R.drawable.icon_search_im);
	        hashMap.put(NAME, strs[3]);  
	        hashMap.put(ACTION, R.drawable.icon_enter);
	        mList.add(hashMap);  
	  
	      
	       
	        return mList;  
	    }  

}
