package text.util;

import java.util.regex.Pattern;

/**
 * <strong>String</strong> support methods.
 */
public abstract class StringUtils {
    /**
     * Matches combining diacritical marks.
     */
    private static final Pattern COMBINING_MARKS =
            Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

    /**
     * Checks if the text contains a specified sequence, ignoring case, only when
     * the given parameters are not null. Otherwise
     * returns false.
     *
     * @param text         the text to check, may be null.
     * @param searchedText the string to find, may be null.
     * @return <code>true</code> if the searched text can be found in the given
     * text, or false otherwise.
     */
    public static boolean contains(CharSequence text, CharSequence searchedText) {
        boolean result = false;
        if ((text != null) && (searchedText != null)) {
            int searchTextLength = searchedText.length();
            // If the searched text is longer, totalSearch is negative and the result is false. An
            // empty searched text matches at 0, so the result is true.
            int totalSearch = text.length() - searchTextLength;
            for (int counter = 0; counter <= totalSearch; counter++) {
                if (CharSequenceSearch.regionMatches(text, true, counter, searchedText, 0, searchTextLength)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the index within the text of the first occurrence of the
     * searched text, starting at the specified index.
     *
     * @param text         the text that contains the string to search for, may be null.
     * @param searchedText the text to search for, may be null.
     * @param start        where to start the search.
     * @return The index of the first occurrence of {@code searchedText} after
     * {@code start}, -1 if there is none or either argument is null.
     * @see java.lang.String#indexOf(String, int)
     */
    public static int indexOf(CharSequence text, CharSequence searchedText, int start) {
        if ((text == null) || (searchedText == null)) {
            return -1;
        }
        return CharSequenceSearch.indexOf(text, searchedText, start);
    }

    /**
     * Find the first index of a value ignoring it's case.
     *
     * @param caseSensitiveText the text, may be null.
     * @param searchedText      the text to find, may be null.
     * @param offset            offset.
     * @return The index of the searched text found, -1 if not found.
     */
    public static int indexOfIgnoreCase(CharSequence caseSensitiveText, CharSequence searchedText, int offset) {
        if ((caseSensitiveText == null) || (searchedText == null)) {
            return -1;
        }
        // A negative offset is treated as 0.
        if (offset < 0) {
            offset = 0;
        }
        int targetCount = caseSensitiveText.length();
        int sourceCount = searchedText.length();
        // This is one past the last start that still fits. For example, length 5 and search length
        // 2 give 4, and starts 0 to 3 are tried.
        int maxOffset = targetCount - sourceCount + 1;

        if (offset > maxOffset) {
            return -1;
        }
        // An empty search text matches at the starting offset.
        if (sourceCount == 0) {
            return offset;
        }
        while (offset < maxOffset) {
            if (CharSequenceSearch.regionMatches(caseSensitiveText, true, offset, searchedText, 0, searchedText.length())) {
                return offset;
            }
            offset++;
        }
        return -1;
    }

    /**
     * Check whether the given sequence is empty or not.
     *
     * @param sequence the sequence to check, may be null.
     * @return {@code true} if the given sequence is empty, {@code false}
     * otherwise.
     */
    public static boolean isEmpty(CharSequence sequence) {
        return (sequence == null) || (sequence.length() == 0);
    }


    /**
     * Core implementation for replace elements within an string.
     *
     * @param text             text to check within the given text.
     * @param pattern          pattern to replace within the given text.
     * @param replacement      the replacement value to be writen into the string.
     * @param max              the max number of matches to replace, negative for no limit.
     * @param ignoreCaseSearch whether to ignore the case or not within the match evaluation.
     * @return the completely evaluated text.
     */
    private static String replaceImpl(String text, String pattern, String replacement, int max, boolean ignoreCaseSearch) {
        // Null or empty text or pattern, a null replacement, or max 0 return the text unchanged.
        if (isEmpty(text) || isEmpty(pattern) || (replacement == null) || (max == 0)) {
            return text;
        }
        if (ignoreCaseSearch) {
            pattern = pattern.toLowerCase();
        }
        int start = 0;
        int end;
        if (ignoreCaseSearch) {
            end = indexOfIgnoreCase(text, pattern, 0);
        } else {
            end = indexOf(text, pattern, start);
        }
        if (end == -1) {
            return text;
        }
        int replLength = pattern.length();
        // This sizes the buffer for growth. The per-match growth is multiplied by max, by 16 when
        // unlimited, and by at most 64. For example, text of 20, "ab" to "xyz" and no limit give
        // 20 + 1*16 = 36.
        int increase = replacement.length() - replLength;
        increase = (increase < 0 ? 0 : increase);
        increase *= (max < 0 ? 16 : (max > 64 ? 64 : max));
        StringBuilder buf = new StringBuilder(text.length() + increase);
        while (end != -1) {
            buf.append(text, start, end);
            buf.append(replacement);
            // The next search starts after the match, so matches never overlap and inserted text
            // is never searched again.
            start = end + replLength;
            // A negative max only keeps falling, so it never stops the loop.
            if (--max == 0) {
                break;
            }
            if (ignoreCaseSearch) {
                end = indexOfIgnoreCase(text, pattern, start);
            } else {
                end = indexOf(text, pattern, start);
            }
        }
        // This appends the tail after the last replaced match.
        buf.append(text, start, text.length());
        return buf.toString();
    }

    /**
     * Replace every occurrence of the pattern within an string, ignoring the case.
     *
     * @param text        text to check within the given text.
     * @param pattern     pattern to replace within the given text.
     * @param replacement the replacement value to be writen into the string.
     * @return the completely evaluated text.
     */
    public static String replaceIgnoreCase(String text, String pattern, String replacement) {
        // -1 means there is no limit on replacements.
        return replaceIgnoreCase(text, pattern, replacement, -1);
    }

    /**
     * Replace element within an string ignoring the case.
     *
     * @param text        text to check within the given text.
     * @param pattern     pattern to replace within the given text.
     * @param replacement the replacement value to be writen into the string.
     * @param max         maximum number of replacements to be made.
     * @return the completely evaluated text.
     */
    public static String replaceIgnoreCase(String text, String pattern,
                                           String replacement, int max) {
        return replaceImpl(text, pattern, replacement, max, true);
    }


}
