/*
 * Lists leave messages read from the local LeaveMessageTable and lets the user open the reply
 * screen for the ones still unhandled. loadMessages fills the shared messages list once, when the
 * view is created, then toggles the empty text and notifies the adapter. After a reply, doRefresh
 * takes the message id and reply text from an intent, marks matching entries as replied in memory
 * and redraws without querying the table again. The adapter renders status from the same list, so
 * changes to messages show only after notifyDataSetChanged.
 */
package com.lanmenix.coreBusi.talk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.database.LeaveMessageTable;
import com.dravivan.basePro.service.entity.LeaveMessage;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 留言列表：点击未回复的留言进入回复界面，回复成功后由广播刷新
 */
public class LeaveMessageFragment extends BaseFragment {

    private List<LeaveMessage> messages = new ArrayList<LeaveMessage>();
    private BaseAdapter adapter;
    private TextView tvEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leave_message, container, false);
        ListView list = (ListView) view.findViewById(R.id.lv_leave_message);
        tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        adapter = new LeaveMessageAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                LeaveMessage message = messages.get(position);
                // Clicks on replied messages are ignored. Only STATUS_UNHANDLED opens
                // ReplyLeaveMessageActivity, carrying the id so that the later refresh intent can
                // be matched back to this entry.
                if (message.getStatus() == LeaveMessage.STATUS_UNHANDLED) {
                    startActivity(new Intent(getActivity(), ReplyLeaveMessageActivity.class)
                            .putExtra(ReplyLeaveMessageFragment.EXTRA_ID, message.getMessageId())
                            .putExtra(ReplyLeaveMessageFragment.EXTRA_CONTENT, message.getMessageContent()));
                }
            }
        });
        // tvEmpty and adapter are assigned above this call because loadMessages uses both.
        loadMessages();
        return view;
    }

    private void loadMessages() {
        // The list is cleared first so that it holds only what queryMessages adds on this call.
        messages.clear();
        LeaveMessageTable.getInstance().queryMessages(messages);
        tvEmpty.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * 回复成功的广播
     */
    @Override
    protected void doRefresh(Intent intent) {
        // If the intent has no id extra, this is null; equals(null) is false, so no entry changes.
        String id = intent.getStringExtra(ReplyLeaveMessageFragment.EXTRA_ID);
        for (LeaveMessage message : messages) {
            // Null message ids are skipped so that equals is never called on null. Every entry
            // with this id is updated, not just the first.
            if (message.getMessageId() != null && message.getMessageId().equals(id)) {
                message.setStatus(LeaveMessage.STATUS_REPLIED);
                message.setReplyContent(intent.getStringExtra(ReplyLeaveMessageFragment.EXTRA_REPLY_CONTENT));
            }
        }
        // The table is not read again here, so the change lives only in memory until loadMessages
        // runs again.
        adapter.notifyDataSetChanged();
    }

    class LeaveMessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public LeaveMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.leave_message_item, parent, false);
            }
            LeaveMessage message = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(message.getSenderName());
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(
                    TextUtils.isEmpty(message.getTimestamp()) ? "" : DateUtil.formatMDHM(message.getTimestamp()));
            ((TextView) convertView.findViewById(R.id.tv_content)).setText(message.getMessageContent());
            TextView tvReply = (TextView) convertView.findViewById(R.id.tv_reply);
            // The reply line is set in both branches so that a recycled row never keeps the
            // previous message's reply. Replied rows show the leave_reply_prefix string followed
            // by the reply text.
            if (message.getStatus() == LeaveMessage.STATUS_REPLIED) {
                tvReply.setText(getString(R.string.leave_reply_prefix) + message.getReplyContent());
            } else {
                tvReply.setText(R.string.leave_unreplied);
            }
            return convertView;
        }
    }
}
