/*
 * Shows a QR code for a string passed in the launching Intent, with either the current user's head
 * and name or an organization logo and name above it. The two static actionLuanch helpers start
 * the activity only for non-empty content, and the four-argument one also passes a logo id and
 * organization name. onCreate replaces the action bar with a title module, then initView binds the
 * views and initData fills them. initData reads the extras, sizes the code from dimension
 * resources and draws it with ZXing into a black-and-white bitmap.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.component.HeadView;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.LogUtil;

import java.util.Hashtable;

public class MyQRCodeActivity extends SecondaryActivity{
	private static final String TAG = MyQRCodeActivity.class.getSimpleName();
	/**
	 * Intent extra keys written by the launch helpers and read back in initData.
	 */
	public static final String STR_CONTENT="content";
	public static final String STR_ORG_LOGO_ID="orgId";
	public static final String STR_ORGNAME="orgName";
	/**
	 * Starting sizes only; initData overwrites both from dimension resources before createQRImage
	 * runs.
	 */
	private int QR_WIDTH = 160;
	private int QR_HEIGHT = 160;
	private ImageView imgqrcode;
	private HeadView imgHead;
	private TextView txtName;
	private TextView txtinfo;
	private ImageView orgLogo;
	private TitleModule titleModule;
	private MediaFileHelper mediaFileHelper;
	public static void actionLuanch(Activity acti,String content){
		// TextUtils.isEmpty is true for null as well as "", so nothing is started when there is no
		// content to encode.
		if(!TextUtils.isEmpty(content)){
			Intent intent = new Intent(acti.getBaseContext(),MyQRCodeActivity.class);
			intent.putExtra(STR_CONTENT, content);
			acti.startActivity(intent);
		}
	}

	public static void actionLuanch(Activity acti,String logoId,String orgName,String content){
		if(!TextUtils.isEmpty(content)){
			Intent intent = new Intent(acti.getBaseContext(),MyQRCodeActivity.class);
			intent.putExtra(STR_CONTENT, content);
			intent.putExtra(STR_ORG_LOGO_ID, logoId);
			// A non-empty organization name is what switches the screen into organization mode in
			// initData.
			intent.putExtra(STR_ORGNAME, orgName);
			acti.startActivity(intent);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_my_qrcode_layout);

		
		mActionBar.hide();
		
		titleModule = new TitleModule(findViewById(R.id.title_container));
		titleModule.setActionTitle(getString(R.string.str_my_qrcode));
		titleModule.showActionLeftIcon(true);
		titleModule.setLeftEvent(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyQRCodeActivity.this.finish();
			}
		});
		
		mediaFileHelper = new MediaFileHelper(this);
		
		// initView must run first because initData writes into the views it looks up.
		initView();
		initData();

	}
	
	private void initView() {
		imgqrcode = (ImageView) findViewById(R.id.imgqrcode);
		imgHead = (HeadView) findViewById(R.id.imghead);
		txtName = (TextView) findViewById(R.id.txtname);
		orgLogo = (ImageView) findViewById(R.id.org_logo);
		txtinfo = (TextView) findViewById(R.id.txtinfo);
	}
	
	private void initData() {
		Intent intent = getIntent();
		
		// getDimension returns pixels as a float and the cast truncates, e.g. 160.7 px becomes
		// 160.
		QR_WIDTH = (int) getResources().getDimension(R.dimen.qrcode_w);
		QR_HEIGHT = (int) getResources().getDimension(R.dimen.qrcode_h);
		
		String logoId = intent.getStringExtra(STR_ORG_LOGO_ID);
		String orgName = intent.getStringExtra(STR_ORGNAME);
		// Only the organization name selects this mode; the logo id is passed on as read, even if
		// it is null.
		if(!TextUtils.isEmpty(orgName)){
			titleModule.setActionTitle(getString(R.string.org_qrcode));
			txtinfo.setText(R.string.org_tip_qrcode);
			imgHead.setVisibility(View.GONE);
			orgLogo.setVisibility(View.VISIBLE);
			mediaFileHelper.showImgRoundDownload(logoId, orgLogo,0,R.drawable.org_default_logo);
			txtName.setText(orgName);
		}else{
			imgHead.setVisibility(View.VISIBLE);
			orgLogo.setVisibility(View.GONE);
			// Otherwise the head and name come from the auth service's record of the signed-in
			// user.
			UserEntity self =  ServiceManager.getInstance().getIAuthService().getSelfInfo();
			imgHead.updateHead(self.getUserId(), self.getUserName(), false, false);
			txtName.setText(ServiceManager.getInstance().getIAuthService().getSelfName());
		}
		
		Bitmap bit = createQRImage(intent.getStringExtra(STR_CONTENT));
		// A null bitmap, from empty content or a failed encode, leaves the image view as the
		// layout set it.
		if(bit !=null){
			imgqrcode.setImageBitmap(bit);
		}
	}

	
	
	/**
	 * 
	* 方法说明：生成二维码图片
	* @param content 二维码内容
	 */
	private Bitmap createQRImage(String content) {
		LogUtil.d(TAG, " content ="+content);    
		// Returns null either for empty content or when encoding throws WriterException; otherwise
		// it returns a QR_WIDTH by QR_HEIGHT bitmap.
		try {      
			// 判断内容是否为空      
			if (TextUtils.isEmpty(content)) {        
				return null;      
			}      
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();      
			// The UTF-8 hint makes non-ASCII content, such as Chinese names, encode as UTF-8 bytes
			// rather than with the writer's default charset.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); 
			// 图像数据转换，使用了矩阵转换
			BitMatrix bitMatrix = new QRCodeWriter().encode(content,         
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);      
			// One int per pixel in row-major order: pixel (x, y) sits at y * QR_WIDTH + x, so with
			// a width of 160, (3, 2) lands at index 323.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];  
			// 下面这里按照二维码的算法，逐个生成二维码的图片，     
			// 两个for循环是图片横列扫描的结果      
			for (int y = 0; y < QR_HEIGHT; y++) {        
				for (int x = 0; x < QR_WIDTH; x++) {          
					if (bitMatrix.get(x, y)) {            
						// Set modules become opaque black and unset ones opaque white; the ff
						// alpha byte keeps both opaque in ARGB_8888.
						pixels[y * QR_WIDTH + x] = 0xff000000;          
					} else {            
						pixels[y * QR_WIDTH + x] = 0xffffffff;          
					}        
				}      
			} 
			// 生成二维码图片的格式，使用ARGB_8888      
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);      
			// The stride equals QR_WIDTH because each row in the pixels array is exactly one
			// bitmap row long.
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);      
			return bitmap;    
		} catch (WriterException e) {      
			e.printStackTrace();    
		}    
		return null;  
	}
}
