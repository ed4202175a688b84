/*
 * Caches one list row's container, name view and address view for reuse.
 */
package com.icbc.coolpad;

import android.widget.LinearLayout;
import android.widget.TextView;

class ListItemHolder {
	LinearLayout container;
	TextView nameView;
	TextView addressView;


}
