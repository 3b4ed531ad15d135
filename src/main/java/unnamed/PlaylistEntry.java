package unnamed;

/**
 * One station: its stream URL and the name shown in the playlist.
 */
public final class PlaylistEntry {

    public String url;
    public String name;

    public PlaylistEntry(String url, String name) {
        this.url = url;
        this.name = name;
    }
}
