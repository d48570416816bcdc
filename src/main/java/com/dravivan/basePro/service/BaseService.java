/*
 * Base for service classes that sit between UI code and JBusiService. It keeps request callbacks
 * keyed by the sequence that JBusiService.asyncRequest returns: onReqSend stores a callback under
 * that sequence, getCallback takes it out once, and onReqHandle reports the server result to it.
 * Pushed responses are routed by invokeMethod to annotated handlers, and notifyUI passes data to
 * the UI notifiers registered for a command. Helpers also map server error codes to string
 * resources and split index-ordered lists at their first gap to work out the next range to load.
 */
package com.dravivan.basePro.service;

import android.util.SparseArray;

import com.dravivan.basePro.R;
import com.dravivan.basePro.service.Interface.INotifyHanlder;
import com.dravivan.basePro.service.entity.Interface.IIndexBean;
import com.lanmenix.util.InjectHandle;
import com.lanmenix.util.LogUtil;
import com.rm.sdk.ReqParam;
import com.rm.sdk.RspParam;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BaseService implements INotifyHanlder{

	/**
	 * Pending callbacks keyed by request sequence; onReqSend fills it, and getCallback and the
	 * cleanCallBack methods empty it.
	 */
	protected SparseArray<JBusiCallback> callbacks = new SparseArray<>();
	protected SparseArray<Object> params = new SparseArray<Object>();
	/**
	 * Created on the first registNotifier, so readers must allow for null.
	 */
	protected SparseArray<List<JBusiNotifier>> notifiers = null;


	/**
	 * One-shot lookup: the entry is removed as it is returned, so a second call with the same key
	 * gives null.
	 */
	public JBusiCallback getCallback(int hashcode) {
		JBusiCallback callback = callbacks.get(hashcode);
		callbacks.remove(hashcode);
		return callback;
	}

	@Override
	public void clearCallBack() {
		callbacks.clear();
	}

	public void cleanCallBack(int hashcode) {
		callbacks.remove(hashcode);
	}

	@Override
	public void cleanCallBack(JBusiCallback callback) {
		int index = 0;
		// The same callback may sit under several keys; each identity match is removed, and index
		// is not advanced after a removal because later entries shift down into that slot.
		while (index < callbacks.size()) {
			int key = callbacks.keyAt(index);
			if (callbacks.get(key) == callback) {
				callbacks.remove(key);
				continue;
			}
			index++;
		}
	}

	public Object getParam(int hashcode) {
		Object param = this.params.get(hashcode);
		params.remove(hashcode);
		return param;
	}

	@Override
	public void registNotifier(int cmd, JBusiNotifier notifier) {
		if (notifiers == null) {
			notifiers = new SparseArray<>();
		}

		List<JBusiNotifier> notifieList = notifiers.get(cmd);
		if (notifieList == null) {
			notifieList = new ArrayList<JBusiNotifier>();
			notifiers.put(cmd, notifieList);
		}

		// contains uses equals, so registering the same notifier twice for one command keeps one
		// entry.
		if (!notifieList.contains(notifier)) {
			notifieList.add(notifier);
		}

	}

	@Override
	public void unRegistNotifier(int cmd, JBusiNotifier notifier) {
		if (notifiers != null) {
			List<JBusiNotifier> notifierList = notifiers.get(cmd);
			if (notifierList != null) {
				notifierList.remove(notifier);
			}
		}
	}

	public List<JBusiNotifier> getNotifierList(int cmd) {
		if (notifiers == null) {
			return null;
		}
		return notifiers.get(cmd);
	}

	/**
	 * Codes not listed fall to unknown_error and are logged; -2 and -113 both map to the timeout
	 * string.
	 */
	public int getErrorMsgRes(int errcode) {
		int resId;

		switch (errcode) {

		case 0:
			resId = R.string.success;
			break;
		case 4:
			resId = R.string.msgbodyerr;
			break;
		case 5:
			resId = R.string.vernotexist;
			break;
		case 6:
			resId = R.string.causernotexist;
			break;
		case 7:
			resId = R.string.syserr;
			break;
		case 8:
			resId = R.string.usernamepwderr;
			break;
		case 9:
			resId = R.string.phonebinded;
			break;
		case 10:
			resId = R.string.regetvericode;
			break;
		case 11:
			resId = R.string.vericodeexist;
			break;
		case 12:
			resId = R.string.filekeyerr;
			break;
		case 13:
			resId = R.string.filelenerr;
			break;
		case 14:
			resId = R.string.filenotexist;
			break;
		case 15:
			resId = R.string.fileformaterr;
			break;
		case 16:
			resId = R.string.useroffline;
			break;
		case 18:
			resId = R.string.phoneregister;
			break;
		case 20:
			resId = R.string.up_load_too_long;
			break;

		case -1:
			resId = R.string.push;
			break;
		case -2:
			resId = R.string.timeout;
			break;
		case -3:
			resId = R.string.system_error;
			break;
		case -4:
			resId = R.string.reconnected_success;
			break;
		case -113:
			resId = R.string.timeout;
			break;
		case 50:
			resId = R.string.str_org_no_right;
			break;
		case 52:
			resId = R.string.errcode_org_not_exist;
			break;
		case 51:
			resId = R.string.content_delete;
			break;
		case 49:
			resId = R.string.str_org_no_login_right;
			break;
		case 56:
			resId = R.string.str_org_name_exist;
			break;
		case 57:
			resId = R.string.str_org_folder_max;
			break;
		case 58:
			resId = R.string.str_org_folder_file_max;
			break;
		case 59:
			resId = R.string.str_no_punch_card;
			break;
		case 60:
			resId = R.string.str_puch_card_time_error;
			break;
		case 61:
			resId = R.string.str_have_puch_card;
			break;
		case 80:
			resId = R.string.other_bidd;
			break;

		default:
			resId = R.string.unknown_error;
			LogUtil.d(getClass().getSimpleName(), "unknow errorCode = "
					+ errcode);
			break;
		}
		return resId;
	}

	public static String _FUNC_() {
		// Element 0 is this method, so element 1 is its caller and the caller's method name is
		// returned.
		StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
		return traceElement.getMethodName();
	}

	/**
	 * Acknowledges a pushed message by echoing its mid, cid and seq in an empty request of type 0,
	 * which asyncRequest sends with that seq instead of a new one; no callback is kept.
	 */
	protected void ackMessage(RspParam rsp) {
		ReqParam ackReq = new ReqParam();
		ackReq.setMid(rsp.getMid());
		ackReq.setCid(rsp.getCid());
		ackReq.setSeq(rsp.getSeq());
		ackReq.setReqType(0);
		LogUtil.printInfo(getClass().getSimpleName(), "ackSeq = " + rsp.getSeq());
		ackReq.setLen((short) 0);
		JBusiService.getInstance().asyncRequest(ackReq, null);
	}

	/**
	 * ret comes from JBusiService.asyncRequest: its two error codes are reported to the callback
	 * at once, with a string resource id as the text. Any other value is taken as the request
	 * sequence, and the callback is stored under it for getCallback. A null callback is dropped.
	 */
	protected void onReqSend(int ret, int key, JBusiCallback callback,
			int totalStep) {
		if (callback != null) {
			if (ret == JBusiService.ERROR_REQUEST) {
				callback.callback(null, key, totalStep, String.valueOf(R.string.net_error));
			} else if (ret == JBusiService.ERROR_SDK_UNINITED) {
				callback.callback(null, key, totalStep,
						String.valueOf(R.string.normal_error_init));
			} else {
				callbacks.put(ret, callback);
			}
		}

	}

	protected void onReqSend(Object params, int ret, int key,
			JBusiCallback callback, int totalStep) {
		if (callback != null) {
			if (ret == JBusiService.ERROR_REQUEST) {
				callback.callback(params, key, totalStep,
						String.valueOf(R.string.net_error));
			} else if (ret == JBusiService.ERROR_SDK_UNINITED) {
				callback.callback(params, key, totalStep,
						String.valueOf(R.string.normal_error_init));
			} else {
				callbacks.put(ret, callback);
			}
		}

	}

	/**
	 * response must be non-null whenever callback is; errcode 0 gives null error text, and any
	 * other code gives the id from getErrorMsgRes as a string.
	 */
	protected void onReqHandle(int key, JBusiCallback callback,
			RspParam response, int totalStep, Object data) {
		if (callback != null) {
			if (response.getErrcode() == 0) {
				callback.callback(data, key, totalStep, null);
			} else {
				callback.callback(data, key, totalStep,
						String.valueOf(getErrorMsgRes(response.getErrcode())));
			}
		}
	}

	protected void notifyUI(int key, Object data, int cmd) {
		List<JBusiNotifier> notifierList = getNotifierList(cmd);
		if (notifierList != null) {
			for (int index = 0; index < notifierList.size(); index++) {
				notifierList.get(index).notify(data, key, cmd);
			}
		}
	}

	public static final int REFRESH_UP = 1;
	public static final int REFRESH_DOWN = 2;

	/**
	 * Copies srcData into viewData up to the first point where an index drops by more than 1, and
	 * returns the first index, or 0 when the list is empty. Example: 10, 9, 7 gives viewData 10, 9
	 * and returns 10.
	 */
	protected int getLoadIndex(List<IIndexBean> srcData,
			List<IIndexBean> viewData) {
		int reqStartTimestamp = 0;
		if (srcData.size() > 0) {
			reqStartTimestamp = srcData.get(0).getIndex();
		}
		if (srcData.size() > 1) {
			viewData.add(srcData.get(0));
			for (int index = 1; index < srcData.size(); index++) {
				if ((srcData.get(index - 1).getIndex() - srcData.get(index)
						.getIndex()) > 1) {
					break;
				} else {
					viewData.add(srcData.get(index));
				}
			}
		} else {
			viewData.addAll(srcData);
		}
		return reqStartTimestamp;
	}

	/**
	 * Expects descending indexes. If the head is more than 1 below startIdx, cData stays empty and
	 * {startIdx, head} is returned. Otherwise the run before the first gap goes to cData and the
	 * bounds of that gap are returned, or {last index, 0} when there is no gap. Example: startIdx
	 * 11 with 10, 9, 7 gives cData 10, 9 and {9, 7}, while startIdx 15 gives {15, 10}.
	 */
	protected int[] getDownIndex(List<IIndexBean> mData,
			List<IIndexBean> cData, int startIdx) {
		int reqStartTimestamp;
		int reqEndTimestamp = 0;

		if (mData.size() > 1) {
			int index = mData.get(0).getIndex();
			if (startIdx - index <= 1) {
				cData.add(mData.get(0));
			} else {
				reqStartTimestamp = startIdx;
				reqEndTimestamp = index;
				return new int[] { reqStartTimestamp, reqEndTimestamp };
			}

			reqStartTimestamp = mData.get(mData.size() - 1).getIndex();

			for (int i = 1; i < mData.size(); i++) {
				if ((mData.get(i - 1).getIndex() - mData.get(i).getIndex()) > 1) {
					reqStartTimestamp = mData.get(i - 1).getIndex();
					reqEndTimestamp = mData.get(i).getIndex();
					break;
				} else {
					cData.add(mData.get(i));
				}
			}
		} else {
			// With zero or one item there is no gap: the end is 0, and the start is that item's
			// index, or startIdx when the list is empty.
			cData.addAll(mData);
			reqStartTimestamp = cData.isEmpty() ? startIdx : mData.get(0)
					.getIndex();
		}

		return new int[] { reqStartTimestamp, reqEndTimestamp };
	}

	/**
	 * Walks from the tail toward the head, collecting items while each index is at most 1 above
	 * the one before it. At the first larger step it returns {that index, previous index};
	 * otherwise it returns {tail index, 0}. Example: 7, 9, 10 gives cData 10, 9 and {9, 7}.
	 */
	protected int[] getUpIndex(List<IIndexBean> mData, List<IIndexBean> cData,
			int startIdx) {
		int reqStartTimestamp;
		int reqEndTimestamp = 0;
		if (mData.size() > 1) {
			cData.add(mData.get(mData.size() - 1));
			reqStartTimestamp = mData.get(mData.size() - 1).getIndex();

			for (int i = mData.size() - 1; i > 0; i--) {
				if ((mData.get(i).getIndex() - mData.get(i - 1).getIndex()) > 1) {
					reqStartTimestamp = mData.get(i).getIndex();
					reqEndTimestamp = mData.get(i - 1).getIndex();
					break;
				} else {
					cData.add(mData.get(i - 1));
				}
			}
		} else {
			cData.addAll(mData);
			reqStartTimestamp = cData.isEmpty() ? startIdx : mData.get(0)
					.getIndex();
		}

		return new int[] { reqStartTimestamp, reqEndTimestamp };
	}

	/**
	 * Calls each method declared on the runtime class itself, not inherited ones, whose
	 * InjectHandle cid equals the response's cid, passing the response. Reflection errors and
	 * handler exceptions are printed and swallowed, so later matches still run.
	 */
	protected final void invokeMethod(RspParam param) {
		Class<? extends BaseService> cls = getClass();
		Method[] methods = cls.getDeclaredMethods();

		for (Method method : methods) {
			InjectHandle annation = method.getAnnotation(InjectHandle.class);

			if (annation != null) {
				int cid = annation.cid();
				if (param.getCid() == cid) {
					try {
						method.setAccessible(true);
						method.invoke(this, param);

					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}
}
