/*
 * Checks PriceParser on prices formatted the way stores show them: parsePrice returns the amount,
 * or 0 when the text holds no number, and stripPrice returns only the currency.
 */
package yoga.util.billing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PriceParserTest {

    /** Store prices as the stores format them: the decimal mark is told from a thousands separator, and the currency keeps no spacing. */
    @Test
    public void splitsStorePricesIntoCurrencyAndAmount() {
        assertEquals(4.99, PriceParser.parsePrice("$4.99"), 0);
        assertEquals(4.99, PriceParser.parsePrice("4,99\u00a0€"), 0);
        // Here the dot groups thousands and the comma marks decimals, giving 1299.5; in "₹1,299"
        // the comma groups thousands, giving 1299.
        assertEquals(1299.5, PriceParser.parsePrice("1.299,50 kr"), 0);
        assertEquals(1299, PriceParser.parsePrice("₹1,299"), 0);
        assertEquals(0, PriceParser.parsePrice("Free"), 0);

        assertEquals("$", PriceParser.stripPrice("$4.99"));
        assertEquals("€", PriceParser.stripPrice("4,99\u00a0€"));
        assertEquals("₽", PriceParser.stripPrice("1\u202f299\u00a0₽"));
        assertEquals("US$", PriceParser.stripPrice("US$ 1,299.00"));
    }
}
