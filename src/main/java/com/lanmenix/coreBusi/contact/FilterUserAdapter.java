/*
 * Draws UserEntity rows from mSourceList, reusing row views through a ViewHolder kept as the view
 * tag. A row that starts a letter group shows a label with the letter and the group size, both
 * read from mStartIndexList. The style field decides whether the checkbox shows, and a row whose
 * user id matches creater gets a decorated name. setType and setCreater each redraw the list,
 * because getView reads both fields for every row.
 */
package com.lanmenix.coreBusi.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.component.GroupListStyleAdapter;
import com.dravivan.component.HeadView;
import com.lanmenix.coreBusi.R;

/**
 * Users grouped by the first letter of their pinyin, without header rows, for pickers and member
 * lists. Style 100 shows each user's checkbox; the creator set with setCreater is marked.
 */
public class FilterUserAdapter extends GroupListStyleAdapter {

    /**
     * Caches the row's child views so a recycled row skips findViewById.
     */
    private class ViewHolder {
        LinearLayout lable;
        TextView txtLable;
        HeadView headView;
        TextView textView;
        ImageView choose;
    }

    private LayoutInflater inflater;
    /**
     * Kept here as well as passed to super; getType returns it and getView reads it.
     */
    private int style;
    /**
     * Null means no row is marked.
     */
    private UserEntity creater;

    public FilterUserAdapter(Context context, int type) {
        super(context, type);
        style = type;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getType() {
        return style;
    }

    @Override
    public void setType(int type) {
        style = type;
        notifyDataSetChanged();
    }

    public void setCreater(UserEntity creater) {
        this.creater = creater;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Labels sit inside rows, so a list position indexes mSourceList directly.
        return mSourceList.get(position);
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.item_corebusi_contact, parent, false);
            holder = new ViewHolder();
            holder.lable = (LinearLayout) contentView.findViewById(R.id.lin_lable);
            holder.txtLable = (TextView) contentView.findViewById(R.id.txt_lable);
            holder.textView = (TextView) contentView.findViewById(R.id.name);
            holder.choose = (ImageView) contentView.findViewById(R.id.choose);
            holder.headView = (HeadView) contentView.findViewById(R.id.head_view);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        UserEntity user = (UserEntity) getItem(position);
        // Style 100 shows the icon and picks its drawable from isSelected; any other style hides
        // it.
        if (style == 100) {
            holder.choose.setVisibility(View.VISIBLE);
            holder.choose.setBackgroundResource(user.isSelected() ? R.drawable.icon_choosed : R.drawable.icon_choose_default);
        } else {
            holder.choose.setVisibility(View.GONE);
        }

        // The letter label heads each group: its first row shows the letter and the group's size.
        char letter = getLetter(user);
        int index = getStartIndex(letter);
        if (index >= 0 && mStartIndexList.get(index).second.intValue() == position) {
            holder.lable.setVisibility(View.VISIBLE);
            // The size is the next entry's start minus this row: a group starting at 3 whose next
            // entry starts at 7 gives 4.
            holder.txtLable.setText(letter + String.format(mContext.getString(R.string.org_member_count),
                    mStartIndexList.get(index + 1).second.intValue() - position));
        } else {
            // Hidden explicitly, since a recycled view may still show another row's label.
            holder.lable.setVisibility(View.GONE);
        }

        String name = user.getUserName();
        // Matched by user id, so a different UserEntity object for the same user is still marked.
        if (creater != null && creater.getUserId() == user.getUserId()) {
            name = mContext.getString(R.string.contact_creater, name);
        }
        holder.textView.setText(name);
        holder.headView.updateHead(user.getUserId(), user.getUserName(), false, false);
        return contentView;
    }
}
