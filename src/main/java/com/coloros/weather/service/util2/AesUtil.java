/*
 * Provides AES-CBC encryption with a string key, plus helpers for random digit strings, Base64
 * encoding and a sentinel check on coordinates. Each instance builds its key and IV once in the
 * constructor. Every encrypt call creates a fresh Cipher from them, so calls share no cipher
 * state.
 */
package com.coloros.weather.service.util2;

import com.oppo.statistics.util.LogUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

@SuppressWarnings("deprecation")
public class AesUtil {
    /**
     * The table is indexed by the ten single-digit strings "0" to "9".
     */
    public static final HashMap<String, String> keyTable = new HashMap<>();

    static {
        keyTable.put("0", "KEY0_PLACEHOLDER");
        keyTable.put("1", "KEY1_PLACEHOLDER");
        keyTable.put("2", "KEY2_PLACEHOLDER");
        keyTable.put("3", "KEY3_PLACEHOLDER");
        keyTable.put("4", "KEY4_PLACEHOLDER");
        keyTable.put("5", "KEY5_PLACEHOLDER");
        keyTable.put("6", "KEY6_PLACEHOLDER");
        keyTable.put("7", "KEY7_PLACEHOLDER");
        keyTable.put("8", "KEY8_PLACEHOLDER");
        keyTable.put("9", "KEY9_PLACEHOLDER");
    }

    private SecretKeySpec secretKey;
    private IvParameterSpec iv;

    /**
     * The key bytes come from the platform default charset. The first 16 bytes are used and a
     * shorter key is zero-padded; for example, a 10-byte key leaves bytes 10 to 15 as zero. The
     * same 16 bytes also serve as the IV.
     */
    public AesUtil(String aesKey) {
        byte[] keyBytes = aesKey.getBytes();
        byte[] keys = new byte[16];
        for (int i = 0; i < keyBytes.length && i < keys.length; i++) {
            keys[i] = keyBytes[i];
        }
        this.secretKey = new SecretKeySpec(keys, "AES");
        this.iv = new IvParameterSpec(keys);
    }

    /**
     * PKCS5 padding rounds up to the next 16-byte block and adds a full block when the input is
     * already aligned, so 20 bytes give 32 and 16 bytes also give 32. Returns null on any of the
     * listed cipher errors.
     */
    public byte[] encrypt(final byte[] plainText) {
        byte[] cipherText = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, this.secretKey, this.iv);
            cipherText = cipher.doFinal(plainText);
            return cipherText;
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e("AESUtil", "encrypt()--Exception:" + e);
        } catch (NoSuchPaddingException e) {
            LogUtil.e("AESUtil", "encrypt()--Exception:" + e);
        } catch (InvalidKeyException e) {
            LogUtil.e("AESUtil", "encrypt()--Exception:" + e);
        } catch (InvalidAlgorithmParameterException e) {
            LogUtil.e("AESUtil", "encrypt()--Exception:" + e);
        } catch (IllegalBlockSizeException e) {
            LogUtil.e("AESUtil", "encrypt()--Exception:" + e);
        } catch (BadPaddingException e) {
            LogUtil.e("AESUtil", "encrypt()--Exception:" + e);
        }
        return null;
    }

    private static final char[] DIGITS = new char[]{
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
    };

    private static final int DIGIT_COUNT = DIGITS.length;

    /**
     * Each call creates a new Random, and each character is drawn uniformly from the ten digits; a
     * count of zero or less yields an empty string.
     */
    public static String randomDigits(int count) {
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < count; i++) {
            sb.append(DIGITS[random.nextInt(DIGIT_COUNT)]);
        }
        return sb.toString();
    }

    public static byte[] base64Encode(byte[] src) {
        // Produces unchunked, padded output; for example, 16 bytes of ciphertext become 24 Base64
        // characters.
        return Base64.encodeBase64(src);
    }

    // -99 and -189 mark an unset coordinate
    public static boolean isValidCoordinate(double lon, double lat) {
        boolean latBool = true;
        boolean lonBool = true;
        // The comparison is exact, so a value that is close to the sentinel but not equal to it
        // counts as set.
        if (Double.compare(lon, -99) != 0) {
            lonBool = true;
        } else {
            lonBool = false;
        }

        if (Double.compare(lat, -189) != 0) {
            latBool = true;
        } else {
            latBool = false;
        }
        LogUtils.info("AESUtil", "isValidCoordinate: " + lonBool + ", " + latBool);
        return latBool && lonBool;
    }
}
