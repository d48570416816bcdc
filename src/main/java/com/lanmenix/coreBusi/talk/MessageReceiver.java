/*
 * Turns instant-message broadcasts into a single status-bar notification while the app is in the
 * background. onReceive filters by product id and action. showInstantMessageNotification then
 * builds a custom RemoteViews layout and picks the title, text and target screen by chat type.
 * addSound adds sound or vibration from the user's stored settings. The NotificationManager is
 * cached in a field after first use, and every notification shares one id, so a new message
 * replaces the previous one.
 */
package com.lanmenix.coreBusi.talk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.dravivan.basePro.DravivanApplication;
import com.dravivan.basePro.service.Resource;
import com.dravivan.basePro.service.database.GroupTable;
import com.dravivan.basePro.service.entity.GroupEntity;
import com.dravivan.basePro.service.entity.ImMessage;
import com.dravivan.basePro.service.entity.Interface.IMessageInterface;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.ConstantDefine;

/**
 * 接受即时消息的广播，应用在后台时弹出新消息通知
 */
public class MessageReceiver extends BroadcastReceiver
{
    /**
     * Looked up lazily on the first notification and reused for later broadcasts handled by this
     * receiver instance.
     */
    private NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String productId = intent.getStringExtra("EXTRA_PRODUCTID");
        // Both checks must pass, so broadcasts with another product id or any other action are
        // ignored. Comparing from the constant side means a missing extra or action just fails the
        // test.
        if (Resource.PRODUCT_ID.equals(productId)
                && "com.dravivan.basePro.service.ACTION_MESSAGE".equals(intent.getAction()))
        {
            IMessageInterface message = (IMessageInterface) intent
                    .getSerializableExtra("EXTRA_INSTANTMESSAGE");
            // In the foreground the broadcast is consumed without posting any notification.
            if (DravivanApplication.isBackGround(context))
            {
                showInstantMessageNotification(context, message);
            }
        }
    }

    private void showInstantMessageNotification(Context context,
            IMessageInterface message)
    {
        if (nm == null)
        {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Cancelling the fixed id before notifying keeps at most one message notification visible;
        // R.id.lv_msg serves here only as a stable integer id.
        nm.cancel(R.id.lv_msg);
        Notification notification = new Notification();
        notification.icon = R.drawable.icon_logo;
        notification.tickerText = context.getString(R.string.new_message);
        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                R.layout.message_notify_view);

        contentView.setTextViewText(R.id.tv_content, ImMessage.getMessageTip(context,
                message));
        notification.contentView = contentView;
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        addSound(notification, context, message);

        String title;
        String content;
        Intent intent;
        // 2 为群聊
        if (2 == message.getChatType())
        {
            // For group chats the title is the group name, falling back to the generic group text
            // when the group is not in the local table. The content is prefixed with the sender
            // nick, giving "nick：tip".
            String group = context.getString(R.string.group_message);
            GroupEntity info = GroupTable.getInstance().queryGroupEntry(
                    message.getChatId());
            if (info != null)
            {
                group = info.getGroupName();
            }
            String nick = ServiceManager.getInstance().getIFriendService()
                    .getUserNick(message.getSenderId());
            String info1 = ImMessage.getMessageTip(context, message);
            contentView.setTextViewText(R.id.tv_title, group);
            contentView.setTextViewText(R.id.tv_content, nick + "：" + info1);
            intent = GroupChatUI.createIntent(context, message.getChatId(), group,
                    message.getSenderId());
        } else
        {
            // One-to-one chats use the sender's nick as the title and open ChatUI with the sender
            // id.
            title = ServiceManager.getInstance().getIFriendService()
                    .getUserNick(message.getSenderId());
            content = ImMessage.getMessageTip(context, message);

            contentView.setTextViewText(R.id.tv_title, title);
            contentView.setTextViewText(R.id.tv_content, content);
            intent = ChatUI.createIntent(context, message.getSenderId(), title);
        }

        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code, so a tap
        // opens the chat of the latest message rather than reusing older extras.
        PendingIntent pt = PendingIntent.getActivity(context, R.id.tv_msg, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        notification.contentIntent = pt;
        nm.notify(R.id.lv_msg, notification);
    }

    /**
     * Sets at most one alert. Nothing is added when isNobother returns true for this chat.
     * Otherwise the notify sound is set when voice is on, or vibration only when voice is off and
     * shake is on. Both settings default to true when never stored, so the sound plays until the
     * user changes it. The literal keys must match MessageVoiceLayout's constants.
     */
    private void addSound(Notification notification, Context context,
            IMessageInterface message)
    {
        if (!ServiceManager.getInstance().getIImService()
                .isNobother(message.getChatId(), message.getChatType()))
        {
            boolean voice = ConstantDefine.getSharedBooleanData(context,
                    "user_setting_voice", true);
            if (!voice)
            {
                boolean shake = ConstantDefine.getSharedBooleanData(context,
                        "user_setting_shake", true);
                if (shake)
                {
                    // Android reads the array as alternating off/on durations in milliseconds:
                    // wait 100, vibrate 400, wait 100, vibrate 400.
                    notification.vibrate = new long[]{100, 400, 100, 400};
                }
            } else
            {
                // Builds an android.resource URI from the package name and the raw resource id of
                // the notify sound.
                notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notify);
            }
        }
    }
}
