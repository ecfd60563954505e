/*
 * Holds the URL and form fields that AsyncTaskPost sends as one POST.
 */
package jp.co.velbemex.android.elefit_fujitsu.app.net;

import java.net.URL;
import java.util.Map;

public class Request {
	public static final String TAG = Request.class.getSimpleName();
	
	public URL url;

	public Map<String, String> parameter;
}
