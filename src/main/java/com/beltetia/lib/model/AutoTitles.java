/*
 * Immutable pair of title lists, random and top, that LIRContext.initAutoTitles builds from JS and
 * replaces whole on each update before posting AutoTitlesChangedEvent.
 */
package com.beltetia.lib.model;

import java.util.List;

/**
 * Titres Android Auto envoyés par JS : {random: [...], top: [...]}.
 */
public class AutoTitles {

    private final List<AutoTitle> random;
    private final List<AutoTitle> top;

    /**
     * Stores the given lists as they are, without copying, so later changes to them show through
     * the getters.
     */
    public AutoTitles(List<AutoTitle> random, List<AutoTitle> top) {
        this.random = random;
        this.top = top;
    }

    public List<AutoTitle> getRandom() {
        return random;
    }

    public List<AutoTitle> getTop() {
        return top;
    }

    /**
     * Titre : {radioId, coverId, title, artist}.
     */
    public static class AutoTitle {

        private final String radioId;
        private final String coverId;
        private final String title;
        private final String artist;

        /**
         * Argument order is radioId, coverId, title, artist, matching how LIRContext reads each JS
         * map.
         */
        public AutoTitle(String radioId, String coverId, String title, String artist) {
            this.radioId = radioId;
            this.coverId = coverId;
            this.title = title;
            this.artist = artist;
        }

        public String getRadioId() {
            return radioId;
        }

        public String getCoverId() {
            return coverId;
        }

        public String getTitle() {
            return title;
        }

        public String getArtist() {
            return artist;
        }
    }
}
