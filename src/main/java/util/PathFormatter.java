package util;

/**
 * String building helpers shared by the path and key code.
 */
public abstract class PathFormatter {

    /**
     * The prefix followed by the decimal number, so an empty prefix gives the plain index.
     */
    public static String formatIntKey(int i, String prefix) {
        return prefix + i;
    }

    public static String appendParts(StringBuilder sb, String str, String str1) {
        sb.append(str);
        sb.append(str1);
        return sb.toString();
    }

    public static StringBuilder newBuilder(String str) {
        return new StringBuilder(str);
    }

    public static String concat(String str, String str1) {
        return str + str1;
    }
}
