/*
 * Runs card jobs through ICCommon.doConfigTrans against the simulated card in the static
 * PbocCard.slot, reached over the SD, NFC, audio-reader and SIM paths that SeCommInfo's type
 * selects. Each test gets a fresh card in @Before, and the run helpers fill an ICTranInfo with a
 * type, phase and fixed date and time, then read results from ICCommon's getters and getTrxRslt,
 * which is 0 on success. Two-phase jobs reuse one ICCommon: phase 1 yields the ARQC and CDOL2,
 * phase 2 feeds back the issuer's answer. Tests that change static drivers or flags restore them
 * in finally.
 */
package com.icbc.mpay.iccard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;

import cn.com.cylalix.DovilaSDKLib.DovilaReader;
import cn.com.cylalix.DovilaSDKLib.DovilaSDK;

import com.icbc.mpay.seadpater.SeCommInfo;
import com.icbc.mpay.seadpater.sd.ISdCardAdapter;
import com.icbc.mpay.seadpater.sd.impl.ShadowEPSdCardAdapter;
import com.icbc.mpay.seadpater.sd.impl.TYSdCardAdapter;
import com.sd.driver.PbocCard;

import java.util.function.UnaryOperator;

import org.simalliance.openmobileapi.service.SmartcardService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The card jobs through ICCommon as the card service runs them, on the SD card in the slot and over the readers. */
@RunWith(RobolectricTestRunner.class)
public class ICCommonTest {

  @Before
  public void insertCard() {
    // The slot is static, so without a fresh card here balances and logs written by one test would
    // carry into the next.
    PbocCard.slot = new PbocCard();
  }

  private ICCommon run(ICCommon ic, int type, int phase) {
    ICTranInfo ti = new ICTranInfo();
    ti.m_TrxType = type;
    ti.m_TrxPhase = phase;
    ti.m_TrxDate = "241201";
    ti.m_TrxTime = "101010";
    return run(ic, ti);
  }

  private ICCommon run(ICCommon ic, ICTranInfo ti) {
    // Runs the job synchronously and returns the same ICCommon, so a test can call its getters
    // straight after.
    ic.doConfigTrans(ti, RuntimeEnvironment.getApplication());
    return ic;
  }

  private ICCommon sdCard() {
    SeCommInfo se = new SeCommInfo();
    // Type 1 with an empty path is the SD card path used by most tests here.
    se.setSeType(1);
    se.setSDPath("");
    return new ICCommon(se);
  }

  @Test
  public void cardInfo() {
    ICCommon ic = run(sdCard(), 29, 1);
    assertEquals(0, ic.getTrxRslt());
    assertEquals("6222021001001234567F", ic.getStrAppAccno());
    assertEquals("01", ic.getStrPanSeqNo());
    assertEquals("000000010000", ic.getStrECBalance());
    assertEquals("000000100000", ic.getStrECSTLimit());
    assertEquals("000000000000", ic.getStrECRT());
    assertEquals("301231", ic.getStrExpirationDate());
    assertEquals("0", ic.getCardLogo());
  }

  @Test
  public void tradeLog() {
    ICCommon ic = run(sdCard(), 22, 1);
    assertEquals(0, ic.getTrxRslt());
    // Three log entries are read, newest first: [0] dated 241105 and [2] dated 240115.
    assertEquals(3, ic.getLogNum());
    assertEquals("241105", ic.getStrLogTrxDate()[0]);
    assertEquals("000000005000", ic.getStrLogAuthAmt()[1]);
    assertEquals("240115", ic.getStrLogTrxDate()[2]);
  }

  /** Both phases of an EC load (23) or withdraw (24); the issuer's script sets the new balance. */
  private void ecTransfer(int type, String amount, String newBalance) {
    ICCommon ic = sdCard();
    ICTranInfo ti = new ICTranInfo();
    ti.m_TrxType = type;
    ti.m_TrxPhase = 1;
    ti.m_TrxDate = "241201";
    ti.m_TrxTime = "101010";
    ti.m_merchantName = "4943424320202020202020202020202020202020";
    ti.m_AuthAmt = amount;
    ti.m_OtherAmt = "000000000000";
    ti.m_RandomNum = "1A2B3C4D";
    run(ic, ti);
    assertEquals(0, ic.getTrxRslt());
    String arqc = ic.getStrARQC();
    // The ARQC from phase 1 is 8 bytes, 16 hex characters, and the issuer's ARPC and script MAC
    // are both built from it.
    assertEquals(16, arqc.length());

    // the issuer host answers with its ARPC and a PUT DATA of the new balance
    String header = "04DA9F790A";
    // The script command is the PUT DATA header, the 6-byte new balance and a MAC that
    // PbocCard.scriptMac derives from the header, ATC, ARQC and balance.
    String cmd = header + newBalance + PbocCard.scriptMac(header, ic.getStrATC(), arqc, newBalance);
    ti.m_TrxPhase = 2;
    ti.m_ARPC_RC = "3030";
    // A matching ARPC for the ARQC and response code 3030; wrongArpcIsRefused shows a made-up one
    // ends the job with -202.
    ti.m_ARPC = PbocCard.arpc(arqc, "3030");
    // Wraps the command as tag 86 inside template 72; the outer length adds 2 for the 86 tag and
    // its length byte, so a 15-byte command gives 7211860F followed by the command.
    ti.m_IssueRsc = "72" + String.format("%02X", cmd.length() / 2 + 2) + "86" + String.format("%02X", cmd.length() / 2) + cmd;
    // Phase 2 must send back the CDOL2 read in phase 1, on the same ICCommon.
    ti.m_cdol2 = ic.getStrCdol2();
    run(ic, ti);
    assertEquals(0, ic.getTrxRslt());
    ic.EndICService();

    // Fresh ICCommons on the same slot must see the script's balance and this job as the newest
    // log entry.
    assertEquals(newBalance, run(sdCard(), 29, 1).getStrECBalance());
    ICCommon log = run(sdCard(), 22, 1);
    assertEquals("241201", log.getStrLogTrxDate()[0]);
    assertEquals(amount, log.getStrLogAuthAmt()[0]);
  }

  @Test
  public void loadThenWithdraw() {
    // The slot keeps its state across both calls: 10000 plus 5000 gives 15000, then minus 3000
    // gives 12000, each written by the issuer script.
    ecTransfer(23, "000000005000", "000000015000");
    ecTransfer(24, "000000003000", "000000012000");
  }

  @Test
  public void wrongArpcIsRefused() {
    ICCommon ic = sdCard();
    ICTranInfo ti = new ICTranInfo();
    ti.m_TrxType = 23;
    ti.m_TrxPhase = 1;
    ti.m_TrxDate = "241201";
    ti.m_TrxTime = "101010";
    ti.m_AuthAmt = "000000005000";
    ti.m_OtherAmt = "000000000000";
    ti.m_RandomNum = "1A2B3C4D";
    run(ic, ti);
    ti.m_TrxPhase = 2;
    ti.m_ARPC_RC = "3030";
    ti.m_ARPC = "0102030405060708";
    ti.m_IssueRsc = "";
    ti.m_cdol2 = ic.getStrCdol2();
    run(ic, ti);
    assertEquals(-202, ic.getTrxRslt());
    // The refused job leaves the balance at the starting 000000010000.
    assertEquals("000000010000", run(sdCard(), 29, 1).getStrECBalance());
  }

  @Test
  public void noCardOrRefusingCard() {
    // An empty slot gives -103; a card marked blocked gives -105.
    PbocCard.slot = null;
    assertEquals(-103, run(sdCard(), 29, 1).getTrxRslt());
    PbocCard.slot = new PbocCard();
    PbocCard.slot.blocked = true;
    assertEquals(-105, run(sdCard(), 29, 1).getTrxRslt());
  }

  /** Without the EP driver's library the next vendor's driver reads the card; a closed TY card is no longer connected. */
  @Test
  public void sdCardDrivers() {
    // Marks the EP driver as missing so ICCommon must read the card through another driver on
    // /mnt/sdcard; finally resets the flag for the other tests.
    ShadowEPSdCardAdapter.installed = false;
    try {
      SeCommInfo se = new SeCommInfo();
      se.setSeType(1);
      se.setSDPath("/mnt/sdcard");
      assertEquals("301231", run(new ICCommon(se), 29, 1).getStrExpirationDate());
    } finally {
      ShadowEPSdCardAdapter.installed = true;
    }
    // After closeCard the singleton TY adapter must report no connection.
    ISdCardAdapter ty = TYSdCardAdapter.getInstance();
    assertTrue(ty.initcard("/mnt/sdcard"));
    ty.closeCard();
    assertFalse(ty.isCardConnected());
  }

  @Test
  public void cardInfoOverNfc() {
    Bundle extras = new Bundle();
    extras.putByteArray("histbytes", new byte[] {0x11, 0x22});
    // Tag has no public constructor, so the hidden createMockTag builds one with an ISO-DEP
    // technology and history bytes in its extras; type 4 sends the job over NFC.
    Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
        ReflectionHelpers.ClassParameter.from(byte[].class, new byte[] {1, 2, 3, 4}),
        ReflectionHelpers.ClassParameter.from(int[].class, new int[] {TagTechnology.ISO_DEP}),
        ReflectionHelpers.ClassParameter.from(Bundle[].class, new Bundle[] {extras}),
        ReflectionHelpers.ClassParameter.from(long.class, 0L));
    SeCommInfo se = new SeCommInfo();
    se.setSeType(4);
    se.setM_tag(tag);
    ICCommon ic = run(new ICCommon(se), 29, 1);
    assertEquals(0, ic.getTrxRslt());
    assertEquals("6222021001001234567F", ic.getStrAppAccno());
  }

  @Test
  public void cardInfoOverAudioReader() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
    UnaryOperator<byte[]> readerCard = DovilaReader.card;
    DovilaReader.card = apdu -> PbocCard.bytes(PbocCard.slot.apdu(PbocCard.hex(apdu)));
    try {
      SeCommInfo se = new SeCommInfo();
      se.setSeType(3);
      ICCommon ic = run(new ICCommon(se), 29, 1);
      assertEquals(0, ic.getTrxRslt());
      assertEquals("6222021001001234567F", ic.getStrAppAccno());
      assertEquals("000000010000", ic.getStrECBalance());
    } finally {
      DovilaReader.card = readerCard;
      DovilaSDK.handleHeadSet(context, false);
    }
  }

  /** A job on the SIM, off the main thread, where the smart-card service's binding arrives. */
  private ICCommon simCard(SmartcardService service) throws Exception {
    ComponentName name = new ComponentName("org.simalliance.openmobileapi.service", "SmartcardService");
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name, service);
    ICCommon ic = new ICCommon(new SeCommInfo(2, RuntimeEnvironment.getApplication(), ""));
    // The job runs on its own thread because the service binding is delivered on the main looper,
    // which this loop idles every 10 ms until the job ends.
    Thread job = new Thread(() -> run(ic, 29, 1));
    job.start();
    while (job.isAlive()) {
      shadowOf(Looper.getMainLooper()).idle();
      job.join(10);
    }
    return ic;
  }

  @Test
  public void cardInfoFromSim() throws Exception {
    ICCommon ic = simCard(new SmartcardService());
    assertEquals(0, ic.getTrxRslt());
    assertEquals("6222021001001234567F", ic.getStrAppAccno());
    assertEquals("000000010000", ic.getStrECBalance());
    assertEquals("301231", ic.getStrExpirationDate());
    // the job's end lets the service go
    assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
  }

  @Test
  public void noSimOrNoService() throws Exception {
    SmartcardService service = new SmartcardService();
    // A service without a SIM and a service that cannot be bound both must end the job with -104.
    service.sim = null;
    assertEquals(-104, simCard(service).getTrxRslt());
    shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("org.simalliance.openmobileapi.service.ISmartcardService");
    assertEquals(-104, simCard(new SmartcardService()).getTrxRslt());
  }
}
