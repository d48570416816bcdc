package com.lanmenix.coreBusi.talk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.LeaveMessage;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.HandlerUtil;
import com.lanmenix.coreBusi.R;

import java.util.Locale;

/**
 * Shows an original leave message and sends the typed reply through the department service. The
 * host activity's intent supplies EXTRA_CONTENT and EXTRA_ID. On success the result is broadcast
 * under LeaveMessageFragment's class name and the activity finishes.
 */
public class ReplyLeaveMessageFragment extends BaseFragment implements JBusiCallback{
    public static final String EXTRA_CONTENT = "EXTRA_CONTENT";
    public static final String EXTRA_ID = "EXTRA_ID";
    public static final String EXTRA_REPLY_CONTENT = "EXTRA_REPLY_CONTENT";
    private TextView tvContent;
    private EditText etReplyContent;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reply_leave_message,container,false);
        tvContent = (TextView) view.findViewById(R.id.tv_content);
        // Joins the tip and the original message on two lines, so tip "T" and content "C" give
        // "T\nC". A missing extra is formatted as the text "null".
        String content = String.format(Locale.getDefault(),"%s\n%s",getResources().getString(R.string.leave_tip), getActivity().getIntent().getStringExtra(EXTRA_CONTENT));
        tvContent.setText(content);
        etReplyContent = (EditText) view.findViewById(R.id.et_reply);
        return view;
    }

    /**
     * 提交回复内容
     */
    public void submitReply(){
        String replyContent = etReplyContent.getText().toString().trim();
        // Whitespace-only input trims to empty and is silently ignored, with no progress dialog
        // and no request.
        if (!replyContent.isEmpty()){
            hideSoftKeyboard();
            showProgress(R.string.reply_leave_message_ing);
            // The fragment passes itself as the callback, so the result arrives in callback below.
            ServiceManager.getInstance().getIDepartmentService().replyLeaveMessage(getActivity().getIntent().getStringExtra(EXTRA_ID),replyContent,this);
        }
    }

    @Override
    public void callback(Object object, int serviceId, int funcId, String errorDesc) {
        // The reply may arrive off the main thread, so UI work is posted to the main handler.
        // Validity is checked again inside run because the fragment can become invalid between
        // posting and running.
        if(!isInvalid()){
            HandlerUtil.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (isInvalid()) {
                        return;
                    }
                    dismissProgress();
                    // The result is only dereferenced on the success path below.
                    LeaveMessage message = (LeaveMessage) object;
                    if (TextUtils.isEmpty(errorDesc)){
                        Intent intent = new Intent(LeaveMessageFragment.class.getName());
                        // setPackage limits the broadcast to receivers in this app; the extras
                        // carry the message id and its reply content.
                        intent.setPackage(getActivity().getPackageName());
                        intent.putExtra(EXTRA_ID,message.getMessageId());
                        intent.putExtra(EXTRA_REPLY_CONTENT,message.getReplyContent());
                        getActivity().sendBroadcast(intent);
                        getActivity().finish();
                    } else {
                        // On failure the screen stays open with the typed reply, so the user can
                        // press confirm again.
                        Toast.makeText(getActivity(),R.string.reply_leave_message_error,Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
