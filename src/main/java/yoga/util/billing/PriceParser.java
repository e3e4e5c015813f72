/*
 * Two independent static helpers; neither accepts a null price.
 */
package yoga.util.billing;

/**
 * Splits a store's price text, such as "$4.99" or "4,99 €", into its currency and its amount.
 */
public class PriceParser {

    /**
     * Keeps only what is not a digit, dot, comma or space, so "$4.99" gives "$" and "4,99 €" gives
     * "€".
     */
    public static String stripPrice(String price) {
        return price.replaceAll("[\\d.,\\s\\p{Z}]", "");
    }

    /**
     * The last '.' or ',' is the decimal mark when one or two digits follow it; any other is a
     * thousands separator.
     */
    public static double parsePrice(String price) {
        String digits = price.replaceAll("[^\\d.,]", "");
        int mark = Math.max(digits.lastIndexOf('.'), digits.lastIndexOf(','));
        // "1,234.56" has its last mark at index 5 of 8 characters, so it becomes 1234.56. "1,234"
        // has 4 characters from its mark, so it becomes 1234.
        if (mark >= 0 && digits.length() - mark <= 3) {
            digits = digits.substring(0, mark).replaceAll("[.,]", "") + "." + digits.substring(mark + 1);
        } else {
            digits = digits.replaceAll("[.,]", "");
        }
        return digits.isEmpty() || digits.equals(".") ? 0 : Double.parseDouble(digits);
    }
}
