/*
 * Immutable radio entry; LIRContext's lookups compare only the id, with equals, so nom and logoId
 * play no part in finding a radio or a favourite.
 */
package com.beltetia.lib.model;

/**
 * Radio envoyée par JS : {id, nom, logoId}.
 */
public class Radio {

    private final String id;
    private final String nom;
    private final String logoId;

    public Radio(String id, String nom, String logoId) {
        this.id = id;
        this.nom = nom;
        this.logoId = logoId;
    }

    public String getId() {
        return id;
    }

    public String getNom() {
        return nom;
    }

    public String getLogoId() {
        return logoId;
    }
}
