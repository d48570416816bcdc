/*
 * Adapter for the contact list that puts two fixed header rows in front of the user rows. Row 0
 * opens groups or departments depending on ProductConfig.isKCB(), row 1 opens friend invites with
 * an unread badge, and each later row shows one UserEntity from the inherited mSourceList. List
 * positions are offset by two from mSourceList indexes, and section labels come from the inherited
 * mStartIndexList. A MediaFileHelper callback redraws all rows when it reports a status of 10.
 */
package com.lanmenix.coreBusi.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.database.FriendInviteTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.component.GroupListStyleAdapter;
import com.dravivan.component.HeadView;
import com.lanmenix.coreBusi.R;

public class ContactListAdapter extends GroupListStyleAdapter {

    /**
     * Caches the child views of one recycled row so getView does not repeat findViewById; it is
     * stored as the row view's tag.
     */
    private class ViewHolder {
        LinearLayout lable;
        TextView txtLable;
        TextView invite;
        HeadView headView;
        TextView textView;
        ImageView choose;
    }

    private Context mContext;

    private LayoutInflater inflater;

    /**
     * Read on every user-row bind to decide whether the checkbox shows; getType and setType expose
     * it through the base class overrides.
     */
    private int style;

    MediaFileHelper mediaFileHelper;

    public ContactListAdapter(Context context, int type) {
        super(context, type);
        mContext = context;
        mediaFileHelper = new MediaFileHelper(context);
        style = type;
        inflater = LayoutInflater.from(context);
        mediaFileHelper.setFileDownLoadCallback(mFileDownLoadCallback);
    }

    @Override
    public int getType() {
        return style;
    }

    @Override
    public void setType(int type) {
        style = type;
    }

    @Override
    public int getCount() {
        // Adds two slots for the header rows, so an empty source list still yields a count of 2
        // and the headers always show.
        return mSourceList.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // Valid only for positions of 2 or more: position 2 maps to mSourceList index 0 and
        // position 5 to index 3, while the header positions would ask for negative indexes.
        return mSourceList.get(position - 2);
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder = null;
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.item_corebusi_contact, null);
            holder.lable = (LinearLayout) contentView.findViewById(R.id.lin_lable);
            holder.txtLable = (TextView) contentView.findViewById(R.id.txt_lable);
            holder.textView = (TextView) contentView.findViewById(R.id.name);
            holder.choose = (ImageView) contentView.findViewById(R.id.choose);
            holder.invite = (TextView) contentView.findViewById(R.id.tv_invite_unread);
            holder.headView = (HeadView) contentView.findViewById(R.id.head_view);

            contentView.setTag(holder);

        } else {
            holder = (com.lanmenix.coreBusi.contact.ContactListAdapter.ViewHolder) contentView.getTag();
        }

        // Hidden first because a recycled view may still carry the badge from an earlier row 1;
        // only the invite branch turns it back on.
        holder.invite.setVisibility(View.GONE);
        if (position == 0) {
            holder.lable.setVisibility(View.GONE);
            if (ProductConfig.isKCB()) {
                holder.headView.setDefaultImage(R.drawable.cl_icon_group_5);
                holder.textView.setText(R.string.contect_group);
            } else {
                holder.headView.setDefaultImage(R.drawable.icon_enterprise_dept);
                holder.textView.setText(R.string.department);
            }

        } else if (1 == position) {
            holder.lable.setVisibility(View.GONE);
            holder.headView.setDefaultImage(R.drawable.icon_friend_invite);
            holder.textView.setText(R.string.friend_invite);

            if (ProductConfig.isKCB()) {
                // Read from the database each time row 1 is bound, so the badge follows every list
                // redraw rather than a cached value.
                int invite = FriendInviteTable.getInstance().queryInviteCount();
                if (invite > 0) {
                    holder.invite.setVisibility(View.VISIBLE);
                    holder.invite.setText(String.valueOf(invite));
                    // Counts above nine are shortened, so 4 shows "4" and 12 shows "9+".
                    if (invite > 9) {
                        holder.invite.setText("9+");
                    }
                }
            }

        } else {
            UserEntity user = (UserEntity) getItem(position);

            // 100: selectable style with checkbox
            if (style == 100) {
                holder.choose.setVisibility(View.VISIBLE);
                if (user.isSelected()) {
                    holder.choose.setBackgroundResource(R.drawable.icon_choosed);
                } else {
                    holder.choose.setBackgroundResource(R.drawable.icon_choose_default);
                }
            } else {
                holder.choose.setVisibility(View.GONE);
            }

            // Needs a non-empty pinyin; its uppercase first letter selects this user's section in
            // mStartIndexList, whose second values are section start offsets in mSourceList.
            int index = getStartIndex(user.getPinyin().toUpperCase().charAt(0));
            // The label shows only on a section's first user, with a count equal to the next
            // section's start minus this one's. For example, starts 3 and 7 give the letter
            // followed by the formatted count 4. Every branch sets the label's visibility because
            // rows are recycled.
            if (mStartIndexList.get(index).second.intValue() == position - 2) {
                holder.lable.setVisibility(View.VISIBLE);
                holder.txtLable.setText(user.getPinyin().toUpperCase().charAt(0)
                        + String.format(mContext.getResources().getString(R.string.org_member_count),
                        (mStartIndexList.get(index + 1).second.intValue() - mStartIndexList.get(index).second.intValue())));
            } else {
                holder.lable.setVisibility(View.GONE);
            }

            holder.textView.setText(user.getUserName());
            holder.headView.updateHead(user.getUserId(), user.getUserName(), false, false);
            // Stores the user id on the row view so a context-menu handler can read it back from
            // the menu's target view.
            contentView.setTag(R.id.delet_friend_id_tag, user.getUserId());
        }

        return contentView;
    }

    private MediaFileHelper.FileDownLoadCallback mFileDownLoadCallback = new MediaFileHelper.FileDownLoadCallback() {
        @Override
        public void onFileDownload(MediaFileHelper.UiParams obj) {
            // Redraws every row so that head images finished by the helper are picked up.
            if (obj.downloadStatus == 10) {
                notifyDataSetChanged();
            }
        }
    };
}
