/*
 * Shows an organisation's sign records and lets the user pick a day to list. onCreate sets up the
 * list and a DatePicker, then requests the default list with an empty date. Each date change sends
 * a new request through loadSigns. The organise service answers through callback, which fills
 * SignAdapter on the UI thread and uses mTip for loading, error and empty text.
 */
package com.dravivan.org;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.orgnaize.SignEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.util.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 组织签到记录：先显示当前的签到列表，选择日期后显示该日的签到。
 */
public class OrgSignDateChooseActivity extends SecondaryActivity implements JBusiCallback {

    /**
     * Intent key for the organisation id, set by actionLuanch and read in onCreate.
     */
    private static final String ORG_ID = "ORG_ID";

    private String mOrgId;
    private TextView mTip;
    private SignAdapter mAdapter;

    public static void actionLuanch(Activity activity, String orgId) {
        // The intent is built on the activity's base context.
        activity.startActivity(new Intent(activity.getBaseContext(), OrgSignDateChooseActivity.class)
                .putExtra(ORG_ID, orgId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_sign_list);
        mActionBar.hide();
        TitleSecondModule titleModule = new TitleSecondModule(findViewById(R.id.title_container), this, null);
        titleModule.setActionTitle(getString(R.string.org_sign_title));
        mOrgId = getIntent().getStringExtra(ORG_ID);
        mTip = (TextView) findViewById(R.id.tv_tip);
        mAdapter = new SignAdapter();
        ((ListView) findViewById(R.id.list_sign)).setAdapter(mAdapter);
        DatePicker picker = (DatePicker) findViewById(R.id.date_picker);
        // The listener fires only when the date changes, so the first load is requested separately
        // below.
        picker.init(DateUtil.getYear(), DateUtil.getMonth(), DateUtil.getDay(), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear counts from 0, hence the +1. Each part is zero-padded to build an
                // eight-digit yyyyMMdd string.
                loadSigns(String.format(Locale.US, "%04d%02d%02d", year, monthOfYear + 1, dayOfMonth));
            }
        });
        loadSigns("");
    }

    /**
     * An empty date asks for the current list, a date (yyyyMMdd) for that day's.
     */
    private void loadSigns(String date) {
        // The tip is shown with the loading text on every request; the old rows stay until a reply
        // replaces them.
        mTip.setVisibility(View.VISIBLE);
        mTip.setText(R.string.load_wait);
        // This activity is passed as the callback for the reply.
        ServiceManager.getInstance().getIOrganizeService().reqGetSignList(date, mOrgId, 1, this);
    }

    @Override
    public void callback(final Object object, int serviceId, int funcId, final String errorDesc) {
        // Only the reply with service 32 and function 45 is handled.
        if (serviceId != 32 || funcId != 45) {
            return;
        }
        // Posted to the UI thread because it changes views.
        runOnUiThread(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                if (!TextUtils.isEmpty(errorDesc)) {
                    // errorDesc is used as a string resource id. The tip stays visible and the
                    // list keeps its old rows.
                    mTip.setText(Integer.parseInt(errorDesc));
                    return;
                }
                // The reply is a Pair whose second part is the list; the first part is not used
                // here.
                List<SignEntry> list = ((Pair<Integer, List<SignEntry>>) object).second;
                mAdapter.setData(list);
                if (mAdapter.isEmpty()) {
                    // isEmpty is also true after a null list, since setData replaced it with an
                    // empty one.
                    mTip.setText(R.string.org_sign_empty);
                } else {
                    mTip.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Passes this activity, the callback given to reqGetSignList, to cleanCallBack before
        // teardown.
        ServiceManager.getInstance().getIOrganizeService().cleanCallBack(this);
        super.onDestroy();
    }

    private class SignAdapter extends BaseAdapter {
        private List<SignEntry> data = new ArrayList<SignEntry>();

        void setData(List<SignEntry> list) {
            // A null list becomes empty, so getCount stays valid.
            data = list == null ? new ArrayList<SignEntry>() : list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public SignEntry getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(OrgSignDateChooseActivity.this)
                        .inflate(R.layout.item_org_sign, parent, false);
            }
            SignEntry sign = getItem(position);
            String name = sign.getUserName();
            // An empty name falls back to the nick the friend service holds for the user id.
            if (TextUtils.isEmpty(name)) {
                name = ServiceManager.getInstance().getIFriendService().getUserNick(sign.getUserId());
            }
            ((TextView) convertView.findViewById(R.id.txt_sign_name)).setText(name);
            ((TextView) convertView.findViewById(R.id.txt_sign_address)).setText(sign.getAddress());
            ((TextView) convertView.findViewById(R.id.txt_sign_time)).setText(DateUtil.formatMDHM(sign.getTimeStamp()));
            return convertView;
        }
    }
}
