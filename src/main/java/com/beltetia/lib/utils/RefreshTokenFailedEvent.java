package com.beltetia.lib.utils;

/** Posted on the bus when JS could not swap a sign-in code for tokens. */
public class RefreshTokenFailedEvent {
}
