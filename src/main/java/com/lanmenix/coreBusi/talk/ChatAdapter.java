/*
 * Turns a list of chat messages into list rows, choosing one of seven row layouts by message type
 * and binding each row through a holder object stored in the view's tag. getView sends each
 * position to a configure method. That method either inflates a layout and looks up its child
 * views into a new holder, or reuses the holder tagged on a recycled view, and then calls the
 * holder's set methods in a fixed order. All holders read shared adapter state: the message list,
 * the current user id that puts a bubble on the right or left, the click listeners, a nickname
 * cache and the bubble paddings. Media holders subscribe to file progress notifications (id 23)
 * when created, and onPause and onResume switch those subscriptions off and on together.
 */
package com.lanmenix.coreBusi.talk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravivan.basePro.module.audio.PlayerWrapper;
import com.dravivan.basePro.module.fhttp.FileProgress;
import com.dravivan.basePro.module.photo.ImageCache;
import com.dravivan.basePro.module.video.VideoUtil;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.entity.Interface.IMessageInterface;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.HandlerUtil;
import com.dravivan.component.HeadView;
import com.dravivan.component.emoji.EmotionUtil;
import com.dravivan.component.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Needs setMessages before the list asks for its count, and setPlayWrapper before any audio row is
 * bound, because getCount and AudioHolder use these fields directly. Every holder is an inner
 * class, so it reads the adapter's current fields at bind time rather than copies.
 */
public class ChatAdapter extends BaseAdapter {

	private static final String TAG = ChatAdapter.class.getSimpleName();
	Context mContext;
	private List<IMessageInterface> messages;
	/**
	 * getItemViewType returns the index of a message's type code in this list, so a code counts
	 * only after calculateTypeCount has seen it. For example, messages of types 0, 2, 0 give [0,
	 * 2], and a picture row then gets view type 1.
	 */
	private List<Integer> types = new ArrayList<Integer>();
	private View.OnClickListener mOnClick;
	private View.OnLongClickListener mLongClick;
	/**
	 * Compared with each message's sender id to choose the right-aligned own style or the
	 * left-aligned style with the other user's avatar. It stays 0 until setMyId is called.
	 */
	private int myId;

	/**
	 * Sender id to nickname, filled lazily by setHeadComp so the friend service is not asked on
	 * every bind.
	 */
	private SparseArray<String> nicks = new SparseArray<String>();
	/**
	 * Audio and video rows do not request a download for any content id listed here.
	 */
	private List<String> downloadErrors = new ArrayList<String>();

	private PlayerWrapper playWrapper;
	/**
	 * Both paddings start at zero and are applied to text bubbles on each bind. The setters
	 * replace the Rect reference, so later changes to a Rect passed in also show up on rows bound
	 * afterwards.
	 */
	private Rect mSendWordPading = new Rect(0, 0, 0, 0);
	private Rect mReceiveWordPading = new Rect(0, 0, 0, 0);
	/**
	 * Picture rows force their content height to this fixed pixel size so rows keep their height
	 * while images load.
	 */
	private int mPicHeight;
	private int mgayColor;

	/**
	 * Reads the resource colors and sizes once, so binding never touches resources for these. Own
	 * text is white and other users' text is black.
	 */
	ChatAdapter(Context context) {
		mContext = context;

		mMyTextCorlor = mContext.getResources().getColor(
				android.R.color.white);
		mOtherTextColor = mContext.getResources().getColor(
				android.R.color.black);

		mPicHeight = mContext.getResources().getDimensionPixelSize(
				R.dimen.chat_picture_height);
		mgayColor = mContext.getResources().getColor(R.color.gray);
	}

	private boolean isSystem(IMessageInterface message) {

		// Type 6 is tested before every other type in getView, getItemViewType and
		// calculateTypeCount, so it always wins.
		return message.getMsgtype() == 6;
	}

	/**
	 * Audio, video, picture and gif holders are added here on inflation and never removed, so
	 * onPause and onResume reach every media row created so far.
	 */
	private List<MultiMediaHolder> holders = new ArrayList<MultiMediaHolder>();
	public void setPlayWrapper(PlayerWrapper playWrapper) {
		this.playWrapper = playWrapper;
	}
	
	public void setmOnClick(View.OnClickListener mOnClick) {
		this.mOnClick = mOnClick;
	}

	public void setmLongClick(View.OnLongClickListener mLongClick) {
		this.mLongClick = mLongClick;
	}

	public void setMyId(int myId) {
		this.myId = myId;
	}

	public void setmSendWordPading(Rect mSendWordPading) {
		this.mSendWordPading = mSendWordPading;
	}

	public void setmReceiveWordPading(Rect mReceiveWordPading) {
		this.mReceiveWordPading = mReceiveWordPading;
	}

	public void setMessages(List<IMessageInterface> messages) {
		this.messages = messages;
	}
	
	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public IMessageInterface getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is just the position, so ids move when messages are inserted above.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		IMessageInterface msg = getItem(position);
		// System messages look up the slot recorded for code 6. For example, with types [0, 6] a
		// system row gets view type 1 and a word row gets 0.
		return isSystem(msg) ? types.indexOf(Integer.valueOf(6)) : types.indexOf(Integer.valueOf(msg.getMsgtype()));
	}

	@Override
	public int getViewTypeCount() {
		// Besides returning the count, calculateTypeCount fills types, which getItemViewType
		// depends on.
		int count = calculateTypeCount();
		LogUtil.d(TAG, "Type Count: " + count);
		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;

		IMessageInterface msg = getItem(position);

		// No recycled view: the configure method inflates a new layout. Type codes outside the
		// seven handled ones fall back to the word layout.
		if (convertView == null) {
			if (isSystem(msg)) {
				v = configureSystem(convertView, parent, position);
			} else if (msg.getMsgtype() == 0) {
				v = configureWord(convertView, parent, position);
			} else if (msg.getMsgtype() == 5) {
				v = configureLocation(convertView, parent, position);
			} else if (msg.getMsgtype() == 1) {
				v = configureAudio(convertView, parent, position);
			} else if (msg.getMsgtype() == 3) {
				v = configureVideo(convertView, parent, position);
			} else if (msg.getMsgtype() == 2) {
				v = configurePicture(convertView, parent, position);
			} else if (msg.getMsgtype() == 1001) {
				v = configureGifPicture(convertView, parent, position);
			} else {
				v = configureWord(convertView, parent, position);
			}

		} else {
			// Recycled view: ListView hands back a view built for the same view type, so the
			// configure method's tag cast matches and only the holder is rebound.
			if (isSystem(msg)) {
				v = convertView;
				configureSystem(convertView, parent, position);
			} else if (msg.getMsgtype() == 0) {
				v = convertView;
				configureWord(convertView, parent, position);
			} else if (msg.getMsgtype() == 5) {
				v = convertView;
				configureLocation(convertView, parent, position);
			} else if (msg.getMsgtype() == 1) {
				v = convertView;
				configureAudio(convertView, parent, position);
			} else if (msg.getMsgtype() == 3) {
				v = convertView;
				configureVideo(convertView, parent, position);
			} else if (msg.getMsgtype() == 2) {
				v = convertView;
				configurePicture(convertView, parent, position);
			} else if (msg.getMsgtype() == 1001) {
				v = convertView;
				configureGifPicture(convertView, parent, position);
			} else {
				v = convertView;
			}

		}
		return v;
	}

	/**
	 * Inflates with attachToRoot false so the ListView attaches the row itself. The timing logs
	 * bracket inflation and view lookup.
	 */
	private View configureWord(View convertView, ViewGroup parent, int position) {
		View v;
		WordHolder holder;
		if (convertView == null) {
			LogUtil.d(TAG, "GetViewWord 1:" + System.currentTimeMillis());
			v = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_item_chat_word, parent, false);
			holder = new WordHolder();
			holder.tvName = v.findViewById(R.id.tv_name);
			holder.tvCnt = v.findViewById(R.id.tv_normal_content);
			holder.tvTimeSystem = v.findViewById(R.id.tv_time_sysinfo);
			holder.tvHeadMine = v.findViewById(R.id.tv_head_mine);
			holder.tvHeadOther = v.findViewById(R.id.tv_head_other);
			holder.lineContent = v.findViewById(R.id.line_content);
			holder.pSend = v.findViewById(R.id.progress_send);
			holder.btnResend = v.findViewById(R.id.btn_resend);

			v.setTag(holder);
			LogUtil.d(TAG, "GetViewWord 2:" + System.currentTimeMillis());

		} else {
			v = convertView;
			holder = (WordHolder) v.getTag();
		}
		// position and msg must be set before the set calls, which read both. setTimeComp compares
		// position with the previous message.
		holder.position = position;
		holder.msg = getItem(position);
		holder.setLabelComp();
		holder.setTimeComp();
		holder.setHeadComp();
		holder.setDelivering();
		holder.setResend();

		return v;
	}

	/**
	 * System rows carry only content and a time label: no avatar, send progress or resend button.
	 */
	private View configureSystem(View convertView, ViewGroup parent,
			int position) {
		View v;
		SystemHolder holder;
		if (convertView == null) {
			LogUtil.d(TAG, "GetViewSystem 1:" + System.currentTimeMillis());
			v = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_item_chat_system, parent, false);
			holder = new SystemHolder();
			holder.tvNormalContent = v.findViewById(R.id.tv_normal_content);
			holder.tvTimeSystem = v.findViewById(R.id.tv_time_sysinfo);
			v.setTag(holder);
			LogUtil.d(TAG, "GetViewSystem 2:" + System.currentTimeMillis());
		} else {
			v = convertView;
			holder = (SystemHolder) v.getTag();
		}
		holder.position = position;
		holder.msg = getItem(position);
		holder.setTimeComp();
		holder.setSystemComp();
		return v;
	}

	/**
	 * Location rows bind the place text and click target first, then the time, avatar and
	 * send-state views shared with word rows.
	 */
	private View configureLocation(View convertView, ViewGroup parent,
			int position) {
		View v;
		LocationHolder holder;
		if (convertView == null) {
			LogUtil.d(TAG, "GetViewLocation 1:" + System.currentTimeMillis());
			v = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_item_chat_location, parent, false);
			holder = new LocationHolder();
			holder.locationItem = v.findViewById(R.id.frame_location);
			holder.tvName = v.findViewById(R.id.tv_name);
			holder.tvLocation = v.findViewById(R.id.tv_location);
			holder.tvTimeSystem = v.findViewById(R.id.tv_time_sysinfo);
			holder.tvHeadMine = v.findViewById(R.id.tv_head_mine);
			holder.tvHeadOther = v.findViewById(R.id.tv_head_other);
			holder.lineContent = v.findViewById(R.id.line_content);
			holder.pSend = v.findViewById(R.id.progress_send);
			holder.btnResend = v.findViewById(R.id.btn_resend);
			v.setTag(holder);
			LogUtil.d(TAG, "GetViewLocation 2:" + System.currentTimeMillis());
		} else {
			v = convertView;
			holder = (LocationHolder) v.getTag();
		}
		holder.position = position;
		holder.msg = getItem(position);
		holder.setLocationItem();
		holder.setTimeComp();
		holder.setHeadComp();
		holder.setDelivering();
		holder.setResend();
		return v;
	}

	/**
	 * Audio rows download a missing file, link the row to the shared player, and show duration and
	 * transfer progress.
	 */
	private View configureAudio(View convertView, ViewGroup parent, int position) {
		View v;
		AudioHolder audioholder;
		if (convertView == null) {
			v = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_item_chat_audio, parent, false);
			audioholder = new AudioHolder();
			// The MultiMediaHolder constructor has already registered this holder for progress.
			// Keeping it in holders lets onPause unregister it later.
			holders.add(audioholder);
			audioholder.aItem = v.findViewById(R.id.item_audio);
			audioholder.tvName = v.findViewById(R.id.tv_name);
			audioholder.seek = v.findViewById(R.id.seek);
			audioholder.ibtn = v.findViewById(R.id.ibtn_play_pause);
			audioholder.pbar = v.findViewById(R.id.progress_audio);
			audioholder.tvDuration = v.findViewById(R.id.tv_duration);
			audioholder.tvTimeSystem = v.findViewById(R.id.tv_time_sysinfo);
			audioholder.tvHeadMine = v.findViewById(R.id.tv_head_mine);
			audioholder.tvHeadOther = v.findViewById(R.id.tv_head_other);
			audioholder.lineContent = v.findViewById(R.id.line_content);
			audioholder.pSend = v.findViewById(R.id.progress_send);
			audioholder.btnResend = v.findViewById(R.id.btn_resend);
			v.setTag(audioholder);

		} else {
			v = convertView;
			audioholder = (AudioHolder) v.getTag();
		}
		audioholder.position = position;
		audioholder.msg = getItem(position);
		audioholder.setAudioComp();
		audioholder.setTimeComp();
		audioholder.setHeadComp();
		audioholder.setDelivering();
		audioholder.setResend();

		return v;
	}

	/**
	 * Video rows build or load a thumbnail, request missing files and show duration and transfer
	 * progress.
	 */
	private View configureVideo(View convertView, ViewGroup parent, int position) {
		View v;
		VideoHolder videoHolder;
		if (convertView == null) {
			v = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_item_chat_video, parent, false);
			videoHolder = new VideoHolder();
			// Registered in holders so its progress subscription can be dropped by onPause and
			// restored by onResume.
			holders.add(videoHolder);
			videoHolder.vItem = v.findViewById(R.id.frame_video);
			videoHolder.tvName = v.findViewById(R.id.tv_name);
			videoHolder.pbar = v.findViewById(R.id.progress_video);
			videoHolder.vicon = v.findViewById(R.id.tv_video_icon);
			videoHolder.imgVideo = v.findViewById(R.id.img_video);
			videoHolder.tvTime = v.findViewById(R.id.tv_duration);
			videoHolder.tvTimeSystem = v.findViewById(R.id.tv_time_sysinfo);
			videoHolder.tvHeadMine = v.findViewById(R.id.tv_head_mine);
			videoHolder.tvHeadOther = v.findViewById(R.id.tv_head_other);
			videoHolder.lineContent = v.findViewById(R.id.line_content);
			videoHolder.pSend = v.findViewById(R.id.progress_send);
			videoHolder.btnResend = v.findViewById(R.id.btn_resend);
			v.setTag(videoHolder);
		} else {
			v = convertView;
			videoHolder = (VideoHolder) v.getTag();
		}
		videoHolder.position = position;
		videoHolder.msg = getItem(position);
		videoHolder.setVideoComp();
		videoHolder.setTimeComp();
		videoHolder.setHeadComp();
		videoHolder.setDelivering();
		videoHolder.setResend();
		return v;
	}

	/**
	 * Picture rows share the media holder's progress handling and add image loading and a fixed
	 * bubble height.
	 */
	private View configurePicture(View convertView, ViewGroup parent,
			int position) {
		View v;
		PictureHolder pictureHolder;
		if (convertView == null) {
			v = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_item_chat_picture, parent, false);
			pictureHolder = new PictureHolder();
			holders.add(pictureHolder);
			pictureHolder.picContentGroup = v.findViewById(R.id.picture_content);
			pictureHolder.tvName = v.findViewById(R.id.tv_name);
			pictureHolder.preview = v.findViewById(R.id.img_picture);
			pictureHolder.pbar = v.findViewById(R.id.upload_progress);
			pictureHolder.tvTimeSystem = v.findViewById(R.id.tv_time_sysinfo);
			pictureHolder.tvHeadMine = v.findViewById(R.id.tv_head_mine);
			pictureHolder.tvHeadOther = v.findViewById(R.id.tv_head_other);
			pictureHolder.lineContent = v.findViewById(R.id.line_content);
			pictureHolder.pSend = v.findViewById(R.id.progress_send);
			pictureHolder.btnResend = v.findViewById(R.id.btn_resend);
			v.setTag(pictureHolder);
		} else {
			v = convertView;
			pictureHolder = (PictureHolder) v.getTag();
		}
		pictureHolder.position = position;
		pictureHolder.msg = getItem(position);
		pictureHolder.setPictureComp();
		pictureHolder.setTimeComp();
		pictureHolder.setHeadComp();
		pictureHolder.setDelivering();
		pictureHolder.setResend();
		return v;
	}
	/**
	 * Gif rows use their own layout and a GifImageView instead of a RoundedImageView, but bind in
	 * the same order as picture rows.
	 */
	private View configureGifPicture(View convertView, ViewGroup parent,
			int position) {
		View v;
		PictureGifHolder pictureHolder;
		if (convertView == null) {
			v = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_item_chat_gifpicture, parent, false);
			pictureHolder = new PictureGifHolder();
			holders.add(pictureHolder);
			pictureHolder.picContentGroup = v.findViewById(R.id.picture_content);
			pictureHolder.tvName = v.findViewById(R.id.tv_name);
			pictureHolder.preview = v.findViewById(R.id.gif_picture);
			pictureHolder.pbar = v.findViewById(R.id.upload_progress);
			pictureHolder.tvTimeSystem = v.findViewById(R.id.tv_time_sysinfo);
			pictureHolder.tvHeadMine = v.findViewById(R.id.tv_head_mine);
			pictureHolder.tvHeadOther = v.findViewById(R.id.tv_head_other);
			pictureHolder.lineContent = v.findViewById(R.id.line_content);
			pictureHolder.pSend = v.findViewById(R.id.progress_send);
			pictureHolder.btnResend = v.findViewById(R.id.btn_resend);
			v.setTag(pictureHolder);
		} else {
			v = convertView;
			pictureHolder = (PictureGifHolder) v.getTag();
		}
		pictureHolder.position = position;
		pictureHolder.msg = getItem(position);
		pictureHolder.setPictureComp();
		pictureHolder.setTimeComp();
		pictureHolder.setHeadComp();
		pictureHolder.setDelivering();
		pictureHolder.setResend();
		return v;
	}
	/**
	 * Base for every row holder. Each set method reads the msg and position set by the last bind,
	 * so a recycled holder always reflects its current message.
	 */
	class BaseHolder {
		IMessageInterface msg;
		int position;
		TextView tvName;
		TextView tvTimeSystem;
		HeadView tvHeadMine;
		HeadView tvHeadOther;
		LinearLayout lineContent;
		View pSend;
		View btnResend;

		void setTimeComp() {
			// The label uses the message at position in the adapter's list, which is the same
			// object as msg after a bind.
			if (showTime(position)) {
				tvTimeSystem.setVisibility(View.VISIBLE);
				String timesystem = DateUtil.formatHM(messages.get(position).getTimestamp());
				tvTimeSystem.setText(timesystem);
			} else {
				tvTimeSystem.setVisibility(View.GONE);
			}
		}
		void setDelivering() {
			// The send progress view appears only for status 4 on type 0 or 5 rows. Media rows
			// show their transfer state through pbar in updateProgress instead.
			if (msg.getStatus() == 4
					&& (msg.getMsgtype() == 0
					|| 5 == msg.getMsgtype())) {
				pSend.setVisibility(View.VISIBLE);
			} else {
				pSend.setVisibility(View.GONE);
			}
		}
		void setResend() {
			// For status 2 the button carries the message in its tag, so the shared mOnClick
			// handler can tell which message to act on.
			if (msg.getStatus() == 2) {
				btnResend.setVisibility(View.VISIBLE);
				btnResend.setTag(msg);
				btnResend.setOnClickListener(mOnClick);
			} else {
				btnResend.setVisibility(View.GONE);
			}
		}
		void setHeadComp() {
			// INVISIBLE rather than GONE keeps the hidden avatar's space, so bubbles on both sides
			// keep the same inset.
			if (msg.getSenderId() == myId) {
				tvHeadMine.setVisibility(View.VISIBLE);
				tvHeadMine.updateHead(myId, ServiceManager.getInstance().getIAuthService().getSelfName(), true,
						false);
				tvHeadOther.setVisibility(View.INVISIBLE);
				tvName.setVisibility(View.GONE);
			} else {
				tvHeadMine.setVisibility(View.INVISIBLE);
				tvHeadOther.setVisibility(View.VISIBLE);
				// An absent or empty cached nick triggers a service lookup. Whatever it returns is
				// cached, so an empty result is fetched again on the next bind.
				String nick = nicks.get(msg.getSenderId());
				if (TextUtils.isEmpty(nick)) {
					nick = ServiceManager.getInstance().getIFriendService().getUserNick(msg.getSenderId());
					nicks.put(msg.getSenderId(), nick);
				}
				tvHeadOther.updateHead(msg.getSenderId(), nick, true, false);
				tvHeadOther.setOnClickListener(mOnClick);
				// The other avatar's tag holds the sender id as an Integer, while resend buttons
				// hold the message, so the click handler must check which kind it got.
				tvHeadOther.setTag(msg.getSenderId());
				tvHeadOther.setOnLongClickListener(mLongClick);
				// Only chat type 2 shows the sender name above the bubble. The text is fetched
				// from the friend service each time, not from nicks.
				if (2 == msg.getChatType()) {
					tvName.setVisibility(View.VISIBLE);
					tvName.setText(ServiceManager.getInstance().getIFriendService().getUserNick(msg.getSenderId()));
				} else {
					tvName.setVisibility(View.GONE);
				}
			}
		}
	}

	class SystemHolder extends BaseHolder {

		TextView tvNormalContent;

		/**
		 * System text gets emoji rich text, the received-side padding and the own-text color on a
		 * light gray background.
		 */
		void setSystemComp() {
			tvNormalContent.setText(EmotionUtil.createRichText(msg.getMsgContent(), mContext));
			tvNormalContent.setBackgroundResource(R.drawable.light_gray_drawable);
			tvNormalContent.setTextColor(mMyTextCorlor);
			tvNormalContent.setPadding(mReceiveWordPading.left, mReceiveWordPading.top,
					mReceiveWordPading.right, mReceiveWordPading.bottom);
		}
	}

	class WordHolder extends BaseHolder {
		TextView tvCnt;

		/**
		 * Alignment, bubble drawable, text color, padding and link styling all follow whether msg
		 * was sent by myId.
		 */
		void setLabelComp() {
			tvCnt.setVisibility(View.VISIBLE);
			tvCnt.setText(EmotionUtil.createRichText(msg.getMsgContent(), mContext));

			// lineContent's layout params must be FrameLayout params for this cast. They are
			// changed in place and set back, so the view relays out with the new gravity.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lineContent.getLayoutParams();
			if (params == null) {
				params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			params.height = LayoutParams.WRAP_CONTENT;
			if (msg.getSenderId() == myId) {
				params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				tvCnt.setBackgroundResource(R.drawable.ic_pupple_yellow);
				tvCnt.setTextColor(mMyTextCorlor);
				tvCnt.setPadding(mSendWordPading.left, mSendWordPading.top,
						mSendWordPading.right, mSendWordPading.bottom);
				// When the rich text is spannable, two spans cover the whole text. The first draws
				// any link in the link color without an underline, and the second sets a
				// foreground color for the side. The same span instances are shared by every row.
				if (tvCnt.getText() instanceof Spannable) {
					Spannable s = (Spannable) tvCnt.getText();
					s.setSpan(mNoUnderlineSpan, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					s.setSpan(mForegroundColorSpanSelf, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else {
				params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				tvCnt.setBackgroundResource(R.drawable.ic_pupple_white);
				tvCnt.setTextColor(mOtherTextColor);
				tvCnt.setPadding(mReceiveWordPading.left, mReceiveWordPading.top,
						mReceiveWordPading.right, mReceiveWordPading.bottom);
				if (tvCnt.getText() instanceof Spannable) {
					Spannable s = (Spannable) tvCnt.getText();
					s.setSpan(mNoUnderlineSpan, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					s.setSpan(mForegroundColorSpanOther, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			lineContent.setLayoutParams(params);
		}

	}

	class LocationHolder extends BaseHolder {
		View locationItem;
		TextView tvLocation;

		void setLocationItem() {

			// The first comma-separated field of the content is shown. For example, "a,b,c" shows
			// "a", and content without a comma shows unchanged.
			String location = (msg.getMsgContent().split(","))[0];
			tvLocation.setText(location);

			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lineContent.getLayoutParams();
			if (params == null) {
				params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			}
			params.height = LayoutParams.WRAP_CONTENT;
			if (msg.getSenderId() == myId) {
				params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				locationItem.setBackgroundResource(R.drawable.ic_pupple_yellow);

			} else {
				params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				locationItem.setBackgroundResource(R.drawable.ic_pupple_white);
			}
			lineContent.setLayoutParams(params);
			// The whole location bubble is the click target, tagged with the message for mOnClick.
			locationItem.setClickable(true);
			locationItem.setTag(msg);
			locationItem.setOnClickListener(mOnClick);

		}

	}


	/**
	 * Adds a progress bar fed by file progress notifications. Progress is stored on the message
	 * object, so a later rebind of the same message shows the last known value.
	 */
	class MultiMediaHolder extends BaseHolder implements JBusiNotifier {
		ProgressBar pbar;

		public MultiMediaHolder() {
			super();
			// Registers at construction, so every media holder listens from creation until onPause
			// unregisters it.
			ServiceManager.getInstance().getIImService().registNotifier(23, this);
		}

		/**
		 * One Runnable per holder is reused for every post, so bursts of notifications just queue
		 * repeated UI updates.
		 */
		Runnable progressRunnable = new Runnable() {
			@Override
			public void run() {
				updateProgress();
			}
		};

		protected void updateProgress() {
			// A progress of -1 hides the bar. Any other value is shown as the bar's progress.
			if (msg.getProgress() == -1) {
				pbar.setVisibility(View.GONE);
			} else {
				pbar.setVisibility(View.VISIBLE);
				pbar.setProgress(msg.getProgress());
			}
		}

		/**
		 * Called by the IM service with a FileProgress. The UI update is posted to the main
		 * handler, so views are only touched on the main thread.
		 */
		@Override
		public void notify(Object object, int serviceId, int notifyId) {
			if (notifyId == 23) {
				FileProgress fp = (FileProgress) object;
				// Unbound holders have no message yet and ignore notifications.
				if (msg == null) {
					return;
				}
				// Progress matches only when the file id equals the content of the currently bound
				// message. After a holder is recycled, updates for its previous message no longer
				// reach it.
				if (fp.getFileId().equals(msg.getMsgContent())) {
					msg.setProgress(fp.getProgress());
					HandlerUtil.getMainHandler().post(progressRunnable);
				}
			}
		}

	}

	/**
	 * Both option sets cache in memory only. Normal pictures are stretched to the view, while
	 * optionsHigh subsamples by an integer factor for very wide or tall images.
	 */
	static DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	static DisplayImageOptions optionsHigh = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

	NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
	/**
	 * Keeps the link color but drops the underline that link spans normally draw.
	 */
	private class NoUnderlineSpan extends UnderlineSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Per-side text colors for spannable content: white on own bubbles, dark gray on others.
	 */
	ForegroundColorSpan mForegroundColorSpanSelf = new ForegroundColorSpan(Color.WHITE);
	ForegroundColorSpan mForegroundColorSpanOther = new ForegroundColorSpan(Color.DKGRAY);

	class PictureHolder extends MultiMediaHolder {
		RoundedImageView preview;
		View picContentGroup;

		/**
		 * Chooses load options from the stored aspect ratio, shows the best local file or a
		 * placeholder, then sets progress, height and bubble side.
		 */
		void setPictureComp() {
			DisplayImageOptions opts = options;
			String photoRadio = msg.getPhotoRadio();
			// A ratio above 5 or below 0.2 switches to optionsHigh. For example, "6.0" or "0.1"
			// uses optionsHigh and "1.5" keeps options. A non-numeric ratio makes parseDouble
			// throw a NumberFormatException.
			if (!TextUtils.isEmpty(photoRadio)) {
				double radio = Double.parseDouble(photoRadio);
				if (radio > 5 || radio < 0.2) {
					opts = optionsHigh;
				}
			}
			// The zoomed file is preferred, then the full photo. With neither on disk, the
			// placeholder shows and a download is requested on every bind until a file appears.
			boolean exist = FileUtil.zoomExist(msg.getMsgContent());

			if (exist) {
				String imagePath = Uri.fromFile(FileUtil.getFileByName(FileUtil.getZoomName(msg.getMsgContent()))).toString();
				ImageLoader.getInstance()
						.displayImage(imagePath, preview, opts);
			} else {
				if (FileUtil.photoExist(msg.getMsgContent())) {
					String imagePath = Uri.fromFile(FileUtil.getFileByName(FileUtil.getPhotoName(msg.getMsgContent()))).toString();
					ImageLoader.getInstance()
							.displayImage(imagePath, preview, opts);

				} else {
					preview.setImageResource(R.drawable.icon_photo_placeholder);
					ServiceManager.getInstance().getIImService().downloadFile(msg);
				}
			}
			preview.setTag(msg);
			preview.setOnClickListener(mOnClick);

			updateProgress();

			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lineContent.getLayoutParams();
			if (params == null) {
				params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			// Unlike the other row kinds, picture rows use a fixed height instead of WRAP_CONTENT.
			params.height = mPicHeight;
			if (msg.getSenderId() == myId) {
				params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				picContentGroup.setBackgroundResource(R.drawable.ic_pupple_yellow);
			} else {
				params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				picContentGroup.setBackgroundResource(R.drawable.ic_pupple_white);
			}
			lineContent.setLayoutParams(params);
		}
	}
	class PictureGifHolder extends MultiMediaHolder {
		GifImageView preview;
		View picContentGroup;

		void setPictureComp() {
			try {
				// The asset name is built from the "gif_fox_" prefix, the message content and
				// ".gif"; on IOException the view shows the photo placeholder.
				GifDrawable gifDrawable = new GifDrawable(mContext.getAssets().openFd(FileUtil.getGifName("gif_fox_",msg.getMsgContent())+".gif"));
				preview.setImageDrawable(gifDrawable);
			} catch (IOException e) {
				e.printStackTrace();
				preview.setImageResource(R.drawable.icon_photo_placeholder);
			}
			preview.setTag(msg);
			preview.setOnClickListener(mOnClick);
			updateProgress();
			// Gif rows only change gravity: height and bubble background stay as the layout
			// defines them.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lineContent.getLayoutParams();
			if (params == null) {
				params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			if (msg.getSenderId() == myId) {
				params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			} else {
				params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			}
			lineContent.setLayoutParams(params);
		}
	}

	class AudioHolder extends MultiMediaHolder {
		View aItem;
		SeekBar seek;
		ImageButton ibtn;
		TextView tvDuration;

		void setAudioComp() {
			aItem.setVisibility(View.VISIBLE);
			// A missing audio file is requested on each bind unless its content id is listed in
			// downloadErrors.
			boolean exist = FileUtil.audioExist(msg.getMsgContent());
			if ((!exist) && (!downloadErrors.contains(msg
					.getMsgContent()))) {
				ServiceManager.getInstance().getIImService().downloadFile(msg);
			}
			// The play button's tag is the row position, not the message, so the click handler
			// must map it back through getItem.
			ibtn.setTag(position);
			ibtn.setOnClickListener(mOnClick);

			String audioName = FileUtil.getAudioName(msg.getMsgContent());
			// Only when the player's current file and timestamp both match this message does it
			// get the recycled seek bar and button to drive. Every other row is reset to a hidden
			// seek bar and play icon.
			if ((playWrapper.sameFile(audioName))
					&& (playWrapper
							.sameTimestamp(msg.getTimestamp()))) {
				playWrapper
						.updateContent(audioName, position,
								msg.getTimestamp());
				playWrapper.updateContentView(seek, ibtn, true,
						myId == msg.getSenderId()?R.drawable.ic_play_white:R.drawable.ic_play,
						R.drawable.ic_pause);
				// The icon follows the player's real state: pause while playing, otherwise the
				// play icon, white on own bubbles.
				if (playWrapper.isPlaying(audioName)) {
					seek.setVisibility(View.VISIBLE);
					ibtn.setImageResource(R.drawable.ic_pause);
				} else {
					seek.setVisibility(View.GONE);
					if (myId == msg.getSenderId()) {
						ibtn.setImageResource(R.drawable.ic_play_white);
					} else {
						ibtn.setImageResource(R.drawable.ic_play);
					}
				}
			} else {
				seek.setVisibility(View.GONE);
				if (myId == msg.getSenderId()) {
					ibtn.setImageResource(R.drawable.ic_play_white);
				} else {
					ibtn.setImageResource(R.drawable.ic_play);
				}
			}
			updateProgress();
			// Duration text color differs by side: the own-text color on own bubbles, gray on
			// others.
			tvDuration.setText(DateUtil.formatDuration(msg.getDuration()));
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lineContent.getLayoutParams();
			if (params == null) {
				params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			params.height = LayoutParams.WRAP_CONTENT;
			if (myId == msg.getSenderId()) {
				params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				aItem.setBackgroundResource(R.drawable.ic_pupple_yellow);
				tvDuration.setTextColor(mMyTextCorlor);
			} else {
				params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				aItem.setBackgroundResource(R.drawable.ic_pupple_white);
				tvDuration.setTextColor(mgayColor);
			}

			lineContent.setLayoutParams(params);

		}

	}

	class VideoHolder extends MultiMediaHolder {
		View vItem;
		View vicon;
		RoundedImageView imgVideo;
		TextView tvTime;

		void setVideoComp() {
			// A thumbnail is generated from the local video only when none exists yet, so later
			// binds reuse the saved zoomed file.
			if ((!FileUtil.zoomExist(msg.getMsgContent()))
					&& FileUtil.videoExist(msg.getMsgContent())) {
				String path = FileUtil.getFileByName(
						FileUtil.getVideoName(msg.getMsgContent()))
						.getAbsolutePath();
				VideoUtil.createThumbs(path,
						FileUtil.getZoomName(msg.getMsgContent()));
			}
			imgVideo.setTag(msg);
			imgVideo.setOnClickListener(mOnClick);
			boolean exist = FileUtil.videoExist(msg.getMsgContent());
			// A video that is missing and not listed in downloadErrors triggers a download and
			// shows the placeholder without the play icon.
			if ((!exist) && (!downloadErrors.contains(msg
					.getMsgContent()))) {
				ServiceManager.getInstance().getIImService().downloadFile(msg);
				imgVideo.setImageResource(R.drawable.icon_video_placeholder);
				vicon.setVisibility(View.GONE);
			} else {
				// The cached thumbnail is looked up by the zoomed file name. The play icon appears
				// only when a bitmap is found.
				Bitmap bmp = ImageCache
						.getInstance()
						.getCacheBitmap(
								FileUtil.getZoomName(msg
										.getMsgContent()), 120, false);
				if (bmp != null) {
					imgVideo.setImageBitmap(bmp);
					vicon.setVisibility(View.VISIBLE);
				} else {
					imgVideo.setImageResource(R.drawable.icon_video_placeholder);
					vicon.setVisibility(View.GONE);
				}
			}
			tvTime.setText(DateUtil.formatDuration(msg.getDuration()));

			if (msg.getChatId().equals(String.valueOf(msg.getSenderId()))) {
				tvTime.setTextColor(mMyTextCorlor);
			} else {
				tvTime.setTextColor(mOtherTextColor);
			}

			updateProgress();

			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lineContent.getLayoutParams();
			if (params == null) {
				params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			params.height = LayoutParams.WRAP_CONTENT;
			// Side styling runs after the chat-id color check above, so this branch sets the final
			// time text color.
			if (myId == msg.getSenderId()) {
				params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				vItem.setBackgroundResource(R.drawable.ic_pupple_yellow);
				tvTime.setTextColor(mMyTextCorlor);
			} else {
				params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				vItem.setBackgroundResource(R.drawable.ic_pupple_white);
				tvTime.setTextColor(mOtherTextColor);
			}
			lineContent.setLayoutParams(params);
		}
	}

	// A timestamp is shown when more than five minutes passed since the previous message.
	private boolean showTime(int position) {
		// The first row always shows its time label.
		boolean is = true;
		if (position != 0) {
			IMessageInterface preMessage = messages.get(position - 1);
			IMessageInterface curMessage = messages.get(position);
			long gap = curMessage.getTimestamp() - preMessage.getTimestamp();
			// The gap is in milliseconds: 300000 ms (exactly five minutes) hides the label, while
			// 300001 ms shows it.
			if (gap <= 5 * 60 * 1000) {
				is = false;
			}
		}
		return is;

	}

	/**
	 * Records each message type that getView draws, in order of first appearance, into types; entries are only
	 * added, never removed, so indexes stay stable across list changes.
	 */
	private int calculateTypeCount() {
		// One flag per row kind, in getView's order: system, word, location, audio, video,
		// picture, gif. The count returned is the array length, 7, which keeps getViewTypeCount
		// constant as the list grows.
		boolean[] cal = { false, false, false, false, false, false, false };
		for (int i = 0; i < messages.size(); i++) {
			IMessageInterface msg = messages.get(i);
			if (isSystem(msg)) {
				cal[0] = true;
			} else if (msg.getMsgtype() == 0) {
				cal[1] = true;
			} else if (msg.getMsgtype() == 5) {
				cal[2] = true;
			} else if (msg.getMsgtype() == 1) {
				cal[3] = true;
			} else if (msg.getMsgtype() == 3) {
				cal[4] = true;
			} else if (msg.getMsgtype() == 2) {
				cal[5] = true;
			} else if (msg.getMsgtype() == 1001) {
				cal[6] = true;
			}

			// Only the seven handled codes are recorded, with system rows under 6, so view types
			// stay below the count of 7.
			if (isSystem(msg)) {
				if (!types.contains(6)) {
					types.add(6);
				}
			} else if (msg.getMsgtype() == 0 || msg.getMsgtype() == 5 || msg.getMsgtype() == 1
					|| msg.getMsgtype() == 3 || msg.getMsgtype() == 2 || msg.getMsgtype() == 1001) {
				if (!types.contains(msg.getMsgtype())) {
					types.add(msg.getMsgtype());
				}
			}
		}
		// Debug log of the codes recorded so far, in the order that defines their view types.
		for (int i = 0; i < types.size(); i++) {
			LogUtil.d(TAG, "MsgType: " + types.get(i));
		}
		// One slot per row kind getView draws (gif included).
		return cal.length;
	}

	/**
	 * Text colors set in the constructor and read by the word, system, audio and video holders.
	 */
	private int mMyTextCorlor;
	private int mOtherTextColor;

	/**
	 * Unregisters every media holder from progress notifications. Until onResume, progress updates
	 * no longer reach the rows.
	 */
	public void onPause() {
		for (int i = 0; i < holders.size(); i++) {
			ServiceManager.getInstance().getIImService().unRegistNotifier(23, holders.get(i));
		}
	}

	/**
	 * Subscribes every media holder created so far to progress notifications again.
	 */
	public void onResume() {
		for (int i = 0; i < holders.size(); i++) {
			ServiceManager.getInstance().getIImService().registNotifier(23, holders.get(i));
		}
	}

}
