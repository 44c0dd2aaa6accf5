/*
 * Turns a certificate file into a public-key pin string of the form "sha256/<Base64>", which is
 * the form OkHttp's CertificatePinner accepts.
 */
package it.fenbezo.security;

import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

public class PeerCertificateExtractor {


    /**
     * Parses the file as an X.509 certificate, hashes its encoded public key with SHA-256 and
     * Base64-encodes the 32-byte digest. That gives 44 characters ending in one "=", so a success
     * returns 51 characters. Any exception, from a missing file to a non-certificate input,
     * returns "" instead.
     */
    public static String extract(File certificatePath) {

        FileInputStream fis=null;
        String pubKeyPinning="";
        try{
            byte[] publicKeyBytes;
            fis = new FileInputStream(certificatePath);
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            X509Certificate ca = (X509Certificate) cf.generateCertificate(fis);
            publicKeyBytes=ca.getPublicKey().getEncoded();
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[]hash = digest.digest(publicKeyBytes);
            byte[] base64Encode;
            // java.util.Base64 exists only from API 26, so older devices use android.util.Base64,
            // where NO_WRAP keeps a trailing line break out of the pin.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                base64Encode = Base64.getEncoder().encode(hash);
            } else {
                base64Encode = android.util.Base64.encode(hash, android.util.Base64.NO_WRAP);
            }
            pubKeyPinning = "sha256/" + new String(base64Encode);
        }catch (Exception e) {
            e.printStackTrace();
            return "";
        }finally {
            if(fis!=null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return pubKeyPinning;
    }

}
