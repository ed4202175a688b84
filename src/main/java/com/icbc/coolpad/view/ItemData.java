/*
 * Item record like AnimatedItem without position or state; url stays null until it is set.
 */
package com.icbc.coolpad.view;

import android.graphics.Bitmap;

class ItemData {
    final RotaryMenuView view;
    int index;
    String title;
    String url;
    Bitmap image;
    String id;
    String leafId;
    String linkType;
    ItemCallback listener;

    ItemData(RotaryMenuView v) {
        this.view = v;
    }
}
