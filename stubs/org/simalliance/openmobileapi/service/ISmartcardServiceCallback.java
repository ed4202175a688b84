// Stand-in for the Open Mobile API's channel callback interface (outside system service).
package org.simalliance.openmobileapi.service;

import android.os.IInterface;

public interface ISmartcardServiceCallback extends IInterface {
}
