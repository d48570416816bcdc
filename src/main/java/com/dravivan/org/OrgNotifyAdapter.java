/*
 * Adapter that binds NotifyEntry items into NotifyBaseAdapter's view holders. For each row it sets
 * the time, avatar, name and content text, plus an action label whose text and visibility depend
 * on the apply entry's type and ack. The label carries a PosListener. For a type 20 or 11 entry
 * that has not yet been answered, the listener sends an answer request to the organize service
 * with the callback given at construction, and the owning activity reloads when that request
 * completes.
 */
package com.dravivan.org;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dravivan.basePro.module.baseUI.NotifyBaseAdapter;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.orgnaize.ApplyEntry;
import com.dravivan.basePro.service.entity.orgnaize.NotifyEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.util.DateUtil;

import java.util.List;

public class OrgNotifyAdapter extends NotifyBaseAdapter {
	private static final String TAG = OrgNotifyAdapter.class.getSimpleName();
	/**
	 * Callback handed to every organize-service request made from PosListener.
	 */
	private JBusiCallback mCallBack;

	private String selfName;

	/**
	 * Null until setDataSource runs; getCount reports 0 in that state.
	 */
	private List<NotifyEntry> data;

	public OrgNotifyAdapter(Context context, JBusiCallback callBack) {
		super(context);

		mCallBack = callBack;
		selfName = ServiceManager.getInstance().getIAuthService()
				.getSelfName();
	}

	
	/**
	 * Keeps the caller's list reference as is and redraws every row from it.
	 */
	public void setDataSource(List<NotifyEntry> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public NotifyEntry getItem(int position) {
		// Indexes the list directly, so position must be within 0..getCount()-1.
		return data.get(position);
	}

	@Override
	public void loadItemData(int position, NotifyBaseAdapter.ViewHolder holder) {
		NotifyEntry milepostEntity = getItem(position);
		ApplyEntry itemEntity = milepostEntity.getApplyEntry();
		if (itemEntity != null) {
			// An empty or missing timestamp becomes 0; otherwise the string is parsed as a long
			// before being formatted as an elapsed-time label.
			long timeStamp = TextUtils.isEmpty(itemEntity.getTimeStamp()) ? 0
					: Long.parseLong(itemEntity.getTimeStamp());
			holder.timeView.setText(DateUtil.getAgoTime(timeStamp,
					this.context.getResources()));
			String nickName = itemEntity.getNickName();
			// User id 0 marks an admin message: the name becomes the admin string and the avatar
			// is loaded from the logo id with the org default image.
			if (itemEntity.getUserId() == 0) {
				nickName = this.context.getString(R.string.str_admin);
				this.showUserHeadRoundDownload(
						String.valueOf(itemEntity.getLogoId()),
						holder.photoView, 0, R.drawable.org_default_logo);
			} else {
				this.showUserHeadRoundDownload(
						String.valueOf(itemEntity.getUserId()),
						holder.photoView, 0, R.drawable.icon_photo_list);
			}

			holder.orgNameView.setText(nickName);// 同意人的昵称

			// Defaults to a hidden green "agree" label; the type 20/11 branch below may reveal it.
			holder.countPartView.setText(context.getString(R.string.str_agree));
			holder.countPartView.setTextColor(context.getResources().getColor(
					R.color.color_schoolcalenweek_bg));

			// The listener captures the row position, so a click acts on whatever entry sits at
			// that index in data.
			holder.countPartView.setOnClickListener(new PosListener(position));
			holder.countPartView.setVisibility(View.GONE);

			int type = itemEntity.getType();
            String content = "";
            String orgName = itemEntity.getOrgName();
			// type 50 shows the delete tip; type 80 shows "org not exist" and replaces the name
			// and avatar with the org's name and logo.
			if (type == 50) {
				content = context.getString(R.string.str_delete_tip,orgName);
			} else if (type == 80) {
				content = context.getString(R.string.str_org_not_exist);
				holder.orgNameView.setText(itemEntity.getOrgName());
				this.showImgRoundDownload(itemEntity.getLogoId(),
						holder.photoView, 0, R.drawable.org_default_logo);
			} else if (type == 20
					|| type == 11) {
				if (type == 20) {
					content = context.getString(R.string.str_invite_tip,
							orgName);
				} else {
					content = context.getString(R.string.str_add_tip, orgName);

				}
				// ack 2 and 3 show a grey "agreed"/"rejected" label; ack 50 hides the label and
				// shows "org not exist"; any other ack shows the clickable "agree" label. Example:
				// type 20 with ack 0 gives the invite tip and a visible agree label.
				if (itemEntity.getAck() == 2) {
					holder.countPartView.setVisibility(View.VISIBLE);
					holder.countPartView.setText(context.getString(R.string.str_agreed));
					holder.countPartView.setTextColor(context.getResources().getColor(
							R.color.color_pub_recode_time_color));
				} else if (itemEntity.getAck() == 3) {
					holder.countPartView.setText(context.getString(R.string.str_rejected));
					holder.countPartView.setTextColor(context.getResources().getColor(
							R.color.color_pub_recode_time_color));
					holder.countPartView.setVisibility(View.VISIBLE);
				}else if(itemEntity.getAck() == 50){
					holder.countPartView.setVisibility(View.GONE);
					content = context.getString(R.string.str_org_not_exist);
				}else {
					holder.countPartView.setVisibility(View.VISIBLE);
				}
			} else if (type == 60) {
				holder.countPartView.setVisibility(View.GONE);
				if (itemEntity.getAck() == 2) {
					content = context.getString(R.string.str_invite_ack_agree_tip,orgName);
				} else if (itemEntity.getAck() == 3) {
					content = context.getString(R.string.str_invite_ack_reject_tip,orgName);
				}
			}else if (type == 70) {
				holder.countPartView.setVisibility(View.GONE);
				if (itemEntity.getAck() == 2) {
					content = context.getString(R.string.str_apply_ack_agree_tip,orgName);
				} else if (itemEntity.getAck() == 3) {
					content = context.getString(R.string.str_apply_ack_reject_tip,orgName);
				}
			}
			// A type not matched above leaves content as the empty string.
			holder.contentView.setText(content);

		}
	}

	/**
	 * Click handler for the action label that sends an agree request for the row at pos.
	 */
	class PosListener implements View.OnClickListener {
		int pos;

		public PosListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			NotifyEntry milepostEntity = getItem(pos);
			ApplyEntry itemEntity = milepostEntity.getApplyEntry();
			int type = itemEntity.getType();
			// Entries already agreed (2) or rejected (3) are ignored, so a stale label cannot send
			// a second answer.
			if (itemEntity.getAck() == 2 || itemEntity.getAck() == 3) return;
			// 邀请加入（机构发起），同意、拒绝按钮
			if (type == 20) {
				// 被邀请的用户同意加入
				ServiceManager
						.getInstance()
						.getIOrganizeService()
						.reqAnsInviteOrganize(
								milepostEntity.getId(), // 消息id
								itemEntity.getOrgId(), itemEntity.getUserId(),
								2, 3, mCallBack);

			} else if (type == 11) {
				// 机构同意用户加入（申请,用户主动加入机构）
				ServiceManager
						.getInstance()
						.getIOrganizeService()
						.reqProcOrganize(
								milepostEntity.getId(), itemEntity.getOrgId(),
								itemEntity.getUserId(), 2, 3, mCallBack);
			}
		}
	}

	/**
	 * Returns the same list reference the adapter renders, not a copy.
	 */
	public List<NotifyEntry> getData() {
		return data;
	}

}
