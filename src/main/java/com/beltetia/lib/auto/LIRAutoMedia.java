/*
 * Mutable holder for what is shown of the current radio: title, artist, album, cover image and
 * stream id, each null until set.
 */
package com.beltetia.lib.auto;

import android.graphics.Bitmap;

/**
 * Média affiché par Android Auto pour la radio en cours.
 */
public class LIRAutoMedia {

    private String title;
    private String artist;
    private String album;
    /**
     * A Bitmap, so the cover is kept decoded in memory rather than as an image id or URL.
     */
    private Bitmap cover;
    private String streamId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public Bitmap getCover() {
        return cover;
    }

    public void setCover(Bitmap cover) {
        this.cover = cover;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }
}
