/*
 * Empty final class with no fields or methods.
 */
package com.icbc.android;

public final class PlaceholderStub {

}
