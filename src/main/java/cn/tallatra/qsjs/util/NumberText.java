package cn.tallatra.qsjs.util;

/**
 * Writes a whole number as a numeral of the chosen language, e.g. "3" → "三", "12" → "十二",
 * "105" → "一百零五". Covers 0 to 9999; any other text is returned as it is.
 */
public class NumberText {

    public enum Lang {
        ChineseSimplified
    }

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] UNITS = {"", "十", "百", "千"};

    private static NumberText chineseSimplified;

    private NumberText() {
    }

    public static NumberText getInstance(Lang lang) {
        if (chineseSimplified == null) {
            chineseSimplified = new NumberText();
        }
        return chineseSimplified;
    }

    public String getText(String number) {
        if (number == null || !number.matches("\\d{1,4}")) {
            return number;
        }
        int value = Integer.parseInt(number);
        if (value == 0) {
            return DIGITS[0];
        }
        String digits = String.valueOf(value);
        StringBuilder text = new StringBuilder();
        boolean pendingZero = false;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(i) - '0';
            int unit = digits.length() - 1 - i;
            if (digit == 0) {
                pendingZero = true;
                continue;
            }
            if (pendingZero) {
                text.append(DIGITS[0]);
                pendingZero = false;
            }
            // 10-19 read 十, 十一 ... rather than 一十, 一十一
            if (!(digit == 1 && unit == 1 && i == 0)) {
                text.append(DIGITS[digit]);
            }
            text.append(UNITS[unit]);
        }
        return text.toString();
    }
}
