/*
 * Shows one user's milepost timeline. The list is always rebuilt from the local MilepostTable,
 * while network requests to the school service only update that table and report back. Service
 * callbacks and notifications are routed through uiHandler, so list updates run on the handler's
 * thread. A header view shows the user's name, avatar and an empty-list tip. Notifiers 41 and 43
 * are registered in onCreateView and removed in onDestroyView.
 */
package com.dravivan.school.schoolcalendar.milepost;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.school.MilepostTable;
import com.dravivan.basePro.service.entity.school.MilepostEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.lanmenix.school.R;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;

public class MileListFragment extends BaseFragment implements AdapterView.OnItemClickListener
,JBusiCallback,JBusiNotifier{

    private final static String TAG = MileListFragment.class.getSimpleName();
    private PullToRefreshListView listView;
    private MileListAdapter adapter;
    private int mUserId;
    private int entry;
    MediaFileHelper mediaFileHelper ;
    View topview;
    ImageView img;
    TextView name;
    TextView tip;

    private static final int MSG_SHOW_TIP = 1;
    private static final int MSG_REFRESH_DATA = 2;
    private static final int UPDATE_LIST = 3;
    /**
     * MSG_SHOW_TIP and MSG_REFRESH_DATA also end the pull-to-refresh animation, while UPDATE_LIST
     * only reloads the rows.
     */
    private Handler uiHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            int msgCode = msg.what;
            if (msgCode == MSG_SHOW_TIP)
            {
                listView.onRefreshComplete();
                showTip(msg.obj.toString());
            }
            else if (msgCode == MSG_REFRESH_DATA)
            {
                listView.onRefreshComplete();
                refreshListData();
            }else if (msgCode == UPDATE_LIST)
            {
                refreshListData();
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mediaFileHelper = new MediaFileHelper(getActivity());
        // Unlike the activity, a missing id stays 0 here with no fallback.
        mUserId = getActivity().getIntent().getIntExtra("id", 0);
        View view = inflater.inflate(R.layout.fragment_mile_list, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.list);
        topview=inflater.inflate(R.layout.item_mile_top, container, false);

        img = (ImageView) topview.findViewById(R.id.head);
        name=(TextView)topview.findViewById(R.id.txt_name);
        tip =(TextView)topview.findViewById(R.id.tv_tip);
        adapter = new MileListAdapter(getActivity());
        // The adapter starts with an empty list that refreshListData clears and refills in place,
        // so getData is not null after this.
        adapter.setDataSource(new ArrayList<MilepostEntity>());
        adapter.setmListView(listView.getRefreshableView());
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        // Set a listener to be invoked when the list should be refreshed.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowIndicator(false);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling from the top requests newer items (1), and pulling from the bottom
                // requests older items (2).
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    LogUtil.d(TAG, "pull-to-refresh");
                    requestFootList(1);
                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    LogUtil.d(TAG, "pull-to-load-more");
                    requestFootList(2);
                }
            }
        });

        // Cached rows are shown first, then the first network request goes out with reference time
        // 0.
        refreshListData();
        ServiceManager.getInstance().getISchoolService().registNotifier(43,this);
        ServiceManager.getInstance().getISchoolService().registNotifier(41,this);
        ServiceManager.getInstance().getISchoolService().reqMilePostListJson(mUserId, 1, 0, this);
          // setUserId runs after the first local load, so viewTip sees the cached row count.
          setUserId(mUserId);
        addHeaderView(listView);
        return view;
    }

    /**
     * entry is the id itself for the signed-in user, otherwise the value findChild returns. When
     * it is 0, no avatar is loaded and the raw id is shown as the name.
     */
    private void setUserId(int userId) {
        if (ServiceManager.getInstance().getISchoolService().isSelf(userId)) {
            entry = userId;
        } else {
            entry = ServiceManager.getInstance().getISchoolService().getSelfInfo().findChild(userId);
        }
        if (entry != 0) {
            name.setText(ServiceManager.getInstance().getIFriendService().getUserNick(userId));
            mediaFileHelper.showUserHeadRoundDownload(String.valueOf(entry), img, 0, R.drawable.ic_head);
        } else {
            name.setText(String.valueOf(userId));
        }
        viewTip();
    }
    private void viewTip(){
        if(adapter.getCount()==0){
            tip.setVisibility(View.VISIBLE);
        }else{
            tip.setVisibility(View.GONE);
        }
    }
    private void addHeaderView(PullToRefreshListView listView){
        listView.getRefreshableView().addHeaderView(topview);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
    @Override
    public void onPause() {
        adapter.stopAudioPlay();
        super.onPause();
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The first two list positions are treated as header rows, so only data rows offer delete.
        // onContextItemSelected subtracts 2 to map back to the adapter index.
        if(info.position>1) {
            menu.add(0, 1, 0, R.string.delete_chat);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        MilepostEntity entry = adapter.getItem(info.position-2);
        ServiceManager.getInstance().getISchoolService().reqMilePostDeleteJson(entry.getId(), mUserId, this);
        return true;
    }

    /**
     * The reference time is the first item's disposeTime when refreshing and the last item's when
     * loading more. An empty list sends 0.
     */
    private void requestFootList(int upOrDown) {

        long refTime = 0;

        if (1 == upOrDown) {
            LogUtil.d(TAG, "pull-to-refresh");
            if (adapter.getData().size() > 0) {
                refTime = adapter.getData().get(0).getDisposeTime();
            }
        } else if (2 == upOrDown) {
            LogUtil.d(TAG, "pull-to-load-more");
            if (adapter.getData().size() > 0) {
                refTime = adapter.getData().get(adapter.getData().size() - 1).getDisposeTime();
            }
        }
        ServiceManager.getInstance().getISchoolService().reqMilePostListJson(mUserId, upOrDown, refTime, this);
    }

    private void refreshListData() {
        LogUtil.d(TAG, "refreshListData");
        // The adapter's own list is cleared and refilled from the table, so the data must only
        // change on the handler's thread before the redraw.
        adapter.getData().clear();
        MilepostTable.getInstance().queryMileList(adapter.getData(), mUserId);
        viewTip();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void callback(Object object, int serviceId, int funcId, String errorDesc) {
        // Replies arriving after the fragment is invalid are dropped. errorDesc carries a string
        // resource id as decimal text.
        if (serviceId == 129 && !isInvalid()) {
            if (!TextUtils.isEmpty(errorDesc))
            {
                String str = getString(Integer.parseInt(errorDesc));
                uiHandler.obtainMessage(MSG_SHOW_TIP,str).sendToTarget();
            }
            else if (funcId == 42)
            {
                // Functions 42 and 44 both end the refresh and reload from the table.
                uiHandler.obtainMessage(MSG_REFRESH_DATA).sendToTarget();
            }

            else if (funcId == 44)
            {
                uiHandler.obtainMessage(MSG_REFRESH_DATA).sendToTarget();
            }
        }
    }

    @Override
    public void notify(Object object, int serviceId, int notifyId) {
        if (serviceId == 129 && !isInvalid()) {
            // The two notification ids are tested separately, and both lead to a reload from the
            // table.
            if (notifyId == 43)
            {
                uiHandler.obtainMessage(UPDATE_LIST).sendToTarget();
            }
            if (notifyId == 41)
            {
                uiHandler.obtainMessage(MSG_REFRESH_DATA).sendToTarget();
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        // The same two notifier ids registered in onCreateView are removed here, so no
        // notifications reach a destroyed view.
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(43,this);
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(41,this);
        super.onDestroyView();
    }

}
