package com.dravivan.component;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.basePro.R;
import com.lanmenix.util.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The title bar of second-level screens (layout/title_second_module included as the container):
 * a back icon or a left label, the title, and a right label or icon. With a listener, both sides
 * click through to it (ids img_left, txt_left, txt_right, img_right). Without one, the left side
 * calls the context's public onTitleLeftClick(View) or else finishes the activity, and the right
 * side calls the context's public onTitleRightClick(View).
 */
public class TitleSecondModule implements View.OnClickListener {

	private static final String TAG = TitleSecondModule.class.getSimpleName();

	private Context context;
	private View container;
	private ImageView imgLeft;
	private ImageView imgRight;
	private TextView txtLeft;
	private TextView txtRight;
	private TextView txtTitle;

	public TitleSecondModule(View container, Context context, View.OnClickListener listener) {
		this.context = context;
		this.container = container;
		imgLeft = (ImageView) container.findViewById(R.id.img_left);
		imgRight = (ImageView) container.findViewById(R.id.img_right);
		txtLeft = (TextView) container.findViewById(R.id.txt_left);
		txtRight = (TextView) container.findViewById(R.id.txt_right);
		txtTitle = (TextView) container.findViewById(R.id.txt_title);
		View.OnClickListener l = listener != null ? listener : this;
		imgLeft.setOnClickListener(l);
		txtLeft.setOnClickListener(l);
		imgRight.setOnClickListener(l);
		txtRight.setOnClickListener(l);
	}

	public void setActionTitle(String title) {
		txtTitle.setText(title);
	}

	/**
	 * A text in place of the back icon.
	 */
	public void setLeftLabel(String label) {
		txtLeft.setText(label);
		txtLeft.setVisibility(View.VISIBLE);
		imgLeft.setVisibility(View.GONE);
	}

	public void setRightLabel(String label) {
		txtRight.setText(label);
		txtRight.setVisibility(View.VISIBLE);
		imgRight.setVisibility(View.GONE);
	}

	public void setActionRightIcon(int resId) {
		imgRight.setImageResource(resId);
		imgRight.setVisibility(View.VISIBLE);
		txtRight.setVisibility(View.GONE);
	}

	public void setBackGround(int color) {
		container.setBackgroundColor(color);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_left || id == R.id.txt_left) {
			if (!callTitleMethod("onTitleLeftClick", v)) {
				android.app.Activity activity = TitleModule.findActivity(context);
				if (activity != null) {
					activity.finish();
				}
			}
		} else {
			callTitleMethod("onTitleRightClick", v);
		}
	}

	private boolean callTitleMethod(String name, View v) {
		Method method;
		try {
			method = context.getClass().getMethod(name, View.class);
		} catch (NoSuchMethodException e) {
			return false;
		}
		try {
			method.invoke(context, v);
		} catch (IllegalAccessException e) {
			LogUtil.printError(TAG, name + " failed: " + e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		}
		return true;
	}
}
