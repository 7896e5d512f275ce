/*
 * Empty marker posted after the title metadata changes; subscribers read it from
 * LIRContext.getMetadata.
 */
package com.beltetia.lib.utils;

public class MetadataChangedEvent {
}
