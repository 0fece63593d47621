/*
 * Encrypts a text with AES in CBC mode and returns Base64. The random IV goes in front of the
 * ciphertext so the reader can split it off again.
 */
package com.calnedor;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class cripto {
    private static final String clave = "RAIT cupones";

    // Encripta el dato del cupon con AES; el vector inicial va al frente del texto en Base64
    public String Encriptar(String dato) throws Exception {
        // The key is the SHA-256 digest of the constant. Only its first 16 bytes are passed to
        // SecretKeySpec, which gives AES-128.
        byte[] llave = MessageDigest.getInstance("SHA-256").digest(clave.getBytes("UTF-8"));
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cifrado = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cifrado.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(llave, 0, 16, "AES"), new IvParameterSpec(iv));
        byte[] datos = cifrado.doFinal(dato.getBytes("UTF-8"));
        // For example, a 5-byte text pads to one 16-byte block. salida is then 32 bytes and the
        // Base64 result 44 characters.
        byte[] salida = new byte[iv.length + datos.length];
        System.arraycopy(iv, 0, salida, 0, iv.length);
        System.arraycopy(datos, 0, salida, iv.length, datos.length);
        return Base64.encodeToString(salida, Base64.NO_WRAP);
    }
}
