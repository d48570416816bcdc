/*
 * Process-wide singleton wrapping a NetProtocol. initSdk builds and configures the protocol once;
 * until release, most calls are forwarded only while inited is set, and otherwise do nothing or
 * return an error or a default. Outgoing requests take a sequence from getNewSeq, are copied into
 * a RequestParam and sent, and the sequence is returned as the key for caller callbacks. Pushed
 * messages arrive through mPushCallback and go to the JTcpNotifier registered for their module id,
 * while mListener turns connection states into log lines, observer updates and post-connect
 * refreshes.
 */
package com.dravivan.basePro.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dravivan.basePro.service.impl.BaseDataService;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.network.IRequestCallback;
import com.lanmenix.network.PushCallback;
import com.lanmenix.network.PushParam;
import com.lanmenix.network.RequestParam;
import com.lanmenix.networkbase.protocol.EventListener;
import com.lanmenix.networkbase.protocol.LoginCallback;
import com.lanmenix.networkbase.protocol.LogoutCallback;
import com.lanmenix.networkbase.protocol.VersionInfo;
import com.lanmenix.networkbase.protocol.impl.NetProtocol;
import com.lanmenix.networkbase.protocol.impl.NetProtocolImpl;
import com.lanmenix.networkbase.protocol.impl.NetProtocolNativeImpl;
import com.lanmenix.networkbase.protocol.impl.StateHandler.EXCEPTION_REASON;
import com.lanmenix.networkbase.protocol.impl.StateHandler.PROTOCOL_STATE;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.LogUtil;
import com.rm.sdk.ReqParam;
import com.rm.sdk.RspParam;

import java.util.Locale;

public class JBusiService {

	private final static String TAG = JBusiService.class.getSimpleName();

	private VersionInfo mVersionInfo;

	private static JBusiService instance = null;
	public static final int ERROR_REQUEST = -1;
	public static final int ERROR_SDK_UNINITED = -2;
	private Context context;
	private ConnectObserver connectObserver;
	private boolean connected = false;
	/**
	 * One notifier per module id; registNotifier replaces any earlier entry.
	 */
	private SparseArray<JTcpNotifier> notifiers = new SparseArray<>();
	/**
	 * Callbacks of sent requests keyed by sequence; getCallback takes one out.
	 */
	private SparseArray<IRequestCallback> callbacks = new SparseArray<IRequestCallback>();
	private short mReqSeq = 0;
	private boolean inited = false;
	private NetProtocol protocol = null;
	private LoginCallback mLoginCallBack;

	private JBusiService() {
	}

	/**
	 * Synchronized so concurrent first calls create one instance.
	 */
	public synchronized static JBusiService getInstance() {
		if (instance == null) {
			instance = new JBusiService();
		}
		return instance;
	}

	public Context getContext() {
		return context;
	}

	PushCallback mPushCallback = new PushCallback() {

		@Override
		public void notify(PushParam param) {
			// Masking with 0xff maps the byte to 0..255, so byte -1 looks up key 255 rather than a
			// negative key.
			JTcpNotifier notifier = notifiers.get(param.getModuleId().byteValue() & 0xff);

			RspParam rsp = new RspParam(param);

			if (notifier != null) {
				notifier.notify(rsp);
			}
		}

	};

	EventListener mListener = new EventListener() {
		@Override
		public void onEvent(PROTOCOL_STATE state, EXCEPTION_REASON reason) {
			boolean isConneced = false;
			switch (state) {
			case STATE_EXCEPTION:
				LogUtil.d(TAG, DateUtil.format("yyyy-MM-dd HH:mm:ss:SSS") + "异常!!!\n");
				break;
			case STATE_MOBILE_CONNECTED:
				LogUtil.d(TAG, DateUtil.format("yyyy-MM-dd HH:mm:ss:SSS") + "MOBILE正常连接^^^\n");
				notifyConnectOk(false);
				break;
			case STATE_WIFI_CONNECTED:
				LogUtil.d(TAG, DateUtil.format("yyyy-MM-dd HH:mm:ss:SSS") + "WIFI正常连接^^^\n");
				notifyConnectOk(true);
				break;
			case STATE_MOBILE_CONNECTING:
				LogUtil.d(TAG, DateUtil.format("yyyy-MM-dd HH:mm:ss:SSS") + "MOBILE正在连接...\n");
				break;
			case STATE_WIFI_CONNECTING:
				LogUtil.d(TAG, DateUtil.format("yyyy-MM-dd HH:mm:ss:SSS") + "WIFI正在连接...\n");
				break;
			case STATE_UNCONNECTED:
				LogUtil.d(TAG, DateUtil.format("yyyy-MM-dd HH:mm:ss:SSS") + "未连接###\n");
				break;
			default:
				break;
			}

			// The observer hears true only for the two connected states, and false for every other
			// state, including the connecting ones.
			if (connectObserver != null) {
				connectObserver.onConnectStatusChanged((state == PROTOCOL_STATE.STATE_MOBILE_CONNECTED
						|| state == PROTOCOL_STATE.STATE_WIFI_CONNECTED) ? true : isConneced);
			}


			switch (reason) {
			// On a forced update, the login callback, if set, receives status 5 with the
			// protocol's current version.
			case EXCEPTION_FORCE_UPDATE:
				if (mLoginCallBack != null) {
					mLoginCallBack.callback((byte) 5, protocol.getCurrentVersionInfo());
				}
				break;

			default:
				break;
			}

		}

	};

	/**
	 * Runs once until release resets inited; the debug flag picks the native implementation. The
	 * notifier table is cleared before registeNotify is called, the push callback is registered
	 * before initProtocol, and the event listener is set after it.
	 */
	public void initSdk(Context context) {
		if (!inited) {
			this.context = context;
			notifiers.clear();
			ServiceManager.getInstance().registeNotify();
			if(LogUtil.DEBUG) {
				protocol = new NetProtocolNativeImpl(context);
			}else {
				protocol = new NetProtocolImpl(context);
			}
			protocol.registPushCallback(mPushCallback);

			protocol.initProtocol(Resource.PRODUCT_ID, Resource.MAIN_VER,
					Resource.SUB_VER, "2", Resource.SERVER_IP,
					Resource.SERVER_PORT);

			protocol.setEventListener(mListener);
			inited = true;
		}
	}

	public void registPushCallback() {
		if (inited) {
			protocol.registPushCallback(mPushCallback);
		}
	}

	public int asyncLogin(String username, String password,
			LoginCallback callback) {
		if (!inited) {
			return ERROR_SDK_UNINITED;
		}
		protocol.asyncLogin(username, password, callback);
		return 0;
	}


	public void asyncAutoLogin() {
		if (inited) {
			protocol.doReAutoLogin(true);
		}
	}

	public void modifyPassword(String newPwd) {
		if (inited) {
			protocol.setPassword(newPwd);
		}
	}

	public int getUid() {
		if (!inited) {
			return 0;
		}
		return protocol.getUid();
	}

	/**
	 * Cached after the first non-null read; release leaves the cached value in place.
	 */
	public VersionInfo getNewVersionInfo() {
		if (mVersionInfo == null && protocol != null) {
			mVersionInfo = protocol.getCurrentVersionInfo();
		}
		return mVersionInfo;
	}

	public void setNewVersionInfo(VersionInfo version) {
		mVersionInfo = version;
	}

	public void release() {
		LogUtil.d(TAG, "release");

		if (inited) {
			protocol.releaseProtocol();
		}

		// Reset even when never inited, so initSdk can run again; isConnected then reports false
		// because protocol is null.
		inited = false;
		protocol = null;
	}

	public void storeFriendTimestamp(String serverData) {
		if (inited) {
			protocol.storeFriendTimestamp(serverData);
		}
	}

	public void asyncLogout(LogoutCallback callback) {
		if (inited) {
			protocol.asyncLogout(callback);
		}
	}

	/**
	 * Returns the sequence only for a type -1 request that the protocol accepted. A protocol
	 * result of -1, or any other request type, gives ERROR_REQUEST, and an uninitialised SDK gives
	 * ERROR_SDK_UNINITED.
	 */
	public int asyncRequest(ReqParam param, IRequestCallback callback) {
		short reqSeq = 0;

		if (!inited) {
			return ERROR_SDK_UNINITED;
		}

		LogUtil.print(getClass().getName(), String.format(Locale.getDefault(),
				"Mid:0x%s, Cid:0x%s, " + "Body:%s",
				Integer.toHexString(param.getMid()),
				Integer.toHexString(param.getCid()),
				TextUtils.isEmpty(param.getParam()) ? "" : param.getParam()),
				true);

		RequestParam req = new RequestParam();
		// A sequence is taken even for acks, which keep the seq already set in param.
		reqSeq = getNewSeq();

		// request type -1 is a new request, 0 is an ack
		if (param.getReqType() == -1) {
			param.setSeq(reqSeq);
		} else if (param.getReqType() == 0) {
			LogUtil.printInfo(TAG, "ack");
			req.setStatus(0);
		}

		req.setReq(param.getSeq());
		// Cid and mid are narrowed to a byte, keeping only their low 8 bits.
		req.setCommondId((byte) param.getCid());
		req.setModuleId((byte) param.getMid());
		req.setRequestBody(param.getParam());

		int reqCode = protocol.asyncRequest(req, callback);

		if (-1 == reqCode) {
			reqSeq = ERROR_REQUEST;
		} else {
			if (param.getReqType() == -1) {
				if (callback != null) {
					callbacks.put(reqSeq, callback);
				}
				LogUtil.print(TAG, "send reqSeq =" + reqSeq, true);
			} else {
				reqSeq = ERROR_REQUEST;
			}
		}

		return reqSeq;
	}

	/**
	 * Counts 1, 2 and so on up to 0x7ffe; on reaching 0x7fff it resets to 2, so the value after
	 * 0x7ffe is 2. Results stay positive and never collide with the negative error codes.
	 */
	private synchronized short getNewSeq() {
		mReqSeq++;
		if (mReqSeq == (short) 0x7fff) {
			mReqSeq = 0x0002;
		}
		return mReqSeq;
	}

	public int asyncCARequest(ReqParam param, IRequestCallback callback) {
		short reqSeq = 0;
		if (!inited) {
			return ERROR_SDK_UNINITED;
		}

		LogUtil.printInfo(getClass().getName(), String.format(Locale.getDefault(),
				"Mid:%d, " + "Cid:%d, Body:%s", param.getMid(), param.getCid(),
				TextUtils.isEmpty(param.getParam()) ? "" : param.getParam()));

		RequestParam req = new RequestParam();
		reqSeq = getNewSeq();
		if (param.getReqType() == -1) {
			param.setSeq(reqSeq);
		}

		req.setReq(param.getSeq());
		req.setCommondId((byte) param.getCid());
		req.setModuleId((byte) param.getMid());
		req.setRequestBody(param.getParam());
		// The protocol's result is not checked, and the callback is stored under the new sequence
		// whatever the request type.
		protocol.asyncCARequest(req, callback);

		if (callback != null) {
			callbacks.put(reqSeq, callback);
		}
		return reqSeq;

	}

	public void registNotifier(JTcpNotifier notifier, int cmd) {
		notifiers.put(cmd, notifier);
	}

	private IRequestCallback getCallback(int reqSeq) {
		IRequestCallback callback = callbacks.get(reqSeq);
		if (callback != null) {
			callbacks.remove(reqSeq);
		}

		return callback;
	}

	public NetProtocol getProtocol() {
		return protocol;
	}

	public void setNetStatus(boolean is_hasNet) {
		if (inited) {
			protocol.setNetStatus(is_hasNet);
		}
	}

	/**
	 * Asks the protocol for its live state instead of reading the connected field.
	 */
	public boolean isConnected() {
		if (protocol == null) {
			return false;
		}
		PROTOCOL_STATE state = protocol.getProtocolStatus();
		if (state == PROTOCOL_STATE.STATE_MOBILE_CONNECTED || state == PROTOCOL_STATE.STATE_WIFI_CONNECTED) {
			return true;
		}
		return false;
	}

	public void setConnected(boolean connected) {

	}

	public void setConnectObser(ConnectObserver connectObser) {
		this.connectObserver = connectObser;
	}

	/**
	 * Called from mListener on either connected state; it sets the self id from the protocol's
	 * uid, then refreshes offline data.
	 */
	public void notifyConnectOk(boolean wifi) {
		ServiceManager.getInstance().getIAuthService().setSelfId(protocol.getUid());
		BaseDataService.getInstance().refreshOfflineData(null);
	}

	public void setLoginCallBack(LoginCallback callBack) {
		this.mLoginCallBack = callBack;
	}

	public boolean isAutoLogin() {
		if (!inited) {
			return false;
		} else {
			return protocol.getLoginStatus();
		}
	}

}
