/*
 * Callback that receives an AnimatedItem; both item classes hold one as their listener.
 */
package com.icbc.coolpad.view;

interface ItemCallback {
    void onItem(AnimatedItem item);
}
