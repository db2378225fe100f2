/*
 * Encrypts a string with AES in ECB mode without padding, using a 16-character key, and decrypts
 * the resulting bytes back into a string. Because the cipher adds no padding, encode first extends
 * the UTF-8 bytes with zero bytes up to the next multiple of 16. decrypt does not strip those zero
 * bytes, so they come back as trailing characters. Both methods return null for a null key or one
 * whose length is not 16.
 */
package com.mx.selvarel;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypto {
	
	/**
	 * Example: 20 UTF-8 bytes gives 20 % 16 = 4, so data is 16*1+16 = 32 bytes, with 12 trailing
	 * zeros. An input of exactly 32 bytes is returned unchanged.
	 */
	private static String encode(String sContent){
		int length = sContent.getBytes(Charset.forName("UTF-8")).length;
		int nNumberOfZero =  length%16;
		if(nNumberOfZero!=0){
			byte[] data = new byte[16*(length/16)+16];
			for(int i =0; i < data.length; i++){
				data[i] = 0;
			}
			try {
				byte[] bcontent = sContent.getBytes("UTF-8");
				for(int i=0; i< length; i++){
					data[i] = bcontent[i];
				}
				// Zero bytes decode to NUL characters, so encoding this string back to UTF-8
				// yields the padded length. On an encoding failure the result is null.
				sContent = new String(data, "UTF-8");
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				sContent = null;
			}
		}
		
		return sContent;
	}
	
	public static byte[] encrypt(String content, String sKey) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		
		if(sKey == null) {
			return null;
        }
        // 判断Key是否为16位
        if (sKey.length() != 16) {
            return null;
        }
        
		// NoPadding requires the input to be a whole number of 16-byte blocks, or doFinal throws
		// IllegalBlockSizeException.
		content = encode(content);
		
		byte[] raw = sKey.getBytes();
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(content.getBytes(Charset.forName("UTF-8")));
		
		return encrypted;
	}
	
	public static String decrypt(byte[] encrypted, String sKey){
		
		String originalString = null;
		
		if(sKey == null) {
            return null;
        }
        // 判断Key是否为16位
        if (sKey.length() != 16) {
            return null;
        }
        try {
            byte[] raw = sKey.getBytes("UTF-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] cipherText = cipher.doFinal(encrypted);
            originalString = new String(cipherText);
        } catch (Exception ex) {
            // Any failure, including a ciphertext length that is not a multiple of 16, yields null
            // instead of an exception.
            originalString = null;
        }
		return originalString;
	}
}
