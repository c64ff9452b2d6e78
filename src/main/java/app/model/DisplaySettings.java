package app.model;

/**
 * The display options of one list, for each row layout the list offers: 1 small list, 2 medium
 * list, 3 large list, 4 medium grid, 5 large grid (album lists only). PreferencesService fills it
 * from the options that the list's settings page (ActivitySettingsLists*) sets, and the list
 * adapters read it: the text of the first, second and third line, the number of lines shown, and
 * whether a row shows its index and its image, lets the image take clicks and wraps the title onto
 * a second line.
 */
public class DisplaySettings {

    // Index shown in its own view (layouts 1-3); layouts 4 and 5 put it in the title, see isNumbered.
    public boolean showNumber1, showNumber2, showNumber3;
    // Layout 1 never shows the image, layouts 4 and 5 always do.
    public boolean showArt2, showArt3;
    public boolean artClickable2, artClickable3;
    // Extended title: the title may take two lines.
    public boolean multiline2, multiline3, multiline4, multiline5;
    // Max lines: 1 shows the first line only, 2 adds the second, 3 the third.
    public int lineCount2, lineCount3, lineCount4, lineCount5;

    // Indexed by layout (1..5); index 0 is unused.
    private final String[] line1Fields, line2Fields, line3Fields;
    private final boolean[] showNumbers;

    public DisplaySettings(String[] line1Fields, String[] line2Fields, String[] line3Fields, int[] lineCounts,
                           boolean[] showNumbers, boolean[] showArts, boolean[] artClickables, boolean[] multilines) {
        this.line1Fields = line1Fields;
        this.line2Fields = line2Fields;
        this.line3Fields = line3Fields;
        this.showNumbers = showNumbers;
        showNumber1 = showNumbers[1];
        showNumber2 = showNumbers[2];
        showNumber3 = showNumbers[3];
        showArt2 = showArts[2];
        showArt3 = showArts[3];
        artClickable2 = artClickables[2];
        artClickable3 = artClickables[3];
        multiline2 = multilines[2];
        multiline3 = multilines[3];
        multiline4 = multilines[4];
        multiline5 = multilines[5];
        lineCount2 = lineCounts[2];
        lineCount3 = lineCounts[3];
        lineCount4 = lineCounts[4];
        lineCount5 = lineCounts[5];
    }

    public String getLine1Field(int viewType) {
        return line1Fields[viewType];
    }

    public String getLine2Field(int viewType) {
        return line2Fields[viewType];
    }

    public String getLine3Field(int viewType) {
        return line3Fields[viewType];
    }

    public boolean isNumbered(int viewType) {
        return showNumbers[viewType];
    }
}
