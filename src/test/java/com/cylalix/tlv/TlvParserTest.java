/*
 * Unit tests of a TlvParser that knows the one-byte tags 9F and 01, where each record is a tag, a
 * one-byte length and that many value bytes.
 */
package com.cylalix.tlv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TlvParserTest {

	private final TlvParser parser = new TlvParser(new byte[]{(byte) 0x9F, 0x01});

	@Test
	public void parsesRecordsInTurn() {
		TlvRecord[] records = parser.parse(new byte[]{(byte) 0x9F, 2, 0x11, 0x22, 0x01, 1, 0x33});
		assertEquals(2, records.length);
		assertArrayEquals(new byte[]{0x11, 0x22}, records[0].getValue());
		assertArrayEquals(new byte[]{0x33}, records[1].getValue());
	}

	@Test
	public void stopsAtUnknownTagOrBadLength() {
		// Tag 05 is unknown, so parsing stops after the first record.
		assertEquals(1, parser.parse(new byte[]{0x01, 1, 0x33, 0x05, 1, 0x44}).length);
		// Length 5 runs past the one byte left, so the 9F record is dropped and the 01 record is
		// kept.
		TlvRecord[] records = parser.parse(new byte[]{0x01, 1, 0x33, (byte) 0x9F, 5, 0x44});
		assertEquals(1, records.length);
		assertArrayEquals(new byte[]{0x33}, records[0].getValue());
		// Empty input yields an empty array, not null.
		assertEquals(0, parser.parse(new byte[0]).length);
	}
}
