/*
 * Checks Base64 encoding in Codecs, including padding and a full byte-range round trip, and that
 * the encoded form of SerializedProperties is the Base64 of its plain form.
 */
package com.melrinex.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.melrinex.base.SerializedProperties;

import org.junit.Test;

public class CodecsTest {

    @Test
    public void encodesAndDecodesBase64() {
        assertEquals("TWFu", Codecs.encode("Man".getBytes()));
        // Two input bytes leave one padding character, and one byte leaves two.
        assertEquals("TWE=", Codecs.encode("Ma".getBytes()));
        assertEquals("TQ==", Codecs.encode("M".getBytes()));
        // All 256 byte values are used, so negative bytes must also round trip.
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) {
            all[i] = (byte) i;
        }
        assertArrayEquals(all, Codecs.decode(Codecs.encode(all)));
    }

    @Test
    public void serializedPropertiesEncodeThroughCodecs() {
        SerializedProperties data = new SerializedProperties();
        data.addValue("page", 3);
        assertEquals(data.serialize(false), new String(Codecs.decode(data.serialize(true))));
    }
}
