package com.solsatra.android.GAND.GloftGC20.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Byte conversions for AesCipher: a key string to its bytes, cipher bytes to Base64 text.
 */
final class ByteCodec
{
	static byte[] toBytes(String s)
	{
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	static byte[] encode(byte[] data)
	{
		return Base64.getEncoder().encode(data);
	}
}
