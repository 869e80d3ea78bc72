// Stand-in for Umeng's UMWeb (com.umeng.socialize.media): a web link to share, with title and
// description; the thumbnail is taken and not kept, as Android's share chooser takes none.
package com.umeng.socialize.media;

/** A link to share. */
public class UMWeb {

    private final String url;
    private String title;
    private String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public UMWeb setTitle(String title) {
        this.title = title;
        return this;
    }

    public UMWeb setDescription(String description) {
        this.description = description;
        return this;
    }

    public UMWeb setThumb(UMImage thumb) {
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
