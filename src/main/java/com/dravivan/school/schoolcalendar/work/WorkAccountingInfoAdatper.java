/*
 * Lists WorkTimeUseEntity entries in item_accounting_info rows. Rows are numbered from one, each
 * user id is resolved to a nick name through the school service, and the reported time is
 * formatted with str_accounting_minute. setDataSource swaps the list and redraws, and the holder
 * pattern reuses inflated rows.
 */
package com.dravivan.school.schoolcalendar.work;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravivan.basePro.service.entity.school.WorkTimeUseEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.school.R;

import java.util.List;

/**
 * One row per student who reported the time a homework took: place, nick name and minutes. Nick
 * names are read on every bind, so a redraw shows renamed users.
 */
public class WorkAccountingInfoAdatper extends BaseAdapter {

    private Context context;

    private List<WorkTimeUseEntity> data;

    public WorkAccountingInfoAdatper(Context context) {
        this.context = context;
    }

    public void setDataSource(List<WorkTimeUseEntity> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the adapter can be attached before data arrives.
        return data == null ? 0 : data.size();
    }

    @Override
    public WorkTimeUseEntity getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_accounting_info, parent, false);
            holder.indexView = (TextView) convertView.findViewById(R.id.txt_index);
            holder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.txt_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WorkTimeUseEntity item = getItem(position);
        // Position is zero-based, so the first row reads 1 and the tenth reads 10.
        holder.indexView.setText(String.valueOf(position + 1));
        holder.nameView.setText(ServiceManager.getInstance().getISchoolService().getUserNick(item.getUserId()));
        // getUseTime fills the placeholder of str_accounting_minute, so the unit text lives in the
        // resource.
        holder.timeView.setText(context.getString(R.string.str_accounting_minute, item.getUseTime()));
        return convertView;
    }

    static class ViewHolder {
        TextView indexView;
        TextView nameView;
        TextView timeView;
    }
}
