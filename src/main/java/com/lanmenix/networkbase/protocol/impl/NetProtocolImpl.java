/*
 * Runs the client side of a two-step login and request protocol over MINA TCP connections on
 * Android. Login first sends a validate request over a short-lived connection to the configured
 * server (createCaSession). Its reply supplies a PA address, a key and a user id. A long-lived PA
 * connection is then opened and authenticated with auth or reAuth, and asyncRequest writes framed,
 * compressed, encrypted packets on it. Incoming bytes are reassembled into whole packets and
 * queued in dataToHandle; HandlerThread decodes them and either matches a reply to the pending
 * requests/callbacks maps or hands a push to pushCallback, while TimerThread expires pending
 * entries in the same maps. Configuration, credentials, keys and the logged-in flag live in
 * SharedPreferences, curState changes drive a heartbeat alarm and the event listener, and failures
 * loop back through mLoginCallback and doReAutoLogin, which retries login with a doubling delay.
 */
package com.lanmenix.networkbase.protocol.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanmenix.network.IRequestCallback;
import com.lanmenix.network.PushCallback;
import com.lanmenix.network.PushParam;
import com.lanmenix.network.RequestParam;
import com.lanmenix.network.ResponseParam;
import com.lanmenix.networkbase.protocol.EventListener;
import com.lanmenix.networkbase.protocol.LoginCallback;
import com.lanmenix.networkbase.protocol.LogoutCallback;
import com.lanmenix.networkbase.protocol.VersionInfo;
import com.lanmenix.networkbase.protocol.impl.StateHandler.EXCEPTION_REASON;
import com.lanmenix.networkbase.protocol.impl.StateHandler.PROTOCOL_STATE;
import com.lanmenix.networkbase.protocol.parser.AuthParser;
import com.lanmenix.networkbase.protocol.parser.ValidateParser;
import com.lanmenix.securiety.DataEncryption;
import com.lanmenix.securiety.ZlibUtil;
import com.lanmenix.util.CharacterUtil;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.DeviceHelper;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.XmlUtil;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class NetProtocolImpl implements NetProtocol, IRequestCallback {
	
	/**
	 * The log tag is taken from the NetProtocol interface name, not from this class.
	 */
	private static final String TAG = NetProtocol.class.getSimpleName();
	
	/**
	 * Preference key for the time the last message arrived on the PA connection;
	 * inReValidateDuration compares against it to choose reAuth over a full auth.
	 */
	private static final String LAST_INTERACT_TIMESTAMP = "LAST_INTERACT_TIMESTAMP";
	
	/**
	 * Name of the SharedPreferences file that holds every key declared here, so configuration,
	 * credentials and ids survive process restarts.
	 */
	public static final String SHARE_NAME_PROTOCOL = "SHARE_NAME_PROTOCOL";
	
	private static final String SHARE_KEY_USERNAME = "SHARE_KEY_USERNAME";
	
	private static final String SHARE_KEY_PASSWORD = "SHARE_KEY_PASSWORD";
	
	/**
	 * Encryption key for most modules: asyncLogin seeds it with the temporary user id as text,
	 * handleAuthResponse replaces it with the key parsed from the auth reply, and asyncLogout
	 * sends it in the logout body.
	 */
	private static final String SHARE_KEY_KEY = "SHARE_KEY_KEY";
	
	private static final String SHARE_KEY_PRODUCTID = "SHARE_KEY_PRODUCTID";
	
	private static final String SHARE_KEY_MAINVERSION = "SHARE_KEY_MAINVERSION";
	
	private static final String SHARE_KEY_SUBVERSION = "SHARE_KEY_SUBVERSION";
	
	private static final String SHARE_KEY_CLIENTTYPE = "SHARE_KEY_CLIENTTYPE";
	
	/**
	 * Address given to initProtocol for the validate connection; createCaSession parses the stored
	 * port with Integer.parseInt, so an unset port throws there and is reported to the caller as
	 * -114.
	 */
	private static final String SHARE_KEY_SERVERIP = "SHARE_KEY_SERVERIP";
	
	private static final String SHARE_KEY_SERVERPORT = "SHARE_KEY_SERVERPORT";
	
	/**
	 * PA address written by handleValidateResponse; clearPAIP blanks only the IP, which is enough
	 * for isPAIPEmpty to force the next asyncLogin through validate again.
	 */
	private static final String SHARE_KEY_PASERVERIP = "SHARE_KEY_PASERVERIP";
	
	private static final String SHARE_KEY_PASERVERPORT = "SHARE_KEY_PASERVERPORT";
	
	/**
	 * Stored by storeFriendTimestamp and sent as the "f" node of every auth request.
	 */
	private static final String SHARE_KEY_F_TIMESTAMP = "SHARE_KEY_F_TIMESTAMP";
	
	/**
	 * 客户端缓存Validate返回的key值
	 */
	private static final String SHARE_KEY_PKEY = "SHARE_KEY_PKEY";
	
	/**
	 * 客户端登陆之后是否登陆成功的标识
	 */
	private static final String SHARE_KEY_LOGED = "SHARE_KEY_LOGED";
	
	/**
	 * 客户端登陆Validate返回成功之后，分配的UserId信息
	 */
	public static final String SHARE_KEY_USER_ID = "SHARE_KEY_USER_ID";
	
	/**
	 * 心跳间隔的计算基数（分钟）
	 */
	private static final int DEFAULT_DURATION = 2;
	
	/**
	 * 报文头的长度为8字节
	 */
	private static final int HEAD_LEN = 8;
	
	/**
	 * 请求序列号的起始值
	 */
	public static final byte REQ_START = (byte) 0x8A;  
	
	/**
	 * Action值，有关对服务器的心跳消息
	 */
	private static final String ACTION_HB = "com.dravivan.netprotocol.action_hb";
	
	/**
	 * 重连用户之前会检查上次与服务器交互的时间，如果在30分钟内的话，不会
	 * 再次登陆，而是直接重连
	 */
	private static final long TOKEN_INVALIDATE_TIME = 30 * 60 * 1000;
	
	/**
	 * Used for SharedPreferences, system services and receiver registration by every part of the
	 * class.
	 */
	private Context context = null;
	
	/**
	 * The live PA session or null; assigned in sessionOpened and after the connect completes,
	 * cleared when it closes; asyncRequest, asyncLogout and sendHeartBeat check it before writing.
	 */
	private IoSession paSession = null;
	private TimerThread timerThread = null;
	private HandlerThread handleThread = null;
	
	/*
	 * 延迟时间成指数级上升
	 * 延迟时间的计算2^reloginCount
	 */
	private Timer reloginTimer = null;
	/**
	 * Read and written only under stateLock; setStatus is the only writer after construction.
	 */
	private StateHandler.PROTOCOL_STATE curState = StateHandler.PROTOCOL_STATE.STATE_UNCONNECTED;
	
	//存放未处理的请求以及请求所对应的回调
	private Map<Integer, RequestParam> requests = new ConcurrentHashMap<Integer, RequestParam>();
	/**
	 * Shares its keys with requests; both maps are changed under synchronized(requests), which is
	 * also the monitor TimerThread waits on when nothing is pending.
	 */
	private Map<Integer, IRequestCallback> callbacks = new ConcurrentHashMap<Integer, IRequestCallback>();
	
	/**
	 * Last sequence number handed out per module id, read and advanced by getSendReq.
	 */
	private Map<Byte, Byte> reqPool = new ConcurrentHashMap<Byte, Byte>();
	
	/**
	 * Receives every decoded push; when null, pushes are only logged.
	 */
	private PushCallback pushCallback = null;
	/**
	 * Notified from setStatus on every real state change.
	 */
	private EventListener eventListener = null;
	
	//回调接口，用于登陆结果回调给外部服务接口
	private LoginCallback mServiceLoginCallback = null;
	
	/**
	 * Non-null exactly while the heartbeat receiver is registered, which makes registBroadcast and
	 * unregistBroadcast idempotent.
	 */
	private HeartbeatBroadcast hbReceiver;
	
	//当前版本信息
	private VersionInfo mCurrentVersionInfo;
	
	/**
	 * Serializes createPaSession threads, so a second login waits until the first has reused
	 * paSession or finished its connect attempt.
	 */
	private byte[] paLock = new byte[0];
	/**
	 * Keeps the encode-and-write of packets from different threads from interleaving.
	 */
	private byte[] sendLock = new byte[0];
	/**
	 * Guards curState, the listener call in setStatus and hbReceiver decisions made from state.
	 */
	private byte[] stateLock = new byte[0];
	
	/**
	 * FIFO of complete packets, guarded by itself; network I/O threads fill it through
	 * storeDataToHandle and HandlerThread drains it.
	 */
	private List<byte[]> dataToHandle = new ArrayList<byte[]>();
	/**
	 * True only while HandlerThread is parked in wait, so storeDataToHandle calls notify only when
	 * someone is waiting.
	 */
	private boolean handleWait = false;
	/**
	 * True only while TimerThread is parked on an empty requests map, so doSendRequest wakes it
	 * just then.
	 */
	private boolean timerWait = false;
	
	/**
	 * Exponent of the retry delay in doReAutoLogin; resetAutoLogin puts it back to 1.
	 */
	private int reloginCount = 1;

	/**
	 * @param context 应用程序上下文对象
	 */
	public NetProtocolImpl(Context context) {
		// Both worker threads start here and loop for the lifetime of this object, before any
		// connection exists.
		this.context = context;
		
		//初始化请求定时器线程
		timerThread = new TimerThread();
		timerThread.start();
		
		//初始化消息处理线程
		handleThread = new HandlerThread();
		handleThread.start();
	}

	@Override
	public void initProtocol(String productId, String mainVersion, String subVersion,
			String clientType, String serverIp, String serverPort) {
		// Server and client configuration is persisted so validate, auth and later automatic
		// logins can rebuild their requests without the caller supplying it again.
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		sp.edit()
		.putString(SHARE_KEY_PRODUCTID, productId)
		.putString(SHARE_KEY_MAINVERSION, mainVersion)
		.putString(SHARE_KEY_SUBVERSION, subVersion)
		.putString(SHARE_KEY_CLIENTTYPE, clientType)
		.putString(SHARE_KEY_SERVERIP, serverIp)
		.putString(SHARE_KEY_SERVERPORT, serverPort)
		.commit();
		
		// 重置重新登陆所需要的参数
		resetAutoLogin();
	}
	
	/**
	 * Only stored; the value reaches the server in the next auth request body.
	 */
	@Override
	public void storeFriendTimestamp(String friendTimestamp) {
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		sp.edit().putString(SHARE_KEY_F_TIMESTAMP, friendTimestamp).commit();
	}
	
	/**
	 * Order matters: pending callbacks are failed first, then the session is closed, then the
	 * state drops to UNCONNECTED, which also unregisters the heartbeat receiver and cancels its
	 * alarm.
	 */
	@Override
	public void releaseProtocol() {
		// 清空请求以及请求回调
		clearCallback();
		
		// 关闭PA连接
		closePaSession();
		setStatus(PROTOCOL_STATE.STATE_UNCONNECTED, EXCEPTION_REASON.EXCEPTION_UNKNOWN);
	}
	
	/**
	 * Fails every pending request by calling its callback with code -114 and its request sequence,
	 * then empties both maps; the callbacks run while the requests monitor is held.
	 */
	private void clearCallback() {
		synchronized (requests) {
			Set<Integer> keys = requests.keySet();
			for (Iterator<Integer> iterator = keys.iterator(); iterator.hasNext();) {
				Integer key = iterator.next();
				RequestParam param = requests.get(key);
				IRequestCallback callback = callbacks.remove(key);
				if(callback != null) {
					// -114 is the same code used for connection failures, so a caller cannot tell
					// a cleared request from a failed connect.
					ResponseParam rspParam = new ResponseParam((byte) -114, 
							param.getModuleId(), param.getCommondId());
					rspParam.setRequestSequence(param.getReq());
					callback.callback(rspParam);
				}
			}

			requests.clear();
			callbacks.clear();		
		}
	}

	@Override
	public VersionInfo getCurrentVersionInfo() {
		return mCurrentVersionInfo;
	}
	
	//设置当前版本信息
	private void setCurrentVersionInfo(VersionInfo current) {
		mCurrentVersionInfo = current;
	}
	
	/**
	 * 关闭PA连接
	 */
	private void closePaSession() {
		// MINA close(true) closes immediately without flushing queued writes; the field is nulled
		// whether or not a session existed.
		if(paSession != null) {
			paSession.close(true);
		}
		paSession = null;
	}

	@Override
	public void asyncLogin(final String username, final String password, LoginCallback callback) {
		/*
		 * 先检测网络连接是否正常
		 */
		int netType = DeviceHelper.getNetworkType(context);
		// Network type 0 is taken as no network: state goes to UNCONNECTED and the callback gets
		// -114 at once, which when the callback is mLoginCallback schedules yet another retry.
		if ( netType == 0 ) {
			setStatus(PROTOCOL_STATE.STATE_UNCONNECTED, EXCEPTION_REASON.EXCEPTION_UNKNOWN);
			if ( callback != null ) {
				callback.callback((byte) -114, null);
			}
			return;
		}
		
		// Type 1 maps to the mobile states and every other non-zero type to the Wi-Fi states; the
		// auth and reAuth success handlers use the same mapping.
		this.setStatus(netType == 1 ? 
				PROTOCOL_STATE.STATE_MOBILE_CONNECTING : PROTOCOL_STATE.STATE_WIFI_CONNECTING, EXCEPTION_REASON.EXCEPTION_UNKNOWN);
		
		//记录回调信息，因为后继任务是异步完成的。
		this.mServiceLoginCallback = callback;
		
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		String strUsername = sp.getString(SHARE_KEY_USERNAME, "");
		String strPassword = sp.getString(SHARE_KEY_PASSWORD, "");
		// Fast path: with unchanged credentials, a still-set logged-in flag and a known PA
		// address, validate is skipped and createPaSession(MODE_NONE) picks reAuth or auth from
		// the last-interaction time; equals is called on the arguments, so they must not be null.
		if(username.equals(strUsername) && password.equals(strPassword) &&
				this.isLoged() && !this.isPAIPEmpty()) {//用户名与密码相同，登陆状态为true，PA服务器地址不为空，三个条件
			
			createPaSession(PA_MODE.MODE_NONE);
			return;
		}
		
		// New credentials are written before validate because validate and auth read them back
		// from preferences rather than from the parameters.
		sp.edit()
		.putString(SHARE_KEY_USERNAME, username)
		.putString(SHARE_KEY_PASSWORD, password)
		.commit();
		
		// 产生一个临时的userId，后期会更新
		int userId = (int)(Math.random() * Integer.MAX_VALUE);
		// The temporary id lies in [0, Integer.MAX_VALUE) and fills the packet account field and
		// the validate key until handleValidateResponse stores the server-assigned id.
		sp.edit().putInt(SHARE_KEY_USER_ID, userId).putString(SHARE_KEY_KEY, String.valueOf(userId)).commit();
		
		validate();
	}
	
	@Override
	public int getUid() {
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		// Returns 0 when no id was ever stored, whereas packet encoding and decoding fall back to
		// 10000.
		return sp.getInt(SHARE_KEY_USER_ID, 0);
	}
	
	/**
	 * 设置登陆状态是否正确，该状态是用户判断当前是否是有效登陆。
	 */
	private void setLoged(boolean loged) {
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		sp.edit().putBoolean(SHARE_KEY_LOGED, loged).commit();
	}
	
	/**
	 * 获得用户登陆的状态
	 */
	private boolean isLoged() {
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		return sp.getBoolean(SHARE_KEY_LOGED, false);
	}
	
	/**
	 * Each call spawns one thread that connects, writes the request once the session opens, queues
	 * the first reply for HandlerThread, waits for the close and finally disposes the connector;
	 * clearCallback runs first, so every pending request, PA ones included, is failed with -114.
	 */
	private void createCaSession(final RequestParam param, final IRequestCallback callback) {
		new Thread(new Runnable() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				/*
				 * 清空所有的回调信息
				 */
				clearCallback();
				
				IoConnector caConnector = null;
				
				try {
					caConnector = new NioSocketConnector();
					caConnector.setConnectTimeoutMillis(5 * 1000);
					caConnector.setHandler(new IoHandlerAdapter() {

						@Override
						public void sessionCreated(IoSession session) throws Exception {
							LogUtil.print(TAG, "cAsessionCreated", true);
							super.sessionCreated(session);
						}

						@Override
						public void sessionOpened(IoSession session) throws Exception {
							LogUtil.print(TAG, "cAsessionOpened" + session.isConnected(), true);
							doSendRequest(session, param, callback);
							super.sessionOpened(session);
						}

						@Override
						public void sessionClosed(IoSession session) throws Exception {
							LogUtil.print(TAG, "cAsessionClosed", true);
							super.sessionClosed(session);
						}

						@Override
						public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
							LogUtil.print(TAG, LogUtil.exceptionDetail(cause), true);
							handleCAException(param, callback);
							super.exceptionCaught(session, cause);
						}

						@Override
						public void messageSent(IoSession session, Object message) throws Exception {
							LogUtil.print(TAG, "cAmessageSent", true);
							super.messageSent(session, message);
						}

						@Override
						public void messageReceived(IoSession session, Object message) throws Exception {
							LogUtil.print(TAG, "cAmessageReceived", true);
							//CA服务器当次连接只处理收到的第一个包，之后关闭连接
							IoBuffer data = (IoBuffer) message;
							// The whole first message is queued as one packet with no reassembly,
							// unlike the PA path, so the reply is expected to arrive in a single
							// read.
							ByteBuffer bf = data.buf();							
							byte []  tmpBuffer = new byte[bf.remaining()];
							bf.get(tmpBuffer);
							
							storeDataToHandle(tmpBuffer);
							
							// close(false) lets pending writes flush before the session closes,
							// which then releases the wait below.
							session.close(false);
						}
						
					});
					
					SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
					// An empty or non-numeric stored port makes parseInt throw; the catch turns it
					// into UNCONNECTED and a -114 callback.
					ConnectFuture connFuture = caConnector.connect(
							new InetSocketAddress(sp.getString(SHARE_KEY_SERVERIP, ""), Integer.parseInt(sp.getString(SHARE_KEY_SERVERPORT, ""))));
					// Blocks this worker thread, not the caller, until the connect completes or
					// the 5 s timeout set above expires.
					connFuture.awaitUninterruptibly();
					
					IoSession session = connFuture.getSession();
					
					LogUtil.print(TAG, "Success Connect CA", true);
					// Keeps the thread alive until the session closes, so the connector is
					// disposed only afterwards in finally.
					session.getCloseFuture().awaitUninterruptibly();
				} catch (Exception e) {
					handleCAException(param, callback);
					LogUtil.print(TAG, LogUtil.exceptionDetail(e), true);
				} finally {
					if ( caConnector != null ) {
						caConnector.dispose();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Reports a failed validate-connection request with -114; the response built here carries no
	 * request sequence, unlike clearCallback.
	 */
	private void handleCAException(RequestParam param, IRequestCallback callback) {
		setStatus(PROTOCOL_STATE.STATE_UNCONNECTED, EXCEPTION_REASON.EXCEPTION_UNKNOWN);
		if ( callback != null ) {
			callback.callback(new ResponseParam((byte) -114,
					param.getModuleId(), param.getCommondId()));
		}
	}
	
	/**
	 * 将模块号、指令号与序列号合成一个整数，作为请求与回调映射的key，
	 * 收到回复时通过同样的方式找到对应的请求。
	 *  
	 * @param session 创建会话对象
	 * @param param 请求参数
	 * @param callback 回调对象
	 */
	private int doSendRequest(IoSession session, final RequestParam param, IRequestCallback callback) {
		// A sequence is drawn even when no callback is given, so every packet advances its
		// module's counter.
		byte reqs = getSendReq(param.getModuleId());
		int i = 0;
		// Only requests with a callback are tracked; with null the method returns 0 and neither
		// reply matching nor timeout applies.
		if(callback != null) {
			synchronized (requests) {
				byte[] values = new byte[3];
				values[0] = param.getModuleId();
				values[1] = param.getCommondId();
				values[2] = reqs;
				// The key is built from module, command and sequence; doHandleReceiveData rebuilds
				// it from the reply header the same way, so a reply is matched only if it echoes
				// all three.
				i = CharacterUtil.getInt(values, true);
				LogUtil.d(TAG, "reqs =" + i);
				requests.put(i, param);
				callbacks.put(i, callback);
				// Wakes TimerThread, which parked because the map was empty, so timing starts for
				// this request.
				if(timerWait) {//定时器在等待，以通知定时器可以开始执行定时任务了
					requests.notify();
				}
			}
		}
		// Packet construction reads the current key and user id from preferences at send time, so
		// a key change between two sends takes effect on the next packet.
		synchronized (sendLock) {
			byte[] data = createSendData(param, reqs);
			
			IoBuffer buffer = IoBuffer.wrap(data);
			session.write(buffer);
		}
		
		return i;
	}
	
	/*
	 * 确定序列号，每个模块的序列号从REQ_START开始循环使用，到达Byte.MAX_VALUE后回到REQ_START；
	 * 同一模块未回复的请求数超过序列号范围时，可能出现序列号重复。
	 */
	private synchronized byte getSendReq(byte moduleId) {
		LogUtil.d(TAG, "reqPool.size="+reqPool.size());
		// Example: REQ_START is (byte) 0x8A, i.e. -118, so a module's first call returns -118,
		// later calls -117, -116 and so on up to 127, and the call after 127 returns -118 again,
		// giving 246 distinct values.
		Byte reqs = reqPool.get(moduleId);
		int i = 0;
		if (reqs == null) {
			i = REQ_START;
			reqPool.put(moduleId, REQ_START);
			return (byte) i;
		}
		
		if(reqs == Byte.MAX_VALUE) {
			i = REQ_START;
		} else {
			i = reqs + 1;
		}
		reqPool.put(moduleId, (byte) i);
		
		return (byte) i;
	}
	
	/*
	 * 消息处理线程
	 */
	class HandlerThread extends Thread {
		
		private boolean running = true;

		@Override
		public void run() {
			// Waits on dataToHandle while it is empty and handles packets one at a time in arrival
			// order; an exception from one packet is logged and the loop moves on.
			while (running) {
				byte[] data = null;
				synchronized (dataToHandle) {
					if(dataToHandle.isEmpty()) {
						handleWait = true;
						try {
							dataToHandle.wait();
						} catch (InterruptedException e) {
							LogUtil.print(TAG, LogUtil.exceptionDetail(e), true);
							e.printStackTrace();
						}
					}
					
					handleWait = false;
					
					// Index 0 is the oldest packet, preserving the order the I/O threads queued
					// them.
					data = dataToHandle.remove(0);
				}
				
				try {
					// Decoding, reply callbacks and push handling all run on this single thread,
					// so a slow callback delays every later packet.
					doHandleReceiveData(data);
				} catch (Exception e) {
					LogUtil.print(TAG, LogUtil.exceptionDetail(e), true);
				}
			}
		}
	}

	/**
	 * 消息分配
	 */
	private void doHandleReceiveData(byte[] data) {
		
		// 解析接受到的数据
		Object rsp = parseReceiveData(data);
		// Null means the packet's account field did not match the stored user id, and the packet
		// is dropped.
		if(rsp != null) {
			LogUtil.print(TAG, rsp.toString(), true);
			if(rsp instanceof ResponseParam) {
				synchronized (requests) {
					ResponseParam responseParam = (ResponseParam) rsp;
					
					byte[] values = new byte[3];
					values[0] = responseParam.getModuleId();
					values[1] = responseParam.getCommondId();
					values[2] = responseParam.getHeadSequence();
					int i = CharacterUtil.getInt(values, true);
					LogUtil.print(TAG, "remove　i =" + i, true);
					// Replies with no pending entry, because they already timed out or were
					// cleared, are ignored; TimerThread and clearCallback change the maps under
					// the same monitor.
					RequestParam param = requests.remove(i);
					if(param != null) {
						IRequestCallback callback = callbacks.remove(i);
						// The response is tagged with the caller's own request sequence before the
						// callback sees it.
						responseParam.setRequestSequence(param.getReq());
						if(callback != null) {
							callback.callback(responseParam);
						}
					}
				}
			} else if(rsp instanceof PushParam) {
				PushParam pushParam = (PushParam) rsp;
				
				/*
				 * 挤号操作的通知，需要处理。
				 */
				if(pushParam.getModuleId() == 96 && pushParam.getCommondId() == 4) {
					// The logged-in flag and retry timer are cleared before releaseProtocol closes
					// the session, so the sessionClosed handler sees isLoged() false and does not
					// reconnect.
					setLoged(false);
					resetAutoLogin();
					setStatus(PROTOCOL_STATE.STATE_EXCEPTION, EXCEPTION_REASON.EXCEPTION_KICKED);
					releaseProtocol();
				}
				
				// The kick push is still forwarded to pushCallback after the local teardown above.
				if(pushCallback != null) {
					pushCallback.notify(pushParam);
				} else {
					LogUtil.d(TAG, "push =" + pushParam.getPushBody());
				}
			}
		}
		
	}

	/**
	 * 向CA服务器发送Validate请求
	 */
	private void validate() {
		// Module 101 command 1 goes over a fresh validate connection with this object as callback,
		// so the reply lands in handleValidateResponse; the nodes come from initProtocol plus the
		// stored username.
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		RequestParam requestParam = new RequestParam((byte) 101, (byte) 1);
		StringBuffer validateBody = new StringBuffer();
		validateBody.append(XmlUtil.createNodePre("r"));
		validateBody.append(XmlUtil.createNode("p", sp.getString(SHARE_KEY_PRODUCTID, "")));
		validateBody.append(XmlUtil.createNode("h", sp.getString(SHARE_KEY_MAINVERSION, "")));
		validateBody.append(XmlUtil.createNode("o", sp.getString(SHARE_KEY_SUBVERSION, "")));
		validateBody.append(XmlUtil.createNode("c", sp.getString(SHARE_KEY_CLIENTTYPE, "")));
		validateBody.append(XmlUtil.createNode("n", sp.getString(SHARE_KEY_USERNAME, "")));
		validateBody.append(XmlUtil.createNodeSuf("r"));
		requestParam.setRequestBody(validateBody.toString());
		asyncCARequest(requestParam, this);
	}
	
	/*
	 * 发送的包结构：
	 * 长度字段2字节（高4位为3，低12位为包头8字节与包体长度之和）+模块号1字节+指令号1字节+状态1字节
	 * +序列号1字节+账号4字节+包体n个字节（压缩并加密）
	 */
	private byte[] createSendData(RequestParam requestParam, final byte reqs) {
		// Example: a 20-byte encrypted body gives a length field of 0x3000 | 28 = 0x301C and a
		// 30-byte array; a null or empty body gives a 10-byte packet with length field 0x3008.
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		LogUtil.print(TAG, requestParam.toString(), true);
		LogUtil.print(TAG, "sequence ==========" + reqs, true);
		int len = 0;
		byte[] body = null;
		if(requestParam.getRequestBody() != null && !TextUtils.isEmpty(requestParam.getRequestBody())) {
			//对请求文本进行压缩和加密操作
			body = DataEncryption.encryption(
					ZlibUtil.compress(requestParam.getRequestBody().getBytes()), 
					getKey(requestParam.getModuleId(), requestParam.getCommondId()));
			len = body.length;
		}
		
		byte[] data = new byte[len + HEAD_LEN + 2];//长度字段2个字节加数据头8个字节加包体的长度
		ByteBuffer wrapper = ByteBuffer.wrap(data);
		
		//长度字段
		short s1 = (short) (0x3000 | (short)(len + HEAD_LEN));
		wrapper.putShort(s1);
		
		wrapper.put(requestParam.getModuleId());//模块号
		wrapper.put(requestParam.getCommondId());//指令号
		wrapper.put((byte) requestParam.getStatus());//状态
		
		// A non-zero status uses the generated sequence, while status 0 writes param.getReq()
		// instead; the tracking key in doSendRequest always uses the generated one.
		if( requestParam.getStatus() != 0 ) {
			wrapper.put(reqs);//序列号
		} else {
			wrapper.put((byte) requestParam.getReq());
		}
		
		// The account field carries the stored user id, or 10000 when none is stored.
		wrapper.putInt(sp.getInt(SHARE_KEY_USER_ID, 10000));//账号	
		LogUtil.print(TAG, String.format(Locale.getDefault(), "Request User Id: %d", sp.getInt(SHARE_KEY_USER_ID, 10000)), true);
		
		if(len > 0) {
			wrapper.put(body);
		}
		
		return data;
	}
	
	/**
	 * Module 0x65 (101, validate) is keyed with the user id as text, auth (96/1) with the key from
	 * the validate reply, and everything else with the key from the auth reply; parseReceiveData
	 * uses the same choice to decrypt, so a key must not change between a request and its reply.
	 */
	private String getKey(byte moduleId, byte commondId) {
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		if(moduleId == 0x65) {
			return String.valueOf(sp.getInt(SHARE_KEY_USER_ID, 10000));
		} else if(moduleId == 96 && commondId == 1) {
			return sp.getString(SHARE_KEY_PKEY, "");
		}
		
		return sp.getString(SHARE_KEY_KEY, "");
	}
	
	/*
	 * 解析收到的数据包
	 * 收到的包是这样的结构：
	 * 长度字段2字节+模块号1字节+指令号1字节+状态码1字节+序列号1字节+账号4字节+数据字节数n个字节
	 * 只有账号与本地保存的userId匹配时才解析数据包，不匹配就不解析
	 */
	private Object parseReceiveData(byte[] receiveData) {
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		ByteBuffer byteBuffer = ByteBuffer.wrap(receiveData);
		// Called only to step past the 2-byte length field; its value is not used.
		getLen(byteBuffer);
		byte moduleId = byteBuffer.get();//模块号
		byte commondId = byteBuffer.get();//指令号
		byte rspCode = byteBuffer.get();//请求状态码
		byte headSequence = byteBuffer.get();//序列号
		int userId = byteBuffer.getInt();//账号
		
		LogUtil.print(TAG, String.format(Locale.getDefault(), "Module:0x%s, commond:0x%s, status:%d, sequence:%d, userId:%d", 
				Integer.toHexString(moduleId & 0xff), Integer.toHexString(commondId), rspCode, headSequence, userId), true);
		// Packets for another account id are discarded here, before any decryption.
		if(userId != sp.getInt(SHARE_KEY_USER_ID, 10000)) {
			return null;
		}
		
		byte[] body = null;
		// Anything past the 10-byte header is body, so a 30-byte packet yields a 20-byte body and
		// a bare header yields null.
		if(receiveData.length > 10) {
			body = new byte[receiveData.length - HEAD_LEN - 2];
 			byteBuffer.get(body);
		}
		
		// Status -1 marks a server push; any other value is a reply carrying that status code.
		if(rspCode == -1) {
			PushParam pushParam = new PushParam();
			pushParam.setModuleId(moduleId);
			pushParam.setCommondId(commondId);
			pushParam.setSeq(headSequence);
			if(body != null) {
				body = DataEncryption.unEncryption(body, getKey(moduleId, commondId));
				body = ZlibUtil.decompress(body);
				pushParam.setPushBody(new String(body));
			}
			return pushParam;
		} else {
			ResponseParam responseParam = new ResponseParam(rspCode, moduleId, commondId);
			responseParam.setHeadSequence(headSequence);
			if(body != null) {
				body = DataEncryption.unEncryption(body, getKey(moduleId, commondId));
				body = ZlibUtil.decompress(body);
				responseParam.setReceiveBody(new String(body));
			}
			return responseParam;
		}
	}

	/**
	 * 获得报文的长度，即长度字段的低12位
	 */
	private int getLen(ByteBuffer byteBuffer) {
		// Example: a field of 0x301C gives 0x301C & 0xFFF = 28. A lone byte cannot hold the field,
		// so 0x7FFFFFFD is returned; combainPacket adds 2, giving Integer.MAX_VALUE, which exceeds
		// any received length and makes that byte wait in the buffer.
		int len = 0;
		if(byteBuffer.remaining() == 1) {
			//只剩一个字节时无法读出长度，返回一个很大的值，等待后续数据
			len = 0x7FFFFFFD;
		} else {
			len = byteBuffer.getShort();
			len = len & 0xFFF;
		}
		
		return len;
	}
	
	/**
	 * Accepts data whose top 4 bits are 3, matching what createSendData writes; mark and reset
	 * leave the position unchanged. Example: 0x301C >> 12 = 3 and byte 0x31 >> 4 = 3, while values
	 * with the top bit set shift to negatives and fail.
	 */
	private boolean validateHead(ByteBuffer in) {
		in.mark();
		
		boolean status = false;
		if(in.remaining() == 1) {
			//只有一个字节时，检查该字节的高4位
			byte headMagic = in.get();
			int nMagic = headMagic >> 4;
			
			if(nMagic == 0x03) {
				status = true;
			}
		} else {
			short s = in.getShort();
			int headMagic = s >> 12;
			if(headMagic == 0x03) {
				status = true;
			}
		}
		
		in.reset();
		
		return status;
	}
	
	/**
	 * True when a PA message arrived less than 30 minutes (1,800,000 ms) ago; with no stored
	 * timestamp the default 0 makes it false for any real clock.
	 */
	private boolean inReValidateDuration() {
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		long lastInteractTimpstamp = sp.getLong(LAST_INTERACT_TIMESTAMP, 0);
		long currentTimestamp = DateUtil.currentTime();
		if(currentTimestamp - lastInteractTimpstamp < TOKEN_INVALIDATE_TIME) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Chooses which authentication request createPaSession sends once a PA session is available.
	 */
	private enum PA_MODE {
		MODE_AUTH,//认证
		MODE_REAUTH,//重连认证，之前用户已经经过认证
		MODE_NONE,//根据登陆状态与上次交互时间决定认证或重连认证
	}
	
	/**
	 * 创建一个PA服务器的连接，建立session，需要登陆认证auth
	 * @param mode 认证方式
	 */
	private void createPaSession(final PA_MODE mode) {
		// Runs on its own thread: inside paLock it either reuses an existing paSession by sending
		// auth or reAuth on it, or connects to the stored PA address and lets sessionOpened send
		// it; after leaving the lock it blocks until the session closes.
		new Thread(new Runnable() {
			// Holds the incomplete tail of a packet between messageReceived calls; each
			// createPaSession call builds a new Runnable, so each connection has its own buffer.
			ByteBuffer buffer = null;
			
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
				IoConnector paConnector = null;
				IoSession connectedSession = null;
				synchronized (paLock) {
					try {
						if(paSession != null) {
							paSession.getAttribute(context);
							// MODE_NONE chooses reAuth only when the logged-in flag is set and the
							// last message arrived within the 30-minute window.
							if(mode == PA_MODE.MODE_NONE) {
								if(isLoged() && inReValidateDuration()) {
									reAuth();
								} else {
									auth();
								}
							} else if(mode == PA_MODE.MODE_AUTH) {
								auth();
							} else if(mode == PA_MODE.MODE_REAUTH) {
								reAuth();
							}
							return;
						}
						
						paConnector = new NioSocketConnector();
						paConnector.setConnectTimeoutMillis(5 * 1000);
						paConnector.setHandler(new IoHandlerAdapter() {

							@Override
							public void sessionCreated(IoSession session) throws Exception {
								LogUtil.print(TAG, "pAsessionCreated", true);
								super.sessionCreated(session);
							}

							@Override
							public void sessionOpened(IoSession session)
									throws Exception {
								LogUtil.print(TAG, "pAsessionOpened", true);
								paSession = session;//连接的future在sessionOpened返回之后才拿到session，认证请求需要用到
								if(mode == PA_MODE.MODE_NONE) {
									if(isLoged() && inReValidateDuration()) {
										reAuth();
									} else {
										auth();
									}
								} else if(mode == PA_MODE.MODE_AUTH) {
									auth();
								} else if(mode == PA_MODE.MODE_REAUTH) {
									reAuth();
								}
								super.sessionOpened(session);
							}
							
							@Override
							public void sessionClosed(IoSession session)
									throws Exception {
								LogUtil.print(TAG, "pAsessionClosed", true);
								super.sessionClosed(session);
								// Any close, local ones included, fails pending requests and, if
								// still flagged logged in, retries login after 4 s (the reset sets
								// the count to 1, then doReAutoLogin raises it to 2).
								paSession = null;
								releaseProtocol();
								if (isLoged()) {
									resetAutoLogin();
									doReAutoLogin(false);
								}
							}
							
							@Override
							public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
								LogUtil.print(TAG, "pasessionIdle:" + status.toString(), true);
								super.sessionIdle(session, status);
							}

							@Override
							public void inputClosed(IoSession session) throws Exception {
								LogUtil.print(TAG, "painputClosed:" , true);
								super.inputClosed(session);
							}

							@Override
							public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
								LogUtil.print(TAG, LogUtil.exceptionDetail(cause), true);
								// Treated as a non-login failure: state drops to UNCONNECTED but
								// the logged-in flag stays, so a retry follows after 4 s.
								doHandleException(false, EXCEPTION_REASON.EXCEPTION_UNKNOWN);
								if ( isLoged() ) {
									resetAutoLogin();									
									doReAutoLogin(false);
								}
								super.exceptionCaught(session, cause);
							}

							@Override
							public void messageReceived(IoSession session, Object message) throws Exception {
								LogUtil.print(TAG, "pAmessageReceived", true);
								SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
								// Every received message refreshes the timestamp that
								// inReValidateDuration checks.
								sp.edit().putLong(LAST_INTERACT_TIMESTAMP, DateUtil.currentTime()).commit();
								
								IoBuffer data = (IoBuffer) message;
								ByteBuffer bf = data.buf();
								
								LogUtil.print(TAG, "limit: " + bf.limit() + "; remain:" + bf.remaining(), true);
								
								combainPacket(bf);
								LogUtil.print(TAG, "pAmessageReceived 2", true);
								
								super.messageReceived(session, message);
							}

							/*
							 * messageReceived所收到的包可能存在以下几种情况
							 * 1.收到的包是一个完整的包
							 * 2.收到的数据大于一个包
							 * 3.收到的包小于一个包
							 * 因此封包的逻辑是这样：
							 * 1.有缓存先将缓存取出
							 * 2.解析包头以及包体长度，收到的包的长度an
							 * 3.判断收到的包，如果收到的包为完整的包，直接进行存储；如果收到的数据大于一个包，
							 * 则截取需要的包大小[0, bn)存储，剩余数据重新处理（重复第2步操作）；如果收到的包
							 * 小于一个包，用缓存ByteBuffer补齐收到的包，等待，待包齐全之后存储
							 * 4.释放内存缓存，buffer = null;
							 * */
							private void combainPacket(ByteBuffer in) {
								// Example: 25 bytes arrive with a length field of 0x3009, so len
								// is 9 + 2 = 11; 11 bytes are queued and the other 14 are
								// processed again. If only 6 of 11 arrive they stay in buffer and
								// the next message is merged in front of nothing else and parsed
								// from the start. Data that fails validateHead with no buffer is
								// discarded whole.
								int receivedLen = in.remaining();
								if(buffer == null) {
									if(!validateHead(in)) {//无效的报文
										return;
									}
									
									in.mark();
									int len = getLen(in);
									// The header length excludes its own 2-byte field, which is
									// added back to compare with the raw byte count.
									len += 2;
									in.reset();
									LogUtil.print(TAG, String.format(Locale.getDefault(), 
											"ReceivedLength:%d, PackageLength:%d", receivedLen, len), true);
									if(len == receivedLen) {//一个完整的整包
										LogUtil.print(TAG, "1 正好是一个完整的包", true);
										byte[] tData = new byte[len];
										in.get(tData);
										
										storeDataToHandle(tData);
									} else if(len < receivedLen) {//收到多于一个包
										LogUtil.print(TAG, "2 大于一个包", true);
										byte[] tData = new byte[len];
										in.get(tData);
										
										storeDataToHandle(tData);
										//处理剩下的包
										byte[] tData2 = new byte[receivedLen - len];
										in.get(tData2);
										
										combainPacket(ByteBuffer.wrap(tData2));
									} else if(len > receivedLen) {//收到少部分包
										LogUtil.print(TAG, "3 小于一个包", true);
										byte[] tData2 = new byte[receivedLen];
										in.get(tData2);
										
										buffer = ByteBuffer.wrap(tData2);
									}
								} else {//有缓存
									LogUtil.print(TAG, "4 有缓存", true);
									// The cached partial packet is copied first and the new bytes
									// after it, so the merged buffer reads in arrival order.
									ByteBuffer t = ByteBuffer.allocate(buffer.remaining() + in.remaining());
									byte[] tData = new byte[buffer.remaining()];
									buffer.get(tData);
									t.put(tData);
									
									tData = null;
									buffer = null;
									
									tData = new byte[in.remaining()];
									in.get(tData);
									t.put(tData);
									
									// clear() resets position to 0 and limit to capacity, so the
									// recursive call reads the merged bytes from the beginning.
									t.clear();
									
									combainPacket(t);
								}
							}
							
							@Override
							public void messageSent(IoSession session, Object message) throws Exception {
								LogUtil.print(TAG, "pAmessageSent", true);
								super.messageSent(session, message);
							}
							
						});
						
						String strIP = sp.getString(SHARE_KEY_PASERVERIP, "");
						// A missing port defaults to "0".
						int port = Integer.parseInt(sp.getString(SHARE_KEY_PASERVERPORT, "0"));
						ConnectFuture connFuture = paConnector.connect(
								new InetSocketAddress(strIP, port));
						LogUtil.d(TAG, "ip =" + strIP + " port =" + port);
						connFuture.awaitUninterruptibly();
						connectedSession = connFuture.getSession();
						paSession = connectedSession;
						// The 4096-byte read cap means larger packets arrive over several
						// messageReceived calls and depend on combainPacket to be reassembled.
						connectedSession.getConfig().setMaxReadBufferSize(4096);
					} catch (Exception e) {
						LogUtil.print(TAG, LogUtil.exceptionDetail(e), true);
						paSession = null;
						if (paConnector != null) {
							paConnector.dispose();
						}	
						
						// On connect failure the login callback gets -114; when that callback is
						// mLoginCallback it closes state and schedules another retry.
						if(mServiceLoginCallback != null) {
							mServiceLoginCallback.callback((byte) -114, null);
						}
						return;
					}
				}
				
				try {
					// The wait happens outside paLock, so later createPaSession calls can enter
					// and reuse paSession while this thread waits.
					connectedSession.getCloseFuture().awaitUninterruptibly();
					paSession = null;
				} catch (Exception e) {
					// Only reached if waiting itself throws; it tears down and retries the same
					// way sessionClosed does.
					releaseProtocol();
					if (isLoged()) {
						resetAutoLogin();
						doReAutoLogin(false);						
					}
					
					LogUtil.print(TAG, LogUtil.exceptionDetail(e), true);
				} finally {
					if (paConnector != null) {
						paConnector.dispose();
					}
				}
			}
		}).start();
	}
	
	/**
	 * 存储处理的报文信息
	 */
	private void storeDataToHandle(byte[] data) {
		// Called from both the validate and PA I/O threads; notify is sent only when HandlerThread
		// has flagged that it is waiting.
		synchronized (dataToHandle) {
			dataToHandle.add(data);
			
			if(handleWait) {//唤醒
				dataToHandle.notify();
			}
		}
	}

	/**
	 * 清空PA服务器的地址
	 */
	private void clearPAIP() {
		// Only the IP is blanked; the port, key and user id stay, and isPAIPEmpty tests the IP
		// alone.
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		sp.edit()
		.putString(SHARE_KEY_PASERVERIP, "")
		.commit();		
	}
	
	/**
	 * Part of the asyncLogin fast-path test; true also before the first successful validate.
	 */
	private boolean isPAIPEmpty() {
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		return TextUtils.isEmpty(sp.getString(SHARE_KEY_PASERVERIP, ""));
	}
	
	/**
	 * Sends module 96 command 1 on paSession with the MD5 of the stored password, device and
	 * network details, the friend timestamp and the client configuration; getKey encrypts it with
	 * the validate key and the reply reaches handleAuthResponse. paSession must be set before this
	 * runs.
	 */
	private void auth() {
		LogUtil.d(TAG, "auth");
		RequestParam requestParam = new RequestParam((byte) 96, (byte) 1);
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		StringBuffer requestBody = new StringBuffer();
		requestBody.append(XmlUtil.createNodePre("r"));
		requestBody.append(XmlUtil.createNode("w", CharacterUtil.md5Encode(sp.getString(SHARE_KEY_PASSWORD, ""))));
		requestBody.append(XmlUtil.createNode("d", DeviceHelper.getDeviceNumber(context)));
		requestBody.append(XmlUtil.createCDATANode("n", String.valueOf(DeviceHelper.getNetworkType(context))));
		requestBody.append(XmlUtil.createNode("i", DeviceHelper.getLocalIp()));
		requestBody.append(XmlUtil.createNode("s", DeviceHelper.getSimCardNumber(context)));
		requestBody.append(XmlUtil.createNode("m", DeviceHelper.getMacAddress(context)));
		requestBody.append(XmlUtil.createNode("t", DeviceHelper.getModel()));
		requestBody.append(XmlUtil.createNode("f", sp.getString(SHARE_KEY_F_TIMESTAMP, "")));
		requestBody.append(XmlUtil.createNode("p", sp.getString(SHARE_KEY_PRODUCTID, "")));
		requestBody.append(XmlUtil.createNode("h", sp.getString(SHARE_KEY_MAINVERSION, "")));
		requestBody.append(XmlUtil.createNode("o", sp.getString(SHARE_KEY_SUBVERSION, "")));
		requestBody.append(XmlUtil.createNode("c", sp.getString(SHARE_KEY_CLIENTTYPE, "")));
		requestBody.append(XmlUtil.createNodeSuf("r"));
		
		// 请求体含有密码摘要，不写入日志
		LogUtil.d(TAG, "requestBody length =" + requestBody.length());
		requestParam.setRequestBody(requestBody.toString());
		doSendRequest(paSession, requestParam, this);
	}
	
	void setStatus(PROTOCOL_STATE newState, EXCEPTION_REASON reason) {
		synchronized (stateLock) {
			// Repeating the current state returns at once, so the listener sees each change only
			// once and the alarm is not re-armed.
			if (newState == curState) {
				return;
			}
			
			curState = newState;
			// Entering either connected state registers the heartbeat receiver and arms the alarm;
			// any other state removes both.
			if(curState == PROTOCOL_STATE.STATE_WIFI_CONNECTED || curState == PROTOCOL_STATE.STATE_MOBILE_CONNECTED) {
				registBroadcast();
				startHeatbeatAlarm();
			} else {
				unregistBroadcast();
				cancelHeartbeatAlarm();
			}
			
			// The listener runs on the calling thread while stateLock is held.
			if (eventListener != null) {
				eventListener.onEvent(newState, reason);
			}
		}
	}

	/**
	 * Module 96 command 5 carries only the password digest; the reply reaches
	 * handleReAuthResponse.
	 */
	private void reAuth() {
		LogUtil.d(TAG, "reAuth");
		RequestParam requestParam = new RequestParam((byte) 96, (byte) 5);
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		StringBuffer requestBody = new StringBuffer();
		requestBody.append(XmlUtil.createNodePre("r"));
		requestBody.append(XmlUtil.createNode("w", CharacterUtil.md5Encode(sp.getString(SHARE_KEY_PASSWORD, ""))));
		requestBody.append(XmlUtil.createNodeSuf("r"));
		// 请求体含有密码摘要，不写入日志
		LogUtil.d(TAG, "requestBody length =" + requestBody.length());
		requestParam.setRequestBody(requestBody.toString());
		doSendRequest(paSession, requestParam, this);
	}
	
	/**
	 * 根据当前协议状态获得对应的状态处理器
	 */
	private StateHandler getHandler() {
		// A new handler object is built on each call; STATE_EXCEPTION and any other unlisted state
		// map to ExceptionHandler.
		synchronized (stateLock) {
			switch (curState) {
			case STATE_UNCONNECTED:
				return new UnconnectHandler();
			case STATE_MOBILE_CONNECTING:
				return new MobileConnectingHandler();
			case STATE_WIFI_CONNECTING:
				return new WifiConnectingHandler();
			case STATE_MOBILE_CONNECTED:
				return new MobileConnectHandler();
			case STATE_WIFI_CONNECTED:
				return new WifiConnectHandler();
			default:
				return new ExceptionHandler();
			}
		}
	}
	
	/**
	 * Drives automatic login: it is passed to doReAutoLogin's asyncLogin and to the handler's
	 * onConnect, and decides from each result code whether to retry, re-validate, re-authenticate
	 * or stop.
	 */
	LoginCallback mLoginCallback = new LoginCallback() {
		
		@Override
		public void callback(byte resultCode, VersionInfo versionInfo) {
			switch(resultCode) {
			case 0:
				// A successful result ends here unless the version info demands upgrade indicator
				// 2, which becomes a force-update login exception.
				if ( versionInfo == null || versionInfo.getUpgradeIndicator() != 2) {
					break;
				}
				
				// 提示用户进行强制升级
				setCurrentVersionInfo(versionInfo);
				doHandleException(true, EXCEPTION_REASON.EXCEPTION_FORCE_UPDATE);
				break;
			// -113 comes from TimerThread timeouts and -114 from connection failures or cleared
			// requests; since reloginCount is not reset on this path, each consecutive failure
			// doubles the wait.
			case -113:
			case -114:
				closePaSession();
				setStatus(PROTOCOL_STATE.STATE_UNCONNECTED, EXCEPTION_REASON.EXCEPTION_UNKNOWN);
				
				// Only a timeout clears the PA address, so the next asyncLogin goes through
				// validate again instead of the fast path.
				if ( resultCode == -113 ) {
					// 清空原有的PA服务器地址
					clearPAIP();
				}
				
				doReAutoLogin(false);
				break;
			// Codes 1, 3 and 2 restart at validate, auth and reAuth respectively; auth and reAuth
			// write on the current paSession.
			case 1:
				resetAutoLogin();
				validate();
				break;
			case 3:
				resetAutoLogin();
				auth();
				break;
			case 2:
				resetAutoLogin();
				reAuth();
				break;
			default:
				// Any other code, including 7 for an unparsable reply, is a login exception that
				// clears the logged-in flag and stops retries; 6 and 8 map to the user-missing and
				// wrong-password reasons.
				resetAutoLogin();
				EXCEPTION_REASON reason = EXCEPTION_REASON.EXCEPTION_UNKNOWN;
				if ( resultCode == 6 ) {
					reason = EXCEPTION_REASON.EXCEPTION_USER_NOT_EXIST;
				} else if ( resultCode == 8 ) { 
					reason = EXCEPTION_REASON.EXCEPTION_PASSWORD_ERROR;
				}
				
				doHandleException(true, reason);
				break;
			}
		}
	};
	
	@Override
	public void asyncLogout(final LogoutCallback callback) {
		// 如果PA连接存在，先发送登出请求
		if ( paSession != null ) {
			// Logout uses module 96 command 2 and is sent with no callback, so it is neither
			// tracked nor timed out.
			RequestParam param = new RequestParam((byte) 96, (byte) 2);
			SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
			StringBuffer body = new StringBuffer();
			body.append(XmlUtil.createNodePre("r"));
			body.append(XmlUtil.createNode("k", sp.getString(SHARE_KEY_KEY, "")));
			body.append(XmlUtil.createNodeSuf("r"));
			param.setRequestBody(body.toString());
			doSendRequest(paSession, param, null);
		}
		
		// The teardown runs 500 ms later, giving the logout write that long before releaseProtocol
		// closes the session; a new Timer is created on each call.
		Timer logoutTimer = new Timer();
		logoutTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				setLoged(false);
				resetAutoLogin();
				releaseProtocol();
				if ( callback != null ) {
					callback.callback();					
				}
			}
		}, 500);
	}
	
	/**
	 * @param param 请求参数
	 * @param callback 请求的回调函数
	 */
	@Override
	public int asyncRequest(RequestParam param, IRequestCallback callback) {
		// Returns -1 when no PA session exists, otherwise the tracking key from doSendRequest (0
		// with a null callback); the login state is not checked, so a request can go out before
		// auth completes.
		if(paSession == null) {
			return -1;
		}
		
		return doSendRequest(paSession, param, callback);
	}
	
	/**
	 * Each call opens its own connection and, through createCaSession, first fails all pending
	 * requests with -114.
	 */
	@Override
	public void asyncCARequest(RequestParam param, IRequestCallback callback) {
		createCaSession(param, callback);
	}

	@Override
	public void registPushCallback(PushCallback callback) {
		this.pushCallback = callback;
	}

	/**
	 * Ignored unless the logged-in flag is set; with network on, the handler for the current state
	 * gets the stored credentials and mLoginCallback, and with network off releaseProtocol already
	 * leaves the state UNCONNECTED, so the following setStatus call returns without effect.
	 */
	@Override
	public void setNetStatus(boolean isNetOn) {
		if(isLoged()) {
			resetAutoLogin();
			if(isNetOn) {
				SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
				getHandler().onConnect(sp.getString(SHARE_KEY_USERNAME, ""), sp.getString(SHARE_KEY_PASSWORD, ""),
						DeviceHelper.getNetworkType(context), mLoginCallback, this);
			} else {
				releaseProtocol();
				setStatus(PROTOCOL_STATE.STATE_UNCONNECTED, EXCEPTION_REASON.EXCEPTION_UNKNOWN);
			}
		}
	}

	@Override
	public void setEventListener(EventListener listener) {
		this.eventListener = listener;
	}

	/**
	 * This object is the callback for validate, auth, reAuth and heartbeat requests; replies for
	 * any other module or command are ignored.
	 */
	@Override
	public void callback(ResponseParam responseParam) {
		byte moduleId = responseParam.getModuleId();
		if(moduleId == 101) {
			byte commondId = responseParam.getCommondId();
			if(commondId == 1 ) {
				handleValidateResponse(responseParam);
			}
		} else if(moduleId == 96) {
			byte commondId = responseParam.getCommondId();
			if(commondId == 1 ) {
				handleAuthResponse(responseParam);
			} else if(commondId == 5) {
				handleReAuthResponse(responseParam);
			} else if(commondId == 3) {
				//心跳回复无需处理
			}
		}
	}

	
	private void handleReAuthResponse(ResponseParam responseParam) {
		if(responseParam.getRspCode() == 0) {
			setLoged(true);//记录登陆成功的状态
			int netType = DeviceHelper.getNetworkType(context);
			setStatus(netType == 1 ? 
					PROTOCOL_STATE.STATE_MOBILE_CONNECTED : PROTOCOL_STATE.STATE_WIFI_CONNECTED, EXCEPTION_REASON.EXCEPTION_UNKNOWN);
			if(mServiceLoginCallback != null) {
				mServiceLoginCallback.callback((byte) 0, null);
			}
		} else {
			// On failure a full auth is sent on the same session, and the failing code is also
			// passed to the login callback.
			auth();//重连认证失败后重新认证
			if(mServiceLoginCallback != null) {
				mServiceLoginCallback.callback(responseParam.getRspCode(), null);
			}
		}
	}

	private void handleAuthResponse(ResponseParam responseParam) {
		if(responseParam.getRspCode() == 0) {
			String key = AuthParser.parseAuthResponse(responseParam.getReceiveBody());
			// A successful status without a parsable key is reported as code 7 and leaves the
			// logged-in flag and state unchanged.
			if(key == null) {
				if(mServiceLoginCallback != null) {
					mServiceLoginCallback.callback((byte) 7, null);//key解析失败
				}
				
				return;
			}
			
			setLoged(true);//记录登陆成功的状态
			
			SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
			// The new key replaces the seed value and encrypts every later packet except validate
			// and auth ones.
			sp.edit().putString(SHARE_KEY_KEY, key).commit();
			
			int netType = DeviceHelper.getNetworkType(context);
			setStatus(netType == 1 ? 
					PROTOCOL_STATE.STATE_MOBILE_CONNECTED : PROTOCOL_STATE.STATE_WIFI_CONNECTED, EXCEPTION_REASON.EXCEPTION_UNKNOWN);
			
			if(mServiceLoginCallback != null) {
				mServiceLoginCallback.callback((byte) 0, null);
			}
		} else {
			
			if(mServiceLoginCallback != null) {
				mServiceLoginCallback.callback(responseParam.getRspCode(), null);
			}
		}
	}

	private void handleValidateResponse(ResponseParam responseParam) {
		if(responseParam.getRspCode() == 0) {
			ValidateRspEntity validateRspEntity = ValidateParser.parseValiateRsp(responseParam.getReceiveBody());
			if(validateRspEntity == null) {
				if(mServiceLoginCallback != null) {
					mServiceLoginCallback.callback((byte) 7, null);
				}
				return;
			}
			
			// Any non-zero indicator records the version info for getCurrentVersionInfo.
			if(validateRspEntity.getUpgradeIndicator() != 0) {
				setCurrentVersionInfo(validateRspEntity);
			}
			
			// Indicator 2 stops the login: the callback gets 0 with the version info and no PA
			// connection is made; mLoginCallback turns that into a force-update exception.
			if ( validateRspEntity.getUpgradeIndicator() == 2 ) {
				if ( mServiceLoginCallback != null ) {
					mServiceLoginCallback.callback((byte) 0, validateRspEntity.versionInfo());
				}
				return;
			}
			
			SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
			// The PA address, validate key and assigned user id are stored before createPaSession
			// because the connect, the auth body and the packet header read them from preferences.
			sp.edit().putString(SHARE_KEY_PASERVERIP, validateRspEntity.getPaIp())
			.putString(SHARE_KEY_PASERVERPORT, validateRspEntity.getPaPort())
			.putString(SHARE_KEY_PKEY, validateRspEntity.getKey())
			.putInt(SHARE_KEY_USER_ID, validateRspEntity.getUserId()).commit();
			
			createPaSession(PA_MODE.MODE_AUTH);
		} else {
			// 返回错误代码
			if(mServiceLoginCallback != null) {
				mServiceLoginCallback.callback(responseParam.getRspCode(), null);
			}
		}
	}

	@Override
	public synchronized void doReAutoLogin(boolean isImmediate) {
		if ( isImmediate == true ) {
			reloginCount = 0;
		} else {
			reloginCount++;
		}
		
		// Only one retry is ever scheduled; a pending one is cancelled and replaced.
		if ( reloginTimer != null ) {
			reloginTimer.cancel();
			reloginTimer = null;
		}
		
		// Delay is 2^reloginCount seconds: immediate gives 2^0 = 1 s, and after resetAutoLogin a
		// non-immediate call gives 2^2 = 4 s, then 8, 16 and so on; the retry calls asyncLogin
		// with the stored credentials and mLoginCallback, so its outcome comes back here.
		reloginTimer = new Timer();
		
		/*
		 * 延迟2^reloginCount秒之后重新登陆
		 */
		reloginTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
				asyncLogin(sp.getString(SHARE_KEY_USERNAME, ""), 
						sp.getString(SHARE_KEY_PASSWORD, ""), mLoginCallback);				
			}
		}, (long) Math.pow(2, reloginCount) * 1000);
	}
	
	/**
	 * Cancels any scheduled retry and restarts the backoff, so the next non-immediate retry waits
	 * 4 s.
	 */
	private synchronized void resetAutoLogin() {
		this.reloginCount = 1;
		if ( reloginTimer != null ) {
			reloginTimer.cancel();
		}
		reloginTimer = null;
	}

	/**
	 * releaseProtocol already sets UNCONNECTED, so for login exceptions the listener sees
	 * UNCONNECTED and then EXCEPTION; non-login failures keep the logged-in flag so callers may
	 * retry.
	 */
	private void doHandleException(boolean isLoginException, EXCEPTION_REASON reason) {
		releaseProtocol();
		if ( isLoginException == true ) {
			resetAutoLogin();
			setLoged(false);
		}
		
		setStatus(isLoginException == true ? PROTOCOL_STATE.STATE_EXCEPTION : PROTOCOL_STATE.STATE_UNCONNECTED, reason);
	}
	
	/**
	 * 请求或读取协议的运行状态
	 */
	@Override
	public PROTOCOL_STATE getProtocolStatus() {
		synchronized (stateLock) {
			return curState;
		}
	}

	@Override
	public boolean getLoginStatus() {
		return isLoged();
	}

	/**
	 * TCP协议监测到网络情况良好，但不能保证在应用层是一直通畅的，为了保证双方保持长连接状态，我们通过每3分钟发送一次心跳来保证连接状态。
	 */
	private void sendHeartBeat() {
		// The heartbeat (96/3) is tracked like any request, so its timeout is not login-related
		// and makes TimerThread drop the connection and retry after 1 s; the alarm is one-shot and
		// is re-armed here for the next beat.
		if ( paSession != null ) {
			RequestParam param = new RequestParam((byte) 96, (byte) 3);
			doSendRequest(paSession, param, this);
			startHeatbeatAlarm();
		}
	}
	
	/**
	 * Synchronized and guarded by hbReceiver, so repeated calls register only one receiver.
	 */
	private synchronized void registBroadcast() {
		if (hbReceiver != null) {
			return;
		}
		hbReceiver = new HeartbeatBroadcast();
		IntentFilter filter = new IntentFilter(ACTION_HB);
		context.registerReceiver(hbReceiver, filter);
	}
	
	private synchronized void unregistBroadcast() {
		if(hbReceiver != null) {
			context.unregisterReceiver(hbReceiver);
			hbReceiver = null;
		}
	}
	
	/**
	 * 定时器线程，该线程负责检测请求是否超时
	 *
	 */
	class TimerThread extends Thread {
		
		private boolean running = true;

		@Override
		public void run() {
			// Wakes roughly every 950 ms and ages each pending request; with nothing pending it
			// parks on requests until doSendRequest notifies.
			while(running) {
				try {
					Thread.sleep(950);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				synchronized (requests) {
					if(requests.isEmpty()) {//如果无定时任务，等待，以节约资源
						try {
							timerWait = true;
							LogUtil.print(TAG, "Timer wait================", true);
							requests.wait();
						} catch (InterruptedException e) {
							LogUtil.print(TAG, LogUtil.exceptionDetail(e), true);
							e.printStackTrace();
						}
					}
					
					LogUtil.print(TAG, "Timer run================", true);
					timerWait = false;
					
					List<Integer> tempIs = new ArrayList<Integer>();
					Set<Integer> keys = requests.keySet();
					for (Iterator<Integer> iterator = keys.iterator(); iterator.hasNext();) {
						Integer key = iterator.next();
						RequestParam param = requests.get(key);
						// When addRequestTime returns true the request counts as expired: its
						// callback is removed and called with -113 and the request sequence.
						if(param.addRequestTime()) {
							tempIs.add(key);
							
							IRequestCallback callback = callbacks.remove(key);
							if(callback != null) {
								LogUtil.print(NetProtocolImpl.this.getClass().getName(), param.timeoutDesc(), true);
								ResponseParam responseParam = 
										new ResponseParam((byte) -113, param.getModuleId(), param.getCommondId());
								responseParam.setRequestSequence(param.getReq());
								callback.callback(responseParam);
							}
							
							// Expiry of validate (101), auth (96/1) or reAuth (96/5) only reports
							// -113, which mLoginCallback turns into a retry; the connection stays
							// up.
							if(param.getModuleId() == 101 || (param.getModuleId() == 96 && 
									(param.getCommondId() == 1 || param.getCommondId() == 5))) {
								//登陆相关的请求超时，不释放连接
								continue;
							}
							
							// Any other expiry drops the connection, failing all remaining
							// requests with -114 and emptying both maps, then schedules a 1 s
							// relogin; the loop breaks because the map it iterates was just
							// cleared.
							releaseProtocol();
							if ( isLoged() ) {
								doReAutoLogin(true);
							}
							
							break;
						}
					}
					
					// Expired keys are removed after the loop rather than during iteration; after
					// the break above the maps are already empty.
					for(int i = 0; i < tempIs.size(); i++) {
						requests.remove(tempIs.get(i));
					}					
				}
			}
		}
	}	
	
	/**
	 * Arms a single RTC_WAKEUP alarm (2 + 1) minutes = 180,000 ms ahead that broadcasts ACTION_HB;
	 * the same intent and request code 0 let cancelHeartbeatAlarm match and drop a previous one
	 * first.
	 */
	private void startHeatbeatAlarm() {
		cancelHeartbeatAlarm();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_HB), 0);
		am.set(AlarmManager.RTC_WAKEUP, DateUtil.currentTime() + (DEFAULT_DURATION + 1) * 60 * 1000, pendingIntent);
	}
	
	private void cancelHeartbeatAlarm() {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_HB), 0);
		am.cancel(pendingIntent);
	}
	
	/**
	 * Sends a heartbeat only in a connected state; otherwise the alarm is not re-armed, and beats
	 * resume only when setStatus enters a connected state again.
	 */
	class HeartbeatBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			boolean connected;
			synchronized (stateLock) {
				connected = curState == PROTOCOL_STATE.STATE_MOBILE_CONNECTED || curState == PROTOCOL_STATE.STATE_WIFI_CONNECTED;
			}
			if(connected) {
				sendHeartBeat();
			}
		}
	}

	/**
	 * Only the stored password changes; the current session is untouched, the next auth or reAuth
	 * sends its digest, and the asyncLogin fast path compares against it.
	 */
	@Override
	public void setPassword(String password) {
		// 更新本地密码
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		sp.edit().putString(SHARE_KEY_PASSWORD, password).commit();
	}
}
