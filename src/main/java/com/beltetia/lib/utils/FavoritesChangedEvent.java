/*
 * Empty marker posted after the favourite radios are replaced; subscribers read the new list from
 * LIRContext.
 */
package com.beltetia.lib.utils;

public class FavoritesChangedEvent {
}
