/*
 * Defines the base every card channel shares: a port name, a driver, a fixed 300-byte receive
 * buffer, a status that starts at -1, and two-byte command constants. Subclasses supply the actual
 * exchange by implementing transceive.
 */
package card;

import com.sd.driver.SDDriverIO;

public abstract class AbstractCardChannel {

  /** 通道名称 */
  public String portName = null;

  /** 驱动 */
  public SDDriverIO driver;

  /** 准备发送的命令 */
  protected byte[] sendBuffer = null;

  /** 接受命令响应 */
  protected byte[] receiveBuffer = new byte[300];

  /** 发送接受状态 **/
  protected int lastStatus = -1;

  protected byte[] cmdInit1 = { (byte) 0x00, (byte) 0x01 };
  protected byte[] cmdInit2 = { (byte) 0x00, (byte) 0x02 };
  protected byte[] cmdInit3 = { (byte) 0x00, (byte) 0x03 };
  protected byte[] cmdSetup1 = { (byte) 0x01, (byte) 0x01 };
  protected byte[] cmdSetup2 = { (byte) 0x01, (byte) 0x02 };
  protected byte[] cmdSetup3 = { (byte) 0x01, (byte) 0x03 };
  protected byte[] cmdSetup4 = { (byte) 0x01, (byte) 0x04 };

  protected byte[] cmdEmpty = { (byte) 0x00 };

  /**
   * Static and mutable, so every channel shares this one array. Its bytes equal cmdSetup2, just as
   * cmdReadMode's bytes equal cmdSetup1.
   */
  public static byte[] cmdSelectAid = { (byte) 0x01, (byte) 0x02 };

  public static byte[] cmdReadMode = { (byte) 0x01, (byte) 0x01 };

  public AbstractCardChannel() {

  }

  /**
   * 发送接受数据
   */
  public abstract byte[] transceive(byte[] cmdApdu);

}
