/*
 * Static entry point that loads the keystore without creating one. It encrypts with the newest
 * key, decrypts with the key named by a value's version prefix, and rethrows checked exceptions as
 * runtime ones.
 */
package com.quametix.framework.crypto;

import com.quametix.framework.util.GlobalUtil;

public class CryptoUtil {

	public static void init() throws Exception
	{
		KeyStoreWrap.init(false);
	}
	
	public static String encrypt(String value) {
		if ( value == null)
			return null;
		
		try {
			return KeyStoreWrap.inst.current.encrypt(value);
		}
		catch(Exception ex)
		{
			throw GlobalUtil.asRtExp(ex);
		}
	}
	
	public static String decrypt(String value)
	{
		try
		{
			if ( value == null)
				return null;
		
			String ver = CipherWrap.parseVersion(value);
			
			// An unprefixed value is returned unchanged as plaintext.
			if ( ver != null )
			{
				CipherWrap old = KeyStoreWrap.inst.hm.get(ver);
				value = old.decrypt(value);
			}
			
			return value;
		}
		catch(Exception ex)
		{
			throw GlobalUtil.asRtExp(ex);
		}
	}
	
}
