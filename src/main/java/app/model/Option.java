/*
 * Holds a label, a key and an on/off flag; after construction, only the flag can change, through
 * setEnabled.
 */
package app.model;

public class Option {
    String label;
    String key;
    boolean enabled;

    public Option(String label, String key, boolean enabled) {
        this.label = label;
        this.key = key;
        this.enabled = enabled;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
