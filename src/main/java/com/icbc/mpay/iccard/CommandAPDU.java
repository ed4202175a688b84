/*
 * Extends APDU with the list of response codes accepted for this command. The list is filled
 * either one code at a time through AddRespCode or replaced whole through setRespCodeList, as
 * APDUPackage does.
 */
package com.icbc.mpay.iccard;

import java.util.ArrayList;
import java.util.List;

public class CommandAPDU extends APDU {
    public static String DEBUG_VER = "<#NOVA+ V1.5.4#F-CAFM V2.18.012.2#>";
    public static String DEBUG_PRG_VER = "<#devuser#130906#N#0000#>";
    
    protected List      respCodeList = new ArrayList();
    
    public CommandAPDU(int size) {
        super(size);
    }
    
    public CommandAPDU(byte[] buffer) {
        super(buffer);
    }
    
    public CommandAPDU(byte[] buffer, int length) {
        super(buffer, length);
    }
    
    /**
     * Null is ignored, while duplicates are kept.
     */
    public void AddRespCode(String respCode) {
        if (respCode != null) {
            this.respCodeList.add(respCode);
        }
    }
    
    /**
     * Uses exact, case-sensitive equals, so "6a88" does not match "6A88".
     */
    public boolean containsRespCode(String respCode) {
        return this.respCodeList.contains(respCode);
    }
    
    public List getRespCodeList() {
        return respCodeList;
    }
    
    public void setRespCodeList(List respCodeList) {
        this.respCodeList = respCodeList;
    }
}
