/*
 * A Preference that keeps a touch listener and an optional title colour and applies both each time
 * its row view is bound. Each setter calls notifyChanged, so a list showing the preference rebinds
 * the row with the new value.
 */
package com.aldevo.appcontrol.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Preference whose row view can take a touch listener and whose title can take a colour.
 */
public class MyPreference extends Preference {
	private View.OnTouchListener onTouchListener;
	private Integer titleColor;

	public MyPreference(Context context) {
		super(context);
	}

	public MyPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchListener(View.OnTouchListener listener) {
		onTouchListener = listener;
		notifyChanged();
	}

	public void setTitleColor(int color) {
		titleColor = color;
		notifyChanged();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		view.setOnTouchListener(onTouchListener);
		// While no colour has been set, the title keeps the colour its layout gives it.
		if (titleColor != null) {
			((TextView) view.findViewById(android.R.id.title)).setTextColor(titleColor);
		}
	}
}
