package com.lanmerix.soft.route_new.utils;

import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * Pins a web page's certificate: it is accepted when its SHA-256 fingerprint equals the one given.
 */
public class CertificateCheck {

    /**
     * True when the SHA-256 of the certificate's DER encoding, as hex, equals sha256Hex (case is
     * ignored). False for a null certificate or one that cannot be read.
     */
    public static boolean isSSLCertOk(SslCertificate sslCertificate, String sha256Hex) {
        if (sslCertificate == null || sha256Hex == null) {
            return false;
        }
        try {
            byte[] der;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Certificate certificate = sslCertificate.getX509Certificate();
                if (certificate == null) {
                    return false;
                }
                der = certificate.getEncoded();
            } else {
                Bundle bundle = SslCertificate.saveState(sslCertificate);
                byte[] bytes = bundle.getByteArray("x509-certificate");
                if (bytes == null) {
                    return false;
                }
                der = CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(bytes)).getEncoded();
            }
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(der);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString().equalsIgnoreCase(sha256Hex.trim());
        } catch (Exception e) {
            return false;
        }
    }
}
