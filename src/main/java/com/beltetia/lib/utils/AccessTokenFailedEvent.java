package com.beltetia.lib.utils;

/** Posted on the bus when JS could not get a new access token. */
public class AccessTokenFailedEvent {
}
