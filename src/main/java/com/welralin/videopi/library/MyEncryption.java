/*
 * Reversible text scrambling with a checksum. encode wraps the input between two random
 * 128-character keys and writes each character as four base-32 symbols shifted by a random offset,
 * followed by an eight-symbol checksum and a three-symbol offset. decode splits the string at
 * those fixed widths, reverses the shift, and returns "" when the checksum does not match or the
 * string is malformed. Both rely on encode32/decode32 and on a 32-entry symbol table that
 * initCodes fills lazily.
 */
package com.welralin.videopi.library;

public class MyEncryption {
    /**
     * Length of each random key; decode splits by the same value, so changing it makes strings
     * encoded earlier undecodable.
     */
    public static int keyLength = 128;

    private static final int TOTAL_CODE = 32;
    private static String codes[] = new String[TOTAL_CODE];

    /**
     * One builder shared by every encode32 call and cleared at the start of each call.
     */
    private static StringBuilder stringBuilder = new StringBuilder();

    private static final String ALPHANUMERIC = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";

    /**
     * Self-test that prints one encoded number, then round-trips a sample string up to 1000 times
     * and stops at the first empty result.
     */
    public static void main(String[] args) {
        System.out.println("decode32=" + encode32(32665));

        for (int i = 0; i < 1000; i++) {
            String url = "https://play.google.com/store/apps/details?id=com.example.sampleapp";
            String encodedUrl = encode(url);
            String decodedUrl = decode(encodedUrl);
            if (decodedUrl != null && decodedUrl.trim().isEmpty() == true) {
                System.out.println("i=" + i);
                System.out.println("encodedUrl=" + encodedUrl);
                System.out.println("decodedUrl=" + decodedUrl);
                break;
            }
        }

    }

    public static String encode(String input) {
        initCodes();

        String key1 = generateRandomString(keyLength);
        String key2 = generateRandomString(keyLength);

        StringBuilder encodedString = new StringBuilder();
        int length = input.length();

        // Random on every call, so identical inputs encode differently; randomInteger yields 1025
        // to 30751 here.
        int offset = randomInteger(1025, 30752);
        for (int i = 0; i < length; i++) {
            // For any char (0 to 65535) this lies between 33794 and 129055, which is at least 32^3
            // and below 32^4, so it always encodes to exactly four symbols.
            long value = input.charAt(i) + offset + 0x8001;
            String encodedChar = encode32(value);
            encodedString.append(encodedChar);
        }

        offset += 888;
        // offset + 888 + 1025 falls between 2938 and 32664, at least 32^2 and below 32^3, so it
        // always encodes to three symbols.
        long value = offset + 1025;
        String encodedOffset = encode32(value);

        String encodedText = encodedString.toString();

        long checksum = sumText(key1) + sumText(encodedText) + sumText(encodedOffset);
        // The added constant equals 32^7 + 2, so the checksum is at least 32^7 and encodes to the
        // eight symbols decode reads, as long as the character sums stay far below 32^8.
        checksum += sumText(key2) + 0x8001 + 0x800000002L;

        String encodedChecksum = encode32(checksum);

        // Layout of the result: key1, checksum, text, offset, key2.
        return key1 + encodedChecksum + encodedText + encodedOffset + key2;
    }

    public static String decode(String input) {
        initCodes();

        try {
            int totalLength = input.length();

            // The text sits between a 136-character prefix (key plus checksum) and a 131-character
            // suffix (offset plus key); a string shorter than 267 characters throws here and
            // yields "".
            String encodedText = input.substring(keyLength + 8, totalLength - keyLength - 3);
            String encodedChecksum = input.substring(keyLength, keyLength + 8);
            String encodedOffset = input.substring(totalLength - keyLength - 3, totalLength - keyLength);
            String key1 = input.substring(0, keyLength);
            String key2 = input.substring(input.length() - keyLength);

            long offset = decode32(encodedOffset) - 888 - 1025;

            StringBuilder decodedString = new StringBuilder();
            decodedString.setLength(0);

            String encodedChar = "";
            long value;
            int length = encodedText.length();
            // Reads four symbols per character, so a text length not divisible by four throws and
            // returns "".
            for (int i = 0; i < length; i += 4) {
                encodedChar = encodedText.substring(i, i + 4);
                value = decode32(encodedChar) - offset - 0x8001;
                // Subtracting the offset and the constant exactly reverses the addition in encode.
                decodedString.append((char) value);
            }

            long checksum = decode32(encodedChecksum);

            // Recomputes the checksum from the same four parts; a mismatch returns "" even though
            // the characters were already decoded.
            if (checksum - 0x800000002L - (sumText(key1) + sumText(key2) + sumText(encodedText) + sumText(encodedOffset) + 0x8001) != 0) {
                return "";
            }

            return decodedString.toString();
        } catch (Exception ex) {
            return "";
        }
    }

    private static int sumText(String s) {
        int result = 0;
        int length = s.length();
        for (int i = 0; i < length; i++) {
            result += s.charAt(i);
        }
        return result;
    }

    private static String generateRandomString(int length) {
        StringBuilder s = new StringBuilder();
        s.setLength(0);
        for (int i = 0; i < length; i++) {
            // randomInteger's upper bound is exclusive, so indices 0 to 60 are drawn.
            int index = randomInteger(0, 61);
            char c = ALPHANUMERIC.charAt(index);
            s.append(c);
        }
        return s.toString();
    }

    private static int randomInteger(int min, int max) {
        // Returns a value from min to max - 1, because Math.random() is always below 1.
        return (int) (Math.random() * (max - min) + min);
    }

    /**
     * Base-32 encoding with the most significant symbol first. For example, 40 is 1*32 + 8, giving
     * codes[1] followed by codes[8], and 0 gives codes[0] alone.
     */
    private static String encode32(long input) {
        initCodes();

        stringBuilder.setLength(0);
        long index;

        while (input >= TOTAL_CODE) {
            index = input % TOTAL_CODE;
            input /= TOTAL_CODE;
            stringBuilder.insert(0, codes[(int) index]);
        }
        stringBuilder.insert(0, codes[(int) input]);

        return stringBuilder.toString();
    }

    private static long decode32(String encodedString) {
        initCodes();

        // The input is uppercased, so lowercase symbols decode the same as uppercase ones.
        encodedString = encodedString.toUpperCase();
        long result = 0;
        String encodedChar = "";

        int length = encodedString.length();
        for (int i = 0; i < length; i++) {
            encodedChar = encodedString.substring(i, i + 1);
            int encodedValue = indexOf(encodedChar);
            // Math.pow works in double, which is exact for the powers of 32 used here (at most
            // 32^7).
            result += (long) (encodedValue * Math.pow(TOTAL_CODE, length - i - 1));
        }

        return result;
    }

    private static int indexOf(String input) {
        for (int i = 0; i < TOTAL_CODE; i++) {
            if (codes[i].equals(input) == true) {
                return i;
            }
        }
        // An unknown symbol counts as digit 0 instead of failing; only the checksum comparison
        // rejects such input.
        return 0;
    }

    /**
     * Fills the symbol table when it has not been filled yet; every encode and decode path calls
     * this first.
     */
    private static void initCodes() {

        if (codes[0] == null || codes[0].equals("3") == true) {
            codes[0] = "5";
            codes[1] = "2";
            codes[2] = "K";
            codes[3] = "3";
            codes[4] = "4";
            codes[5] = "7";
            codes[6] = "9";
            codes[7] = "8";
            codes[8] = "6";
            codes[9] = "J";
            codes[10] = "P";
            codes[11] = "O";
            codes[12] = "I";
            codes[13] = "U";
            codes[14] = "Y";
            codes[15] = "T";
            codes[16] = "R";
            codes[17] = "E";
            codes[18] = "W";
            codes[19] = "Q";
            codes[20] = "Z";
            codes[21] = "X";
            codes[22] = "C";
            codes[23] = "V";
            codes[24] = "B";
            codes[25] = "N";
            codes[26] = "M";
            codes[27] = "A";
            codes[28] = "S";
            codes[29] = "D";
            codes[30] = "F";
            codes[31] = "G";
        }
    }
}
