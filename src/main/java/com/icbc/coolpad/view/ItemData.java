package com.icbc.coolpad.view;

import android.graphics.Bitmap;

/**
 * Item content kept for a RotaryMenuView, without position or state.
 */
class ItemData {
    final RotaryMenuView view;
    int index;
    String title;
    String caption;
    Bitmap image;
    String hint;
    String label;
    String detail;
    ItemCallback listener;

    ItemData(RotaryMenuView v) {
        this.view = v;
    }
}
