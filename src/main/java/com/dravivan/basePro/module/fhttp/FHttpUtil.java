/*
 * Shares one process-wide set of HTTP file downloads and uploads, keyed by a file id, through
 * AsyncHttpClient. Callers attach progress listeners and completion callbacks per id. Only the
 * first request for an id starts a transfer, and later requests for that id just join it. Work
 * starts at once when the caller is on the main thread; otherwise it is posted to an Android
 * Handler. Each finished transfer goes through callback(), which clears all state for the id and
 * notifies its listeners once. Downloads land in path + ".tmp" and are renamed only when the
 * response is accepted, and the Uploader and Downloader runnables report through the same progress
 * and callback paths.
 */
package com.dravivan.basePro.module.fhttp;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dravivan.basePro.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;

public class FHttpUtil {
    public static final String TAG = FHttpUtil.class.getSimpleName();

    /**
     * The instance is created eagerly, and creating it also builds the HttpHandler, whose no-arg
     * Handler constructor binds it to the Looper of the thread that first loads this class, so
     * that thread needs a Looper.
     */
    private static FHttpUtil instance = new FHttpUtil();

    /**
     * Every caller gets this one object, so the maps below are shared by all transfers in the
     * process.
     */
    public static synchronized FHttpUtil getInstance() {
        return instance;
    }

    private FHttpUtil() {
    }

    /**
     * Completion listeners per file id. The whole list is removed when the transfer ends or is
     * cancelled, so a listener fires at most once per transfer.
     */
    private Map<String, List<FHttpCallback>> callbacks = new HashMap<String, List<FHttpCallback>>();
    /**
     * Progress listeners per file id. Duplicates are not filtered, so a progressor added twice
     * gets each update twice. callback() removes the list, but onCancel() keeps it.
     */
    private Map<String, List<FHttpProgressor>> progressors = new HashMap<String, List<FHttpProgressor>>();
    /**
     * Ids with a transfer in flight, for downloads and uploads alike. This list is what stops a
     * second request for the same id from starting another request.
     */
    private List<String> fileIds = new ArrayList<>();
    /**
     * Created lazily by addRequestHandle, which is why every reader checks it for null first.
     */
    private Map<String, List<RequestHandle>> requestHandles;// 上传下载请求句柄
    /**
     * Only Downloader adds to this (on returnCode 14), and nothing in this class removes entries,
     * so such an id stays blocked unless forceDownload is passed.
     */
    private List<String> notExist = new ArrayList<>();// 已经确定不存在的文件id，不需要再做下载

    private HttpHandler handler = new HttpHandler();
    /**
     * The instance initializer below sets a 5000 ms connect timeout on this shared client before
     * any request is made.
     */
    private AsyncHttpClient httpClient = new AsyncHttpClient();
    {
        // 连接超时时间5秒
        httpClient.setConnectTimeout(5000);
    }


    /**
     * This also returns true for an id that is being uploaded, because upload() records ids in the
     * same list.
     */
    public boolean isDownloading(String fileId) {
        return fileIds.contains(fileId);
    }

    /**
     * Passing forceDownload true skips both the notExist block and the existing-file shortcut, so
     * a file already at path is fetched again. The fileIds check still merges it into any transfer
     * already running for the id.
     */
    public synchronized void download(String fileId, String path, String url, FHttpProgressor progressor,
                          FHttpCallback callback,boolean forceDownload) {
        // When storage is unavailable this returns with no callback at all, so the caller is never
        // notified.
        if (!FileUtil.isStorageAvailable() || (notExist.contains(fileId)&&!forceDownload)) {
            // 禁止多次确认无效的文件id后，再次申请下载
            return;
        }
         else if(FileUtil.existPath(path)&&!forceDownload) {// 文件已经存在
            // The callback runs right away on the caller's thread and does not go through
            // callback(), so other listeners registered for this id are not told and no state
            // changes.
            if (callback != null) {
                callback.callback(false, fileId, "");
            }
        } else {// 文件未存在
            // Listeners are attached even while a transfer for this id is already running, which
            // lets a second caller join it and be notified when it ends.
            addCallback(fileId, progressor, callback);
            if (!fileIds.contains(fileId)) {
                // The id is marked as in flight before the download is started or posted, so a
                // repeat call in the meantime cannot queue a second request.
                fileIds.add(fileId);

                if(Looper.myLooper() == Looper.getMainLooper()) {
                    doDownload(fileId,url,path);
                }else {
                    handler.obtainMessage(HttpHandler.EVENT_HANDLE_DOWNLOAD, new HandlerParam(fileId, url, path)).sendToTarget();
                }
            }
        }
    }

    /**
     * Behaves like the other overload called with forceDownload false.
     */
    public synchronized void download(String fileId, String path, String url, FHttpProgressor progressor,
                                      FHttpCallback callback) {
        if (!FileUtil.isStorageAvailable() || notExist.contains(fileId)) {
            // 禁止多次确认无效的文件id后，再次申请下载
            return;
        }
        if (FileUtil.existPath(path)) {// 文件已经存在
            if (callback != null) {
                callback.callback(false, fileId, "");
            }
        } else {// 文件未存在
            addCallback(fileId, progressor, callback);
            if (!fileIds.contains(fileId)) {
                fileIds.add(fileId);

                if(Looper.myLooper() == Looper.getMainLooper()) {
                    doDownload(fileId,url,path);
                }else {
                    handler.obtainMessage(HttpHandler.EVENT_HANDLE_DOWNLOAD, new HandlerParam(fileId, url, path)).sendToTarget();
                }
            }
        }
    }

    /**
     * Issues a GET whose body FileAsyncHttpResponseHandler writes to the file for path + ".tmp".
     * The temp and target names used for delete and rename come from FileUtil.getFileNameByRoute.
     * The request handle is then stored so cancelRequest can abort it.
     */
    private void doDownload(String fileId, String url, String path) {
        final String tmpFId = fileId;
        final String tmpPath = path;
        final String fName = FileUtil.getFileNameByRoute(tmpPath+".tmp");
        final String fTargetName = FileUtil.getFileNameByRoute(tmpPath);
        RequestHandle requestHandle = httpClient.get(url, new FileAsyncHttpResponseHandler(FileUtil.getFileByRoute(tmpPath+".tmp")) {

            private String getFileId() {
                return tmpFId;
            }

            private String getFileName() {
                return fName;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // 判断服务器返回的文件是否有效
                String fileId = getFileId();
                // This local shadows the field of the same name. A returnCode of 14 here does not
                // add the id to the notExist list, so later downloads of it are still allowed.
                boolean notExist = false;
                String ua = "";
                for(int i=0;i<headers.length;i++) {
                    Header head = headers[i];
                    if("returnCode".equalsIgnoreCase(head.getName())) {
                        // The header value goes through Integer.parseInt, so a value that is not a
                        // number throws NumberFormatException out of onSuccess.
                        int rcode = Integer.parseInt(head.getValue());
                        // Example: with a "returnCode: 14" header, both the temp and target files
                        // are deleted and listeners get the download_file_not_exist id as the
                        // message.
                        if(rcode == 14) {
                            FileUtil.delFile(getFileName());
                            // 需要删除tmpPath文件
                            FileUtil.delFile(fTargetName);
                            notExist= true;
                        }
                    }
                    else if("User-Agent".equalsIgnoreCase(head.getName())){
                        // When User-Agent appears more than once, the last value wins.
                        ua = head.getValue();
                    }
                }

                // Only a response carrying a User-Agent header equal to "dravivan" is accepted. Any
                // other response is discarded and reported as not existing.
                if (notExist) {
                    // errorMsg carries the resource id as decimal digits, not text, so receivers
                    // must parse it back to an int to look up the string.
                    callback(false, fileId, String.valueOf(R.string.download_file_not_exist));
                } else {
                    if (ua.equals("dravivan")){
                        // The temp file becomes the target only here. In every other outcome the
                        // target file is not produced.
                        FileUtil.renameFile(getFileName(), fTargetName);
                        callback(false, fileId, "");
                    } else {
                        FileUtil.delFile(getFileName());
                        // 需要删除tmpPath文件
                        FileUtil.delFile(fTargetName);
                        callback(false, fileId, String.valueOf(R.string.download_file_not_exist));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                Log.v(this.getClass().getName(), "onFailure:" + statusCode);
                // Only the temp file is deleted on failure, and a target file from an earlier
                // download is left alone.
                FileUtil.delFile(getFileName());
                callback(false, getFileId(), String.valueOf(R.string.download_file_error));
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Example: 512 of 2048 bytes gives 0.25 * 100 = 25. Unlike Uploader and
                // Downloader, every update is passed on with no 5-point throttle.
                publishProgress(getFileId(), (int)(bytesWritten * 1.0 / totalSize * 100));
            }

            @Override
            public void onCancel() {
                // Cancellation goes to onCancel() instead of callback(), so the progressors for
                // the id stay registered.
                FHttpUtil.this.onCancel(fileId);
            }
        });

        addRequestHandle(fileId, requestHandle);
    }

    /**
     * There is no storage check and no existing-file check here. Because fileIds is shared with
     * download(), an upload and a download with the same id cannot run at once: the later one only
     * attaches its listeners.
     */
    public synchronized void upload(String fileId, String path, String url, FHttpProgressor progressor,
                                    FHttpCallback callback) {
        addCallback(fileId, progressor, callback);
        if (!fileIds.contains(fileId)) {
            fileIds.add(fileId);
            if(Looper.myLooper() == Looper.getMainLooper()) {
                doUpload(fileId,path,url);
            }else {
                handler.obtainMessage(HttpHandler.EVENT_HANDLE_UPLOAD, new HandlerParam(fileId, url, path)).sendToTarget();
            }
        }
    }

    /**
     * POSTs the file as multipart field "upload_file". If RequestParams.put throws
     * FileNotFoundException, listeners are told synchronously and no handle is stored.
     */
    private void doUpload(String fileId, String path, String url) {

        final String tmpFId = fileId;
        try {
            RequestParams params = new RequestParams();
            params.put("upload_file", FileUtil.getFileByRoute(path));
            RequestHandle requestHandle = httpClient.post(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Any success reaching here is reported with an empty message, and the
                    // response body is not inspected.
                    callback(true, tmpFId, "");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    callback(true, tmpFId, String.valueOf(R.string.upload_file_error));
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    publishProgress(tmpFId, (int)(bytesWritten * 1.0 / totalSize * 100));
                }

                @Override
                public void onCancel() {
                    FHttpUtil.this.onCancel(fileId);
                }
            });

            addRequestHandle(fileId, requestHandle);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            callback(true, tmpFId, String.valueOf(R.string.upload_file_error));
        }
    }

    /**
     * Not synchronized itself, because every caller (download, upload, registerObserver) already
     * holds the instance lock.
     */
    private void addCallback(String fileId, FHttpProgressor progressor, FHttpCallback callback) {
        if (progressor != null) {
            List<FHttpProgressor> progressorList = progressors.get(fileId);
            if (progressorList == null) {
                progressorList = new ArrayList<>();
                progressors.put(fileId, progressorList);
            }
            progressorList.add(progressor);
        }

        if (callback != null) {
            List<FHttpCallback> callbackList = callbacks.get(fileId);
            if (callbackList == null) {
                callbackList = new ArrayList<>();
                callbacks.put(fileId, callbackList);
            }
            // Compared with equals, so the same callback object registered for one id is notified
            // only once.
            if (!callbackList.contains(callback)) {
                callbackList.add(callback);
            }
        }
    }

    /**
     * Attaches listeners without starting a transfer. If none is in flight for the id, they wait
     * until a later transfer of that id ends or is cancelled.
     */
    public synchronized void registerObserver(String fileId, FHttpProgressor progressor, FHttpCallback callback) {
        addCallback(fileId, progressor, callback);
    }

    private synchronized void addRequestHandle(String fileId, RequestHandle handle) {
        if (requestHandles == null) {
            requestHandles = new HashMap<String, List<RequestHandle>>();
        }
        // A null id leaves the handle unrecorded, so cancelRequest can never reach it.
        if(fileId != null){
            List<RequestHandle> handles = requestHandles.get(fileId);
            if (handles == null) {
                handles = new ArrayList<RequestHandle>();
                requestHandles.put(fileId, handles);
            }
            handles.add(handle);
        }

    }

    // 关闭不需要的上传下载
    public synchronized void cancelRequest(String fileId){
        // Each handle is cancelled with interruption allowed. Handles stay in the map here,
        // because the maps are cleared only by callback() or onCancel().
        if (requestHandles == null || fileId == null)
            return;
        List<RequestHandle> reqeustHandles = requestHandles.get(fileId);
        if (reqeustHandles == null)
            return;
        for(int i = 0; i < reqeustHandles.size(); i++){
            RequestHandle handle = reqeustHandles.get(i);
            if(handle != null){
                handle.cancel(true);
            }
        }

    }

    /**
     * Forwards the percentage to each progressor for the id in the order they were added. It does
     * nothing once callback() has removed the list.
     */
    private void publishProgress(String fileId, int progress) {
        List<FHttpProgressor> progressorList = progressors.get(fileId);
        if (progressorList != null) {
            for (int i = 0; i < progressorList.size(); i++) {
                progressorList.get(i).publicProgress(fileId, progress);
            }
        }
    }

    private synchronized void callback(boolean upload, String fileId, String errorMsg) {
        // All per-id state is cleared before any listener runs. A listener that calls download()
        // or upload() for the same id from inside its callback therefore starts a new transfer,
        // rather than being treated as already in flight.
        progressors.remove(fileId);
        fileIds.remove(fileId);
        if(requestHandles != null) {
            requestHandles.remove(fileId);
        }

        // The list is removed before the loop, so listeners added during notification go into a
        // new list for the next transfer.
        List<FHttpCallback> callbackList = callbacks.remove(fileId);
        if (callbackList != null) {
            for (int i = 0; i < callbackList.size(); i++) {
                callbackList.get(i).callback(upload, fileId, errorMsg);
            }
        }
    }

    /**
     * Unlike callback(), this leaves progressors in place and notifies only
     * FHttpRspCallback listeners. Other listeners are dropped without a call.
     */
    private synchronized void onCancel(String fileId){
        // notExist is not touched, so a cancelled id can be requested again.
        fileIds.remove(fileId);
        if(requestHandles != null) {
            requestHandles.remove(fileId);
        }

        List<FHttpCallback> callbackList = callbacks.remove(fileId);
        if (callbackList != null) {
            for (int i = 0; i < callbackList.size(); i++) {
                FHttpCallback c = callbackList.get(i);
                if(c instanceof FHttpRspCallback){
                    FHttpRspCallback cancelCallback = ((FHttpRspCallback)c);
                    cancelCallback.onCancel(fileId);
                }
            }
        }

    }

    /**
     * Being static, it reaches the work through getInstance(). Messages with any other what value
     * are ignored.
     */
    static class HttpHandler extends Handler {
        public static final int EVENT_HANDLE_UPLOAD = 101;
        public static final int EVENT_HANDLE_DOWNLOAD = 102;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_HANDLE_UPLOAD: {
                    HandlerParam param = (HandlerParam)msg.obj;
                    // The two do-methods take their arguments in different orders: doUpload wants
                    // path then url, doDownload wants url then path. HandlerParam's named fields
                    // keep them apart.
                    FHttpUtil.getInstance().doUpload(param.fileId, param.path, param.url);
                    break;
                }
                case EVENT_HANDLE_DOWNLOAD: {
                    HandlerParam param = (HandlerParam)msg.obj;
                    FHttpUtil.getInstance().doDownload(param.fileId, param.url, param.path);
                    break;
                }
            }
        }
    }

    /**
     * Plain holder for the three arguments carried in Message.obj from download() and upload() to
     * HttpHandler.
     */
    class HandlerParam {
        public HandlerParam(String fileId, String url, String path) {
            this.fileId = fileId;
            this.url = url;
            this.path = path;
        }

        public String fileId;
        public String url;
        public String path;
    }


    /**
     * Runnable that POSTs the file as a hand-built multipart body over HttpURLConnection and
     * reports through publishProgress and callback(). It does not add the id to fileIds or
     * register listeners itself.
     */
    class Uploader implements Runnable{
        private String rurl;
        private String path;
        private String fileId;

        public Uploader(String fileId, String path, String url){
            LogUtil.printInfo(this.getClass().getName(),url);
            this.fileId = fileId;
            this.path = path;
            this.rurl = url;
        }

        /**
         * The last percentage that was published, used below to throttle updates.
         */
        private int lastProgress = 0;

        @Override
        public void run() {
            String end = "\r\n";
            String twoHen = "--";
            // A random boundary per request, so it is unlikely to appear inside the file bytes.
            String boundary = "wjd_" + UUID.randomUUID().toString() + "_wjd";
            URL url = null;
            try {
                url = new URL(rurl);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            }
            // A malformed URL ends the run here without calling callback(), so listeners for the
            // id are not notified.
            if (url == null) {
                return;
            }
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
            } catch (IOException e1) {
                callback(true, fileId, String.valueOf(R.string.upload_file_error));
                e1.printStackTrace();
            }
            conn.setConnectTimeout(5000);
            conn.setDoInput(true);// 允许输入流
            conn.setDoOutput(true);// 允许输出流
            conn.setUseCaches(false);
            // Chunked streaming sends the body in 1024-byte chunks without buffering the whole
            // file in memory.
            conn.setChunkedStreamingMode(1024);
            try {
                conn.setRequestMethod("POST");
            } catch (ProtocolException e1) {
                e1.printStackTrace();
            }
            conn.setRequestProperty("Accept", "text/html, application/xhtml+xml, image/jpeg,*/*");// 设置接收类型
            conn.setRequestProperty("Charset", "UTF-8");// 设置字符编码连接参数
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);// 设置Content-Type
            if (Build.VERSION.SDK_INT > 13) {
                conn.setRequestProperty("Connection", "close");
            }
            DataOutputStream dos = null;
            FileInputStream fis = null;
            try {
                dos = new DataOutputStream(conn.getOutputStream());
                dos.writeBytes(twoHen + boundary + end);
                // The part's form field is "f", and its filename is the full path string as given.
                dos.writeBytes("Content-Disposition" + ":form-data; name=\"f\";filename=\"" + path + "\"" + end);
                dos.writeBytes("Content-Type" + ":" + "image/*, video/*" + end);// 设定传送的内容类型
                fis = new FileInputStream(FileUtil.getFileByRoute(path));
                // The blank line written after this header ends the part headers. available() on
                // the file stream is used as the byte count both here and for progress.
                dos.writeBytes("Content-Length" + ":" + fis.available() + end + end);
                byte[] cbuf = new byte[1024];
                int readLen = 0;
                int totalLen = fis.available();
                int offset = 0;
                int progress = 0;
                while ((readLen = fis.read(cbuf)) != -1) {
                    dos.write(cbuf, 0, readLen);
                    offset += readLen;
                    // Example: 3072 of 10240 bytes gives 30. The long cast keeps offset * 100 from
                    // overflowing an int. Updates are sent only when they beat the last one by 5
                    // or more points. An empty file reads -1 at once, so this division is never
                    // reached.
                    progress = (int) ((long) offset * 100 / totalLen);
                    if (progress > lastProgress + 4) {
                        publishProgress(fileId, progress);
                        lastProgress = progress;
                    }
                }
                dos.writeBytes(end);
                dos.writeBytes(twoHen + boundary + twoHen);
                dos.writeBytes(end);
                dos.flush();

                // Only status 200 counts as success, so for example a 201 is reported as
                // upload_file_error.
                boolean success = (200 == conn.getResponseCode());
                if (success) {
                    callback(true, fileId, "");
                } else {
                    callback(true, fileId, String.valueOf(R.string.upload_file_error));
                }
            } catch (IOException e) {
                callback(true, fileId, String.valueOf(R.string.upload_file_error));
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * 使用HttpURLConnection下载文件
     */
    @Deprecated
    class Downloader implements Runnable{
        /**
         * Runnable that GETs the url into path + ".tmp" over HttpURLConnection, renames the file
         * to path after a full copy, and reports through the same callback() and publishProgress.
         */
        private String rurl;
        private String path;
        private String fileId;

        private int lastProgress = 0;

        public Downloader(String fileId, String path, String url){
            this.fileId = fileId;
            this.path = path;
            this.rurl = url;
        }

        @Override
        public void run() {
            URL url = null;
            try {
                url = new URL(rurl);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            }
            // A malformed URL ends the run here without calling callback(), so listeners for the
            // id are not notified.
            if (url == null) {
                return;
            }
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
            } catch (IOException e1) {
                callback(false, fileId, String.valueOf(R.string.download_file_error));
                e1.printStackTrace();
                return;
            }
            conn.setConnectTimeout(5000);
            conn.setDoInput(true);// 允许输入流
            conn.setDoOutput(false);// 不需要输出流
            conn.setUseCaches(false);
            try {
                conn.setRequestMethod("GET");
            } catch (ProtocolException e1) {
                e1.printStackTrace();
            }
            conn.setRequestProperty("Accept", "text/html, application/xhtml+xml, image/jpeg,*/*");// 设置接收类型
            conn.setRequestProperty("Charset", "UTF-8");// 设置字符编码连接参数
            if (Build.VERSION.SDK_INT > 13) {
                conn.setRequestProperty("Connection", "close");
            }
            try {
                InputStream is = null;
                // Three cases follow. A non-200 status is an error. A 200 with a positive
                // Content-Length is stored. A 200 with Content-Length missing or 0 is read as a
                // refusal whose reason is in the returnCode header.
                boolean success = (200 == conn.getResponseCode());
                String msg = "";
                if (success) {
                    int totalLen = conn.getHeaderFieldInt("Content-Length", 0);
                    LogUtil.printInfo(getClass().getName(), fileId + "totalLen ============== > " + totalLen);
                    if (totalLen > 0) {
                        is = conn.getInputStream();
                        success = storeFile(conn, is, totalLen);
                        if (success) {
                            // The rename happens only when storeFile succeeds. On failure the temp
                            // file is left where it is.
                            FileUtil.renameFileByRoute(path+ ".tmp", path);
                        }
                        msg = success ? "":String.valueOf(R.string.download_file_error);
                    } else {
                        int rcode = conn.getHeaderFieldInt("returnCode", 0);
                        LogUtil.printInfo(getClass().getName(), fileId + "rcode ============== > " + rcode);
                        // A missing returnCode defaults to 0 and is reported as
                        // download_file_error. Only 14 yields download_file_not_exist.
                        msg = String.valueOf(rcode == 14 ? R.string.download_file_not_exist
                                : R.string.download_file_error);
                        // 文件不存在导致下载失败时，将文件id加入排除列表
                        if(rcode == 14){
                            // This is the only place an id enters notExist, which makes later
                            // download() calls without forceDownload return at once.
                            notExist.add(fileId);
                        }
                    }
                } else {
                    msg = String.valueOf(R.string.download_file_error);
                }
                // Every path that throws no exception ends with exactly one callback for the run.
                callback(false, fileId, msg);
            } catch (IOException e) {
                LogUtil.d(TAG, "rurl=" + rurl, e);
                callback(false, fileId, String.valueOf(R.string.download_file_error));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

        }

        /**
         * Copies the stream into path + ".tmp" and returns false on any exception or on a failed
         * flush or close. It closes the input stream itself in every case.
         */
        private boolean storeFile(HttpURLConnection conn, InputStream is, int totalLen) {
            boolean success = false;
            if (is == null) {
                return success;
            }
            FileOutputStream out = null;
            int offset = 0;
            int progress = 0;
            byte[] cache = new byte[1024];
            try {
                File file = FileUtil.newFileByRoute(path + ".tmp");
                out = new FileOutputStream(file);
                int bread = 0;
                // Reading stops when read returns 0 or less, and not only at -1.
                while ((bread = is.read(cache)) > 0) {
                    out.write(cache, 0, bread);
                    offset += bread;
                    progress = (int) ((long) offset * 100 / totalLen);
                    // Same 5-point throttle as Uploader: with 1024-byte reads of a 20480-byte
                    // body, each read adds 5 points, so every read is published.
                    if (progress > lastProgress + 4) {
                        publishProgress(fileId, progress);
                        lastProgress = progress;
                    }
                }
                success = true;
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        success = false;
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        success = false;
                        e.printStackTrace();
                    }
                }
            }
            return success;
        }
    }
}
