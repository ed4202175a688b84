// Stand-in for a contactless PBOC card held to the NFC reader: a Robolectric shadow of IsoDep
// whose transceive is answered by the simulated card in the field (com.sd.driver.PbocCard.field).
package android.nfc.tech;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.os.Bundle;

import com.sd.driver.PbocCard;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(IsoDep.class)
public class ShadowIsoDep extends org.robolectric.shadows.ShadowIsoDep {
  private Tag tag;

  @Implementation
  @Override
  protected void __constructor__(Tag tag) {
    super.__constructor__(tag);
    this.tag = tag;
  }

  /** The historical bytes the tag was discovered with, as the platform's IsoDep reads them. */
  @Implementation
  protected byte[] getHistoricalBytes() {
    Bundle extras = tag.getTechExtras(TagTechnology.ISO_DEP);
    return extras == null ? null : extras.getByteArray("histbytes");
  }

  @Implementation
  @Override
  protected byte[] transceive(byte[] data) throws IOException {
    // Answers without connect() being called, unlike Android's IsoDep, which throws
    // IllegalStateException.
    PbocCard card = PbocCard.field;
    if (card == null) {
      throw new TagLostException();
    }
    return PbocCard.bytes(card.apdu(PbocCard.hex(data)));
  }
}
