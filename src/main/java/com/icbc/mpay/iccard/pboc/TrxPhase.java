/*
 * Integer codes for the two call phases of a transaction: 1 and 2.
 */
package com.icbc.mpay.iccard.pboc;

public final class TrxPhase {

	public static final int FIRST_CALL	= 1;
	public static final int SECOND_CALL = 2;
}
