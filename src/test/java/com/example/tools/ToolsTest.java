/*
 * Unit tests for JsonUtils.stringToJSON and both StreamTools.readStream overloads. They use a
 * ByteArrayInputStream subclass that records close instead of closing.
 */
package com.example.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ToolsTest {

    /** Remembers whether close was called. */
    private static class Input extends ByteArrayInputStream {
        boolean closed;

        Input(byte[] bytes) {
            super(bytes);
        }

        @Override
        public void close() throws IOException {
            // Only records the call, so the test can see whether readStream closed the stream.
            closed = true;
        }
    }

    @Test
    public void stringToJSONIndentsNestsAndDropsSlashes() {
        // Output uses a tab per level, a space after each colon and a newline after each comma.
        assertEquals("{\n\t\"a\": 1,\n\t\"b\": 2\n}", JsonUtils.stringToJSON("{\"a\":1,\"b\":2}"));
        assertEquals("{\n\t\"a\": []\n}", JsonUtils.stringToJSON("{\"a\":[]}"));
        // The slash before the colon inside the string value is dropped, and that colon also gains
        // a following space.
        assertEquals("[\n\t{\n\t\t\"u\": \"a: b\"\n\t}\n]", JsonUtils.stringToJSON("[{\"u\":\"a/:b\"}]"));
    }

    @Test
    public void readStreamDecodesUtf8AndLeavesStreamOpen() throws IOException {
        Input input = new Input("发送成功".getBytes(StandardCharsets.UTF_8));
        assertEquals("发送成功", StreamTools.readStream(input));
        assertFalse(input.closed);
    }

    @Test
    public void readStreamWithCharsetDecodesWholeCharactersAndCloses() throws IOException {
        // One ASCII byte first, so a two-byte character is split at the 1024-byte read.
        StringBuilder text = new StringBuilder("a");
        for (int i = 0; i < 600; i++) {
            text.append("头");
        }
        // GBK encodes each 头 in two bytes, so the input is 1 + 600 × 2 = 1201 bytes, and the
        // 1024th byte is the first half of the 512th 头.
        Input input = new Input(text.toString().getBytes("GBK"));
        assertEquals(text.toString(), StreamTools.readStream(input, "GBK"));
        assertTrue(input.closed);
    }

    @Test(expected = UnsupportedEncodingException.class)
    public void readStreamWithUnknownCharsetThrows() throws IOException {
        // Even a one-byte input fails when the charset name is unknown.
        StreamTools.readStream(new Input(new byte[]{1}), "no-such-charset");
    }
}
