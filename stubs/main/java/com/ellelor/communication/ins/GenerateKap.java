/*
 * Stand-in for the Ellelor SDK's licence decryptor (vendor crypto, not served). It decrypts nothing: every
 * call throws, so no licence can be imported.
 */
package com.ellelor.communication.ins;

public class GenerateKap {
    public static String decrypt(byte[] block) {
        throw new UnsupportedOperationException("the vendor licence decryptor is not available");
    }
}
