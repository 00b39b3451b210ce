/*
 * Tests SigningUtils against one DSA key pair made before any test runs: signBytes joins a Base64
 * signature, a zero byte and the payload, extractBytes gives a verification flag with the payload,
 * and a tampered payload or non-PKCS#8 key bytes fail.
 */
package com.company.product.api.licensing;

import static org.junit.Assert.*;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;
import org.junit.BeforeClass;
import org.junit.Test;

import com.company.product.dto.Pair;

public class SigningUtilsTest {
	private static final byte[] PAYLOAD = "licence for test".getBytes();
	private static KeyPair keyPair;

	/**
	 * Runs once before the tests, so every test signs and verifies with the same keys.
	 */
	@BeforeClass
	public static void makeKeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
		generator.initialize(1024);
		keyPair = generator.generateKeyPair();
	}

	private static byte[] sign() throws Exception {
		return SigningUtils.signBytes(PAYLOAD, keyPair.getPrivate().getEncoded());
	}

	@Test
	public void signGivesBase64SignatureZeroByteAndPayload() throws Exception {
		byte[] signed = sign();
		// The payload is 16 bytes, so for 81 signed bytes end is 64: the zero byte's index and the
		// signature's length.
		int end = signed.length - PAYLOAD.length - 1;
		assertEquals(0, signed[end]);
		assertArrayEquals(PAYLOAD, Arrays.copyOfRange(signed, end + 1, signed.length));
		byte[] signature = Arrays.copyOf(signed, end);
		assertTrue(Base64.isBase64(signature));
		assertTrue(Base64.decodeBase64(signature).length > 0);
	}

	@Test
	public void extractOfSignedPayloadGivesTrueAndPayload() throws Exception {
		Pair<Boolean, byte[]> result = SigningUtils.extractBytes(sign(), keyPair.getPublic());
		assertTrue(result.getLeft());
		assertArrayEquals(PAYLOAD, result.getRight());
	}

	@Test
	public void payloadChangedAfterSigningGivesFalse() throws Exception {
		byte[] signed = sign();
		// Flips one payload bit while leaving the signature, so verification must fail.
		signed[signed.length - 1] ^= 1;
		assertFalse(SigningUtils.extractBytes(signed, keyPair.getPublic()).getLeft());
	}

	/**
	 * A public key encodes as X.509, not PKCS#8.
	 */
	@Test(expected = InvalidKeySpecException.class)
	public void privateKeyBytesThatAreNotPkcs8DsaThrow() throws Exception {
		SigningUtils.signBytes(PAYLOAD, keyPair.getPublic().getEncoded());
	}
}
