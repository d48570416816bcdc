/*
 * Binds a share's comments to list rows and turns a tap on a row into a menu choice. setDataSource
 * replaces the list and redraws. getView fills a recycled holder from the comment at that
 * position: the head, the name line (with the reply target when there is one), the age and the
 * linkified text. Each tap builds a menu whose entries depend on whether the signed-in user wrote
 * the comment. The chosen row id and the position go to the MenuListener, which has to look up the
 * comment itself through getItem.
 */
package com.dravivan.circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.circle.ShareComment;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.HeadView;
import com.dravivan.component.LinkHelperMethod;
import com.dravivan.component.TextLinkHelper;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment rows of a share. Tapping a row opens a menu (reply, copy, and delete for the user's own
 * comment) whose choice goes to the MenuListener with the row position.
 */
public class CircleCommentAdapter extends BaseAdapter {

    public interface MenuListener {
        /**
         * viewId is the menu row's id (R.id.item1, item2, item3); pos the comment's position.
         */
        void onMenuEvent(int viewId, int pos);
    }

    private Context mContext;
    private MenuListener mMenuListener;
    /**
     * The list starts empty so that getCount works before any data is set.
     */
    private List<ShareComment> mData = new ArrayList<>();

    public CircleCommentAdapter(Context context, MenuListener menuListener, JBusiCallback callback) {
        mContext = context;
        mMenuListener = menuListener;
    }

    public void setDataSource(List<ShareComment> data) {
        // The given list itself is stored, not a copy, so later changes by the caller show on the
        // next redraw; null becomes an empty list.
        mData = data == null ? new ArrayList<ShareComment>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * null for a position outside the list.
     */
    @Override
    public ShareComment getItem(int position) {
        // Unlike a plain list lookup, a negative or too-large position gives null instead of
        // throwing.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: views are looked up once per inflated row and kept in the holder tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_comment, parent, false);
            holder = new ViewHolder();
            holder.head = convertView.findViewById(R.id.comment_head);
            holder.name = convertView.findViewById(R.id.comment_name);
            holder.time = convertView.findViewById(R.id.comment_time);
            holder.content = convertView.findViewById(R.id.comment_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ShareComment comment = getItem(position);
        String nick = ServiceManager.getInstance().getIFriendService().getUserNick(comment.getUserId());
        // The head uses the author's own nick, before the name line below may replace it with the
        // reply form.
        holder.head.updateHead(comment.getUserId(), nick, true, false);
        // A toUser of 0 means a plain comment; any other id formats the name line with both nicks
        // through str_circle_comment_reply.
        if (comment.getToUser() != 0) {
            nick = mContext.getString(R.string.str_circle_comment_reply, nick,
                    ServiceManager.getInstance().getIFriendService().getUserNick(comment.getToUser()));
        }
        holder.name.setText(nick);
        holder.time.setText(DateUtil.getAgoTime(comment.getTimeStamp(), mContext.getResources()));
        // The shown text is the content followed by the addition, with a null part counted as
        // empty, so both null gives "".
        String text = (comment.getContent() == null ? "" : comment.getContent())
                + (comment.getAddtion() == null ? "" : comment.getAddtion());
        holder.content.setText(TextLinkHelper.obtainShowText(text));
        // Links in the text become clickable only with this movement method.
        holder.content.setMovementMethod(LinkHelperMethod.getInstance());
        // The listener is set again on each bind because a recycled row must capture its current
        // position and comment.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(position, comment);
            }
        });
        return convertView;
    }

    private void showMenu(final int position, ShareComment comment) {
        String[] menus;
        // Reply is the first entry and copy the second; only the author's own comments get delete
        // as the third entry.
        if (comment.getUserId() == ServiceManager.getInstance().getIAuthService().getSelfId()) {
            menus = new String[]{mContext.getString(R.string.str_circle_reply), mContext.getString(R.string.str_circle_copy),
                    mContext.getString(R.string.str_del)};
        } else {
            menus = new String[]{mContext.getString(R.string.str_circle_reply), mContext.getString(R.string.str_circle_copy)};
        }
        DialogUtil.showMenuDialog(mContext, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMenuListener != null) {
                    // The menu row's id and the row position go out; the adapter does nothing else
                    // with the choice.
                    mMenuListener.onMenuEvent(v.getId(), position);
                }
            }
        }, true, menus);
    }

    static class ViewHolder {
        HeadView head;
        TextView name;
        TextView time;
        TextView content;
    }
}
