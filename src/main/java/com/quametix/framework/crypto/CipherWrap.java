/*
 * Encrypts and decrypts strings with one AES key under AES/CBC/PKCS5Padding and tags the output
 * with that key's version. encrypt lets the cipher pick a fresh IV. It then returns ':version:'
 * followed by Base64 of a 4-byte big-endian IV length, the IV and the ciphertext. decrypt strips
 * the prefix and reads those parts back in the same order. parseVersion pulls the version out of
 * such a string so a caller can pick the matching key.
 */
package com.quametix.framework.crypto;

import com.quametix.framework.util.GlobalUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.AlgorithmParameters;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.codec.binary.Base64;

public class CipherWrap {
	SecretKey key;
	String version;
	
	public static void main(String[] args) throws Exception {
		CipherWrap cw = CipherWrap.create("1");
		
		String val = "ssfsfsf3sffszzfsfs";
		String encVal  = cw.encrypt(val);
		GlobalUtil.log(encVal);
		GlobalUtil.log(cw.decrypt(encVal).equals(val));
	}
	
	static CipherWrap create(String version) throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
	    kgen.init(128); 
	    SecretKey skey = kgen.generateKey();
		CipherWrap cw = new CipherWrap(skey, version);
		return cw;
	}
	
	private static String cipherTrans = "AES/CBC/PKCS5Padding";

	private KeyStoreWrap ksw;
	
	public CipherWrap(SecretKey skey, String version) {
		this.key = skey;
		this.version = version;
	}
	
	public String encrypt(String val) throws Exception {
		Cipher cipher = Cipher.getInstance(cipherTrans);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		
		byte[] encVal = cipher.doFinal(val.getBytes(GlobalUtil.UTF_8));
		
		AlgorithmParameters params = cipher.getParameters();
		// No IV was passed to init, so the cipher generated one; it must be read back and stored
		// with the ciphertext or decryption is impossible.
		byte[] iv = params.getParameterSpec(IvParameterSpec.class).getIV();
		byte[] len = intToByte(iv.length);
		
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream(len.length + iv.length + encVal.length);
		bos.write(len);
		bos.write(iv);
		bos.write(encVal);
		
		return versionPrefix() + Base64.encodeBase64String(bos.toByteArray());
	}

	public static String parseVersion(String encVal)
	{
		// A string not starting with ':' is treated as unversioned and yields null; for example
		// ':3:abc' yields "3".
		if ( encVal.charAt(0) != ':')
			return null;
		int idx = encVal.indexOf(':', 1);
		GlobalUtil.assert_(idx > 0);
		return encVal.substring(1, idx);
	}
	
	public String versionPrefix()
	{
		return ':' + version + ':';
	}
	
	public String decrypt(String encVal) throws Exception {
		// Skips ':' + version + ':' by length, so the prefix must belong to this instance's
		// version.
		encVal = encVal.substring(version.length()+2);
		byte[] bytes = Base64.decodeBase64(encVal);
		int ivSize = bytesToInt(readBytes(bytes, 4, 0));
		byte[] iv = readBytes(bytes, ivSize, 4);
		
		Cipher cipher = Cipher.getInstance(cipherTrans);
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv) );
		
		// The ciphertext starts after the 4-byte length field and the IV, for example at offset 20
		// for a 16-byte AES IV.
		int offset = 4 + iv.length;
		byte[] val = cipher.doFinal(bytes, offset, bytes.length - offset);
		return new String(val, GlobalUtil.UTF_8);
	}

	private static byte[] readBytes(byte[] fullArr, int size, int offset) throws Exception
	{
		byte[] ret = new byte[size];
		System.arraycopy(fullArr, offset, ret, 0, size);
		return ret;
	}
	
	private static byte[] readBytes(InputStream is, int size) throws Exception
	{
		byte[] b = new byte[size];
		for(int i=0; i<size; i++) b[i] = (byte) is.read();
		
		return b;
	}
	
	private static byte[] intToByte(int val)
	{
		return  ByteBuffer.allocate(4).putInt(val).array();
	}
	
	private static int bytesToInt(byte[] val)
	{
		return ByteBuffer.wrap(val).getInt();
	}
}
