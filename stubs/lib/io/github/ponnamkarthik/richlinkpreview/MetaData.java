// Stand-in for the RichLinkPreview library (io.github.ponnamkarthik.richlinkpreview), which no
// reachable registry serves. Only the members this app calls.
package io.github.ponnamkarthik.richlinkpreview;

/**
 * What a page says about itself. Each value is "" when the page does not give it, never null.
 */
public class MetaData {

    private String title = "";
    private String description = "";
    private String imageurl = "";

    public String getTitle() {
        return title;
    }

    /**
     * The library's setters are public; here only this package can call them.
     */
    void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    public String getImageurl() {
        return imageurl;
    }

    void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }
}
