/*
 * Checks CommStringUtils text conversions under Robolectric: reading a byte stream into a String
 * with the default or a named charset, and the strToUtf8/utf8ToStr round trip.
 */
package com.fenvoro.android.commonlib;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class CommStringUtilsTest {
    private static  CommStringUtils strUtil;
    @Before
    public void setUp() throws Exception {
    }

    @After
    public void tearDown() throws Exception {
    }

    @Test
    public void testInputStreamTOString() throws Exception {
        // Each byte becomes one ISO-8859-1 char, across several buffer reads.
        byte[] bytes = new byte[10000];
        for (int i = 0; i < bytes.length; i++) {
            // The cast wraps every 256, so the bytes cycle through all 256 values and index 255
            // holds 0xff (-1).
            bytes[i] = (byte) i;
        }
        String text = CommStringUtils.InputStreamTOString(new ByteArrayInputStream(bytes));
        Assert.assertEquals(bytes.length, text.length());
        Assert.assertEquals((char) 0xff, text.charAt(255));
        // The charset overload must join the three UTF-8 bytes of this character into a single
        // char.
        Assert.assertEquals("好", CommStringUtils.InputStreamTOString(
                new ByteArrayInputStream("好".getBytes("UTF-8")), "UTF-8"));
    }

    @Test
    public void testUtf8ToStr() throws Exception {
        // Only %XX%XX%XX hex escapes are decoded; any other % stays as text.
        String name = "灶 100% of the time";
        // Encoding then decoding must give back the input exactly, including the bare "% " that is
        // not an escape.
        Assert.assertEquals(name, CommStringUtils.utf8ToStr(CommStringUtils.strToUtf8(name)));
    }
}
