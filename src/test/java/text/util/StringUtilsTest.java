/*
 * Checks the case-insensitive search and replace helpers of StringUtils against fixed strings.
 */
package text.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void searchesIgnoreCase() {
        assertTrue(StringUtils.contains("Hello World", "WORLD"));
        assertFalse(StringUtils.contains("Hi", "Hello"));
        assertFalse(StringUtils.contains(null, "a"));
        // A negative start index is expected to act as 0, so the match is found at 6.
        assertEquals(6, StringUtils.indexOfIgnoreCase("Hello World", "wOrLd", -3));
        assertEquals(-1, StringUtils.indexOfIgnoreCase("Hello", "x", 0));
        assertEquals("a-b-c", StringUtils.replaceIgnoreCase("aXbxc", "x", "-"));
        assertEquals("a-bxc", StringUtils.replaceIgnoreCase("aXbxc", "x", "-", 1));
    }
}
