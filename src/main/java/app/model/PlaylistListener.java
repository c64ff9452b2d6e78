/*
 * Declares four callbacks, each carrying a new shuffle, repeat or loop flag or a sort criterion
 * string.
 */
package app.model;

public interface PlaylistListener {

    public void onShuffleChanged(boolean shuffle);
    public void onRepeatChanged(boolean repeat);
    public void onLoopChanged(boolean loop);
    public void onSortChanged(String sortCriterion);
}
