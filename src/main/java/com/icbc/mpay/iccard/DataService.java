/*
 * Keeps tagged data objects in one Hashtable keyed by tag. One-byte tags are Byte keys; tags whose
 * first byte is 0x5F, 0x9F, 0xBF or 0xDF are Short keys. Card responses enter through parseTLV,
 * which checks each tag against a bitmask of the commands allowed to return it, stores accepted
 * values and collects script templates and commands into package arrays; other values enter
 * through storeTagValue. Values leave singly, as raw bytes, hex or re-encoded tag-length-value, or
 * as the padded, concatenated block that a stored data object list requests. parseLogFormat
 * separately fills logTagList and logTagTable, which stay null until it runs.
 */
package com.icbc.mpay.iccard;

import com.icbc.mpay.util.CommonMethods;

import java.util.ArrayList;
import java.util.Hashtable;

public class DataService {
  /**
   * Tags from the last parseLogFormat call in order, each as a Short; a one-byte tag is widened by
   * sign extension, so 0x9A appears as -102 and must be narrowed back to a Byte before looking it
   * up in logTagTable.
   */
  public ArrayList logTagList;
  
  /**
   * Maps each log-format tag to its declared length; null until parseLogFormat runs, so
   * getlogTagValue and storeLogTagValue throw NullPointerException before that.
   */
  public Hashtable logTagTable;
  
  public static String DEBUG_VER = "<#NOVA+ V1.5.4#F-CAFM V2.18.012.2#>";
  
  public static String DEBUG_PRG_VER = "<#devuser#130906#N#0000#>";
  
  /**
   * Values of 0x71 templates accepted by parseTLV in arrival order, with numIssuerScript1 counting
   * used slots; nothing here clears them between parseTLV calls, so entries accumulate on one
   * instance.
   */
  Object[] issuerScript1 = new Object[10];
  
  int numIssuerScript1 = 0;
  
  /**
   * Same as issuerScript1, for 0x72 templates.
   */
  Object[] issuerScript2 = new Object[10];
  
  int numIssuerScript2 = 0;
  
  /**
   * Values of 0x86 objects; parseTLV refuses any shorter than 4 bytes and returns false once all
   * 10 slots are used rather than overwriting.
   */
  Object[] issuerScriptCmd = new Object[10];
  
  int numIssuerScriptCmd = 0;
  
  /**
   * These four first bytes mark a two-byte tag; every parser here tests exactly these, so a tag
   * starting with any other byte is read as one byte.
   */
  private static final byte TAG_5FXX = 95;
  
  private static final byte TAG_9FXX = -97;
  
  private static final byte TAG_BFXX = -65;
  
  private static final byte TAG_DFXX = -33;
  
  /**
   * One-byte tags are Byte constants holding the tag byte as a signed value, so 0x82 is -126; they
   * only match Byte keys.
   */
  public static final Byte TAG_AID = new Byte((byte)79);
  
  public static final Byte TAG_APPLICATION_LABEL = new Byte((byte)80);
  
  public static final Byte TAG_TRACK_2_EQUIVALENT_DATA = new Byte((byte)87);
  
  public static final Byte TAG_APPLICATION_PAN = new Byte((byte)90);
  
  public static final Byte TAG_DDF = new Byte((byte)93);
  
  public static final Byte TAG_APPLICATION_TEMPLATE = new Byte((byte)97);
  
  public static final Byte TAG_FCI_TEMPLATE = new Byte((byte)111);
  
  public static final Byte TAG_AEF_DATA_TEMPLATE = new Byte((byte)112);
  
  public static final Byte TAG_ISSUER_SCRIPT_TEMPLATE_1 = new Byte((byte)113);
  
  public static final Byte TAG_ISSUER_SCRIPT_TEMPLATE_2 = new Byte((byte)114);
  
  public static final Byte TAG_DIRECTORY_DISCRETIONARY_TEMPLATE = new Byte((byte)115);
  
  public static final Byte TAG_RESP_MSG_TEMPLATE_FORMAT_2 = new Byte((byte)119);
  
  public static final Byte TAG_RESP_MSG_TEMPLATE_FORMAT_1 = new Byte((byte)-128);
  
  public static final Byte TAG_AMOUNT_AUTHORIZED_BINARY = new Byte((byte)-127);
  
  public static final Byte TAG_AIP = new Byte((byte)-126);
  
  public static final Byte TAG_COMMAND_TEMPLATE = new Byte((byte)-125);
  
  public static final Byte TAG_DF_NAME = new Byte((byte)-124);
  
  public static final Byte TAG_ISSUER_SCRIPT_COMMAND = new Byte((byte)-122);
  
  public static final Byte TAG_APPLICATION_PRIORITY_INDICATOR = new Byte((byte)-121);
  
  public static final Byte TAG_SFI = new Byte((byte)-120);
  
  public static final Byte TAG_AUTHORIZATION_CODE = new Byte((byte)-119);
  
  public static final Byte TAG_AUTHORIZATION_RESPONSE_CODE = new Byte((byte)-118);
  
  public static final Byte TAG_CDOL1 = new Byte((byte)-116);
  
  public static final Byte TAG_CDOL2 = new Byte((byte)-115);
  
  public static final Byte TAG_CVM_LIST = new Byte((byte)-114);
  
  public static final Byte TAG_CERTIFICATE_AUTHORITY_PKI = new Byte((byte)-113);
  
  public static final Byte TAG_ISSUER_PK_CERTIFICATE = new Byte((byte)-112);
  
  public static final Byte TAG_ISSUER_AUTHENTICATION_DATA = new Byte((byte)-111);
  
  public static final Byte TAG_ISSUER_PK_REMAINDER = new Byte((byte)-110);
  
  public static final Byte TAG_SIGNED_STATIC_APPLICATION_DATA = new Byte((byte)-109);
  
  public static final Byte TAG_AFL = new Byte((byte)-108);
  
  public static final Byte TAG_TVR = new Byte((byte)-107);
  
  public static final Byte TAG_TDOL = new Byte((byte)-105);
  
  public static final Byte TAG_TC_HASH_VALUE = new Byte((byte)-104);
  
  public static final Byte TAG_TRANSACTION_PIN_DATA = new Byte((byte)-103);
  
  public static final Byte TAG_TRANSACTION_DATE = new Byte((byte)-102);
  
  public static final Byte TAG_TSI = new Byte((byte)-101);
  
  public static final Byte TAG_TRANSACTION_TYPE = new Byte((byte)-100);
  
  public static final Byte TAG_DDF_NAME = new Byte((byte)-99);
  
  public static final Byte TAG_FCI_PROPRIETARY_TEMPLATE = new Byte((byte)-91);
  
  /**
   * Two-byte tags are Short constants holding high byte then low byte as a signed short: 0x5F20 is
   * 24352 and 0x9F02 is 40706 - 65536 = -24830.
   */
  public static final Short TAG_CARDHOLDER_NAME = new Short((short)24352);
  
  public static final Short TAG_APPLICATION_EXPIRATION_DATE = new Short((short)24356);
  
  public static final Short TAG_APPLICATION_EFFECTIVE_DATE = new Short((short)24357);
  
  public static final Short TAG_ISSUER_COUNTRY_CODE = new Short((short)24360);
  
  public static final Short TAG_TRANSACTION_CURRENCY_CODE = new Short((short)24362);
  
  public static final Short TAG_LANGUAGE_PREFERENCE = new Short((short)24365);
  
  public static final Short TAG_SERVICE_CODE = new Short((short)24368);
  
  public static final Short TAG_APPLICATION_PAN_SEQUENCE_NUMBER = new Short((short)24372);
  
  public static final Short TAG_TRANSACTION_CURRENCY_EXPONENT = new Short((short)24374);
  
  public static final Short TAG_ISSUER_URL = new Short((short)24400);
  
  public static final Short TAG_ACQUIRER_IDENTIFIER = new Short((short)-24831);
  
  public static final Short TAG_AMOUNT_AUTHORIZED = new Short((short)-24830);
  
  public static final Short TAG_AMOUNT_OTHER = new Short((short)-24829);
  
  public static final Short TAG_AMOUNT_OTHER_BINARY = new Short((short)-24828);
  
  public static final Short TAG_APPLICATION_DISCRETIONARY_DATA = new Short((short)-24827);
  
  public static final Short TAG_AID_TERMINAL = new Short((short)-24826);
  
  public static final Short TAG_APPLICATION_USAGE_CONTROL = new Short((short)-24825);
  
  public static final Short TAG_APPLICATION_VERSION_NUMBER_CARD = new Short((short)-24824);
  
  public static final Short TAG_APPLICATION_VERSION_NUMBER_TERMINAL = new Short((short)-24823);
  
  public static final Short TAG_CARDHOLDER_NAME_EXTENDED = new Short((short)-24821);
  
  public static final Short TAG_ISSUER_ACTION_CODE_DEFAULT = new Short((short)-24819);
  
  public static final Short TAG_ISSUER_ACTION_CODE_DENIAL = new Short((short)-24818);
  
  public static final Short TAG_ISSUER_ACTION_CODE_ONLINE = new Short((short)-24817);
  
  public static final Short TAG_ISSUER_APPLICATION_DATA = new Short((short)-24816);
  
  public static final Short TAG_ISSUER_CODE_TABLE_INDEX = new Short((short)-24815);
  
  public static final Short TAG_APPLICATION_PREFERRED_NAME = new Short((short)-24814);
  
  public static final Short TAG_LAST_ONLINE_ATC = new Short((short)-24813);
  
  public static final Short TAG_LOWER_CONSECUTIVE_OFFLINE_LIMIT = new Short((short)-24812);
  
  public static final Short TAG_MERCHANT_CATEGORY_CODE = new Short((short)-24811);
  
  public static final Short TAG_MERCHANT_IDENTIFIER = new Short((short)-24810);
  
  public static final Short TAG_PIN_TRY_COUNTER = new Short((short)-24809);
  
  public static final Short TAG_ISSUER_SCRIPT_IDENTIFIER = new Short((short)-24808);
  
  public static final Short TAG_TERMINAL_COUNTRY_CODE = new Short((short)-24806);
  
  public static final Short TAG_TERMINAL_FLOOR_LIMIT = new Short((short)-24805);
  
  public static final Short TAG_TERMINAL_IDENTIFICATION = new Short((short)-24804);
  
  public static final Short TAG_TERMINAL_RISK_MANAGEMENT_DATA = new Short((short)-24803);
  
  public static final Short TAG_IFD_SERIAL_NUMBER = new Short((short)-24802);
  
  public static final Short TAG_TRACK1_DISCRETIONARY_DATA = new Short((short)-24801);
  
  public static final Short TAG_TRACK2_DISCRETIONARY_DATA = new Short((short)-24800);
  
  public static final Short TAG_TRANSACTION_TIME = new Short((short)-24799);
  
  public static final Short TAG_CA_PUBLIC_KEY_INDEX = new Short((short)-24798);
  
  public static final Short TAG_UPPER_CONSECUTIVE_OFFLINE_LIMIT = new Short((short)-24797);
  
  public static final Short TAG_AC = new Short((short)-24794);
  
  public static final Short TAG_CID = new Short((short)-24793);
  
  public static final Short TAG_ICC_PIN_ENCIPHERMENT_PK_CERTIFICATE = new Short((short)-24787);
  
  public static final Short TAG_ICC_PIN_ENCIPHERMENT_PK_EXPONENT = new Short((short)-24786);
  
  public static final Short TAG_ICC_PIN_ENCIPHERMENT_PK_REMAINDER = new Short((short)-24785);
  
  public static final Short TAG_ISSUER_PK_EXPONENT = new Short((short)-24782);
  
  public static final Short TAG_TERMINAL_CAPABILITIES = new Short((short)-24781);
  
  public static final Short TAG_CVM_RESULTS = new Short((short)-24780);
  
  public static final Short TAG_TERMINAL_TYPE = new Short((short)-24779);
  
  public static final Short TAG_ATC = new Short((short)-24778);
  
  public static final Short TAG_UNPREDICTABLE_NUMBER = new Short((short)-24777);
  
  public static final Short TAG_PDOL = new Short((short)-24776);
  
  public static final Short TAG_POS_ENTRY_MODE = new Short((short)-24775);
  
  public static final Short TAG_AMOUNT_REFERENCE_CURRENCY = new Short((short)-24774);
  
  public static final Short TAG_APPLICATION_REFERENCE_CURRENCY = new Short((short)-24773);
  
  public static final Short TAG_TRANSACTION_REFERENCE_CURRENCY = new Short((short)-24772);
  
  public static final Short TAG_TRANSACTION_REFERENCE_CURRENCY_EXPONENT = new Short((short)-24771);
  
  public static final Short TAG_ADDITIONAL_TERMINAL_CAPABILITIES = new Short((short)-24768);
  
  public static final Short TAG_TRANSACTION_SEQUENCE_COUNTER = new Short((short)-24767);
  
  public static final Short TAG_APPLICATION_CURRENCY_CODE = new Short((short)-24766);
  
  /**
   * (short)0xDF71 is 57201 - 65536 = -8335; TAG_ further down has the same value, so both
   * constants reach the same entry.
   */
  public static final Short FAG_APPLICATION_CURRENCY_CODE = new Short((short)-8335);
  
  public static final Short TAG_APPLICATION_REFERENCE_CURRENCY_EXPONENT = new Short((short)-24765);
  
  public static final Short TAG_APPLICATION_CURRENCY_EXPONENT = new Short((short)-24764);
  
  public static final Short TAG_DATA_AUTHENTICATION_CODE = new Short((short)-24763);
  
  public static final Short TAG_ICC_PUBLIC_KEY_CERTIFICATE = new Short((short)-24762);
  
  public static final Short TAG_ICC_PUBLIC_KEY_EXPONENT = new Short((short)-24761);
  
  public static final Short TAG_ICC_PUBLIC_KEY_REMAINDER = new Short((short)-24760);
  
  public static final Short TAG_DDOL = new Short((short)-24759);
  
  public static final Short TAG_STATIC_DATA_AUTHENTICATION_TAG_LIST = new Short((short)-24758);
  
  public static final Short TAG_SIGNED_DYNAMIC_APPLICATION_DATA = new Short((short)-24757);
  
  public static final Short TAG_ICC_DYNAMIC_NUMBER = new Short((short)-24756);
  
  public static final Short TAG_ISSUER_URL2 = new Short((short)-24742);
  
  public static final Short TAG_ISSUER_SCRIPT_RESULTS = new Short((short)-24741);
  
  public static final Short TAG_VLP_ISSUER_AUTHORIZATION_CODE = new Short((short)-24716);
  
  public static final Short TAG_VLP_AVAILABLE_FUNDS = new Short((short)-24711);
  
  public static final Short FAG_VLP_AVAILABLE_FUNDS = new Short((short)-8327);
  
  public static final Short TAG_VLP_TERMINAL_SUPPORT_INDICATOR = new Short((short)-24710);
  
  public static final Short TAG_FCI_ISSUER_DISCRETIONARY_DATA = new Short((short)-16628);
  
  public static final Short TAG_VLP_EC_BALANCE_LIMIT = new Short((short)-24713);
  
  public static final Short FAG_VLP_EC_BALANCE_LIMIT = new Short((short)-8329);
  
  public static final Short TAG_VLP_EC_ST_LIMIT = new Short((short)-24712);
  
  public static final Short FAG_VLP_EC_ST_LIMIT = new Short((short)-8328);
  
  public static final Short TAG_VLP_RESET_THRESHOLD = new Short((short)-24723);
  
  public static final Short FAG_VLP_RESET_THRESHOLD = new Short((short)-8330);
  
  public static final Short TAG_CAPP_FLAG = new Short((short)-8352);
  
  public static final Short TAG_SUBPAY_APP_FLAG = new Short((short)-8351);
  
  public static final Short TAG_SUBPAY_COUN_LMT = new Short((short)-8350);
  
  public static final Short TAG_SUBPAY_COUN_AMT = new Short((short)-8349);
  
  public static final Short TAG_lOAD_LOG_ENTRY = new Short((short)-8371);
  
  public static final Short TAG_ = new Short((short)-8335);
  
  /**
   * This constant and TAG_COTA, TAG_CARDID, TAG_42 and TAG_45 have a zero high byte. parseTLV
   * turns every tag byte outside the four prefixes into a Byte key, so it never produces these
   * Short keys; entries under them come only from storeTagValue(Short, ...), and getTLV(Short)
   * writes them with a leading 0x00.
   */
  public static final Short TAG_UCOTA = new Short((short)203);
  
  public static final Short TAG_LOG_FORMAT = new Short((short)-24753);
  
  public static final Short TAG_MERCHANT_NAME = new Short((short)-24754);
  
  public static final Short TAG_MASTER_TRXCURR = new Short((short)-24790);
  
  public static final Short TAG_MASTER_CVR = new Short((short)-24750);
  
  public static final Short TAG_COTA = new Short((short)202);
  
  public static final Short TAG_MASTER_EC_BALANCE = new Short((short)-24752);
  
  public static final Short TAG_CARDID = new Short((short)207);
  
  public static final Short TAG_42 = new Short((short)66);
  
  public static final Short TAG_45 = new Short((short)69);
  
  public static final Short TAG_TERM_TRAN_ATTR = new Short((short)-24730);
  
  /**
   * Command bits are distinct powers of two so one cmdTagTable entry can OR several; parseTLV
   * accepts a tag only when every bit of the cmd it receives is set in that tag's entry.
   */
  public static final Byte CMD_SELECT = new Byte((byte)1);
  
  public static final Byte CMD_GET_PROC_OPT = new Byte((byte)2);
  
  public static final Byte CMD_READ_RECORD = new Byte((byte)4);
  
  public static final Byte CMD_GET_DATA = new Byte((byte)16);
  
  public static final Byte CMD_GEN_AC = new Byte((byte)32);
  
  public static final Byte CMD_ISSUER = new Byte((byte)64);
  
  /**
   * Tag to OR of commands allowed to return it; a tag absent here is unknown to parseTLV and is
   * skipped or rejected, never stored.
   */
  private Hashtable cmdTagTable;
  
  private byte[] terminalParams;
  
  /**
   * Stored values by tag. A Byte key and a Short key of equal numeric value are different keys, so
   * each lookup must use the boxed type the parser produces.
   */
  private Hashtable tagData;
  
  private byte[] readBuffer;
  
  private byte[] writeBuffer;
  
  /**
   * Starting TVR bytes; the constructor stores a copy so writes through getTagValue(TAG_TVR) never
   * change this template shared by all instances.
   */
  private static final byte[] tvrInitial = new byte[] { Byte.MIN_VALUE, 0, 0, -104, 0 };
  
  /**
   * Fills cmdTagTable, which parseTLV reads for every tag. TAG_TVR and tags such as
   * TAG_TRANSACTION_DATE are not entered, so parseTLV never stores them from card data.
   */
  public DataService() {
    this.cmdTagTable = new Hashtable();
    this.cmdTagTable.put(TAG_AID, CMD_READ_RECORD);
    // Combined mask 1 | 4 = 5: the label is accepted from SELECT or READ RECORD data, while
    // parseTLV with CMD_GEN_AC (32) gets 32 & 5 = 0 and fails.
    this.cmdTagTable.put(TAG_APPLICATION_LABEL, new Byte((byte)(CMD_SELECT.byteValue() | CMD_READ_RECORD.byteValue())));
    this.cmdTagTable.put(TAG_TRACK_2_EQUIVALENT_DATA, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_APPLICATION_PAN, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_DDF, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_APPLICATION_TEMPLATE, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_FCI_TEMPLATE, CMD_SELECT);
    this.cmdTagTable.put(TAG_AEF_DATA_TEMPLATE, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_ISSUER_SCRIPT_TEMPLATE_1, CMD_ISSUER);
    this.cmdTagTable.put(TAG_ISSUER_SCRIPT_TEMPLATE_2, CMD_ISSUER);
    this.cmdTagTable.put(TAG_DIRECTORY_DISCRETIONARY_TEMPLATE, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_RESP_MSG_TEMPLATE_FORMAT_2, new Byte((byte)(CMD_GET_PROC_OPT.byteValue() | CMD_GEN_AC.byteValue())));
    this.cmdTagTable.put(TAG_RESP_MSG_TEMPLATE_FORMAT_1, CMD_GET_PROC_OPT);
    this.cmdTagTable.put(TAG_AIP, CMD_GET_PROC_OPT);
    this.cmdTagTable.put(TAG_DF_NAME, CMD_SELECT);
    this.cmdTagTable.put(TAG_ISSUER_SCRIPT_COMMAND, CMD_ISSUER);
    this.cmdTagTable.put(TAG_APPLICATION_PRIORITY_INDICATOR, new Byte((byte)(CMD_SELECT.byteValue() | CMD_READ_RECORD.byteValue())));
    this.cmdTagTable.put(TAG_SFI, new Byte((byte)(CMD_SELECT.byteValue() | CMD_GET_PROC_OPT.byteValue())));
    this.cmdTagTable.put(TAG_AUTHORIZATION_CODE, CMD_ISSUER);
    this.cmdTagTable.put(TAG_AUTHORIZATION_RESPONSE_CODE, CMD_ISSUER);
    this.cmdTagTable.put(TAG_CDOL1, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_CDOL2, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_CVM_LIST, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_CERTIFICATE_AUTHORITY_PKI, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_ISSUER_PK_CERTIFICATE, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_ISSUER_AUTHENTICATION_DATA, CMD_ISSUER);
    this.cmdTagTable.put(TAG_ISSUER_PK_REMAINDER, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_SIGNED_STATIC_APPLICATION_DATA, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_AFL, CMD_GET_PROC_OPT);
    this.cmdTagTable.put(TAG_TDOL, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_DDF_NAME, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_FCI_PROPRIETARY_TEMPLATE, CMD_SELECT);
    this.cmdTagTable.put(TAG_CARDHOLDER_NAME, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_APPLICATION_EXPIRATION_DATE, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_APPLICATION_EFFECTIVE_DATE, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_ISSUER_COUNTRY_CODE, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_LANGUAGE_PREFERENCE, CMD_SELECT);
    this.cmdTagTable.put(TAG_SERVICE_CODE, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_APPLICATION_PAN_SEQUENCE_NUMBER, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_ISSUER_URL, CMD_SELECT);
    this.cmdTagTable.put(TAG_APPLICATION_DISCRETIONARY_DATA, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_APPLICATION_USAGE_CONTROL, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_APPLICATION_VERSION_NUMBER_CARD, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_CARDHOLDER_NAME_EXTENDED, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_ISSUER_ACTION_CODE_DEFAULT, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_ISSUER_ACTION_CODE_DENIAL, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_ISSUER_ACTION_CODE_ONLINE, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_ISSUER_APPLICATION_DATA, CMD_GEN_AC);
    this.cmdTagTable.put(TAG_ISSUER_CODE_TABLE_INDEX, CMD_SELECT);
    this.cmdTagTable.put(TAG_APPLICATION_PREFERRED_NAME, new Byte((byte)(CMD_SELECT.byteValue() | CMD_READ_RECORD.byteValue())));
    this.cmdTagTable.put(TAG_LAST_ONLINE_ATC, CMD_GET_DATA);
    this.cmdTagTable.put(TAG_LOWER_CONSECUTIVE_OFFLINE_LIMIT, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_PIN_TRY_COUNTER, CMD_GET_DATA);
    this.cmdTagTable.put(TAG_ISSUER_SCRIPT_IDENTIFIER, CMD_ISSUER);
    this.cmdTagTable.put(TAG_TRACK1_DISCRETIONARY_DATA, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_TRACK2_DISCRETIONARY_DATA, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_UPPER_CONSECUTIVE_OFFLINE_LIMIT, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_AC, CMD_GEN_AC);
    this.cmdTagTable.put(TAG_CID, CMD_GEN_AC);
    this.cmdTagTable.put(TAG_ICC_PIN_ENCIPHERMENT_PK_CERTIFICATE, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_ICC_PIN_ENCIPHERMENT_PK_EXPONENT, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_ICC_PIN_ENCIPHERMENT_PK_REMAINDER, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_ISSUER_PK_EXPONENT, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_ATC, new Byte((byte)(CMD_GET_DATA.byteValue() | CMD_GEN_AC.byteValue())));
    this.cmdTagTable.put(TAG_PDOL, CMD_SELECT);
    this.cmdTagTable.put(TAG_APPLICATION_CURRENCY_CODE, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_APPLICATION_CURRENCY_EXPONENT, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_ICC_PUBLIC_KEY_CERTIFICATE, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_ICC_PUBLIC_KEY_EXPONENT, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_ICC_PUBLIC_KEY_REMAINDER, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_DDOL, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_STATIC_DATA_AUTHENTICATION_TAG_LIST, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_ISSUER_URL2, CMD_SELECT);
    this.cmdTagTable.put(TAG_VLP_ISSUER_AUTHORIZATION_CODE, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_VLP_AVAILABLE_FUNDS, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_FCI_ISSUER_DISCRETIONARY_DATA, CMD_SELECT);
    this.cmdTagTable.put(TAG_LOG_FORMAT, CMD_GET_PROC_OPT);
    this.cmdTagTable.put(FAG_APPLICATION_CURRENCY_CODE, CMD_READ_RECORD);
    this.cmdTagTable.put(FAG_VLP_AVAILABLE_FUNDS, CMD_READ_RECORD);
    this.cmdTagTable.put(FAG_VLP_EC_BALANCE_LIMIT, CMD_READ_RECORD);
    this.cmdTagTable.put(FAG_VLP_EC_ST_LIMIT, CMD_READ_RECORD);
    this.cmdTagTable.put(FAG_VLP_RESET_THRESHOLD, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_SUBPAY_COUN_AMT, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_SUBPAY_COUN_LMT, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_SUBPAY_COUN_LMT, CMD_READ_RECORD);
    this.cmdTagTable.put(TAG_lOAD_LOG_ENTRY, CMD_READ_RECORD);
    this.tagData = new Hashtable();
    this.writeBuffer = new byte[280];
    // Copying gives this instance its own TVR array; storing tvrInitial itself would let one
    // instance's edits reach every later one.
    byte[] tmp = new byte[tvrInitial.length];
    System.arraycopy(tvrInitial, 0, tmp, 0, tmp.length);
    this.tagData.put(TAG_TVR, tmp);
  }
  
  /**
   * Builds the value block a DOL requests. The DOL holds tag and length pairs without values: the
   * first loop only sums the lengths to size the output, the second fetches each tag's stored
   * value, fits it to the requested length and writes the pieces back to back in DOL order.
   */
  private byte[] getDOLValueShared(byte[] dol) {
    byte[] temp2, in;
    int len, i, j, k, multi;
    Byte tagByte;
    Short tagShort;
    for (len = 0, i = 0; i < dol.length; ) {
      // Skip the tag: two bytes after a prefix byte, else one.
      if (dol[i] == TAG_5FXX || dol[i] == TAG_9FXX || dol[i] == TAG_BFXX || dol[i] == TAG_DFXX) {
        i += 2;
      } else {
        i++;
      } 
      // Long-form length: the low 7 bits count the following bytes, read big-endian; for 81 14 the
      // length is 0x14 = 20 and i ends past both bytes.
      if ((dol[i] & 0x80) == 128) {
        j = i + 1;
        for (multi = 1, k = (dol[i] & Byte.MAX_VALUE) + j - 1; k >= j; k--) {
          len += (dol[k] & 0xFF) * multi;
          multi *= 256;
        } 
        i = j + (dol[i] & Byte.MAX_VALUE);
        continue;
      } 
      // Short form: the byte itself is the length, 0 to 127.
      len += dol[i];
      i++;
    } 
    in = new byte[len];
    for (i = 0, j = 0; i < dol.length; ) {
      byte[] temp1;
      int padType = 0;
      if (dol[i] == TAG_5FXX || dol[i] == TAG_9FXX || dol[i] == TAG_BFXX || dol[i] == TAG_DFXX) {
        // Join the two tag bytes into a Short key; 9F 02 gives (-97 << 8) | 2 = -24830, matching
        // TAG_AMOUNT_AUTHORIZED.
        tagShort = new Short((short)(dol[i++] << 8 | dol[i++]));
        temp1 = getTagValue(tagShort);
        if (tagShort.equals(TAG_AMOUNT_AUTHORIZED) || tagShort.equals(TAG_AMOUNT_OTHER) || tagShort
          .equals(TAG_TERMINAL_COUNTRY_CODE) || tagShort.equals(TAG_TERMINAL_TYPE) || 
          tagShort.equals(TAG_APPLICATION_CURRENCY_CODE) || tagShort
          .equals(TAG_APPLICATION_CURRENCY_EXPONENT) || tagShort
          .equals(TAG_TRANSACTION_CURRENCY_CODE) || tagShort
          .equals(TAG_ACQUIRER_IDENTIFIER) || tagShort.equals(TAG_MERCHANT_CATEGORY_CODE) || tagShort
          .equals(TAG_POS_ENTRY_MODE) || tagShort
          .equals(TAG_TRANSACTION_SEQUENCE_COUNTER) || tagShort
          .equals(TAG_TRANSACTION_TIME) || tagShort
          .equals(TAG_APPLICATION_EFFECTIVE_DATE) || tagShort
          .equals(TAG_APPLICATION_EXPIRATION_DATE) || tagShort
          .equals(TAG_APPLICATION_PAN_SEQUENCE_NUMBER) || tagShort
          .equals(TAG_ISSUER_COUNTRY_CODE) || tagShort
          .equals(TAG_SERVICE_CODE) || tagShort
          .equals(TAG_CAPP_FLAG)) {
          // These tags are right-aligned: leading zeros when short, rightmost bytes kept when
          // long.
          padType = 1;
        } else if (tagShort.equals(TAG_TRACK2_DISCRETIONARY_DATA)) {
          // Track 2 discretionary data is padded on the right with 0xFF.
          padType = 2;
        } 
      } else {
        // Any other first byte is a one-byte tag, looked up as a Byte key.
        tagByte = new Byte(dol[i++]);
        temp1 = getTagValue(tagByte);
        if (tagByte.equals(TAG_TRANSACTION_DATE) || tagByte
          .equals(TAG_TRANSACTION_TYPE) || tagByte
          .equals(TAG_ISSUER_CODE_TABLE_INDEX)) {
          padType = 1;
        } else if (tagByte.equals(TAG_APPLICATION_PAN)) {
          // The PAN gets the same 0xFF right padding.
          padType = 2;
        } 
      } 
      // Same decoding as the first pass, but len now holds only this entry's length, reusing the
      // variable that sized the output.
      if ((dol[i] & 0x80) == 128) {
        i++;
        for (multi = 1, k = (dol[i - 1] & Byte.MAX_VALUE) + i - 1, len = 0; k >= i; k--) {
          len += (dol[k] & 0xFF) * multi;
          multi *= 256;
        } 
        i += dol[i - 1] & Byte.MAX_VALUE;
      } else {
        len = dol[i++];
      } 
      temp2 = null;
      // A missing tag becomes len zero bytes; the padding below keeps them zero even for padType
      // 2, since no bytes remain to fill with 0xFF.
      if (temp1 == null) {
        temp1 = new byte[len];
      } else if (len <= temp1.length) {
        // A value at least as long as requested is used as is and trimmed when copied out.
        temp2 = temp1;
      } 
      // padType 1: right-aligned with leading zeros, 2: trailing 0xFF, otherwise trailing zeros
      if (temp2 == null)
        if (padType == 1) {
          temp2 = new byte[len];
          // Example: amount 00 01 00 requested as 6 bytes lands at offset 3, giving 00 00 00 00 01
          // 00.
          System.arraycopy(temp1, 0, temp2, len - temp1.length, temp1.length);
        } else if (padType == 2) {
          temp2 = new byte[len];
          // Example: an 8-byte PAN requested as 10 bytes becomes those 8 bytes then FF FF.
          System.arraycopy(temp1, 0, temp2, 0, temp1.length);
          for (k = temp1.length; k < len; k++)
            temp2[k] = -1; 
        } else {
          temp2 = new byte[len];
          System.arraycopy(temp1, 0, temp2, 0, temp1.length);
          for (k = temp1.length; k < len; k++)
            temp2[k] = 0; 
        }  
      if (padType == 1) {
        // Right-aligned tags take the last len bytes, so a 7-byte value requested as 6 loses its
        // first byte; other tags take the first len bytes.
        System.arraycopy(temp2, temp2.length - len, in, j, len);
      } else {
        System.arraycopy(temp2, 0, in, j, len);
      } 
      // j is the write position in the output; after the last entry it equals the total from the
      // first pass.
      j += len;
    } 
    return in;
  }
  
  /**
   * Expands the DOL stored under a one-byte tag such as TAG_CDOL1; null when none is stored, while
   * a stored empty DOL yields an empty array.
   */
  public byte[] getDOLValue(Byte tag) {
    byte[] temp = getTagValue(tag);
    return (temp == null) ? null : getDOLValueShared(temp);
  }
  
  /**
   * Same for DOLs under two-byte tags such as TAG_PDOL or TAG_DDOL.
   */
  public byte[] getDOLValue(Short tag) {
    byte[] temp = getTagValue(tag);
    return (temp == null) ? null : getDOLValueShared(temp);
  }
  
  /**
   * Hex text of the stored value via CommonMethods.bytesToHexString; an absent tag passes null to
   * that helper.
   */
  public String getStrTagValue(Byte tag) {
    return CommonMethods.bytesToHexString(getTagValue(tag));
  }
  
  /**
   * Boxes the primitive with Short.valueOf, which equals any stored Short key of the same value,
   * so a (short) literal finds entries stored under the constants.
   */
  public String getStrTagValue(short tag) {
    return CommonMethods.bytesToHexString(getTagValue(Short.valueOf(tag)));
  }
  
  /**
   * Re-encodes a stored one-byte tag as tag, length, value; an absent tag gives an empty array
   * rather than null, so results can be appended directly. Example: a 2-byte value under 0x82
   * gives 82 02 then the value.
   */
  public byte[] getTLV(Byte tag) {
    byte[] in = null;
    byte[] temp = (byte[])this.tagData.get(tag);
    if (temp == null) {
      in = new byte[0];
    } else {
      int len = temp.length;
      if (len < 128) {
        in = new byte[len + 2];
        in[1] = (byte)len;
        System.arraycopy(temp, 0, in, 2, len);
      } else if (len < 256) {
        in = new byte[len + 3];
        // Values of 128 to 255 bytes use the two-byte length 0x81 nn; -127 is 0x81.
        in[1] = -127;
        in[2] = (byte)len;
        System.arraycopy(temp, 0, in, 3, len);
      } 
      in[0] = tag.byteValue();
    } 
    return in;
  }
  
  /**
   * Same encoding with both tag bytes first: TAG_ATC (-24778, 0x9F36) holding 2 bytes gives 9F 36
   * 02 and the value.
   */
  public byte[] getTLV(Short tag) {
    byte[] in = null;
    byte[] temp = (byte[])this.tagData.get(tag);
    if (temp == null) {
      in = new byte[0];
    } else {
      int len = temp.length;
      if (len < 128) {
        in = new byte[len + 3];
        in[2] = (byte)len;
        System.arraycopy(temp, 0, in, 3, len);
      } else if (len < 256) {
        in = new byte[len + 4];
        in[2] = -127;
        in[3] = (byte)len;
        System.arraycopy(temp, 0, in, 4, len);
      } 
      in[0] = (byte)(tag.shortValue() >> 8);
      in[1] = (byte)tag.shortValue();
    } 
    return in;
  }
  
  /**
   * Returns the stored array itself, so writing into it changes what later reads, TLV encodings
   * and DOL builds see.
   */
  public byte[] getTagValue(Byte tag) {
    return (byte[])this.tagData.get(tag);
  }
  
  public byte[] getTagValue(Short tag) {
    return (byte[])this.tagData.get(tag);
  }
  
  /**
   * Declared log length for a tag from the last parseLogFormat call, or null if that format did
   * not list it.
   */
  public Short getlogTagValue(Byte tag) {
    return (Short)this.logTagTable.get(tag);
  }
  
  public Short getlogTagValue(Short tag) {
    return (Short)this.logTagTable.get(tag);
  }
  
  /**
   * Reads a log format as tag and one-byte length pairs, with no long-form lengths. Each call
   * starts a new list and table, so null input leaves both empty and returns false; any non-null
   * input, even empty, returns true. An entry cut short throws ArrayIndexOutOfBoundsException to
   * the caller.
   */
  public boolean parseLogFormat(byte[] logformat) {
    boolean tagFlag = false;
    this.logTagList = new ArrayList();
    this.logTagTable = new Hashtable();
    if (logformat != null) {
      for (int index = 0; index < logformat.length; ) {
        if (logformat[index] == TAG_5FXX || logformat[index] == TAG_9FXX || logformat[index] == TAG_BFXX || logformat[index] == TAG_DFXX) {
          Short tag = new Short((short)(logformat[index++] << 8 | logformat[index++]));
          Short len = new Short(logformat[index++]);
          storeLogTagValue(tag, len);
          this.logTagList.add(tag);
        } else {
          Byte tag = new Byte(logformat[index++]);
          Short len = new Short(logformat[index++]);
          storeLogTagValue(tag, len);
          // The list gets a sign-extended Short while the table key stays a Byte.
          this.logTagList.add(new Short(tag.byteValue()));
        } 
      } 
      tagFlag = true;
    } 
    return tagFlag;
  }
  
  /**
   * Parses the first len bytes of a response to cmd into tagData. Returns false at the first
   * object breaking a rule (unknown tag without unknownAllowed, tag not allowed for cmd, bad
   * length, repeat, data after a closing template, bad script command), keeping objects already
   * stored; dupAllowed lets repeats replace stored values.
   */
  public boolean parseTLV(byte[] tlv, int len, Byte cmd, boolean dupAllowed, boolean unknownAllowed) {
    // Declared outside the loop so the catch block can test the last tag read.
    Number tag = null;
    Byte tagCmds = null;
    for (int index = 0; index < len; ) {
      int valueLen;
      try {
        // 0x00 and 0xFF between objects are padding; a span of padding only ends the loop with
        // true.
        while (index < len && (tlv[index] == -1 || tlv[index] == 0)) {
          index++;
        } 
        if (index >= len)
          break; 
        if (tlv[index] == TAG_5FXX || tlv[index] == TAG_9FXX || tlv[index] == TAG_BFXX || tlv[index] == TAG_DFXX) {
          tag = new Short((short)(tlv[index++] << 8 | tlv[index++]));
        } else {
          tag = new Byte(tlv[index++]);
        } 
        // Mask of commands allowed for this tag; every bit of cmd must be in it, so with a
        // single-bit cmd the tag must be allowed for that command.
        tagCmds = (Byte)this.cmdTagTable.get(tag);
        if (tagCmds == null) {
          // Unknown tags fail only when unknownAllowed is false; otherwise their value is skipped
          // below and not stored.
          if (!unknownAllowed)
            return false; 
        } else if ((cmd.byteValue() & tagCmds.byteValue()) != cmd.byteValue()) {
          return false;
        } 
        if ((tlv[index] & 0x80) == 128) {
          index++;
          int tempLen = tlv[index - 1] & Byte.MAX_VALUE;
          // 0x80 with no length bytes after it is refused.
          if (tempLen == 0)
            return false; 
          valueLen = 0;
          // Big-endian multi-byte length, as in getDOLValueShared.
          for (int multi = 1, k = tempLen + index - 1; k >= index; k--) {
            valueLen += (tlv[k] & 0xFF) * multi;
            multi *= 256;
          } 
          index += tempLen;
        } else {
          valueLen = tlv[index++];
        } 
        // A long form of four or more bytes can overflow int into a negative value, refused here.
        if (valueLen < 0)
          return false; 
        if (tagCmds == null) {
          // Unknown tags are skipped whole, so objects nested in them are never examined.
          index += valueLen;
          continue;
        } 
        if (valueLen > tlv.length - index)
          throw new ArrayIndexOutOfBoundsException(index + valueLen);
        byte[] value = new byte[valueLen];
        System.arraycopy(tlv, index, value, 0, valueLen);
        if (tag.equals(TAG_FCI_TEMPLATE) || tag
          .equals(TAG_FCI_PROPRIETARY_TEMPLATE) || tag
          .equals(TAG_AEF_DATA_TEMPLATE) || tag
          .equals(TAG_RESP_MSG_TEMPLATE_FORMAT_2) || tag
          .equals(TAG_APPLICATION_TEMPLATE)) {
          // Except for A5, only padding may follow a template up to len: 70 03 5A 01 11 00 FF
          // passes, a non-padding trailing byte fails.
          if (len - index != valueLen && !tag.equals(TAG_FCI_PROPRIETARY_TEMPLATE))
            for (int k = index + valueLen; k < len; k++) {
              if (tlv[k] != -1 && tlv[k] != 0)
                return false; 
            }  
          // Only 6F and A5 are stored whole; 70, 77 and 61 are kept only through their children.
          if (tag.equals(TAG_FCI_TEMPLATE) || tag
            .equals(TAG_FCI_PROPRIETARY_TEMPLATE))
            this.tagData.put(tag, value); 
          // index is not advanced, so parsing continues inside the template
          continue;
        } 
        // First occurrence, or dupAllowed, stores the value; with dupAllowed a repeat replaces
        // tagData's entry while script values still append, so the arrays can hold more items than
        // tagData keeps.
        if (this.tagData.get(tag) == null || dupAllowed) {
          this.tagData.put(tag, value);
          if (tag.equals(TAG_ISSUER_SCRIPT_TEMPLATE_1))
            this.issuerScript1[this.numIssuerScript1++] = value; 
          if (tag.equals(TAG_ISSUER_SCRIPT_TEMPLATE_2))
            this.issuerScript2[this.numIssuerScript2++] = value; 
          if (tag.equals(TAG_ISSUER_SCRIPT_COMMAND)) {
            if (value.length < 4)
              return false; 
            if (this.numIssuerScriptCmd >= this.issuerScriptCmd.length)
              return false; 
            this.issuerScriptCmd[this.numIssuerScriptCmd++] = value;
          } 
        } else {
          // Repeats of label, priority indicator and preferred name overwrite, so the last read
          // wins; any other repeat without dupAllowed fails.
          if (tag.equals(TAG_APPLICATION_LABEL) || tag
            .equals(TAG_APPLICATION_PRIORITY_INDICATOR) || tag
            .equals(TAG_APPLICATION_PREFERRED_NAME)) {
            this.tagData.put(tag, value);
          } else {
            return false;
          } 
        } 
      } catch (ArrayIndexOutOfBoundsException arriobe) {
        // Truncated data lands here. If the last tag read was 0x71 or 0x72 (Byte toString gives
        // "113" or "114"), that script list becomes one 1-byte entry and the parse counts as
        // successful; any other tag fails it.
        if (tag != null && (tag.toString().equals("113") || tag
          .toString().equals("114"))) {
          if (tag.toString().equals("113")) {
            this.numIssuerScript1 = 1;
            this.issuerScript1[0] = new byte[1];
          } else {
            this.numIssuerScript2 = 1;
            this.issuerScript2[0] = new byte[1];
          } 
          return true;
        } 
        return false;
      } 
      // Only stored leaf objects reach here; templates and unknown tags moved on through continue.
      index += valueLen;
    } 
    return true;
  }
  
  /**
   * Afterwards getTagValue gives null, getTLV an empty array, and a DOL naming the tag gets zero
   * bytes for it.
   */
  public void removeTagValue(Byte tag) {
    this.tagData.remove(tag);
  }
  
  public void removeTagValue(Short tag) {
    this.tagData.remove(tag);
  }
  
  /**
   * Checks whether a DOL lists a one-byte tag; two-byte tags are stepped over without comparison
   * and a null DOL gives false. Example: in 9F 02 06 9A 03, searching 0x9A skips 9F 02 and its
   * length, then matches.
   */
  public boolean searchDOLTag(byte[] dol, Byte tag) {
    boolean returnFlag = false;
    if (dol != null)
      for (int next = 0; next < dol.length; ) {
        if (dol[next] == TAG_5FXX || dol[next] == TAG_9FXX || dol[next] == TAG_BFXX || dol[next] == TAG_DFXX) {
          next += 2;
        } else if (dol[next++] == tag.byteValue()) {
          return true;
        } 
        // Skip the length byte, then any long-form length bytes it counts.
        next++;
        if ((dol[next - 1] & 0x80) == 128)
          next += dol[next - 1] & Byte.MAX_VALUE; 
      }  
    return returnFlag;
  }
  
  /**
   * Counterpart for two-byte tags, stepping over one-byte tags: searching TAG_AMOUNT_AUTHORIZED in
   * 9A 03 9F 02 06 matches on the second entry.
   */
  public boolean searchDOLTag(byte[] dol, Short tag) {
    boolean returnFlag = false;
    if (dol != null)
      for (int next = 0; next < dol.length; ) {
        if (dol[next] == TAG_5FXX || dol[next] == TAG_9FXX || dol[next] == TAG_BFXX || dol[next] == TAG_DFXX) {
          Short shorttag = new Short((short)(dol[next++] << 8 | dol[next++]));
          if (shorttag.shortValue() == tag.shortValue())
            return true; 
        } else {
          next++;
        } 
        next++;
        if ((dol[next - 1] & 0x80) == 128)
          next += dol[next - 1] & Byte.MAX_VALUE; 
      }  
    return returnFlag;
  }
  
  /**
   * Adds to logTagTable only; logTagList is not updated, so direct calls leave the order list
   * without this tag.
   */
  public void storeLogTagValue(Byte tag, Short value) {
    this.logTagTable.put(tag, value);
  }
  
  public void storeLogTagValue(Short tag, Short value) {
    this.logTagTable.put(tag, value);
  }
  
  /**
   * Stores the caller's array by reference, replacing any value, with no check against
   * cmdTagTable; this and the other overloads are the only public way to set tags parseTLV never
   * stores.
   */
  public void storeTagValue(Byte tag, byte[] value) {
    this.tagData.put(tag, value);
  }
  
  /**
   * Converts the text with CommonMethods.str2Bcd before storing; no Byte-keyed overload takes a
   * String.
   */
  public void storeTagValue(Short tag, String value) {
    this.tagData.put(tag, CommonMethods.str2Bcd(value));
  }
  
  public void storeTagValue(Short tag, byte[] value) {
    this.tagData.put(tag, value);
  }
}
