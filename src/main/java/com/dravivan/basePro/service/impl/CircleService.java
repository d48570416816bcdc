/*
 * Implements the circle (shared post) feature on top of JBusiService. Each request method builds a
 * module-34 ReqParam with its own cid and sends it with this object as the response handler. The
 * caller's callback and any context go into the inherited callbacks and params maps, keyed by the
 * returned sequence number. callback(ResponseParam) routes each response by cid to a handle
 * method, which reads that context back, updates ShareTable, SharePariseTable or
 * CircleCommentTable, and answers with a funcId. Server pushes enter through notify(RspParam),
 * update the same tables and fan out to notifiers registered per cid. List loading runs on a
 * single-thread pool: cached rows are reported first, then gaps in their index sequence are
 * fetched from the server.
 */
package com.dravivan.basePro.service.impl;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.dravivan.basePro.R;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.BaseService;
import com.dravivan.basePro.service.Interface.ICircleService;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.ReqTimeLogService;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.circle.CircleCommentTable;
import com.dravivan.basePro.service.database.circle.SharePariseTable;
import com.dravivan.basePro.service.database.circle.ShareTable;
import com.dravivan.basePro.service.entity.Interface.IIndexBean;
import com.dravivan.basePro.service.entity.circle.Parise;
import com.dravivan.basePro.service.entity.circle.ShareCircleEntity;
import com.dravivan.basePro.service.entity.circle.ShareComment;
import com.dravivan.basePro.service.json.CirclePackge;
import com.dravivan.basePro.service.json.CircleParser;
import com.dravivan.basePro.service.xml.MultiRequester;
import com.dravivan.config.ConfigRuntime;
import com.lanmenix.network.IRequestCallback;
import com.lanmenix.network.ResponseParam;
import com.lanmenix.util.InjectHandle;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.ThreadPoolManager;
import com.rm.sdk.ReqParam;
import com.rm.sdk.RspParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves both as the ICircleService API and as the IRequestCallback for its own requests. Every
 * asyncRequest here that passes this object routes its response back through
 * callback(ResponseParam). Per-request state lives only in the inherited callbacks and params
 * maps, indexed by sequence number, so a handler can only find its context if the sending method
 * stored it under the same sequence.
 */
class CircleService extends BaseService implements IRequestCallback, ICircleService {

    protected CircleService() {

    }

    @Override
    public void loadShareListShow(final int type, final int userId, final JBusiCallback callback) {
        // The whole load runs on the single pool, so database reads and the follow-up requests
        // stay off the caller's thread. The caller's callback is invoked from that pool thread.
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                // Integer.MAX_VALUE as the start index places the first query above every stored
                // index, so it returns the newest cached shares. Later pages start from the last
                // row of the previous page, which means rows come back in falling index order.
                int sqlStartIndex = Integer.MAX_VALUE;
                List<IIndexBean> srcData = new ArrayList<IIndexBean>();
                List<IIndexBean> viewData = new ArrayList<IIndexBean>();
                ShareTable.getInstance().queryShares(srcData, userId, type, sqlStartIndex, false, 10);
                // Stays 0 when nothing is cached, so the server refresh below then starts from
                // index 0.
                int reqStartIndex = 0;
                if (srcData.size() > 0) {
                    // The newest cached index becomes the start of the upward server request, so
                    // the server only needs to supply shares above what is already stored.
                    reqStartIndex = srcData.get(0).getIndex();
                    int c = getValidCount(srcData);//统计有效数目
                    List<IIndexBean> srcTempData = new ArrayList<IIndexBean>();
                    // Pages through older cached rows until at least 10 of them are not deleted.
                    // For example, a first page of 10 with 3 deleted gives c = 7; the next page
                    // starts at the oldest index read so far, and if it adds 4 valid rows c
                    // becomes 11 and the loop stops. An empty page ends the loop early, when the
                    // cache is exhausted.
                    while (c < 10) {
                        sqlStartIndex = srcData.get(srcData.size() - 1).getIndex();
                        srcTempData.clear();
                        ShareTable.getInstance().queryShares(srcTempData, userId, type, sqlStartIndex, false, 10);
                        if (srcTempData.isEmpty()) {
                            break;
                        }
                        c += getValidCount(srcTempData);//统计有效数目
                        srcData.addAll(srcTempData);
                    }
                }
                // The server is skipped only when ReqTimeLogService says no new request is due for
                // this user and the cache holds something; an empty cache always leads to a
                // request. The skip is reported as funcId 23 with the not_need_req string id as
                // errorDesc.
                if (!isHaveNew(userId) && !srcData.isEmpty()) {
                    callbackNotNeedReq(callback, 23);
                } else {
                    refreshShareListWithComm(type, userId, reqStartIndex, 0,
                            true, callback);
                }
                // Runs after either branch, so the cached rows are shown without waiting for the
                // server. When the server reply is in, it arrives separately through the refresh
                // callback.
                viewCcListData(srcData, viewData, type, userId, false, callback);
            }
        });
    }

    /**
     * Counts rows whose isDeleted() is false. Deleted shares stay in the table with a flag, so
     * plain list sizes overstate what can be shown.
     */
    private int getValidCount(List<IIndexBean> srcData) {
        int i = 0;
        for (IIndexBean bean : srcData) {
            if (!bean.isDeleted()) {
                i++;
            }
        }
        return i;
    }

    /**
     * Delivers viewData as funcId 65771 only when checkDataCompletion reports the view complete.
     * Otherwise that method has already sent a gap request, and its callback calls back here later
     * with the merged data.
     */
    private void viewCcListData(List<IIndexBean> srcData, List<IIndexBean> viewData, int type, int userId, boolean up,
            JBusiCallback callback) {
        if (callback != null && checkDataCompletion(srcData, viewData, type, userId, up, callback)) {
            LogUtil.d(TAG, "viewData.size() = " + viewData.size());
            callback.callback(viewData, 34, 65771, null);
        }
    }

    /**
     * Rebuilds viewData from srcData through getDownIndex, starting at the first row's index. The
     * returned pair is used as the start and end of a downward server request for missing rows.
     * Returns false while such a request is outstanding, and true when there is no callback, no
     * data, or nothing more to fetch.
     */
    private boolean checkDataCompletion(final List<IIndexBean> srcData, final List<IIndexBean> viewData, final int type,
            final int userId, final boolean up, final JBusiCallback callback) {
        if (callback != null && srcData.size() > 0) {
            // Cleared first because this method runs again on every recursive pass and must not
            // keep rows from the previous pass.
            viewData.clear();
            final int[] indexs = getDownIndex(srcData, viewData, srcData.get(0).getIndex());
            // A view with fewer than 10 rows whose oldest row is still above index 1 means older
            // shares exist but are missing locally. Index 1 is treated as the bottom of the list.
            if (viewData.size() < 10 && viewData.get(viewData.size() - 1).getIndex() > 1) {//下滑，检查数据不完整
                int startIndex = indexs[0];
                int endIndex = indexs[1];
                // The same caller callback is wrapped here, so all outcomes of the gap fetch end
                // in a single 65771 delivery to it.
                refreshShareListWithComm(type, userId, startIndex, endIndex, up, new JBusiCallback() {
                    @Override
                    public void callback(Object object, int serviceId, int funcId, String errorDesc) {
                        // An error, from a failed send (-1/-2, funcId 65769) or from an error
                        // response, skips the merge and delivers whatever viewData already holds.
                        if (TextUtils.isEmpty(errorDesc)) {
                            // refreshShareListWithComm acknowledges a downward request right away
                            // with funcId 65770 and a null object. That acknowledgement is ignored
                            // so only the real result is merged.
                            if (65770 != funcId) {
                                // An empty server result means no older rows can be fetched, so
                                // the partial view is final and the recursion stops here.
                                if (object == null || ((List<?>) object).isEmpty()) {
                                    callback.callback(viewData, 34, 65771, null);
                                    return;
                                }
                                //递归调用
                                @SuppressWarnings("unchecked")
                                List<IIndexBean> results = (List<IIndexBean>) object;
                                // The fetched rows are appended, and the sort uses IIndexBean's
                                // own ordering to put them back into the order getDownIndex reads
                                // from.
                                srcData.addAll(results);
                                Collections.sort(srcData);
                                // Merge the fetched rows, re-sort, and check again. This repeats
                                // until the view holds 10 rows, its oldest row reaches index 1, or
                                // the server returns no rows.
                                viewCcListData(srcData, viewData, type, userId, up, callback);
                            }
                        } else {
                            LogUtil.d(TAG, "checkDataCompletion viewData.size() = " + viewData.size());
                            callback.callback(viewData, 34, 65771, null);
                        }
                    }

                });
                // Tells viewCcListData not to deliver now; delivery happens from the callback
                // above.
                return false;
            }
        }
        // With an empty srcData, viewData is left as passed in, so loadShareListShow then delivers
        // its fresh empty list as 65771.
        return true;
    }

    /**
     * Uses the errorDesc slot to carry a string resource id as text. Callers that test errorDesc
     * for emptiness see this as a non-success result.
     */
    private void callbackNotNeedReq(JBusiCallback callback, int funcIdOgzDetail) {
        if (callback != null) {
            callback.callback(null, 34, funcIdOgzDetail,
                    String.valueOf(R.string.not_need_req));
        }
    }

    /**
     * Checks the (34, 23, userId) entry in ReqTimeLogService. handleRefreshRspJson writes this
     * entry after a successful refresh, and handlePushShareJson resets it to 0.
     */
    private boolean isHaveNew(int userid) {
        return ReqTimeLogService.getInstance().needReq((byte) 34, (byte) 23,
                String.valueOf(userid));

    }

    @Override
    public void onPullToRefreshDown(final int type, final int userId, final int startIndex, final JBusiCallback callback) {
        // Loads shares older than startIndex. It reports the local run of consecutive indexes at
        // once as 65771. Every missing index range is then sent as one MultiRequester batch. After
        // the whole batch returns, it re-reads the table and reports 65771 again.
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                int sqlStartIndex = startIndex;
                List<IIndexBean> mData = new ArrayList<IIndexBean>();
                List<IIndexBean> cData = new ArrayList<IIndexBean>();
                // up = false reads downward from startIndex, the newest row first, with at most 10
                // rows.
                ShareTable.getInstance().queryShares(mData, userId, type, sqlStartIndex, false, 10);
                List<MultiRequester.IMultiReqParam> reqPs = new ArrayList<MultiRequester.IMultiReqParam>();
                // Covers the gap between the caller's start and the first cached row. For example,
                // with startIndex 50 and first row 47, indexes 49 and 48 are missing and the range
                // (50, 47) is requested.
                if (mData.size() > 0 && startIndex > mData.get(0).getIndex() + 1) {
                    RefreshShareParam param = new RefreshShareParam(type, userId, startIndex, mData.get(0).getIndex(),
                            false);
                    reqPs.add(param);
                }
                // Nothing cached below startIndex, so everything below it is requested; an
                // endIndex of 0 leaves the far end open.
                if (mData.isEmpty()) {
                    RefreshShareParam param = new RefreshShareParam(type, userId, startIndex, 0, false);
                    reqPs.add(param);
                } else if (mData.size() == 1) {
                    cData.addAll(mData);
                    // A row at index 1 is already the bottom, so nothing older is requested.
                    if (mData.get(0).getIndex() > 1) {
                        RefreshShareParam param = new RefreshShareParam(type, userId, mData.get(0).getIndex(), 0, false);
                        reqPs.add(param);
                    }
                } else if (mData.size() > 1) {
                    cData.add(mData.get(0));
                    // Keeps a row when its index is exactly one below the previous row; any larger
                    // step queues a request for the range between them. For example, rows 20, 19,
                    // 18, 15 give cData 20, 19, 18 and a request for (18, 15).
                    for (int i = 1; i < mData.size(); i++) {
                        if (mData.get(i - 1).getIndex() - mData.get(i).getIndex() > 1) {
                            RefreshShareParam param = new RefreshShareParam(type, userId, mData.get(i - 1).getIndex(),
                                    mData.get(i).getIndex(), false);
                            reqPs.add(param);
                        } else {
                            cData.add(mData.get(i));
                        }
                    }
                    // A short consecutive run still above index 1 also requests everything below
                    // the oldest row, with an open end of 0.
                    if (cData.size() < 10 && mData.get(mData.size() - 1).getIndex() > 1) {
                        RefreshShareParam param = new RefreshShareParam(type, userId, mData.get(mData.size() - 1)
                                .getIndex(), 0, false);
                        reqPs.add(param);
                    }
                }

                LogUtil.d(TAG, "onPullToRefreshDown cData.size() = " + cData.size());
                if (callback != null) {
                    // Reported before any network work, so the list shows cached rows immediately;
                    // the batch below can only add to them.
                    callback.callback(cData, 34, 65771, null);
                }
                // The batch is built even when reqPs is empty, and MultiRequester decides what
                // that means.
                MultiRequester multiReq = new MultiRequester() {
                    @Override
                    public void singleCallback(ResponseParam rspParam) {
                        RspParam param = new RspParam(rspParam);
                        handleRefreshRspJson(param);
                    }

                    @Override
                    public void multiCallback(ResponseParam rspParam) {
                        if (callback != null) {
                            List<IIndexBean> mData = new ArrayList<IIndexBean>();
                            ShareTable.getInstance()
                                    .queryShares(mData, userId, type, startIndex, false, 10);
                            List<IIndexBean> cData = new ArrayList<IIndexBean>();
                            if (mData.size() == 1) {
                                cData.addAll(mData);
                            } else if (mData.size() > 1) {
                                cData.add(mData.get(0));
                                for (int i = 1; i < mData.size(); i++) {
                                    if (mData.get(i - 1).getIndex() - mData.get(i).getIndex() <= 1) {
                                        cData.add(mData.get(i));
                                    }
                                }
                            }
                            callback.callback(cData, 34, 65771, null);
                        }
                    }

                    @Override
                    public int sendSingleCallback(MultiRequester.IMultiReqParam param, IRequestCallback callback) {
                        RefreshShareParam ref = (RefreshShareParam) param;
                        ReqParam reqParam = createRefreshReqParam(ref.type, ref.userId, ref.startIndex,
                                ref.endIndex, ref.up);
                        int ret = JBusiService.getInstance().asyncRequest(reqParam, callback);
                        // Stores the same up/type/userId map that refreshShareListWithComm stores,
                        // because handleRefreshRspJson reads those three keys back by sequence
                        // number.
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("up", ref.up);
                        map.put("type", ref.type);
                        map.put("userId", ref.userId);
                        params.put(ret, map);
                        return ret;
                    }
                };
                multiReq.sendRequest(reqPs);
            }
        });

    }

    /**
     * Mirror of onPullToRefreshDown, reading upward (ascending indexes) from startIndex. Both the
     * first report and the report after the batch use 65768, so the newer rows go on top.
     */
    @Override
    public void onPullToRefreshUp(final int type, final int userId, final int startIndex, final JBusiCallback callback) {
        // The body runs on the same single pool as the downward load, so an upward pull and a
        // downward pull are never processed at the same time.
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                int sqlStartIndex = startIndex;
                List<IIndexBean> mData = new ArrayList<IIndexBean>();
                List<IIndexBean> cData = new ArrayList<IIndexBean>();
                // up = true reads upward from startIndex, so the list is in rising index order
                // with the row nearest startIndex first.
                ShareTable.getInstance().queryShares(mData, userId, type, sqlStartIndex, true, 10);
                List<MultiRequester.IMultiReqParam> reqPs = new ArrayList<MultiRequester.IMultiReqParam>();
                // Gap between the caller's start and the first row above it. For example, with
                // startIndex 30 and first row 33, the range (30, 33) is requested.
                if (mData.size() > 0 && startIndex + 1 < mData.get(0).getIndex()) {
                    RefreshShareParam param = new RefreshShareParam(type, userId, startIndex, mData.get(0).getIndex(),
                            true);
                    reqPs.add(param);
                }
                if (mData.isEmpty()) {
                    RefreshShareParam param = new RefreshShareParam(type, userId, startIndex, 0, true);
                    reqPs.add(param);
                } else if (mData.size() == 1) {
                    cData.addAll(mData);
                    // Unlike the downward case there is no lower bound to stop at, so a single
                    // cached row always leads to a request for everything above it.
                    RefreshShareParam param = new RefreshShareParam(type, userId, mData.get(0).getIndex(), 0, true);
                    reqPs.add(param);
                } else if (mData.size() > 1) {
                    // Walks from the highest index back down. For example, rows 31, 32, 35 give
                    // cData 35, then a request for (35, 32) because 35 − 32 = 3, then 31 is added
                    // because 32 − 31 = 1.
                    cData.add(mData.get(mData.size() - 1));
                    for (int i = mData.size() - 1; i > 0; i--) {
                        if (mData.get(i).getIndex() - mData.get(i - 1).getIndex() > 1) {
                            RefreshShareParam param = new RefreshShareParam(type, userId, mData.get(i).getIndex(),
                                    mData.get(i - 1).getIndex(), true);
                            reqPs.add(param);
                        } else {
                            cData.add(mData.get(i - 1));
                        }
                    }
                    // With fewer than 10 rows kept, everything above the highest cached index is
                    // also requested, with an open end of 0.
                    if (cData.size() < 10) {
                        RefreshShareParam param = new RefreshShareParam(type, userId, mData.get(mData.size() - 1)
                                .getIndex(), 0, true);
                        reqPs.add(param);
                    }
                }

                LogUtil.d(TAG, "onPullContentToRefreshUp cData.size() = " + cData.size());
                if (callback != null) {
                    callback.callback(cData, 34, 65768, null);
                }
                MultiRequester multiReq = new MultiRequester() {
                    @Override
                    public void singleCallback(ResponseParam rspParam) {
                        RspParam param = new RspParam(rspParam);
                        handleRefreshRspJson(param);
                    }

                    @Override
                    public void multiCallback(ResponseParam rspParam) {
                        if (callback != null) {
                            List<IIndexBean> mData = new ArrayList<IIndexBean>();
                            ShareTable.getInstance()
                                    .queryShares(mData, userId, type, startIndex, true, 10);
                            List<IIndexBean> cData = new ArrayList<IIndexBean>();
                            if (mData.size() == 1) {
                                cData.addAll(mData);
                            } else if (mData.size() > 1) {
                                cData.add(mData.get(mData.size() - 1));
                                for (int i = mData.size() - 1; i > 0; i--) {
                                    if (mData.get(i).getIndex() - mData.get(i - 1).getIndex() <= 1) {
                                        cData.add(mData.get(i - 1));
                                    }
                                }
                            }
                            callback.callback(cData, 34, 65768, null);
                        }
                    }

                    @Override
                    public int sendSingleCallback(MultiRequester.IMultiReqParam param, IRequestCallback callback) {
                        RefreshShareParam ref = (RefreshShareParam) param;
                        ReqParam reqParam = createRefreshReqParam(ref.type, ref.userId, ref.startIndex,
                                ref.endIndex, ref.up);
                        int ret = JBusiService.getInstance().asyncRequest(reqParam, callback);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("up", ref.up);
                        map.put("type", ref.type);
                        map.put("userId", ref.userId);
                        params.put(ret, map);
                        return ret;
                    }
                };
                multiReq.sendRequest(reqPs);

            }
        });
    }


    /**
     * Holds the arguments of one refresh request inside a MultiRequester batch. sendSingleCallback
     * turns it back into a ReqParam through createRefreshReqParam. Callers pass 0 as endIndex when
     * the range has no far bound.
     */
    class RefreshShareParam implements MultiRequester.IMultiReqParam {
        int startIndex;
        int endIndex;
        int type;
        boolean up;
        int userId;

        RefreshShareParam(int type, int userId, int startIndex, int endIndex, boolean up) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.type = type;
            this.up = up;
            this.userId = userId;
        }
    }

    /**
     * 获取已经上传成功的文件id(文件服务器那边)
     */
    @Override
    public void getFileParam(FileParam initParam, JBusiCallback callback) {
        // Sends cid 15 with an empty body; the reply is parsed into a file id and key.
        ReqParam param = new ReqParam();
        param.setMid(34);
        param.setCid(15);
        param.setReqType(-1);
        param.setParam("");
        param.setLen(0);
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        // initParam is stored before the send result is checked, so it is recorded even under -1
        // or -2.
        params.put(ret, initParam);
        if (callback != null) {
            // Both failure codes report the same media-upload-failure string, and the caller gets
            // its own initParam back.
            if (ret == -1) {
                callback.callback(initParam, 34, 15,
                        String.valueOf(R.string.str_media_upload_failure));
            } else if (ret == -2) {
                callback.callback(initParam, 34, 15,
                        String.valueOf(R.string.str_media_upload_failure));
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    private void handleGetFileId(RspParam param) {
        // The FileParam read back here is the same object the caller passed to getFileParam, so
        // the caller sees fileId and fileKey filled in on it.
        JBusiCallback callback = getCallback(param.getSeq());
        FileParam initParam = (FileParam) getParam(param.getSeq());
        if (param.getErrcode() == 0) {
            FileParam fparam = CircleParser.parseFileParam(param.getParam());
            // When parsing yields nothing, the call still reports success with initParam
            // unchanged.
            if (fparam != null) {
                initParam.setFileId(fparam.getFileId());
                initParam.setFileKey(fparam.getFileKey());
            }
            if (callback != null) {
                callback.callback(initParam, 34, 15, null);
            }
        } else {
            // Every error code maps to the same normal_error_init string; getErrorMsgRes is not
            // used here.
            if (callback != null) {
                callback.callback(initParam, 34, 15,
                        String.valueOf(R.string.normal_error_init));
            }
        }


    }

    @Override
    public void callback(ResponseParam rspParam) {
        LogUtil.printInfo(TAG, "callback  rspParam:" + rspParam);
        // Only module 34 responses are handled; others are logged and dropped.
        if (rspParam.getModuleId() == 34) {
            RspParam param = new RspParam(rspParam);
            // Maps the response cid to its handler; unlisted cids are ignored. Refresh results
            // arrive as cid 4, which goes straight to handleRefreshRspJson, or as cid 23, the cid
            // createRefreshReqParam sends, which goes to invokeMethod. handleRefreshRspJson
            // carries @InjectHandle(cid = 23).
            switch (param.getCid()) {
                case 1: {
                    handleShareRspJson(param);
                }
                break;
                case 2: {
                    handleCircleDelJson(param);
                }
                break;
                case 4: {
                    handleRefreshRspJson(param);
                }
                break;
                case 6: {
                    handlePraiseRspJson(param);
                }
                break;
                case 7: {
                    handleCancelPraiseRspJson(param);
                }
                break;
                case 9: {
                    handleForwardRspJson(param);
                }
                break;
                case 12: {
                    handleCollectRspJson(param);
                }
                break;
                case 13: {
                    handledelCollectRspJson(param);
                }
                break;
                case 14: {
                    handleCircleContent(param);
                }
                break;
                case 15: {
                    handleGetFileId(param);
                }
                break;
                case 16: {
                    handleReport(param);
                }
                break;
                case 17: {
                    handleReqComment(param);
                }
                break;
                case 19: {
                    handleReqGetCommentAddtion(param);
                }
                break;
                case 20: {
                    handleRefreshShareComm(param);
                }
                break;
                case 21: {
                    handleDelComment(param);
                }
                break;
                case 23: {
                    invokeMethod(param);
                }
                break;
                case 24: {
                    handleReportRspJson(param);
                }
                break;

                default: {
                }
                break;
            }
        }
    }

    @Override
    public void notify(RspParam param) {
        LogUtil.printInfo(TAG, "notify  rspParam:" + param);
        // Server pushes are separate from responses and have no stored callback.
        if (param.getMid() == 34) {
            switch (param.getCid()) {
                // The share push is the only case here that calls no ackMessage.
                case 3: {
                    handlePushShareJson(param);
                }
                break;
                case 8: {
                    handlePushPraiseJson(param);
                    ackMessage(param);
                }
                break;
                case 10: {
                    handleCircleDelPush(param);
                    ackMessage(param);
                }
                break;
                case 18: {
                    handlePushComment(param);
                    ackMessage(param);
                }
                break;
                case 22: {
                    handleDelCommentPush(param);
                    ackMessage(param);
                }
                break;
                default: {
                }
                break;
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // new share
    @Override
    public void shareJson(String title, String pContent, String fContent, String linkUrl, List<FileParam> files,
                          JBusiCallback callback) {

        // Cid 1 publishes a new share. The entity built here mirrors the request so the response
        // handler can store it locally once the server has assigned its id.
        ReqParam param = new ReqParam();
        param.setMid(34);
        param.setCid(1);
        param.setReqType(-1);
        param.setParam(CirclePackge.getShareReqBody(title, pContent, fContent, linkUrl, files));
        ShareCircleEntity circleEntity = new ShareCircleEntity();
        circleEntity.setTitle(title);
        circleEntity.setpContent(pContent);
        circleEntity.setfContnet(fContent);
        circleEntity.setLink(linkUrl);
        circleEntity.setAttaths(files);
        // flagContent is 1 exactly when pContent is non-empty.
        circleEntity.setFlagContent(TextUtils.isEmpty(pContent) ? 0 : 1);
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 34, 1,
                        String.valueOf(R.string.unknown_error));
            } else if (ret == -2) {
                callback.callback(null, 34, 1,
                        String.valueOf(R.string.normal_error_init));
            } else {
                // The entity is stored only when a callback exists. With a null callback nothing
                // is recorded, and handleShareRspJson then does nothing for the response.
                callbacks.put(ret, callback);
                params.put(ret, circleEntity);
            }
        }
    }

    private void handleShareRspJson(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (callback != null) {
            if (param.getErrcode() == 0) {
                ShareCircleEntity circleEntity = (ShareCircleEntity) getParam(param.getSeq());
                // Fills the server-assigned fields, including the circle id, into the entity
                // created in shareJson, and marks the current user as its sponsor.
                CircleParser.parseCirclePublish(param.getParam(), circleEntity);
                circleEntity.setSponsorUserId(ServiceManager.getInstance().getIAuthService().getSelfId());
                // A row that already exists under this circle id is neither inserted again nor
                // announced again through notifyUI 65567.
                if (!ShareTable.getInstance().exist(circleEntity.getCircleId())) {
                    ShareTable.getInstance().insertShare(circleEntity, 1);
                    notifyUI(34, circleEntity, 65567);
                }
                callback.callback(null, 34, 1, null);
            } else {
                callback.callback(null, 34, 1,
                        String.valueOf(getErrorMsgRes(param.getErrcode())));
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // del circle
    @Override
    public void delShareJson(final String shareId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(34);
        param.setCid(2);
        param.setReqType(-1);
        // The body carries only the share id, under key "f", the same shape collectJson,
        // delCollectJson and reqCircleContent use.
        param.setParam(String.format("{\"f\":\"%s\"}", shareId));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 34, 2,
                        String.valueOf(R.string.unknown_error));
            } else if (ret == -2) {
                callback.callback(null, 34, 2,
                        String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
                params.put(ret, shareId);
            }
        }
    }

    private void handleCircleDelJson(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (callback != null) {
            if (param.getErrcode() == 0) {
                // The share id comes back from params. Only a non-empty id is flagged deleted; the
                // row is kept, and getValidCount and similar counts skip it.
                String circleId = (String) params.get(param.getSeq());
                if (!TextUtils.isEmpty(circleId)) {
                    ShareTable.getInstance().updateFlagDelete(circleId, ShareCircleEntity.DeleteStatus.STATUS_DELETED);
                }
                callback.callback(circleId, 34, 2, null);
            } else {
                callback.callback(null, 34, 2,
                        String.valueOf(getErrorMsgRes(param.getErrcode())));
            }
        }
    }

    private void handleCircleDelPush(RspParam param) {
        // The pushed deletion is applied like a local one. Notifiers registered under 10 then
        // receive the circle id.
        String circleId = CircleParser.parseShareDelPushJson(param.getParam());
        if (!TextUtils.isEmpty(circleId)) {
            ShareTable.getInstance().updateFlagDelete(circleId, ShareCircleEntity.DeleteStatus.STATUS_DELETED);
            List<JBusiNotifier> notifyList = getNotifierList(10);
            if (notifyList != null) {
                for (int i = 0; i < notifyList.size(); i++) {
                    notifyList.get(i).notify(circleId, 34, 10);
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // push share
    public void handlePushShareJson(RspParam param) {
        // The parsed value is compared with -1, 1 and the current user's own id. Only a value
        // outside those three sets the circle-push flag in ConfigRuntime.
        int userId = CircleParser.parseSharePushJson(param.getParam());

        if (userId != -1 && userId != 1 && userId != ServiceManager.getInstance().getIAuthService().getSelfId()) {
            ConfigRuntime.getInstance().configCirclePush(true);
        }

        //服务器推送有变化，清零同步记录，下次刷新重新请求
        ReqTimeLogService.getInstance().setLog((byte) 34, (byte) 23, 0L);
        // Notifiers under 3 receive a null payload and must reload on their own.
        List<JBusiNotifier> notifyList = getNotifierList(3);
        if (notifyList != null) {
            for (int i = 0; i < notifyList.size(); i++) {
                notifyList.get(i).notify(null, 34, 3);
            }
        }
    }

    /**
     * 应答解析结果
     *
     * @param shareId
     * @param param
     */
    public void ackSharePushJson(String shareId, RspParam param) {
        // Echoes the push's module, cid and sequence with reqType 0. The shareId is sent as the
        // body, and no callback is attached, so nothing comes back through this service.
        ReqParam rparam = new ReqParam();
        rparam.setMid(param.getMid());
        rparam.setCid(param.getCid());
        rparam.setSeq(param.getSeq());
        rparam.setReqType(0);
        LogUtil.printInfo(TAG, "ackSeq = " + param.getSeq());
        rparam.setParam(String.format("{\"f\":\"%s\"}", shareId));
        rparam.setLen(0);
        JBusiService.getInstance().asyncRequest(rparam, null);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // refresh share list

    public int refreshShareListWithComm(final int type, int userId, int startIndex, int endIndex, boolean up,
                                        final JBusiCallback callback) {
        // Sends a cid 23 refresh; up true asks for shares above startIndex and false for shares
        // below it. The up/type/userId map is stored whether or not the send succeeded.
        ReqParam param = createRefreshReqParam(type, userId, startIndex, endIndex, up);
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("up", up);
        map.put("type", type);
        map.put("userId", userId);
        params.put(ret, map);
        // With no callback the method returns 0 instead of the sequence number, so callers cannot
        // tell a failed send from a successful one in that case.
        if (callback == null) {
            ret = 0;
        } else if (ret == -1) {
            callback.callback(null, 34, 65769,
                    String.valueOf(R.string.unknown_error));
        } else if (ret == -2) {
            callback.callback(null, 34, 65769,
                    String.valueOf(R.string.normal_error_init));
        } else {
            // After a successful send the caller is told at once: 65767 for up, 65770 for down.
            // The real result follows later from handleRefreshRspJson as 65766 or 65769.
            // checkDataCompletion relies on this split by ignoring 65770.
            callbacks.put(ret, callback);
            if (up) {
                callback.callback(null, 34, 65767, null);
            } else {
                callback.callback(null, 34, 65770, null);
            }
        }
        return ret;

    }

    private ReqParam createRefreshReqParam(final int type, int userId, int startIndex, int endIndex, boolean up) {
        // getReqParam presets module 34, reqType -1 and length 0; only the body differs per call.
        ReqParam param = getReqParam(23);
        param.setParam(CirclePackge.getRefreshShareBody(type, userId, startIndex, endIndex, up));
        return param;
    }

    @InjectHandle(cid = 23)
    private void handleRefreshRspJson(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        // A null parse result becomes an empty list, so insertShares and the caller always get a
        // list object.
        if (param.getErrcode() == 0) {
            List<ShareCircleEntity> results = CircleParser.parseRefreshRspJson(param.getParam());
            if (results == null) {
                results = new ArrayList<ShareCircleEntity>();
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> p = (Map<String, Object>) getParam(param.getSeq());
            ShareTable.getInstance().insertShares(results, (Integer) p.get("type"));

            // Logs a successful sync for this module, cid and user, which isHaveNew later reads to
            // decide whether the next load needs the server.
            ReqTimeLogService.getInstance().addLog(
                    (byte) param.getMid(),
                    (byte) param.getCid(),
                    String.valueOf((Integer) p.get("userId")));

            boolean up = (Boolean) p.get("up");
            // Success funcIds are 65766 for upward and 65769 for downward results. Downward
            // failures also use 65769 but carry an errorDesc, which is how callers tell them
            // apart.
            if (up) {
                if (callback != null) {
                    callback.callback(results, 34, 65766, null);
                }
            } else {
                if (callback != null) {
                    callback.callback(results, 34, 65769, null);
                }
            }
        } else {
            if (callback != null) {
                callback.callback(null, 34, 65769,
                        String.valueOf(getErrorMsgRes(param.getErrcode())));
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // pariseJSon
    @Override
    public void praiseJson(String shareId, int senderId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(34);
        param.setCid(6);
        param.setReqType(-1);
        // The same body builder serves praise (cid 6) and cancel (cid 7); only the cid differs.
        param.setParam(CirclePackge.getPariseBody(shareId, senderId));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        // The share id is stored before the send result is checked, and it is also what the caller
        // receives on failure.
        params.put(ret, shareId);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(shareId, 34, 6,
                        String.valueOf(R.string.unknown_error));
            } else if (ret == -2) {
                callback.callback(shareId, 34, 6,
                        String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    private void handlePraiseRspJson(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        String shareId = (String) getParam(param.getSeq());
        // All local changes sit inside the callback check, so a praise response with no caller
        // callback leaves the tables untouched.
        if (callback != null) {
            if (param.getErrcode() == 0) {
                int selfId = ServiceManager.getInstance().getIAuthService().getSelfId();
                // Marks the share as praised by the current user and adds the user's praise row.
                ShareTable.getInstance().updateFlagPariseme(shareId, ShareCircleEntity.PariseStatus.STATUS_PARISED);
                SharePariseTable.getInstance().insertParise(shareId, selfId);
                // Count update is read-then-write, so a count of 4 becomes 5.
                int pariseCount = ShareTable.getInstance().queryPariseCount(shareId);
                pariseCount = pariseCount + 1;
                ShareTable.getInstance().updatePariseCount(shareId, pariseCount);
                Parise parise = new Parise();
                parise.setShareId(shareId);
                parise.setUserId(ServiceManager.getInstance().getIAuthService()
                        .getSelfId());
                // Type 3 marks an added praise and type 4 a removed one; handlePushPraiseJson uses
                // the same values.
                parise.setType(3);
                parise.setPariseCount(pariseCount);
                List<JBusiNotifier> notifyList = getNotifierList(8);

                if (notifyList != null) {
                    for (int i = 0; i < notifyList.size(); i++) {
                        notifyList.get(i).notify(parise, 34, 8);
                    }
                }
                callback.callback(shareId, 34, 6, null);
            } else {
                callback.callback(shareId, 34, 6,
                        String.valueOf(getErrorMsgRes(param.getErrcode())));
            }
        }
    }

    @Override
    public void cancelPraiseJson(final String shareId, int senderId, JBusiCallback callback) {

        ReqParam param = new ReqParam();
        param.setMid(34);
        param.setCid(7);
        param.setReqType(-1);
        param.setParam(CirclePackge.getPariseBody(shareId, senderId));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, shareId);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(shareId, 34, 7,
                        String.valueOf(R.string.unknown_error));
            } else if (ret == -2) {
                callback.callback(shareId, 34, 7,
                        String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    private void handleCancelPraiseRspJson(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        String shareId = (String) getParam(param.getSeq());
        if (callback != null) {
            if (param.getErrcode() == 0) {
                int selfId = ServiceManager.getInstance().getIAuthService().getSelfId();
                ShareTable.getInstance().updateFlagPariseme(shareId, ShareCircleEntity.PariseStatus.STATUS_NO_PARISED);
                SharePariseTable.getInstance().deleteParise(shareId, selfId);
                int pariseCount = ShareTable.getInstance().queryPariseCount(shareId);
                // Decrements and clamps at 0, so a stored count of 0 stays 0 instead of turning
                // negative.
                pariseCount = pariseCount - 1;
                if (pariseCount < 0) {
                    pariseCount = 0;
                }
                ShareTable.getInstance().updatePariseCount(shareId, pariseCount);
                Parise parise = new Parise();
                parise.setShareId(shareId);
                parise.setUserId(ServiceManager.getInstance().getIAuthService().getSelfId());
                parise.setType(4);
                parise.setPariseCount(pariseCount);
                List<JBusiNotifier> notifyList = getNotifierList(8);
                if (notifyList != null) {
                    for (int i = 0; i < notifyList.size(); i++) {
                        notifyList.get(i).notify(parise, 34, 8);
                    }
                }
                callback.callback(shareId, 34, 7, null);
            } else {
                callback.callback(shareId, 34, 7,
                        String.valueOf(getErrorMsgRes(param.getErrcode())));
            }
        }
    }

    private void handlePushPraiseJson(RspParam param) {
        // Handles another user's praise change. It updates the praise rows and the stored count,
        // then forwards the parsed Parise with its new count to notifiers under 8. The current
        // user's praised flag is not touched here.
        Parise parise = CircleParser.parseParisePushJson(param.getParam());
        if (parise != null) {
            int pariseCount = ShareTable.getInstance().queryPariseCount(parise.getShareId());
            int type = parise.getType();
            // Any type other than 3 or 4 leaves the count as read, but it is still written back
            // and broadcast.
            if (type == 3) {
                SharePariseTable.getInstance().insertParise(parise.getShareId(), parise.getUserId());
                pariseCount = pariseCount + 1;
            } else if (type == 4) {

                SharePariseTable.getInstance().deleteParise(parise.getShareId(), parise.getUserId());
                pariseCount = pariseCount - 1;
                if (pariseCount < 0) {
                    pariseCount = 0;
                }
            }
            parise.setPariseCount(pariseCount);
            ShareTable.getInstance().updatePariseCount(parise.getShareId(), pariseCount);
            List<JBusiNotifier> notifyList = getNotifierList(8);
            if (notifyList != null) {
                for (int i = 0; i < notifyList.size(); i++) {
                    notifyList.get(i).notify(parise, 34, 8);
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // forward comment
    @Override
    public void forwardJson(String selfTitle, String title, String logo, String url, int sourceFrom, String sourceNo,
                            String sourceNmae, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(34);
        param.setCid(9);
        param.setReqType(-1);
        // Cid 9 forwards an external link into the circle. The entity below mirrors the request
        // and is stored and announced exactly as in the share path.
        param.setParam(CirclePackge.getForwardBody(selfTitle, title, logo, url, sourceFrom, sourceNo, sourceNmae));
        ShareCircleEntity circleEntity = new ShareCircleEntity();
        circleEntity.setForwardTitle(selfTitle);
        circleEntity.setTitle(title);
        circleEntity.setLogo(logo);
        circleEntity.setLink(url);
        circleEntity.setFrom(sourceFrom);
        circleEntity.setFromNo(sourceNo);
        circleEntity.setFromName(sourceNmae);
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 34, 9,
                        String.valueOf(R.string.unknown_error));
            } else if (ret == -2) {
                callback.callback(null, 34, 9,
                        String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
                params.put(ret, circleEntity);
            }
        }
    }

    private void handleForwardRspJson(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (callback != null) {
            if (param.getErrcode() == 0) {
                ShareCircleEntity circleEntity = (ShareCircleEntity) getParam(param.getSeq());
                // Same completion as handleShareRspJson: server fields parsed in, current user set
                // as sponsor, inserted and announced only if the circle id is new, answered with
                // funcId 9.
                CircleParser.parseCirclePublish(param.getParam(), circleEntity);
                circleEntity.setSponsorUserId(ServiceManager.getInstance().getIAuthService().getSelfId());
                if (!ShareTable.getInstance().exist(circleEntity.getCircleId())) {
                    ShareTable.getInstance().insertShare(circleEntity, 1);
                    notifyUI(34, circleEntity, 65567);
                }
                callback.callback(null, 34, 9, null);
            } else {
                callback.callback(null, 34, 9,
                        String.valueOf(getErrorMsgRes(param.getErrcode())));
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // json report
    @Override
    public void reportJson(final String shareId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(34);
        param.setCid(24);
        param.setReqType(-1);
        // Cid 24 reports a share. The response handler only relays success or the mapped error,
        // with no local change.
        param.setParam(CirclePackge.getReportBody(shareId));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 34, 24,
                        String.valueOf(R.string.unknown_error));
            } else if (ret == -2) {
                callback.callback(null, 34, 24,
                        String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
                params.put(ret, shareId);
            }
        }
    }

    private void handleReportRspJson(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (callback != null) {
            if (param.getErrcode() == 0) {
                callback.callback(null, 34, 24, null);
            } else {
                callback.callback(null, 34, 24,
                        String.valueOf(getErrorMsgRes(param.getErrcode())));
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // json collect
    @Override
    public void collectJson(final String shareId, JBusiCallback callback) {
        // Cid 12 collects a share. Both collect and un-collect only relay the server result; no
        // table is updated.
        ReqParam param = new ReqParam();
        param.setMid(34);
        param.setCid(12);
        param.setReqType(-1);
        param.setParam(String.format("{\"f\":\"%s\"}", shareId));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 34, 12,
                        String.valueOf(R.string.unknown_error));
            } else if (ret == -2) {
                callback.callback(null, 34, 12,
                        String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
                params.put(ret, shareId);
            }
        }
    }

    private void handleCollectRspJson(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            if (callback != null) {
                callback.callback(null, 34, 12, null);
            }
        } else {
            if (callback != null) {
                callback.callback(null, 34, 12,
                        String.valueOf(getErrorMsgRes(param.getErrcode())));
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // json delcollect
    @Override
    public void delCollectJson(final String shareId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(34);
        param.setCid(13);
        param.setReqType(-1);
        param.setParam(String.format("{\"f\":\"%s\"}", shareId));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 34, 13,
                        String.valueOf(R.string.unknown_error));
            } else if (ret == -2) {
                callback.callback(null, 34, 13,
                        String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
                params.put(ret, shareId);
            }
        }
    }

    private void handledelCollectRspJson(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            if (callback != null) {
                callback.callback(null, 34, 13, null);
            }
        } else {
            if (callback != null) {
                callback.callback(null, 34, 13,
                        String.valueOf(getErrorMsgRes(param.getErrcode())));
            }
        }
    }

    @Override
    public String getUserNick(int toUser) {
        // Delegates to the friend service so callers of the circle API can resolve names without
        // reaching it directly.
        return ServiceManager.getInstance().getIFriendService().getUserNick(toUser);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // comment
    @Override
    public void reqComment(String shareId, String title, String pContent, int toUser, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(34);
        param.setCid(17);
        param.setReqType(-1);
        // Cid 17 posts a comment. title becomes the comment content and pContent its addition.
        // haveMore is 1 exactly when an addition is given.
        param.setParam(CirclePackge.getComentReqBody(shareId, title, pContent, toUser));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        ShareComment comment = new ShareComment();
        comment.setContent(title);
        comment.setAddtion(pContent);
        comment.setShareId(shareId);
        comment.setToUser(toUser);
        comment.setHaveMore(TextUtils.isEmpty(pContent) ? 0 : 1);
        // The comment is stored even when the send fails, because handleReqComment needs it to
        // finish the local insert.
        params.put(ret, comment);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 34, 17,
                        String.valueOf(R.string.unknown_error));
            } else if (ret == -2) {
                callback.callback(null, 34, 17,
                        String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    private void handleReqComment(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (callback != null) {
            if (param.getErrcode() == 0) {
                // The own user id is set before the server fields are parsed into the same object.
                ShareComment comment = (ShareComment) params.get(param.getSeq());
                comment.setUserId(ServiceManager.getInstance().getIAuthService().getSelfId());
                CircleParser.parseCommentPublish(param.getParam(), comment);
                // The comment is inserted and announced as 65707 only if its id is new. The index
                // bump below runs either way.
                if (!CircleCommentTable.getInstance().exist(comment.getCommentId())) {
                    CircleCommentTable.getInstance().insertComment(comment);
                    notifyUI(34, comment, 65707);
                }
                //更新最大评论索引
                int i = ShareTable.getInstance().queryMaxCommnentIndex(comment.getShareId());
                i = i + 1;
                ShareTable.getInstance().updateMaxCommnentIndex(comment.getShareId(), i);
                notifyUI(34, new Pair<String, Integer>(comment.getShareId(), i),
                        458);
                callback.callback(null, 34, 17, null);
            } else {
                callback.callback(null, 34, 17,
                        String.valueOf(getErrorMsgRes(param.getErrcode())));
            }
        }
    }

    private void handlePushComment(RspParam param) {
        final ShareComment parise = CircleParser.commentPushJson(param.getParam());
        if (parise != null) {
            // The index is bumped before the existence check, so a pushed comment already in the
            // table still raises the count.
            int i = ShareTable.getInstance().queryMaxCommnentIndex(parise.getShareId());
            i = i + 1;
            ShareTable.getInstance().updateMaxCommnentIndex(parise.getShareId(), i);
            notifyUI(34, new Pair<String, Integer>(parise.getShareId(), i),
                    458);
            if (!CircleCommentTable.getInstance().exist(parise.getCommentId())) {
                CircleCommentTable.getInstance().insertComment(parise);
            }
            // The comment has more content but no addition yet. A one-shot cid 19 notifier copies
            // the text in, notifies the UI under 18, and removes itself after the call for this
            // comment, or when the request fails.
            if (parise.isHaveMore() && TextUtils.isEmpty(parise.getAddtion())) {
                final JBusiNotifier addtionNotifier = new JBusiNotifier() {
                    @Override
                    public void notify(Object object, int serviceId, int notifyId) {
                        Pair pair = (Pair) object;
                        // The notifier receives every cid 19 broadcast and ignores those for other
                        // comment ids.
                        if (!TextUtils.equals((String) pair.first, parise.getCommentId())) {
                            return;
                        }
                        String addation = (String) pair.second;
                        parise.setAddtion(addation);
                        notifyUI(34, parise, 18);
                        unRegistNotifier(19, this);
                    }
                };
                // Registered before the request is sent, so the broadcast cannot arrive before a
                // listener exists.
                registNotifier(19, addtionNotifier);
                reqGetCommentAddtion(parise.getCommentId(), new JBusiCallback() {
                    @Override
                    public void callback(Object object, int serviceId, int funcId, String errorDesc) {
                        // A failed response reaches this callback with an errorDesc, and then no
                        // broadcast will follow, so the notifier is removed here.
                        if (!TextUtils.isEmpty(errorDesc)) {
                            unRegistNotifier(19, addtionNotifier);
                        }
                    }
                });
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // refresh comment list
    private boolean isHaveNewComment() {
        return true;
    }

    @Override
    public void onPullToRefreshCommentDown(final String shareId, final int startIndex, final JBusiCallback callback) {
        // Reads cached comments from startIndex and keeps only the first consecutive run. Uncached
        // rows of that run are requested with one refreshShareComm call. Comments whose addition
        // text is missing are fetched afterwards.
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                int sqlStartIndex = startIndex;
                List<IIndexBean> mData = new ArrayList<IIndexBean>();
                List<IIndexBean> cData = new ArrayList<IIndexBean>();
                // Unlike the share queries this one passes no row limit, so the table's own query
                // decides how many comments come back.
                CircleCommentTable.getInstance().queryComments(mData, shareId, sqlStartIndex, false);
                int reqStartIndex;
                int endIndex = 0;
                // A gap between startIndex and the first cached row sets a request range. For
                // example, with startIndex 0 and first row 3, it requests (0, 3). The branches
                // below may override the start.
                if (mData.size() > 0 && startIndex + 1 < mData.get(0).getIndex()) {
                    reqStartIndex = startIndex;
                    endIndex = mData.get(0).getIndex();
                }
                // With zero or one row, the request starts from startIndex or from that row while
                // keeping any endIndex set above.
                if (mData.size() <= 1) {
                    cData = mData;
                    if (cData.isEmpty()) {
                        reqStartIndex = startIndex;
                    } else {
                        reqStartIndex = mData.get(0).getIndex();
                    }
                } else {
                    // Walks forward until the first break in the sequence. For example, rows 1, 2,
                    // 3, 6, 7 give cData 1, 2, 3 and a request for (3, 6); without a break the
                    // request starts from the last row with an open end.
                    cData.clear();
                    cData.add(mData.get(0));
                    reqStartIndex = mData.get(mData.size() - 1).getIndex();
                    for (int i = 1; i < mData.size(); i++) {
                        if (mData.get(i).getIndex() - mData.get(i - 1).getIndex() > 1) {
                            reqStartIndex = mData.get(i - 1).getIndex();
                            endIndex = mData.get(i).getIndex();
                            break;
                        } else {
                            cData.add(mData.get(i));
                        }
                    }

                }
                // Fewer than 10 consecutive rows means the server is asked for the gap. The local
                // rows are reported as 65737 after the request is sent.
                if (cData.size() < 10) {
                    refreshShareComm(shareId, reqStartIndex, endIndex, false, callback);
                    if (callback != null) {
                        callback.callback(cData, 34,
                                65737, null);
                    }
                } else {
                    // With 10 or more consecutive rows no request is sent, and the local rows are
                    // reported as funcId 20, the same funcId handleRefreshShareComm uses for
                    // server results.
                    LogUtil.d(TAG, "cData.size() = " + cData.size() + " reqStartIndex = " + reqStartIndex
                            + " req ignore");
                    if (callback != null) {
                        callback.callback(cData, 34, 20, null);
                    }
                }
                // Deleted comments are skipped. The addition requests carry no callback, so
                // results only arrive through the cid 19 broadcast from
                // handleReqGetCommentAddtion.
                for (IIndexBean com : mData) {
                    ShareComment comment = (ShareComment) com;
                    if (!comment.isDeleted() && comment.isHaveMore() && TextUtils.isEmpty(comment.getAddtion())) {
                        reqGetCommentAddtion(comment.getCommentId(), null);
                    }
                }
                LogUtil.d(TAG, "onPullToRefreshCommentDown cData.size() = " + cData.size());
            }

        });

    }

    @Override
    public int refreshShareComm(String shareId, int startIndex, int endIndex, boolean up, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(34);
        param.setCid(20);
        param.setReqType(-1);
        param.setParam(CirclePackge.getRefreshCommentBody(shareId, startIndex, endIndex, up));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        // The (up, shareId) pair is stored before the send result is checked; it is read back in
        // handleRefreshShareComm.
        Pair p = Pair.create(up, shareId);
        params.put(ret, p);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 34, 20,
                        String.valueOf(R.string.unknown_error));
            } else if (ret == -2) {
                callback.callback(null, 34, 20,
                        String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
            }
        }
        return ret;
    }

    @InjectHandle(cid = 20)
    protected void handleRefreshShareComm(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        // All processing sits inside the callback check, so a comment refresh with no caller
        // callback stores nothing.
        if (callback != null) {
            if (param.getErrcode() == 0) {
                List<ShareComment> results = CircleParser.parseRefreshCommnentRspJson(param.getParam());
                if (results == null) {
                    results = new ArrayList<ShareComment>();
                }
                // Sorted with ShareComment's own ordering before storing, and the caller receives
                // this sorted list.
                Collections.sort(results);
                Pair p = (Pair) getParam(param.getSeq());
                if (!results.isEmpty()) {
                    SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
                    // All inserts and delete-flag updates share one SQLite transaction. On any
                    // exception setTransactionSuccessful is skipped, and endTransaction rolls
                    // every change back. The caller is still given the parsed results afterwards.
                    database.beginTransaction();
                    try {
                        for (ShareComment comment : results) {
                            ShareComment commentTemp = CircleCommentTable.getInstance().queryComment(
                                    comment.getCommentId());
                            if (commentTemp == null) {
                                // A new comment with more content gets its addition requested
                                // before the row is inserted. The text then arrives through the
                                // cid 19 broadcast.
                                if (comment.isHaveMore()) {
                                    reqGetCommentAddtion(comment.getCommentId(), null);
                                }
                                CircleCommentTable.getInstance().insertComment(comment);
                            } else {
                                // For a comment already stored, only a server-side deletion is
                                // applied; any other difference is just logged.
                                if (comment.isDeleted()) {
                                    CircleCommentTable.getInstance().updateDeleteFlag(comment.getCommentId());
                                } else {
                                    LogUtil.d(TAG, "handleRefreshShareComm error " + comment.getCommentId());
                                }
                            }

                        }
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        LogUtil.e(TAG, e);
                    } finally {
                        database.endTransaction();
                    }
                }

                boolean up = (Boolean) p.first;
                // Both directions answer with funcId 20.
                if (up) {
                    callback.callback(results, 34, 20, null);
                } else {
                    callback.callback(results, 34, 20, null);
                }
            } else {
                callback.callback(null, 34, 20,
                        String.valueOf(getErrorMsgRes(param.getErrcode())));
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // reqGetCommentAddtion
    private void reqGetCommentAddtion(String commentId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(34);
        param.setCid(19);
        param.setReqType(-1);
        // Cid 19 fetches the extra text of one comment. The comment id stored under the sequence
        // lets the handler know which row to update.
        param.setParam(CirclePackge.getReqCommentAddtion(commentId));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, commentId);
        // onReqSend receives the sequence and the possibly null callback.
        onReqSend(ret, 34, callback, 19);
    }

    /**
     * Failed responses only reach the request's callback, if any. On success the table is updated
     * and (commentId, text) is broadcast to cid 19 notifiers.
     */
    private void handleReqGetCommentAddtion(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        String comId = (String) getParam(param.getSeq());
        if (param.getErrcode() == 0) {
            String str = CircleParser.parseCommnentAddtion(param.getParam());
            // The table is updated before the broadcast, so a notifier that reads the row sees the
            // new text.
            CircleCommentTable.getInstance().updateAddtion(comId, str);
            Pair pair = new Pair<String, String>(comId, str);
            List<JBusiNotifier> notifys = getNotifierList(19);
            if (notifys != null) {
                for (JBusiNotifier notifier : notifys) {
                    notifier.notify(pair, 34, 19);
                }
            }
        } else if (callback != null) {
            callback.callback(comId, 34, 19,
                    String.valueOf(getErrorMsgRes(param.getErrcode())));
        }
    }

    @Override
    public void reqCircleContent(String circleId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(34);
        param.setCid(14);
        param.setReqType(-1);
        // Cid 14 fetches the full content of a circle; the id is stored so the response can be
        // written to the matching row.
        param.setParam(String.format("{\"f\":\"%s\"}", circleId));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, circleId);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 34, 14,
                        String.valueOf(R.string.unknown_error));
            } else if (ret == -2) {
                callback.callback(null, 34, 14,
                        String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    private void handleCircleContent(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (callback != null) {
            String circleId = (String) params.get(param.getSeq());
            if (param.getErrcode() == 0) {
                String content = CircleParser.parseCircleContent(param.getParam());
                // The content is stored only when the id is non-empty, but the caller always gets
                // the (id, content) pair.
                if (!TextUtils.isEmpty(circleId)) {
                    ShareTable.getInstance().updateContent(circleId, content);
                }
                Pair pair = new Pair<String, String>(circleId, content);
                callback.callback(pair, 34, 14, null);
            } else {
                callback.callback(circleId, 34, 14,
                        String.valueOf(getErrorMsgRes(param.getErrcode())));

            }
        }
    }

    @Override
    public void reqDelComment(String circleId, String commentId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(34);
        param.setCid(21);
        param.setReqType(-1);
        param.setParam(String.format("{\"m\":\"%s\",\"f\":\"%s\"}", commentId, circleId));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
//        REQ: {
//            f : 评论所属圈子ID m : 评论ID
//        }
        params.put(ret, new Pair<String, String>(commentId, circleId));
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, 34, 21,
                        String.valueOf(R.string.unknown_error));
            } else if (ret == -2) {
                callback.callback(null, 34, 21,
                        String.valueOf(R.string.normal_error_init));
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    private void handleDelComment(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (callback != null) {
            if (param.getErrcode() == 0) {
                // Success flags the comment deleted and answers the caller first. The circle's max
                // comment index then drops by one, clamped at 0, and the (circleId, value) pair is
                // sent through notifyUI 458.
                Pair pair = (Pair) params.get(param.getSeq());
                String commentId = (String) pair.first;
                String circleId = (String) pair.second;
                if (!TextUtils.isEmpty(commentId)) {
                    CircleCommentTable.getInstance().updateDeleteFlag(commentId);
                }
                callback.callback(commentId, 34, 21, null);
                //更新最大评论索引
                int commnentCount = ShareTable.getInstance().queryMaxCommnentIndex(circleId);
                commnentCount = commnentCount - 1;
                if (commnentCount < 0) {
                    commnentCount = 0;
                }
                ShareTable.getInstance().updateMaxCommnentIndex(circleId, commnentCount);
                notifyUI(34, new Pair<String, Integer>(circleId, commnentCount),
                        458);
            } else {
                callback.callback(null, 34, 21,
                        String.valueOf(getErrorMsgRes(param.getErrcode())));
            }
        }
    }

    private void handleDelCommentPush(RspParam param) {
        // Only pushes with error code 0 are applied; the comment id and circle id come from the
        // parsed pair through toString().
        if (param.getErrcode() == 0) {
            Pair pair = CircleParser.parseDelCommentPush(param.getParam());
            if (pair != null) {
                String commentId = pair.first.toString();
                String circleId = pair.second.toString();
                // Unlike handleDelComment, the id is not checked for emptiness before the delete
                // flag is set.
                CircleCommentTable.getInstance().updateDeleteFlag(commentId);
                //更新最大评论索引
                int commnentCount = ShareTable.getInstance().queryMaxCommnentIndex(circleId);
                commnentCount = commnentCount - 1;
                if (commnentCount < 0) {
                    commnentCount = 0;
                }
                ShareTable.getInstance().updateMaxCommnentIndex(circleId, commnentCount);
                notifyUI(34, new Pair<String, Integer>(circleId, commnentCount),
                        458);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // json cc report check
    @Deprecated
    private void reqReport(JBusiCallback callback) {
        // Cid 16 with no body; the result is handled by onReqHandle through handleReport.
        ReqParam param = new ReqParam();
        param.setMid(34);
        param.setCid(16);
        param.setReqType(-1);
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        onReqSend(ret, 34, callback, 16);
    }

    private void handleReport(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        // Each error response sends another cid 16 request with the same callback. onReqHandle
        // runs for every response, success or failure.
        if (param.getErrcode() == 0) {
            LogUtil.d(TAG, "cc report ok");
        } else {
            reqReport(callback);
            LogUtil.d(TAG, "cc report error");
        }
        onReqHandle(34, callback, param, 16, null);
    }

    /**
     * Presets module 34, reqType -1 and length 0; createRefreshReqParam is its only caller in this
     * class.
     */
    private ReqParam getReqParam(int cid) {
        ReqParam param = new ReqParam();
        param.setMid(34);
        param.setCid(cid);
        param.setReqType(-1);
        param.setLen(0);
        return param;
    }

}
