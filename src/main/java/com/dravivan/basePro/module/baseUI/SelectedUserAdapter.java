/*
 * Adapter holding the users picked so far, each shown as a HeadView avatar built from the user's
 * id and name. The list starts empty and changes through addObject, addObjects and removeObject,
 * each of which redraws. getIds and getData read the list back. Taps on an avatar reach one
 * AdapterView.OnItemClickListener with the row position taken from the view's tag.
 */
package com.dravivan.basePro.module.baseUI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dravivan.basePro.R;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.component.HeadView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择好的用户头像
 */
public class SelectedUserAdapter extends BaseAdapter {
    private Context mContext;
    private List<UserEntity> list;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    MediaFileHelper mediaFileHelper;

    public SelectedUserAdapter(Context context) {
        mContext = context;
        mediaFileHelper = new MediaFileHelper(mContext);
        list = new ArrayList<UserEntity>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public List<Integer> getIds(){
        List<Integer> listId = new ArrayList<Integer>();
        // Ids come out in list order, and duplicates are kept.
        for (int i=0;i<list.size();i++){
            listId.add(list.get(i).getUserId());
        }
        return listId;
    }

    @Override
    public UserEntity getItem(int location) {
        return list.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addObject(UserEntity map) {
        list.add(map);
        notifyDataSetChanged();
    }

    public void addObjects(List<UserEntity> map) {
        list.addAll(map);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int location, View contentView, ViewGroup parent) {
        ViewHolder holder;
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = LayoutInflater.from(mContext).inflate(
                    R.layout.selected_user_icon, null);
            holder.head = (HeadView) contentView.findViewById(R.id.user_icon);
            contentView.setTag(holder);

        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        UserEntity user = getItem(location);
        // The recycled HeadView is rebound on every call so it does not keep the previous user's
        // avatar.
        holder.head.updateHead(user.getUserId(), user.getUserName(), true, false);
        holder.head.setOnClickListener(mOnClickListener);
        // mOnClickListener reads this position tag back as the clicked position.
        holder.head.setTag(location);
        return contentView;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The parent is passed as null and the view id is used as the item id.
                mOnItemClickListener.onItemClick(null, v, (Integer) v.getTag(), v.getId());
            }
        }
    };

    public void setOnItemClickListener(
            AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private class ViewHolder {
        HeadView head;
    }

    public void removeObject(UserEntity u){
        // Removes the first element equal to u by equals; if none matches, the list is unchanged
        // but the adapter still redraws.
        list.remove(u);
        notifyDataSetChanged();
    }

    public List<UserEntity> getData() {
        // Returns the live list, so changes made through it do not call notifyDataSetChanged.
        return this.list;
    }
}
