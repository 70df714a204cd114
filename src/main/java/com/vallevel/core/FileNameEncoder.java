package com.vallevel.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a name of any script and length into a short one that is safe as a local file name and
 * in a file URL: the MD5 of its UTF-8 bytes in lower-case hex. The same name always gives the
 * same result, so a cached file is found again.
 */
public class FileNameEncoder {

    public static String encode(String name) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
