/*
 * Static helpers for hex, binary and byte conversion and a CRC-16, plus one instance method that
 * queues recorded sample blocks on an AudioRecorder. The conversions work on strings: hexToBytes
 * and hexToByte go through the binary-digit string from hexToBinary and binaryToInt, while
 * parseHexBytes parses each hex pair directly. These byte paths give different results for high
 * values, as traced at each method.
 */
package com.icbc.mpay.driver;

public class ProtocolUtils {

    final AudioRecorder audio;

    /**
     * The same reflected CRC-16 as the Bluetooth frame checksum (polynomial 0x8408, start 0xFFFF,
     * complemented), with one byte value per int; only the low eight bits of each value are used.
     */
    public static int crc16(int[] bytes)
    {
        int crc = 0xFFFF;
        for (int j = 0; j < bytes.length; j++)
        {
            int i = bytes[j];
            for (int n = 0; n < 8; ++n)
            {
                if (((crc ^ i) & 1) != 0)
                {
                    crc = 0x8408 ^ (crc >> 1);
                }
                else
                {
                    crc = crc >> 1;
                }
                i = i >> 1;
            }
        }
        crc = ~crc & 0xFFFF;
        return crc;
    }

    /**
     * Odd-length hex gets a leading zero, so 5 gives 05 and 261 gives 0105; negative input gives
     * eight digits.
     */
    public static String toHex(int d)
    {
        String ret = Integer.toHexString(d);
        if (ret.length() % 2 == 1) ret = "0" + ret;
        return ret.toUpperCase();
    }

    public static String hexToBinary(String hex)
    {
        String bin = "";
        String binFragment = "";
        String upperHex = hex.toUpperCase();

        int iHex;
        int i;

        i = upperHex.length();

        // Each hex digit maps to four bits; any other character adds nothing and shifts the later
        // bits forward, so G1 gives 0001.
        for (int j = 0; j < i; j++) {
            iHex = upperHex.charAt(j);

            switch (iHex) {
                case '0':
                    binFragment = "0000";
                    break;
                case '1':
                    binFragment = "0001";
                    break;
                case '2':
                    binFragment = "0010";
                    break;
                case '3':
                    binFragment = "0011";
                    break;
                case '4':
                    binFragment = "0100";
                    break;
                case '5':
                    binFragment = "0101";
                    break;
                case '6':
                    binFragment = "0110";
                    break;
                case '7':
                    binFragment = "0111";
                    break;
                case '8':
                    binFragment = "1000";
                    break;
                case '9':
                    binFragment = "1001";
                    break;
                case 'A':
                    binFragment = "1010";
                    break;
                case 'B':
                    binFragment = "1011";
                    break;
                case 'C':
                    binFragment = "1100";
                    break;
                case 'D':
                    binFragment = "1101";
                    break;
                case 'E':
                    binFragment = "1110";
                    break;
                case 'F':
                    binFragment = "1111";
                    break;
                default:
                    binFragment = "";
                    break;
            }

            bin = bin + binFragment;
        }
        return bin;
    }

    /**
     * Pads with zeros up to length, and substring keeps only the leftmost length characters of
     * longer input: padLeft("123", 2) gives 12.
     */
    public static String padLeft(String str, int length)
    {
        String tmp = "";

        for (int i = 0; i < (length - str.length()); i++)
        {
            tmp = "0" + tmp;
        }

        return (tmp + str).substring(0, length);
    }

    public static String bytesToChars(byte[] arr)
    {
        String result = "";
        for (byte b : arr)
        {
            // Each byte is widened with its sign, so byte -1 becomes char FFFF rather than 00FF.
            result += (char) b;
        }
        return result;
    }

    public static int binaryToInt(String bin)
    {
        int end = bin.length();
        int result = 0;
        int num;
        // Weights digits from the right end, so 101 gives 5; a character other than 0 or 1 adds
        // its offset from '0' times its weight.
        for (int i = end; i > 0; i--) {
            num = bin.charAt(i - 1) - '0';
            result += (num * Math.pow(2, end - i));
        }
        return result;
    }

    public static byte[] hexToBytes(String hexBytes)
    {
        byte[] bytes = new byte[hexBytes.length() / 2];
        int binByteSize = 8;
        String binaryHexBytes = hexToBinary(hexBytes);
        // Each 8-bit group is read as sign and magnitude: bits two to eight give the value and a
        // leading 1 negates it, so 81 gives -1 and FF gives -127; a trailing odd digit is ignored.
        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = (byte) binaryToInt(binaryHexBytes.substring(i * binByteSize + 1, (i + 1) * binByteSize));
            if (binaryHexBytes.charAt(i * binByteSize) == '1')
            {
                bytes[i] = (byte) (0 - bytes[i]);
            }
        }
        return bytes;
    }

    public static byte hexToByte(String hex)
    {
        // Takes the first eight bits as 0 to 255 and casts them, so FF gives -1 here, unlike
        // hexToBytes; input under two digits throws.
        return (byte) binaryToInt(hexToBinary(hex).substring(0, 8));
    }

    public static final byte[] parseHexBytes(String hexBytes)
    {
        // Odd length is rejected. Each pair is parsed in base 16 and cast, so 55AA gives 0x55 and
        // -86, and a non-hex pair throws NumberFormatException.
        if ((hexBytes.length() % 2) != 0) throw new IllegalArgumentException();
        char[] chars = hexBytes.toCharArray();
        byte[] result = new byte[hexBytes.length() / 2];
        int index = 0;
        int len = hexBytes.length();
        for (int i = 0; i < len; ++i) {
            String hex = "" + chars[i] + chars[++i];
            Integer value = Integer.parseInt(hex, 16) & 255;
            Byte objs = new Integer(value).byteValue();
            result[index++] = objs.byteValue();
        }
        return result;
    }

    public void enqueue(short[] samples)
    {
        // 接收到短截录音，入队
        synchronized (audio.sampleQueue)
        {
            audio.sampleQueue.add(samples);
        }
    }

    ProtocolUtils(AudioRecorder audio)
    {
        this.audio = audio;
    }

}
