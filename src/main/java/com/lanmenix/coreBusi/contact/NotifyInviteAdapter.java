/*
 * Lists FriendInvite rows in NotifyBaseAdapter's layout. setData swaps the list and redraws it,
 * and loadItemData fills each row through loadInvite. loadInvite sets the time, name, head and
 * tip, then either a disabled accepted label or an accept button. The click only sends
 * replyFriendInvite with true and leaves the invite unchanged, so the row changes only when it is
 * drawn again from an invite whose status is accepted.
 */
package com.lanmenix.coreBusi.contact;

import android.content.Context;
import android.view.View;

import com.dravivan.basePro.module.baseUI.NotifyBaseAdapter;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.FriendInvite;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.DateUtil;

import java.util.List;

/**
 * Friend invites, each with an accept button while it is pending. The answer goes out through
 * the friend service and its result (99/7) reaches the callback given here.
 */
public class NotifyInviteAdapter extends NotifyBaseAdapter {

    private JBusiCallback mCallBack;
    /**
     * Null until setData; getCount reports 0 then.
     */
    private List<FriendInvite> data;

    public NotifyInviteAdapter(Context context, JBusiCallback callBack) {
        super(context);
        mCallBack = callBack;
    }

    public void setData(List<FriendInvite> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions run from 0 to below getCount.
        return data.get(position);
    }

    @Override
    public void loadItemData(int position, ViewHolder holder) {
        loadInvite((FriendInvite) getItem(position), holder);
    }

    /**
     * Fills one row with an invite; also used by NotifyAdapter for its invite rows.
     */
    protected void loadInvite(final FriendInvite invite, ViewHolder holder) {
        // Relative time is computed from the invite's timestamp.
        holder.timeView.setText(DateUtil.getAgoTime(invite.getTimestamp(), context.getResources()));
        holder.orgNameView.setText(invite.getUserName());
        // The head is keyed by the user id as a string, with icon_photo_list as its drawable.
        showUserHeadRoundDownload(String.valueOf(invite.getUserId()), holder.photoView, 0, R.drawable.icon_photo_list);
        holder.contentView.setText(R.string.contact_invite_tip);
        // Set on every fill, since the row view may be reused.
        holder.countPartView.setVisibility(View.VISIBLE);
        if (invite.getStatus() == FriendInvite.STATUS_ACCEPTED) {
            holder.countPartView.setText(R.string.contact_accepted);
            // Clearing both stops a reused row from keeping a pending invite's accept action.
            holder.countPartView.setOnClickListener(null);
            holder.countPartView.setClickable(false);
        } else {
            holder.countPartView.setText(R.string.contact_accept_invite);
            holder.countPartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // true accepts the invite, and the user's own name goes along with it.
                    ServiceManager.getInstance().getIFriendService().replyFriendInvite(true,
                            invite.getUserId(), invite.getUserName(),
                            ServiceManager.getInstance().getIAuthService().getSelfName(), mCallBack);
                }
            });
        }
    }
}
