package com.lanmenix.coreBusi.contact;

import android.content.Context;
import android.database.DataSetObserver;

import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.FriendInvite;
import com.dravivan.basePro.service.entity.Interface.INotifyEntry;
import com.dravivan.basePro.service.entity.orgnaize.NotifyEntry;
import com.dravivan.org.OrgNotifyAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list of organisation notices and friend invites. Notice rows are drawn and answered by an
 * OrgNotifyAdapter over the notices alone; invite rows as in NotifyInviteAdapter.
 */
public class NotifyAdapter extends NotifyInviteAdapter {

    private List<INotifyEntry> data;
    private OrgNotifyAdapter orgAdapter;
    /**
     * For each row, its index among the notices, or -1 for an invite.
     */
    private List<Integer> orgIndex = new ArrayList<Integer>();

    public NotifyAdapter(Context context, JBusiCallback callBack) {
        super(context, callBack);
        orgAdapter = new OrgNotifyAdapter(context, callBack);
        // Heads the notice adapter downloads redraw this list.
        orgAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void setDataSource(List<INotifyEntry> data) {
        this.data = data;
        List<NotifyEntry> notices = new ArrayList<NotifyEntry>();
        orgIndex.clear();
        for (INotifyEntry entry : data) {
            if (entry instanceof NotifyEntry) {
                orgIndex.add(notices.size());
                notices.add((NotifyEntry) entry);
            } else {
                orgIndex.add(-1);
            }
        }
        orgAdapter.setDataSource(notices);
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public void loadItemData(int position, ViewHolder holder) {
        int index = orgIndex.get(position);
        if (index >= 0) {
            orgAdapter.loadItemData(index, holder);
        } else {
            loadInvite((FriendInvite) data.get(position), holder);
        }
    }
}
