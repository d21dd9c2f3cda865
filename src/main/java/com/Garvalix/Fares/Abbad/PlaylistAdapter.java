package com.Garvalix.Fares.Abbad;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * List rows over a Playlist, row i being track i. A row layout's root is a single TextView that
 * shows the title, or the URI when the title is blank. The current track is bold and, while the
 * player plays it, starts with a play sign.
 */
public class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayoutResId;
    private Playlist playlist;

    public PlaylistAdapter(Context ctx, Playlist playlist, int rowLayoutResId) {
        this.inflater = LayoutInflater.from(ctx);
        this.playlist = playlist;
        this.rowLayoutResId = rowLayoutResId;
    }

    /** Shows another playlist in the same rows. */
    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public Object getItem(int position) {
        return playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView : inflater.inflate(rowLayoutResId, parent, false));
        AudioItem item = playlist.getItem(position);
        String text = item.getTitle() == null || item.getTitle().trim().length() == 0 ? item.getUri() : item.getTitle();
        boolean current = playlist.isCurrentIndex(position);
        if (current && playlist.getPlayerState() == PlayerState.Playing) text = "\u25B6 " + text;
        row.setText(text);
        row.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        return row;
    }
}
