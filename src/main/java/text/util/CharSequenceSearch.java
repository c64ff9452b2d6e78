package text.util;

/**
 * Search helpers for {@link CharSequence} instances.
 */
public abstract class CharSequenceSearch {
    /**
     * Returns the index within this string of the first occurrence of the
     * specified substring, starting at the specified index.
     *
     * @param text {@link CharSequence} instance that contains the string to search for.
     * @param searchString {@link CharSequence} instance to search for.
     * @param start        Where to start the search.
     * @return The index of the first occurrence of {@code searchString} after
     * {@code start}, or -1 if there is none
     * @see String#indexOf(String, int)
     */
    static int indexOf(CharSequence text, CharSequence searchString, int start) {
        // String, StringBuilder and StringBuffer use their own indexOf, and any other CharSequence
        // is converted with toString first.
        if (text instanceof String) {
            return ((String) text).indexOf(searchString.toString(), start);
        } else if (text instanceof StringBuilder) {
            return ((StringBuilder) text).indexOf(searchString.toString(), start);
        } else if (text instanceof StringBuffer) {
            return ((StringBuffer) text).indexOf(searchString.toString(), start);
        }
        return text.toString().indexOf(searchString.toString(), start);
    }

    /**
     * Regions match.
     *
     * @param text {@link CharSequence} instance that contains the string to compare to.
     * @param ignoreCase   do upper-case, lower-case comparison if true.
     * @param thisStart    starting offset in thisone.
     * @param searchedValue {@link CharSequence} instance that contains the search pattern.
     * @param start        starting offset in that one.
     * @param searchLength search length.
     * @return Returns {@code true} if regions match, {@code false} otherwise.
     * @see String#regionMatches(boolean, int, String, int, int)
     */
    static boolean regionMatches(CharSequence text, boolean ignoreCase, int thisStart, CharSequence searchedValue, int start, int searchLength) {
        // Two Strings go straight to String.regionMatches. Any other mix is compared char by char
        // under the same bounds rules.
        if (text instanceof String && searchedValue instanceof String) {
            return ((String) text).regionMatches(ignoreCase, thisStart, (String) searchedValue,
                    start, searchLength);
        } else {
            int indexText = text.length() - thisStart;
            int indexSearch = searchedValue.length() - start;
            // Negative offsets or length, or a region running past the end of either sequence,
            // give false. A zero length with valid offsets gives true.
            if (thisStart < 0 || start < 0 || searchLength < 0 || indexText < searchLength || indexSearch < searchLength) {
                return false;
            }
            // The post-decrement makes the loop run exactly searchLength times.
            while (searchLength-- > 0) {
                char char1 = text.charAt(thisStart++);
                char char2 = searchedValue.charAt(start++);
                if (char1 != char2) {
                    // Upper-case is compared first, then the lower-case forms of those results,
                    // since some characters only match in the second step.
                    if (ignoreCase) {
                        char1 = Character.toUpperCase(char1);
                        char2 = Character.toUpperCase(char2);
                        if (char1 != char2 && Character.toLowerCase(char1) != Character.toLowerCase(char2)) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }
            return true;
        }
    }
}
