/*
 * Lets the user pick several photos from the device's image store, optionally limited to one
 * album, and returns their file paths to the caller. onCreate reads the intent extras, builds the
 * title bar and grid, then starts LoaderTask, which queries MediaStore off the main thread and
 * fills imageUrls before refreshing ImageAdapter. Each grid cell shows one path through the shared
 * ImageLoader. Tapping a picture toggles its position in mSparseBooleanArray, while size counts
 * the selections against maxSizeLimit. procChoose turns the selected positions back into paths and
 * sets them as the result, either from the title bar's done action or on back.
 */
package com.dravivan.photochooser;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.component.TitleModule;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MultiPhotoSelectActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = MultiPhotoSelectActivity.class
			.getSimpleName();

	private GridView gridView;
	private ImageAdapter imageAdapter;
	private DisplayImageOptions displayOptions;
	/**
	 * Bucket id from the "album_id" extra; null means every image on external storage is listed.
	 */
	private String albumId;
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private SparseBooleanArray mSparseBooleanArray = new SparseBooleanArray();// 用来存放CheckBox的选中状态
	// 记录GridView中已选中的图片
	private int size;
	/**
	 * Upper bound on selections from the "max_size_limit" extra, 9 when absent; ItemListener
	 * refuses new selections once size reaches it.
	 */
	private int maxSizeLimit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_grid);

		initParams();
		initViews();
		// initData needs gridView from initViews, and initViews needs the layout set above, so
		// this order is fixed.
		initData();
	}

	private void initParams() {
		albumId = getIntent().getStringExtra("album_id");
		maxSizeLimit = getIntent().getIntExtra("max_size_limit", 9);
		// RGB_565 uses 2 bytes per pixel instead of 4, and resetting the view before loading keeps
		// a recycled cell from showing the previous picture while the new one loads.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.showImageForEmptyUri(R.drawable.stub_image).build();
	}

	private void initViews() {

		mActionBar.hide();

		TitleModule titleMoudle = new TitleModule(
				findViewById(R.id.title_container));
		titleMoudle.initActionMode(true, false, true, true, false);
		titleMoudle.setActionTitle(getString(R.string.choose_picture));
		titleMoudle.setActionLeftIcon(R.drawable.icon_back);
		titleMoudle.setActionRightText(getString(R.string.app_comple));
		titleMoudle.setEvent(this);

		gridView = (GridView) findViewById(R.id.gridview);
	}

	private void initData() {

		// The adapter is created once and bound while still empty; LoaderTask fills imageUrls
		// later and calls notifyDataSetChanged.
		if (imageAdapter == null) {
			imageAdapter = new ImageAdapter(this);
			gridView.setAdapter(imageAdapter);
		}
		LoaderTask loaderTask = new LoaderTask();
		loaderTask.execute(new String[] { albumId });
	}

	@Override
	protected void onStop() {
		// Stops the shared loader's pending work when the screen is no longer visible.
		ImageLoader.getInstance().stop();
		super.onStop();
	}

	/**
	 * Only selected positions are kept as keys in mSparseBooleanArray, because deselecting deletes
	 * the key. Keys come back in ascending order, so selecting positions 7 then 2 returns the
	 * paths of 2 and 7 in that order. The result reuses the launching intent, so its original
	 * extras go back too. With isChooseDone false the activity stays open, and finishing is left
	 * to the caller, as onBackPressed does.
	 */
	public void procChoose(boolean isChooseDone) {
		ArrayList<String> selectedItems = new ArrayList<String>();
		for (int i = 0; i < mSparseBooleanArray.size(); i++) {
			int key = mSparseBooleanArray.keyAt(i);
			selectedItems.add(imageUrls.get(key));
		}

		LogUtil.printInfo(TAG, "Total photos selected: " + selectedItems.size());
		Intent intent = getIntent();
		intent.putExtra("photos", selectedItems);
		intent.putExtra("choose_done", isChooseDone);
		setResult(RESULT_OK, intent);
		if (isChooseDone) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// The result has to be set before super.onBackPressed finishes the activity, or the
		// selection would not reach the caller.
		procChoose(false);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Any view other than the left back icon is treated as the title bar's done action.
		if (id == R.id.left_img_event_layout) {
			onBackPressed();
		} else {
			procChoose(true);
		}
	}

	public class ImageAdapter extends BaseAdapter {
		Context mContext;

		public ImageAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.row_multiphoto_item, parent, false);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.chooseView = (ImageView) convertView
						.findViewById(R.id.checkBox1);
				convertView.setTag(holder);
			}

			holder = (ViewHolder) convertView.getTag();
			// Tagging the tick view with its position lets ItemListener find it later through
			// findViewWithTag.
			holder.chooseView.setTag(position);
			// Visibility is set on every bind because recycled cells still carry the tick state of
			// the position they showed before.
			boolean isChecked = mSparseBooleanArray.get(position);
			if (isChecked) {
				holder.chooseView.setVisibility(View.VISIBLE);
			} else {
				holder.chooseView.setVisibility(View.INVISIBLE);
			}

			// A new listener per bind captures the current position, so a recycled cell toggles
			// the right entry.
			holder.imageView.setOnClickListener(new ItemListener(position));

			final String path = imageUrls.get(position);
			// Wraps the plain file path in the loader's file scheme so the image is read from
			// disk.
			String fileUrl = ImageDownloader.Scheme.FILE.wrap(path);
			ImageLoader.getInstance().displayImage(fileUrl, holder.imageView,
					displayOptions);

			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			ImageView chooseView;
		}

		/**
		 * Toggles the selection for one position. With maxSizeLimit 9 and size 9, tapping an
		 * unselected picture only shows the max-size tip, while tapping a selected one deletes its
		 * key and drops size to 8. When the cell is on screen, its tick view is updated directly.
		 * When the cell is scrolled off, findViewWithTag returns null and getView restores the
		 * state on the next bind.
		 */
		class ItemListener implements View.OnClickListener {
			int pos;

			private ItemListener(int pos) {
				this.pos = pos;
			}

			@Override
			public void onClick(View v) {
				boolean status = mSparseBooleanArray.get(pos);
				boolean willStatus = status ? false : true;
				if (size >= maxSizeLimit && willStatus) {
					Toast.makeText(MultiPhotoSelectActivity.this,
							getString(R.string.max_size_tip), Toast.LENGTH_SHORT).show();
				} else {
					if (willStatus)
						mSparseBooleanArray.put(pos, willStatus);
					else
						mSparseBooleanArray.delete(pos);
					View chooseView = gridView.findViewWithTag(pos);
					if (willStatus) {
						size++;
						if (chooseView != null)
							chooseView.setVisibility(View.VISIBLE);
					} else {
						size--;
						if (chooseView != null)
							chooseView.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	private class LoaderTask extends AsyncTask<String, Integer, List<String>> {

		@Override
		protected List<String> doInBackground(String... params) {
			// A missing argument array falls back to a null album, which lists all images.
			String albumId = null;
			if (params != null)
				albumId = params[0];
			return loadPics(albumId);
		}

		@Override
		protected void onPostExecute(List<String> result) {
			// Runs on the main thread, so changing imageUrls here does not overlap with getView
			// reading it.
			imageUrls.clear();
			if (result != null) {
				imageUrls.addAll(result);
				imageAdapter.notifyDataSetChanged();
			}
		}

		List<String> loadPics(String albumId) {
			List<String> pictures = null;
			// Newest photos first, by the time they were taken.
			final String sortRule = MediaStore.Images.Media.DATE_TAKEN + " desc";
			Cursor imagecursor = null;
			try {
				// Without an album every external image is queried; otherwise rows are filtered to
				// the matching bucket id.
				if (albumId == null)
					imagecursor = getContentResolver()
							.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									new String[] { MediaStore.Images.Media.DATA },
									null, null, sortRule);
				else
					imagecursor = getContentResolver()
							.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									new String[] { MediaStore.Images.Media.DATA },
									MediaStore.Images.Media.BUCKET_ID + "=?",
									new String[] { albumId }, sortRule);

				// A null cursor makes the method return null, and onPostExecute then leaves the
				// list empty.
				if (imagecursor != null) {
					pictures = new ArrayList<String>();
					for (int i = 0; i < imagecursor.getCount(); i++) {
						imagecursor.moveToPosition(i);
						int dataColumnIndex = imagecursor
								.getColumnIndex(MediaStore.Images.Media.DATA);
						pictures.add(imagecursor.getString(dataColumnIndex));
					}
				}
			} finally {
				// The cursor is closed even when reading a row throws.
				if (imagecursor != null) {
					imagecursor.close();
				}
			}
			return pictures;
		}
	}
}
