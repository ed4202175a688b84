/*
 * Wraps the DovilaApi audio link in static calls that share one set of flags. A static block sets
 * up the SDK once, on first use of the class. autoCheck probes the device on the headset jack at
 * speed codes 3 and 0 and records the outcome in the shared connected and autoCheckRunning flags.
 * transCommand sends nothing until that probe has finished and succeeded; it then keeps sending
 * follow-up requests while a reply ends with a continuation marker, and gathers the pieces into
 * the caller's buffer. handleHeadSet runs a headset task on a single-thread executor and blocks
 * for its result, or shuts that executor down and releases audio.
 */
package cn.com.cylalix.DovilaSDKLib;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Log;

import com.talbeno.cat.DovilaConfig.DovilaConfig;
import com.talbeno.cat.DovilaConfig.ModelConfig;
import com.cylalix.dovila.sdk.DovilaApi;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DovilaSDK
{

    /**
     * Speed code last accepted by DovilaApi: 3 at start-up, and afterwards whichever of 0 or 3
     * changeBaudrate last set successfully.
     */
    private static int baudrate;
    private static int sampleRate;
    private static boolean autoConfigEnabled;
    private static boolean sdkEnabled;
    private static int mode;
    /**
     * Guards initDovilaSDK so the DovilaApi setup runs only once.
     */
    private static boolean initialized;
    /**
     * Set by autoCheck to the probe result and read by transCommand, which returns -15 while it is
     * false; protected, so classes in this package can also read or change it.
     */
    protected static boolean connected;
    /**
     * True while autoCheck is between its headset test and a return; transCommand answers -14
     * during that time.
     */
    private static boolean autoCheckRunning;
    /**
     * Single-thread pool for the headset task in handleHeadSet; shut down when that method is
     * called with false, and rebuilt on its next call with true.
     */
    private static ExecutorService executor;

    /**
     * Runs once, on first use of the class. Logging is switched on before initDovilaSDK runs, so
     * DovilaApi.setDebugMode is called ahead of DovilaApi.initSDK.
     */
    static
    {
        autoConfigEnabled = true;
        sdkEnabled = true;
        mode = 0;
        initialized = false;
        autoCheckRunning = false;
        executor = Executors.newFixedThreadPool(1);
        setLogEnabled(true);
        initDovilaSDK();
    }

    private static void initDovilaSDK()
    {
        DebugLog.logDebug("DovilaSDKInterface", "Call DovilaSDKInterface.initDovilaSDK().");
        if (initialized)
        {
            return;
        }

        // Starts at speed code 3 with 44100 Hz sampling; autoCheck may switch the speed code
        // later.
        baudrate = 3;
        sampleRate = 44100;
        DovilaApi.initSDK(baudrate, sampleRate);
        DovilaApi.setCmdPrefix(true);
        DovilaApi.setDebugMode(true);
        DovilaApi.setPlaybackMode(mode);
        DebugLog.logDebug("DovilaSDKInterface", "initDovilaSDK() finished.");
        initialized = true;
    }

    public static void setLogEnabled(boolean isEnable)
    {
        if (isEnable)
        {
            DovilaApi.setDebugMode(true);
            DebugLog.enableLogging();
        } else
        {
            DovilaApi.setDebugMode(false);
            DebugLog.disableLogging();
        }
    }

    /**
     * Returns 1000 when sdkEnabled is false. Returns 1001 when no wired headset is plugged in or
     * every probe fails, and 1002 once a probe gets a reply whose last two bytes are -112 and 0.
     * The speed codes it tries depend on the stored configs: with neither config it tries 3 then
     * 0, with the code-3 config only 3, otherwise only 0. Each try switches speed, applies the
     * config, sets a 1000 timeout and sends the fixed five-byte check command.
     */
    static int autoCheck(Context context)
            throws IOException, ParserConfigurationException, SAXException
    {
        int state = 1000;
        if (!sdkEnabled)
        {
            state = 1000;
            return state;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (!am.isWiredHeadsetOn())
        {
            state = 1001;
            return state;
        }
        DebugLog.logDebug("DovilaSDKInterface", "Call DovilaSDKInterface.autoCheck().");
        // Marks the probe as running, so transCommand rejects calls with -14 until a return below
        // clears the flag.
        autoCheckRunning = true;
        byte[] checkCmd = {-16, -61, 0, 0, 0};
        byte[] res = new byte[260];
        ModelConfig modelConfig3675 = DovilaConfig.loadConfig(0, context);
        ModelConfig modelConfig14700 = DovilaConfig.loadConfig(3, context);
        // No stored config for either speed: probe code 3 (logged as 14700) first, then fall back
        // to code 0 (logged as 3675).
        if (modelConfig3675 == null && modelConfig14700 == null)
        {
            if (!changeBaudrate(3))
            {
                autoCheckRunning = false;
                connected = false;
                state = 1001;
                return state;
            }
            autoConfig(3, context);
            DovilaApi.setTimeOut(1000);
            int n = DovilaApi.transceive(checkCmd, checkCmd.length, res);
            // A reply counts only if it has at least two bytes; n >= 2 keeps res[n - 2] in range.
            if (n >= 2 && res[n - 1] == 0 && res[n - 2] == -112)
            {
                DebugLog.logDebug("DovilaSDKInterface", "autoCheck() success. Current baudrate = 14700.");
                autoCheckRunning = false;
                connected = true;
                state = 1002;
                return state;
            }
            if (!changeBaudrate(0))
            {
                autoCheckRunning = false;
                connected = false;
                state = 1001;
                return state;
            }
            autoConfig(0, context);
            DovilaApi.setTimeOut(1000);
            n = DovilaApi.transceive(checkCmd, checkCmd.length, res);
            if (n >= 2 && res[n - 1] == 0 && res[n - 2] == -112)
            {
                DebugLog.logDebug("DovilaSDKInterface", "autoCheck() success. Current baudrate = 3675.");
                autoCheckRunning = false;
                connected = true;
                state = 1002;
                return state;
            }
            DebugLog.logError("DovilaSDKInterface", "autoCheck() failed. Current baudrate = 3675.");
            autoCheckRunning = false;
            connected = false;
            state = 1001;
            return state;
        }
        // When both configs exist, the code-3 config is used. A failed reply here falls through to
        // the shared failure exit at the end, without trying code 0.
        if (modelConfig14700 != null)
        {
            if (!changeBaudrate(3))
            {
                autoCheckRunning = false;
                connected = false;
                state = 1001;
                return state;
            }
            autoConfig(3, context);
            DovilaApi.setTimeOut(1000);
            int n = DovilaApi.transceive(checkCmd, checkCmd.length, res);
            if (n >= 2 && res[n - 1] == 0 && res[n - 2] == -112)
            {
                DebugLog.logDebug("DovilaSDKInterface", "autoCheck() success. Current baudrate = 14700.");
                autoCheckRunning = false;
                connected = true;
                state = 1002;
                return state;
            }
        } else if (modelConfig3675 != null)
        {
            if (!changeBaudrate(0))
            {
                autoCheckRunning = false;
                connected = false;
                state = 1001;
                return state;
            }
            autoConfig(0, context);
            DovilaApi.setTimeOut(1000);
            int n = DovilaApi.transceive(checkCmd, checkCmd.length, res);
            if (n >= 2 && res[n - 1] == 0 && res[n - 2] == -112)
            {
                DebugLog.logDebug("DovilaSDKInterface", "autoCheck() success. Current baudrate = 3675.");
                autoCheckRunning = false;
                connected = true;
                state = 1002;
                return state;
            }
            DebugLog.logError("DovilaSDKInterface", "autoCheck() failed. Current baudrate = 3675.");
            autoCheckRunning = false;
            connected = false;
            state = 1001;
            return state;
        }
        autoCheckRunning = false;
        connected = false;
        state = 1001;
        return state;
    }

    /**
     * Accepts only codes 0 and 3. The stored baudrate changes only after DovilaApi reports
     * success, so a failed switch keeps the old value.
     */
    private static boolean changeBaudrate(int nBaudrate)
    {
        boolean result = false;
        DebugLog.logDebug("DovilaSDKInterface", "Call DovilaSDKInterface.changeBaudrate(int)");
        if (nBaudrate == 0 || nBaudrate == 3)
        {
            if (DovilaApi.changeBaudrate(nBaudrate))
            {
                DebugLog.logDebug("DovilaSDKInterface", "Change baudrate success.");
                baudrate = nBaudrate;
                result = true;
            } else
            {
                DebugLog.logError("DovilaSDKInterface", "Change baudrate failed.");
            }
        } else
        {
            DebugLog.logError("DovilaSDKInterface", "Wrong baudrate.");
        }
        return result;
    }

    /**
     * With isBegin true, raises music volume to its maximum, submits a HeadsetCheckTask and blocks
     * on Future.get until the task finishes, then returns its Boolean; an exception inside the
     * task arrives as ExecutionException. With false, stops the executor, releases audio through
     * DovilaApi.uninitAudio and returns true.
     */
    public static boolean handleHeadSet(Context context, boolean isBegin)
            throws InterruptedException, ExecutionException
    {
        boolean result;
        DebugLog.logDebug("DovilaSDKInterface", "handleHeadSet to " + isBegin);
        if (isBegin)
        {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
            DebugLog.logDebug("DovilaSDKInterface", "Set music volumn to max.");

            // An earlier call with isBegin false leaves the pool shut down, and submit would then
            // be rejected, so a fresh pool is made.
            if (executor.isShutdown())
            {
                executor = Executors.newFixedThreadPool(1);
            }

            // Looper.prepare throws if the thread already has a Looper, hence the check.
            if (Looper.myLooper() == null)
            {
                Looper.prepare();
            }

            Future future = executor.submit(new HeadsetCheckTask(context));
            if (((Boolean) future.get()).booleanValue())
            {
                DebugLog.logError("DovilaSDKInterface", "handleHeadSet() success.");
                result = true;
            } else
            {
                DebugLog.logError("DovilaSDKInterface", "handleHeadSet() failed.");
                result = false;
            }
        } else
        {

            executor.shutdownNow();
            DovilaApi.uninitAudio();
            result = true;
        }
        return result;
    }


    /**
     * Returns the number of bytes written into res, or a code of 0 or below. The codes are -14
     * while autoCheck runs, -15 when not connected, -11 for a cmd shorter than 5 bytes, -12 for a
     * res shorter than 250 bytes and -13 for a cmdLen outside 1..cmd.length. Any value of 0 or
     * below from DovilaApi.transceive is passed through as is.
     */
    public static int transCommand(byte[] cmd, int cmdLen, byte[] res)
    {
        int result;
        DebugLog.logDebug("DovilaSDKInterface", "Call DovilaSDKInterface.transCommand(byte[], int, byte[])");

        if (autoCheckRunning)
        {
            result = -14;
            return result;
        }
        if (!connected)
        {
            result = -15;
            return result;
        }

        if (cmd == null || cmd.length < 5)
        {
            DebugLog.logError("DovilaSDKInterface", "cmd is null, or too short.");
            result = -11;
            return result;
        }

        if (res == null || res.length < (255 - 5))
        {
            DebugLog.logError("DovilaSDKInterface", "res is null, or too short.");
            result = -12;
            return result;
        }

        if (cmdLen <= 0 || cmdLen > cmd.length)
        {
            DebugLog.logError("DovilaSDKInterface", "cmdLen is less than 0, or larger than length of cmd.");
            result = -13;
            return result;
        }

        // localCmd starts as the caller's command and is replaced by each follow-up request;
        // offset counts the bytes already stored in res.
        byte[] localCmd = cmd;
        int localCmdLen = cmdLen;
        int offset = 0;
        int readLen;

        // Each pass sends one command and reads up to 300 bytes. A reply ending in 0x88 0x81
        // carries two length bytes just before that marker and asks for another round; any other
        // reply ends the loop.
        while (true)
        {
            // A new buffer on each pass, so a short reply never shows bytes left over from an
            // earlier one.
            byte[] buffer = new byte[300];
            readLen = DovilaApi.transceive(localCmd, localCmdLen, buffer);

            Log.d("DovilaSDKInterface", "complete Dovila Api transCommand...");

            if (readLen <= 0)
            {
                result = readLen;
                return result;
            }

            // Check 88 81.
            if (readLen > buffer.length)
            {
                // Clamp so the indexing below stays inside the 300-byte buffer if transceive
                // reports more bytes than it holds.
                readLen = buffer.length;
            }

            if (readLen < 4 || buffer[readLen - 2] != (byte) 0x88 || buffer[readLen - 1] != (byte) 0x81)
            {
                // Result is expected.
                int copyLen = Math.min(readLen, res.length - offset);
                System.arraycopy(buffer, 0, res, offset, copyLen);
                result = copyLen + offset;
                break;
            }

            // Data LenHi LenLo 88 81
            byte resCmd;

            // The payload excludes the two length bytes and the two marker bytes. Example: readLen
            // 100 ending 01 23 88 81 gives receivedLen 96 and expectLen 0x0123 = 291.
            int receivedLen = readLen - 4;
            int expectLen = ((buffer[readLen - 4] & 0xff) << 8) | (buffer[readLen - 3] & 0xff);

            // expectLen is built from two masked bytes, so it lies in 0..65535 and the two
            // branches cover every case; each path either breaks or sets a new command.
            if (expectLen > 0)
            {
                // More data to fetch, not finished yet.
                int left = offset + receivedLen - res.length;

                // left < 0 means the whole payload fits in res after offset. Example: offset 0,
                // receivedLen 96 and res length 250 give left -154.
                if (left < 0)
                {
                    // The start part. Filter the 88 81.
                    System.arraycopy(buffer, 0, res, offset, receivedLen);
                    offset += receivedLen;
                    resCmd = (byte) 0x80;

                    // Follow-up request; the cast keeps only the low byte of expectLen, so 0x0123
                    // is sent as 0x23.
                    localCmd = new byte[]{(byte) 0xF0, resCmd, 0x00, 0x00, (byte) expectLen};
                    localCmdLen = localCmd.length;

                } else
                {
                    // The end part. Filter the 88 81 before put into res. Left part is lost and unsolved.
                    int copyLen = Math.min(receivedLen, res.length - offset);
                    System.arraycopy(buffer, 0, res, offset, copyLen);
                    result = copyLen + offset;
                    break;
                }
            } else if (expectLen == 0)
            {
                // Return part of the result.
                int left = offset + receivedLen - res.length;

                if (left < 0)
                {
                    // Filter the 88 81 and return.
                    System.arraycopy(buffer, 0, res, offset, receivedLen);
                    result = receivedLen + offset;
                    break;
                } else
                {
                    // Fill what is left of res; the part that does not fit is lost.
                    int copyLen = Math.min(receivedLen, res.length - offset);
                    System.arraycopy(buffer, 0, res, offset, copyLen);
                    result = copyLen + offset;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Applies the stored config for the given speed code only when autoConfigEnabled is set; the
     * static block sets it to true.
     */
    private static void autoConfig(int baudrate, Context context)
            throws IOException, ParserConfigurationException, SAXException
    {
        if (autoConfigEnabled)
        {
            DebugLog.logDebug("DovilaSDKInterface", "Call DovilaSDKInterface.autoConfig(int).");
            DovilaConfig.autoConfig(baudrate, context);
        }
    }

    /**
     * Returns false and logs when DovilaApi.setCmdPrefix throws, true otherwise; initDovilaSDK
     * already turned the prefix on.
     */
    public static boolean setCmdPrefix(boolean addF0Prefix)
    {
        boolean success;

        try
        {
            DovilaApi.setCmdPrefix(addF0Prefix);
        } catch (Exception e)
        {
            e.printStackTrace();
            DebugLog.logError("DovilaSDKInterface", "Fail: Fail to setCmdPrefix! ==> DovilaSDKInterface.setCmdPrefix(...)");
            success = false;
            return success;
        }

        DebugLog.logVerbose("DovilaSDKInterface", "Success: Set CmdPrefix to " + addF0Prefix);
        success = true;
        return success;
    }

    public static void release()
    {
        DovilaApi.initAudio();
    }

    public static void close()
    {
        DovilaApi.uninitAudio();
    }
}
