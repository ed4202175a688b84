package com.icbc.coolpad;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final ICBCMapActivity activity;

    DismissClickListener(ICBCMapActivity paramICBCMapActivity) {
        this.activity = paramICBCMapActivity;
    }

    @Override
    public void onClick(View paramView) {
        activity.netListPopup.dismiss();
    }
}
