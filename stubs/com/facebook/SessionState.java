// Stand-in for the Facebook SDK 3.x: a local session opened by the login button; uploads are kept, not sent.
package com.facebook;

public enum SessionState {
    /**
     * The SDK enum also has OPENING, OPENED_TOKEN_UPDATED and failure states.
     */
    CREATED, OPENED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
