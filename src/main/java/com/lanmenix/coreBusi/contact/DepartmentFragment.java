package com.lanmenix.coreBusi.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravivan.basePro.BaseFragment;
import com.lanmenix.coreBusi.R;

/**
 * Department tab of the contacts. The app keeps no department list it could show, so the tab
 * shows its empty tip.
 */
public class DepartmentFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_department, container, false);
    }
}
