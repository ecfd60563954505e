// Stand-in for the Facebook SDK 3.x: a local session opened by the login button; uploads are kept, not sent.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.List;

public class LoginButton extends Button {

    private List<String> publishPermissions;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        showState();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Session session = Session.getActiveSession();
                if (session != null) {
                    // Unlike the SDK button, which runs a login flow or asks to confirm logout, a
                    // click only flips the active session's state; without an active session,
                    // nothing happens.
                    session.setState(session.isOpened() ? SessionState.CLOSED : SessionState.OPENED);
                }
                showState();
            }
        });
    }

    public void setPublishPermissions(List<String> permissions) {
        publishPermissions = permissions;
    }

    private void showState() {
        Session session = Session.getActiveSession();
        setText(session != null && session.isOpened() ? "Log out" : "Log in");
    }
}
