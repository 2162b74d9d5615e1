/*
 * Static helpers for the CAP channel: an SHA-1 digest given as hex text, SHA1withRSA signing,
 * Base64 through commons-codec, and zlib-format compression and expansion with Deflater and
 * Inflater.
 */
package com.brinofen.cap.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

/**
 * Digest, signature, Base64 and compression helpers of the CAP channel.
 */
public class SecureUtil {

	/** The SHA-1 digest of data in encoding, as lower-case hex text bytes. */
	public static byte[] sha1X16(String data, String encoding) throws IOException {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			// The hex text is encoded again with the same charset. For an ASCII-compatible
			// encoding such as GBK the result is 40 bytes, not the 20-byte raw digest.
			return Hex.encodeHexString(md.digest(data.getBytes(encoding))).getBytes(encoding);
		} catch (java.security.NoSuchAlgorithmException e) {
			// The checked missing-algorithm exception is rethrown as the method's declared
			// IOException.
			throw new IOException(e);
		}
	}

	/** SHA1withRSA over data with the private key. */
	public static byte[] signBySoft(PrivateKey privateKey, byte[] data) throws Exception {
		Signature st = Signature.getInstance("SHA1withRSA");
		st.initSign(privateKey);
		st.update(data);
		return st.sign();
	}

	public static byte[] base64Encode(byte[] data) {
		return Base64.encodeBase64(data);
	}

	public static byte[] base64Decode(byte[] data) {
		return Base64.decodeBase64(data);
	}

	public static byte[] deflater(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		// finish() must come before the loop. Without it the deflater keeps waiting for more
		// input, finished() never turns true and the loop never ends.
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			// Each pass writes as many bytes as deflate filled, from zero up to the full 4096-byte
			// buffer.
			out.write(buf, 0, deflater.deflate(buf));
		}
		// end() frees the native zlib memory at once instead of leaving it to garbage collection.
		deflater.end();
		return out.toByteArray();
	}

	public static byte[] inflater(byte[] data) throws IOException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// No output while the inflater needs more input means the data stopped before its
				// end marker. Without this check the loop would spin forever on truncated data.
				if (n == 0 && inflater.needsInput()) {
					throw new IOException("truncated compressed data");
				}
				out.write(buf, 0, n);
			}
		} catch (DataFormatException e) {
			throw new IOException(e);
		} finally {
			// Runs on success and on error, so the native memory is freed on both paths.
			inflater.end();
		}
		return out.toByteArray();
	}
}
