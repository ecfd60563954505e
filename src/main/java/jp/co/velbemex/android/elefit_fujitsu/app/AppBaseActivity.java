/*
 * Base activity shared by the app's screens. It hides the title bar and resets a double-tap guard
 * on every resume. It also owns one shared alert, one wait dialog and a main-thread Handler that
 * subclasses reuse. Its helpers open other screens with String extras, hide the soft keyboard, dim
 * disabled image buttons, and drive a non-cancelable progress dialog through showWaitDialog,
 * setMaxSizeByProgress, progressUpdate and closeWaitDialog, in that order. bindHomeButtonAction
 * registers a receiver that finishes the activity, and onDestroy unregisters it and drops the
 * shared dialogs and Handler. Most helpers swallow their exceptions, so failures are silent.
 */
package jp.co.velbemex.android.elefit_fujitsu.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import java.util.Map;

/**
 * 各画面共通の処理記述用
 */
public class AppBaseActivity extends FragmentActivity {

    /** 開発用TAG */
    private static final String TAG = AppBaseActivity.class.getSimpleName();
    // ------------------------------------------------------
    // 定数値
    /** id項目 */
    public static final String KEY_BOOK_ID = "book_id";

    // ------------------------------------------------------
    // 変数
    /** ダイアログ（共通） */
    protected AlertDialog alert;
    /** 待機ダイアログ（共通） */
    protected ProgressDialog waitDialog;
    /** Handler */
    protected Handler handler = new Handler();

    /** 連打防止用フラグ */
    protected boolean isClickEvent;

    /** bindHomeButtonActionで登録したレシーバー */
    private HomeButtonReceiver homeButtonReceiver;

    // ------------------------------------------------------
    // I/F定義
    // ------------------------------------------------------
    // Lifecycle
    /**
     * オプションメニューは表示しない
     * 
     * @param menu
     * @return
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means the options menu is never shown for any subclass that keeps this
        // method.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature only works before any content is set, so a subclass must call
        // setContentView after this super.onCreate returns, not before it.
        super.onCreate(savedInstanceState);
        // ActionBar除去
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Clearing the flag on every resume makes the handlers guarded by isClickEvent usable
            // again when the user comes back, even if a tap set the flag before leaving.
            this.isClickEvent = false;

        } catch (Exception e) {
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // A receiver exists here only if bindHomeButtonAction stored one, so screens that
            // never bound it skip unregistering.
            if (this.homeButtonReceiver != null) {
                this.unregisterReceiver(this.homeButtonReceiver);
                this.homeButtonReceiver = null;
            }
            // From here on the Handler is null, so a later showNoticeAlert throws inside its try
            // and only closes the alert.
            this.alert = null;
            this.handler = null;
            this.waitDialog = null;

        } catch (Exception e) {
        }
    }

    /**
     * Activity移動
     * 
     * @param cls
     */
    protected void moveActivity(Class<?> cls) {
        // Delegates with a null map, so no extras are added.
        this.moveActivity(cls, null);
    }

    /**
     * Activity移動
     * 
     * @param cls
     * @param parameters
     */
    protected void moveActivity(Class<?> cls, Map<String, String> parameters) {
        try {
            Intent intent = new Intent(this, cls);

            // タスク切り替え
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // With CLEAR_TOP, if cls is already in the task, the activities above it are finished
            // and it comes to the front instead of stacking a new copy; NEW_TASK lets the start
            // open a new task when no matching one exists.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // パラメータ
            if (parameters != null && !parameters.isEmpty()) {
                // Each entry becomes a String extra under its key; for example {KEY_BOOK_ID: "12"}
                // is read in the target with getStringExtra(KEY_BOOK_ID).
                for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                    intent.putExtra(parameter.getKey(), parameter.getValue());
                }
            }

            // Any failure, such as an activity that is not declared, is swallowed, so a failed
            // move leaves the user on this screen without a message.
            this.startActivity(intent);

        } catch (Exception e) {
        }

    }

    /**
     * 共有アラートダイアログのクローズ
     */
    protected void closeAlert() {
        // Can be called when no alert exists. The field is always nulled, so the next alert is
        // built fresh.
        if (alert != null) {
            if (alert.isShowing()) {
                alert.dismiss();
            }
            alert = null;
        }
    }

    /**
     * Exception Hander登録 アプリ全体の例外捕捉を宣言
     */
    protected void registerUncaughtExceptionHandler() {
        try {
            // The previous default handler is captured first so the new one can pass every crash
            // on to it, and the usual crash handling still follows the log step.
            final Thread.UncaughtExceptionHandler savedUncaughtExceptionHandler =
                    Thread.getDefaultUncaughtExceptionHandler();

            // Exception Handerセット
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                // Keeps errorSaveLog from running twice if another uncaught exception arrives
                // while one is being handled; the flag is never reset, so it runs at most once per
                // installed handler.
                private volatile boolean mCrashing = false;

                public void uncaughtException(Thread thread, Throwable ex) {
                    // The finally makes sure delegation happens even when errorSaveLog itself
                    // throws.
                    try {
                        if (!mCrashing) {
                            this.mCrashing = true;

                            // LOG出力
                            errorSaveLog();
                        }

                    } finally {
                        // 元のハンドラへ委譲
                        savedUncaughtExceptionHandler.uncaughtException(thread, ex);
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * 指定したレイアウトのタッチイベント（キーボードクローズ）を定義
     * 
     * @param layout
     * @throws Exception
     */
    protected void bindOnTouchCloseKeyboard(ViewGroup layout) throws Exception {
        if (layout != null) {
            // Only a click on the layout itself, not on a child that consumes the click, hides the
            // keyboard, using the layout's window token.
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        closeKeyboard(v);

                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * 指定したViewのキーボードを閉じる
     * 
     * @param target
     * @throws Exception
     */
    protected void closeKeyboard(View target) throws Exception {
        // hideSoftInputFromWindow needs the target's window token, so the view must be attached to
        // a window; HIDE_NOT_ALWAYS leaves a keyboard that was opened with SHOW_FORCED in place.
        InputMethodManager manager = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
        // インプットメソッドを隠す
        manager.hideSoftInputFromWindow(target.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 情報アラートダイアログのオープン
     * 
     * @param message
     * @param listener
     */
    protected void showNoticeAlert(final String message, final DialogInterface.OnClickListener listener) {
        try {
            // Any open alert is dismissed first so that at most one shared alert exists at a time.
            this.closeAlert();

            // アラートの制御はActivityで行う(UIスレッドの兼ね合い)
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                    }
                }
            });
        } catch (Exception e) {
            this.closeAlert();
        }
    }

    // ------------------------------------------------------
    // I/F定義
    // ------------------------------------------------------
    /**
     * エラーログ出力
     */
    protected void errorSaveLog() {
    }

    /**
     * ホームボタンを押下時、特定の画面を消すようにするコード
     */
    protected void bindHomeButtonAction() {
        try {
            // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the system asks dialogs to close, for
            // example when Home is pressed, and that is when the receiver finishes this screen.
            IntentFilter iFilter = new IntentFilter();
            HomeButtonReceiver receiver = new HomeButtonReceiver();
            iFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            this.registerReceiver(receiver, iFilter);
            // Stored so that onDestroy can unregister it, which ties the registration to this
            // activity's lifetime.
            this.homeButtonReceiver = receiver;

        } catch (Exception e) {
        }

    }

    /** ホームボタンのハンドラクラス */
    public class HomeButtonReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Calls finish on the enclosing activity, so every such broadcast closes the screen,
            // not only the Home key.
            finish();
        }
    }

    /**
     * 進捗無し待機ダイアログオープン
     * 
     * @param message
     */
    protected void showWaitDialog(String message) {
        try {
            // A second call while a dialog exists keeps the first dialog and its message, so
            // callers must call closeWaitDialog before showing a new message.
            if (this.waitDialog == null) {
                this.waitDialog = new ProgressDialog(this);
                // Not cancelable: the back key cannot dismiss it, only closeWaitDialog can.
                this.waitDialog.setCancelable(false);
                this.waitDialog.setMessage(message);
                this.waitDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * ダイアログ最大値を設定（処理中:0/xx件）
     * 
     * @param maxSize
     */
    protected void setMaxSizeByProgress(int maxSize) {
        try {
            // With no open wait dialog the null dereference is swallowed and nothing happens. For
            // example, setMax(20) followed by progressUpdate(5) shows 5 of 20.
            this.waitDialog.setMax(maxSize);

        } catch (Exception e) {
        }
    }

    /**
     * プログレス更新 (処理中:xx/xx件)
     * 
     * @param howMuch
     */
    protected void progressUpdate(int howMuch) {
        try {
            this.waitDialog.setProgress(howMuch);

        } catch (Exception e) {
        }
    }

    /**
     * 待機ダイアログを閉じる
     */
    protected void closeWaitDialog() {
        try {
            if (this.waitDialog != null) {
                if (this.waitDialog.isShowing()) {
                    // Progress is reset to 0 before dismissing. The field is nulled even when the
                    // dialog was not showing, so the next showWaitDialog creates a new one.
                    this.waitDialog.setProgress(0);
                    this.waitDialog.dismiss();
                }
                this.waitDialog = null;
            }

        } catch (Exception e) {
        }
    }

    /**
     * ボタンの制御
     * 
     * @param btn
     * @param isEnabled
     */
    protected void enableButton(ImageButton btn, boolean isEnabled) {
        // Unlike most helpers here, a null button is reported to the caller instead of being
        // ignored.
        if (btn == null) {
            throw new IllegalArgumentException();
        }

        if (isEnabled) {
            // クリック可能
            btn.setEnabled(true);
            // Removing the filter restores the icon's original colours.
            btn.setColorFilter(null);

        } else {
            // クリック不能
            btn.setEnabled(false);
            // Black at alpha 150 of 255 (about 59 percent) darkens the icon, so the disabled state
            // is visible.
            btn.setColorFilter(Color.argb(150, 0, 0, 0));
        }
    }

}
