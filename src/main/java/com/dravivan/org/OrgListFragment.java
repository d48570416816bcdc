package com.dravivan.org;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.org.OrganizeContentTable;
import com.dravivan.basePro.service.database.org.OrganizeTable;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.PinYingBaseFragment;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.HavePinEntry;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 我的组织列表
 */
public class OrgListFragment extends BaseFragment implements JBusiCallback, JBusiNotifier {

    private static final String TAG = OrgListFragment.class.getSimpleName();

    public static final int LIST_TYPE_ALL = 0;
    public static final int LIST_TYPE_SUB = 1;
    public static final int LIST_TYPE_USER = 2;

    private static final int CONTEXTMENU_TOP = 1000;

    private OrgListAdapter mOrgListAdapter;
    private PullToRefreshListView mOrgListView;
    private List<OrganizeEntry> mOrgList = new ArrayList<OrganizeEntry>();
    private int mListType = LIST_TYPE_SUB;
    PinYingBaseFragment mPinyingFragment;

    private TextView tvTip;//提示信息
    TextView mTitle;
    private LinearLayout mTitleClick;
    private ImageView mImgFlag;
    LinearLayout title_container;

    boolean homeLogo;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_org_list, container, false);
        title_container = (LinearLayout)view.findViewById(R.id.title_container);

        mTitle = (TextView) view.findViewById(R.id.txt_title);
        mImgFlag = (ImageView) view.findViewById(R.id.img_flag);
        mTitleClick = (LinearLayout) view.findViewById(R.id.txt_title_click);
        mTitleClick.setOnClickListener(mTitleFilterClick);

        mPinyingFragment = (PinYingBaseFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.id_org_sub_list);
        // The list fragment is looked up in the activity first, then among child fragments. It has
        // to be found in one of them, as it is used right after.
        if (mPinyingFragment == null){
            mPinyingFragment = (PinYingBaseFragment) getChildFragmentManager().findFragmentById(R.id.id_org_sub_list);
        }
        mPinyingFragment.setOnItemClickListener(mOnItemClickListener);

        tvTip = (TextView) view.findViewById(R.id.tv_tip);
        tvTip.setText(R.string.load_org_wait);
        tvTip.setOnClickListener(mOnClickListener);

        mOrgListView = (PullToRefreshListView) view.findViewById(R.id.list);

        // Must run before the adapter gets mOrgList below, because loading for LIST_TYPE_ALL
        // replaces the list object.
        doLoad();

        mOrgListAdapter = new OrgListAdapter(getActivity(), 101);
        mOrgListAdapter.setCompare(new Comparator<HavePinEntry>() {
            @Override
            public int compare(HavePinEntry lhs, HavePinEntry rhs) {
                OrganizeEntry lhsc = (OrganizeEntry) lhs;
                OrganizeEntry rhsc = (OrganizeEntry) rhs;
                if (lhsc.getSortIndex() == rhsc.getSortIndex()) {
                    return lhsc.getPinyin().compareToIgnoreCase(rhsc.getPinyin());
                }
                // A higher sortIndex sorts first, e.g. 5 before 3. Equal indexes fall back to
                // pinyin, ignoring case.
                return rhsc.getSortIndex() - lhsc.getSortIndex();
            }
        });

        mPinyingFragment.setPinyingAdapter(mOrgListAdapter);
        mPinyingFragment.setData(mOrgList);

        ServiceManager.getInstance().getIOrganizeService()
                .registNotifier(65537, this);

        ServiceManager.getInstance().getIOrganizeService()
                .registNotifier(65563, this);

        ServiceManager.getInstance().getIOrganizeService()
                .registNotifier(25, this);

        if (!ProductConfig.isKCB()) {
            ServiceManager.getInstance().getIOrganizeService()
                    .registNotifier(6, this);

            mOrgListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick( AdapterView<?> parent, View view, final int position, long id) {
                    DialogUtil.showMenuDialog(getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            OrganizeEntry entry = (OrganizeEntry) mOrgListAdapter.getItem(position - 1);
                            // One above the current maximum makes this entry sort first under the
                            // comparator above. The new index is stored, then setData re-sorts.
                            entry.setSortIndex(OrganizeTable.getInstance().getMaxSortIndex() + 1);
                            OrganizeTable.getInstance().updateOrgSortIndex(entry.getId(), entry.getSortIndex());
                            mPinyingFragment.setData(mOrgList);
                        }
                    }, true, new String[]{getString(R.string.set_org_top)});
                    return true;
                }
            });
        }

        // homeLogo is read only here and in item clicks, so addLogoHead has to be called before
        // the view is created.
        if(homeLogo){
            inflater.inflate(R.layout.layout_home_logo, null, false);
            mPinyingFragment.hideAssortView();
            mOrgListAdapter.setHideDivider();
        }

        return view;
    }

    public void setListType(int listType) {
        this.mListType = listType;
    }

    public void addLogoHead(){
        homeLogo = true;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ServiceManager.getInstance().getIOrganizeService()
                    .syncOrganizeList(OrgListFragment.this);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new  AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            OrganizeEntry entry = (OrganizeEntry) mOrgListAdapter.getItem(position);
            // Clears the unread badge locally before leaving the list.
            entry.setUnReadCount(0);
            mOrgListAdapter.notifyDataSetChanged();
            // With the logo header the content list opens; otherwise the detail screen opens.
            if(homeLogo){
                OrgContentListActivity.actionLuanch(getActivity(), entry.getId(), entry.getType(), entry.getName(), true);
            }else {
                OrgDetailActivity.actionLuanch(getActivity(), entry.getId());
            }
        }
    };


    @Override
    public void onDestroy() {
        // Unregisters the same ids registered in onCreateView, with 6 only outside KCB; the two
        // sets must stay in step. cleanCallBack then drops this fragment as a callback target.
        ServiceManager.getInstance().getIOrganizeService()
                .unRegistNotifier(65537,
                        this);
        ServiceManager.getInstance().getIOrganizeService()
                .unRegistNotifier(65563, this);

        ServiceManager.getInstance().getIOrganizeService()
                .unRegistNotifier(25, this);

        if (!ProductConfig.isKCB())
            ServiceManager.getInstance().getIOrganizeService()
                    .unRegistNotifier(6, this);

        ServiceManager.getInstance().getIOrganizeService()
                .cleanCallBack(this);

        super.onDestroy();
    }

    protected void doLoad() {
        // LIST_TYPE_ALL keeps whatever tip text was set before. The tip starts hidden either way.
        if (mListType == LIST_TYPE_SUB)
            tvTip.setText(R.string.no_org_sub);
        else if (mListType == LIST_TYPE_USER) {
            if (ProductConfig.isKCB())
                tvTip.setText(R.string.no_org_add);
            else
                tvTip.setText(R.string.no_org_create);
        }

        tvTip.setVisibility(View.GONE);
        // The org_filter_menu array is indexed by list type, so its entries must follow
        // LIST_TYPE_ALL, SUB, USER (0, 1, 2).
        mTitle.setText(getResources().getStringArray(R.array.org_filter_menu)[mListType]);
        loadFromDB(mListType);
    }

    private void loadFromDB(int listType) {
        List<OrganizeEntry> orgList = ServiceManager.getInstance()
                .getIOrganizeService().getALLVelidateOrgainzes();
        if (listType != LIST_TYPE_ALL) {
            mOrgList.clear();
            for (OrganizeEntry organizeEntry : orgList) {
                int actor = organizeEntry.getActor();
                if (isActor(listType, actor)) {
                    if (!ProductConfig.isKCB()) {
                        // Unread counts are filled in only outside KCB.
                        int unReadCount = OrganizeContentTable.getInstance().queryContentUnReadCount(organizeEntry.getId());
                        organizeEntry.setUnReadCount(unReadCount);
                    }
                    mOrgList.add(organizeEntry);
                }
            }
        } else {
            // The ALL branch swaps in the service's own list instead of copying into mOrgList, so
            // any holder of the old list object goes stale. That is why every reload is followed
            // by setData(mOrgList). No unread counts are queried in this branch.
            mOrgList = orgList;
        }

    }

    private boolean isActor(int listType, int actor) {
        // actor 为角色位掩码
        switch (listType) {
            case LIST_TYPE_SUB:
                // SUB keeps entries with bit 0x1 set, USER those with bit 0x4; an actor of 5
                // passes both. LIST_TYPE_ALL never reaches here because loadFromDB skips filtering
                // for it.
                return 1 == (actor & 1);
            case LIST_TYPE_USER:
                return 4 == (actor & 4);
        }

        return false;
    }

    @Override
    public void callback(Object object, int serviceId, int funcId, final String errorDesc) {
        if (serviceId == 32) {
            // Drops the reply once the fragment is no longer usable, before any view or activity
            // is touched.
            if (isInvalid()) {
                LogUtil.printInfo(TAG, "callback isInvalid");
                return;
            }
            if (funcId == 1) {
                dismissProgress();
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The error tip replaces the text only when nothing is listed, so a list
                        // already shown stays as it is.
                        if (!TextUtils.isEmpty(errorDesc) && mOrgList.isEmpty()) {
                            tvTip.setText(R.string.org_list_error);
                        }

                    }
                });
            }else if(funcId == 2){
                // A reload follows only when errorDesc is empty.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //再次刷新组织列表
                        if(TextUtils.isEmpty(errorDesc)) {
                            loadFromDB(mListType);
                            mPinyingFragment.setData(mOrgList);
                        }
                    }
                });
            }
        }

    }

    @Override
    public void notify(Object object, int serviceId, int notifyId) {
        if (serviceId == 32) {
            if (isInvalid())
                return;

            if (notifyId == 65537
                    || notifyId == 65563
                    || notifyId == 6
                    || notifyId == 25) {

                // Any of the four ids triggers a full reload from the service and a fresh setData.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        loadFromDB(mListType);
                        mPinyingFragment.setData(mOrgList);
                    }
                });
            }
        }
    }
    
    private View.OnClickListener mTitleFilterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag points up while the menu is open and goes back down on dismiss.
            mImgFlag.setImageResource(R.drawable.flag_up);
            DialogUtil.DialogParams param = new DialogUtil.DialogParams(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Ids other than item1 to item3 keep the previous list type.
                    if (v.getId() == R.id.item1) {
                        mListType = LIST_TYPE_ALL;
                    } else if (v.getId() == R.id.item2) {
                        mListType = LIST_TYPE_SUB;
                    } else if (v.getId() == R.id.item3) {
                        mListType = LIST_TYPE_USER;
                    }
                    mTitle.setText(getResources().getStringArray(R.array.org_filter_menu)[mListType]);
                    loadFromDB(mListType);
                    mPinyingFragment.setData(mOrgList);
                }
            }, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mImgFlag.setImageResource(R.drawable.flag_down);
                }
            }, getResources().getStringArray(R.array.org_filter_menu));
            DialogUtil.showMenuDialog(getActivity(), param, true);
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.printInfo(TAG, "onHiddenChanged:hidden->" + hidden);
        super.onHiddenChanged(hidden);
        // Reloads only when the fragment is shown with nothing listed. The null check covers a
        // call made before onCreateView has run.
        if (!hidden && (mOrgList == null || mOrgList.isEmpty())) {
            loadFromDB(mListType);
            if (mPinyingFragment != null) {
                mPinyingFragment.setData(mOrgList);
            }
        }
    }
}
