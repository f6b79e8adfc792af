/*
 * Encrypts and decrypts strings with AES/ECB/PKCS5Padding under a 32-byte key built from a
 * password. encrypt turns UTF-8 text into cipher bytes and then URL-safe Base64; decrypt undoes
 * those steps in reverse order, so text round-trips only when both sides pass the same password.
 * No state is kept between calls.
 */
package com.ag.common.media;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils
{
	
	public static String encrypt(String key, String content) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		// Null and empty input both fail fast with a NullPointerException before any cipher work
		// starts.
		if(TextUtils.isEmpty(key)){
			throw new NullPointerException("Please give Password");
		}
		
		if(TextUtils.isEmpty(content)){
			throw new NullPointerException("Please give text");
		}
		
		final SecretKeySpec skeySpec = buildKey(key);
		 
        byte[] clearTextByte = content.getBytes("UTF-8");
        
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // ECB uses no IV, so the same key and text always give the same output; PKCS5 pads to
        // 16-byte blocks, so 13 text bytes become 16 and 16 text bytes become 32.
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		
        byte[] encrypted = cipher.doFinal(clearTextByte); 
        
        // URL_SAFE uses '-' and '_' in place of '+' and '/'; NO_WRAP is not set, so the encoder
        // also adds line breaks, including a trailing newline.
        String strEncrypted = new String(Base64.encode(encrypted, Base64.URL_SAFE), "UTF-8");

        Log.d("AESUtils", "Encrypted -> " + strEncrypted);
        
        return strEncrypted;
	}
	
	// Key is the UTF-8 password, zero-padded or truncated to 32 bytes
	private static SecretKeySpec buildKey(String key) throws UnsupportedEncodingException{
		byte[] keyStart = new byte[32];

        Arrays.fill(keyStart, (byte)0);
        
        byte[] keyByte = key.getBytes("UTF-8");
        
        System.arraycopy(keyByte, 0, keyStart, 0, keyByte.length < keyStart.length ? keyByte.length : keyStart.length);
        
        return new SecretKeySpec(keyStart, "AES");
	}
	
	
	public static String decrypt(String key, String encryptedText) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		if(TextUtils.isEmpty(key)){
			throw new NullPointerException("Please give Password");
		}
		
		if(TextUtils.isEmpty(encryptedText)){
			throw new NullPointerException("Please give text");
		}
		
		final SecretKeySpec skeySpec = buildKey(key);

        // This must use the same URL_SAFE flag as encrypt, or the '-' and '_' characters will not
        // decode.
        byte[] encryptedByte = Base64.decode(encryptedText.getBytes("UTF-8"), Base64.URL_SAFE);

        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);

        // A wrong password normally fails here with BadPaddingException, because the padding check
        // sees garbage.
        byte[] decrypted = cipher.doFinal(encryptedByte); 
        
        String strDecrypted = new String(decrypted);
            
        Log.d("AESUtils", "Decrypted: " + encryptedText);
        
        return strDecrypted;
	}
			
}
