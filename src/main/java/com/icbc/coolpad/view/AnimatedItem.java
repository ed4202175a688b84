/*
 * Mutable per-item record for a RotaryMenuView entry: position, display data, identifiers, state
 * and callback; url starts empty.
 */
package com.icbc.coolpad.view;

import android.graphics.Bitmap;

class AnimatedItem {
    final RotaryMenuView view;
    int index;
    float posX;
    float posY;
    String title;
    String url = "";
    Bitmap image;
    String id;
    String leafId;
    String linkType;
    int state;
    ItemCallback listener;

    AnimatedItem(RotaryMenuView v) {
        this.view = v;
    }
}
