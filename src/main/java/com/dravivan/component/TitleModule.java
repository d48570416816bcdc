package com.dravivan.component;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.basePro.R;

/**
 * The title bar drawn inside a screen's layout (layout/title_module included as the container):
 * a left icon or text, the title, and a right text or icon. Clicks go to the listeners set here;
 * a left icon without a listener finishes the activity that holds the bar.
 */
public class TitleModule {

	private View leftImgLayout;
	private View leftTxtLayout;
	private View rightImgLayout;
	private View rightTxtLayout;
	private ImageView imgLeft;
	private ImageView imgRight;
	private TextView txtLeft;
	private TextView txtRight;
	private TextView txtTitle;

	public TitleModule(View container) {
		this(container, false);
	}

	/**
	 * @param showLeft whether the back icon shows from the start
	 */
	public TitleModule(View container, boolean showLeft) {
		leftImgLayout = container.findViewById(R.id.left_img_event_layout);
		leftTxtLayout = container.findViewById(R.id.left_txt_event_layout);
		rightImgLayout = container.findViewById(R.id.right_img_event_layout);
		rightTxtLayout = container.findViewById(R.id.right_txt_event_layout);
		imgLeft = (ImageView) container.findViewById(R.id.img_left);
		imgRight = (ImageView) container.findViewById(R.id.img_right);
		txtLeft = (TextView) container.findViewById(R.id.txt_left);
		txtRight = (TextView) container.findViewById(R.id.txt_right);
		txtTitle = (TextView) container.findViewById(R.id.txt_title);
		leftImgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = findActivity(v.getContext());
				if (activity != null) {
					activity.finish();
				}
			}
		});
		initActionMode(showLeft, false, true, false, false);
	}

	/**
	 * Shows or hides each part: left icon, left text, title, right text, right icon.
	 */
	public void initActionMode(boolean leftIcon, boolean leftText, boolean title,
			boolean rightText, boolean rightIcon) {
		showActionLeftIcon(leftIcon);
		showActionLeftText(leftText);
		txtTitle.setVisibility(title ? View.VISIBLE : View.GONE);
		showActionRightText(rightText);
		showActionRightIcon(rightIcon);
	}

	public void setActionTitle(String title) {
		txtTitle.setText(title);
		txtTitle.setVisibility(View.VISIBLE);
	}

	public void setActionLeftIcon(int resId) {
		imgLeft.setImageResource(resId);
		showActionLeftIcon(true);
	}

	public void setActionLeftText(String text) {
		txtLeft.setText(text);
		showActionLeftText(true);
	}

	public void setActionRightIcon(int resId) {
		imgRight.setImageResource(resId);
		showActionRightIcon(true);
	}

	public void setActionRightText(String text) {
		txtRight.setText(text);
		showActionRightText(true);
	}

	public void showActionLeftIcon(boolean show) {
		leftImgLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showActionLeftText(boolean show) {
		leftTxtLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showActionRightIcon(boolean show) {
		rightImgLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showActionRightText(boolean show) {
		rightTxtLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * One listener for both sides and the title; it tells them apart by the view id
	 * (left_img_event_layout, left_txt_event_layout, right_img_event_layout, right_txt_event_layout).
	 */
	public void setEvent(View.OnClickListener listener) {
		setLeftEvent(listener);
		setRightEvent(listener);
		txtTitle.setOnClickListener(listener);
	}

	public void setLeftEvent(View.OnClickListener listener) {
		leftImgLayout.setOnClickListener(listener);
		leftTxtLayout.setOnClickListener(listener);
	}

	/**
	 * A listener on the right icon itself (view id img_right).
	 */
	public void setActionRightListener(View.OnClickListener listener) {
		imgRight.setOnClickListener(listener);
	}

	public void setRightEvent(View.OnClickListener listener) {
		rightImgLayout.setOnClickListener(listener);
		rightTxtLayout.setOnClickListener(listener);
	}

	static Activity findActivity(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}
}
