/*
 * Shows the members of one organization in a pull-to-refresh list, with each member's name, title
 * and subject heading. doLoad reads the organization from the activity intent, loads members from
 * the local database and caches those that already carry a title. updateMemberView then sorts
 * member ids into entries ready to show, entries still lacking a name, and ids lacking a cached
 * entry, and requests the missing names and titles in batches. Replies come back through callback
 * for service 32 and through mNotifier; both switch to the UI thread, update the caches and call
 * updateMemberView again, so the list grows as data arrives. The notifiers registered in doLoad
 * are unregistered in onDestroy, where this callback is also dropped.
 */
package com.dravivan.org;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.database.org.OrganizeTable;
import com.dravivan.basePro.service.database.org.OrganizeUserTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.orgnaize.ApplyEntry;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeMemberEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.HandlerUtil;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.component.HeadView;
import com.dravivan.component.TitleModule;
import com.lanmenix.android.SimpleAdapter;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgMemberShowTitleFragment extends BaseFragment implements JBusiCallback {
    protected static final String  TAG = OrgMemberShowTitleFragment.class.getSimpleName();

    /**
     * Upper bound on user ids per title request in getUserTitle; for example, 31 ids without a
     * cached entry go out as requests of 15, 15 and 1.
     */
    private static final int MAX_GET_TITLE_COUNT = 15;

    protected String                 mOrgId;

    protected PullToRefreshListView  eListView;
    protected TextView               tvTip;

    private TitleModule titleSecond;

    protected List<OrganizeMemberEntry> mMemberEntrys = new ArrayList<OrganizeMemberEntry>();
    /**
     * Member entries keyed by user id. doLoad stores only database entries that have a title, and
     * title replies (function 34) store every entry they carry; checkUserTitle treats an id
     * missing here as one whose title must be requested.
     */
    protected Map<Integer,OrganizeMemberEntry>      mMberNameChach = new HashMap<Integer, OrganizeMemberEntry>();

    /**
     * Local user records keyed by user id, filled from UserTable in loadFirend and from user
     * batches delivered through notifier 1; checkUserTitle copies names from here onto entries
     * that lack a usable name.
     */
    private Map<Integer, UserEntity> mUserNameChach = new HashMap<Integer, UserEntity>();

    protected List<UserEntity>   mFriends = new ArrayList<UserEntity>();

    /**
     * Ids of all members in list order; rebuilt from the database in doLoad, extended by refresh
     * results, shrunk by onOrgDel and passed to the invite screen.
     */
    private ArrayList<Integer> mMembers = new ArrayList<Integer>();

    /**
     * String ids of members whose cached entry has no usable name and who have no local user
     * record; filled by checkUserTitle and sent to getUserName.
     */
    private List<String> mNoNameList = new ArrayList<String>();

    // 保存当前组织机构信息
    private OrganizeEntry     mEntry;
    private OrgMemberAdapter  mOrgMemberAdapter;

    /**
     * Creator id read from the EXTRA_ORG_CREATER intent extra, 0 when absent; getCreater returns
     * it so the context menu can leave out the creator's row.
     */
    private int orgCreaterId;

    /**
     * Handles taps on a row's expand view, whose tag is the member's user id set in updateView.
     * When no detail text is stored locally it asks the service for it, and the answer arrives as
     * function 33; otherwise it shows the cached entry's subject head followed by the stored
     * detail.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.org_mber_expand_collapse){
                String strSub = OrganizeUserTable.getInstance().queryOrgUserDetail(mOrgId, (Integer) v.getTag());
                if(TextUtils.isEmpty(strSub)){
                    ServiceManager.getInstance().getIOrganizeService().reqGetOrgMemberDetail(mOrgId,(Integer) v.getTag(),OrgMemberShowTitleFragment.this);
                }else{
                    String  strAll = mMberNameChach.get((Integer) v.getTag()).getSubject_head() + strSub;
                    showAlertConfirmTip(strAll,null);
                }
            }
        }
    };


    /**
     * doLoad runs before initTitleView, so mEntry is already loaded when isUser decides whether
     * the invite action is shown; the loading tip is hidden only when the database already
     * produced entries ready to display.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_org_member_entry_list, container, false);
        tvTip=(TextView)view.findViewById(R.id.tv_tip);
        tvTip.setText(R.string.load_group_member_ing);
        tvTip.setOnClickListener(mOnClickListener);
        eListView = (PullToRefreshListView) view.findViewById(R.id.list);
        eListView.setOnItemClickListener(mOnItemClickListener);
        mOrgMemberAdapter = new OrgMemberAdapter(getActivity());
        // Only pull-down refresh is enabled; onPullUpToRefresh does nothing.
        eListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        eListView.setAdapter(mOrgMemberAdapter);
        eListView.setShowIndicator(false);
        // The context menu is registered on the inner ListView, whose AdapterContextMenuInfo
        // positions the menu handlers read.
        registerForContextMenu(eListView.getRefreshableView());
        eListView.setOnItemClickListener(mOnItemClickListener);
        eListView.setOnRefreshListener(mOnRefreshListener2);
        doLoad();
        if(!mMemberEntrys.isEmpty()){
            tvTip.setVisibility(View.GONE);
        }
        initTitleView(view);

        titleSecond.showActionRightText( isUser());
        return view;
    }

    private void initTitleView(View view) {
        titleSecond = new TitleModule(view.findViewById(R.id.title_container));
        titleSecond.setActionRightText(getString(R.string.invate_group_member));
        titleSecond.setActionLeftIcon(R.drawable.icon_back);
        titleSecond.setLeftEvent(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        titleSecond.setActionTitle(getString(R.string.org_members));
        titleSecond.setRightEvent(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the current member ids, mode 2 and the creator of the stored organization
                // entry to the invite screen.
                InviteOrgMemberUI.actionLaunch(OrgMemberShowTitleFragment.this,mOrgId,mMembers, 2, mEntry.getCreater());
            }
        });
    }

    /**
     * Friends load first so checkUserTitle can fill names from mUserNameChach, the caches are
     * cleared before being refilled from the database, and the notifiers are registered before
     * updateMemberView sends the requests whose results they deliver.
     */
    protected void doLoad(){
        loadFirend();
        mOrgId=getActivity().getIntent().getStringExtra("EXTRA_ORG_ID");
        orgCreaterId=getActivity().getIntent().getIntExtra("EXTRA_ORG_CREATER",0);
        mEntry = OrganizeTable.getInstance().queryOrgainze(mOrgId);
        mMembers.clear();
        mNoNameList.clear();
        mMberNameChach.clear();
        List<OrganizeMemberEntry> dbMembers=ServiceManager.getInstance().getIOrganizeService().loadMemberFromDB(mOrgId,this);

        for (OrganizeMemberEntry organizeMemberEntry : dbMembers) {
            mMembers.add(organizeMemberEntry.getUserId());
            // Members without a title stay out of the cache, which makes updateMemberView request
            // their titles from the service.
            if(!TextUtils.isEmpty(organizeMemberEntry.getTitle())){
                mMberNameChach.put(organizeMemberEntry.getUserId(), organizeMemberEntry);
            }
        }
        ServiceManager.getInstance().getIFriendService().registNotifier(1, mNotifier);
        ServiceManager.getInstance().getIOrganizeService().registNotifier(25,mNotifier);
        updateMemberView();
    }


    protected void loadFirend() {
        mFriends.clear();
        UserTable.getInstance().queryUsers(mFriends);
        for (UserEntity userEntity : mFriends) {
            mUserNameChach.put(userEntity.getUserId(), userEntity);
        }
    }

    /**
     * Requests titles for the given ids. Fewer than 15 go out as a single request using the passed
     * list itself; otherwise ids are sent in chunks of exactly 15 with any remainder last, so 15
     * ids give one chunk and no remainder. Replies arrive as function 34.
     */
    private void getUserTitle(List<Integer> lists){
        List<Integer> listTemp = new ArrayList<Integer>();
        if(lists == null || lists.isEmpty()){
            return;
        }
        if(lists.size() < MAX_GET_TITLE_COUNT){
            ServiceManager.getInstance().getIOrganizeService().reqGetOrgMemberTitle(mOrgId, lists, this);
        }else{
            for(Integer uid : lists){
                listTemp.add(uid);
                if(listTemp.size() == MAX_GET_TITLE_COUNT){
                    ServiceManager.getInstance().getIOrganizeService().reqGetOrgMemberTitle(mOrgId, listTemp, this);
                    // A fresh list is started rather than clearing the old one, since the old one
                    // was handed to the service.
                    listTemp = new ArrayList<Integer>();
                }
            }
            if(listTemp.size() > 0){
                ServiceManager.getInstance().getIOrganizeService().reqGetOrgMemberTitle(mOrgId, listTemp, this);
            }
        }
    }

    /**
     * Requests user info with the same batching at 50 ids per call, for example 120 ids as 50, 50
     * and 20; the users come back through notifier 1.
     */
    private void getUserName(List<String> lists){
        List<String> listTemp = new ArrayList<String>();
        if(lists == null || lists.isEmpty()){
            return;
        }
        final int MAX_COUNT = 50;
        if(lists.size() < MAX_COUNT){
            ServiceManager.getInstance().getIFriendService().getUserInfoByBatch(lists, true);
        }else{
            for(String uid : lists){
                listTemp.add(uid);
                if(listTemp.size() == MAX_COUNT){
                    ServiceManager.getInstance().getIFriendService().getUserInfoByBatch(listTemp, true);
                    listTemp = new ArrayList<String>();
                }
            }
            if(listTemp.size() > 0){
                ServiceManager.getInstance().getIFriendService().getUserInfoByBatch(listTemp, true);
            }
        }
    }

    /**
     * Adds the delete item (id 1) only when the current user created the organization and the
     * pressed row is not the creator given by the intent. Positions are reduced by one because the
     * refreshable list counts its header view as position 0.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        OrganizeMemberEntry entry = (OrganizeMemberEntry) mOrgMemberAdapter.getItem(info.position -1);
        // isCreater checks against mEntry's creator, while the excluded row is matched against the
        // creator id from the intent.
        if(isCreater() && entry.getUserId() != getCreater()){
            menu.add(0, 1, 0, R.string.org_del_member);
        }
    }

    private boolean isCreater(){
        return null != mEntry && ServiceManager.getInstance().getIAuthService().getSelfId() == mEntry.getCreater();
    }

    protected int getCreater(){
        return orgCreaterId;
    }


    /**
     * Delete is the only item added, so any selection asks the service to remove the pressed
     * member with code 3; the result comes back as function 24.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        OrganizeMemberEntry entry = (OrganizeMemberEntry) mOrgMemberAdapter.getItem(info.position - 1);
        ServiceManager.getInstance().getIOrganizeService().reqDeleteOrganizeUser(mEntry.getId(),entry.getUserId(),3,this);
        return true;
    }

    /**
     * Unregisters both notifiers and this callback before destruction so later replies no longer
     * reach this fragment.
     */
    @Override
    public void onDestroy() {
        ServiceManager.getInstance().getIFriendService().unRegistNotifier(1, mNotifier);
        ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(25,mNotifier);
        ServiceManager.getInstance().getIOrganizeService().cleanCallBack(this);
        super.onDestroy();
    }

    /**
     * Handles service 32 replies by function id and drops all others, as well as replies received
     * once isInvalid reports true. UI changes are moved to the main thread, and errorDesc, when
     * set, is read as a decimal string resource id.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void callback(final Object object, int serviceId, int funcId, final String errorDesc) {
        if(serviceId != 32 || isInvalid()){
            return;
        }

        switch (funcId) {
            case 21:
                if (TextUtils.isEmpty(errorDesc)) {
                    Pair<Integer,List<Integer>> pair = (Pair) object;
                    // Page 1 is what pull-down refresh requests, so it replaces the lists; any
                    // other page appends to them.
                    if(1 == pair.first){
                        onGetMembers(pair.first, pair.second, true);
                    }else{
                        onGetMembers(pair.first, pair.second, false);
                    }
                } else {
                    showGetMemberError();
                }
                break;
            case 34:
                if (TextUtils.isEmpty(errorDesc)) {
                    final Pair<String,List<OrganizeMemberEntry>> p = (Pair) object;
                    // Title replies for another organization are ignored.
                    if(!p.first.equals(mOrgId)){
                        break;
                    }
                    final List<OrganizeMemberEntry> list = p.second;
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            for (OrganizeMemberEntry organizeMemberEntry : list) {
                                mMberNameChach.put(organizeMemberEntry.getUserId(), organizeMemberEntry);
                            }
                            updateMemberView();
                        }
                    });
                } else {
                    showGetMemberError();
                }
                break;
            case 24:
                if (TextUtils.isEmpty(errorDesc)) {
                    Pair pair = (Pair) object;
                    // The second element of the pair is the removed member's user id.
                    final int uid = (Integer) pair.second;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onOrgDel(uid);
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAlertConfirmTip(getResources().getString(Integer.valueOf(errorDesc)), null);
                        }
                    });
                }
                break;
            // Answer to an expand request: a pair of user id and detail text, shown after that
            // member's cached subject head.
            case 33:
                if (TextUtils.isEmpty(errorDesc)) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Pair<Integer, String> p = (Pair) object;
                            String  strAll = mMberNameChach.get(p.first).getSubject_head() + p.second;
                            showAlertConfirmTip(strAll,null);
                        }
                    });
                    break;
                }
                // errors here and any other function id show the error tip
            default:
                // Posts through the main handler and shows errorDesc as a string resource id in a
                // tip.
                HandlerUtil.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showTip(getString(Integer.valueOf(errorDesc)));
                    }
                });
                break;
        }
    }

    /**
     * Removes the member's id and the first entry with that user id, then hands the list to the
     * adapter; the loop stops right after the removal because continuing to iterate a list just
     * modified would throw. The caches keep their entries.
     */
    private void onOrgDel(int uid){
        mMembers.remove((Integer)uid);
        for(OrganizeMemberEntry organizeMemberEntry:mMemberEntrys){
            if(organizeMemberEntry.getUserId()==uid) {
                mMemberEntrys.remove(organizeMemberEntry);
                break;
            }
        }
        mOrgMemberAdapter.setData(mMemberEntrys);
    }

    private void showGetMemberError() {
        // 群成员拉取失败
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                eListView.onRefreshComplete();
                tvTip.setText(R.string.load_org_member_error);
            }
        });
    }

    /**
     * page is not used here. With clean set, every cache is emptied, so updateMemberView finds no
     * entry for any id and requests all titles again; 20 members lead to requests of 15 and 5.
     */
    private void onGetMembers(int page, final Object object, final boolean clean) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                eListView.onRefreshComplete();
                if(clean){
                    mMembers.clear();
                    mNoNameList.clear();
                    mMberNameChach.clear();
                    mMemberEntrys.clear();
                }
                List<Integer> result = (List<Integer>) object;
                mMembers.addAll(result);
                updateMemberView();
                tvTip.setVisibility(View.GONE);
            }
        });

    }

    /**
     * For each id: a cached entry with a usable name is shown; an entry without one but with a
     * local user gets that user's name and is shown; an entry with neither goes to mNoNameList; an
     * id with no cached entry is returned for a title request. Only the first two cases appear in
     * the list until the missing data arrives.
     */
    private List<Integer> checkUserTitle(List<Integer> mTempList) {
        List<Integer>  listTitleNull = new ArrayList<Integer>();
        for (Integer i : mTempList) {
            OrganizeMemberEntry em = findUser(i);
            if (em != null) {
                if(meberDataReady(em)){
                    mMemberEntrys.add(em);
                }else{ // 查找本地好友信息，填充名字
                    UserEntity user = mUserNameChach.get(i);
                    if(user != null){
                        em.setName(user.getUserName());
                        mMemberEntrys.add(em);
                    }else{
                        mNoNameList.add(String.valueOf(i));
                    }
                }
            } else {
                listTitleNull.add(i);
            }
        }
        return listTitleNull;
    }

    private boolean meberDataReady(OrganizeMemberEntry em) {
        // A name that is empty or equal to the literal compared here counts as missing, which
        // sends the member to the local or remote name lookup.
        return null != em && (!TextUtils.isEmpty(em.getName()) && !"委员".equals(em.getName()));
    }

    private OrganizeMemberEntry findUser(Integer user) {
        return mMberNameChach.get(user);
    }

    /**
     * Rebuilds the shown list from scratch: both lists are cleared first so repeated calls do not
     * add duplicates, and each call re-requests whatever is still missing, which is why it runs
     * after every cache update.
     */
    private void updateMemberView() {
        mMemberEntrys.clear();
        mNoNameList.clear();
        List<Integer> tempList = checkUserTitle(mMembers);
        getUserTitle(tempList);
        getUserName(mNoNameList);
        mOrgMemberAdapter.setData(mMemberEntrys);
    }

    private boolean isUser(){
        // True when bit 4 of the organization's actor value is set.
        return null != mEntry && 4 == (mEntry.getActor() & 4);
    }

    /**
     * Binds each entry of mMemberEntrys to an item_org_member row; the media helper's download
     * callback redraws the list when a download finishes.
     */
    class OrgMemberAdapter extends SimpleAdapter {

        private MediaFileHelper  mediaFileHelper;

        public OrgMemberAdapter(Context context) {
            super(context);
            mediaFileHelper = new MediaFileHelper(context);
            mediaFileHelper.setFileDownLoadCallback(mFileDownLoadCallback);
        }

        @Override
        protected int getViewStyle() {
            return R.layout.item_org_member;
        }

        @Override
        protected void updateView(ISimpleViewHolder holder, int location) {
            ViewHolder vHolder = (ViewHolder) holder;
            OrganizeMemberEntry entry = (OrganizeMemberEntry) getItem(location);
            vHolder.head.updateHead(entry.getUserId(),entry.getName(),false,false);
            vHolder.name.setText(entry.getName());
            vHolder.title.setText(entry.getTitle());
            // A fallback string is shown when the entry has no subject head.
            if(TextUtils.isEmpty(entry.getSubject_head())){
                vHolder.sub.setText(R.string.org_mber_no_detail);
            }else{
                vHolder.sub.setText(entry.getSubject_head());
            }
            // Because rows are reused, the expand view is hidden for entries without more detail;
            // otherwise its tag is set to the user id that mOnClickListener reads.
            if(entry.isHaveMoreSub()){
                vHolder.more.setVisibility(View.VISIBLE);
                vHolder.more.setTag(entry.getUserId());
                vHolder.more.setOnClickListener(mOnClickListener);
            }else{
                vHolder.more.setVisibility(View.GONE);
            }

        }

        @Override
        protected ISimpleViewHolder getViewHolder(View convertView) {
            ViewHolder holder = new ViewHolder();
            holder.head=(HeadView)convertView.findViewById(R.id.iv_org_mber_head);
            holder.name=(TextView)convertView.findViewById(R.id.tv_org_mber_name);
            holder.title=(TextView)convertView.findViewById(R.id.tv_org_mber_title);
            holder.sub=(TextView)convertView.findViewById(R.id.tv_org_mber_info);
            holder.more=(TextView)convertView.findViewById(R.id.org_mber_expand_collapse);
            return holder;
        }

        class ViewHolder implements ISimpleViewHolder{
            HeadView head;
            TextView name;
            TextView sub;
            TextView title;
            TextView more;
        }

    }


    /**
     * Pull-down asks for page 1 of the member list; the reply arrives as function 21 and replaces
     * the current lists.
     */
    PullToRefreshBase.OnRefreshListener2 mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<View>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
            ServiceManager.getInstance().getIOrganizeService().reqGetOrganizeUserList(mOrgId,1,OrgMemberShowTitleFragment.this);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
        }
    };

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position minus one skips the list's header row. Tapping any member other than the
            // current user opens the contact screen, loaded by class name, with a UserEntity
            // carrying only the user id; a failure to start it is logged.
            OrganizeMemberEntry entry = (OrganizeMemberEntry) mOrgMemberAdapter.getItem(position - 1);
            UserEntity userEntity=new UserEntity();
            userEntity.setUserId(entry.getUserId());

            if(null != entry){
                try {
                    // 非本人时跳到用户详情页面
                    if(entry.getUserId() != ServiceManager.getInstance().getIAuthService().getSelfId()){
                        startActivity(new Intent(getActivity(), Class.forName("com.lanmenix.coreBusi.contact.ContactInfoActivity")).putExtra("USER", userEntity));
                    }
                } catch (Exception e) {
                    LogUtil.d(TAG, "onItemClick e->" + e.toString());
                }
            }
        }
    };

    /**
     * Notify id 25 from service 32 carries an ApplyEntry whose user is removed from the list.
     * Notify id 1, from any service, carries a batch of users that is cached before the list is
     * rebuilt; both skip the work once isInvalid reports true.
     */
    private JBusiNotifier mNotifier = new JBusiNotifier() {

        @Override
        public void notify(final Object object, int serviceId, int notifyId) {
            if(serviceId == 32 && notifyId == 25){
                if(!isInvalid()){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ApplyEntry entity = (ApplyEntry) object;
                            onOrgDel(entity.getUserId());
                        }
                    });
                }
            }else if(1 == notifyId){ // 含多次回调，每次约50个
                if(!isInvalid()){
                    // 保存所有用户
                    final List<UserEntity> list = (List<UserEntity>) object;
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            for (UserEntity userEntity : list) {
                                mUserNameChach.put(userEntity.getUserId(), userEntity);
                            }
                            updateMemberView();
                        }
                    });
                }
            }
        }
    };

    /**
     * Redraws the list after the adapter's MediaFileHelper finishes a download.
     */
    private MediaFileHelper.FileDownLoadCallback mFileDownLoadCallback = new MediaFileHelper.FileDownLoadCallback() {
        @Override
        public void onFileDownload(MediaFileHelper.UiParams params) {
            mOrgMemberAdapter.notifyDataSetChanged();
        }
    };
}
