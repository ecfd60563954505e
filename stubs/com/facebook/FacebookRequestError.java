// Stand-in for the Facebook SDK 3.x: a local session opened by the login button; uploads are kept, not sent.
package com.facebook;

/** A failed request (here: no open session). */
public class FacebookRequestError {
}
