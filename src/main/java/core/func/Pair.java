package core.func;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Simple represent of a pair, which has only two parts: first and second
 *
 * @param <A> the type of the first part
 * @param <B> the type of the second part
 */
public final class Pair<A, B> implements Serializable {
    /**
     * Access to the first part of the couple
     */
    private final A first;
    /**
     * Access to the second part of the couple
     */
    private final B second;

    /**
     * Neither part is checked, so either may be null.
     */
    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public final A getFirst() {
        return this.first;
    }

    public final B getSecond() {
        return this.second;
    }

    /**
     * These return the same values as getFirst and getSecond.
     */
    public final A component1() {
        return this.first;
    }

    public final B component2() {
        return this.second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // A Pair is equal only to another Pair whose parts both compare equal with Intrinsics.areEqual.
        if (!(o instanceof Pair)) return false;

        Pair other = (Pair) o;

        if (!Intrinsics.areEqual(this.first, other.first)) return false;
        if (!Intrinsics.areEqual(this.second, other.second)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null part hashes as 0. For example, part hashes 2 and 5 give 2*31+5 = 67.
        int firstHash = this.first == null ? 0 : this.first.hashCode();
        return firstHash * 31 + (this.second == null ? 0 : this.second.hashCode());
    }

    @Override
    public String toString() {
        // This gives for example "(1, x)".
        return "(" + this.first + ", " + this.second + ')';
    }


}
