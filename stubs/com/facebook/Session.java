// Stand-in for the Facebook SDK 3.x: a local session opened by the login button; uploads are kept, not sent.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    public static Session getActiveSession() {
        return activeSession;
    }

    /** The active session, made (not opened) when there is none yet. */
    static Session activeOrNew() {
        if (activeSession == null) {
            activeSession = new Session();
        }
        return activeSession;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    /** Called by the login button: OPENED on log-in, CLOSED on log-out. */
    public void setState(SessionState state) {
        // The SDK's Session has no public setState; its state changes through open and close
        // calls.
        this.state = state;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, state, null);
        }
    }
}
