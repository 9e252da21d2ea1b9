// Stand-in for the RichLinkPreview library (io.github.ponnamkarthik.richlinkpreview), which no
// reachable registry serves. Only the members this app calls.
package io.github.ponnamkarthik.richlinkpreview;

import android.os.Handler;
import android.os.Looper;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Fetches a page and reads its Open Graph title, description and image, falling back to the
 * page's title and description meta tag.
 */
public class RichPreview {

    private final ResponseListener responseListener;

    public RichPreview(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    /**
     * Fetches the page on a background thread and answers the listener on the main thread.
     */
    public void getPreview(final String url) {
        new Thread(() -> {
            MetaData metaData = null;
            Exception error = null;
            try {
                Document document = Jsoup.connect(url).get();
                metaData = new MetaData();
                String title = content(document, "meta[property=og:title]", false);
                metaData.setTitle(title.isEmpty() ? document.title() : title);
                String description = content(document, "meta[property=og:description]", false);
                metaData.setDescription(description.isEmpty() ? content(document, "meta[name=description]", false) : description);
                // Unlike the library, this never falls back to a link image or icon when og:image
                // is missing, and it sets no site name, favicon, media type or URL.
                metaData.setImageurl(content(document, "meta[property=og:image]", true));
            } catch (Exception e) {
                error = e;
            }
            final MetaData data = metaData;
            final Exception exception = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (exception != null)
                    responseListener.onError(exception);
                else
                    responseListener.onData(data);
            });
        }).start();
    }

    /**
     * The content attribute of the first element matching the query, made absolute for a link;
     * "" when there is none.
     */
    private static String content(Document document, String query, boolean absolute) {
        Element element = document.selectFirst(query);
        if (element == null)
            return "";
        return absolute ? element.absUrl("content") : element.attr("content");
    }
}
