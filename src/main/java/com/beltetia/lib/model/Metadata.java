/*
 * Immutable title and artist pair that LIRContext.initMetadata replaces whole before it posts
 * MetadataChangedEvent.
 */
package com.beltetia.lib.model;

/**
 * Titre en cours envoyé par JS : {title, artist}.
 */
public class Metadata {

    private final String title;
    private final String artist;

    public Metadata(String title, String artist) {
        this.title = title;
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }
}
