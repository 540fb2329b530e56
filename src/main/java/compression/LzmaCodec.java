/*
 * The two framings are not interchangeable. The stream pair relies on an end marker, while the
 * array pair relies on the stored length. The array methods return null on an IOException, whereas
 * the stream methods print it and leave any partial output. runDemo round-trips a repeated
 * sentence through the stream pair and prints the sizes and the text.
 */
package compression;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Wraps the LZMA SDK encoder and decoder for two framings: a stream form with a 5-byte properties
 * header, and a byte-array form that adds an 8-byte length after that header.
 */
public class LzmaCodec {

	public static void decompressStream(InputStream inStream, OutputStream outStream) {
		DataInputStream inHelper = new DataInputStream(inStream);
		byte[] properties = new byte[5];
		
		try {
			// Reads the properties header that compressStream writes; the rest of the stream is
			// then compressed data.
			inHelper.read(properties);
			lzma.sdk.lzma.Decoder decoder = new lzma.sdk.lzma.Decoder();
			decoder.setDecoderProperties(properties);
			// An output size of -1 makes the decoder run until the end marker, which
			// compressStream enables through setEndMarkerMode(true).
			decoder.code(inStream, outStream, -1);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void runDemo(String[] args) {
		byte[] original = "the quick brown fox jumped over the lazy red dog the quick brown fox jumped over the lazy red dog the quick brown fox jumped over the lazy red dog the quick brown fox jumped over the lazy red dog".getBytes();
		
		ByteArrayInputStream inStream = new ByteArrayInputStream(original);
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		compressStream(inStream, outStream);
	
		byte[] compressed = outStream.toByteArray();
		
		System.out.println("Inital size:"+ original.length);
		System.out.println("Compressed size:"+ compressed.length);
		
		inStream = new ByteArrayInputStream(compressed);
		outStream = new ByteArrayOutputStream();
		decompressStream(inStream, outStream);
		
		byte[] finalDecompressed = outStream.toByteArray();
		String finalString = new String(finalDecompressed);
		System.out.println("final size:" + finalDecompressed.length);
		System.out.println(finalString);
	}
	
	public static byte[] compress(byte[] src) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(outStream);
		lzma.sdk.lzma.Encoder encoder = new lzma.sdk.lzma.Encoder();
		encoder.setAlgorithm(1);
		
		// 1 << 15 is 32768, passed to setDictionarySize, and 1 is passed to setAlgorithm; compressStream uses the same
		// settings, so keep the two in step.
		encoder.setDictionarySize(1 << 15);
						try {
							encoder.writeCoderProperties(outStream);
							// The length is written big-endian right after the 5 property bytes,
							// so the payload starts at offset 13; decompress reads it back with
							// ByteBuffer's default big-endian order.
							dos.writeLong(src.length);
							// No end marker is enabled here, so decoding depends on the stored
							// length.
							encoder.code(new ByteArrayInputStream(src), outStream, -1, -1 ,null);
						} catch (IOException e) {
							return null;
						}
		return outStream.toByteArray();
	}
	
	public static void compressStream(InputStream inStream, OutputStream outStream) {
		lzma.sdk.lzma.Encoder encoder = new lzma.sdk.lzma.Encoder();
		encoder.setAlgorithm(1);
		encoder.setDictionarySize(1 << 15);
		encoder.setEndMarkerMode(true);
		try {
			encoder.writeCoderProperties(outStream);
			encoder.code(inStream, outStream, -1, -1 ,null);
			// Flushing pushes out anything a buffered outStream is still holding.
			outStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static byte[] decompress(byte [] compressed) { 
		ByteBuffer buffer = ByteBuffer.wrap(compressed);
		
		byte[] props = new byte[5];
		buffer.get(props);
	
		// An input shorter than 13 bytes throws a BufferUnderflowException here, which is not
		// caught.
		long length = buffer.getLong();
		
		// Covers from the payload start to the end of the array; for a 40-byte input, that is
		// offset 13 and 27 bytes.
		ByteArrayInputStream inStream = new ByteArrayInputStream(buffer.array(), buffer.position(), buffer.capacity() - buffer.position());
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		
		lzma.sdk.lzma.Decoder decoder = new lzma.sdk.lzma.Decoder();
		decoder.setDecoderProperties(props);
		
		try {
			// The decoder is told the exact output size taken from the header, so it stops after
			// that many bytes.
			decoder.code(inStream, outStream, length);
			outStream.flush();
		} catch (IOException e) {
			return null;
		}
		return outStream.toByteArray();
	}
	
}
