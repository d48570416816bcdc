/*
 * Lists the signed-in user's children two to a row, each with a nickname and a round head picture,
 * and opens a child's detail screen on tap. Child ids come lazily from the school service through
 * getData. getView binds each row through loadData and loadHead. When a head is missing from
 * ImageCache, a download starts; its callback posts UPDATE to mHandler, which calls
 * notifyDataSetChanged so the rows are bound again. Names whose download reported an error are
 * kept in downloadErrorFile and are not requested again.
 */
package com.dravivan.school.schoolcalendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.basePro.module.photo.ImageCache;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.roundedimageview.RoundedImageView;
import com.dravivan.school.schoolcalendar.act.MyChildDetailActivity;
import com.lanmenix.school.R;
import com.lanmenix.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class MyChildrenAdapter extends BaseAdapter {

	/**
	 * Message code that mHandler treats as a request to rebind the list.
	 */
	protected static final int UPDATE = 0;
	private Context context;
	private List<Integer> children;
	/**
	 * Head file names whose download failed; loadHead checks this list before asking for a file
	 * again.
	 */
	private List<String> downloadErrorFile = new ArrayList<String>();

	public MyChildrenAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Loaded on the first call and reused by every later call.
	 */
	public List<Integer> getData() {
		if (null == children) {
			children = ServiceManager.getInstance().getISchoolService()
					.getSelfInfo().getChildren();
		}
		return children;
	}

	@Override
	public int getCount() {
		int count = getData().size();
		// Two children per row, rounded up: 5 children give 2 + 1 = 3 rows, and 4 give 2.
		return count % 2 == 0 ? count / 2 : count / 2 + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the id of the row's first child.
		return getData().get(position * 2);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_children, parent, false);
			viewHolder.myChild1 = convertView.findViewById(R.id.my_child_1);
			viewHolder.head1 = (RoundedImageView) convertView
					.findViewById(R.id.img_child_1);
			viewHolder.name1 = (TextView) convertView
					.findViewById(R.id.txt_child_1);
			viewHolder.myChild2 = convertView.findViewById(R.id.my_child_2);
			viewHolder.head2 = (RoundedImageView) convertView
					.findViewById(R.id.img_child_2);
			viewHolder.name2 = (TextView) convertView
					.findViewById(R.id.txt_child_2);
			viewHolder.myChild1.setVisibility(View.GONE);
			viewHolder.myChild2.setVisibility(View.GONE);
			// Listeners are attached only when the row view is first inflated. At click time they
			// read the row from the view's tag, so the index is tag * 2 for the left slot and tag
			// * 2 + 1 for the right.
			viewHolder.myChild1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyChildDetailActivity.actionLuanch((Activity) context,
							getData().get((Integer) v.getTag() * 2));
				}
			});
			viewHolder.myChild2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyChildDetailActivity.actionLuanch((Activity) context,
							getData().get((Integer) v.getTag() * 2 + 1));
				}
			});
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// the tags hold the row so recycled views open the right child
		viewHolder.myChild1.setTag(position);
		viewHolder.myChild2.setTag(position);
		loadData(viewHolder, position);
		return convertView;
	}

	// each row shows two children: indices position * 2 and position * 2 + 1
	private void loadData(ViewHolder holder, int position) {
		// The right slot is hidden first so a recycled row does not keep a previous row's second
		// child. For row 2 with 5 children, the loop visits only index 4, which is even, so the
		// left slot shows and the right stays hidden.
		holder.myChild2.setVisibility(View.GONE);
		for (int i = position * 2; i < getData().size() && i < position * 2 + 2; i++) {
			if (i % 2 == 0) {
				holder.myChild1.setVisibility(View.VISIBLE);
				loadHead(holder.head1, holder.name1, getData().get(i));
			} else {
				holder.myChild2.setVisibility(View.VISIBLE);
				loadHead(holder.head2, holder.name2, getData().get(i));
			}
		}
	}

	private void loadHead(RoundedImageView head, TextView name, int userId) {
		name.setText(ServiceManager.getInstance().getISchoolService()
				.getUserNick(userId));
		String headFileName = FileUtil.getPhotoName(String.valueOf(userId));
		// The cached bitmap is requested at the head's display height.
		Bitmap bmp = ImageCache.getInstance().getCacheBitmap(headFileName,
				(int) context.getResources().getDimension(
						R.dimen.mychild_head_height), false);
		if (null != bmp) {
			head.setImageBitmap(bmp);
		} else {
			head.setImageResource(R.drawable.ic_head);
			// A head whose download failed keeps the placeholder instead of being retried on every
			// bind.
			if (downloadErrorFile.contains(headFileName)) {
				return;
			}
			// Clears any stale cache entry for this name before a new download.
			ImageCache.getInstance().deleteCache(headFileName);
			// Rows are bound often, so a download already running for this name is not started a
			// second time.
			if (FHttpUtil.getInstance().isDownloading(headFileName)) {
				return;
			}
			String fileAbsPath = FileUtil.getFileByName(headFileName)
					.getAbsolutePath();
			FHttpUtil.getInstance().download(
					headFileName,
					fileAbsPath,
					FileUpDownUtil.getDownloadUrl(String.valueOf(userId),
							1, "", 3), null, mCallback, true);
		}
	}

	private FHttpCallback mCallback = new FHttpCallback() {

		@Override
		public void callback(boolean upload, String fileId, String errorDesc) {

			// On success the refresh goes through mHandler, so handleMessage runs on the thread
			// whose looper the handler was created with, not on whichever thread reports the
			// download.
			if (TextUtils.isEmpty(errorDesc))
				mHandler.sendEmptyMessage(UPDATE);
			else
				downloadErrorFile.add(fileId);
		}
	};

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	private static final class ViewHolder {
		View myChild1;
		View myChild2;
		RoundedImageView head1;
		RoundedImageView head2;
		TextView name1;
		TextView name2;
	}
}
