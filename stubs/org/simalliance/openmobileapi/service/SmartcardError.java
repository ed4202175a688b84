// Stand-in for the secure-element service's error parcel of the Open Mobile API (a system service
// outside this program): the exception class name and message of a failed call.
package org.simalliance.openmobileapi.service;

import android.os.Parcel;
import android.os.Parcelable;

public class SmartcardError implements Parcelable {
  String clazz = "";
  String message = "";

  public SmartcardError() {
  }

  /** True when the call failed. */
  public boolean isSet() {
    return clazz != null && clazz.length() > 0;
  }

  void readFromParcel(Parcel in) {
    clazz = in.readString();
    message = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(clazz);
    out.writeString(message);
  }
}
