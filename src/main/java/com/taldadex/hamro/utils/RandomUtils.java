/*
 * Builds random strings from 62 letters and digits using SecureRandom.
 */
package com.taldadex.hamro.utils;

import java.security.SecureRandom;

/**
 * Random text for generated file names.
 */
public class RandomUtils {

    private static final String ALPHANUMERICS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    /**
     * Length 0 gives an empty string, and a negative length throws NegativeArraySizeException from
     * the StringBuilder.
     */
    public static String randomAlphanumerical(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 symbols, so length 8 gives 62^8
            // possible strings.
            sb.append(ALPHANUMERICS.charAt(random.nextInt(ALPHANUMERICS.length())));
        }
        return sb.toString();
    }
}
