package com.icbc.mpay.tsmserv;

/** Trade data of a TSM session; TSMService only holds a reference. */
public class ComnTradeInfo {
}
