/*
 * Holds payment settings as public statics: base server addresses, endpoint URLs built from them,
 * app and file names, and byte command templates. The derived URLs are computed once, when the
 * class loads. Reassigning serverUrl or backupUrl afterwards therefore leaves zsshUrl,
 * zsshBackupUrl, orderUrl and payUrl unchanged.
 */
package card.payment;

public class PaymentConfig {

	//1、基站地址
	public static String serverUrl = "http://203.0.113.10:8080/";

	
	public static String backupUrl = "http://203.0.113.11:8080/";
  
	public static String localUrl = "http://192.168.1.29:8080/";
	
	public static final String zsshUrl = serverUrl + "zssh/";
	
	/**
	 * Both orderUrl and payUrl below are built from this backup base, not from zsshUrl.
	 */
	public static final String zsshBackupUrl = backupUrl + "zssh/";
	//2、基站订单接口
	public static String orderUrl = zsshBackupUrl + "requestorder.do";
	//3、基站付款接口
	public static String payUrl = zsshBackupUrl + "paytradeinfo.do";

	
	public static String appName = "MPAYSSD";
	
	public static String appPrefix = "MPAY";
	
	public static String ssdFileName = "MPAY_SSD.SYS";
	
	public static String ssd0FileName = "MPAYSSD0.SYS";
	
	public static String ddfFileName = "1PAY.SYS.DDF01";
	
	/**
	 * Every byte array here is public, static and mutable. A change made by any caller is seen by
	 * all later users of that array.
	 */
	public static byte[] payAppName = new byte[]{0x50,0x41,0x59,0x2E,0x53,0x5A,0x54};
	
	public static byte[] payFlags = new byte[]{0x10,0x01};
	
	public static byte[] cmdSelectSsd = new byte[] { (byte) 0x3F, (byte) 0x00 };
	
	public static byte[] cmdSelectPpse = new byte[] { (byte) 0x3F, (byte) 0x01 };
	
	public static byte[] cmdReadRecord1 = new byte[] { (byte) 0x80, (byte) 0x5C, (byte) 0x00, (byte) 0x02,
			(byte) 0x04 };
	
	public static byte[] cmdReadRecord2 = new byte[] { (byte) 0xA0, (byte) 0x00, (byte) 0x00, (byte) 0x03,
			(byte) 0x33,(byte) 0x01,(byte) 0x01 };
	
	public static byte[] cmdReadRecord3 = new byte[] { (byte) 0xA0, (byte) 0x00, (byte) 0x00, (byte) 0x03,
		(byte) 0x33,(byte) 0x01,(byte) 0x01,(byte) 0x02 };
	
	public static byte[] cmdReadRecord4 = new byte[] { (byte) 0xA0, (byte) 0x00, (byte) 0x00, (byte) 0x03,
		(byte) 0x33,(byte) 0x01,(byte) 0x01,(byte) 0x01 };
	
	
	public static byte[] cmdGetBalance = new byte[] { (byte) 0x80, (byte) 0xCA,(byte) 0x9F, (byte) 0x79,(byte) 0x00 };
	
	
	public static byte[] cmdSelectFile = new byte[] { (byte)0x83,(byte)0x09,(byte)0x9F,(byte)0x7A, 
		(byte) 0x01,(byte)0x9F,(byte) 0x02, (byte) 0x06, (byte) 0x5F,(byte) 0x2A,(byte) 0x02 };
}
