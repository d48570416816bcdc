/*
 * Builds an expandable list of the signed-in user's enterprise departments, one group per
 * department with its staff as children, and expands every group. onCreateView fills the list from
 * DepartmentTable, then registers with the department service under notify id 1, and onDestroyView
 * undoes that registration. Each notify moves a full rebuild onto the UI thread, checking
 * isInvalid both before posting and again when the runnable runs, because the view can be
 * destroyed in between.
 */
package com.lanmenix.coreBusi.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.department.DepartmentTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.department.DepartmentEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.coreBusi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Department tab of the contacts: the departments that DepartmentService stored for the user's
 * enterprise, each with its staff by name, or the empty tip when there are none. It reloads when
 * the department sync ends (notify id 1).
 */
public class DepartmentFragment extends BaseFragment implements JBusiNotifier {

    /**
     * One key serves both the group maps and the child maps, and both adapter from-arrays read it.
     */
    private static final String NAME = "name";

    private ExpandableListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_department, container, false);
        list = (ExpandableListView) rootView.findViewById(R.id.department_list);
        // txt_tip shows whenever the adapter has zero groups.
        list.setEmptyView(rootView.findViewById(R.id.txt_tip));
        // The first fill comes before registering, so stored data shows without waiting for a
        // sync.
        updateListData();
        ServiceManager.getInstance().getIDepartmentService().registNotifier(1, this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so no reload reaches a destroyed list.
        ServiceManager.getInstance().getIDepartmentService().unRegistNotifier(1, this);
        super.onDestroyView();
    }

    private void updateListData() {
        // departments and stuffs are parallel lists: stuffs.get(i) holds the children of group i,
        // and the adapter relies on that order.
        List<Map<String, String>> departments = new ArrayList<Map<String, String>>();
        List<List<Map<String, String>>> stuffs = new ArrayList<List<Map<String, String>>>();
        String enterpriseId = ServiceManager.getInstance().getIDepartmentService()
                .getEnterpriseId(ServiceManager.getInstance().getIAuthService().getSelfId());
        for (DepartmentEntity department : DepartmentTable.getInstance().queryDepartments(enterpriseId)) {
            // Each row map holds only the NAME key, which is all the adapter binds.
            departments.add(Collections.singletonMap(NAME, department.getDepartmentName()));
            List<Map<String, String>> names = new ArrayList<Map<String, String>>();
            for (UserEntity user : department.getStuffs()) {
                names.add(Collections.singletonMap(NAME, user.getUserName()));
            }
            stuffs.add(names);
        }
        // A new adapter is built on each reload, with groups and children both binding NAME to
        // text1.
        list.setAdapter(new SimpleExpandableListAdapter(getActivity(),
                departments, android.R.layout.simple_expandable_list_item_1, new String[]{NAME}, new int[]{android.R.id.text1},
                stuffs, android.R.layout.simple_list_item_1, new String[]{NAME}, new int[]{android.R.id.text1}));
        // A fresh adapter starts with every group collapsed, so expansion repeats on each reload;
        // three departments expand groups 0, 1 and 2.
        for (int i = 0; i < departments.size(); i++) {
            list.expandGroup(i);
        }
    }

    @Override
    public void notify(Object object, int serviceId, int notifyId) {
        if (!isInvalid()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isInvalid()) {
                        updateListData();
                    }
                }
            });
        }
    }
}
