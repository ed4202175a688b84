/*
 * Tracks the selected gallery item in galleryFlow.currentView and hides snapshots when the
 * selection moves to the "WebView" item. It shows a toast for each tagged selection.
 */
package com.icbc.coolpad.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class GalleryFlowItemSelectedListener implements
		AdapterView.OnItemSelectedListener {

	final GalleryFlow galleryFlow;

	GalleryFlowItemSelectedListener(GalleryFlow flow) {
		super();
		galleryFlow = flow;
	}

	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		// Recorded before the tag check, so untagged items are tracked too.
		galleryFlow.currentView = view;
		
		if (view.getTag()!=null) {
			if (view.getTag().equals("WebView") && galleryFlow.snapshotShown)
				galleryFlow.toggleWebViewSnapshots(false);

			Toast.makeText(
					galleryFlow.context, "\u8930\ufffd\ufffd\ufffd\ufffd\u8151\u6d5c\ufffd\ufffd"
							+view.getTag(),
					Toast.LENGTH_SHORT).show();
		}		

	}

	public void onNothingSelected(AdapterView parent) {
	}
}
