// Stand-in for the Facebook SDK 3.x: a local session opened by the login button; uploads are kept, not sent.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    /** Parameters of every photo "uploaded" so far: "picture" (the Bitmap) and what the caller added, e.g. "message". */
    public static final List<Bundle> UPLOADED = new ArrayList<Bundle>();

    private final Session session;
    private final Callback callback;
    private final Bundle parameters = new Bundle();

    private Request(Session session, Bitmap image, Callback callback) {
        this.session = session;
        this.callback = callback;
        parameters.putParcelable("picture", image);
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        return new Request(session, image, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    /**
     * In the SDK, executeAsync returns a RequestAsyncTask; this one returns nothing and calls back
     * on a later main-looper pass.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean opened = session != null && session.isOpened();
                if (opened) {
                    UPLOADED.add(parameters);
                }
                if (callback != null) {
                    callback.onCompleted(new Response(opened ? null : new FacebookRequestError()));
                }
            }
        });
    }
}
