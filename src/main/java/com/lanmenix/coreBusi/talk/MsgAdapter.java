package com.lanmenix.coreBusi.talk;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.database.FriendInviteTable;
import com.dravivan.basePro.service.database.org.OrganizeNotifyTable;
import com.dravivan.basePro.service.entity.ChatBox;
import com.dravivan.component.HeadView;
import com.dravivan.component.emoji.EmotionUtil;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat list that starts with getTitleCount() fixed header rows (view type 0), followed by one
 * row per ChatBox (view type 1). Chat rows are offset by the header count: with 4 headers,
 * position 6 shows mList.get(2).
 */
public class MsgAdapter extends BaseAdapter
{

    /**
     * The style type is only read by getTitleCount. Any value other than STLY_TYPE_HAVE_TITLE
     * removes the header rows.
     */
    public static final int STLY_TYPE_HAVE_TITLE = 100;
    public static final int STLY_TYPE_NO_TITLE = 110;
    int inviteCount;
    private LayoutInflater mInflater;
    private List<ChatBox> mList = new ArrayList<ChatBox>();
    Context mContext;
    int mStlyType = STLY_TYPE_HAVE_TITLE;

    public MsgAdapter(Context context)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public final class ViewHolder1
    {
        public ImageView icon;
        public TextView title;
        public TextView tvInviteCount;
        TextView space;
        View linelayout;
    }

    public final class ViewHolder2
    {
        public HeadView headView;
        public TextView tvDivider;
        public TextView title;
        public TextView txtChatTime;
        public TextView textInfo;
        public TextView tvUnread;
        public TextView tvUnreadRss;
    }

    private List<ChatBox> getDate()
    {
        return mList;
    }

    public void setData(List<ChatBox> list, int count)
    {
        inviteCount = count;
        setData(list);
    }

    /**
     * Entries are copied into the adapter's own list, so later changes to the caller's list do not
     * show. A null list throws on addAll. This does not call notifyDataSetChanged, unlike
     * cleanData.
     */
    public void setData(List<ChatBox> list)
    {
        mList.clear();
        mList.addAll(list);
    }

    public void setStlyType(int type)
    {
        mStlyType = type;
    }

    @Override
    public int getCount()
    {
        return getDate().size() + getTitleCount();
    }

    /**
     * getItem and getItemId carry no data. Use getData, which takes an index into the chat list,
     * not an adapter position.
     */
    @Override
    public Object getItem(int position)
    {
        return null;

    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        return position < getTitleCount() ? 0 : 1;

    }

    @Override
    public int getViewTypeCount()
    {
        return 2;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        int viewtype = getItemViewType(position);
        if (convertView == null)
        {
            switch (viewtype)
            {
                case 0:
                    holder1 = new ViewHolder1();
                    convertView = loadConvertView1(convertView, holder1, viewtype,
                            parent);
                    break;
                case 1:
                    holder2 = new ViewHolder2();
                    convertView = loadConvertView2(convertView, holder2, viewtype,
                            parent);
                    break;
            }
        } else
        {
            switch (viewtype)
            {
                case 0:
                    holder1 = (ViewHolder1) convertView.getTag();
                    break;
                case 1:
                    holder2 = (ViewHolder2) convertView.getTag();
                    break;
            }
        }
        switch (viewtype)
        {
            case 0:
                loadHolderData1(holder1, position, parent);
                break;
            case 1:
                // Header rows are subtracted so loadHolderData2 receives an index into mList.
                loadHolderData2(holder2, position - getTitleCount(), parent);
                break;
        }
        return convertView;
    }

    private View loadConvertView1(View convertView, ViewHolder1 holder, int type,
            ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.msg_item_first, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.title = (TextView) convertView.findViewById(R.id.txt_content);
            holder.tvInviteCount = (TextView) convertView.findViewById(
                    R.id.tv_invite_count);
            holder.space = (TextView) convertView.findViewById(R.id.textView1);
            holder.linelayout = convertView.findViewById(R.id.linelayout);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder1) convertView.getTag();
        }
        return convertView;
    }

    private View loadConvertView2(View convertView, ViewHolder2 holder, int type,
            ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.msg_item, parent, false);
            holder.headView = (HeadView) convertView.findViewById(R.id.head_view);
            holder.tvDivider = (TextView) convertView.findViewById(R.id.tv_divider);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.txtChatTime = (TextView) convertView.findViewById(R.id.chat_time);
            holder.textInfo = (TextView) convertView.findViewById(R.id.title_desc);
            holder.tvUnread = (TextView) convertView.findViewById(R.id.tv_unread);
            holder.tvUnreadRss = (TextView) convertView.findViewById(R.id.tv_new_rss);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder2) convertView.getTag();
        }
        holder.tvUnreadRss.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Header rows: 0 is leave messages, 1 is notifications with a badge, 2 is group chats, 3 is a
     * spacer that hides the line and shows the space. Title, badge and space are reset first
     * because recycled rows keep their earlier state.
     */
    private void loadHolderData1(ViewHolder1 holder, int position, ViewGroup parent)
    {

        holder.title.setText(mContext.getResources().getString(R.string.str_address_book));
        holder.tvInviteCount.setVisibility(View.GONE);
        holder.space.setVisibility(View.GONE);
        if (position == 2)
        {
            holder.title.setText(mContext.getString(R.string.group_chat_as));
            holder.icon.setImageResource(R.drawable.cl_icon_group_1);
        } else if (position == 3)
        {
            holder.linelayout.setVisibility(View.GONE);
            holder.space.setVisibility(View.VISIBLE);
        } else if (position == 1)
        {
            holder.icon.setImageResource(R.drawable.icon_notify);
            holder.title.setText(R.string.notify);

            // The badge adds pending friend invites and unread organisation notifications. Totals
            // above 9 show "9+", so 12 appears as "9+". A total of 0 keeps the badge hidden.
            int authtimes = FriendInviteTable.getInstance().queryInviteCount();
            int organizeNotifys = OrganizeNotifyTable.getInstance().queryUnReadNotifys(0);
            authtimes += organizeNotifys;
            if (authtimes > 0)
            {
                holder.tvInviteCount.setVisibility(View.VISIBLE);
                holder.tvInviteCount.setText(String.valueOf(authtimes));
                if (authtimes > 9)
                {
                    holder.tvInviteCount.setText("9+");
                }
            }
        } else if (position == 0)
        {
            holder.icon.setImageResource(R.drawable.icon_leave_message);
            holder.title.setText(mContext.getString(R.string.leave_messge));
        }
    }

    /**
     * Chat type 4 shows an unread dot, and hides time and preview when the content is empty. Type
     * 5 shows only the dot. Every other type shows time, preview and a numeric unread count capped
     * at "9+".
     */
    private void loadHolderData2(ViewHolder2 holder, int position, ViewGroup parent)
    {
        ChatBox data = getDate().get(position);
        holder.tvUnreadRss.setVisibility(View.GONE);
        holder.tvUnread.setVisibility(View.GONE);
        holder.txtChatTime.setVisibility(View.VISIBLE);
        holder.textInfo.setVisibility(View.VISIBLE);
        // 标题
        holder.title.setText(data.getChatTitle());
        holder.tvDivider.setVisibility(View.GONE);
        if (data.getChatType() == 4)
        {
            if (data.getUnreadCounte() > 0)
            {
                holder.tvUnreadRss.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(data.getChatContent()))
            {
                holder.txtChatTime.setText(DateUtil.getTimeString(data.getTimestamp(),
                        mContext.getResources()));
                holder.textInfo.setText(data.getChatContent());
            } else
            {
                holder.txtChatTime.setVisibility(View.GONE);
                holder.textInfo.setVisibility(View.GONE);
            }
        } else if (data.getChatType() == 5)
        {
            if (data.getUnreadCounte() > 0)
            {
                holder.tvUnreadRss.setVisibility(View.VISIBLE);
            }
            holder.txtChatTime.setVisibility(View.GONE);
            holder.textInfo.setVisibility(View.GONE);
        } else
        {
            // 时间
            holder.txtChatTime.setText(DateUtil.getTimeString(data.getTimestamp(),
                    mContext.getResources()));
            // 展示内容
            holder.textInfo.setText(getChatInfo(data));
            if (data.getUnreadCounte() > 0)
            {
                holder.tvUnread.setVisibility(View.VISIBLE);
                holder.tvUnread.setText(String.valueOf(data.getUnreadCounte()));
                if (data.getUnreadCounte() > 9)
                {
                    holder.tvUnread.setText("9+");
                }
            }
        }

        // Type 1 uses the chat id as a number, so a non-numeric id throws NumberFormatException
        // here. Other types not named below get a placeholder picked by chat id modulo 5: id 17
        // gives 2 and cl_icon_group_2.
        if (data.getChatType() == 1)
        {
            holder.headView.updateHead(Integer.parseInt(data.getChatId()),
                    data.getChatTitle(), false, false);
        } else if (data.getChatType() == 4)
        {
            if (ProductConfig.isKCB())
            {
                holder.tvDivider.setVisibility(View.VISIBLE);
                holder.headView.setDefaultImage(R.drawable.org_default_logo);
            } else
            {
                holder.headView.setDefaultImage(R.drawable.icon_org_subscribe_msg);
            }
        } else if (data.getChatType() == 5)
        {
            holder.tvDivider.setVisibility(View.VISIBLE);
            holder.headView.setDefaultImage(R.drawable.icon_leave_message);
        } else
        {
            int cid = Integer.parseInt(data.getChatId()) % 5;
            if (cid == 0)
            {
                holder.headView.setDefaultImage(R.drawable.cl_icon_group);
            } else if (cid == 1)
            {
                holder.headView.setDefaultImage(R.drawable.cl_icon_group_1);
            } else if (cid == 2)
            {
                holder.headView.setDefaultImage(R.drawable.cl_icon_group_2);
            } else if (cid == 3)
            {
                holder.headView.setDefaultImage(R.drawable.cl_icon_group_3);
            } else if (cid == 4)
            {
                holder.headView.setDefaultImage(R.drawable.cl_icon_group_4);
            }
        }
    }

    private CharSequence getChatInfo(ChatBox data)
    {
        CharSequence info;
        LogUtil.printInfo("ti", "type = " + data.getMsgType());
        // When read-delete is configured, the preview always shows a fixed string instead of the
        // content.
        if (ProductConfig.isReadDel())
        {
            info = mContext.getResources().getString(R.string.msg_last_send);
        } else
        {
            // Type 0 is text with emoticons rendered and 1001 is a GIF. Unknown types show the raw
            // content.
            switch (data.getMsgType())
            {
                case 0:
                    info = EmotionUtil.createRichText(data.getChatContent(), mContext);
                    break;
                case 1:
                    info = mContext.getResources().getString(R.string.msg_type_audio);
                    break;
                case 2:
                    info = mContext.getResources().getString(R.string.msg_type_pic);
                    break;
                case 3:
                    info = mContext.getResources().getString(R.string.msg_type_video);
                    break;
                case 4:
                    info = mContext.getResources().getString(R.string.msg_type_file);
                    break;
                case 5:
                    info = mContext.getResources().getString(R.string.location_msg);
                    break;
                case 1001:
                    info = mContext.getResources().getString(R.string.gif_msg);
                    break;
                default:
                    info = data.getChatContent();
                    break;
            }
        }
        return info;
    }

    public ChatBox getData(int position)
    {
        return mList.get(position);
    }

    public void cleanData()
    {
        mList.clear();
        notifyDataSetChanged();
    }

    public int getTitleCount()
    {
        // The 4 must match the four header rows handled in loadHolderData1. Headers appear only
        // outside KCB and with STLY_TYPE_HAVE_TITLE.
        return !ProductConfig.isKCB() && mStlyType == STLY_TYPE_HAVE_TITLE ? 4 : 0;
    }
}
