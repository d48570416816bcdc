/*
 * Adapter for pictures being published: each row shows a local image file, loaded by Universal
 * Image Loader from a file URI, together with its upload state. updateProgress stores upload
 * progress per file id in mProgress, and getView reads it back to choose between a progress bar
 * and a result icon. Taps on the picture, and on the result icon after a failure, go to one
 * AdapterView.OnItemClickListener with the row position taken from the view's tag.
 */
package com.dravivan.basePro.module.baseUI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dravivan.basePro.R;
import com.dravivan.basePro.module.file.FileParam;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PubImgAdapter extends BaseAdapter {
	private static final String		TAG						= PubImgAdapter.class.getSimpleName();
	private List<FileParam>	list					= new ArrayList<FileParam>();
	private Context					mContext;
	private ViewGroup				mViewGroup;
	private AdapterView.OnItemClickListener		mOnItemClickListener;

	public PubImgAdapter(Context context, ViewGroup viewGroup) {
		mContext = context;
		mViewGroup = viewGroup;
	}

	/**
	 * Progress by file id: 0 to 99 means in flight, 100 means done and -1 means failed. An id that
	 * was never reported reads back as 0.
	 */
	private Map<String, Integer>	mProgress				= new HashMap<String, Integer>();

	public ViewGroup getViewGroup() {
		return mViewGroup;
	}

	public void setViewGroup(ViewGroup viewGroup) {
		this.mViewGroup = viewGroup;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FileParam getItem(int location) {
		return list.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addObject(FileParam map) {
		list.add(map);
		notifyDataSetChanged();
	}

	public void addObjects(List<FileParam> map) {
		list.addAll(map);
		notifyDataSetChanged();
	}

	public void updateData(List<FileParam> mFileList) {
		list.clear();
		// Copies the elements into the adapter's own list, so later changes to mFileList are not
		// seen here.
		list.addAll(mFileList);
		notifyDataSetChanged();
	}

	public void updateProgress(String fileId, int p) {
		mProgress.put(fileId, p);
		// Redraws every row, not just the one for fileId.
		notifyDataSetChanged();
	}

	// -1 means the upload failed, 100 means it finished
	private boolean uploadOver(int p) {
		return (p == -1 || p == 100);
	}

	public int getProgress(String fileId) {
		Integer i = mProgress.get(fileId);
		return i != null ? i : 0;
	}

	private View.OnClickListener	mOnClickListener	= new View.OnClickListener() {
															@Override
															public void onClick(View v) {
																if (mOnItemClickListener != null) {
																	// The parent is passed as null and the view's id
																	// stands in for the item id; the position comes from
																	// the Integer tag set in getView.
																	mOnItemClickListener.onItemClick(null,
																			v, (Integer) v.getTag(),
																			v.getId());
																}
															}
														};

	@Override
	public View getView(int location, View contentView, ViewGroup parent) {
		ViewHolder holder;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.include_pub_picture_item_layout, null);
			holder.head = (ImageView) contentView.findViewById(R.id.img_picture);
			holder.progressBar = (ProgressBar) contentView.findViewById(R.id.upload_progress);
			holder.img_upload = (ImageView) contentView.findViewById(R.id.img_upload);
			FrameLayout.LayoutParams origin = (FrameLayout.LayoutParams) holder.head.getLayoutParams();
			// The layout's original margins, saved once per row view so that a recycled view can
			// get them back.
			holder.margins = new int[] { origin.leftMargin, origin.topMargin, origin.rightMargin,
					origin.bottomMargin };
			contentView.setTag(holder);

		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		LogUtil.d(TAG, "name = " + list.get(location).getFileName());

		FrameLayout.LayoutParams layout1 = (FrameLayout.LayoutParams) holder.head.getLayoutParams();
		// The first item gets no margins and every other item gets the saved ones back; both cases
		// must be set because a recycled view may last have shown item 0.
		if (location == 0) {
			layout1.setMargins(0, 0, 0, 0);
		} else {
			layout1.setMargins(holder.margins[0], holder.margins[1], holder.margins[2],
					holder.margins[3]);
		}
		holder.head.setLayoutParams(layout1);

		FileParam param = list.get(location);

		String imagePath = FileUtil.getFileByName(param.getFileName()).getAbsolutePath();
		String imageUrl = ImageDownloader.Scheme.FILE.wrap(imagePath);
		ImageLoader.getInstance().displayImage(imageUrl, holder.head);

		holder.head.setOnClickListener(mOnClickListener);

		int progress = getProgress(param.getFileId());
		
		holder.head.setTag(location);
		holder.img_upload.setTag(location);
		updateProgressView(progress,holder);
		
		return contentView;
	}
	
	private void updateProgressView(int progress,ViewHolder holder){
		// For example, progress 45 shows the bar at 45, 100 shows the ok icon and -1 shows the
		// error icon.
		if (uploadOver(progress)) {
			holder.progressBar.setVisibility(View.GONE);
			holder.img_upload.setVisibility(View.VISIBLE);
			if (-1 == progress) {
				holder.img_upload.setImageResource(R.drawable.upload_error);
				// Only the error icon is clickable; the ok branch clears the listener so a
				// recycled view does not keep it.
				holder.img_upload.setOnClickListener(mOnClickListener);
				
			}else {
				holder.img_upload.setImageResource(R.drawable.upload_ok);
				holder.img_upload.setOnClickListener(null);
			}
		}else {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.img_upload.setVisibility(View.GONE);
			holder.progressBar.setProgress(progress);
		}
	}

	private class ViewHolder {
		ProgressBar	progressBar;
		ImageView	img_upload;
		ImageView	head;
		int[]		margins;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
	    this.mOnItemClickListener=onItemClickListener;
    }
}
