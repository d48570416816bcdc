package com.dravivan.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.basePro.R;

/**
 * A text shown folded to a few lines, with a word under it that unfolds and folds it again; the
 * word shows only when the text is longer than the folded lines.
 */
public class ExpandableText extends LinearLayout implements View.OnClickListener {

	private static final int COLLAPSED_LINES = 4;

	private TextView content;
	private TextView toggle;
	private boolean expanded;

	public ExpandableText(Context context) {
		super(context);
		init(context);
	}

	public ExpandableText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		inflate(context, R.layout.component_expandable_text, this);
		content = (TextView) findViewById(R.id.expandable_content);
		toggle = (TextView) findViewById(R.id.expandable_toggle);
		toggle.setOnClickListener(this);
	}

	public void setText(CharSequence text) {
		expanded = false;
		content.setMaxLines(Integer.MAX_VALUE);
		content.setText(text);
		toggle.setVisibility(View.GONE);
		content.post(new Runnable() {
			@Override
			public void run() {
				if (content.getLineCount() > COLLAPSED_LINES) {
					content.setMaxLines(COLLAPSED_LINES);
					toggle.setText(R.string.component_expand);
					toggle.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		expanded = !expanded;
		content.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
		toggle.setText(expanded ? R.string.component_collapse : R.string.component_expand);
	}
}
