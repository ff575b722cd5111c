/*
 * Check-box preference that, every time its row view is bound, resizes the title and summary text
 * views to pixel sizes read once from dimension resources and clears the title's padding.
 */
package com.aldevo.appcontrol.view;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.aldevo.appcontrol.util.ActivityUtil;
import com.aldevo.iremote.R;

public class MyCheckBoxPreference extends CheckBoxPreference{

	private int titleSize;
	private int summarySize;

	public MyCheckBoxPreference(Context context) {
		super(context);
		
		// Sizes are stored in pixels, so onBindView must apply them with COMPLEX_UNIT_PX to avoid
		// scaling them a second time.
		titleSize = context.getResources().getDimensionPixelSize(R.dimen.t1);
		summarySize = context.getResources().getDimensionPixelSize(R.dimen.ts_summary);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		// Either view may be missing from the row or not be a TextView; in that case it is left
		// unchanged.
		int titleId = ActivityUtil.getSystemId("title");
		int summaryId = ActivityUtil.getSystemId("summary");
		View tvTitle = view.findViewById(titleId);
		View tvSummary = view.findViewById(summaryId);
		if(tvTitle != null && tvTitle instanceof TextView){
			TextView tv = (TextView) tvTitle;
			if(tv.getId() == titleId){
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
				// Only the title loses its padding; the summary keeps its padding.
				tvTitle.setPadding(0, 0, 0, 0);
			}
			
		}
		if(tvSummary != null && tvSummary instanceof TextView){
			TextView tv = (TextView) tvSummary;
			if(tv.getId() == summaryId){
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, summarySize);
			}
			
		}
	}
	
	
}
