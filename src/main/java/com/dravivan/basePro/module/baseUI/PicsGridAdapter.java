/*
 * Grid adapter that shows a list of FileParam pictures as square, center-cropped image cells,
 * three per row by width. The constructor fixes the usable width once from the screen width minus
 * a dp padding. On every getView, resetItemHeight turns that width into a cell size, and the
 * picture is loaded through the base class's showFileParamDownload. A finished download triggers
 * onFileDownload, which redraws the grid.
 */
package com.dravivan.basePro.module.baseUI;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.dravivan.basePro.R;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.util.MediaFileHelper;

import java.util.List;

public class PicsGridAdapter extends BaseFileListAdapter {

	private static final String	TAG	= PicsGridAdapter.class.getSimpleName();

	private List<FileParam>		pics;
	Context	context;

	/**
	 * Static, so it is shared by all instances and overwritten on each getView.
	 */
	private static int			itemWidth;

	private int					picsWidth;

	private int picsWidthPadding	= 0;


	public PicsGridAdapter(Context context, int picItemPadding) {
		super(context);
		this.context = context;
		this.picsWidthPadding = picItemPadding;
		
		if(picsWidth == 0){
			// Screen width in pixels minus the padding converted from dp; for example, 1080 px at
			// density 3 with 20 dp padding gives 1080 - 60 = 1020.
			picsWidth = context.getResources().getDisplayMetrics().widthPixels - (int)(this.picsWidthPadding * context.getResources().getDisplayMetrics().density);
		}
	}

	public void setDataSource(List<FileParam> pics) {
		this.pics = pics;
		notifyDataSetChanged();
	}

	@Override
	protected void onFileDownload(MediaFileHelper.UiParams obj) {
		notifyDataSetChanged();
	}

	@Override
	public FileParam getItem(int position) {
		return pics.get(position);
	}

	@Override
	public int getCount() {
		return pics == null ? 0 : pics.size();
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
			convertView = holder.imageView = obtainImageView();
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		resetItemHeight(holder.imageView);

		FileParam picParam = getItem(position);

		if (picParam != null) {
			showFileParamDownload(picParam, holder.imageView, position,
					R.drawable.icon_pic_load, true);
		}

		return convertView;
	}

	private ImageView obtainImageView() {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return iv;
	}

	private void resetItemHeight(ImageView iv) {
		// Takes away two 5 dp gaps, then splits the rest in three and truncates: with picsWidth
		// 1020 and density 3, (1020 - 30) / 3 = 330 px per side.
		itemWidth = (int) (picsWidth - 5 * context.getResources()
				.getDisplayMetrics().density * 2) / 3;

		AbsListView.LayoutParams params = (AbsListView.LayoutParams) iv
				.getLayoutParams();
		if (params == null) {
			params = new AbsListView.LayoutParams(itemWidth, itemWidth);
		} else {
			params.height = itemWidth;
			params.width = itemWidth;
		}
		iv.setLayoutParams(params);
	}

	class ViewHolder {
		ImageView	imageView;
	}

}
