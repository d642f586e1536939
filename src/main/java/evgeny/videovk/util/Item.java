/*
 * Mutable holder of one list entry with no logic of its own: parsers fill it through setters, and
 * adapters read it through getters, with GroupListAdapter using name and photo_100. A field that
 * is never set keeps its default, 0 or null, so a reader can get a null title, name or photo link.
 */
package evgeny.videovk.util;

/**
 * One entry of a list: a video, an album, a friend or a group, with the fields the parsers fill.
 */
public class Item {
    private int owner_id;
    private int id;
    /**
     * The only long id field; owner_id and id are int.
     */
    private long albumId;
    private String title;
    private String name;
    /**
     * Two picture links of one entry; the group grid loads photo_100.
     */
    private String photo_320;
    private String photo_100;
    private String access_key;
    private String platform;
    private String player;
    /**
     * Whole-number duration, stored as given by whoever fills it.
     */
    private int duration;
    private int views;
    private int likes;

    public int getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(int owner_id) {
        this.owner_id = owner_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto_320() {
        return photo_320;
    }

    public void setPhoto_320(String photo_320) {
        this.photo_320 = photo_320;
    }

    public String getPhoto_100() {
        return photo_100;
    }

    public void setPhoto_100(String photo_100) {
        this.photo_100 = photo_100;
    }

    public String getAccess_key() {
        return access_key;
    }

    public void setAccess_key(String access_key) {
        this.access_key = access_key;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPlayer(String player) {
        this.player = player;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }
}
