/*
 * Turns a pair of hex strings into text with Triple DES in ECB mode without padding, and keeps the
 * first successful result for every later call.
 */
package com.ag.cache.db;

import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 解码类
 */
public class DesCrypto {
   /**
    * Holds the first successful result; once it is set, decrypt returns it without looking at its
    * arguments.
    */
   private static String cachedKey = null;


   /**
    * 解密
    * @param keyHex 密码
    * @param dataHex 需要解密的字符串
    * @param flag 表示加密还是解密 加密：1 解密：2
    * @return String
    */
  public static String decrypt(final String keyHex, final String dataHex, final int flag) {
      String result = null;
      if (cachedKey != null) {
          return cachedKey;
      }

      try {
    	  byte[] rawKey = HexUtil.hexToBytes(keyHex);
          // DESedeKeySpec needs at least 24 key bytes and throws otherwise; that failure lands in
          // the catch below.
          DESedeKeySpec dks = new DESedeKeySpec(rawKey);
          SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
          SecretKey key = keyFactory.generateSecret(dks);
          Cipher cipher = Cipher.getInstance("desede/ECB/NoPadding");

          cipher.init(flag, key);
          byte[] data = HexUtil.hexToBytes(dataHex);
          ByteArrayOutputStream bs = new ByteArrayOutputStream();
          int i = 0;

          //不能让长度超过DES所支持的长度。
          while ( i * 100 < data.length) {
              // Data is fed to the cipher in slices of at most 100 bytes; with 24 bytes there is
              // one pass, i=0, and len=24 because 0+100 exceeds 24.
              int len = 100;
              if ( (i * 100 + 100) > data.length) {
                  len = data.length - i * 100;
              }

              byte[] tmp = cipher.doFinal(data, i * 100, len);

              bs.write(tmp);
              ++i;
          }

          // The output bytes become text using the platform default charset.
          cachedKey = new String(bs.toByteArray());
          result = new String(bs.toByteArray());

      } catch (Exception e) {
          // Any failure, such as malformed hex, prints the trace and returns null without setting
          // the cache, so the next call tries again.
          e.printStackTrace();
      }

      return result;
  }

}
