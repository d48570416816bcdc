/*
 * Abstract chat screen that loads one conversation's messages from the IM service into the shared
 * messages list and shows them through ChatAdapter in a pull-to-refresh list. It sends text,
 * location, GIF faces, photos, video and audio back through the same service, passing itself as
 * the callback. Subclasses supply the chat id, chat type, background photo name and input buffer.
 * Service results arrive in callback and notify, which append to messages or update stored message
 * state and then refresh the adapter. The input bar switches between the soft keyboard, face
 * panel, function panel and audio-record panel, and softShow records whether the keyboard is
 * assumed open. onCreateView registers notifiers and location updates, and onDestroyView undoes
 * them.
 */
package com.lanmenix.coreBusi.talk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.module.audio.PlayerWrapper;
import com.dravivan.basePro.module.audio.RecordCallback;
import com.dravivan.basePro.module.audio.RecorderPanel;
import com.dravivan.basePro.module.fhttp.FileProgress;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.photo.ImageCache;
import com.dravivan.basePro.module.photo.PhotoDisplayActivity;
import com.dravivan.basePro.module.photo.PhotoFragment;
import com.dravivan.basePro.module.video.VideoPlayActivity;
import com.dravivan.basePro.module.video.VideoRecordActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.TmpUserTable;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.entity.Interface.IMessageInterface;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.bdmap.RMLocation;
import com.lanmenix.bdmap.RMMapManager;
import com.lanmenix.bdmap.RMMapManager.IRMLocationCallBack;
import com.lanmenix.bdmap.RMMarker;
import com.lanmenix.coreBusi.R;
import com.lanmenix.coreBusi.contact.ContactInfoActivity;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Implements the service callback, notifier and location callback interfaces, so this one instance
 * is what every send, register and location call receives.
 */
@SuppressLint("RtlHardcoded")
public abstract class BaseChatFragment extends PhotoFragment implements RecordCallback, OnClickListener,
		JBusiCallback, JBusiNotifier, IRMLocationCallBack {
	
    /**
     * Called last in onCreateView, after etContent and its text watcher exist, so any text an
     * implementation puts in the box passes through the watcher and sets the send and arrow
     * buttons accordingly.
     */
    abstract void setInputBuffer();

	protected static final String TAG = BaseChatFragment.class.getSimpleName();

	public static final String EXTRA_CONDITION = "EXTRA_CONDITION";
	public static final String EXTRA_ID = "EXTRA_ID";
	//聊天内容支持最大字符
	public static final int MAX_WORD_INPUT_LEN = 3000;
	/**
	 * Menu item id of the copy entry added in onCreateView and checked in onContextItemSelected.
	 */
	private static final int CONTEXTMENU_COPYITEM = 1000;

	/**
	 * Request code that routes VideoRecordActivity's result to handleVideoRecordBack in
	 * onActivityResult.
	 */
	private static final int REQUEST_VIDEO = 1001;

	//下拉加载历史消息的最大条数
	protected static final int MAX_SIZE = 999;

	private Button btnSend;

	/** 输入的聊天文本内容 */
	protected EditText etContent;//输入框对象
	protected PullToRefreshListView lvMessages;

	/** 图片、笑脸、录音 */
	private ImageButton ibtnArrow;
	private ImageButton ibtnFace;
	private ImageButton audioTouch;

	private LinearLayout lineMore;
	private FaceContainer faceContainer;

	private PlayerWrapper playWrapper;

	
	private View touchView;
	
	private int listHeight = 0;

	/** 我的id */
	int myId;

	private NotificationManager nm = null;

	/**
	 * List given to ChatAdapter; every add, prepend or clear below is followed by
	 * notifyDataSetChanged. Rows in the inner ListView are one position ahead of indices into this
	 * list, which is why onContextItemSelected and onScroll subtract one.
	 */
	protected List<IMessageInterface> messages = new ArrayList<IMessageInterface>();
	RecorderPanel recordWrapper;
	/**
	 * Bound to the thread that constructs the fragment; used for delayed panel opens, bottom
	 * scrolls and posting incoming messages.
	 */
	protected Handler handler = new Handler();

	protected ChatAdapter adapter;

	/**
	 * Deferred step used by faceClick after hiding the keyboard: it opens the face panel, then
	 * queues a bottom scroll 50 ms later so the newest message stays in view once the panel takes
	 * space.
	 */
	Runnable postFace = new Runnable() {
		public void run() {
			showFace();
			handler.postDelayed(bottom, 50);
		}
	};

	/**
	 * Same deferred pattern as postFace, but for the audio-record panel; queued by the audio
	 * button when the keyboard was showing.
	 */
	Runnable postAudio = new Runnable() {
		public void run() {
			openTouchView();
			handler.postDelayed(bottom, 50);
		}
	};

	/**
	 * Starts true and is only a belief about the keyboard: the toggles set it to true when they
	 * show the keyboard, and list taps and panel opens set it to false.
	 */
	private boolean softShow = true;

	/**
	 * Same deferred pattern as postFace, for the function panel opened by arrowClick.
	 */
	Runnable postFunction = new Runnable() {
		public void run() {
			showFunction();
			handler.postDelayed(bottom, 50);
		}
	};

	/**
	 * Shared scroll step posted with different delays from many places; it does nothing until the
	 * adapter exists and messages is non-empty.
	 */
	protected Runnable bottom = new Runnable() {
		public void run() {
			moveToBottom();
		}
	};

	/**
	 * Latest fix from onReceiveLocation; it stays null until the first callback, and the location
	 * button refuses to send while it is null or has an empty address.
	 */
	protected RMLocation location;
	
	/**
	 * Swaps the audio icon for the keyboard icon, so the same button now switches back to typing,
	 * and keeps focus on the input box.
	 */
	private void openTouchView() {
		touchView.setVisibility(View.VISIBLE);
		audioTouch.setImageResource(R.drawable.icon_func_keyboard);
		etContent.requestFocus();
	}
	
	private void closeTouchView() {
		touchView.setVisibility(View.GONE);
		audioTouch.setImageResource(R.drawable.icon_func_audio);
	}
	
	private boolean isTouchViewOpen() {
		return touchView.getVisibility() == View.VISIBLE;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listHeight = screenHeight() - dp2px(50) - dp2px(60);
		playWrapper = new PlayerWrapper();
		initData();
		cancelNotify();
		initMessage();
		View view = inflater.inflate(R.layout.fragment_im, container, false);
		lvMessages = (PullToRefreshListView) view.findViewById(R.id.lv_msg);
		// Fewer than 10 messages in the first load means there is no older page to pull, so
		// pulling is disabled; RefreshTask uses the same threshold.
		if (messages.size() < 10) {
			lvMessages.setMode(Mode.DISABLED);
		}
		adapter = new ChatAdapter(getActivity());
		adapter.setmOnClick(mClick);
		adapter.setmLongClick(longClick);
		adapter.setMyId(myId);
		adapter.setPlayWrapper(playWrapper);
		adapter.setMessages(messages);
		// The mirrored paddings give sent bubbles 18 dp on the right and received bubbles 18 dp on
		// the left, with 8 dp on the opposite side.
		adapter.setmSendWordPading(new Rect(dp2px(8), dp2px(6), dp2px(18), dp2px(6)));
		adapter.setmReceiveWordPading(new Rect(dp2px(18), dp2px(6), dp2px(8), dp2px(6)));
		lvMessages.setAdapter(adapter);
		lvMessages.getRefreshableView().setOnCreateContextMenuListener(this); // 长按时显示contextmenu
		// Each pull starts a new RefreshTask, which loads older messages off the UI thread and
		// prepends them.
		lvMessages.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new RefreshTask().execute();
			}
		});

		// Adds a single copy item to each long-press menu; onContextItemSelected copies only for
		// messages whose type is 0.
		lvMessages.getRefreshableView().setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
				menu.add(0, CONTEXTMENU_COPYITEM, 0, R.string.copy);
			}
		});

		/** 发送按钮 */
		btnSend = (Button) view.findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);

		//输入框
		etContent = (EditText) view.findViewById(R.id.et_content);
		// Caps the input at MAX_WORD_INPUT_LEN characters, so pasted text beyond 3000 is cut off
		// before it can be sent.
		etContent.setFilters(new InputFilter[] { new LengthFilter(MAX_WORD_INPUT_LEN) });
		etContent.setOnClickListener(this);
		addTextWatcher();

		lineMore = (LinearLayout) view.findViewById(R.id.line_more);
		// Function panel height derived from screen width, e.g. 1080 px gives 1080*4/7 = 617, plus
		// 1 = 618 px; touchView below uses the same formula.
		lineMore.getLayoutParams().height = screenWidth() * 4 / 7 + 1;

		ibtnArrow = (ImageButton) view.findViewById(R.id.ibtn_arrow);
		ibtnArrow.setOnClickListener(this);
		
		audioTouch = (ImageButton) view.findViewById(R.id.ibtn_audio);
		// Three-way toggle: an open record panel closes and returns to the keyboard; otherwise a
		// keyboard assumed open is hidden first and the panel opens 200 ms later through
		// postAudio; otherwise the panel opens at once.
		audioTouch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//收起功能面板和表情
				hideFunction();
				hideFace();
				
				if(isTouchViewOpen()) {
					closeTouchView();
					etContent.requestFocus();
					showSoftKeyboard();
					softShow = true;
				} else if(softShow) {
					hideSoftKeyboard();
					softShow = false;
					handler.postDelayed(postAudio, 200);
				} else {
					openTouchView();
					handler.postDelayed(bottom, 50);
				}
			}
		});
		
		// Inflated without a parent and given only to RecorderPanel, which uses it as its
		// recording popup content.
		View audioContainer = inflater.inflate(R.layout.include_audio_record_panel, null);
		touchView = view.findViewById(R.id.view_touch);
		touchView.setBackgroundColor(0xfff5f5f7);
		touchView.getLayoutParams().height = screenWidth() * 4 / 7 + 1;
		recordWrapper = new RecorderPanel(getActivity(), audioContainer, 
				(TextView)touchView.findViewById(R.id.tv_time), 
				(ImageButton)touchView.findViewById(R.id.ibtn_audio_record), R.drawable.audio_pop, R.drawable.audio_press);
		
		recordWrapper.setCallback(this);

		view.findViewById(R.id.ibtn_camera).setOnClickListener(this);
		view.findViewById(R.id.ibtn_picture).setOnClickListener(this);
		view.findViewById(R.id.ibtn_vcamera).setOnClickListener(this);

		faceContainer = new FaceContainer(getActivity().getBaseContext(), view.findViewById(R.id.face_container),
				etContent, screenWidth());
		faceContainer.setOnItemClickListener(mGifFaceClick);
		ibtnFace = (ImageButton) view.findViewById(R.id.ibtn_face);
		ibtnFace.setOnClickListener(this);

		setMessageScroll();

		view.findViewById(R.id.ibtn_vchat).setOnClickListener(this);

		// Initial scroll to the newest message, delayed 200 ms so the list has been laid out.
		handler.postDelayed(bottom, 200);
		registNotify();
		// Location updates start here and stop in onDestroyView; each fix replaces location
		// through onReceiveLocation.
		RMMapManager.getInstance().registLocatioCallBack(this);
		RMMapManager.getInstance().startLocation();
		setInputBuffer();
		return view;
	}

	/**
	 * Read from the host activity's intent; null or empty means plain history, anything else
	 * filters the queries in initMessage and refreshData.
	 */
	protected String getCondition() {
		return getActivity().getIntent().getStringExtra(EXTRA_CONDITION);
	}

	/**
	 * Public hook that schedules a bottom scroll 200 ms later, for example after the content area
	 * has changed size.
	 */
	public void notifySizeChange() {
		handler.postDelayed(bottom, 200);
	}

	private void initData() {
		myId = ServiceManager.getInstance().getIAuthService().getSelfId();
	}

	abstract String getBackgroundPhotoName();

	abstract String getChatId();

	abstract int getChatType();

	/**
	 * The message comes back through callback on this fragment, which appends it to messages.
	 */
	private void sendWord(String content) {
		ServiceManager.getInstance().getIImService().sendWordMessage(content, getChatId(), getChatType(), this);
	}

	/** 从后从前取 */
	List<IMessageInterface> msgs = new ArrayList<IMessageInterface>();

	/**
	 * Loads the next older page into msgs, using messages.size() as the offset so already shown
	 * rows are skipped. Once more than MAX_SIZE messages are shown it queries nothing, msgs stays
	 * empty, and RefreshTask then disables pulling.
	 */
	private void refreshData() {
		if (messages.size() <= MAX_SIZE) {
			String condition = getCondition();
			if (TextUtils.isEmpty(condition)) {
				ServiceManager.getInstance().getIImService().queryMessageByChatId(getChatId(), msgs, messages.size(), getChatType());
			} else {
				// The condition is matched against four search strings, each selecting a type code
				// for the query; an unmatched condition keeps -1 and is still passed along with
				// the condition text.
				int messageType = -1;
				if (getString(R.string.search_video).equals(condition)) {
					messageType = 3;
				} else if (getString(R.string.search_audio).equals(condition)) {
					messageType = 1;
				} else if (getString(R.string.search_picture).equals(condition)) {
					messageType = 2;
				} else if (getString(R.string.search_location).equals(condition)) {
					messageType = 5;
				}
				ServiceManager.getInstance().getIImService().queryMessageByChatId(getChatId(), msgs,
						messages.size(), condition, messageType, getChatType());
			}
		}
	}

	/**
	 * Same query logic as refreshData, but it fills messages directly; it runs in onCreateView
	 * before the adapter exists, so no notify is needed.
	 */
	private void initMessage() {
		String condition = getCondition();
		if (TextUtils.isEmpty(condition)) {
			ServiceManager.getInstance().getIImService().queryMessageByChatId(getChatId(), messages,
					messages.size(), getChatType());
		} else {
			int messageType = -1;
			if (getString(R.string.search_video).equals(condition)) {
				messageType = 3;
			} else if (getString(R.string.search_audio).equals(condition)) {
				messageType = 1;
			} else if (getString(R.string.search_picture).equals(condition)) {
				messageType = 2;
			} else if (getString(R.string.search_location).equals(condition)) {
				messageType = 5;
			}
			ServiceManager.getInstance().getIImService().queryMessageByChatId(getChatId(), messages,
					messages.size(), condition, messageType, getChatType());
		}
	}

	/**
	 * Clears the list and the visible rows together; the adapter must already exist.
	 */
	public void resetUI() {
		messages.clear();
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Returns true only when a text message was copied, so for any other item the menu event
		// is passed on.
		boolean isTextCopy = false;
		switch (item.getItemId()) {
		case CONTEXTMENU_COPYITEM:
			AdapterContextMenuInfo itemInfo=(AdapterContextMenuInfo) item.getMenuInfo();
			// The menu position counts the list's leading row, so one is subtracted to get the
			// index into messages.
			IMessageInterface message=messages.get(itemInfo.position-1);
			if (message.getMsgtype()==0) {
				isTextCopy=true;
				// From Honeycomb onward the clip API is used; older versions fall back to the
				// deprecated text clipboard.
				if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB){
					ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText(null, message.getMsgContent());
					cmb.setPrimaryClip(clip);
				}else{
					android.text.ClipboardManager cmb = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(message.getMsgContent());
				}
			}
			break;
		default:
			break;
		}
		return isTextCopy;
	}

	/**
	 * Any finger lift on the list closes every panel and the keyboard. Returning false lets the
	 * list still scroll and handle clicks.
	 */
	private void setMessageScroll() {
		lvMessages.getRefreshableView().setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					hideSoftKeyboard();
					hideFace();
					hideFunction();
					closeTouchView();
					softShow = false;
				}
				return false;
			}
		});
		lvMessages.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Converts list rows to message indices for the player, e.g. first visible 3 with
				// 5 visible gives the range 2 to 7.
				playWrapper.updatePosition((firstVisibleItem - 1), (firstVisibleItem + visibleItemCount - 1));
			}
		});
	}

	private AtListener atListener;

	/**
	 * Does nothing until setAtAction has supplied a listener.
	 */
	private void doAt() {
		if (atListener != null) {
			atListener.atAction();
		}
	}

	/**
	 * Appends the picked nick plus a trailing space at the end of the text, whatever the cursor
	 * position.
	 */
	public void onAtBack(String nick) {
		etContent.append(nick + " ");
	}

	private void addTextWatcher() {
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Extracts exactly the inserted characters; only a lone "@" triggers doAt, so
				// pasting "a@" does not.
				String add = s.toString().substring(start, start + count);
				if ("@".equals(add)) {//点击@键可弹出at列表
					doAt();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				
				if(btnSend == null) {
					return;
				}
				
				// Any non-empty text, even only spaces, shows the send button in place of the
				// arrow; onClick then ignores whitespace-only input.
				if (!TextUtils.isEmpty(text)) {
					btnSend.setVisibility(View.VISIBLE);
					ibtnArrow.setVisibility(View.GONE);
				} else {
					btnSend.setVisibility(View.GONE);
					ibtnArrow.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Single click handler for the input bar and the function panel buttons, told apart by view
	 * id.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.ibtn_arrow) {// 点击过后,显示加号还是键盘
			arrowClick();
		} else if (v.getId() == R.id.btn_send) {// 点击发送
			String content = etContent.getText().toString();
			// Emptiness is checked on the trimmed text, but the untrimmed text is what gets sent.
			if (!TextUtils.isEmpty(content.trim())) {
				etContent.setText("");
				hideFace();
				sendWord(content);
			}
		} else if (v.getId() == R.id.et_content) {
			hideFace();
			hideFunction();
			closeTouchView();
			handler.postDelayed(bottom, 200);
			softShow = true;
		} else if (v.getId() == R.id.ibtn_camera) {//相机功能
			takePhoto();
		} else if (v.getId() == R.id.ibtn_picture) {//相册功能
			choosePhoto();
		} else if (v.getId() == R.id.ibtn_face) {
			faceClick();
		} else if (v.getId() == R.id.ibtn_vcamera) {
			vcameraClick();
		} else if (v.getId() == R.id.ibtn_vchat) {
			// Builds "address,latitude,longitude". Commas in the address become spaces and
			// Locale.US forces a dot decimal separator, so onLocationClick can split on commas and
			// read fields 1 and 2, e.g. "A B,1.500000,2.250000".
			if (location != null && !TextUtils.isEmpty(location.getAddress())) {
				String content = String.format(Locale.US,"%s,%f,%f", 
						location.getAddress().replace(",", " "), location.getLatitude(), location.getLongitude());
				sendLocation(content);
			} else {
				showAlertConfirmTip(getString(R.string.no_location), null);
			}
		}
	}
	
	protected void sendLocation(String content) {
		ServiceManager.getInstance().getIImService().sendLocationMessage(content, getChatId(), getChatType(), this);
	}

	/**
	 * Names the video file after the current millisecond time, so each recording gets its own
	 * path; the result returns with REQUEST_VIDEO.
	 */
	private void vcameraClick() {
		String fname = FileUtil.getVideoName(String.valueOf(System.currentTimeMillis()));
		String path = FileUtil.getFileByName(fname).getAbsolutePath();
		VideoRecordActivity.actionLuanch(this, path, REQUEST_VIDEO);

	}

	/**
	 * Same three-way toggle as the audio button: close and show the keyboard, or hide the keyboard
	 * and open 200 ms later, or open at once.
	 */
	private void faceClick() {
		hideFunction();
		closeTouchView();
		if (faceContainer.isShow()) {
			hideFace();
			etContent.requestFocus();
			showSoftKeyboard();
			softShow = true;
		} else if (softShow) {
			hideSoftKeyboard();
			softShow = false;
			handler.postDelayed(postFace, 200);
		} else {
			showFace();
			handler.postDelayed(bottom, 50);
		}
	}

	private void hideFace() {
		faceContainer.hideFace();
		ibtnFace.setImageResource(R.drawable.icon_func_face);
	}
	
	private void showFace() {
		faceContainer.showFace();
		ibtnFace.setImageResource(R.drawable.icon_func_keyboard);
		etContent.requestFocus();
	}

	/**
	 * Same three-way toggle as faceClick, for the function panel in lineMore.
	 */
	private void arrowClick() {
		hideFace();
		closeTouchView();
		if (lineMore.getVisibility() == View.VISIBLE) {
			hideFunction();
			etContent.requestFocus();
			showSoftKeyboard();
			softShow = true;
		} else if (softShow) {
			hideSoftKeyboard();
			softShow = false;
			handler.postDelayed(postFunction, 200);
		} else {
			showFunction();
			handler.postDelayed(bottom, 50);
		}
	}

	/**
	 * Shared post-send step for subclasses: closes the face panel and scrolls to the bottom after
	 * 200 ms.
	 */
	protected void doSendBase() {
		hideFace();
		handler.postDelayed(bottom, 200);
	}

	/**
	 * Selects the position equal to the item count, which is past the last index, to land on the
	 * final row.
	 */
	private void moveToBottom() {
		if (adapter != null) {
			if (messages.size() > 0) {
				lvMessages.getRefreshableView().setSelection(lvMessages.getRefreshableView().getCount());
			}
		}
	}

	/**
	 * The view tag holds the message, whose content is the picture id used to find the start index
	 * of the gallery.
	 */
	public void onPictureClick(View v) {
		IMessageInterface message = (IMessageInterface) v.getTag();
		if (!isInvalid()) {
			ArrayList<String> files = new ArrayList<String>();
			int ret = queryPictures(files, message.getMsgContent());
			PhotoDisplayActivity.actionLuanch(getActivity(), ret, files, String.valueOf(1));
		}
	}

	/**
	 * Fills files with every picture of this chat and returns the index of curPitureId, or 0 when
	 * it is not found; e.g. ids [a,b,c] with b gives 1.
	 */
	private int queryPictures(List<String> files, String curPitureId) {
		ServiceManager.getInstance().getIImService().queryPicturesByChatId(getChatId(), files, getChatType());
		int ret = 0;
		for (int i = 0; i < files.size(); i++) {
			if (files.get(i).equals(curPitureId)) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	/**
	 * Empty here; longClick passes the user id from the tapped view's tag to this method.
	 */
	protected void onAt(int userId) {

	}

	/**
	 * A missing file shows one of two toasts, depending on whether the service is still
	 * downloading it.
	 */
	public void onVideoClick(View v) {
		IMessageInterface msg = (IMessageInterface) v.getTag();
		if (!FileUtil.videoExist(msg.getMsgContent())) {
			if (!ServiceManager.getInstance().getIImService().isDownloading(msg.getMsgContent())) {
				Toast.makeText(getActivity().getBaseContext(), R.string.video_not_exist, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity().getBaseContext(), R.string.video_downloading, Toast.LENGTH_SHORT).show();
			}
		} else {
			String fname = FileUtil.getVideoName(msg.getMsgContent());
			String path = FileUtil.getFileByName(fname).getAbsolutePath();
			// Playback is flagged square only when a size is returned and width equals height; a
			// null size leaves it false.
			int[] wh = FileUtil.getPictureSize(path);
			boolean equal = false;
			if (wh != null) {
				if (wh[0] == wh[1]) {
					equal = true;
				} else {
					equal = false;
				}
			}
			VideoPlayActivity.actionLuanch(getActivity(), path, equal);
		}
	}

	/**
	 * The tag holds the failed message; the outcome comes back through callback.
	 */
	public void onResendClick(View v) {
		IMessageInterface message = (IMessageInterface) v.getTag();
		ServiceManager.getInstance().getIImService().reSendMessage(message, this);
	}

	/**
	 * Parses the format written by onClick's location branch: field 1 is latitude and field 2
	 * longitude; field 0, the address, is not used here.
	 */
	public void onLocationClick(View v) {
		IMessageInterface msg = (IMessageInterface) v.getTag();
		String Latitude =msg.getMsgContent().split(",")[1];
		String Longitude =msg.getMsgContent().split(",")[2];
		final RMMarker marker = new RMMarker();
		RMLocation loc = new RMLocation();
		loc.setLatitude(Double.valueOf(Latitude));
		loc.setLongitude(Double.valueOf(Longitude));
		marker.setmLoc(loc);
		RMMapManager.getInstance().init(getActivity().getApplicationContext());
		RMMapManager.getInstance().showBDMap(getActivity().getApplicationContext(), marker, getActivity().getResources().getString(R.string.str_location));
	}

	/**
	 * Unlike the other handlers, the tag here is the row's index into messages, not the message
	 * itself.
	 */
	public void onAudioClick(View v) {
		int position = (Integer) v.getTag();
		IMessageInterface msg = messages.get(position);

		if (!FileUtil.audioExist(msg.getMsgContent())) {
			if (!ServiceManager.getInstance().getIImService().isDownloading(msg.getMsgContent())) {
				Toast.makeText(getActivity().getBaseContext(), R.string.audio_not_exist, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity().getBaseContext(), R.string.audio_downloading, Toast.LENGTH_SHORT).show();
			}
		} else {
			String audioName = FileUtil.getAudioName(msg.getMsgContent());

			// A different file or timestamp switches the player to this message and starts it; the
			// same message toggles between play and stop. The adapter refresh then redraws the
			// play/pause icons.
			if (!playWrapper.sameFile(audioName) || !playWrapper.sameTimestamp(msg.getTimestamp())) {
				playWrapper.updateContent(audioName, position, msg.getTimestamp());
				playWrapper.startPlay();
			} else {
				if (playWrapper.isPlaying(audioName)) {
					playWrapper.stopPlay();
				} else {
					playWrapper.startPlay();
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Prepends one older page of messages. The background step fills msgs, and onPostExecute
	 * merges it on the UI thread, so msgs is only a buffer between the two steps.
	 */
	class RefreshTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			msgs.clear();
			refreshData();
			// Sorts oldest first so the page can be prepended in order; equal timestamps compare
			// as 0 and keep their order.
			Collections.sort(msgs, new Comparator<IMessageInterface>() {
				@Override
				public int compare(IMessageInterface lhs, IMessageInterface rhs) {
					return lhs.getTimestamp() > rhs.getTimestamp() ? 1
							: (lhs.getTimestamp() < rhs.getTimestamp() ? -1 : 0);
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			lvMessages.onRefreshComplete();
			// Prepends the page and selects its last row, e.g. 7 loaded rows selects 6, so the
			// view stays near where the user was instead of jumping to the top.
			messages.addAll(0, msgs);
			adapter.notifyDataSetChanged();
			if (msgs.size() > 0) {
				lvMessages.getRefreshableView().setSelection(msgs.size() - 1);
			}
			// A short page, 0 to 9 rows, is treated as the end of history and pulling is disabled;
			// msgs is then cleared for the next run.
			if (msgs.size() < 10) {
				lvMessages.setMode(Mode.DISABLED);
			}
			msgs.clear();
			super.onPostExecute(result);
		}
	}

	/**
	 * The tag holds a user id, which is passed to onAt; returning true consumes the long press.
	 */
	private OnLongClickListener longClick = new OnLongClickListener() {
		public boolean onLongClick(View v) {
			Integer id = (Integer) v.getTag();
			onAt(id);
			return true;
		}
	};

	/**
	 * Click router for views inside chat rows, set on ChatAdapter in onCreateView.
	 */
	private OnClickListener mClick = new OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.tv_head_other) {
				int userId = (Integer) v.getTag();
				// Looks up the full user first, then the temporary table, and finally builds a
				// bare entity holding only the id, so ContactInfoActivity always gets a user.
				UserEntity un = UserTable.getInstance().queryUserDetail(userId);
				if (un == null) {
					un = TmpUserTable.getInstance().queryBaseInfo(userId);
				} 
				if(un==null){
					un = new UserEntity();
					un.setUserId(userId);
				}
				ContactInfoActivity.actionLuanch(getActivity(), un);
			} else if (R.id.ibtn_play_pause == v.getId()) {
				onAudioClick(v);
			} else if (R.id.frame_location == v.getId())// 查看地理位置
			{
				onLocationClick(v);
			} else if (R.id.btn_resend == v.getId()) {
				onResendClick(v);
			} else if (R.id.img_picture == v.getId()) {
				onPictureClick(v);
			} else if (R.id.gif_picture == v.getId()) {
				onPictureClick(v);
			} else if (R.id.img_video == v.getId()) {
				onVideoClick(v);
			}
		}
	};

	// 点击动态表情时直接发送
	private AdapterView.OnItemClickListener mGifFaceClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reacts only to the GIF grid's adapter; the chosen face is sent at once without
			// touching the input box.
			if (parent.getAdapter() instanceof FaceContainer.GifFaceAdapter) {
				FaceContainer.GifFaceAdapter gifAdapter = (FaceContainer.GifFaceAdapter) parent.getAdapter();
				String face = (String) gifAdapter.getItem(position);
				ServiceManager.getInstance().getIImService().sendGifMessage(face, getChatId(), getChatType(),
						BaseChatFragment.this);
			}
		}
	};

	/**
	 * Fetches the manager once, then cancels the notification whose id is R.id.lv_msg.
	 */
	private void cancelNotify() {
		if (nm == null) {
			nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		}
		nm.cancel(R.id.lv_msg);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled, and the video branch reads the "duration" and
		// "path" extras set by the recorder.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_VIDEO) {
				LogUtil.d(TAG, "end record 3");
				long duration = data.getLongExtra("duration", 0);
				String path = data.getStringExtra("path");
				handleVideoRecordBack(duration, path);
				LogUtil.d(TAG, "end record 4");
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void handleVideoRecordBack(long duration, String path) {
		FileParam initParam = new FileParam();
		initParam.setFileType(3);
		// Rounds the duration up to whole thousands, e.g. 1500 gives 1499/1000 + 1 = 2, 1000 gives
		// 1, and 0 gives 0 + 1 = 1 because integer division truncates toward zero.
		initParam.setDuration((int) ((duration - 1) / 1000 + 1));
		initParam.setLocalName(FileUtil.getFileNameByRoute(path));
		getFileParam(initParam);
	}

	@Override
	protected void onCropComplete() {
		FileParam initParam = new FileParam();
		initParam.setFileType(1);
		String initPath = getInitPath();
		initParam.setLocalName(initPath);
		getFileParam(initParam);
	}

	/**
	 * Every media send goes through here; the stored message comes back through callback.
	 */
	private void getFileParam(FileParam initParam) {
		ServiceManager.getInstance().getIImService().sendMediaMessage(initParam, getChatId(), getChatType(), this);
	}

	/**
	 * Resets the arrow to the add icon while hiding lineMore, so the icon always matches the panel
	 * state.
	 */
	private void hideFunction() {
		ibtnArrow.setImageResource(R.drawable.icon_func_add);
		lineMore.setVisibility(View.GONE);
	}
	
	private void showFunction() {
		ibtnArrow.setImageResource(R.drawable.icon_func_keyboard);
		lineMore.setVisibility(View.VISIBLE);
		etContent.requestFocus();
	}
	
	/**
	 * Marks the chat read before pausing, then stops playback so audio does not keep playing in
	 * the background.
	 */
	@Override
	public void onPause() {
		setMsgRead();
		super.onPause();
		adapter.onPause();
		playWrapper.release();
	}

	@Override
	public void onDestroyView() {
		// Hides the keyboard and drops focus, unregisters the notifiers from registNotify,
		// releases the recorder, player and face panel, and stops location updates started in
		// onCreateView.
		hideSoftKeyboard();
		if (etContent.isFocused()||etContent.hasFocus()) {
			etContent.clearFocus();
		}
		unRegistNotifier();
		recordWrapper.release();
		playWrapper.release();
		faceContainer.release();
		messages.clear();
		RMMapManager.getInstance().stopLocation();
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Uses the chat's stored background photo, scaled to screen width, when its file exists,
		// and falls back to the body_bg color otherwise.
		String backgroundId = getBackgroundPhotoName();
		String fileName = FileUtil.getPhotoName(backgroundId);
		View view = getActivity().getWindow().getDecorView();
		if(FileUtil.exist(fileName)) {
			view.setBackgroundDrawable(new BitmapDrawable(ImageCache.getInstance()
				.getCacheBitmap(fileName, screenWidth(), false)));
		} else {
			view.setBackgroundColor(getResources().getColor(R.color.body_bg));
		}
		adapter.onResume();
	}
	
	@Override
	public void onReceiveLocation(RMLocation loc) {
		this.location = loc;
	}

	@Override
	protected void addAction(IntentFilter intent) {

	}
	
	/**
	 * Registers for notify ids 256 and 21; notify treats 21 as a file result and every other id as
	 * an incoming message. unRegistNotifier must remove the same pair.
	 */
	protected void registNotify(){
		ServiceManager.getInstance().getIImService().registNotifier(256, this);
		ServiceManager.getInstance().getIImService().registNotifier(21, this);
	}
	
	protected void unRegistNotifier(){
		ServiceManager.getInstance().getIImService().unRegistNotifier(256, this);
		ServiceManager.getInstance().getIImService().unRegistNotifier(21, this);
	}
	
	public void setAtAction(AtListener listener) {
		atListener = listener;
	}

	@Override
	public void handleRecordEnd(String fileName, long duration) {
		if (duration == -1) {
			return;
		} else if (duration < 1) {
			Toast.makeText(getActivity().getBaseContext(), R.string.audio_record_too_short, Toast.LENGTH_LONG).show();
		} else {
			FileParam initParam = new FileParam();
			initParam.setFileType(2);
			initParam.setLocalName(fileName);
			initParam.setDuration((int) duration);

			getFileParam(initParam);
		}
	}

	@Override
	public void callback(Object object, int serviceId, int funcId, String errorDesc) {
		LogUtil.d(TAG, "callback funcId=" + Integer.toHexString(funcId) + " data: " + object);
		if (isInvalid()) {
			return;
		}
		// 1280 is 0x500, so this branch needs both the 0x400 and 0x100 bits, e.g. 0x501 appends
		// the message. A funcId with 0x700 also lands here, because this test comes first; 0x600
		// alone only refreshes.
		if (1280 == (funcId & 0x500)) {
			messages.add((IMessageInterface) object);
			adapter.notifyDataSetChanged();
			moveToBottom();
		} else if (1536 == (funcId & 0x600)) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Matches on file id equal to message content and updates only the first match; it does not
	 * refresh the adapter itself.
	 */
	private void handleFileProgressNotify(FileProgress progress) {
		for (int i = 0; i < messages.size(); i++) {
			IMessageInterface message = messages.get(i);
			if (progress.getFileId().equals(message.getMsgContent())) {
				message.setProgress(progress.getProgress());
				break;
			}
		}
	}

	@Override
	public void notify(Object object, int serviceId, int notifyId) {
		if (object == null) {
			return;
		}

		if (notifyId == 21) {
			handleFileMessageResult((IMessageInterface) object);
			return;
		}

		final IMessageInterface imsg = (IMessageInterface) object;
		if (isChating(imsg)) {
			handler.post(new Runnable() {
				public void run() {
					messages.add(imsg);
					adapter.notifyDataSetChanged();
					// The list follows only when the last visible position equals messages.size();
					// otherwise a toast announces the new message and the user's scroll position
					// is kept.
					if (messages.size() > 0
							&& lvMessages.getRefreshableView().getLastVisiblePosition() == messages.size()) {
						moveToBottom();
					} else {
						Toast.makeText(getActivity(), R.string.under_new_msg, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Content equal to the user's own id or the chat id only triggers a redraw. Otherwise the
	 * first stored message equal to this one has its progress reset to -1 and its status copied.
	 */
	private void handleFileMessageResult(IMessageInterface message) {
		final IMessageInterface msg = message;
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (msg.getMsgContent().equals(String.valueOf(myId))
						|| msg.getMsgContent().equals(String.valueOf(getChatId()))) {
					adapter.notifyDataSetChanged();
				} else {
					for (int i = 0; i < messages.size(); i++) {
						IMessageInterface tmsg = messages.get(i);
						if (msg.equals(tmsg)) {
							tmsg.setProgress(-1);
							tmsg.setStatus(msg.getStatus());
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		});
	}

	/**
	 * Compares this fragment's chat id with the message's, so notifications for other chats are
	 * ignored.
	 */
	boolean isChating(IMessageInterface imsg) {
		return getChatId().equals(imsg.getChatId());
	}

	/**
	 * Always returns true; the read state is set through the service for the whole chat id and
	 * type.
	 */
	boolean setMsgRead() {
		ServiceManager.getInstance().getIImService().setMessageReadByChatId(getChatId(), getChatType());
		return true;
	}

}
