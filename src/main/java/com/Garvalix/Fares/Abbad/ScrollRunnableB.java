/*
 * Scrolls the given ScrollView to x 0 and owner.trackInfoScrollY. The offset is read when the
 * runnable runs, not when it is built.
 */
package com.Garvalix.Fares.Abbad;

import android.widget.ScrollView;

final class ScrollRunnableB implements Runnable {
    final Audio86977 owner;
    final ScrollView scroll;

    ScrollRunnableB(
        final Audio86977 audio, final ScrollView view
    ) {
        owner = audio;
        scroll = view;
    }

    @Override
    public final void run() {
        scroll.scrollTo(0, owner.trackInfoScrollY);
    }
}
