/*
 * Keeps one ChatBox row per conversation in ChatboxTable, holding that conversation's latest
 * message, updated as messages are sent or received. Each row is titled with the cached group name
 * or user nick. When no title is known, getChatTitleImpl asks the friend service for the nick, or
 * stores a placeholder group named by its id and asks the group service for its members. A batch
 * of received messages is first reduced to the newest message per conversation and then written in
 * one bulk insert.
 */
package com.dravivan.basePro.service.impl;

import android.text.TextUtils;

import com.dravivan.basePro.service.Interface.IMessageExternHandle;
import com.dravivan.basePro.service.database.ChatboxTable;
import com.dravivan.basePro.service.database.GroupTable;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.entity.ChatBox;
import com.dravivan.basePro.service.entity.GroupEntity;
import com.dravivan.basePro.service.entity.Interface.IMessageInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ChatBoxMessageExternHandle implements IMessageExternHandle {

    @Override
    public void onReceiveMessage(IMessageInterface msg) {
        String chatTitle = getMessageTitle(msg);
        ChatBox chatBox = new ChatBox(msg.getChatId(), chatTitle, msg.getMsgContent(), msg.getTimestamp(), msg.getMsgtype(), msg.getChatType());
        ChatboxTable.getInstance().insertChatbox(chatBox);
        if(TextUtils.isEmpty(chatTitle)) {
            getChatTitleImpl(chatBox);
        }
    }

    @Override
    public void onSendMessage(IMessageInterface msg){
        String chatTitle = getMessageTitle(msg);
        ChatBox chatBox = new ChatBox(msg.getChatId(), chatTitle, msg.getMsgContent(), msg.getTimestamp(), msg.getMsgtype(), msg.getChatType());
        ChatboxTable.getInstance().insertChatbox(chatBox);
        if(TextUtils.isEmpty(chatTitle)) {
            getChatTitleImpl(chatBox);
        }
    }

    /**
     * Null or empty lists are ignored.
     */
    @Override
    public void onReceiveMessages(List<IMessageInterface> msgs) {
        if(msgs != null && !msgs.isEmpty()) {
            Map<String, IMessageInterface> boxs = new HashMap<>();
            for(int i = 0; i < msgs.size(); ++i) {
                IMessageInterface msg = msgs.get(i);
                String key = getMessageKey(msg);
                IMessageInterface boxMsg = boxs.get(key);
                // The comparison is strict, so on equal timestamps the first message seen is kept.
                // For example, messages for "i7" at 100 and then 150 leave the one at 150.
                if(boxMsg == null || boxMsg.getTimestamp() < msg.getTimestamp()) {
                    boxs.put(key, msg);
                }
            }

            Set<Map.Entry<String,IMessageInterface>> set = boxs.entrySet();
            Iterator<Map.Entry<String,IMessageInterface>> iterator = set.iterator();

            List<ChatBox> list = new ArrayList<>();
            List<ChatBox> noTitlelist = new ArrayList<>();
            while(iterator.hasNext()) {
                Map.Entry<String,IMessageInterface> entry = iterator.next();
                IMessageInterface msg = entry.getValue();
                String chatTitle = getMessageTitle(msg);
                ChatBox chatBox = new ChatBox(msg.getChatId(), chatTitle, msg.getMsgContent(), msg.getTimestamp(), msg.getMsgtype(), msg.getChatType());
                list.add(chatBox);
                if(TextUtils.isEmpty(chatTitle)) {
                    noTitlelist.add(chatBox);
                }
            }
            ChatboxTable.getInstance().insertChatbox(list);
            // Runs after the bulk insert, so the rows already exist when the title requests are
            // sent.
            getChatTitle(noTitlelist);
        }
    }

    private void getChatTitle(List<ChatBox> noTitlelist) {
        for(int i = 0; i < noTitlelist.size(); ++i) {
            ChatBox box = noTitlelist.get(i);
            getChatTitleImpl(box);
        }
    }

    private void getChatTitleImpl(ChatBox box) {
        // Chat type 1 parses chatId with Integer.parseInt, which throws NumberFormatException if
        // the id is not numeric.
        if(1 == box.getChatType()) {
            ServiceManager.getInstance().getIFriendService().getUserNick(Integer.parseInt(box.getChatId()));
        } else {
            GroupEntity gp = new GroupEntity();
            gp.setGroupId(box.getChatId());
            // Using the id as the group name gives later getMessageTitle calls a non-empty title,
            // so the same group is not requested again.
            gp.setGroupName(box.getChatId());
            GroupTable.getInstance().insertGroup(gp);
            ServiceManager.getInstance().getIGroupService().getGroupMembers(gp.getGroupId(), null);
        }
    }

    private String getMessageKey(IMessageInterface msg) {
        // The prefix keeps group and individual chats with the same id apart. Group 42 becomes
        // "g42" and user 42 becomes "i42".
        return 2 == msg.getChatType() ? "g" + msg.getChatId() : "i" + msg.getChatId();
    }

    /**
     * Returns "" rather than null when nothing is cached, and callers treat an empty result as
     * "title unknown".
     */
    private String getMessageTitle(IMessageInterface message) {
        String nick;
        if(2 == message.getChatType()){
            GroupEntity entry = GroupTable.getInstance().queryGroupEntry(message.getChatId());
            if((entry == null) || TextUtils.isEmpty(entry.getGroupName())){
                nick = "";
            } else {
                nick = entry.getGroupName();
            }
        } else {
            // Every type other than 2 is looked up as a user, so chatId must parse as an int.
            nick = UserTable.getInstance().queryUserNick(Integer.parseInt(message.getChatId()));
            if(nick == null) {
                nick = "";
            }
        }
        return nick;
    }

    /**
     * Collects only groups that GroupTable does not yet hold, and each new entity has just its id
     * set.
     */
    private List<GroupEntity> findNoDetailGroups(List<IMessageInterface> gmsgs) {
        List<GroupEntity> groups = new ArrayList<>();
        for(int i = 0; i < gmsgs.size(); ++i) {
            IMessageInterface message = gmsgs.get(i);
            if(!GroupTable.getInstance().groupExist(message.getChatId())){
                GroupEntity gp = new GroupEntity();
                gp.setGroupId(message.getChatId());
                groups.add(gp);
            }
        }
        return groups;
    }
}
