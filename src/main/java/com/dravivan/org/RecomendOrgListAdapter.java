/*
 * Adapter that shows organisations three to a row instead of one per row. Each list row binds the
 * entries at indexes row*3 to row*3+2 of the inherited source list into three name views, and
 * hides any view whose entry is missing. Only the last row shows the bottom margin. Rows cycle
 * through three layouts by row index. A tap on a name opens that organisation's details unless it
 * comes within EVENT_DELAY milliseconds of the last accepted tap.
 */
package com.dravivan.org;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;

public class RecomendOrgListAdapter extends SearchOrgListAdapter {

	private static final int VIEWTYPE_COUNT 	= 3;
	private static final int VIEWTYPE_ONE	 	= 0;
	private static final int VIEWTYPE_TWO		= 1;
	private static final int VIEWTYPE_THREE		= 2;

	/**
	 * Milliseconds that must pass after an accepted tap before another tap is handled.
	 */
	private static final long EVENT_DELAY = 500;

	/**
	 * One timestamp shared by every name view, so the pause applies across different names too.
	 */
	private long lastClickTimestamp = 0;

	public RecomendOrgListAdapter(Context context,ListView list) {
		super(context,list);
		
		list.setDividerHeight(0);
	}

	@Override
	public int getCount() {	
		// Rounds up to whole rows: 7 entries give (7+2)/3 = 3 rows, 6 give 2, and none give 0.
		return (mSourceList.size() + 2) / 3;
	}

	@Override
	public int getItemViewType(int position) {
		return getViewTypePosition(position);
	}

	@Override
	public int getViewTypeCount() {
		return VIEWTYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		if (viewType == VIEWTYPE_ONE) {
			convertView = loadItemView(convertView, parent, R.layout.item_recomendorglist_one,position);
		}else if (viewType == VIEWTYPE_TWO) {
			convertView = loadItemView(convertView, parent, R.layout.item_recomendorglist_two,position);
		}else if (viewType == VIEWTYPE_THREE) {
			convertView = loadItemView(convertView, parent, R.layout.item_recomendorglist_three,position);
		}
		return convertView;
	}

	/**
	 * Reusing convertView works because the list hands back only views inflated from the same
	 * layout for a given view type; the holder is built once per inflated view.
	 */
	private View loadItemView(View convertView,ViewGroup parent,int itemRes,int position){
		if (convertView == null) {
			RecomendHolder holder = new RecomendHolder();
			convertView = LayoutInflater.from(mContext).inflate(itemRes, parent, false);
			holder.name1 		= (TextView) convertView.findViewById(R.id.item_txt1);
			holder.name2 		= (TextView) convertView.findViewById(R.id.item_txt2);
			holder.name3 		= (TextView) convertView.findViewById(R.id.item_txt3);
			holder.bottomMarginView = convertView.findViewById(R.id.bottomMagin);
			
			convertView.setTag(holder);
		}
		RecomendHolder holder = (RecomendHolder) convertView.getTag();

		// If getItem throws for an index past the list, the rest of the row keeps whatever a
		// reused view showed before.
		try{
			loadItemData(holder,position);
		}catch ( IndexOutOfBoundsException e){

		}
		
		return convertView;
	}

	private void loadItemData(RecomendHolder holder,int position)throws IndexOutOfBoundsException{

		// 最后一个item的底部加宽view需要显示
		if (position == getCount() - 1 ) {
			holder.bottomMarginView.setVisibility(View.VISIBLE);
		}else {
			holder.bottomMarginView.setVisibility(View.GONE);
		}

		loadSubPositemItem(holder.name1,position,0);
		loadSubPositemItem(holder.name2,position,1);
		loadSubPositemItem(holder.name3,position,2);

	}

	private void loadSubPositemItem(TextView nameView,int parentPos,int subPosition){

		// Row 2, slot 1 reads entry 2*3+1 = 7.
		OrganizeEntry data = (OrganizeEntry) getItem(parentPos * 3 + subPosition);
		if (data == null) {
			nameView.setVisibility(View.GONE);
		}else {
			nameView.setVisibility(View.VISIBLE);
			nameView.setText(data.getName());
			nameView.setTag(data);
			nameView.setOnClickListener(orgClick);
		}
	}

	View.OnClickListener orgClick = new View.OnClickListener(){

        @Override
        public void onClick(View paramView)
        {
            long curTimestamp = System.currentTimeMillis();

            // Example: after a tap accepted at 1000 ms, a tap at 1300 is ignored without moving
            // the timestamp, and a tap at 1600 is handled.
            if ((curTimestamp - lastClickTimestamp) < EVENT_DELAY) {
                return;
            }
            else {
                lastClickTimestamp = curTimestamp;

                OrganizeEntry org = (OrganizeEntry) paramView.getTag();
                if (org != null)
                {
                    OrgDetailActivity.actionLuanch(mContext, org.getId());
                }
            }

        }
    };
	
	class RecomendHolder{
		TextView name1;
		TextView name2;
		TextView name3;
		
		View bottomMarginView;
	}

	private int getViewTypePosition(int position){	
		// Rows 0, 3 and 6 use layout one, rows 1 and 4 use layout two, and rows 2 and 5 use layout
		// three.
		return position%3;
	}

}
