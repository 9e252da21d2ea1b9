// Stand-in for the RichLinkPreview library (io.github.ponnamkarthik.richlinkpreview), which no
// reachable registry serves. Only the members this app calls.
package io.github.ponnamkarthik.richlinkpreview;

/**
 * Receives the answer of RichPreview.getPreview on the main thread: one call, onData or onError.
 */
public interface ResponseListener {

    void onData(MetaData metaData);

    void onError(Exception e);
}
