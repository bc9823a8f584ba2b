package com.pos.poslib.xorcipher;

import com.pos.poslib.cache.EcrCache;
import com.pos.poslib.logger.Logger;

/**
 * The {@code XOREncryption} class provides simple XOR-based encryption and decryption methods.
 */
public class XOREncryption {

    public static final Logger logger = Logger.getNewLogger(XOREncryption.class.getName());

    /**
     * Encrypts or decrypts the input string using XOR encryption with the key retrieved from {@link EcrCache}.
     *
     * @param input The input string to be encrypted or decrypted.
     * @return The encrypted or decrypted string.
     */
    public static String encryptDecrypt(String input) {
        logger.debug("Entering encryptDecrypt()");

        // Retrieve the encryption key from the cache
        char[] key = EcrCache.getInstance().getEk().toCharArray();

        StringBuilder output = new StringBuilder();
        // Only the length is logged, never the plain or encrypted text
        logger.info("Encrypting/Decrypting input of length: " + input.length());

        // XOR each character of the input string with the key
        for (int i = 0; i < input.length(); i++) {
            char xoredChar = (char) (input.charAt(i) ^ key[i % key.length]);
            output.append(xoredChar);
        }

        logger.info("Result of encryption/decryption length: " + output.length());
        logger.debug("Exiting encryptDecrypt()");


        return output.toString();
    }
}
