/*
 * Fills a GiroCode payload with oversized values and checks the line layout and truncation of the
 * generated text.
 */
package Tools.files;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/** Inhalt des GiroCodes (EPC-QR-Code) einer Überweisung. */
class GiroCodeDataTest
{
    @Test
    void payloadFollowsEpcLinesWithAmountAndLimits()
    {
        GiroCodeData data = new GiroCodeData();
        data.name = "N".repeat(75);
        data.bic = "COBADEFFXXX";
        data.iban = "DE89370400440532013000";
        data.amount = new BigDecimal("172.5");
        data.purpose = "Rechnung\nR-201 " + "x".repeat(150);
        // The -1 limit keeps trailing empty lines, which are needed for the expected count of 11.
        String[] lines = data.toPayload().split("\n", -1);

        assertEquals(11, lines.length);
        assertArrayEquals(new String[] { "BCD", "002", "1", "SCT", "COBADEFFXXX" }, java.util.Arrays.copyOf(lines, 5));
        // A 75-character name is cut to 70.
        assertEquals("N".repeat(70), lines[5]);
        assertEquals("DE89370400440532013000", lines[6]);
        // The amount 172.5 is written with two decimals after "EUR".
        assertEquals("EUR172.50", lines[7]);
        assertEquals("", lines[8] + lines[9]);
        // The purpose line is cut to 140 characters, and its newline is replaced by a space.
        assertEquals(140, lines[10].length());
        assertTrue(lines[10].startsWith("Rechnung R-201 x"));

        data.amount = null;
        assertEquals("", data.toPayload().split("\n", -1)[7], "without amount the line stays empty");
    }
}
