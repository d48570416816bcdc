/*
 * Runs a login and request protocol over Apache MINA TCP connections and keeps its persistent
 * state in a private SharedPreferences file. Login first sends a validate request (module 0x65)
 * over a one-shot CA connection. Its reply stores the PA server address, a key and a user id, and
 * then a long-lived PA connection is opened, on which auth or reAuth is sent, followed by ordinary
 * requests and heartbeats. Bytes received on the PA connection are reassembled into whole packets
 * and queued in dataToHandle. HandlerThread drains that queue, matching responses to pending
 * entries in requests/callbacks by module, command and sequence, or passing pushes on. TimerThread
 * ages those pending entries and fails them on timeout, while failures schedule relogins with
 * exponential backoff.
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
import com.lanmenix.networkbase.protocol.parser.AuthParser;
import com.lanmenix.networkbase.protocol.parser.ValidateParser;
import com.lanmenix.util.CharacterUtil;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.DeviceHelper;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.XmlUtil;

import java.net.InetSocketAddress;
import java.nio.Buffer;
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

public class NetProtocolNativeImpl implements NetProtocol, IRequestCallback {
	
	/**
	 * The tag is the interface's simple name, so log lines show NetProtocol rather than this
	 * class.
	 */
	private static final String TAG = NetProtocol.class.getSimpleName();
	
	/**
	 * Broadcast action fired by the heartbeat alarm; set and cancel build the same Intent so the
	 * PendingIntent lookup matches.
	 */
	private static final String ACTION_HB = "com.dravivan.netprotocol.action_hb";
	/**
	 * 30 minutes in milliseconds; inReValidateDuration compares the age of the last PA message
	 * against it to choose reAuth over auth.
	 */
	private static final long TOKEN_INVALIDATE_TIME = 30 * 60 * 1000;
	/**
	 * Base of the relogin backoff: the delay is DEFAULT_DURATION to the power reloginCount, in
	 * seconds.
	 */
	private static final int DEFAULT_DURATION = 2;
	
	/**
	 * First sequence given per module, and the value sequences wrap back to after Byte.MAX_VALUE,
	 * so each module cycles through the 246 values from -118 to 127.
	 */
	public  static final byte REQ_START = -118;
	
	/**
	 * Name of the SharedPreferences file that every key below is read from and written to.
	 */
	public static final String SHARE_NAME_PROTOCOL = "SHARE_NAME_PROTOCOL";
	public static final String SHARE_KEY_USER_ID = "SHARE_KEY_USER_ID";
	private static final String SHARE_KEY_SUBVERSION = "SHARE_KEY_SUBVERSION";
	private static final String SHARE_KEY_SERVERIP = "SHARE_KEY_SERVERIP";
	private static final String SHARE_KEY_SERVERPORT = "SHARE_KEY_SERVERPORT";
	private static final String SHARE_KEY_CLIENTTYPE = "SHARE_KEY_CLIENTTYPE";
	private static final String SHARE_KEY_PRODUCTID = "SHARE_KEY_PRODUCTID";
	private static final String SHARE_KEY_MAINVERSION = "SHARE_KEY_MAINVERSION";
	private static final String SHARE_KEY_PKEY = "SHARE_KEY_PKEY";
	private static final String SHARE_KEY_KEY = "SHARE_KEY_KEY";
	private static final String SHARE_KEY_PASSWORD = "SHARE_KEY_PASSWORD";
	private static final String SHARE_KEY_LOGED = "SHARE_KEY_LOGED";
	private static final String SHARE_KEY_PASERVERIP = "SHARE_KEY_PASERVERIP";
	private static final String SHARE_KEY_PASERVERPORT = "SHARE_KEY_PASERVERPORT";
	private static final String LAST_INTERACT_TIMESTAMP = "LAST_INTERACT_TIMESTAMP";
	private static final String SHARE_KEY_F_TIMESTAMP = "SHARE_KEY_F_TIMESTAMP";
	private static final String SHARE_KEY_USERNAME = "SHARE_KEY_USERNAME";
	
	private static final int HEAD_LEN = 8;
	
	private Context context = null;
	
	/**
	 * Native encoder/decoder used by createSendData and parseReceiveData to build outgoing packets
	 * and to parse incoming heads and bodies.
	 */
	private NativeDecoder decoder;
	private VersionInfo mCurrentVersionInfo;
	
	/**
	 * The live PA connection, or null when none exists; it is written by the connect thread and by
	 * MINA callbacks, and asyncRequest returns -1 while it is null.
	 */
	private IoSession paSession = null;
	
	private TimerThread timerThread = null;
	private HandlerThread handleThread = null;
	private Timer reloginTimer = null;
	
	/**
	 * Current connection state; it is read and written only under stateLock.
	 */
	private StateHandler.PROTOCOL_STATE curState = StateHandler.PROTOCOL_STATE.STATE_UNCONNECTED;
	private byte[] stateLock = new byte[0];
	
	/**
	 * Pending requests and their callbacks, keyed by the int packed from module id, command id and
	 * sequence; both maps are changed under synchronized(requests), whose monitor TimerThread also
	 * waits on.
	 */
	private Map<Integer, RequestParam> requests = new ConcurrentHashMap<Integer, RequestParam>();
	private Map<Integer, IRequestCallback> callbacks = new ConcurrentHashMap<Integer, IRequestCallback>();
	
	/**
	 * Last sequence issued for each module id, maintained by getSendReq.
	 */
	private Map<Byte, Byte> reqPool = new ConcurrentHashMap<Byte, Byte>();
	
	private PushCallback pushCallback = null;
	private EventListener eventListener = null;
	
	/**
	 * Receives the outcome of the validate/auth/reAuth chain started by the latest asyncLogin.
	 */
	private LoginCallback mServiceLoginCallback = null;
	
	/**
	 * paLock serialises PA connect attempts; sendLock keeps packet encoding and the socket write
	 * of one request together.
	 */
	private byte[] paLock = new byte[0];
	private byte[] sendLock = new byte[0];
	
	/**
	 * Complete packets waiting for HandlerThread; its monitor pairs with wait/notify in
	 * storeDataToHandle.
	 */
	private List<byte[]> dataToHandle = new ArrayList<byte[]>();
	
	/**
	 * handleWait and timerWait are true while HandlerThread or TimerThread is blocked in wait(),
	 * so producers call notify only then; each flag is touched only under its own monitor.
	 */
	private boolean handleWait = false;
	private boolean timerWait = false;
	
	/**
	 * Both worker threads start here and run for the life of the object, before initProtocol has
	 * stored any server address.
	 */
	public NetProtocolNativeImpl(Context context) {
		
		LogUtil.print(TAG, "init NetProtocolNativeImpl", true);
		decoder = new NativeDecoder();
		this.context = context;
		timerThread = new TimerThread();
		timerThread.start();
		
		handleThread = new HandlerThread();
		handleThread.start();
	}
	
	@Override
	public void initProtocol(String productId, String mainVersion,
			String subVersion, String clientType, String serverIp,
			String serverPort) {
		
		// commit() writes synchronously, so the values are readable as soon as this returns.
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		sp.edit().putString(SHARE_KEY_PRODUCTID, productId)
			.putString(SHARE_KEY_MAINVERSION, mainVersion)
			.putString(SHARE_KEY_SUBVERSION, subVersion)
			.putString(SHARE_KEY_CLIENTTYPE, clientType)
			.putString(SHARE_KEY_SERVERIP, serverIp)
			.putString(SHARE_KEY_SERVERPORT, serverPort)
			.commit();
		
		// Drops any pending relogin timer and resets the backoff count to 1.
		resetAutoLogin();
	}
	
	@Override
	public void storeFriendTimestamp(String friendTimestamp) {
		
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		sp.edit().putString(SHARE_KEY_F_TIMESTAMP, friendTimestamp).commit();
	}
	
	@Override
	public void releaseProtocol() {
		
		// Pending callbacks are failed first, then the PA socket is closed, then the state becomes
		// unconnected, which also stops the heartbeat.
		clearCallback();
		closePaSession();
		setStatus(StateHandler.PROTOCOL_STATE.STATE_UNCONNECTED, StateHandler.EXCEPTION_REASON.EXCEPTION_UNKNOWN);		
	}
	
	/**
	 * Each pending request that still has a callback gets a synthetic response with code -114
	 * carrying the request's own sequence; then both maps are emptied, all under the requests lock
	 * so TimerThread and the response handler cannot interleave.
	 */
	private void clearCallback() {
		
		synchronized (requests) {			
			
			Set<Integer> keys = requests.keySet();
			Iterator<Integer> kits = keys.iterator();
			while (kits.hasNext()) {
				
				Integer key = kits.next();
				RequestParam param = requests.get(key);
				
				IRequestCallback callback = callbacks.remove(key);
				if (callback != null) {
					ResponseParam rspParam = new ResponseParam((byte) -114, param.getModuleId(), param.getCommondId());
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

	private void setCurrentVersionInfo(VersionInfo currentVersionInfo) {
		mCurrentVersionInfo = currentVersionInfo;
	}

	private void closePaSession() {
		
		if (paSession != null) {
			// close(true) closes immediately without waiting for queued writes to flush.
			paSession.close(true);
		}
		paSession = null;
	}
	
	@Override
	public void asyncLogin(String username, String password, LoginCallback callback) {
		
		// A network type of 0 is treated as no network; 1 selects the mobile states and any other
		// value the Wi-Fi states.
		int netType = DeviceHelper.getNetworkType(context);
		if (netType == 0) {
			setStatus(StateHandler.PROTOCOL_STATE.STATE_UNCONNECTED, StateHandler.EXCEPTION_REASON.EXCEPTION_UNKNOWN);
			if (callback != null) {
				callback.callback((byte) -114, null);
			}
		} else {
			
			setStatus(netType == 1 ? StateHandler.PROTOCOL_STATE.STATE_MOBILE_CONNECTING : StateHandler.PROTOCOL_STATE.STATE_WIFI_CONNECTING , StateHandler.EXCEPTION_REASON.EXCEPTION_UNKNOWN);
			
			mServiceLoginCallback = callback;
			
			SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
			
			String lastusername = sp.getString(SHARE_KEY_USERNAME, "");
			String lastpassword = sp.getString(SHARE_KEY_PASSWORD, "");
			
			// Fast path: with the same stored credentials, the logged flag set and a stored PA
			// address, validate is skipped and the PA connection is reused or reopened in
			// MODE_NONE.
			if (username.equals(lastusername) && password.equals(lastpassword) 
					&& isLoged()) {
				
				if (!isPAIPEmpty()) {
					createPaSession(PA_MODE.MODE_NONE);
					return;
				}
			}
			
			sp.edit().putString(SHARE_KEY_USERNAME, username)
				.putString(SHARE_KEY_PASSWORD, password)
				.commit();
			
			// A random id in [0, Integer.MAX_VALUE) is stored both as user id and key; getKey uses
			// it to encode the validate packet, and the validate reply later replaces the user id
			// with the server's value.
			int randomUserId = (int)(Math.random() * Integer.MAX_VALUE);
			sp.edit().putInt(SHARE_KEY_USER_ID, randomUserId).putString(SHARE_KEY_KEY, String.valueOf(randomUserId)).commit();
			
			validate();
		}
	}
	
	@Override
	public int getUid() {
		
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		// Returns 0 when no id has been stored yet.
		return sp.getInt(SHARE_KEY_USER_ID, 0);
	}
	
	private void setLoged(boolean loged) {
		
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		sp.edit().putBoolean(SHARE_KEY_LOGED, loged).commit();
	}
	
	private boolean isLoged() {
		
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		return sp.getBoolean(SHARE_KEY_LOGED, false);
	}
	
	/**
	 * Each CA request gets its own thread and connector: the request is sent once the socket
	 * opens, the reply is queued, the session is closed, and the thread waits for the close before
	 * disposing of the connector.
	 */
	private void createCaSession(final RequestParam param, final IRequestCallback callback) {
		
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// This fails every pending request, including those sent on the PA connection,
				// with code -114 before the CA connection is made.
				clearCallback();
				
				IoConnector connector = null;
				try {
					connector = new NioSocketConnector();
					connector.setConnectTimeoutMillis(5000);
					
					connector.setHandler(new IoHandlerAdapter() {
						
						@Override
						public void sessionCreated(IoSession session) throws Exception {
							
							LogUtil.print(TAG, "cAsessionCreated", true);
							super.sessionCreated(session);
						}

						@Override
						public void sessionOpened(IoSession session) throws Exception {
							
							LogUtil.print(TAG, "cAsessionOpened" + session.isConnected(), true);
							
							// Sending from sessionOpened makes sure the request is written only
							// after the connection is established.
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
							// Each received message is queued as one whole packet with no
							// reassembly, and the session is then closed so the connect thread can
							// finish.
							IoBuffer data = (IoBuffer)message;
							ByteBuffer bf = data.buf();
							byte[] tmpBuffer = new byte[bf.remaining()];
							bf.get(tmpBuffer);
							
							storeDataToHandle(tmpBuffer);
							
							session.close(false);
						}
					});
					
					SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
					// An empty or missing port string makes Integer.parseInt throw; the catch
					// below reports that through handleCAException.
					ConnectFuture future = connector.connect(new InetSocketAddress(sp.getString(SHARE_KEY_SERVERIP, ""),
							Integer.parseInt(sp.getString(SHARE_KEY_SERVERPORT, ""))));
					
					// getSession throws if the connect failed or timed out after 5000 ms, which
					// also lands in the catch.
					future.awaitUninterruptibly();
					IoSession session = future.getSession();
					
					LogUtil.print(TAG, "Success Connect CA", true);
					// Blocks this thread until the CA session closes, so the finally block
					// disposes of the connector only after the exchange.
					session.getCloseFuture().awaitUninterruptibly();
				} catch (Exception e) {

					handleCAException(param, callback);
					
					LogUtil.print(TAG, LogUtil.exceptionDetail(e), true);

				} finally {
					if (connector != null) {
						connector.dispose();
					}
				}				
			}
		});
		t.start();
	}
	
	/**
	 * Marks the protocol unconnected and gives the caller a -114 response built from the request's
	 * module and command ids.
	 */
	private void handleCAException(RequestParam param, IRequestCallback callback) {
		
		setStatus(StateHandler.PROTOCOL_STATE.STATE_UNCONNECTED, StateHandler.EXCEPTION_REASON.EXCEPTION_UNKNOWN);
		if (callback != null) {
			callback.callback(new ResponseParam((byte) -114, param.getModuleId(), param.getCommondId()));
		}
	}
	
	/**
	 * Returns the packed request key when a callback is registered, 0 when the callback is null
	 * (then no entry is kept, so no timeout applies), and -1 when encoding fails.
	 */
	private int doSendRequest(IoSession session, RequestParam param, IRequestCallback callback) {
		
		byte requestSequence = getSendReq(param.getModuleId());
		int recode = 0;
		if (callback != null) {
			synchronized(requests) {
				
				// The key packs module, command and sequence; doHandleReceiveData rebuilds the
				// same three bytes from the response head to find this entry.
				byte[] bi= new byte[]{param.getModuleId(), param.getCommondId(), requestSequence};
				int reqs = CharacterUtil.getInt(bi, true);
				
				LogUtil.d(TAG, "reqs =" + reqs);
				requests.put(reqs, param);
				callbacks.put(reqs, callback);
				
				// Wakes TimerThread if it is parked because the map was empty.
				if (timerWait) {
					requests.notify();
				}
				
				recode = reqs;
			}
		}
		
		synchronized( sendLock ) {
			
			byte[] data = createSendData(param, requestSequence);
			if (data == null) {
				
				LogUtil.print(TAG, "create send data error", true);
				recode = -1;
			} else {
				IoBuffer buffer = IoBuffer.wrap(data);
				session.write(buffer);
			}
		}
		
		return recode;
	}
	
	/**
	 * Per-module counter: the first call returns -118, later calls add one, and after 127 it wraps
	 * to -118, giving e.g. -118, -117, …, 127, -118.
	 */
	private synchronized byte getSendReq(byte moduleId) {
		
		LogUtil.d(TAG, "reqPool.size=" + reqPool.size());
		Byte lastReq = reqPool.get(moduleId);
		
		byte req = REQ_START;
		if ( lastReq == null ) {
			reqPool.put(moduleId, REQ_START);
		} else {
			if ( lastReq == Byte.MAX_VALUE ) {
				req = REQ_START;
			} else {
				req = (byte)(lastReq +1);
			}
			reqPool.put(moduleId, req);
		}
		
		return req;
	}
	
	/**
	 * Runs on HandlerThread for each complete packet: responses are matched to and removed from
	 * the pending maps, pushes go to the push callback.
	 */
	private void doHandleReceiveData(byte[] data) {
		
		Object object = parseReceiveData(data);
		if (object != null) {
			
			LogUtil.print(TAG, object.toString(), true);
			if (object instanceof ResponseParam) {
				synchronized (requests) {
					ResponseParam rsp = (ResponseParam)object;
					byte[] bi = new byte[]{rsp.getModuleId(), rsp.getCommondId(), rsp.getHeadSequence()};
					int i = CharacterUtil.getInt(bi, true);
					LogUtil.print(TAG, "remove　i =" + i, true);
					RequestParam req = requests.remove(i);
					
					if (req != null) {
						IRequestCallback cb = callbacks.remove(i);
						// The callback sees the sequence of the original RequestParam rather than
						// the one carried in the head.
						rsp.setRequestSequence(req.getReq());
						if (cb != null) {
							cb.callback(rsp);
						}
					}
					
					// For any response, matched or not, codes 1, 3 and 2 restart validate, auth or
					// reAuth, while the requests lock is still held.
					if (rsp.getRspCode() == 1) {
						
						validate();
					} else if (rsp.getRspCode() == 3) {
						auth();
					} else if (rsp.getRspCode() == 2) {						
						reAuth();
					}
				}
			} else if (object instanceof PushParam) {
				
				PushParam param = (PushParam)object;
				// Push 0x60/0x04 ends the login: the flag and relogin are cleared and the state
				// goes to exception with EXCEPTION_KICKED; releaseProtocol then sets unconnected,
				// so the listener sees both events, and the push is still forwarded below.
				if (param.getModuleId() == (byte)0x60 && param.getCommondId() == (byte)0x04) {
					setLoged(false);
					resetAutoLogin();
					setStatus(StateHandler.PROTOCOL_STATE.STATE_EXCEPTION, StateHandler.EXCEPTION_REASON.EXCEPTION_KICKED);
					releaseProtocol();
				}
				if (pushCallback != null) {
					
					pushCallback.notify(param);
				} else {
					
					LogUtil.d(TAG, "push =" + param.getPushBody());
				}
			}
		}
	}
	
	/**
	 * Builds the validate request (0x65/0x01) from the stored product, versions, client type and
	 * user name, and sends it over a new CA connection with this object as callback, so the reply
	 * reaches handleValidateResponse.
	 */
	private void validate() {
		
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		
		RequestParam requestParam = new RequestParam((byte)0x65, (byte)0x01);
		
		StringBuffer validateBody = new StringBuffer();
		
		validateBody.append(XmlUtil.createNodePre("r"));
		validateBody.append(XmlUtil.createNode("p",sp.getString(SHARE_KEY_PRODUCTID, "")));
		validateBody.append(XmlUtil.createNode("h", sp.getString(SHARE_KEY_MAINVERSION, "")));
		validateBody.append(XmlUtil.createNode("o", sp.getString(SHARE_KEY_SUBVERSION, "")));
		validateBody.append(XmlUtil.createNode("c", sp.getString(SHARE_KEY_CLIENTTYPE, "")));
		validateBody.append(XmlUtil.createNode("n", sp.getString(SHARE_KEY_USERNAME, "")));
		validateBody.append(XmlUtil.createNodeSuf("r"));
		
		requestParam.setRequestBody(validateBody.toString());
		
		asyncCARequest(requestParam, this);
	}
	
	private byte[] createSendData(RequestParam requestParam, byte requestSequence) {

		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		
		LogUtil.print(TAG, requestParam.toString(), true);
		
		LogUtil.print(TAG, "sequence ==========" + requestSequence, true);
		
		byte seq;
		// A request with status 0 is sent with its own getReq value cast to a byte instead of the
		// freshly issued sequence.
		if (requestParam.getStatus() == 0) {
			seq = (byte)requestParam.getReq();
		} else {
			seq = requestSequence;
		}
		
		LogUtil.print(TAG, String.format(Locale.getDefault(), "Request User Id: %d", sp.getInt(SHARE_KEY_USER_ID, 10000)), true);
		String body = requestParam.getRequestBody();
		
		// Returns null only when no key is available, and then no packet is built.
		String key = getKey(requestParam.getModuleId(), requestParam.getCommondId());
		if (key == null) {
			return null;
		}
		
		// The body length passed is the character count of the String.
		return decoder.CreateSendData(requestParam.getModuleId(), 
					requestParam.getCommondId(), 
					(byte)requestParam.getStatus(), 
					seq, 
					sp.getInt(SHARE_KEY_USER_ID, 10000), 
					body, 
					body != null ? body.length() : 0,
					key);
	}
	
	/**
	 * Module 0x65 is keyed by the decimal user id (default 10000), auth 0x60/0x01 by the PKEY from
	 * the validate reply, and everything else by KEY, which handleAuthResponse replaces with the
	 * server's key.
	 */
	private String getKey(byte moduleId, byte commondId) {
		
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		
		if (moduleId  == (byte) 0x65) {
			return String.valueOf(sp.getInt(SHARE_KEY_USER_ID, 10000));
		} else if (moduleId == (byte) 0x60 && commondId == 0x01) {
			return sp.getString(SHARE_KEY_PKEY, "");
		} else {
			return sp.getString(SHARE_KEY_KEY, "");
		}
	}
	
	private Object parseReceiveData(byte[] receiveData) {
		
		Object o = null;
		
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		
		// The head comes back as a byte array read in order: module, command, status, sequence,
		// then user id and body length as big-endian ints.
		byte[] heads = decoder.ParseRecvHead(receiveData, receiveData.length);
		if (heads != null && heads.length > 0) {
			
			ByteBuffer buffer = ByteBuffer.wrap(heads);
			byte moduleId = buffer.get();
			byte commondId = buffer.get();
			byte status = buffer.get();
			byte sequence = buffer.get();
			int userId = buffer.getInt();
			int length = buffer.getInt();
			
			LogUtil.print(TAG, String.format(Locale.getDefault(), "Module:0x%s, commond:0x%s, status:%d, sequence:%d, userId:%d", 
					Integer.toHexString(moduleId&0xFF), Integer.toHexString(commondId), status, sequence, userId), true);
			
			// Packets whose user id differs from the stored one are dropped and the method returns
			// null.
			if (userId == sp.getInt(SHARE_KEY_USER_ID, 10000)) {
			
				// Status 0xFF marks a push; any other status becomes the response code of a
				// ResponseParam.
				if (status == (byte) 0xFF) {
					PushParam param = new PushParam();
					o = param;
					param.setModuleId(moduleId);
					param.setCommondId(commondId);
					param.setSeq(sequence);
					byte[] bussData = decoder.ParseRecvData(getKey(moduleId, commondId),
							receiveData, length);
					
					// If the body cannot be parsed, the object is still returned without a body.
					if (bussData == null) {
						LogUtil.print(TAG, "ParseRecvData data error", true);
					} else {
						param.setPushBody(new String(bussData));
					}
				} else {
					ResponseParam responseParam = new ResponseParam(status, moduleId, commondId);
					responseParam.setHeadSequence(sequence);
					byte[] bussData = decoder.ParseRecvData(getKey(moduleId, commondId),
							receiveData, length);
					if (bussData == null) {
						LogUtil.print(TAG, "ParseRecvData data error", true);
					} else {
						responseParam.setReceiveBody(new String(bussData));
					}
					o = responseParam;
				}
			}
		}
		
		return o;
	}
	
	/**
	 * Reads the 16-bit length word and keeps its low 12 bits, e.g. bytes 0x30 0x1A give 0x01A =
	 * 26; with only one byte left it returns 0x7FFFFFFD so that len + 2 is Integer.MAX_VALUE and
	 * the packet is always treated as incomplete.
	 */
	private int getLen(ByteBuffer buffer) {
		
		if (buffer.remaining() == 1) {
			return 0x7FFFFFFD;
		} else {
			return buffer.getShort() & 0x0FFF;
		}
	}
	
	/**
	 * Checks that the top four bits of the first byte equal 3 (0x30–0x3F), using one byte or a
	 * short depending on what remains; mark/reset leaves the position unchanged.
	 */
	private boolean validateHead(ByteBuffer buffer) {
		
		((Buffer) buffer).mark();
		
		boolean ret = false;
		
		if (buffer.remaining() == 1) {
			ret = (buffer.get() >> 4) == 0x0003; 
		} else {
			ret = (buffer.getShort() >> 12) == 0x0003;
		}
		
		((Buffer) buffer).reset();
		return ret;
	}

	/**
	 * True when the last PA message arrived less than 30 minutes ago; for example 10 minutes ago
	 * gives true, and MODE_NONE then uses reAuth.
	 */
	private boolean inReValidateDuration() {
		
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		long lastInteractTimestamp = sp.getLong(LAST_INTERACT_TIMESTAMP, 0L);
		
		return (DateUtil.currentTime() - lastInteractTimestamp) < TOKEN_INVALIDATE_TIME;
	}
	
	/**
	 * Under paLock an existing PA session is reused and only auth/reAuth is sent; otherwise a new
	 * connection is made and stored. The thread then waits outside the lock until that connection
	 * closes.
	 */
	private void createPaSession(final PA_MODE mode) {
		
		Thread t = new Thread(new Runnable() {
			
			// Bytes of an incomplete packet held between messageReceived calls on this connection;
			// null when nothing is pending.
			private ByteBuffer buffer = null;
			
			@Override
			public void run() {

				final SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
				
				IoConnector connector = null;
				IoSession connectedSession = null;
				synchronized( paLock ) {
					
					try {
						
						if (paSession != null) {
							
							paSession.getAttribute(context);
							
							if (mode == PA_MODE.MODE_NONE) {
								if (isLoged() && inReValidateDuration()) {
									reAuth();
								} else {
									auth();
								}
							} else if (mode == PA_MODE.MODE_AUTH) {
								
								auth();
							} else if (mode == PA_MODE.MODE_REAUTH) {
								
								reAuth();
							}
							
							return;
						} else {
						
							connector = new NioSocketConnector();
							connector.setConnectTimeoutMillis( 5000 );
							
							connector.setHandler(new IoHandlerAdapter() {
								
								@Override
								public void sessionCreated(IoSession session) throws Exception {
									
									LogUtil.print(TAG, "pAsessionCreated", true);
									
									super.sessionCreated(session);
								}

								@Override
								public void sessionOpened(IoSession session) throws Exception {
									
									LogUtil.print(TAG, "pAsessionOpened", true);
									// paSession must be set before auth/reAuth run, because both
									// send through it.
									paSession = session;
									if (mode == PA_MODE.MODE_NONE) {
										if (isLoged() && inReValidateDuration()) {
											reAuth();
										} else {
											auth();
										}
									} else if (mode == PA_MODE.MODE_AUTH) {
										
										auth();
									} else if (mode == PA_MODE.MODE_REAUTH) {
										
										reAuth();
									}
									super.sessionOpened(session);
								}

								@Override
								public void sessionClosed(IoSession session) throws Exception {
									
									LogUtil.print(TAG, "pAsessionClosed", true);
									super.sessionClosed(session);
									
									// On close, pending requests fail and the state resets; if
									// still logged in, a relogin is scheduled with the count
									// increased.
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
									
									LogUtil.print(TAG, "painputClosed:", true);
									super.inputClosed(session);
								}

								@Override
								public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
									
									LogUtil.print(TAG, LogUtil.exceptionDetail(cause), true);
									doHandleException(false, StateHandler.EXCEPTION_REASON.EXCEPTION_UNKNOWN);
									
									if (isLoged()) {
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
									// inReValidateDuration reads.
									sp.edit().putLong(LAST_INTERACT_TIMESTAMP, DateUtil.currentTime())
											.commit();
									
									IoBuffer data = (IoBuffer)message;
									ByteBuffer bf = data.buf();
									
									LogUtil.print(TAG, "limit: " + bf.limit() + "; remain:" + bf.remaining(), true);
									
									combainPacket(bf);
									
									LogUtil.print(TAG, "pAmessageReceived 2", true);
									super.messageReceived(session, message);
								}
								
								// Splits or joins stream bytes into packets of header length + 2:
								// for a length of 28, 28 bytes are queued directly, 40 bytes queue
								// 28 and recurse on the other 12, and 10 bytes are kept in buffer
								// until more arrive. Data with no pending buffer and a bad head is
								// dropped.
								private void combainPacket(ByteBuffer in) {
									
									int receivedLen = in.remaining();
									
									if (buffer == null) {
										
										if (validateHead(in)) {
										
											((Buffer) in).mark();
											// The two bytes of the length word itself are added to
											// the length it carries.
											int len = getLen(in) + 2;
											((Buffer) in).reset();
											
											LogUtil.print(TAG, String.format(Locale.getDefault(), "ReceivedLength:%d, PackageLength:%d", 
													receivedLen, len), true);
											
											if ( len == receivedLen ) {
												//正好是一个完整的包
												LogUtil.print(TAG, "1 正好是一个完整的包", true);
												byte[] data = new byte[len];
												in.get(data);
												storeDataToHandle(data);
												
											} else if ( len < receivedLen ) {
												//大于一个包
												LogUtil.print(TAG, "2 大于一个包", true);
												byte[] data = new byte[len];
												in.get(data);
												storeDataToHandle(data);
												
												byte[] remain = new byte[ receivedLen - len ];
												in.get( remain );
												combainPacket( ByteBuffer.wrap( remain ) );
												
											} else if ( len > receivedLen ) {
												//不够一个包
												LogUtil.print(TAG, "3 小于一个包", true);
												byte[] data = new byte[receivedLen];
												in.get( data );
												
												buffer = ByteBuffer.wrap( data );
											}
										}
									} else {
										LogUtil.print(TAG, "4 有缓存", true);
										// The held bytes and the new bytes are joined and parsed
										// again from the start, and buffer is cleared first so the
										// recursive call sees no pending data.
										ByteBuffer src = ByteBuffer.allocate( buffer.remaining() + in.remaining() );
										
										byte[] data = new byte[ buffer.remaining() ];
										buffer.get( data );
										src.put( data );
										
										buffer = null;
										
										data = new byte[ in.remaining() ];
										in.get( data );
										src.put( data );
										
										((Buffer) src).clear();
										
										combainPacket( src );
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
							ConnectFuture future = connector.connect(new InetSocketAddress(strIP,
									port));
							
							LogUtil.d(TAG, "ip =" + strIP + " port =" + port);
							
							future.awaitUninterruptibly();
							connectedSession = future.getSession();
							paSession = connectedSession;
							// Caps the size MINA reads at once, so larger packets arrive over
							// several messageReceived calls that combainPacket joins.
							connectedSession.getConfig().setMaxReadBufferSize( 4096 );
						}
					} catch (Exception e) {
						
						LogUtil.print(TAG, LogUtil.exceptionDetail(e), true);
						paSession = null;
						
						if (connector != null) {
							connector.dispose();
						}
						
						if (mServiceLoginCallback != null) {
							// Connect failure reports -114; when this is mLoginCallback, that
							// schedules a backoff relogin.
							mServiceLoginCallback.callback((byte) -114, null);
						}
						return;
					}
				}
				
				// wait outside the lock until the long connection closes
				try {
					// connectedSession is non-null here because every other path inside the lock
					// returns.
					connectedSession.getCloseFuture().awaitUninterruptibly();
					paSession = null;
				} catch (Exception e) {
					
					releaseProtocol();
					
					if (isLoged()) {
						resetAutoLogin();
						doReAutoLogin(false);
					}
					
					LogUtil.print(TAG, LogUtil.exceptionDetail(e), true);
				} finally {
					if (connector != null) {
						connector.dispose();
					}
				}
			}
		});
		t.start();
	}
	
	/**
	 * Appends a complete packet and wakes HandlerThread only if it is waiting.
	 */
	private void storeDataToHandle(byte[] data) {
		
		synchronized(dataToHandle) {
			
			dataToHandle.add(data);
			
			if (handleWait) {
				
				dataToHandle.notify();
			}
		}
	}
	
	/**
	 * With an empty PA address the next asyncLogin skips the fast path and runs validate again.
	 */
	private void clearPAIP() {
		
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		sp.edit().putString(SHARE_KEY_PASERVERIP, "").commit();
	}
	
	private boolean isPAIPEmpty() {
		
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		return TextUtils.isEmpty(sp.getString(SHARE_KEY_PASERVERIP, ""));
	}
	
	/**
	 * Full auth (0x60/0x01): the body carries the MD5 of the stored password, device details, the
	 * friend timestamp and product/version fields. It is encoded with PKEY and sent on paSession
	 * with this as callback, so the reply reaches handleAuthResponse.
	 */
	private void auth() {
		
		LogUtil.d(TAG, "auth");
		RequestParam requestParam = new RequestParam((byte)0x60, (byte)0x01);
		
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
		requestBody.append(XmlUtil.createNode("p",sp.getString(SHARE_KEY_PRODUCTID, "")));
		requestBody.append(XmlUtil.createNode("h", sp.getString(SHARE_KEY_MAINVERSION, "")));
		requestBody.append(XmlUtil.createNode("o", sp.getString(SHARE_KEY_SUBVERSION, "")));
		requestBody.append(XmlUtil.createNode("c", sp.getString(SHARE_KEY_CLIENTTYPE, "")));
		requestBody.append(XmlUtil.createNodeSuf("r"));
		
		LogUtil.d(TAG, "requestBody length =" + requestBody.length());
		requestParam.setRequestBody(requestBody.toString());
		doSendRequest(paSession, requestParam, this);
	}
	
	/**
	 * Does nothing when the state is unchanged. Connected states register the heartbeat receiver
	 * and arm the alarm, all others undo both. The listener is called while stateLock is held.
	 */
	void setStatus(StateHandler.PROTOCOL_STATE state, StateHandler.EXCEPTION_REASON reason) {
		
		synchronized(stateLock) {
			
			if (state != curState) {			
				
				curState = state;
				if (curState == StateHandler.PROTOCOL_STATE.STATE_WIFI_CONNECTED || curState == StateHandler.PROTOCOL_STATE.STATE_MOBILE_CONNECTED) {
					registBroadcast();
					startHeatbeatAlarm();
				} else {
					unregistBroadcast();
					cancelHeartbeatAlarm();
				}
				
				if (eventListener != null) {
					
					eventListener.onEvent(state, reason);
				}
			}
		}
	}
	
	/**
	 * Short auth (0x60/0x05) whose body holds only the password's MD5; it is encoded with the KEY
	 * stored by an earlier auth.
	 */
	private void reAuth() {
		
		LogUtil.d(TAG, "reAuth");
		RequestParam requestParam = new RequestParam((byte)0x60, (byte)0x05);
		
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		
		StringBuffer requestBody = new StringBuffer();
		
		requestBody.append(XmlUtil.createNodePre("r"));
		requestBody.append(XmlUtil.createNode("w", CharacterUtil.md5Encode(sp.getString(SHARE_KEY_PASSWORD, ""))));
		requestBody.append(XmlUtil.createNodeSuf("r"));
		
		
		LogUtil.d(TAG, "requestBody length =" + requestBody.length());
		requestParam.setRequestBody(requestBody.toString());
		doSendRequest(paSession, requestParam, this);
	}
	
	/**
	 * A new handler is built for each call from the current state, and any state not listed maps
	 * to ExceptionHandler.
	 */
	private StateHandler getHandler() {
		
		synchronized(stateLock) {
			
			StateHandler handler = null;
			switch (curState) {
			case STATE_UNCONNECTED:
				handler = new UnconnectHandler();
				break;
			case STATE_MOBILE_CONNECTED:
				handler = new MobileConnectHandler();
				break;
			case STATE_MOBILE_CONNECTING:
				handler = new MobileConnectingHandler();
				break;
			case STATE_WIFI_CONNECTED:
				handler = new WifiConnectHandler();
				break;
			case STATE_WIFI_CONNECTING:
				handler = new WifiConnectingHandler();
				break;
			default:
				handler = new ExceptionHandler();
				break;
			}
			
			return handler;
		}
	}
	
	/**
	 * The logout packet is sent without a callback, so no timeout tracking applies. The 500 ms
	 * delay lets it be written before releaseProtocol closes the session immediately. Cleanup runs
	 * even when no session exists.
	 */
	@Override
	public void asyncLogout(final LogoutCallback callback) {
		
		if (paSession != null) {
			RequestParam param = new RequestParam((byte)0x60, (byte)0x02);
			
			SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
			
			StringBuffer body = new StringBuffer();
			body.append(XmlUtil.createNodePre("r"));
			body.append(XmlUtil.createNode("k", sp.getString(SHARE_KEY_KEY, "")));
			body.append(XmlUtil.createNodeSuf("r"));
			
			param.setRequestBody(body.toString());
			doSendRequest(paSession, param, null);
		}
		
		new Timer().schedule(new TimerTask() {
			
			@Override
			public void run() {
				
				setLoged(false);
				resetAutoLogin();
				releaseProtocol();
								
				if (callback != null) {
					
					callback.callback();
				}
			}
		}, 500);
	}
	
	@Override
	public int asyncRequest(RequestParam param, IRequestCallback callback) {
		
		return paSession == null ? -1 : doSendRequest(paSession, param, callback);
	}

	@Override
	public void asyncCARequest(RequestParam param, IRequestCallback callback) {
		
		createCaSession(param, callback);
	}

	@Override
	public void registPushCallback(PushCallback callback) {
		
		pushCallback = callback;
	}

	/**
	 * Acts only while logged in: when the network comes back, the current state's handler
	 * reconnects with the stored credentials and mLoginCallback; when it goes, the protocol is
	 * released.
	 */
	@Override
	public void setNetStatus(boolean netOn) {
		
		if (isLoged()) {
			
			resetAutoLogin();
			
			if (netOn) {
				SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
				getHandler().onConnect(sp.getString(SHARE_KEY_USERNAME, ""), sp.getString(SHARE_KEY_PASSWORD, ""), 
						DeviceHelper.getNetworkType(context), mLoginCallback, this);
				} else {
				releaseProtocol();
				setStatus(StateHandler.PROTOCOL_STATE.STATE_UNCONNECTED, StateHandler.EXCEPTION_REASON.EXCEPTION_UNKNOWN);
			}
		}
	}

	@Override
	public void setEventListener(EventListener listener) {
		
		eventListener = listener;
	}
	
	/**
	 * Routes replies to this object's own requests, including the -113/-114 responses built for
	 * timeouts and failures. Heartbeat replies (0x60/0x03) are ignored.
	 */
	@Override
	public void callback(final ResponseParam rspParam) {
		
		if (rspParam.getModuleId() == 0x65) {
			if (rspParam.getCommondId() == 0x01) {
				
				handleValidateResponse(rspParam);
			}
		} else if (rspParam.getModuleId() == 0x60) {
			if (rspParam.getCommondId() == 0x01) {
				
				handleAuthResponse(rspParam);
			} else if (rspParam.getCommondId() == 0x05) {
				
				handleReAuthResponse(rspParam);
			} else if (rspParam.getCommondId() == 0x03) {
				
			}
		}
	}
	
	private void handleReAuthResponse(ResponseParam rspParam) {
		
		// Code 0 marks the user logged in and connected. Any other code sends a full auth and
		// still reports that code to the login callback.
		if (rspParam.getRspCode() == 0) {
			
			setLoged(true);
			
			int netType = DeviceHelper.getNetworkType(context);
			setStatus(netType == 1 ? StateHandler.PROTOCOL_STATE.STATE_MOBILE_CONNECTED 
			: StateHandler.PROTOCOL_STATE.STATE_WIFI_CONNECTED, StateHandler.EXCEPTION_REASON.EXCEPTION_UNKNOWN);
			
			if (mServiceLoginCallback != null) {
				mServiceLoginCallback.callback((byte) 0, null);
			}
		} else {
			
			auth();
			
			if (mServiceLoginCallback != null) {
				mServiceLoginCallback.callback(rspParam.getRspCode(), null);
			}
		}
	}
	
	private void handleAuthResponse(ResponseParam rspParam) {
		
		if (rspParam.getRspCode() == 0) {
		
			String key = AuthParser.parseAuthResponse(rspParam.getReceiveBody());
			
			// A successful code with a body that does not parse is reported as 7.
			if (key == null) {
				
				if (mServiceLoginCallback != null) {
					mServiceLoginCallback.callback((byte) 7, null);
				}
			} else {
				
				setLoged(true);
				SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
				
				// The server key replaces the random one and encodes all later requests except
				// validate and auth.
				sp.edit().putString(SHARE_KEY_KEY, key)
					.commit();
			
				int netType = DeviceHelper.getNetworkType(context);
				setStatus(netType == 1 ? StateHandler.PROTOCOL_STATE.STATE_MOBILE_CONNECTED 
				: StateHandler.PROTOCOL_STATE.STATE_WIFI_CONNECTED, StateHandler.EXCEPTION_REASON.EXCEPTION_UNKNOWN);
				
				if (mServiceLoginCallback != null) {
					mServiceLoginCallback.callback((byte) 0, null);
				}
			}
		} else {
			
			if (mServiceLoginCallback != null) {
				mServiceLoginCallback.callback(rspParam.getRspCode(), null);
			}
		}
	}
	
	/**
	 * On success, a non-zero upgrade indicator is kept as the current version info. Indicator 2
	 * reports 0 with that info and opens no PA connection; any other value stores the PA address,
	 * PKEY and the server's user id, then connects in MODE_AUTH.
	 */
	private void handleValidateResponse(final ResponseParam rspParam) {
		
		if (rspParam.getRspCode() == 0) {
		
			ValidateRspEntity versionInfo = ValidateParser.parseValiateRsp(rspParam.getReceiveBody());
			
			if (versionInfo == null) {
				
				if (mServiceLoginCallback != null) {
					mServiceLoginCallback.callback((byte) 7, null);
				}
			} else {
				
				if (versionInfo.getUpgradeIndicator() != 0) {
					
					setCurrentVersionInfo(versionInfo);
				}
			
				if (versionInfo.getUpgradeIndicator() == 2) {
					
					if (mServiceLoginCallback != null) {
						mServiceLoginCallback.callback((byte) 0, versionInfo.versionInfo());
					}
				} else {
					
					SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
					sp.edit().putString(SHARE_KEY_PASERVERIP, versionInfo.getPaIp())
						.putString(SHARE_KEY_PASERVERPORT, versionInfo.getPaPort())
						.putString(SHARE_KEY_PKEY, versionInfo.getKey())
						.putInt(SHARE_KEY_USER_ID, versionInfo.getUserId())
						.commit();
					
					createPaSession(PA_MODE.MODE_AUTH);
				}
			}
		} else {
			
			if (mServiceLoginCallback != null) {
				mServiceLoginCallback.callback(rspParam.getRspCode(), null);
			}
		}
	}

	/**
	 * Exponent of the relogin delay; resetAutoLogin sets it to 1.
	 */
	private int reloginCount = 1;
	
	/**
	 * With resetCount the exponent becomes 0 (1 s), otherwise it increases. After a reset to 1,
	 * the next call waits 2^2 = 4 s and the one after 8 s. Any pending timer is replaced, and the
	 * task logs in again with the stored credentials.
	 */
	@Override
	public synchronized void doReAutoLogin(boolean resetCount) {
		
		if (resetCount) {
			reloginCount = 0;
		} else {
			reloginCount++;
		}
		
		if (reloginTimer != null) {
			reloginTimer.cancel();
			reloginTimer = null;
		}
		
		long d = (long)Math.pow(DEFAULT_DURATION, reloginCount); //seconds
		
		reloginTimer = new Timer();
		reloginTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {

				SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
				asyncLogin(sp.getString(SHARE_KEY_USERNAME, ""), sp.getString(SHARE_KEY_PASSWORD, ""), mLoginCallback);
			}
		}, d * 1000L);
	}
	
	private synchronized void resetAutoLogin() {
		
		reloginCount = 1;
		if (reloginTimer != null) {
			reloginTimer.cancel();
		}
		reloginTimer = null;
	}
	
	/**
	 * With exception true the login flag and any relogin are cleared, so no automatic retry
	 * follows, and the state becomes exception with the reason; otherwise it becomes unconnected.
	 */
	private void doHandleException(boolean exception, StateHandler.EXCEPTION_REASON reason) {
		
		releaseProtocol();
		
		if (exception) {
			resetAutoLogin();
			
			setLoged(false);
		}
		setStatus(exception ? StateHandler.PROTOCOL_STATE.STATE_EXCEPTION : StateHandler.PROTOCOL_STATE.STATE_UNCONNECTED , reason);
	}
	
	/**
	 * Receives results of automatic logins. -113, the code TimerThread reports for expired
	 * requests, and -114 close the PA session and retry with backoff; -113 also clears the PA
	 * address so the retry runs validate. Codes 1/3/2 resend a step, and other failures end the
	 * login.
	 */
	LoginCallback mLoginCallback = new LoginCallback() {
		
		@Override
		public void callback(byte rspCode, VersionInfo rsp) {
			
			if (rspCode == 0) {				
				
				if (rsp != null) {
					// A successful login that reports upgrade indicator 2 is turned into a
					// forced-update exception.
					if(rsp.getUpgradeIndicator() == 0x02) {
						setCurrentVersionInfo(rsp);
						doHandleException(true, StateHandler.EXCEPTION_REASON.EXCEPTION_FORCE_UPDATE);
					}
				}
			} else if ( rspCode == -113 || rspCode == -114) {
				
				closePaSession();
				setStatus(StateHandler.PROTOCOL_STATE.STATE_UNCONNECTED, StateHandler.EXCEPTION_REASON.EXCEPTION_UNKNOWN);
				
				if (rspCode == -113) {
					clearPAIP();
				}
				doReAutoLogin(false);		
			} else {
				resetAutoLogin();
				
				if (rspCode == 1) {
					validate();
				} else if (rspCode == 3) {
					auth();
				} else if (rspCode == 2) {
					reAuth();
				} else {
					
					StateHandler.EXCEPTION_REASON reason = StateHandler.EXCEPTION_REASON.EXCEPTION_UNKNOWN;
					if (rspCode == 6) {
						
						reason = StateHandler.EXCEPTION_REASON.EXCEPTION_USER_NOT_EXIST;
					} else if (rspCode == 8) {						
						
						reason = StateHandler.EXCEPTION_REASON.EXCEPTION_PASSWORD_ERROR;
					}
					
					doHandleException(true, reason);
				}
			}
		}
	};

	@Override
	public StateHandler.PROTOCOL_STATE getProtocolStatus() {
		
		synchronized(stateLock) {
			
			return curState;
		}
	}

	@Override
	public boolean getLoginStatus() {
		return isLoged();
	}

	/**
	 * Sends 0x60/0x03 and re-arms the one-shot alarm, so heartbeats repeat every three minutes
	 * while connected.
	 */
	private void sendHeartBeat() {
		
		if (paSession != null) {
			RequestParam param = new RequestParam((byte)0x60, (byte)0x03);
			doSendRequest(paSession, param, this);
			
			startHeatbeatAlarm();
		}
	}
	
	/**
	 * Chooses what createPaSession sends once connected; MODE_NONE picks reAuth or auth from the
	 * login flag and the time of the last PA message.
	 */
	private enum PA_MODE {
		MODE_AUTH,
		MODE_REAUTH,
		MODE_NONE
	}
	
	/**
	 * Non-null exactly while the receiver is registered, which makes registration idempotent.
	 */
	private HeartbeatBroadcast hbReceiver;
	
	private synchronized void registBroadcast() {
		
		if (hbReceiver != null) {
			return;
		}
		hbReceiver = new HeartbeatBroadcast();
		IntentFilter filter = new IntentFilter(ACTION_HB);
		context.registerReceiver(hbReceiver, filter);
	}
	
	private synchronized void unregistBroadcast() {
		
		if (hbReceiver != null) {
			context.unregisterReceiver(hbReceiver);
			hbReceiver = null;
		}
	}
	
	/**
	 * The state is read under stateLock but the heartbeat is sent outside it.
	 */
	class HeartbeatBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			
			boolean connected;
			synchronized(stateLock) {
			
				connected = curState == StateHandler.PROTOCOL_STATE.STATE_MOBILE_CONNECTED
						|| curState == StateHandler.PROTOCOL_STATE.STATE_WIFI_CONNECTED;
			}
			if (connected) {
				sendHeartBeat();
			}
		}
	}
	
	/**
	 * A single RTC_WAKEUP alarm three minutes ahead; cancelling first keeps only one alarm armed.
	 */
	private void startHeatbeatAlarm() {
		
		cancelHeartbeatAlarm();
		
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent intent = PendingIntent.getBroadcast(context, 0,
				new Intent(ACTION_HB), 0);
		am.set(AlarmManager.RTC_WAKEUP, DateUtil.currentTime() + 3 * 60 * 1000,
				intent);
	}

	private void cancelHeartbeatAlarm() {
		
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent intent = PendingIntent.getBroadcast(context, 0,
				new Intent(ACTION_HB), 0);
		am.cancel(intent);
	}

	/**
	 * Takes packets one at a time from dataToHandle, waiting while it is empty. Exceptions from
	 * handling a packet are logged, so the loop continues.
	 */
	class HandlerThread extends Thread{
		
		private boolean running = true;
		
		@Override
		public void run() {

			do {
				
				byte[] data = null;
				synchronized( dataToHandle ) {
					
					if (dataToHandle.isEmpty()) {
						handleWait = true;
						try {
							dataToHandle.wait();
						} catch (InterruptedException e) {
							
							LogUtil.print(TAG, LogUtil.exceptionDetail(e), true);
							e.printStackTrace();
						}
					}
					handleWait = false;
					
					data = dataToHandle.remove(0);
				}
				
				try {
					doHandleReceiveData( data );
				} catch (Exception e) {
					LogUtil.print(TAG, LogUtil.exceptionDetail(e), true);
				}
			} while (running);
		}
	}
	
	/**
	 * About every 950 ms each pending request is aged, and the thread sleeps on requests while
	 * none is pending. An expired request gets a -113 response. A validate (any 0x65), auth or
	 * reAuth timeout only fails that request. Any other timeout releases the connection, schedules
	 * a 1 s relogin if still logged in, and stops the scan.
	 */
	class TimerThread extends Thread {

		private boolean running = true;

		@Override
		public void run() {

			do {
				try {
					Thread.sleep(950);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				synchronized (requests) {
					
					if (requests.isEmpty()) {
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
					
					List<Integer> removeKeys = new ArrayList<Integer>();
					
					Set<Integer> keys = requests.keySet();
					
					Iterator<Integer> kits = keys.iterator();
					
					while (kits.hasNext()) {
						
						Integer key = kits.next();
						RequestParam param = requests.get(key);
						
						boolean timeout = param.addRequestTime();
						if ( !timeout )
							continue;
						
						removeKeys.add( key );
						IRequestCallback cb = callbacks.remove( key );
						
						if ( cb != null ) {
							LogUtil.print( NetProtocolNativeImpl.this.getClass().getName(), param.timeoutDesc(), true );
							
							ResponseParam rspParam = new ResponseParam((byte) -113, param.getModuleId(), param.getCommondId());
							rspParam.setRequestSequence(param.getReq());
							cb.callback( rspParam );
						}
						
						// && binds tighter than ||, so this matches all of module 0x65, or module
						// 0x60 with command 0x01 or 0x05.
						if (param.getModuleId() == 0x65 || param.getModuleId() == 0x60 && (param.getCommondId() == 0x01 || param.getCommondId() == 0x05)) {
							continue;
						}
						
						releaseProtocol();
						if (isLoged()) {
							doReAutoLogin(true);							
						}
						break;
					}
					
					// Expired keys are removed after the scan rather than through the iterator.
					int size = removeKeys.size();
					for (int i = 0; i < size; i++) {
						requests.remove(removeKeys.get(i));
					}
				}
			} while (running);
		}
	}

	/**
	 * The stored password feeds the MD5 in auth/reAuth and the credential check in asyncLogin's
	 * fast path.
	 */
	@Override
	public void setPassword(String password) {
		
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		sp.edit().putString(SHARE_KEY_PASSWORD, password).commit();
	}
}
