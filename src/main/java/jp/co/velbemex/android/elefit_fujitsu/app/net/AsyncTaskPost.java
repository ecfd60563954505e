/*
 * Sends one form-encoded POST on a background thread and hands the response body to a Callback.
 * The caller fills a Request with a URL and a parameter map and runs execute; only the first
 * Request is used. doInBackground sets 15-second connect and read timeouts, encodes each map entry
 * as a UTF-8 form field, and returns the body string only for HTTP 200. Every other outcome
 * returns null and, when a callback is set, also posts onFailure to the main thread, so the
 * callback gets onFailure as well as onPostExecute(null). The remaining lifecycle hooks are
 * forwarded to the callback when it is set.
 */
package jp.co.velbemex.android.elefit_fujitsu.app.net;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class AsyncTaskPost extends AsyncTask<Request, Integer, String> {
	private static final String TAG = AsyncTaskPost.class.getSimpleName();
	
	/**
	 * Optional: every use is null-checked, so a task built without a callback runs silently.
	 */
	private Callback callback;

    /** タイムアウト */
    public static final int TIME_OUT = 15000;

    /** 文字エンコーディング */
	private static final String CHARACTER_CODE = "utf-8";

	/**
	 * コンストラクタ
	 * 
	 * @param callback
	 */
	public AsyncTaskPost(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected String doInBackground(Request... params) {
		String currentJsonStr = null;
		// The value stays -1 when no status line was read, so onFailure(-1) means there was no
		// HTTP response, while any other value is a real code such as 404 or 500.
		int statusCode = -1;

		DefaultHttpClient client = null;
		try {
			// ********************************************************** 事前チェック
            if (params[0] != null) {
            	// A missing Request, URL or parameter map returns null without calling onFailure;
            	// an empty map is allowed and sends an empty body.
            	if (params[0].url == null || params[0].parameter == null) {
                	return null;
            	}
			} else {
				return null;
			}

            // *************************************************** リスエストオプション設定
            client = getHttpClient();

            // Both timeouts are 15000 ms, so a stalled connect or read fails after about 15
            // seconds and ends up in the outer catch.
            HttpParams httpParameters = client.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    TIME_OUT);
            HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT);
            // Allows one retry, and none for a request that was already sent, so a POST that
            // reached the server is not sent a second time.
            client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(
                    1, false));

            // ************************************************** リクエストボディ作成
            HttpPost request = new HttpPost(params[0].url.toString());

            // Each entry becomes one form field; for example {id: "7", name: "a b"} is sent as
            // id=7&name=a+b.
            ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> entry : params[0].parameter.entrySet()) {
            	pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            request.setEntity(new UrlEncodedFormEntity(pairs, CHARACTER_CODE));

            // ********************************************************* リスエスト送信
            HttpResponse response = client.execute(request);

            // ********************************************************** 接続確認
            if (response == null) {
            	if (callback != null) {
            		postFailure(-1);
            	}
            	
            	return null;
            }

            // ************************************************* 送信データ取得
            statusCode = response.getStatusLine().getStatusCode();
            // Only 200 counts as success; any other code, including another 2xx such as 201, is
            // reported through onFailure with that code.
            if (statusCode == HttpStatus.SC_OK) {
            	try {
        			HttpEntity responseEntity = response.getEntity();
        			// Reads the whole body into memory, decoded with the charset the response
        			// declares, or ISO-8859-1 when it declares none.
        			currentJsonStr = EntityUtils.toString(responseEntity);

                } catch (Exception e) {
                    if (callback != null) {
                		postFailure(statusCode);
                	}
                    
                    return null;
                }
            	
            } else {
        		if (callback != null) {
            		postFailure(statusCode);
            	}
            	
            	return null;
            }
		} catch (Exception e) {
			// If getHttpClient returned null, the first use of the client throws and ends up here,
			// so the failure is reported as -1.
			if (callback != null) {
        		postFailure(statusCode);
        	}
            
        } finally {
            if (client != null) {
                // Shutting down the connection manager releases the connection on every path,
                // including the early returns above.
                client.getConnectionManager().shutdown();
            }
        }

        // Non-null only when a 200 response body was read.
        return currentJsonStr;
	}

	/**
	 * onFailureを他のコールバックと同じくUIスレッドで呼ぶ
	 */
	private void postFailure(final int status) {
		// Failures are found on the background thread; posting to the main looper lets onFailure
		// touch views, just as the other callbacks can.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onFailure(status);
			}
		});
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		if (callback != null) {
			callback.onPreExecute();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		
		if (callback != null) {
			// Only the first published value is passed on.
			callback.onProgressUpdate(values[0]);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if (callback != null) {
			callback.onPostExecute(result);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		
		if (callback != null) {
			// AsyncTask runs onCancelled instead of onPostExecute for a cancelled task, so the
			// callback gets one or the other.
			callback.onCancelled();
		}
	}

	public interface Callback {
		/**
		 * 処理前に呼ぶ前処理
		 */
		public void onPreExecute();
		
		/**
		 * 処理中にパブリッシュ
		 */
		public void onProgressUpdate(int progress);
		
		/**
		 * 処理終了時に呼ぶ
		 * @param result
		 */
		public void onPostExecute(String result);
		
		/**
		 * キャンセル時の処理
		 */
		public void onCancelled();
		
		/**
		 * 失敗時の処理
		 * (error, exceptionがあること)
		 */
		public void onFailure(int status);
	}

    /**
     * インスタンス取得
     *
     * @return
     */
    public static DefaultHttpClient getHttpClient() {
        // 生成に失敗した場合はnullを返す
        DefaultHttpClient client = null;

        try {
            // Returns null instead of throwing when construction fails, which leaves the caller to
            // deal with a null client.
            client = new DefaultHttpClient();

        } catch (Exception e) {
        }

        return client;
    }
}
