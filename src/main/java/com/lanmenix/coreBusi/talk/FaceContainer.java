/*
 * Drives an emoji panel inside a given container view. It shows and hides the container, reports
 * whether it is visible, and builds a two-page ViewPager: a static emoji grid, then a GIF grid,
 * kept in step with a radio-button indicator. Taps on the static grid edit the EditText directly,
 * inserting the emoji's code text at the cursor and re-rendering it as images; the last cell acts
 * as delete. Taps on the GIF grid go to the listener set through setOnItemClickListener. The
 * constructor hides the panel before building it, and release drops the view references.
 */
package com.lanmenix.coreBusi.talk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.emoji.EmotionUtil;
import com.lanmenix.android.SimpleAdapter;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class FaceContainer implements AdapterView.OnItemClickListener{

	private Context context;
	private View container;
	private EditText etContent;
	private RadioGroup radios;
	private ViewPager facePager;
	/**
	 * Page order matters: index 0 is the static grid and index 1 the GIF grid, matching both the
	 * tab views and the radio buttons.
	 */
	private List<View> faceGrids = new ArrayList<View>(3);
	
	private View faceNormalView;
	private View faceGifView;
	
	/**
	 * Panel width in pixels. The pager is width*4/7 high and each static cell is width/7 square,
	 * so four rows fill it; for example, 700 gives a 700x400 pager with 100 px cells.
	 */
	private int width;
	
	private View.OnClickListener onclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v == faceNormalView){
				// Switches pages without the slide animation.
				facePager.setCurrentItem(0, false);
			}else if(v == faceGifView){
				facePager.setCurrentItem(1, false);
			}	
		}
	};
	
	public FaceContainer(Context context, View container, EditText etContent, int width) {
		this.context = context;
		this.container = container;
		this.etContent = etContent;
		this.width = width;
		hideFace();
		initFaceGrid();
	}
	
	public void showFace(){
		container.setVisibility(View.VISIBLE);
	}
	
	public void hideFace(){
		container.setVisibility(View.GONE);
	}
	
	public boolean isShow(){
		return container.getVisibility() == View.VISIBLE;
	}
	
	@SuppressLint("InflateParams")
	private void initFaceGrid(){
		faceNormalView = container.findViewById(R.id.face_normal);
		faceGifView = container.findViewById(R.id.face_gif);

		faceNormalView.setOnClickListener(onclickListener);
		faceGifView.setOnClickListener(onclickListener);

		facePager = (ViewPager) container.findViewById(R.id.pager_face);
		radios = (RadioGroup) container.findViewById(R.id.group);
		int height = width * 4 / 7;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		facePager.setLayoutParams(params);
		
		GridView faceGrid = (GridView) LayoutInflater.from(context).inflate(R.layout.face_grid_layout, null);
		// The grid has 28 cells whose items are drawable ids counted up from emotion01_happy, so
		// those drawables must have consecutive resource ids. The last cell is the delete key,
		// leaving 27 emoji.
		faceGrid.setAdapter(new FaceAdapter(28, R.drawable.emotion01_happy));
		faceGrid.setOnItemClickListener(this);
		faceGrids.add(faceGrid);

		GridView faceGrid2 = (GridView) LayoutInflater.from(context).inflate(R.layout.face_grid_layout, null);
		GifFaceAdapter adapter = new GifFaceAdapter(context);
		adapter.setData(ServiceManager.getInstance().getIImService().mGifFileList);
		Resources resources = context.getResources();
		// The GIF list must hold at least one entry, because the first image is decoded only to
		// measure its width.
		Bitmap bitmap = BitmapFactory.decodeResource(resources, FileUtil.getDrawableId(ServiceManager.getInstance().getIImService().mGifFileList.get(0), context));
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The GIF grid uses the full display width, not the width passed in.
		int displayWidth = 0; 
		// Display.getSize exists from API 13; older versions fall back to getWidth.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2){
			Point size = new Point();
			wm.getDefaultDisplay().getSize(size);
			displayWidth = size.x;
		} else {
			displayWidth = wm.getDefaultDisplay().getWidth();
		}
		// Each column gets 1.4 times the image width; for example, a 1080 px display and 100 px
		// images give 1080/140 = 7 columns.
		faceGrid2.setNumColumns(displayWidth/(int)(bitmap.getWidth()*1.4));
		faceGrid2.setAdapter(adapter);
		faceGrid2.setOnItemClickListener(this);
		faceGrids.add(faceGrid2);
		
		facePager.setAdapter(new PageAdapter(faceGrids));
		facePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Selecting a page checks the radio button at the same index, so the RadioGroup
			// children must follow page order.
			@Override
			public void onPageSelected(int position) {
				((RadioButton) radios.getChildAt(position)).setChecked(true);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	/**
	 * Serves the prebuilt page views. instantiateItem returns the view itself as the page key,
	 * which is why isViewFromObject compares by identity and destroyItem can remove the same
	 * stored view.
	 */
	public class PageAdapter extends PagerAdapter {

		private List<View> views;
		
		public PageAdapter(List<View> views) {
			this.views = views;
		}
		
		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			ViewPager pViewPager = ((ViewPager) view);  
            pViewPager.removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View view) { }

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			ViewPager pViewPager = ((ViewPager) view);  
            pViewPager.addView(views.get(position), 0);  
            return views.get(position);  
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) { }

		/**
		 * Returning null keeps no pager state across restarts.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View view) {
			
		}
	}
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	private AdapterView.OnItemClickListener mOnItemClickListener;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Pages are told apart by adapter type: the static grid uses FaceAdapter, and anything
		// else is the GIF grid. GIF taps are dropped when no listener is set.
		if(parent.getAdapter() instanceof FaceAdapter){
			FaceAdapter adapter = (FaceAdapter) parent.getAdapter();
			handleFaceClick(etContent, adapter, position);
		}else{
			if(mOnItemClickListener != null)
				mOnItemClickListener.onItemClick(parent, view, position, id);
		}
		
	}

	protected void handleFaceClick(EditText edit, FaceAdapter adapter, int position) {
		// The last cell sends a DEL key-down to the EditText, which deletes as the backspace key
		// would.
		if (position == adapter.getCount() - 1) {
			KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
			edit.dispatchKeyEvent(keyEvent);
		} else if(!exceedsLimit(edit, 256)){
			// Subtracting the base id turns the drawable id back into the cell position, which
			// indexes R.array.emoji. That array must therefore list codes in the same order as the
			// drawables.
			int idx = adapter.getItem(position) - R.drawable.emotion01_happy;
			int cursorIdx = edit.getSelectionStart();
			// With no cursor, the code is appended and the caret goes to the end. Otherwise it is
			// inserted at the cursor and the caret moves past it, for example from 2 to 2 plus the
			// code's length.
			if (cursorIdx == -1) {
				String[] emojiArray = context.getResources().getStringArray(R.array.emoji);
				edit.append(emojiArray[idx]);
				cursorIdx = edit.getText().toString().length();
			} else {
				String[] emojiArray = context.getResources().getStringArray(R.array.emoji);
				edit.getEditableText().insert(cursorIdx, emojiArray[idx]);
				cursorIdx += emojiArray[idx].length();
			}
			// The whole text is rebuilt as rich text so the inserted code renders as an image. The
			// caret then goes just after the inserted emoji.
			edit.setText(EmotionUtil.createRichText(edit.getText().toString(), context));
			// Math.min clamps the caret to the re-rendered text's length.
			edit.setSelection(Math.min(cursorIdx, edit.getText().length()));
		}
	}
	
	/**
	 * Leaves 6 characters of room: with a limit of 256, a 250-character text still allows an
	 * insert (256 is not above 256), but a 251-character text does not.
	 */
	protected boolean exceedsLimit(EditText edit, int length){
		return edit.getText().toString().length() + 6 > length;
	}
	
	protected class FaceAdapter extends BaseAdapter{

		int count = 0;
		int baseIdx = 0;
		
		public FaceAdapter(int count, int baseIdx){
			this.count = count;
			this.baseIdx = baseIdx;
		}
		
		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Integer getItem(int position) {
			return baseIdx + position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * One seventh of the panel width, matching the pager's 4/7 height so that four rows fit.
		 */
		private int getItemWidth(){
			return width / 7;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView holder;
			// Recycled cells keep their ImageView in the tag, so only new cells are inflated and
			// sized.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.face_item_layout, parent, false);
				convertView.setLayoutParams(new AbsListView.LayoutParams(getItemWidth(), getItemWidth()));
				convertView.setBackgroundResource(R.drawable.transparent_gray_drawable);
				holder = (ImageView) convertView.findViewById(R.id.img_face);
				convertView.setTag(holder);
			}else{
				holder = (ImageView) convertView.getTag();	
			}
			holder.setImageResource(getItem(position));
			return convertView;
		}
		
	}
	/**
	 * Fills cells from the GIF list's string entries, each resolved to a drawable id through
	 * FileUtil.getDrawableId, and reuses the static grid's cell layout.
	 */
	protected class GifFaceAdapter extends SimpleAdapter {
		
		public GifFaceAdapter(Context context) {
			super(context);
		}
		
		@Override
		protected int getViewStyle() {
			return R.layout.face_item_layout;
		}

		@Override
		protected void updateView(ISimpleViewHolder h, int location) {
			ViewHolder holder = (ViewHolder) h;
			String entry = (String) getItem(location);
			
			holder.head.setImageResource(FileUtil.getDrawableId(entry, context));
		}

		@Override
		protected ISimpleViewHolder getViewHolder(View view) {
			ViewHolder holder = new ViewHolder();
			holder.head = (ImageView) view.findViewById(R.id.img_face);
			return holder;
		}

		class ViewHolder implements SimpleAdapter.ISimpleViewHolder{
			ImageView head;
		}
	}


	/**
	 * After release the container and EditText are null, so showFace, hideFace, isShow and static
	 * face taps must not be called again.
	 */
	public void release(){
		etContent = null;
		container = null;
		faceGrids.clear();
	}
}
