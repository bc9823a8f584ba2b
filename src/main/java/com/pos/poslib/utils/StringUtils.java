package com.pos.poslib.utils;

import com.pos.poslib.cache.ActiveEcrCache;
import com.pos.poslib.logger.Logger;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Utility class for common string and byte operations including conversions
 * between byte arrays and hexadecimal strings, as well as handling of dates
 * and error message management.
 */
public class StringUtils {

    // Hexadecimal UTF-8 character array
    private final static byte[] hexUTF8CharArray = "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);
    // Logger for debugging static methods
    public static Logger logger =Logger.getNewLogger(StringUtils.class.getName());

    /**
     * Converts a byte array to a hexadecimal string representation.
     *
     * @param bytes The byte array to be converted.
     * @return The hexadecimal string representation of the byte array.
     */
    public static String bytesToHex(byte[] bytes) {
        logger.debug("Entering bytesToHex()");
        byte[] hexChars = new byte[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexUTF8CharArray[v >>> 4];
            hexChars[j * 2 + 1] = hexUTF8CharArray[v & 0x0F];
        }
        logger.debug("Exiting byteArrayToHexString() with return value:"+new String(hexChars, StandardCharsets.UTF_8));
        return new String(hexChars, StandardCharsets.UTF_8);
    }

    /**
     * Converts a hexadecimal string to a byte array.
     *
     * @param hex The hexadecimal string to be converted.
     * @return The byte array representation of the hexadecimal string.
     */
    public static byte[] hexStringToByteArray(String hex) {
        logger.debug("Entering hexStringToByteArray()");

        if (hex == null || hex.isEmpty()) {
            return new byte[0];  // Handle null or empty input
        }

        hex = hex.toLowerCase();  // Ensure consistent case
        int len = hex.length();
        byte[] data = new byte[len >> 1];
        for (int i = 0, j = 0; j < len / 2; i += 2, j++) {
            int high = Character.digit(hex.charAt(i), 16);
            int low = Character.digit(hex.charAt(i + 1), 16);
            data[j] = (byte) ((high & 0xFF) << 4 | low & 0xff);
        }
        logger.debug("Exiting hexStringToByteArray() with value : "+data);
        return data;

    }



    /**
     * Converts a byte array to a hexadecimal string representation.
     *
     * @param bytes The byte array to be converted.
     * @return The hexadecimal string representation of the byte array.
     */
    public static String byteArrayToHexString(byte[] bytes) {
        logger.debug("Entering byteArrayToHexString()");
        final char[] HEX_CHAR_TABLE = {
                '0', '1', '2', '3',
                '4', '5', '6', '7',
                '8', '9', 'A', 'B',
                'C', 'D', 'E', 'F'
        };

        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_CHAR_TABLE[v >>> 4];
            hexChars[j * 2 + 1] = HEX_CHAR_TABLE[v & 0x0F];
        }
        logger.debug("Exiting byteArrayToHexString() with value : "+new String(hexChars));
        return new String(hexChars);
    }

    /**
     * Returns the current date and time in the format "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ".
     *
     * @return The current date and time as a formatted string.
     */
    public static String currentDateAndTime(){
        logger.debug("Entering byteArrayToHexString()");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
        Calendar cal = Calendar.getInstance();
        logger.debug("Exiting byteArrayToHexString()");
        return sdf.format(cal.getTime());
    }
    /**
     * Converts a hexadecimal string to its ASCII representation.
     *
     * @param hex The hexadecimal string to be converted.
     * @return The ASCII representation of the hexadecimal string.
     */
    public static String hexToAscii(String hex) {
        logger.debug("Entering hexToAscii()");
        StringBuilder output = new StringBuilder();

        for (int i = 0; i < hex.length(); i += 2) {
            String str = hex.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }
        logger.debug("Exiting hexToAscii() with value : "+output);
        return output.toString();
    }

    /**
     * Updates the {@link ActiveEcrCache} with an error code and message.
     *
     * @param errmsg The error message to be set.
     * @param errcode The error code to be set.
     */
    public static void setErrMesErrCode(String errmsg, int errcode){
        ActiveEcrCache.getInstance().setErrorMsg(errmsg);
        ActiveEcrCache.getInstance().setErrorCode(errcode);
    }
}
