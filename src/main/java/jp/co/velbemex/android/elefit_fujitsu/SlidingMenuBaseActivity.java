/*
 * Base activity that wraps each subclass screen in a left slide-out menu. Its setContentView
 * override builds the drawer, looks up the menu rows, wires their click listeners and adjusts the
 * menu's font sizes. Subclasses toggle the menu through openCloseMenu, which first reloads the
 * circular profile image from preferences. They can recolor the rows with refreshColor. The menu
 * taps share the inherited isClickEvent flag, so one tap acts until the flag is cleared; the help
 * and version rows clear it themselves after 50 ms. A sleep-measurement preference flag is written
 * on create and when the sleep row is tapped, and it is read on resume to close a menu that was
 * left open.
 */
package jp.co.velbemex.android.elefit_fujitsu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.navdrawer.SimpleSideDrawer;

import jp.co.velbemex.android.elefit_fujitsu.app.AppBaseActivity;
import jp.co.velbemex.android.elefit_fujitsu.app.util.BitmapUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.ColorUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.PreferenceUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.Util;
import jp.co.velbemex.android.elefit_fujitsu.fragment.dialog.AppVersionDialogFragment;

/**
 * Activity基底クラス
 * スライディングメニュー関連の処理を追加
 */
public class SlidingMenuBaseActivity extends AppBaseActivity{

    private LinearLayout userInfoLayout;
    private ImageView userImage;
    private TextView userNameView;
    protected LinearLayout stepsLayout;
    protected LinearLayout sleepLayout;
    protected LinearLayout courseLayout;
    protected LinearLayout sleepMeasurementLayout;  //睡眠測定
    private LinearLayout flagLayout;
    private LinearLayout helpLayout;
    private LinearLayout privacyPolicyLayout;
    private LinearLayout versionLayout;
    /**
     * Created in setContentView, so it stays null until a subclass calls setContentView; onResume
     * and dispatchKeyEvent both dereference it.
     */
    protected SimpleSideDrawer mNav;

    //画面遷移のリクエストコード
    protected static final int ID_PROFILE_SETTING =100;
    /**
     * Request codes passed to startActivityForResult by the menu listeners, so a returning result
     * can be told apart by its code.
     */
    protected static final int ID_GOAL_SETTING = 300;
    public static final int ID_SLEEP_MEASUREMENT = 900;
    public static final int ID_ACTIVE_LOG_EDIT = 800;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //アクティビティ起動時にスリープの起動フラグを折る
        PreferenceUtil.setSleepMeasurementCloseFlag(getApplicationContext(), true);
    }

    /**
     * When the preference flag reads true and the drawer is open, the flag is written true again
     * and the drawer is toggled shut, so the screen comes back with its menu closed. This requires
     * mNav to exist, meaning setContentView must already have run, normally in onCreate.
     */
    @Override
    protected void onResume(){
        super.onResume();

        //スリープのフラグが立っていてメニューが開いている場合
        if( PreferenceUtil.getSleepMeasurementCloseFlag(getApplicationContext()) && !mNav.isClosed()){
            //もう一回スリープのフラグを折る
            PreferenceUtil.setSleepMeasurementCloseFlag(getApplicationContext(), true);
            //メニューを閉じる
            mNav.toggleLeftDrawer();
        }

    }

    /**
     * The platform layout is set first and then a new drawer is built around it, so each call
     * replaces mNav and every row field. The steps, sleep and course rows get no listener here;
     * because they are protected, subclasses can reach them.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        mNav = new SimpleSideDrawer( this );

        //メニュー設定
        View leftView = mNav.setLeftBehindContentView(R.layout.view_slide_menu);
        userInfoLayout = leftView.findViewById(R.id.slideMenu_userLayout);
        userImage = leftView.findViewById(R.id.slideMenu_userCircleImage);
        stepsLayout = leftView.findViewById(R.id.slideMenu_stepsLayout);
        sleepLayout = leftView.findViewById(R.id.slideMenu_sleepLayout);

        courseLayout = leftView.findViewById(R.id.slideMenu_courseLayout);
        sleepMeasurementLayout = leftView.findViewById(R.id.slideMenu_sleep_measurement); //睡眠測定

        flagLayout = leftView.findViewById(R.id.slideMenu_flagLayout);
        helpLayout = leftView.findViewById(R.id.slideMenu_helpLayout);
        privacyPolicyLayout = leftView.findViewById(R.id.slideMenu_privacyPolicyLayout);
        versionLayout = leftView.findViewById(R.id.slideMenu_versionLayout);

        userNameView = findViewById(R.id.slideMenu_textView_userName);

        userInfoLayout.setOnClickListener(userClickListener);
        sleepMeasurementLayout.setOnClickListener(sleepMeasurementClickListener);
        flagLayout.setOnClickListener(flagClickListener);
        helpLayout.setOnClickListener(helpClickListener);
        privacyPolicyLayout.setOnClickListener(privacyPolicyClickListener);
        versionLayout.setOnClickListener(versionClickListener);

        // Walks the whole menu tree so each text view in it gets the app's font-size adjustment.
        fixFontSize(leftView);
    }


    /**
     * The bitmap is cropped to a circle by BitmapUtil before it is shown; setProfileImage supplies
     * it from PreferenceUtil.
     */
    private void showUserImage(Bitmap icon) {
        userImage.setImageBitmap(BitmapUtil.makeCircleBitmap(icon));
    }

    /**
     * Applies one selector resource from ColorUtil to the listed rows. It needs setContentView to
     * have run first, otherwise these fields are still null.
     */
    protected void refreshColor() {
        int resId = ColorUtil.getInstance().getSlideMenuSelector();

        userInfoLayout.setBackgroundResource(resId);
        stepsLayout.setBackgroundResource(resId);
        sleepLayout.setBackgroundResource(resId);
        flagLayout.setBackgroundResource(resId);
        helpLayout.setBackgroundResource(resId);

        versionLayout.setBackgroundResource(resId);
    }

    /**
     * 端末依存のキーイベントを受け取る
     *
     * @param event
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are examined, so the back key's up event passes to super unchanged.
        // Back with the drawer open toggles the drawer closed, and returning true consumes the
        // event so the activity is not finished. With the drawer closed, the event falls through
        // to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (!mNav.isClosed()) {
                        mNav.toggleLeftDrawer();
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * ユーザー画像切り替え処理
     */
    protected void setProfileImage() {
        //スライドメニューでの 自分の画像をセット
        Bitmap profileImage = PreferenceUtil.getIcon(this);
        showUserImage(profileImage);

    }

    /**
     * スライディングメニュー表示切替処理
     */
    protected void openCloseMenu() {
        // The image is loaded before toggling, so the menu shows the current profile icon when it
        // opens.
        setProfileImage();
        mNav.toggleLeftDrawer();
    }

    /**
     * 各項目押下処理
     */
    private View.OnClickListener userClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The inherited isClickEvent flag stops a double tap from launching two screens; this
            // listener sets the flag and does not clear it.
            if (!isClickEvent){
                isClickEvent = true;
                Intent i = new Intent(SlidingMenuBaseActivity.this, ProfileSettingActivity.class);
                startActivityForResult(i, ID_PROFILE_SETTING);
            }
        }
    };
    private View.OnClickListener sleepMeasurementClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isClickEvent){
                isClickEvent = true;
                //スリープの起動フラグを折る
                PreferenceUtil.setSleepMeasurementCloseFlag(getApplicationContext(), true);
                Intent i = new Intent(SlidingMenuBaseActivity.this, SleepMeasurementActivity.class);
                startActivityForResult(i, ID_SLEEP_MEASUREMENT);
            }

        }
    };
    private View.OnClickListener flagClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isClickEvent){
                isClickEvent = true;
                Intent i = new Intent(SlidingMenuBaseActivity.this, GoalSettingActivity.class);
                startActivityForResult(i, ID_GOAL_SETTING);
            }

        }
    };

    private View.OnClickListener helpClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isClickEvent){
                isClickEvent = true;
                // When offline, a toast is shown and the flag is cleared after 50 ms so the row
                // can be tapped again. When online, the help screen opens and the flag stays set.
                if (Util.isOnline()){

                    Intent i = new Intent(SlidingMenuBaseActivity.this, HelpActivity.class);
                    startActivity(i);

                }else{
                    Toast.makeText(getApplicationContext(), getString(R.string.slidemenu_network_error), Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SlidingMenuBaseActivity.this.isClickEvent = false;
                        }
                    }, 50);
                }
            }

        }
    };

    private View.OnClickListener privacyPolicyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isClickEvent){
                isClickEvent = true;
                Intent i = new Intent(SlidingMenuBaseActivity.this, PrivacyPolicyActivity.class);
                startActivity(i);
            }
        }
    };

    private View.OnClickListener versionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!isClickEvent){
                isClickEvent = true;
                AppVersionDialogFragment df = new AppVersionDialogFragment();
                // Showing a dialog does not leave this activity, so the flag is cleared 50 ms
                // later to let the menu rows respond again.
                df.show(getFragmentManager(), "");

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SlidingMenuBaseActivity.this.isClickEvent = false;
                    }
                }, 50);
            }
        }
    };

    /**
     * フォントサイズを直スタイルを忘れずにチェックする
     *
     * @param view
     */
    private void fixFontSize(View view) {
        // Checks the view itself first, applying only the first matching fix in the order
        // TextView, EditText, RadioButton. If the view is a ViewGroup it then recurses into each
        // child, so the whole subtree is visited depth first.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Util.fixTextViewFontSize(this, textView);
        } else if (view instanceof EditText) {
            EditText editText = (EditText) view;
            Util.fixEditTextFontSize(this, editText);
        } else if (view instanceof RadioButton) {
            RadioButton radioButton = (RadioButton) view;
            Util.fixRadioButtonFontSize(this, radioButton);
        }

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            int size = vg.getChildCount();
            for (int i = 0; i < size; i++) {
                fixFontSize(vg.getChildAt(i));
            }
        }
    }
}
