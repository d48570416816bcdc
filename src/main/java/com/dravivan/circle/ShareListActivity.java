/*
 * Shows one user's shares in a pull-to-refresh list, with the loaded entries held in mData and
 * shown through CircleMainAdapter. onCreate registers for circle notifications 8 and 10 and
 * requests the first page. Each pull then asks for newer or older shares relative to the first or
 * last index in mData. Results and notifications from service 34 are re-posted with runOnUiThread
 * before they touch mData or the adapter. addPage merges and sorts each page and decides whether
 * loading from the end is offered, while markDeleted flags an entry instead of removing it.
 */
package com.dravivan.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.entity.circle.Parise;
import com.dravivan.basePro.service.entity.circle.ShareCircleEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleModule;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The shares of one user (list type 2), newest first.
 */
public class ShareListActivity extends SecondaryActivity implements View.OnClickListener, JBusiCallback,
        JBusiNotifier, PullToRefreshBase.OnRefreshListener2<ListView> {

    private static final String TAG = ShareListActivity.class.getSimpleName();
    private static final String EXTRA_USER_ID = "userId";
    /**
     * Passed as the list type to the first load and to both refresh requests, so every request
     * targets the same per-user list.
     */
    private static final int TYPE_MINE = 2;

    private PullToRefreshListView pullToRefreshListView;
    private CircleMainAdapter circleAdapter;
    private View emptyTipView;
    /**
     * Shared by paging, findShare and markDeleted; deleted shares stay here with a flag, so their
     * indices still count as paging bounds.
     */
    private List<ShareCircleEntity> mData = new ArrayList<>();
    private int userId;

    public static void actionLunch(Activity activity, int userId) {
        activity.startActivity(new Intent(activity, ShareListActivity.class).putExtra(EXTRA_USER_ID, userId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_layout_new);
        // Falls back to 0 when the extra is absent, and that 0 is then used in the title and in
        // every request.
        userId = getIntent().getIntExtra(EXTRA_USER_ID, 0);

        mActionBar.hide();
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setActionTitle(getString(R.string.str_circle_list_title,
                ServiceManager.getInstance().getIFriendService().getUserNick(userId)));
        titleModule.setActionLeftIcon(R.drawable.icon_back);
        titleModule.setEvent(this);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.act_list);
        pullToRefreshListView.setShowIndicator(false);
        // Only pull-down is allowed until addPage has seen a page and knows whether older shares
        // remain.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        ListView listView = pullToRefreshListView.getRefreshableView();
        emptyTipView = findViewById(R.id.empty_tip_txt);
        emptyTipView.setVisibility(View.GONE);
        circleAdapter = new CircleMainAdapter(this, listView, this);
        // The empty tip follows the size the adapter reports after a data change, not the size of
        // mData.
        circleAdapter.setOnCircleSizeListener(new CircleMainAdapter.OnCircleShowChangeListener() {
            @Override
            public void OnCircleShowDataChange(int curSize) {
                emptyTipView.setVisibility(curSize == 0 ? View.VISIBLE : View.GONE);
            }
        });
        listView.setAdapter(circleAdapter);

        // Id 8 arrives as a Parise and id 10 as a deleted share id (see notify); onDestroy must
        // unregister both.
        ServiceManager.getInstance().getICircleService().registNotifier(8, this);
        ServiceManager.getInstance().getICircleService().registNotifier(10, this);
        // The progress dialog is dismissed only in callback, when one of the page results arrives.
        showProgress(getString(R.string.load_wait));
        ServiceManager.getInstance().getICircleService().loadShareListShow(TYPE_MINE, userId, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_img_event_layout) {
            finish();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Because mData is sorted newest first, its first entry holds the highest index: with
        // indices [12, 9, 5] the request for newer shares sends 12, and an empty list sends 0.
        int index = mData.isEmpty() ? 0 : mData.get(0).getIndex();
        ServiceManager.getInstance().getICircleService().onPullToRefreshUp(TYPE_MINE, userId, index, this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The last entry holds the lowest index, so with [12, 9, 5] the request for older shares
        // sends 5.
        int index = mData.isEmpty() ? 0 : mData.get(mData.size() - 1).getIndex();
        ServiceManager.getInstance().getICircleService().onPullToRefreshDown(TYPE_MINE, userId, index, this);
    }

    @Override
    public void notify(final Object object, int serviceId, final int notifyId) {
        if (serviceId != 34) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (notifyId == 8) {
                    Parise parise = (Parise) object;
                    ShareCircleEntity entry = findShare(parise.getShareId());
                    if (entry != null) {
                        entry.setzCount(parise.getPariseCount());
                        // Only the current user's own praise changes the praised-by-me flag: type
                        // 3 sets it, any other type clears it. The count is updated for every
                        // user.
                        if (parise.getUserId() == ServiceManager.getInstance().getIAuthService().getSelfId()) {
                            entry.setFlagPariseme(parise.getType() == 3
                                    ? ShareCircleEntity.PariseStatus.STATUS_PARISED
                                    : ShareCircleEntity.PariseStatus.STATUS_NO_PARISED);
                        }
                        circleAdapter.notifyDataSetChanged();
                    }
                } else if (notifyId == 10) {
                    markDeleted((String) object);
                }
            }
        });
    }

    @Override
    public void callback(final Object object, int serviceId, final int funcId, final String errorDesc) {
        LogUtil.printInfo(TAG, "callback  serviceId:" + serviceId + "  funcId:" + funcId);
        if (serviceId != 34) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A non-empty errorDesc holds a string resource id as decimal text, which the
                // branches below parse with Integer.parseInt.
                boolean ok = TextUtils.isEmpty(errorDesc);
                switch (funcId) {
                    case 65766:
                    case 65768:
                    case 65769:
                    case 65771:
                        // Refreshing and progress are ended before the result is checked, so the
                        // spinner also stops on failure.
                        if (pullToRefreshListView.isRefreshing()) {
                            pullToRefreshListView.onRefreshComplete();
                        }
                        dismissProgress();
                        // For 65768 and 65771 the object goes to addPage even when an error is
                        // reported; addPage then tolerates a null list.
                        if (ok || funcId == 65768 || funcId == 65771) {
                            addPage((List<ShareCircleEntity>) object);
                        } else {
                            showTip(getString(Integer.parseInt(errorDesc)));
                        }
                        break;
                    case 6:
                    case 7:
                        // Both praise results clear the adapter's in-progress state for the share
                        // id, whatever errorDesc holds.
                        circleAdapter.setPariseProcStatus((String) object, true);
                        break;
                    case 2:
                        if (ok) {
                            showTip(getString(R.string.str_del_ok));
                            // A null object gives a null id, and findShare then matches nothing,
                            // so no entry is flagged.
                            markDeleted(object == null ? null : object.toString());
                        } else {
                            showTip(getString(Integer.parseInt(errorDesc)));
                        }
                        break;
                    case 14:
                        if (ok) {
                            // The first element is the share id and the second is the new content;
                            // a null second element clears the content.
                            Pair pair = (Pair) object;
                            ShareCircleEntity entry = findShare(pair.first.toString());
                            if (entry != null) {
                                entry.setpContent(pair.second == null ? null : pair.second.toString());
                                circleAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // On failure the object is cast directly to the share id instead of
                            // being read as a Pair.
                            circleAdapter.setStatus((String) object, false);
                        }
                        break;
                    case 24:
                        showTip(getString(ok ? R.string.str_share_report_ok : Integer.parseInt(errorDesc)));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Adds the shares not yet in the list and keeps it newest (highest index) first.
     */
    private void addPage(List<ShareCircleEntity> list) {
        // A null list skips the merge but still re-sorts and resets the pull mode.
        if (list != null) {
            for (ShareCircleEntity entity : list) {
                // Duplicates from overlapping pages are dropped through the entity's equals.
                if (!mData.contains(entity)) {
                    mData.add(entity);
                }
            }
        }
        Collections.sort(mData);
        circleAdapter.setDataSource(mData);
        // More can be loaded from the end until the oldest share, index 1, is in the list.
        pullToRefreshListView.setMode(!mData.isEmpty() && mData.get(mData.size() - 1).getIndex() != 1
                ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * Linear scan that returns the first entry with a non-null circle id equal to the argument, or
     * null when none matches.
     */
    private ShareCircleEntity findShare(String circleId) {
        for (ShareCircleEntity entity : mData) {
            if (entity.getCircleId() != null && entity.getCircleId().equals(circleId)) {
                return entity;
            }
        }
        return null;
    }

    private void markDeleted(String circleId) {
        ShareCircleEntity entry = findShare(circleId);
        if (entry != null) {
            // Playback of this share is stopped first, so audio does not keep playing for an item
            // now shown as deleted.
            if (circleAdapter.isPlaying(circleId)) {
                circleAdapter.stopPlay();
            }
            // The entry is flagged rather than removed, so mData keeps its index for paging, and
            // setDataSource pushes the change to the adapter.
            entry.setFlagDelete(ShareCircleEntity.DeleteStatus.STATUS_DELETED);
            circleAdapter.setDataSource(mData);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The resultCode is not checked; any returned intent with a "shareId" extra marks that
        // share as deleted.
        if (requestCode == ShareMainActivity.REQ_CODE_DELETEED && data != null) {
            markDeleted(data.getStringExtra("shareId"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        // Stops any playback when the screen leaves the foreground.
        circleAdapter.stopPlay();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ServiceManager.getInstance().getICircleService().unRegistNotifier(8, this);
        ServiceManager.getInstance().getICircleService().unRegistNotifier(10, this);
        // Besides the two notifier registrations, pending service callbacks to this activity are
        // dropped so none arrive after it is destroyed.
        ServiceManager.getInstance().getICircleService().cleanCallBack(this);
        super.onDestroy();
    }
}
