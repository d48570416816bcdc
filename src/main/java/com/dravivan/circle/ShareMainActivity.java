/*
 * Shows the signed-in user's share-circle feed in a pull-to-refresh list under a profile header,
 * and keeps the in-memory list mData in step with the circle service. onCreate builds the views,
 * registers this activity for several push ids and asks for the first page; request results then
 * come back through callback and pushes through notify. Page results go through UIHandler, which
 * drops entries already held, inserts the rest at the front or end, hands mData to the adapter and
 * picks the refresh mode. Smaller updates (praise, comment index, text, delete flags) edit the
 * matching entry and redraw, and onDestroy unregisters the pushes and clears service callbacks.
 */
package com.dravivan.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.entity.circle.Parise;
import com.dravivan.basePro.service.entity.circle.ShareCircleEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.component.HeadView;
import com.dravivan.component.TitleModule;
import com.dravivan.config.ConfigRuntime;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享的 主页面 *
 */
public class ShareMainActivity extends SecondaryActivity implements View.OnClickListener, JBusiNotifier, JBusiCallback, PullToRefreshBase.OnRefreshListener2<ListView> {

    protected static final String TAG = ShareMainActivity.class.getSimpleName();
    /**
     * Message codes for UIHandler; the two REFRESH_OK codes carry a List of entries in msg.obj.
     */
    protected static final int MSG_NOTIFY_REFRESH = 1;
    protected static final int MSG_RELOAD_DONE = 2;
    protected static final int MSG_SHOW_TIP = 3;
    protected static final int MSG_PARISE = 4;
    protected static final int MSG_REFRESH_UP_OK = 10;
    protected static final int MSG_REFRESH_DOWN_OK = 11;
    /**
     * Carries the service error description, which the handler parses as a numeric string resource
     * id.
     */
    protected static final int MSG_REFRESH_DONE_ERROR = 12; // errcode
    private TitleModule titleModule;
    private PullToRefreshListView pullToRefreshListView;
    private CircleMainAdapter circleAdapter;
    private ListView listView;
    /**
     * Backs the adapter; pull-down results are inserted at index 0 and load-more results appended,
     * so the first and last entries provide the cursors in obtainTimeStamp.
     */
    private List<ShareCircleEntity> mData = new ArrayList<>();
    /**
     * Set in loadData and reused by both pull requests.
     */
    private int selfID = 0;
    private View headView;
    private View emptyTipView;
    /**
     * Request code whose result Intent carries the "shareId" of an entry to mark deleted.
     */
    public static final int REQ_CODE_DELETEED = 9999;

    /**
     * Removes from the incoming list, in place, each entry already in mData (as judged by
     * ShareCircleEntity.equals), so a merge adds no duplicates. A positive index on a dropped
     * duplicate is copied onto the held entry. Example: mData [A, B] and data [B' with index 5,
     * C], where B' equals B, leaves data as [C] and sets B's share index to 5. Nothing is checked
     * while mData is empty.
     */
    private void checkMultiData(List<ShareCircleEntity> data) {
        if (data != null && !mData.isEmpty()) {
            int i = 0;
            while (i < data.size()) {
                ShareCircleEntity content = data.get(i);
                if (mData.contains(content)) {
                    // i stays put after a removal, because the next element shifts into slot i.
                    data.remove(i);
                    int itemIndex = mData.indexOf(content);
                    if (-1 != itemIndex && 0 < content.getIndex()) {
                        mData.get(itemIndex).setShareIndex(content.getIndex());
                    }
                } else {
                    i++;
                }
            }
        }
    }

    /**
     * Built with no Looper argument, so it is bound to the thread that constructs the activity;
     * service threads post here with sendToTarget so the list and adapter change on that thread.
     */
    private Handler UIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (MSG_NOTIFY_REFRESH == msg.what) {
                if (null != circleAdapter) {
                    circleAdapter.notifyDataSetChanged();
                }
            } else if (msg.what == MSG_REFRESH_DOWN_OK || msg.what == MSG_REFRESH_UP_OK) {

                // Stops the pull spinner before merging, whichever direction was pulled.
                if (pullToRefreshListView != null && pullToRefreshListView.isRefreshing()) {
                    pullToRefreshListView.onRefreshComplete();
                }

                List<ShareCircleEntity> list = (List<ShareCircleEntity>) msg.obj;
                LogUtil.d("add size = " + list.size());
                // Duplicates must be stripped before addAll, or entries already shown would appear
                // twice.
                checkMultiData(list);
                // Load-more results go to the tail; pull-down results go to the head.
                if (msg.what == MSG_REFRESH_DOWN_OK) {
                    mData.addAll(list);
                } else {
                    mData.addAll(0, list);
                }

                if (circleAdapter != null) {
                    circleAdapter.setDataSource(mData);
                }
                // Pull-up loading stays on only while the list is non-empty and its last entry's
                // index is not 1; otherwise only pull-from-start remains.
                if (!mData.isEmpty() && 1 != mData.get(mData.size() - 1).getIndex()) {
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                // Closes the dialog opened by loadData(true).
                dismissProgress();
            } else if (msg.what == MSG_REFRESH_DONE_ERROR) {
                if (pullToRefreshListView != null && pullToRefreshListView.isRefreshing()) {
                    pullToRefreshListView.onRefreshComplete();
                }
                String showStr = msg.obj.toString();
                // A description that is not a number makes Integer.valueOf throw
                // NumberFormatException.
                showTip(getString(Integer.valueOf(showStr)));
            } else if (msg.what == MSG_SHOW_TIP) {
                String showStr = msg.obj.toString();
                showTip(getString(Integer.valueOf(showStr)));
            } else if (msg.what == MSG_SHOW_TIP) {
                int i = mData.indexOf(msg.obj);
                if (-1 != i) {
                    mData.remove(i);
                }
                mData.add(0, (ShareCircleEntity) msg.obj);
                circleAdapter.setDataSource(mData);

            } else if (msg.what == 65567) {
                int i = mData.indexOf(msg.obj);
                if (-1 == i) {
                    mData.add(0, (ShareCircleEntity) msg.obj);
                    circleAdapter.setDataSource(mData);
                }
            }
        }
    };

    public static void actionLuanch(Activity activity) {
        // Uses the caller's base context rather than the activity itself to build the Intent.
        Intent intent = new Intent(activity.getBaseContext(), ShareMainActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header must be inflated before showEmptyView, since the empty tip lives inside it,
        // and it is added before setAdapter, which older ListView versions require.
        setContentView(R.layout.activity_circle_layout_new);
        initTitle();
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.act_list);
        pullToRefreshListView.setShowIndicator(false);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        listView = pullToRefreshListView.getRefreshableView();
        headView = LayoutInflater.from(this).inflate(R.layout.header_circle, listView, false);
        showEmptyView(false);
        listView.addHeaderView(headView);
        circleAdapter = new CircleMainAdapter(this, listView, this);
        // The adapter reports its shown item count; zero reveals the empty tip in the header.
        circleAdapter.setOnCircleSizeListener(new CircleMainAdapter.OnCircleShowChangeListener() {
            @Override
            public void OnCircleShowDataChange(int curSize) {
                showEmptyView(curSize == 0);
            }
        });
        listView.setAdapter(circleAdapter);
        emptyTipView = findViewById(R.id.empty_tip_txt);
        emptyTipView.setVisibility(View.GONE);
        initUserInfo();
        registerPushReciver();
        // true opens the wait dialog, which UIHandler closes when the first page arrives.
        loadData(true);
        registerPushReciver();
        ConfigRuntime.getInstance().configCirclePush(false);
    }

    /**
     * Replaces the action bar with TitleModule; setEvent(this) sends the left icon (back) and
     * right icon (write) clicks to onClick.
     */
    private void initTitle() {
        mActionBar.hide();
        titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, true);
        titleModule.setActionTitle(getString(R.string.circle_title));
        titleModule.setActionLeftIcon(R.drawable.icon_back);
        titleModule.setActionRightIcon(R.drawable.icon_share_write);
        titleModule.setEvent(this);
    }

    /**
     * Fills the header from the auth service: own name, avatar and, when a background file id is
     * set, the background image. Clicking the avatar opens the user's own share list.
     */
    private void initUserInfo() {
        TextView name = (TextView) headView.findViewById(R.id.name);
        HeadView photoView = (HeadView) headView.findViewById(R.id.head);
        ImageView bgView = (ImageView) headView.findViewById(R.id.img_bg);
        photoView.setOnClickListener(this);
        name.setText(ServiceManager.getInstance().getIAuthService().getSelfName());

        MediaFileHelper mMediaFileHelper = new MediaFileHelper(this);

        photoView.updateHead(
                ServiceManager.getInstance().getIAuthService().getSelfId(),
                ServiceManager.getInstance().getIFriendService().getUserNick(ServiceManager.getInstance().getIAuthService().getSelfId()),
                false,
                false);

        String bgFileName = ServiceManager.getInstance().getIAuthService().getSelfInfo().getdetailBGFileId();

        if (!TextUtils.isEmpty(bgFileName)) {
            mMediaFileHelper.showImgFile(bgFileName, 1, bgView, false);
        }
    }

    /**
     * Requests the first page for the current user with this activity as callback, refreshing
     * selfID first so later pulls use the same id.
     */
    private void loadData(boolean isShowWaitDialog) {
        if (isShowWaitDialog) {
            showProgress(getString(R.string.load_wait));
        }
        selfID = ServiceManager.getInstance().getIAuthService().getSelfId();
        ServiceManager.getInstance().getICircleService().loadShareListShow(1, selfID, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_img_event_layout) {
            finish();
        } else if (id == R.id.right_img_event_layout) {
            try {
                // The publish screen is looked up by class name at runtime; if the class cannot be
                // loaded the exception is printed and nothing opens.
                Intent intent = new Intent(this, Class.forName("com.dravivan.mainPro.ui.pub.PublishActivity"));
                intent.putExtra("PUB_TYPE", 70);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (id == R.id.head) {
            ShareListActivity.actionLunch(this, ServiceManager.getInstance()
                    .getIAuthService().getSelfId());
        }
    }

    @Override
    public void notify(Object object, int serviceId, int notifyId) {
        LogUtil.printInfo(TAG, "notify  serviceId:" + serviceId + "  notifyId:" + notifyId);
        if (serviceId == 34) {
            switch (notifyId) {

                case 8: {
                    // Updates the praise count on the matching entry; the user's own praise flag
                    // changes only when the pushed praise is from the current user, set for type 3
                    // and cleared for any other type.
                    Parise parise = (Parise) object;
                    ShareCircleEntity entry = findShareEntry(parise.getShareId());
                    if (entry != null) {
                        entry.setzCount(parise.getPariseCount());
                        if (parise.getType() == 3) {
                            if (parise.getUserId() == ServiceManager.getInstance().getIAuthService().getSelfId()) {
                                entry.setFlagPariseme(ShareCircleEntity.PariseStatus.STATUS_PARISED);
                            }
                        } else {
                            if (parise.getUserId() == ServiceManager.getInstance().getIAuthService().getSelfId()) {
                                entry.setFlagPariseme(ShareCircleEntity.PariseStatus.STATUS_NO_PARISED);
                            }
                        }

                    }
                    UIHandler.obtainMessage(MSG_NOTIFY_REFRESH).sendToTarget();
                }
                break;
                case 458: {
                    // Pair of share id and the newest comment index for that entry.
                    Pair pair = (Pair) object;
                    ShareCircleEntity entry = findShareEntry(pair.first
                            .toString());
                    if (entry != null) {
                        entry.setCommentMaxIndex((Integer) pair.second);
                    }
                    UIHandler.obtainMessage(MSG_NOTIFY_REFRESH).sendToTarget();
                }
                break;
                case 65567: {
                    // Forwarded with notifyId as the message code, so UIHandler's 65567 branch
                    // handles it.
                    Message msg = UIHandler.obtainMessage(notifyId);
                    msg.obj = object;
                    msg.sendToTarget();
                }
                break;
                case 10:
                    String circleId = (String) object;
                    updateCircleDelFlag(circleId);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Linear search by circle id returning the first match, or null if none; shareId must not be
     * null since equals is called on it.
     */
    private ShareCircleEntity findShareEntry(String shareId) {
        for (int i = 0; i < mData.size(); i++) {
            if (shareId.equals(mData.get(i).getCircleId())) {
                return mData.get(i);
            }
        }
        return null;
    }

    @Override
    public void callback(Object object, int serviceId, int funcId, String errorDesc) {
        LogUtil.printInfo(TAG, "callback  serviceId:" + serviceId + "  funcId:" + funcId);

        if (serviceId == 34) {
            switch (funcId) {
                case 6:
                case 7:
                    // Both praise results only reset the adapter's in-progress status for that
                    // entry.
                    procPariseEventStatus((String) object);
                    break;
                case 2:
                    processDelCircle(object != null ? object.toString() : null, errorDesc);
                    break;
                case 65769:
                    // Results under 65769 and 65771 are appended; those under 65766 and 65768 are
                    // inserted at the front.
                    if (TextUtils.isEmpty(errorDesc)) {
                        Message msg = UIHandler.obtainMessage(MSG_REFRESH_DOWN_OK);
                        msg.obj = object;
                        msg.sendToTarget();
                    } else {
                        Message msg = UIHandler.obtainMessage(MSG_REFRESH_DONE_ERROR);
                        msg.obj = errorDesc;
                        msg.sendToTarget();
                    }
                    break;
                case 65771: {
                    // delivered as loaded-more data without an error check
                    Message msg = UIHandler.obtainMessage(MSG_REFRESH_DOWN_OK);
                    msg.obj = object;
                    msg.sendToTarget();
                }
                break;
                case 14:
                    processCircleContent(object, errorDesc);
                    break;
                case 65766:
                    if (TextUtils.isEmpty(errorDesc)) {
                        Message msg = UIHandler.obtainMessage(MSG_REFRESH_UP_OK);
                        msg.obj = object;
                        msg.sendToTarget();
                    } else {
                        Message msg = UIHandler.obtainMessage(MSG_REFRESH_DONE_ERROR);
                        msg.obj = errorDesc;
                        msg.sendToTarget();
                    }
                    break;
                case 65768: {
                    // delivered as refreshed data without an error check
                    Message msg = UIHandler.obtainMessage(MSG_REFRESH_UP_OK);
                    msg.obj = object;
                    msg.sendToTarget();
                }
                break;
                case 24:
                    processCircleJuBao(errorDesc);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Subscribes to the four push ids handled in notify; the same ids must be removed in
     * unRegisterPushReciver.
     */
    private void registerPushReciver() {
        ServiceManager.getInstance().getICircleService().registNotifier(8, this);
        ServiceManager.getInstance().getICircleService().registNotifier(
                458, this);
        ServiceManager.getInstance().getICircleService()
                .registNotifier(65567, this);
        ServiceManager.getInstance().getICircleService().registNotifier(10, this);
    }

    private void unRegisterPushReciver() {
        ServiceManager.getInstance().getICircleService()
                .unRegistNotifier(8, this);
        ServiceManager.getInstance().getICircleService().unRegistNotifier(
                458, this);
        ServiceManager.getInstance().getICircleService()
                .unRegistNotifier(65567, this);
        ServiceManager.getInstance().getICircleService().unRegistNotifier(10, this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no push reaches a destroyed activity, then drops
        // pending service callbacks.
        unRegisterPushReciver();
        ServiceManager.getInstance().getICircleService().clearCallBack();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (null != circleAdapter) {
            // Halts any playback the adapter started when the screen leaves the foreground.
            circleAdapter.stopPlay();
        }
        super.onPause();
    }

    /**
     * Picks the paging cursor: 1 gives the first entry's index, 2 the last's, and 0 is sent when
     * the list is empty or upOrDown is anything else. Example: indexes [120, 95, 40] give 120 for
     * pull-down and 40 for load-more.
     */
    private int obtainTimeStamp(int upOrDown) {
        int refTime = 0;
        if (mData != null && !mData.isEmpty()) {
            if (1 == upOrDown) {
                // pull-to-refresh.点击下拉刷新列表
                LogUtil.d(TAG, "pull-to-refresh");
                refTime = mData.get(0).getIndex();
            } else if (2 == upOrDown) {
                // pull-to-load-more.点击滑动到尾
                LogUtil.d(TAG, "pull-to-load-more");
                refTime = mData.get(mData.size() - 1).getIndex();
            }
            LogUtil.d(TAG, "idx = " + refTime);
        }
        return refTime;
    }

    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<ListView> refreshView) {
        ServiceManager.getInstance().getICircleService()
                .onPullToRefreshUp(1, selfID,
                        obtainTimeStamp(1), this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        ServiceManager.getInstance().getICircleService()
                .onPullToRefreshDown(1, selfID,
                        obtainTimeStamp(2), this);
    }

    /**
     * Sets the praise flag on the first entry whose id matches and redraws only if one was found;
     * null entries are skipped.
     */
    private void updateFlagPariseMe(String circleId, int flag) {
        if (mData == null || circleId == null || circleAdapter == null) {
            return;
        }
        boolean isNeedNotify = false;
        for (ShareCircleEntity circle : mData) {
            if (circle == null) {
                continue;
            }
            if (circleId.equals(circle.getCircleId())) {
                circle.setFlagPariseme(flag);
                isNeedNotify = true;
                break;
            }
        }
        if (isNeedNotify) {
            circleAdapter.setDataSource(mData);
        }
    }

    private void procPariseEventStatus(final String circleId) {
        // Run on the UI thread because callback may arrive on a service thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (circleAdapter == null || circleId == null) {
                    return;
                }
                circleAdapter.setPariseProcStatus(circleId, true);
            }
        });
    }

    /**
     * On success shows a tip and flags the entry deleted; otherwise errcode is parsed as a string
     * resource id for the tip.
     */
    private void processDelCircle(final String circleId, final String errcode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(errcode)) {
                    showTip(getString(R.string.str_del_ok));
                    updateCircleDelFlag(circleId);
                } else {
                    showTip(getString(Integer.parseInt(errcode)));
                }
            }
        });

    }

    /**
     * Entries are flagged deleted rather than removed from mData, so list positions stay stable;
     * it posts itself to the UI thread, so notify and onActivityResult can call it directly.
     */
    private void updateCircleDelFlag(final String circleId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mData == null || circleId == null || circleAdapter == null) {
                    return;
                }
                boolean isNeedNotify = false;
                for (int i = 0; i < mData.size(); i++) {
                    ShareCircleEntity circle = mData.get(i);
                    if (circle == null) {
                        continue;
                    }
                    if (circleId.equals(circle.getCircleId())) {
                        circle.setFlagDelete(ShareCircleEntity.DeleteStatus.STATUS_DELETED);
                        isNeedNotify = true;
                        // Playback belonging to the deleted entry is stopped so it does not keep
                        // running under a hidden item.
                        if (circleAdapter != null &&
                                circleAdapter.isPlaying(circleId)) {
                            circleAdapter.stopPlay();
                        }
                        break;
                    }
                }
                if (isNeedNotify) {
                    circleAdapter.setDataSource(mData);
                }
            }
        });
    }

    private void processCircleContent(final Object object, final String errcode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On success object is a Pair of circle id and new text, applied to the first
                // matching entry; on failure object is the circle id and the adapter's status for
                // it is set to false.
                if (TextUtils.isEmpty(errcode)) {
                    Pair pair = null;
                    if (object != null) {
                        pair = (Pair) object;
                    }
                    String circleId = pair.first.toString();
                    String content = pair.second.toString();
                    if (mData == null || circleId == null || circleAdapter == null) {
                        return;
                    }
                    boolean isNeedNotify = false;
                    for (ShareCircleEntity circle : mData) {
                        if (circle == null) {
                            continue;
                        }
                        if (circleId.equals(circle.getCircleId())) {
                            circle.setpContent(content);
                            isNeedNotify = true;
                            break;
                        }
                    }
                    if (isNeedNotify) {
                        circleAdapter.setDataSource(mData);
                    }
                } else {
                    String circleId = (String) object;
                    circleAdapter.setStatus(circleId, false);
                }
            }
        });
    }

    /**
     * Shows a success tip for a report request, or the message whose resource id errcode holds.
     */
    private void processCircleJuBao(final String errcode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(errcode)) {
                    showTip(getString(R.string.str_share_report_ok));
                } else {
                    showTip(getString(Integer.parseInt(errcode)));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on return so changes applied while paused, such as praise counts, become
        // visible.
        UIHandler.obtainMessage(MSG_NOTIFY_REFRESH).sendToTarget();
    }

    /**
     * Toggles the empty tip inside the list header, so it shows above the list and not in place of
     * it.
     */
    private void showEmptyView(boolean isShow) {
        View emptyView = headView.findViewById(R.id.circle_empty_tip);
        if (isShow) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no Intent is ignored; the "shareId" extra is marked deleted in the list.
        if (requestCode == REQ_CODE_DELETEED && data != null) {
            String circleId = data.getStringExtra("shareId");
            updateCircleDelFlag(circleId);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
