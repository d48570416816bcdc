/*
 * Abstract list adapter for notification rows. getView inflates the row layout chosen by
 * obtainItemLayoutRes and caches its photo, time, name, content and count views in a ViewHolder
 * kept as the row's tag. It then hands that holder to the subclass's loadItemData to fill in. When
 * a file download reports back through onFileDownload, the whole list is redrawn so rows can show
 * the new media.
 */
package com.dravivan.basePro.module.baseUI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.basePro.R;
import com.dravivan.basePro.util.MediaFileHelper;

/**
 * 通知appAdapter
 */
public abstract  class NotifyBaseAdapter extends BaseFileListAdapter {

    public Context context;

    public NotifyBaseAdapter(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        if(view==null){
            vh=new ViewHolder();
            // Inflated against the parent with attachToRoot false so the layout's own params
            // apply; a layout returned by an override of obtainItemLayoutRes needs the five ids
            // looked up below, or findViewById leaves those holder fields null.
            view=LayoutInflater.from(context).inflate(obtainItemLayoutRes(),viewGroup,false);
            vh.photoView=(ImageView)view.findViewById(R.id.icon_photo);
            vh.timeView=(TextView)view.findViewById(R.id.txt_time);
            vh.orgNameView=(TextView)view.findViewById(R.id.txt_name);
            vh.contentView=(TextView)view.findViewById(R.id.txt_content);
            vh.countPartView=(TextView)view.findViewById(R.id.txt_agree);
            view.setTag(vh);
        }else {
            vh=(ViewHolder)view.getTag();
        }

        loadItemData(i,vh);

        return view;
    }

    public int obtainItemLayoutRes(){
        return R.layout.item_comm_notify;
    }

    @Override
    protected void onFileDownload(MediaFileHelper.UiParams obj) {
        notifyDataSetChanged();
    }

    public abstract void loadItemData(int position,ViewHolder vh);

    public static class ViewHolder{
        public ImageView photoView;
        public TextView timeView;
        public TextView orgNameView;
        public TextView contentView;
        public TextView countPartView;
    }
}
