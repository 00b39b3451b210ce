/*
 * Signs a payload with a DSA private key and later splits and verifies such signed data. signBytes
 * builds the Base64 signature text, one zero byte, then the payload. extractBytes finds the first
 * zero byte, decodes the text before it and checks it against the bytes after it with a public
 * key. Both sides use SHA1withDSA from the SUN provider.
 */
package com.company.product.api.licensing;

import com.company.product.dto.ImmutablePair;
import com.company.product.dto.Pair;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import org.apache.commons.codec.binary.Base64;

public class SigningUtils {
	/** One byte represents separator. */
	private static final byte SIGNATURE_SEPARATOR_LENGTH = 1;
	/**
	 * 1kb should be enough to finish signature.
	 */
	private static final int MAX_SIGNATURE_FINISH = 1024;
	private static final byte SIGNATURE_SEPARATOR = 0;

	public static byte[] signBytes(byte[] inputBytes, byte[] privateKeyBytes)
			throws InvalidKeySpecException, NoSuchProviderException,
			NoSuchAlgorithmException, SignatureException, InvalidKeyException {
		// The private key bytes must be a PKCS#8-encoded DSA key, or generatePrivate throws
		// InvalidKeySpecException.
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance("DSA", "SUN");
		PrivateKey privateKey = keyFactory.generatePrivate(keySpec);

		Signature dsa = Signature.getInstance("SHA1withDSA", "SUN");
		dsa.initSign(privateKey);
		dsa.update(inputBytes, 0, inputBytes.length);
		byte[] signatureBytes = dsa.sign();
		// Base64 output holds no zero byte, so the separator written after it is the first zero in
		// the result.
		byte[] encodedSignatureBytes = Base64.encodeBase64(signatureBytes);

		// For example, a 64-byte encoded signature and a 10-byte payload give 64 + 1 + 10 = 75
		// bytes.
		byte[] resultingBytes = new byte[encodedSignatureBytes.length
				+ SIGNATURE_SEPARATOR_LENGTH + inputBytes.length];
		ByteBuffer target = ByteBuffer.wrap(resultingBytes);
		target.put(encodedSignatureBytes);
		target.put(SIGNATURE_SEPARATOR);
		target.put(inputBytes);
		return resultingBytes;

	}

	public static Pair<Boolean, byte[]> extractBytes(byte[] inputBytes,
			PublicKey publicKey) throws InvalidKeyException, SignatureException,
			NoSuchProviderException, NoSuchAlgorithmException {


		// A separator at index 64 returns 63, so the signature array gets 64 bytes, indices 0 to
		// 63.
		int signatureEndPosition = detectSignaturePosition(inputBytes);
		ByteBuffer target = ByteBuffer.wrap(inputBytes);
		byte[] signatureBytes = new byte[signatureEndPosition + 1];
		target.get(signatureBytes);
		// skip separator
		target.position(target.position() + SIGNATURE_SEPARATOR_LENGTH);
		// Everything after the separator is the payload, possibly empty.
		byte[] payloadBytes = new byte[target.remaining()];
		target.get(payloadBytes);
		signatureBytes = Base64.decodeBase64(signatureBytes);

		Signature sig = Signature.getInstance("SHA1withDSA", "SUN");
		sig.initVerify(publicKey);
		sig.update(payloadBytes);
		boolean isSignatureOk = sig.verify(signatureBytes);
		// The payload is returned even when verification fails, so callers must check the Boolean.
		return new ImmutablePair<Boolean, byte[]>(isSignatureOk, payloadBytes);

	}

	/**
	 * return index of signature end
	 */
	private static int detectSignaturePosition(byte[] buffer) {
		int position = -1;
		// Only the first MAX_SIGNATURE_FINISH bytes are searched; position stays -1 when no zero
		// byte is found.
		for (int i = 0; i < MAX_SIGNATURE_FINISH; i++) {
			if (buffer[i] == SIGNATURE_SEPARATOR) {
				position = i - 1;
				break;
			}
		}
		return position;

	}
}
