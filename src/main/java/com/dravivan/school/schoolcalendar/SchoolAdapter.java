/*
 * Shows the school sections (notices, homework, payments, schedule, activities) as list rows with
 * an icon, a name and an unread marker. Each row is a SchoolContent whose type picks both its
 * icon, in getIconByType, and its name, in the constructor. The isShowToday flag given at
 * construction decides how unread items appear: as a number, or as a plain tip image.
 */
package com.dravivan.school.schoolcalendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.school.R;

import java.util.List;

public class SchoolAdapter extends BaseAdapter {

    private static final String TAG = SchoolAdapter.class.getSimpleName();

    private Context context;

    private List<SchoolContent> data;

    /**
     * When true, a nonzero unread count is shown as text; when false, it only shows the tip image.
     */
    private boolean isShowToday;

    public SchoolAdapter(Context context, List<SchoolContent> data, boolean isShowToday) {
        this.context = context;
        this.data = data;
        this.isShowToday = isShowToday;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return null == data ? 0 : data.size();
    }

    @Override
    public SchoolContent getItem(int position) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_school, parent, false);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_left);
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txtTodayCount = (TextView) convertView.findViewById(R.id.txt_count);
            holder.nTodayTip = (ImageView) convertView.findViewById(R.id.ntodaytip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        loadItemData(position, holder);
        return convertView;
    }

    private void loadItemData(int position, ViewHolder holder) {
        SchoolContent content = getItem(position);
        holder.imgIcon.setImageResource(getIconByType(content.type));
        holder.txtName.setText(content.name);

        // Both markers are hidden before deciding, because a recycled row may still show the
        // previous row's marker, and a zero count leaves both hidden. For example, with 3 unread,
        // the text reads "3" when isShowToday is true, and only the tip image shows when it is
        // false.
        holder.nTodayTip.setVisibility(View.GONE);
        holder.txtTodayCount.setVisibility(View.GONE);
        if (isShowToday) {
            if (content.unReadCount != 0) {
                holder.txtTodayCount.setText(String.valueOf(content.unReadCount));
                holder.txtTodayCount.setVisibility(View.VISIBLE);
            }
        } else {
            if (content.unReadCount != 0) {
                holder.nTodayTip.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps a type to its icon; the schedule type uses icon_note, and any unknown type falls back
     * to the notice icon.
     */
    private int getIconByType(int type) {
        int icon_notice;
        switch (type) {
            case SchoolContent.TYPE_NOTICE:
                icon_notice = R.drawable.icon_notice;
                break;
            case SchoolContent.TYPE_HOMEWORK:
                icon_notice = R.drawable.icon_work;
                break;
            case SchoolContent.TYPE_PAY:
                icon_notice = R.drawable.icon_pay;
                break;
            case SchoolContent.TYPE_SCHEDULE:
                icon_notice = R.drawable.icon_note;
                break;
            case SchoolContent.TYPE_ACTIVE:
                icon_notice = R.drawable.icon_active;
                break;
            default:
                icon_notice = R.drawable.icon_notice;
                break;
        }
        return icon_notice;
    }

    class ViewHolder {
        ImageView nTodayTip;
        ImageView imgIcon;
        TextView txtName;
        TextView txtTodayCount;
    }

    /**
     * One section row: type is one of the TYPE_ constants, and unReadCount decides the row's
     * marker.
     */
    public static class SchoolContent {

        public static final int TYPE_NOTICE = 1;

        public static final int TYPE_HOMEWORK = 2;

        public static final int TYPE_PAY = 3;

        public static final int TYPE_SCHEDULE = 4;

        public static final int TYPE_ACTIVE = 5;

        int type;

        String name;

        int unReadCount;

        int count;

        /**
         * The display name is read from string resources by type; an unknown type leaves name
         * null.
         */
        public SchoolContent(int type) {
            this.type = type;
            switch (type) {
                case TYPE_NOTICE:
                    name = ResourceUtil.getString(R.string.str_school_notice);
                    break;
                case TYPE_HOMEWORK:
                    name = ResourceUtil.getString(R.string.str_school_homework);
                    break;
                case TYPE_PAY:
                    name = ResourceUtil.getString(R.string.str_school_pay);
                    break;
                case TYPE_SCHEDULE:
                    name = ResourceUtil.getString(R.string.str_school_schedule);
                    break;
                case TYPE_ACTIVE:
                    name = ResourceUtil.getString(R.string.str_school_active);
                    break;
            }
        }

        /**
         * Two entries are equal when their types match, whatever their names or counts, so lookups
         * that rely on equals find a section by type alone.
         */
        @Override
        public boolean equals(Object o) {
            return type == ((SchoolContent) o).type;
        }
    }
}
