/*
 * Searches in-memory copies of a song, album and artist library for a text query and leaves the
 * matches in public result lists, sorted by a chosen order. The constructor copies the three
 * source lists and stores the query and options. search() must run before the contains helpers or
 * the result fields are read, because it is what creates songResults, albumResults, artistResults
 * and songIds. Songs are matched through normalize() in two passes and deduplicated by id, albums
 * by name plus artist, artists by name; each list is sorted by name and then re-sorted by its
 * sort-order string.
 */
package app.task;

import android.content.Context;

import app.model.Album;
import app.model.Playlist;
import app.model.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A Thread subclass whose search() fills the public result fields; callers read songResults,
 * songIds, albumResults and artistResults after search() has returned.
 */
public abstract class SearchTask extends Thread {
    public Context context;
    /**
     * Ids of the songs in songResults, in the same final sorted order, so songIds[i] is the id of
     * songResults.get(i).
     */
    public long[] songIds;
    /**
     * Matched songs; null until search() runs, and recreated empty at the start of each search()
     * call.
     */
    public ArrayList songResults;
    public ArrayList albumResults;
    public ArrayList artistResults;
    public String query;
    /**
     * When true, normalize() also folds spelling variants, so the query and the titles compared
     * against it are folded the same way.
     */
    public boolean ignoreAccents;
    /**
     * When false, songs match only on title, albums only through matchesTitle and artists only
     * through matchesName; when true, the extra album, artist, year and genre tests in search()
     * are tried as well.
     */
    public boolean matchAllFields;
    /**
     * Private copy of the song list passed to the constructor; search() reads candidates only from
     * this copy.
     */
    public ArrayList allSongs;
    public ArrayList allAlbums;
    public ArrayList allArtists;
    /**
     * Sort keys such as "artist" or "date_inverse"; any string not listed in search() keeps the
     * plain name order.
     */
    public String songSortOrder;
    public String albumSortOrder;
    public String artistSortOrder;

    /**
     * The three source lists are copied into new ArrayLists, so later adds or removes on the
     * caller's lists do not change what search() scans. A null list makes addAll throw
     * NullPointerException.
     */
    public SearchTask(Context context, ArrayList songs, ArrayList albums, ArrayList artists, String query, String songSortOrder, String albumSortOrder, String artistSortOrder, boolean ignoreAccents, boolean matchAllFields) {
        this.context = context;
        this.query = query;
        this.songSortOrder = songSortOrder;
        this.albumSortOrder = albumSortOrder;
        this.artistSortOrder = artistSortOrder;
        this.ignoreAccents = ignoreAccents;
        this.matchAllFields = matchAllFields;
        this.allSongs = new ArrayList<>();
        this.allSongs.addAll(songs);
        this.allAlbums = new ArrayList<>();
        this.allAlbums.addAll(albums);
        this.allArtists = new ArrayList<>();
        this.allArtists.addAll(artists);
    }

    /**
     * Linear scan of songResults by id, used by both song passes so a song that already matched is
     * not added again. It expects search() to have created songResults first.
     */
    public boolean containsSong(long id) {
        for (int i = 0; i < songResults.size(); i++) {
            if (((Song) songResults.get(i)).getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Treats two albums as the same when both name and artist are equal with case-sensitive
     * equals, so the first such album in allAlbums order is the one kept.
     */
    public boolean containsAlbum(String name, String artist) {
        for (int i = 0; i < albumResults.size(); i++) {
            if (((Album) albumResults.get(i)).getName().equals(name) && ((Album) albumResults.get(i)).getArtist().equals(artist)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Artist entries are held as Playlist objects and deduplicated only by exact, case-sensitive
     * name.
     */
    public boolean containsArtist(String name) {
        for (int i = 0; i < artistResults.size(); i++) {
            if (((Playlist) artistResults.get(i)).getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    // Lower-cases, unifies separators and, if enabled, folds common spelling variants
    public String normalize(boolean ignoreAccents, String query) {
        // Starts as "" so that if query is null, toLowerCase throws and the catch returns ""
        // rather than null.
        String value = "";
        try {
            // Works on its parameters, not the same-named fields, which is how search() can run
            // both titles and the query through it with the same rules.
            value = query.toLowerCase();
            value = value.replace("-", " ");
            value = value.replace("_", " ");
            value = value.replace(",", " ");
            // Dots are deleted rather than turned into spaces, so "R.E.M." becomes "rem" and
            // "mr.brightside" becomes "mrbrightside", while commas, hyphens and underscores become
            // word breaks.
            value = value.replace(".", "");
            // Collapses the runs of spaces left by the separator replacements, for example "rock -
            // roll" becomes "rock   roll" and then "rock roll", so a word-start test with a single
            // leading space still works.
            value = value.replaceAll(" +", " ");
            if (ignoreAccents) {
                // Replacements run in this fixed order on the lower-cased text, each over the
                // whole string. Example: "Shaadi" becomes "shaadi", then "aa" gives "shadi", then
                // "sh" gives "sadi". Example: "Pheeling Good" becomes "pheeling good", "ee" gives
                // "philing good", "oo" gives "philing gud", "ph" gives "filing gud". Reordering
                // these lines can change results, as "q" becomes "k" before the "kkh" rule runs.
                value = value.replace("aa", "a");
                value = value.replace("ee", "i");
                value = value.replace("oo", "u");
                value = value.replace("sh", "s");
                value = value.replace("q", "k");
                value = value.replace("gh", "g");
                value = value.replace("z", "j");
                value = value.replace("ph", "f");
                value = value.replace("chh", "ch");
                value = value.replace("kkh", "kh");
                value = value.replace("yeh", "ye");
                value = value.replace("in'", "ing");
            }
            // Trim comes last, so a value made only of separators, such as "-_,", ends as "".
            value = value.trim();
            return value;
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Runs synchronously on the calling thread and rebuilds all four result fields from the stored
     * copies, query and options. Each of the song, album and artist blocks has its own try, so an
     * exception in one leaves that list partly filled and the next block still runs. The outer try
     * ends the whole call quietly, for example when query is null and isEmpty() throws.
     */
    public void search() {

        try {
            // Songs
            songResults = new ArrayList<>();
            songIds = new long[0];
            // All three result lists are recreated before the early returns, so after an empty or
            // null query callers see empty lists rather than results from an earlier run. songIds
            // is reset to an empty array as well.
            albumResults = new ArrayList<>();
            artistResults = new ArrayList<>();
            // A query of only spaces or punctuation is not empty here, yet normalize() turns it
            // into "", and every title starts with "", so every song passes the first test in the
            // prefix pass.
            if (query.isEmpty()) {
                return;
            }
            if (query.length() <= 0) {
                return;
            }

            try {
                // Prefix matches first, then matches at the start of an inner word
                for (int i = 0; i < allSongs.size(); i++) {
                    // First pass: a song matches when its normalized title starts with the
                    // normalized query; for example query "hey-ju" becomes "hey ju" and title "Hey
                    // Jude" becomes "hey jude", so it matches. With matchAllFields, the album name
                    // and artist names are tried the same way, in that order, and only the first
                    // branch that succeeds adds the song.
                    if (normalize(ignoreAccents, ((Song) allSongs.get(i)).getTitle()).startsWith(normalize(ignoreAccents, query)) && !containsSong(((Song) allSongs.get(i)).getId())) {
                        songResults.add((Song) allSongs.get(i));
                    } else if (matchAllFields && normalize(ignoreAccents, ((Song) allSongs.get(i)).getAlbum()).startsWith(normalize(ignoreAccents, query)) && !containsSong(((Song) allSongs.get(i)).getId())) {
                        songResults.add((Song) allSongs.get(i));
                    } else if (matchAllFields && normalize(ignoreAccents, ((Song) allSongs.get(i)).getArtistNames()).startsWith(normalize(ignoreAccents, query)) && !containsSong(((Song) allSongs.get(i)).getId())) {
                        songResults.add((Song) allSongs.get(i));
                    } else if (matchAllFields && ((Song) allSongs.get(i)).getYearText().equals(query) && !containsSong(((Song) allSongs.get(i)).getId())) {
                        songResults.add((Song) allSongs.get(i));
                    } else if (matchAllFields && ((Song) allSongs.get(i)).getGenre().equals(query) && !containsSong(((Song) allSongs.get(i)).getId())) {
                        songResults.add((Song) allSongs.get(i));
                    }
                }

                // Second pass catches the query at the start of an inner word by looking for a
                // space followed by it: title "Let It Be" normalizes to "let it be", which
                // contains " it", so query "it" matches. The first word is never found this way,
                // as the first pass covers it, and year and genre are not tried here.
                // containsSong() keeps songs found in the first pass from being added twice.
                for (int i = 0 ; i < allSongs.size(); i++) {
                    if (normalize(ignoreAccents, ((Song) allSongs.get(i)).getTitle()).contains(" " + normalize(ignoreAccents, query)) && !containsSong(((Song) allSongs.get(i)).getId())) {
                        songResults.add((Song) allSongs.get(i));
                    } else if (matchAllFields && normalize(ignoreAccents, ((Song) allSongs.get(i)).getAlbum()).contains(" " + normalize(ignoreAccents, query)) && !containsSong(((Song) allSongs.get(i)).getId())) {
                        songResults.add((Song) allSongs.get(i));
                    } else if (matchAllFields && normalize(ignoreAccents, ((Song) allSongs.get(i)).getArtistNames()).contains(" " + normalize(ignoreAccents, query)) && !containsSong(((Song) allSongs.get(i)).getId())) {
                        songResults.add((Song) allSongs.get(i));
                    }
                }

                // Sorting replaces the order in which the two passes added songs, so the passes
                // decide only which songs are in the list. The upper-cased title order is the base
                // for every sort order below.
                Collections.sort(songResults, new Comparator<Song>() {
                    @Override
                    public int compare(Song o1, Song o2) {
                        return o1.getTitle().toUpperCase().compareTo(o2.getTitle().toUpperCase());
                    }
                });

                // Collections.sort is stable, so re-sorting by another key keeps the title order
                // among songs whose keys are equal; for example, songs by the same artist under
                // "artist" stay in title order. "name" and any unlisted string match no branch and
                // keep the title order.
                if (songSortOrder.equals("name_inverse")) {
                    Collections.sort(songResults, new Comparator<Song>() {
                        @Override
                        public int compare(Song o1, Song o2) {
                            return o2.getTitle().toUpperCase().compareTo(o1.getTitle().toUpperCase());
                        }
                    });
                } else if (songSortOrder.equals("artist")) {
                    Collections.sort(songResults, new Comparator<Song>() {
                        @Override
                        public int compare(Song o1, Song o2) {
                            return o1.getArtistNames().toUpperCase().compareTo(o2.getArtistNames().toUpperCase());
                        }
                    });
                } else if (songSortOrder.equals("artist_inverse")) {
                    Collections.sort(songResults, new Comparator<Song>() {
                        @Override
                        public int compare(Song o1, Song o2) {
                            return o2.getArtistNames().toUpperCase().compareTo(o1.getArtistNames().toUpperCase());
                        }
                    });
                } else if (songSortOrder.equals("album_artist")) {
                    Collections.sort(songResults, new Comparator<Song>() {
                        @Override
                        public int compare(Song o1, Song o2) {
                            return o1.getAlbumArtist().toUpperCase().compareTo(o2.getAlbumArtist().toUpperCase());
                        }
                    });
                } else if (songSortOrder.equals("album_artist_inverse")) {
                    Collections.sort(songResults, new Comparator<Song>() {
                        @Override
                        public int compare(Song o1, Song o2) {
                            return o2.getAlbumArtist().toUpperCase().compareTo(o1.getAlbumArtist().toUpperCase());
                        }
                    });
                } else if (songSortOrder.equals("composer")) {
                    Collections.sort(songResults, new Comparator<Song>() {
                        @Override
                        public int compare(Song o1, Song o2) {
                            return o1.getComposer().toUpperCase().compareTo(o2.getComposer().toUpperCase());
                        }
                    });
                } else if (songSortOrder.equals("composer_inverse")) {
                    Collections.sort(songResults, new Comparator<Song>() {
                        @Override
                        public int compare(Song o1, Song o2) {
                            return o2.getComposer().toUpperCase().compareTo(o1.getComposer().toUpperCase());
                        }
                    });
                } else if (songSortOrder.equals("album")) {
                    Collections.sort(songResults, new Comparator<Song>() {
                        @Override
                        public int compare(Song o1, Song o2) {
                            return o1.getAlbum().toUpperCase().compareTo(o2.getAlbum().toUpperCase());
                        }
                    });
                } else if (songSortOrder.equals("album_inverse")) {
                    Collections.sort(songResults, new Comparator<Song>() {
                        @Override
                        public int compare(Song o1, Song o2) {
                            return o2.getAlbum().toUpperCase().compareTo(o1.getAlbum().toUpperCase());
                        }
                    });
                } else if (songSortOrder.equals("genre")) {
                    Collections.sort(songResults, new Comparator<Song>() {
                        @Override
                        public int compare(Song o1, Song o2) {
                            return o1.getGenre().toUpperCase().compareTo(o2.getGenre().toUpperCase());
                        }
                    });
                } else if (songSortOrder.equals("genre_inverse")) {
                    Collections.sort(songResults, new Comparator<Song>() {
                        @Override
                        public int compare(Song o1, Song o2) {
                            return o2.getGenre().toUpperCase().compareTo(o1.getGenre().toUpperCase());
                        }
                    });
                } else if (songSortOrder.equals("date")) {
                    Collections.sort(songResults, new Comparator<Song>() {
                        @Override
                        public int compare(Song o1, Song o2) {
                            // Ascending by date added; the long difference is cast to int to form
                            // the comparator's sign.
                            return (int) (o1.getDateAdded() - o2.getDateAdded());
                        }
                    });
                } else if (songSortOrder.equals("date_inverse")) {
                    Collections.sort(songResults, new Comparator<Song>() {
                        @Override
                        public int compare(Song o1, Song o2) {
                            return (int) (o2.getDateAdded() - o1.getDateAdded());
                        }
                    });
                } else if (songSortOrder.equals("track_number")) {
                    Collections.sort(songResults, new Comparator<Song>() {
                        @Override
                        public int compare(Song o1, Song o2) {
                            // Integer difference as the comparator result: track 3 against track 7
                            // gives -4, so track 3 comes first.
                            return o1.getTrackNumber() - o2.getTrackNumber();
                        }
                    });
                } else if (songSortOrder.equals("track_number_inverse")) {
                    Collections.sort(songResults, new Comparator<Song>() {
                        @Override
                        public int compare(Song o1, Song o2) {
                            return o2.getTrackNumber() - o1.getTrackNumber();
                        }
                    });
                } else if (songSortOrder.equals("year")) {
                    Collections.sort(songResults, new Comparator<Song>() {
                        @Override
                        public int compare(Song o1, Song o2) {
                            return o1.getYear() - o2.getYear();
                        }
                    });
                } else if (songSortOrder.equals("year_inverse")) {
                    Collections.sort(songResults, new Comparator<Song>() {
                        @Override
                        public int compare(Song o1, Song o2) {
                            return o2.getYear() - o1.getYear();
                        }
                    });
                } else if (songSortOrder.equals("duration")) {
                    Collections.sort(songResults, new Comparator<Song>() {
                        @Override
                        public int compare(Song o1, Song o2) {
                            return (int) (o1.getDuration() - o2.getDuration());
                        }
                    });
                } else if (songSortOrder.equals("duration_inverse")) {
                    Collections.sort(songResults, new Comparator<Song>() {
                        @Override
                        public int compare(Song o1, Song o2) {
                            return (int) (o2.getDuration() - o1.getDuration());
                        }
                    });
                } else if (songSortOrder.equals("file_name")) {
                    Collections.sort(songResults, new Comparator<Song>() {
                        @Override
                        public int compare(Song o1, Song o2) {

                            return o1.getFileName().toUpperCase().compareTo(o2.getFileName().toUpperCase());
                        }
                    });
                } else if (songSortOrder.equals("file_name_inverse")) {
                    Collections.sort(songResults, new Comparator<Song>() {
                        @Override
                        public int compare(Song o1, Song o2) {

                            return o2.getFileName().toUpperCase().compareTo(o1.getFileName().toUpperCase());
                        }
                    });
                }
            } catch (Exception e) {
            }

            try {
                // Sized from the final songResults, after matching and sorting, so the ids follow
                // the sorted order. If this throws, songIds keeps the empty array set at the start
                // of search().
                songIds = new long[songResults.size()];
            } catch (Exception e) {
            }
            try {
                // Fills ids by index, which keeps songIds aligned with songResults position for
                // position.
                for (int i = 0; i < songResults.size(); i++) {
                    songIds[i] = ((Song) songResults.get(i)).getId();
                }
            } catch (Exception e) {
            }

            // Albums
            try {
                // Album matching uses Album's own test methods with the raw query and the
                // ignoreAccents flag; the title test always runs, and the artist, year and genre
                // tests only with matchAllFields. containsAlbum() keeps one entry per name and
                // artist pair.
                for (int j = 0; j < allAlbums.size(); j++) {
                    if (((Album) allAlbums.get(j)).matchesTitle(ignoreAccents, query) && !containsAlbum(((Album) allAlbums.get(j)).getName(), ((Album) allAlbums.get(j)).getArtist())) {
                        albumResults.add((Album) allAlbums.get(j));
                    } else if (matchAllFields && ((Album) allAlbums.get(j)).hasMatchingArtist(ignoreAccents, query) && !containsAlbum(((Album) allAlbums.get(j)).getName(), ((Album) allAlbums.get(j)).getArtist())) {
                        albumResults.add((Album) allAlbums.get(j));
                    } else if (matchAllFields && ((Album) allAlbums.get(j)).hasYearText(query) && !containsAlbum(((Album) allAlbums.get(j)).getName(), ((Album) allAlbums.get(j)).getArtist())) {
                        albumResults.add((Album) allAlbums.get(j));
                    } else if (matchAllFields && ((Album) allAlbums.get(j)).hasGenre(query) && !containsAlbum(((Album) allAlbums.get(j)).getName(), ((Album) allAlbums.get(j)).getArtist())) {
                        albumResults.add((Album) allAlbums.get(j));
                    }
                }
                // Base order is upper-cased album name, and the stable sorts below keep it as the
                // tie-breaker; "name" and unlisted strings stay in this order.
                Collections.sort(albumResults, new Comparator<Album>() {
                    @Override
                    public int compare(Album o1, Album o2) {
                        return o1.getName().toUpperCase().compareTo(o2.getName().toUpperCase());
                    }
                });

                if (albumSortOrder.equals("name_inverse")) {
                    Collections.sort(albumResults, new Comparator<Album>() {
                        @Override
                        public int compare(Album o1, Album o2) {
                            return o2.getName().toUpperCase().compareTo(o1.getName().toUpperCase());
                        }
                    });
                } else if (albumSortOrder.equals("artist")) {
                    Collections.sort(albumResults, new Comparator<Album>() {
                        @Override
                        public int compare(Album o1, Album o2) {
                            return o1.getArtist().toUpperCase().compareTo(o2.getArtist().toUpperCase());
                        }
                    });
                } else if (albumSortOrder.equals("artist_inverse")) {
                    Collections.sort(albumResults, new Comparator<Album>() {
                        @Override
                        public int compare(Album o1, Album o2) {
                            return o2.getArtist().toUpperCase().compareTo(o1.getArtist().toUpperCase());
                        }
                    });
                } else if (albumSortOrder.equals("album_artist")) {
                    Collections.sort(albumResults, new Comparator<Album>() {
                        @Override
                        public int compare(Album o1, Album o2) {
                            return o1.getFirstAlbumArtist().toUpperCase().compareTo(o2.getFirstAlbumArtist().toUpperCase());
                        }
                    });
                } else if (albumSortOrder.equals("album_artist_inverse")) {
                    Collections.sort(albumResults, new Comparator<Album>() {
                        @Override
                        public int compare(Album o1, Album o2) {
                            return o2.getFirstAlbumArtist().toUpperCase().compareTo(o1.getFirstAlbumArtist().toUpperCase());
                        }
                    });
                } else if (albumSortOrder.equals("composer")) {
                    Collections.sort(albumResults, new Comparator<Album>() {
                        @Override
                        public int compare(Album o1, Album o2) {
                            return o1.getFirstComposer().toUpperCase().compareTo(o2.getFirstComposer().toUpperCase());
                        }
                    });
                } else if (albumSortOrder.equals("composer_inverse")) {
                    Collections.sort(albumResults, new Comparator<Album>() {
                        @Override
                        public int compare(Album o1, Album o2) {
                            return o2.getFirstComposer().toUpperCase().compareTo(o1.getFirstComposer().toUpperCase());
                        }
                    });
                } else if (albumSortOrder.equals("genre")) {
                    Collections.sort(albumResults, new Comparator<Album>() {
                        @Override
                        public int compare(Album o1, Album o2) {
                            return o1.getFirstGenre().toUpperCase().compareTo(o2.getFirstGenre().toUpperCase());
                        }
                    });
                } else if (albumSortOrder.equals("genre_inverse")) {
                    Collections.sort(albumResults, new Comparator<Album>() {
                        @Override
                        public int compare(Album o1, Album o2) {
                            return o2.getFirstGenre().toUpperCase().compareTo(o1.getFirstGenre().toUpperCase());
                        }
                    });
                } else if (albumSortOrder.equals("date")) {
                    // "date" sorts by earliest time ascending but "date_inverse" by latest time
                    // descending, so the two orders are not mirror images. Example: album A with
                    // earliest 100 and latest 500, album B with earliest 200 and latest 300:
                    // "date" gives A then B, and "date_inverse" also gives A (500) before B (300).
                    Collections.sort(albumResults, new Comparator<Album>() {
                        @Override
                        public int compare(Album o1, Album o2) {
                            return (int) (o1.getEarliestTime() - o2.getEarliestTime());
                        }
                    });
                } else if (albumSortOrder.equals("date_inverse")) {
                    Collections.sort(albumResults, new Comparator<Album>() {
                        @Override
                        public int compare(Album o1, Album o2) {
                            return (int) (o2.getLatestTime() - o1.getLatestTime());
                        }
                    });
                } else if (albumSortOrder.equals("year")) {
                    // As with dates, ascending uses the minimum year and the inverse uses the
                    // maximum year, so an album spanning many years can sort early in both orders.
                    Collections.sort(albumResults, new Comparator<Album>() {
                        @Override
                        public int compare(Album o1, Album o2) {
                            return o1.getMinYear() - o2.getMinYear();
                        }
                    });
                } else if (albumSortOrder.equals("year_inverse")) {
                    Collections.sort(albumResults, new Comparator<Album>() {
                        @Override
                        public int compare(Album o1, Album o2) {
                            return o2.getMaxYear() - o1.getMaxYear();
                        }
                    });
                } else if (albumSortOrder.equals("duration")) {
                    Collections.sort(albumResults, new Comparator<Album>() {
                        @Override
                        public int compare(Album o1, Album o2) {
                            // Ascending by total duration, with the long difference cast to int
                            // for the comparator's sign.
                            return (int) (o1.getTotalDuration() - o2.getTotalDuration());
                        }
                    });
                } else if (albumSortOrder.equals("duration_inverse")) {
                    Collections.sort(albumResults, new Comparator<Album>() {
                        @Override
                        public int compare(Album o1, Album o2) {
                            return (int) (o2.getTotalDuration() - o1.getTotalDuration());
                        }
                    });
                } else if (albumSortOrder.equals("tracks_count")) {
                    Collections.sort(albumResults, new Comparator<Album>() {
                        @Override
                        public int compare(Album o1, Album o2) {
                            return o1.getTrackCount() - o2.getTrackCount();
                        }
                    });
                } else if (albumSortOrder.equals("tracks_count_inverse")) {
                    Collections.sort(albumResults, new Comparator<Album>() {
                        @Override
                        public int compare(Album o1, Album o2) {
                            return o2.getTrackCount() - o1.getTrackCount();
                        }
                    });
                }
            } catch (Exception e) {
            }

            // Artist
            try {
                // Artists match on name through matchesName with the ignoreAccents flag, or on
                // genre with the raw query when matchAllFields is set; duplicates by exact name
                // are skipped.
                for (int i = 0; i < allArtists.size(); i++) {
                    if (((Playlist) allArtists.get(i)).matchesName(ignoreAccents, query) && !containsArtist(((Playlist) allArtists.get(i)).getName())) {
                        artistResults.add((Playlist) allArtists.get(i));
                    } else if (matchAllFields && ((Playlist) allArtists.get(i)).hasGenre(query) && !containsArtist(((Playlist) allArtists.get(i)).getName())) {
                        artistResults.add((Playlist) allArtists.get(i));
                    }
                }
                // Base order is upper-cased artist name, kept as the tie-breaker by the stable
                // sorts below.
                Collections.sort(artistResults, new Comparator<Playlist>() {
                    @Override
                    public int compare(Playlist o1, Playlist o2) {
                        return o1.getName().toUpperCase().compareTo(o2.getName().toUpperCase());
                    }
                });

                // The artist options differ from the album options: there is no album-artist or
                // composer key here but there is an album count. Strings with no branch, including
                // "name", keep the name order.
                if (artistSortOrder.equals("name_inverse")) {
                    Collections.sort(artistResults, new Comparator<Playlist>() {
                        @Override
                        public int compare(Playlist o1, Playlist o2) {
                            return o2.getName().toUpperCase().compareTo(o1.getName().toUpperCase());
                        }
                    });
                } else if (artistSortOrder.equals("genre")) {
                    Collections.sort(artistResults, new Comparator<Playlist>() {
                        @Override
                        public int compare(Playlist o1, Playlist o2) {
                            return o1.getFirstGenre().toUpperCase().compareTo(o2.getFirstGenre().toUpperCase());
                        }
                    });
                } else if (artistSortOrder.equals("genre_inverse")) {
                    Collections.sort(artistResults, new Comparator<Playlist>() {
                        @Override
                        public int compare(Playlist o1, Playlist o2) {
                            return o2.getFirstGenre().toUpperCase().compareTo(o1.getFirstGenre().toUpperCase());
                        }
                    });
                } else if (artistSortOrder.equals("date")) {
                    Collections.sort(artistResults, new Comparator<Playlist>() {
                        @Override
                        public int compare(Playlist o1, Playlist o2) {
                            // Like albums, "date" uses earliest time ascending and "date_inverse"
                            // uses latest time descending.
                            return (int) (o1.getEarliestTime() - o2.getEarliestTime());
                        }
                    });
                } else if (artistSortOrder.equals("date_inverse")) {
                    Collections.sort(artistResults, new Comparator<Playlist>() {
                        @Override
                        public int compare(Playlist o1, Playlist o2) {
                            return (int) (o2.getLatestTime() - o1.getLatestTime());
                        }
                    });
                } else if (artistSortOrder.equals("year")) {
                    Collections.sort(artistResults, new Comparator<Playlist>() {
                        @Override
                        public int compare(Playlist o1, Playlist o2) {
                            // Ascending uses the minimum year and the inverse uses the maximum
                            // year, the same paired keys as for albums.
                            return o1.getMinYear() - o2.getMinYear();
                        }
                    });
                } else if (artistSortOrder.equals("year_inverse")) {
                    Collections.sort(artistResults, new Comparator<Playlist>() {
                        @Override
                        public int compare(Playlist o1, Playlist o2) {
                            return o2.getMaxYear() - o1.getMaxYear();
                        }
                    });
                } else if (artistSortOrder.equals("duration")) {
                    Collections.sort(artistResults, new Comparator<Playlist>() {
                        @Override
                        public int compare(Playlist o1, Playlist o2) {
                            return (int) (o1.getTotalDuration() - o2.getTotalDuration());
                        }
                    });
                } else if (artistSortOrder.equals("duration_inverse")) {
                    Collections.sort(artistResults, new Comparator<Playlist>() {
                        @Override
                        public int compare(Playlist o1, Playlist o2) {
                            return (int) (o2.getTotalDuration() - o1.getTotalDuration());
                        }
                    });
                } else if (artistSortOrder.equals("tracks_count")) {
                    Collections.sort(artistResults, new Comparator<Playlist>() {
                        @Override
                        public int compare(Playlist o1, Playlist o2) {
                            return o1.getTrackCount() - o2.getTrackCount();
                        }
                    });
                } else if (artistSortOrder.equals("tracks_count_inverse")) {
                    Collections.sort(artistResults, new Comparator<Playlist>() {
                        @Override
                        public int compare(Playlist o1, Playlist o2) {
                            return o2.getTrackCount() - o1.getTrackCount();
                        }
                    });
                } else if (artistSortOrder.equals("albums_count")) {
                    Collections.sort(artistResults, new Comparator<Playlist>() {
                        @Override
                        public int compare(Playlist o1, Playlist o2) {
                            // Ascending by number of albums: an artist with 2 albums sorts before
                            // one with 5, since 2 - 5 is -3.
                            return o1.getAlbumCount() - o2.getAlbumCount();
                        }
                    });
                } else if (artistSortOrder.equals("albums_count_inverse")) {
                    Collections.sort(artistResults, new Comparator<Playlist>() {
                        @Override
                        public int compare(Playlist o1, Playlist o2) {
                            return o2.getAlbumCount() - o1.getAlbumCount();
                        }
                    });
                }
            } catch (Exception e) {
            }

        } catch (Exception e) {
        }
    }
}
