// Stand-in for the Facebook SDK 3.x: a local session opened by the login button; uploads are kept, not sent.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        // The SDK adds this callback in onResume and removes it in onPause; here it lasts from
        // create to destroy.
        Session.activeOrNew().callbacks.add(callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        Session.activeOrNew().callbacks.remove(callback);
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
