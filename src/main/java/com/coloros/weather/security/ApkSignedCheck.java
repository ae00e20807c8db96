/*
 * Computes the SHA-1 fingerprint of a package's first signing certificate as uppercase
 * colon-separated hex, and compares it with an expected string. getSignatureSha1 reads the
 * package's signatures, parses the first one as X.509, digests its encoding and formats the bytes
 * with bytesToHex. checkSignature accepts only a non-empty fingerprint that equals the expected
 * value after trimming. Failures are logged rather than thrown.
 */
package com.coloros.weather.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.coloros.weather.service.util2.LogUtils;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

public class ApkSignedCheck {

    public static String getSignatureSha1(Context context, String packageName) {
        String sha1 = null;
        PackageManager pm = context.getPackageManager();
        // A null or empty package name falls back to the calling app's own package.
        String pkgName = TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName;
        PackageInfo packageInfo = null;
        if (null != pm) {
            try {
                packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.error("ApkSignedCheck", e.getMessage());
            }
        }

        CertificateFactory certFactory = null;
        try {
            certFactory = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            LogUtils.error("ApkSignedCheck", e.getMessage());
        }

        // When the package, factory or signatures are missing, the result is the empty string; a
        // parse or digest failure inside this branch leaves it null instead.
        if (null != certFactory && null != packageInfo && null != packageInfo.signatures
                && packageInfo.signatures.length >= 1) {
            // Only the first signature is fingerprinted; any further ones are ignored.
            byte[] sig = packageInfo.signatures[0].toByteArray();
            X509Certificate x509cert = null;
            try {
                x509cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(sig));
            } catch (CertificateException e) {
                LogUtils.error("ApkSignedCheck", e.getMessage());
            }

            MessageDigest md = null;
            try {
                md = MessageDigest.getInstance("SHA1");
                if (null != x509cert && null != md) {
                    // SHA-1 gives 20 bytes, so the formatted result is 40 hex digits plus 19
                    // colons, 59 characters.
                    sha1 = bytesToHex(md.digest(x509cert.getEncoded()));
                }
            } catch (NoSuchAlgorithmException e) {
                LogUtils.error("ApkSignedCheck", e.getMessage());
            } catch (CertificateEncodingException e) {
                LogUtils.error("ApkSignedCheck", e.getMessage());
            }
        } else {
            sha1 = "";
        }

        return sha1;
    }

    private static String bytesToHex(byte[] data) {
        String hexText = "";
        if (null != data && data.length >= 1) {
            final int len = data.length;
            final StringBuilder builder = new StringBuilder(len * 2);
            // round to extract to get each byte
            for (int i = 0; i < len; i++) {
                // Bytes are sign-extended, so byte -1 yields "ffffffff", which is cut to its last
                // two digits "ff"; byte 10 yields "a", which is padded to "0a".
                String temp = Integer.toHexString(data[i]);
                if (!TextUtils.isEmpty(temp)) {
                    int tempLen = temp.length();
                    if (tempLen == 1) {
                        temp = "0" + temp;
                    }
                    // tempLen is measured before padding, so a padded single digit is never
                    // trimmed.
                    if (tempLen > 2) {
                        temp = temp.substring(tempLen - 2, tempLen);
                    }
                    builder.append(temp.toUpperCase(Locale.getDefault()));
                    // A colon goes between bytes but not after the last, so {0x0A, 0xFF} becomes
                    // "0A:FF".
                    if (i < len - 1) {
                        builder.append(':');
                    }
                }
            }
            hexText = builder.toString();
        }

        return hexText;
    }

    //check signature
    public static boolean checkSignature(Context context, String packageName, String signature) {
        // Returns false unless the context is non-null and the expected signature is non-empty and
        // matches.
        boolean result = false;
        if (null != context && !TextUtils.isEmpty(signature)) {
            String targetSign = getSignatureSha1(context, packageName);
            // The match is case-sensitive, so the expected value must use the same uppercase colon
            // form; an empty or null fingerprint never matches.
            if (!TextUtils.isEmpty(targetSign) && signature.trim().equals(targetSign.trim())) {
                result = true;
            } else {
                LogUtils.error("ApkSignedCheck", "the signature is error");
            }
        } else {
            LogUtils.error("ApkSignedCheck", "authorize failed, param error");
        }

        return result;
    }
}
