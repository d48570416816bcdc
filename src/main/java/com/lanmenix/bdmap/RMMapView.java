/*
 * Map screen that shows markers passed in the launching intent. A single marker is centred without
 * a popup; a list is drawn with the first marker centred and its info window open, and tapping any
 * marker fills one shared popup with text, time and a type-specific preview. When the intent
 * carries an action, tapping the popup broadcasts that action with the marker's id and closes the
 * screen. The lock and isFinish flag keep finish from running twice and stop popup handling once
 * closing has begun.
 */
package com.lanmenix.bdmap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.lanmenix.util.FileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 在地图上展示标记点，点击标记点时弹出信息窗
 */
public class RMMapView extends RMBaseMapView implements OnGetPoiSearchResultListener,
        OnGetSuggestionResultListener,BaiduMap.OnMarkerClickListener{

    // UI相关
    private BitmapDescriptor         mSelfBitmapDescriptor;
    /**
     * Holds the markers from the list extra; stays empty when a single marker was passed.
     */
    private List<RMMarker> mMarkers = new ArrayList<RMMarker>();
    private InfoWindow mInfoWindow;
    /**
     * True only in list mode; while it is false, loadItemData draws nothing and addMarkerToMap
     * attaches no extra bundle.
     */
    private boolean mIsShowPop;
    /**
     * Popup view inflated on first use and reused for every marker, with its ViewHolder stored as
     * the tag.
     */
    private View view;
    /**
     * Intent action, broadcast with the marker id when the popup is tapped.
     */
    private String mAction;
    
    private byte[] lock = new byte[0];				// 线程同步锁
    private boolean isFinish = false;	// 是否启动退出，控制finish()只可以被调用一次
    
    @Override
	protected void setContentView() {
    	setContentView(R.layout.rmmapview);
	}

	@Override
	protected void initLayout() {
		// Shows the title extra; the text is null when the launcher passed none.
		textTitle.setText(getIntent().getStringExtra(STR_TITLE));
	}
	
	@Override
	protected void setViewVisable() {
    	// Hides the location button and the extra layout; isFinish is reset so the screen can
    	// close once.
    	requestLocButton.setVisibility(View.GONE);
    	View v = findViewById(R.id.layout);
    	v.setVisibility(View.GONE);
    	isFinish = false;
	}

	@Override
	protected void firstLocation() {
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    /**
     * Converts the marker's common coordinates to Baidu coordinates before drawing, attaches popup
     * data in list mode and, when animateMapStatus is set, recentres the map and opens the popup
     * for this marker.
     */
    private void addMarkerToMap(RMMarker marker,boolean animateMapStatus){
        if(marker != null){
            RMLocation loc = marker.getmLoc();
            LatLng location = new LatLng(loc.getLatitude(), loc.getLongitude());
            // 将通用坐标转换成百度坐标   
            CoordinateConverter converter  = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.COMMON);
            // location待转换坐标
            converter.coord(location);
            LatLng l = converter.convert();
            mSelfBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);

            Marker mk = addMarker(l, mSelfBitmapDescriptor);
            
            if(mIsShowPop){
                Bundle bundle = new Bundle();
                // These keys are read back in loadItemData; text and time are stored only when
                // present.
                bundle.putString(STR_IMG, marker.getmBitmapPath());
                if(marker.getmText() != null)
                	bundle.putString(STR_TXT, marker.getmText());
                if(marker.getmTime() != null)
                	bundle.putString(STR_TIME, marker.getmTime());
                bundle.putInt(STR_TYPE, marker.getType());
                bundle.putString(STR_ID, marker.getId());
                mk.setExtraInfo(bundle);
            }

            if(animateMapStatus){
                animateToSelf(l, mSelfBitmapDescriptor);
        		// Opening the popup here shows the first list marker's info window without a tap;
        		// in single mode loadItemData returns at once.
        		ViewHolder holder = getViewHolder();
        		loadItemData(mk,holder);
            }
        }
    }
    
    private void getMarkerIntent(Intent intent){
    	if(intent != null){
    		mAction = intent.getAction();
			// A single marker takes precedence; the list extra is read only when no marker was
			// passed.
			RMMarker marker = (RMMarker) intent.getParcelableExtra(RMBaseMapView.STR_MARKER);
			if(marker != null){
				mIsShowPop = false;
				addMarkerToMap(marker,true);
			}else{
				Serializable obj = intent.getSerializableExtra(RMBaseMapView.STR_MARKER_LIST);
				if(obj != null){
					mMarkers.addAll((ArrayList<RMMarker>)obj);
					if(!mMarkers.isEmpty()){
						mIsShowPop = true;
			            // For example, with three markers only index 0 recentres the map and opens
			            // its popup; indexes 1 and 2 are only drawn.
			            for(int i = 0;i < mMarkers.size();i++){
			            	if(i == 0){
			            		addMarkerToMap(mMarkers.get(i),true);
			            	}else{
				            	addMarkerToMap(mMarkers.get(i),false);
			            	}
			            }
			            // Marker taps are handled only in list mode.
			            setOnMarkerClickListener(this);
					}
				}
			}
    	}
    }

	/**
	 * Keys for the per-marker bundle attached to each Marker.
	 */
	private static final String STR_IMG  = "bitmap";
	private static final String STR_ID   = "id";
	private static final String STR_TYPE = "type";
	private static final String STR_TXT  = "txt";
	private static final String STR_TIME = "time";
	
	protected DisplayImageOptions imageLoaderOptions;

    @Override
    protected void initData() {
        // Images are cached in memory and on disk, decoded as RGB_565 and scaled exactly to the
        // view.
        imageLoaderOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
    	
        // Must run after the image options are built, because opening the first popup can load a
        // preview through showImgFile.
        getMarkerIntent(getIntent());
        
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener(){
			@Override
			public boolean onMapPoiClick(MapPoi paramMapPoi) {
				return false;
			}
			
			@Override
			public void onMapClick(LatLng paramLatLng) {
				// Tapping empty map closes the popup.
				hideInfoWindows();
			}
		});
    }

	/**
	 * The search callbacks only log their names.
	 */
	@Override
	public void onGetSuggestionResult(SuggestionResult paramSuggestionResult) {
		System.out.println("onGetSuggestionResult");
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult paramPoiDetailResult) {
		System.out.println("onGetPoiDetailResult");
	}

	@Override
	public void onGetPoiResult(PoiResult paramPoiResult) {
		System.out.println("onGetPoiResult");
	}

	private void hideInfoWindows(){
		// Skipped once the screen is closing, and after uninit has nulled the map.
		synchronized(lock){
			if(!isFinish){
				if(mBaiduMap != null)
					mBaiduMap.hideInfoWindow();
			}
		}
	}
	
	private static final class ViewHolder{
		ImageView imgBack;				// 背景图
		ImageView imgFront;			// 前置图
		TextView text;							// marker弹出层的描述
		TextView time;							// marker弹出层的时间描述
		LinearLayout popup;			// 弹出层
	}
	
	/**
	 * Looks up the popup children once and returns the same holder afterwards, so every call edits
	 * the one shared popup view.
	 */
	private ViewHolder getViewHolder(){
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(getApplicationContext(),R.layout.rm_popup_layout, null);
			holder.popup = (LinearLayout) view.findViewById(R.id.popup);
			holder.imgBack = (ImageView) view.findViewById(R.id.img_back);
			holder.imgFront = (ImageView) view.findViewById(R.id.img_front);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.text = (TextView) view.findViewById(R.id.txt);
			holder.popup.setClickable(true);
			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();
		}
		return holder;
	}
	
	@Override
	public boolean onMarkerClick(final Marker marker) {
		System.out.println("onMarkerClick");

		// Ignores taps after closing has begun; returning true marks the tap as handled.
		synchronized(lock){
			if(!isFinish){
				ViewHolder holder = getViewHolder();
				loadItemData(marker,holder);
			}
		}
		
		return true;
	}
	
	/**
	 * Fills the shared popup from the marker's bundle and shows it as the info window at the
	 * marker. A missing type reads as 0 and takes the text branch; for example, type 3 with an
	 * image path shows the video preview with a play icon and, when the text is empty, the video
	 * label.
	 */
	private void loadItemData(Marker marker,ViewHolder holder){
		if(mIsShowPop){
			String id = null;
            Bundle bundle = marker.getExtraInfo();
            if(bundle != null){
            	String txt = bundle.getString(STR_TXT);
            	if(txt != null)
            		txt = txt.trim();
                holder.text.setText(txt);
            	int type = bundle.getInt(STR_TYPE);
            	String bmpPath = bundle.getString(STR_IMG);
            	if(TextUtils.isEmpty(bmpPath)){
            		// 如果图片路径不存在，先销毁前一个item显示的图片
                    holder.imgBack.setImageBitmap(null);
            	}
                holder.imgFront.setVisibility(View.VISIBLE);
                // 类型：1 图片，2 音频，3 视频，其他为文字
                if(type == 2){
                	if(TextUtils.isEmpty(txt)){
                		holder.text.setText(getString(R.string.str_type_audio));
                	}
                	holder.imgFront.setBackgroundResource(R.drawable.icon_sound);
                    holder.imgBack.setImageResource(R.drawable.pic_audio_default_map);
                }else if(type == 3){
                	if(TextUtils.isEmpty(txt)){
                		holder.text.setText(getString(R.string.str_type_video));
                	}
                	if(!TextUtils.isEmpty(bmpPath)){
                    	showImgFile(bmpPath,type,holder.imgBack);
                	}
                	holder.imgFront.setBackgroundResource(R.drawable.play);
                }else if(type == 1){
                	if(TextUtils.isEmpty(txt)){
                		holder.text.setText(getString(R.string.str_type_photo));
                	}
                	if(!TextUtils.isEmpty(bmpPath)){
                    	showImgFile(bmpPath,type,holder.imgBack);
                	}
                	// Photos show only the preview, so the overlay icon is hidden; the
                	// setVisibility call above shows it again for the next marker.
                	holder.imgFront.setVisibility(View.GONE);
                }else{
                	holder.imgFront.setBackgroundResource(R.drawable.icon_txt);
                    holder.imgBack.setImageResource(R.drawable.pic_txt_default_map);
                }
                
                String time = bundle.getString(STR_TIME);
            	// An empty time clears the field, so the previous marker's time does not remain.
            	if(!TextUtils.isEmpty(time)){
            		holder.time.setText(time);
            	}else{
            		holder.time.setText("");
            	}
                id = bundle.getString(STR_ID);
            }else{
            	holder.text.setText("");
            }
            
            // Listeners are set again on every call because the popup view is shared; each closure
            // must see the current marker's id.
            holder.imgBack.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				mBaiduMap.hideInfoWindow();
    			}
    		});
            
            final String _id = id;
            holder.popup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without an action a popup tap does nothing; otherwise the lock and isFinish
					// let the broadcast and finish happen at most once.
					if(mAction != null){
						synchronized(lock){
						    if(!isFinish){
						    	isFinish = true;
						    	Intent intent = new Intent();
						    	intent.setAction(mAction);
						    	intent.putExtra(STR_ID, _id);
						    	sendBroadcast(intent);
						    	finish();
						    }
						}
					}
				}
			});
            LatLng ll = marker.getPosition();
            // The info window is drawn with a vertical offset of -50 from the marker position.
            mInfoWindow = new InfoWindow(view, ll, -50);
            mBaiduMap.showInfoWindow(mInfoWindow);

		}
	}
	
	// 触发返回键
	public void onTitleLeftClick(View v){
		System.out.println("onTitleLeftClick");
		// Closes the screen at most once, detaching the map click listener first.
		synchronized(lock){
			if(!isFinish){
				isFinish = true;
				mBaiduMap.setOnMapClickListener(null);
				finish();
			}
		}
	}
	
	/**
	 * Types 1 and 3 map the file id through FileUtil.getZoomName, resolve it to a local file and
	 * load it as a file URI; loadImageSync blocks the caller until decoding finishes.
	 */
	public void showImgFile(String fileId,int type,ImageView img){
		String fileName = "";
		switch(type){
		case 1:
			fileName = FileUtil.getZoomName(fileId);
			break;
		case 3:
			fileName = FileUtil.getZoomName(fileId);
			break;
		default:
			break;
		}
		// 这个是本地绝对路径
		String imagePath = FileUtil.getFileByName(fileName).getAbsolutePath();
		String imageUrl = ImageDownloader.Scheme.FILE.wrap(imagePath);
		Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imageUrl,imageLoaderOptions);
		img.setImageBitmap(bitmap);
	}
}
