/*
 * Converts hex text to bytes two characters at a time. hexToBytes splits the string, and hexToByte
 * decodes each pair through hexCharToInt. Every invalid input raises a plain Exception.
 */
package com.ag.cache.db;

/**
 * 16进制字符串和二进制数据的转化
 * 对于正常字符倒也合适，能够快速判断输入是否合法，但是对于复杂应用环境，比如输入的应该是汉字等，可能无法胜任
 */
public class HexUtil {

  /**
   * 将16进制字符串转换为byte
   * eg： byte b = hexToByte("F1"); //之后b的值为字节0xF1
   * @param hexString
   * @return byte
   */
  public static byte hexToByte(String hexString) throws Exception {
    if (hexString == null) {
      throw new Exception();
    }

    if (hexString.length() != 2) {
      throw new Exception();
    }

    // Example: "F1" gives 15*16 + 1 = 241, which the byte cast stores as -15 with the bit pattern
    // 0xF1 kept.
    byte[] bs = hexString.getBytes();
    int hex_0 = hexCharToInt((char) bs[0]) * 16;
    int hex_1 = hexCharToInt((char) bs[1]);
    return (byte) (hex_0 + hex_1);
  }

  /**
   * Accepts 0-9, A-F and a-f only; any other character, including a space, throws.
   */
  private static int hexCharToInt(char ch) throws Exception {
    byte _byte;
    if ( (ch >= '0') && (ch <= '9')) {
      _byte = (byte) ch;
      return _byte - '0';
    }
    else if ( (ch >= 'A') && (ch <= 'F')) {
      _byte = (byte) ch;
      return _byte - 'A' + 10;
    }
    else if ( (ch >= 'a') && (ch <= 'f')) {
      _byte = (byte) ch;
      return _byte - 'a' + 10;
    }
    else {
      throw new Exception();
    }
  }

  /**
   * 将16进制字符串转换为byte数组
   * eg： byte[] b = hexToBytes("0CF1"); //之后b的值为字节0x0C 0xF1,也即int为3313
   * @param hexString
   * @return byte[]
   */
  public static byte[] hexToBytes(String hexString) throws Exception {
    if (hexString == null) {
      throw new Exception();
    }

    // Odd lengths are rejected before decoding; an empty string passes both checks and yields an
    // empty array.
    if (hexString.length() % 2 != 0) {
      throw new Exception();
    }

    int tmpLen;
    tmpLen = hexString.length() / 2;
    byte[] result = new byte[tmpLen];
    for (int i = 0; i < tmpLen; i++) {
      result[i] = hexToByte(hexString.substring(i * 2, i *
                                                2 + 2));
    }
    return result;
  }
}
