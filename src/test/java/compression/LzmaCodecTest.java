/*
 * Round-trips a short repeated text through both the byte-array and the stream form of LzmaCodec,
 * then captures what runDemo prints.
 */
package compression;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class LzmaCodecTest {

	@Test
	public void bothFramingsRoundTripAndDemoPrints() throws Exception {
		byte[] text = "brivalix brivalix brivalix brivalix brivalix".getBytes("UTF-8");
		byte[] packed = LzmaCodec.compress(text);
		// Bytes 5 to 12 of the packed form hold the original length, read here as a big-endian
		// long.
		assertEquals(text.length, java.nio.ByteBuffer.wrap(packed, 5, 8).getLong());
		assertArrayEquals(text, LzmaCodec.decompress(packed));

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		LzmaCodec.compressStream(new ByteArrayInputStream(text), stream);
		ByteArrayOutputStream back = new ByteArrayOutputStream();
		LzmaCodec.decompressStream(new ByteArrayInputStream(stream.toByteArray()), back);
		assertArrayEquals(text, back.toByteArray());

		PrintStream old = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures the demo's output, and System.out is restored in finally even if the demo
		// throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			LzmaCodec.runDemo(new String[0]);
		} finally {
			System.setOut(old);
		}
		String out = printed.toString("UTF-8");
		// The demo prints equal sizes before and after, 195, along with its sample sentence.
		assertTrue(out, out.contains("Inital size:195") && out.contains("final size:195") && out.contains("the lazy red dog"));
	}
}
