/*
 * Static helpers for random alphanumeric strings, per-character de-duplication and a blocking
 * image download.
 */
package com.welralin.videopi.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Set;

public class MyUtils {

    public static String generateRandomString(int length) {
        String alphanumeric = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder s = new StringBuilder();
        s.setLength(0);
        for (int i = 0; i < length; i++) {
            // randomInt excludes its upper bound, so indices 0 to 60 are drawn.
            int index = randomInt(0, 61);
            char c = alphanumeric.charAt(index);
            s.append(c);
        }
        return s.toString();
    }

    /**
     * Keeps the first occurrence of each character in its original order; for example, "banana"
     * gives "ban". The comparison is case-sensitive, so "Aa" stays "Aa".
     */
    public static String removeDuplicateString (String input) {
        char[] str = input.toCharArray();

        // LinkedHashSet keeps each character once, in insertion order.
        Set<Character> set = new LinkedHashSet<>();

        for (char ch : str) {

            // add() does nothing if the character
            // is already in the set.
            set.add(ch);
        }

        StringBuilder s = new StringBuilder();

        // Iterate through all characters of set.
        // and append into s.
        for (char ch : set) {
            s.append(ch);
        }
        return s.toString();
    }

    /**
     * Returns a value from min to max - 1, because Math.random() is always below 1.
     */
    public static int randomInt(int min, int max) {
        return (int) (Math.random() * (max - min) + min);
    }

    /**
     * Blocks on the network, so it must run off the Android main thread, as DownloadImage does.
     * Returns null on any exception or when the data is not a decodable image.
     */
    public static Bitmap downloadImage(String imageURL) {
        Bitmap bitmap = null;

        try {
            // Download Image from URL
            InputStream inputStream = new URL(imageURL).openStream();
            BufferedInputStream bufferStream = new BufferedInputStream(inputStream);
            // Decode Bitmap
            bitmap = BitmapFactory.decodeStream(bufferStream);
            if (inputStream != null) {
                inputStream.close();
            }

            bufferStream.close();
        } catch (Exception ex) {
            LogD.log("Error reading file = " +  ex.toString());
        }

        return bitmap;
    }
}
