// Stand-in for the TY SD vendor's callback interface (outside vendor code); nothing is called on it.
package com.sdcard.core.api;

public interface SdCardCallback {
}
