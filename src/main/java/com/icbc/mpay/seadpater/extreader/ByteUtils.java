/*
 * Byte and hex helpers for the reader transport: hex and byte conversion both ways, a two-byte
 * frame header that wrapFrame builds and matchesHeader checks, in-place PCM smoothing, and a
 * 16-bit CRC that appendCrc adds and verifyCrc checks. Both CRC methods run the same byte loop
 * from 0xFFFF and store the low byte before the high byte, so verifyCrc(appendCrc(f, n), n + 2)
 * holds for any n from 1 to f.length.
 */
package com.icbc.mpay.seadpater.extreader;

public class ByteUtils {

	private static boolean enableSmooth = true;
	public static String libVersion = "2.0";
	public static String buildVersion = "2.0R1018";
	public static String lastError;

	private static final byte[] HEX_CHARS = "0123456789ABCDEF".getBytes();

	/**
	 * Any char at or above 'a' is taken as lowercase and any at or above 'A' as uppercase; all
	 * others are taken as digits. The mask keeps four bits, so a non-hex char gives some nibble
	 * rather than an error.
	 */
	private static int hexDigitValue(char hex){
		if(hex>='a')
			return ((hex-'a'+10)&0x0F);
		if(hex>='A')
			return ((hex-'A'+10)&0x0F);
		return ((hex-'0')&0x0F);
	}

	/**
	 * Returns null for a null or empty array or a non-positive length, and length must not exceed
	 * data.length. Each byte gives two lowercase digits.
	 */
	public static String toHexString(byte[] data, int length) {
		StringBuilder builder = new StringBuilder("");
		if (data == null || data.length <= 0 || length <= 0) {
			return null;
		}
		for (int i = 0; i < length; i++) {
			String tmp = Integer.toHexString(data[i] & 0xFF);
			if (tmp.length() < 2) {
				// append(int) adds the text "0", which pads one-digit values, so 0x0A gives "0a".
				builder.append(0x00);
			}
			builder.append(tmp);
		}

		return builder.toString();
	}

	/**
	 * Example: low 0x34 and high 0x12 give 0x1234. The cast drops the sign bits that a negative
	 * high byte brings in.
	 */
	public static short bytesToShort(byte lowByte, byte highByte) {
        return (short)((lowByte & 0xff) | (highByte << 8));
	}
	
	public static void smoothShorts(short[] pcmBuffer, int start, int end) {
        if (enableSmooth) {
            // Each sample becomes the floor of its average with the next sample, which this pass
            // has not changed yet. The sample at end - 1 is left as it is.
            for (int j=start; j<end-1; j++)
                pcmBuffer[j] = (short)((pcmBuffer[j] + pcmBuffer[j+1])>>1);
        }
	}

	public static boolean matchesHeader(byte header, byte[] buffer) {
		// The buffer needs at least three bytes, and only index 1 is compared, where wrapFrame
		// stores the command byte.
		return !(buffer == null || buffer.length <= 2) && header == buffer[1];
	}

	public static byte[] hexToBytes(String str) {
		// A trailing odd character is dropped, so "ABC" gives the single byte 0xAB.
		int max = str.length() / 2;
		byte[] bytes = new byte[max];
		int pos = 0;
		for (int i = 0; i < bytes.length; i++) {
			int high = hexDigitValue(str.charAt(pos++));
			int low = hexDigitValue(str.charAt(pos++));
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}
	
	public static byte[] asciiHexToBytes(byte[] hex)
	{
		if(hex.length%2 != 0)
		{
			throw new IllegalArgumentException("长度不是偶数");
		}
	    byte[] output = new byte[hex.length/2];
	    for(int i = 0; i < hex.length;i += 2)
	    {
	        // Each pair is decoded with the default charset and parsed in base 16. A pair that is
	        // not hex throws NumberFormatException.
	        String hex2ascii = new String(hex, i, 2);
	        output[i/2] = (byte)Integer.parseInt(hex2ascii,16);
	    }
	    return output;
	}
	
	public static byte[] wrapFrame(byte[] inputFrame, int realLength,
			byte commandHead) {
		// The output is 0xFF, then the command byte, then the first realLength bytes of
		// inputFrame.
		byte[] outPutFrame = new byte[realLength + 2];
		outPutFrame[0] = (byte) 0xFF;
		outPutFrame[1] = commandHead;
		System.arraycopy(inputFrame, 0, outPutFrame, 2, realLength);
		return outPutFrame;
	}
	
	public static boolean verifyCrc(byte[] inputFrame, int realLength) 
	{
		if(inputFrame != null && inputFrame.length >= 2)
		{
			if(realLength >= 2 && realLength <= inputFrame.length)
			{
				char cI_CRC = (char)0xFFFF;
				byte CrcTemp = 0x00;  
				// The hash covers only the bytes before the last two, and those two must hold the
				// CRC low byte, then the high byte. With realLength 2 nothing is hashed, so FF FF
				// is expected.
				for(int i = 0;i < realLength-2; i++)  
				{  
					CrcTemp =(byte)( inputFrame[i]^((byte)(cI_CRC&0x00FF))); 
					CrcTemp=(byte)(CrcTemp^(CrcTemp<<4)); 
					cI_CRC = (char)((cI_CRC>>8)^((char)(CrcTemp&0x00FF)<<8)^((char)(CrcTemp&0x00FF)<<3)^((char)(CrcTemp&0x00FF)>>4));
				} 
				
				return (inputFrame[realLength - 2] == (byte)(cI_CRC&0x00FF)) && (inputFrame[realLength - 1] == (byte)(cI_CRC>>8));
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
		
	}
	
	public static byte[] appendCrc(byte[] inputFrame, int realLength)
	{
		// Returns null for null input, or for a length below 1 or beyond the array.
		if(inputFrame == null || realLength > inputFrame.length || realLength < 1)
			return null;
		
		char cI_CRC = (char)0xFFFF;  
		byte CrcTemp = 0x00;  
		for(int i = 0;i < realLength; i++)  
		{  
			CrcTemp =(byte)( inputFrame[i]^((byte)(cI_CRC&0x00FF))); 
			CrcTemp=(byte)(CrcTemp^(CrcTemp<<4)); 
			cI_CRC = (char)((cI_CRC>>8)^((char)(CrcTemp&0x00FF)<<8)^((char)(CrcTemp&0x00FF)<<3)^((char)(CrcTemp&0x00FF)>>4));
		}

		byte[] outputFrame = new byte[realLength + 2];
		System.arraycopy(inputFrame, 0, outputFrame, 0, realLength);
		// The low byte goes first, in the order that verifyCrc compares.
		outputFrame[realLength + 1] = (byte)(cI_CRC>>8&0x00FF);
		outputFrame[realLength] = (byte)(cI_CRC&0x00FF);
		
		return outputFrame;
		
	}
}
