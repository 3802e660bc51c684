package cn.tallatra.frame.util;

import java.util.regex.Pattern;

/**
 * Reads loosely typed values, such as the Gson maps of a response, where numbers arrive as Double.
 */
public class StringUtil {
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * @return true for null or for text that is empty after trimming
     */
    public static boolean isEmpty(Object obj) {
        return obj == null || obj.toString().trim().length() == 0;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    /**
     * @return "" for null, otherwise the value's own text (a Double 12 gives "12.0")
     */
    public static String toString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    public static String append(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(toString(part));
        }
        return sb.toString();
    }

    /**
     * 11位手机号
     */
    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    /**
     * A number, or text holding one, as a double; 0 when absent or not a number.
     */
    public static double toDouble(Object obj) {
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue();
        }
        if (obj == null) {
            return 0;
        }
        try {
            return Double.parseDouble(obj.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float toFloat(Object obj) {
        return (float) toDouble(obj);
    }

    /**
     * Fractions are cut off: 12.7 gives 12.
     */
    public static int toInt(Object obj) {
        return (int) toLong(obj);
    }

    public static long toLong(Object obj) {
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        }
        if (obj == null) {
            return 0;
        }
        String text = obj.toString().trim();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return (long) toDouble(text);
        }
    }
}
