// Stand-in for the G&D SD driver's I/O handle (outside vendor code); the card channels only hold it.
package com.sd.driver;

public class SDDriverIO {
}
