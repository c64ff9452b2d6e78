/*
 * Keeps a named series of ints as boxed values in an ArrayList, together with a separate count
 * that bounds getValue. Both constructors build a fresh list from their input, while getValues
 * hands out that list itself.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class IntSeries implements Serializable {

    public String name;
    public int count;
    public ArrayList values;

    public IntSeries(String name, int count, int[] values) {
        this.name = name;
        this.count = count;
        this.values = new ArrayList();

        for (int i = 0; i < values.length; i++) {
            this.values.add(values[i]);
        }
    }

    public IntSeries(String name, int count, ArrayList values) {
        this.name = name;
        this.count = count;
        this.values = new ArrayList();

        this.values.addAll(values);
    }

    /**
     * The index is checked against count rather than the list size, and anything outside 0 to
     * count-1 returns 0 instead of throwing.
     */
    public int getValue(int index) {
        if (index >= 0 && index < this.count) {
            return (int) this.values.get(index);
        }
        return 0;
    }

    public ArrayList getValues() {
        return this.values;
    }

    public int getCount() {
        return this.count;
    }

    public String getName() {
        return this.name;
    }

    public void setValues(int[] values) {
        this.values = new ArrayList();
        for (int i = 0; i < values.length; i++) {
            this.values.add(values[i]);
        }
    }

    public void setName(String name) {
        this.name = name;
    }
}
