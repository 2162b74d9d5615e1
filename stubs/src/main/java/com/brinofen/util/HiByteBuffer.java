/* Stand-in for the framework's HiByteBuffer: a growing byte array; text is added in the default charset. */
package com.brinofen.util;

import java.io.ByteArrayOutputStream;

public class HiByteBuffer {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	public HiByteBuffer append(byte[] data) {
		bytes.write(data, 0, data.length);
		return this;
	}

	public HiByteBuffer append(String text) {
		return append(text.getBytes());
	}

	public byte[] getBytes() {
		return bytes.toByteArray();
	}

	public String toString() {
		return new String(getBytes());
	}
}
