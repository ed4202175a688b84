/*
 * Applies a search radius chosen from four option labels in the range popup. Each click sets
 * rangeIndex and searchRange on the activity, highlights the chosen label and resets the other
 * three to the content background. It then closes the popup, saves the index under the preference
 * key range, and reruns the nearby search with an empty keyword.
 */
package com.icbc.coolpad;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.icbc.android.R;

class RangeOptionClickListener implements View.OnClickListener {
	final ICBCMapActivity activity;
	private final TextView option1;
	private final TextView option2;
	private final TextView option3;
	private final TextView option4;
	
	RangeOptionClickListener(ICBCMapActivity activity, TextView option1, TextView option2,
			TextView option3, TextView option4) {
		this.activity = activity;
		this.option1 = option1;
		this.option2 = option2;
		this.option3 = option3;
		this.option4 = option4;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView1:
			// Options 1 to 4 give searchRange values of 1, 5, 10 and 20 times the first option's
			// 0.008998200359.
			activity.rangeIndex = 1;
			activity.searchRange = 0.008998200359;
			// The chosen label gets a plain colour while the others get the drawable back, so only
			// one label looks selected at a time.
			option1.setBackgroundColor(0xff126cf3);
			option2.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.content_background));
			option3.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.content_background));
			option4.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.content_background));
			break;
		case R.id.textView2:
			activity.rangeIndex = 2;
			activity.searchRange = 0.044991001799;
			option2.setBackgroundColor(0xff126cf3);
			option1.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.content_background));
			option3.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.content_background));
			option4.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.content_background));
			break;
		case R.id.textView3:
			activity.rangeIndex = 3;
			activity.searchRange = 0.089982003599;
			option3.setBackgroundColor(0xff126cf3);
			option2.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.content_background));
			option1.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.content_background));
			option4.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.content_background));
			break;
		case R.id.textView4:
			activity.rangeIndex = 4;
			activity.searchRange = 0.179964007198;
			option4.setBackgroundColor(0xff126cf3);
			option2.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.content_background));
			option3.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.content_background));
			option1.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.content_background));
			break;
		default:
			// An unknown id falls back to the first option's radius and highlight but leaves
			// rangeIndex unchanged, so the saved preference keeps its previous value.
			activity.searchRange = 0.008998200359;
			option1.setBackgroundColor(0xff126cf3);
			option2.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.content_background));
			option3.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.content_background));
			option4.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.content_background));
		}
		activity.rangePopup.dismiss();
		SharedPreferences.Editor edit = activity.prefs.edit();
		// commit writes synchronously, and the stored value is whatever rangeIndex holds after the
		// switch.
		edit.putInt("range", activity.rangeIndex);
		edit.commit();
		activity.searchNearby("");
	}
}
