// Stand-in for the Bluetooth card reader at the far end of the serial (RFCOMM) link, with the card
// in it: a device outside this program. A Robolectric shadow of BluetoothSocket: when the program
// connects a socket, the reader in range takes the far end of Robolectric's piped streams (what the
// program writes, what it reads), or refuses when none is in range. It is one of the two kinds the
// program speaks to: the generic CCID-over-serial reader (a 10-byte header 6F or 80 with the length,
// then the data) or the Vanstone one (55 AA, length, body, CRC-16). It answers the reader's own
// commands (power on with the card's ATR, card state, name) and passes each APDU to its simulated
// PBOC card (com.sd.driver.PbocCard), which computes the reply. Until it holds a whole command, it moves
// Robolectric's clock at half the real pace, so that the program's busy-waits time out. Its nested
// shadow of BluetoothDevice gives a new socket for each createRfcommSocketToServiceRecord, as a phone does.
package com.icbc.mpay.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;

import com.icbc.mpay.driver.ProtocolUtils;
import com.icbc.mpay.driver.VanstoneReader;
import com.sd.driver.PbocCard;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

@Implements(BluetoothSocket.class)
public class BluetoothCardReader extends ShadowBluetoothSocket {
  public enum Kind { CCID, VANSTONE }

  /** The reader in range, chosen by the run; null: none, and a connection is refused. */
  public static volatile Kind inRange;
  /** The card in the reader; null when none is. */
  public static volatile PbocCard card;
  /** The reader drops the link after answering this many more commands; negative: never. */
  public static volatile int dropAfter = -1;

  private static volatile boolean busy;
  private static ScheduledExecutorService clock;

  @Implementation
  @Override
  protected void connect() throws IOException {
    final Kind kind = inRange;
    if (kind == null) {
      throw new IOException("connection refused");
    }
    super.connect();
    Thread link = new Thread(() -> serve(kind), "bluetooth card reader");
    link.setDaemon(true);
    link.start();
    synchronized (BluetoothCardReader.class) {
      if (clock == null) {
        clock = Executors.newSingleThreadScheduledExecutor(task -> {
          Thread t = new Thread(task, "bluetooth clock");
          t.setDaemon(true);
          return t;
        });
        clock.scheduleWithFixedDelay(() -> {
          if (inRange != null && !busy) {
            SystemClock.sleep(5);
          }
        }, 10, 10, TimeUnit.MILLISECONDS);
      }
    }
  }

  private void serve(Kind kind) {
    InputStream in = getOutputStreamSink();
    OutputStream out = getInputStreamFeeder();
    try {
      while (isConnected() && dropAfter != 0) {
        if (in.available() == 0) {
          Thread.sleep(5);
          continue;
        }
        byte[] answer = kind == Kind.CCID ? ccid(in) : vanstone(in);
        if (answer != null) {
          out.write(answer);
          out.flush();
          if (dropAfter > 0) {
            dropAfter--;
          }
        }
        busy = false;
      }
      out.close();
    } catch (IOException | InterruptedException e) {
      // the program closed its end
    } finally {
      busy = false;
    }
  }

  /** 6F, length (2 bytes, low first), 7 zeros, command; answered by 80, length (4 bytes), 5 zeros, reply. */
  private static byte[] ccid(InputStream in) throws IOException {
    byte[] head = read(in, 10);
    if (head[0] != 0x6F) {
      return null;
    }
    String command = PbocCard.hex(read(in, (head[1] & 0xFF) | (head[2] & 0xFF) << 8));
    busy = true;
    String reply = command.equals("FEFEFEFE00") ? (card == null ? "3B6000" : PbocCard.ATR) + "9000"
        : command.equals("FE01010300") ? PbocCard.hex("CCID BLUETOOTH READER".getBytes()) + "9000"
        : card == null ? "6A82" : card.apdu(command);
    byte[] data = PbocCard.bytes(reply);
    byte[] answer = new byte[10 + data.length];
    answer[0] = (byte) 0x80;
    answer[1] = (byte) data.length;
    answer[2] = (byte) (data.length >> 8);
    System.arraycopy(data, 0, answer, 10, data.length);
    return answer;
  }

  /** 55 AA, body length (low first), body (FE commands after FF 70 25 7B and their length), CRC-16 (low first). */
  private static byte[] vanstone(InputStream in) throws IOException {
    if (read(in, 1)[0] != 0x55 || read(in, 1)[0] != (byte) 0xAA) {
      return null;
    }
    byte[] length = read(in, 2);
    byte[] body = read(in, (length[0] & 0xFF) | (length[1] & 0xFF) << 8);
    byte[] crc = read(in, 2);
    busy = true;
    if (crc16(body) != ((crc[0] & 0xFF) | (crc[1] & 0xFF) << 8)) {
      return null;
    }
    String reply = VanstoneReader.answer(card, PbocCard.hex(body));
    byte[] data = PbocCard.bytes(reply);
    int sum = crc16(data);
    byte[] answer = new byte[6 + data.length];
    answer[0] = 0x55;
    answer[1] = (byte) 0xAA;
    answer[2] = (byte) data.length;
    answer[3] = (byte) (data.length >> 8);
    System.arraycopy(data, 0, answer, 4, data.length);
    answer[4 + data.length] = (byte) sum;
    answer[5 + data.length] = (byte) (sum >> 8);
    return answer;
  }

  private static int crc16(byte[] b) {
    int[] values = new int[b.length];
    for (int i = 0; i < b.length; i++) {
      values[i] = b[i] & 0xFF;
    }
    return ProtocolUtils.crc16(values);
  }

  private static byte[] read(InputStream in, int n) throws IOException {
    byte[] b = new byte[n];
    for (int i = 0, r; i < n; i += r) {
      if ((r = in.read(b, i, n - i)) < 0) {
        throw new IOException("closed");
      }
    }
    return b;
  }

  /** A remote device: each RFCOMM socket to it is a new one. */
  @Implements(BluetoothDevice.class)
  public static class Device extends ShadowBluetoothDevice {
    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
      // The UUID is ignored. Android's BluetoothDevice uses it to look up the service when the
      // socket connects.
      return Shadow.newInstanceOf(BluetoothSocket.class);
    }
  }
}
