/*
 * Computes an HMAC-MD5 of a string with a string key and returns it as lowercase hex, or null on
 * failure.
 */
package com.lanmerix.soft.route_new.utils;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 获取HMAC_MD5校验值
 */
public class AuthUtils {
    /**
     * HMAC_MD5加密算法
     * @param data
     * @return
     */
    public static String HMAC_MD5(String data,String psw) {

        try {
            // Both strings are turned into bytes with the platform default charset, so for
            // non-ASCII text the result depends on that charset.
            byte[] byteArrayResult=encryptHMAC(data.getBytes(),psw) ;
            StringBuffer md5StrBuff = new StringBuffer();
            if(byteArrayResult!=null){
                for (int i = 0; i < byteArrayResult.length; i++) {
                    // Pads single-digit bytes with a leading zero so every byte gives two
                    // characters; a 16-byte MD5 MAC gives 32 characters.
                    if (Integer.toHexString(0xFF & byteArrayResult[i]).length()== 1)
                        md5StrBuff.append("0").append(Integer.toHexString(0xFF& byteArrayResult[i]));
                    else
                        md5StrBuff.append(Integer.toHexString(0xFF & byteArrayResult[i]));
                }
                return md5StrBuff.toString();
            }
        }  catch (Exception e) {
            e.printStackTrace();

        }

        // Reached when any step throws, including for a null data string, or when encryptHMAC
        // returns null because the key is null.
        return null;
    }

    private static byte[] encryptHMAC(byte[] data, String key) throws Exception {

        try {
            SecretKey secretKey = new SecretKeySpec(key.getBytes(), "HmacMD5");
            Mac mac = Mac.getInstance(secretKey.getAlgorithm());
            mac.init(secretKey);
            return mac.doFinal(data);
        }catch(NullPointerException e){
            return null;
        }

    }
}
