/*
 * Runs a friend search with the text from the host activity's SEARCH_KEY extra and lists the
 * matching users. initData sends the query while the view is being built. callback stores the
 * returned list in mListData and passes it to the adapter on the UI thread. Tapping an entry opens
 * ContactInfoActivity for that user unless it is the signed-in user, and notify only logs.
 */
package com.lanmenix.coreBusi.contact;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchContactFragment extends BaseFragment implements View.OnClickListener, JBusiCallback,JBusiNotifier {

    private static final String TAG = SearchContactFragment.class.getSimpleName();
    private static final int CONTEXTMENU_DELETEITEM = 1000;
    private ListView eListView;
    private IconTitleAdapter mListAdapter;

    /**
     * Shared by callback, which replaces it, and the item click handler, which indexes it by list
     * position. It stays null until a non-null result arrives.
     */
    List<UserEntity> mListData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.add_friend_main_fragment, container, false);

        eListView = (ListView) parent.findViewById(R.id.msg_list_view);
        mListAdapter = new IconTitleAdapter(getActivity());
        eListView.setAdapter(mListAdapter);
        eListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        UserEntity mContactBean = mListData.get(position);
                        // Compares against the auth service's own id, so a tap on oneself shows a
                        // tip instead of opening the contact. A null entry skips this check.
                        if (null != mContactBean && mContactBean.getUserId() == ServiceManager.getInstance().getIAuthService().getSelfId()) {
                            showTip(getString(R.string.str_not_add_self));
                            return;
                        }

                        ContactInfoActivity.actionLuanch(getActivity(), mContactBean);
                    }
                }
        );

        eListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            }
        });

        // The search is sent on every view creation, so recreating the view repeats the query.
        initData();
        return parent;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This id is consumed by returning true. Any other item returns false so that other
            // handlers may process it.
            case CONTEXTMENU_DELETEITEM:
                return true;
            default:
                break;
        }

        return false;
    }

    private synchronized void initData() {
        // A missing extra gives a null key, which is passed as it is to searchFriend.
        String strKey =getActivity().getIntent().getStringExtra(SearchContactActivity.SEARCH_KEY);

        ServiceManager.getInstance().getIFriendService().searchFriend(strKey, this);
    }

    @Override
    public void callback(Object object, int serviceId, int funcId, String errorDesc) {
        if(isInvalid()){
            return;
        }

        // A null result changes nothing and shows no tip. Otherwise object must be an ArrayList of
        // UserEntity, or the cast throws ClassCastException.
        if(object!=null) {
            mListData = (ArrayList<UserEntity>)object;
            LogUtil.printInfo(TAG, "users count =" + mListData.size());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty list shows the empty-result tip and is still passed to the adapter.
                    if (null==mListData || mListData.isEmpty()) {
                        showTip(getString(R.string.search_person_empty_tip));
                    }

                    mListAdapter.setData(mListData);
                    mListAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void notify(Object data, int serviceId, int sessionId) {

        LogUtil.printInfo(TAG, "notify..");
    }
}
