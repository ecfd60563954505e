/*
 * Shows the help page whose address comes from the url_help string resource, loaded in a WebView
 * under the shared header. The title is set to the help menu label, and the OK button is hidden
 * because the screen saves nothing. JavaScript is turned on and the app cache is turned off before
 * loading. The back button only finishes the activity.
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
 *
 * ヘルプ表示画面を担うActivity
 *
 */
public class HelpActivity extends  AppBaseActivity {

	//==========================================================================
	// クラス変数
	//==========================================================================

	/**
	 * ログ用タグ
	 */
	private static final String TAG = HelpActivity.class.getSimpleName();

	//==========================================================================
	// インスタンス変数
	//==========================================================================

	private LinearLayout _headerLayout;
	private Button _backButton;
	private TextView _saveButton;
	private TextView _titleView;
	private WebView _webView;

	//==========================================================================
	// インスタンスメソッド (overload)
	//==========================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//表示するレイアウトの設定
		setContentView(R.layout.activity_help);

		// ビューの参照
		_headerLayout = findViewById(R.id.view_header);
		_titleView = findViewById(R.id.text_header_title);
		_backButton = findViewById(R.id.btn_back);
		_saveButton = findViewById(R.id.btn_ok);
		_webView = findViewById(R.id.webView);

		// 表示するURL取得
		String url = this.getResources().getString(R.string.url_help);

		// 各種設定
		_titleView.setText(getString(R.string.slidemenu_menu_help));
		_saveButton.setVisibility(View.INVISIBLE);
		// The help page is loaded with JavaScript on; with it off, any script on the page would
		// not run.
		_webView.getSettings().setJavaScriptEnabled(true);
		// The app cache is turned off before loading, so the page is not served from that cache.
		_webView.getSettings().setAppCacheEnabled(false);
		_webView.loadUrl(url);

		// イベント設定
		_backButton.setOnClickListener(new BackButtonOnClickListener());

	}

	//==========================================================================
	// リスナインナークラス
	//==========================================================================

	/** 「戻る」ボタンのリスナー */
	private class BackButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Finishes directly, with no isClickEvent guard like the one the other screens use.
			finish();
		}
	}
}
