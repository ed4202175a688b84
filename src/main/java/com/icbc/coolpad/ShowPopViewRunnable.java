/*
 * Runnable that inflates popview_layout into a new wrap-content PopupWindow and shows it at the
 * bottom of the window. The panelContent view serves as the anchor.
 */
package com.icbc.coolpad;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.icbc.android.R;

class ShowPopViewRunnable implements Runnable
{
    final MainActivity activity;

    ShowPopViewRunnable(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.popview_layout, null);

        PopupWindow mPopWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Gravity.BOTTOM with zero offsets puts the popup flush with the bottom edge. No reference
        // to the window is kept after this.
        mPopWindow.showAtLocation((View) activity.findViewById(R.id.panelContent), Gravity.BOTTOM, 0, 0);
    }
}
