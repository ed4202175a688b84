/*
 * Reacts to a gallery tap by switching snapshots on when a non-web-view item is clicked, then logs
 * and toasts the item's tag.
 */
package com.icbc.coolpad.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.icbc.coolpad.util.CoolPadState;

class GalleryFlowItemClickListener implements AdapterView.OnItemClickListener {
	final GalleryFlow galleryFlow;

	GalleryFlowItemClickListener(GalleryFlow flow) {
		super();
		galleryFlow = flow;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Untagged items and the "WebView" item leave snapshots unchanged.
		if (!galleryFlow.snapshotShown && view.getTag()!=null&&!view.getTag().equals("WebView"))
			this.galleryFlow.toggleWebViewSnapshots(true);
		CoolPadState.log("ItemClick",""+view.getTag());
		Toast.makeText(galleryFlow.context,
				""+view.getTag(),
				Toast.LENGTH_SHORT).show();
	}
}
