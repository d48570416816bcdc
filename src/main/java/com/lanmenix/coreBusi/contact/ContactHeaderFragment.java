/*
 * Inflates fragment_contact_header and keeps its three views; updateHeaderView fills them from a
 * UserEntity.
 */
package com.lanmenix.coreBusi.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.component.HeadView;
import com.lanmenix.coreBusi.R;

/**
 * Header card of a user: head, name and signature. The host decides what a tap on it opens.
 */
public class ContactHeaderFragment extends BaseFragment {

    private HeadView headView;
    private TextView txtName;
    private TextView txtSignature;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_contact_header, container, false);
        headView = (HeadView) root.findViewById(R.id.head_view);
        txtName = (TextView) root.findViewById(R.id.txt_name);
        txtSignature = (TextView) root.findViewById(R.id.txt_signature);
        return root;
    }

    /**
     * Does nothing for a null user, or before onCreateView has run while headView is still null,
     * so call it once the view exists.
     */
    public void updateHeaderView(UserEntity user) {
        if (user == null || headView == null) {
            return;
        }
        headView.updateHead(user.getUserId(), user.getUserName(), false, false);
        txtName.setText(user.getUserName());
        // An empty or null signature shows the enter_sgin_hit text instead.
        if (TextUtils.isEmpty(user.getSignature())) {
            txtSignature.setText(R.string.enter_sgin_hit);
        } else {
            txtSignature.setText(user.getSignature());
        }
    }
}
