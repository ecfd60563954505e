/*
 * Shows the privacy policy page in a WebView under the common header. The title uses the menu
 * label string, the OK button is hidden, and the back button finishes the activity, returning to
 * whichever screen opened it.
 */
package jp.co.velbemex.android.elefit_fujitsu;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.velbemex.android.elefit_fujitsu.app.AppBaseActivity;

/**
 * プライバシーポリシー表示
 */
public class PrivacyPolicyActivity extends AppBaseActivity {
	private static final String TAG = PrivacyPolicyActivity.class.getSimpleName();

	private LinearLayout _headerLayout;
	private TextView _titleView;
	private Button _backButton;
	private TextView _saveButton;
	private WebView _webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
		_headerLayout = findViewById(R.id.view_header);
		_titleView = findViewById(R.id.text_header_title);
		_backButton = findViewById(R.id.btn_back);
		_saveButton = findViewById(R.id.btn_ok);
		_webView = findViewById(R.id.webView);

		// Webページを表示する
		final String url = getResources().getString(R.string.url_privacy_policy);
		_titleView.setText(getString(R.string.slidemenu_menu_privacy_policy));
		_saveButton.setVisibility(View.INVISIBLE);
		_webView.getSettings().setJavaScriptEnabled(true);
		_webView.getSettings().setAppCacheEnabled(false);
		_webView.loadUrl(url);
		_backButton.setOnClickListener(new BackButtonOnClickListener());
	}

	/**
	 * 戻るボタン押下処理
	 */
	private class BackButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}
}
