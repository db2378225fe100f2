/*
 * Encrypts a string with AES in ECB mode without cipher padding, after filling its bytes with
 * zeros up to a multiple of 16. Decrypts by reversing that and cutting the text at the first zero
 * byte. encrypt runs encode before the cipher and decrypt runs decode after it, so the two helpers
 * must stay paired.
 */
package com.mx.calnovan;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class AesTrimCipher {
    
    /**
     * Pads the bytes to whole 16-byte blocks, which NoPadding requires: "hello" (5 bytes) becomes
     * 16 bytes with bytes 5 to 15 set to zero, while a 32-byte string is returned as is.
     */
    private static String encode(String sContent){
        String sEncode = null;
        int nNumberOfZero = sContent.getBytes().length%16;
        int length = sContent.getBytes().length;
        if(nNumberOfZero!=0){
            // 16*(length/16)+16 rounds the length up to the next block: a length of 20 gives 32.
            byte[] data = new byte[16*(length/16)+16];
            for(int i =0; i < data.length; i++){
                data[i] = 0;
            }
            try {
                byte[] bcontent = sContent.getBytes("UTF-8");
                for(int i=0; i< length; i++){
                    data[i] = bcontent[i];
                }
                sEncode = new String(data);
                
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else{
            sEncode = sContent;
        }
        
        return sEncode;
    }
    
    
    /**
     * Undoes encode by keeping only the bytes before the first zero. nIndex stays 0 both when
     * there is no zero byte and when the first byte is zero, and in both cases the text is
     * returned unchanged. Text that itself holds a zero byte comes back cut there.
     */
    private static String decode(String content){
        int length = content.getBytes().length;
        try {
            byte[] bcontent = content.getBytes("UTF-8");
            int nIndex = 0;
            for(int i=0; i<length; i++){
                if(bcontent[i]==0){
                    nIndex = i;
                    break;
                }
            }
            if(nIndex!=0){
                 byte[] digestBytes = new byte[nIndex];
                 System.arraycopy(bcontent, 0, digestBytes, 0, nIndex);
                 
                 content = new String(digestBytes);
            }
            
            
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return content;
    }
    
    
    public static byte[] encrypt(String content, String sKey) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
        
        // A missing key, or one whose length is not 16 characters, gives null rather than an
        // exception. 16 single-byte characters make a 128-bit AES key.
        if(sKey == null) {
            return null;
        }
        // 判断Key是否为16位
        if (sKey.length() != 16) {
            return null;
        }
        
        content = encode(content);
        
        byte[] raw = sKey.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(content.getBytes());
        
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
            // Any failure here, such as ciphertext whose length is not a multiple of 16, is caught
            // below and turned into a null result.
            byte[] cipherText = cipher.doFinal(encrypted);
            originalString = new String(cipherText);
            originalString = decode(originalString);
        } catch (Exception ex) {
            originalString = null;
        }
        return originalString;
    }
}
