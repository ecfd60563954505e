/*
 * Runs the main screen: a ViewPager of 1200 pages that repeats steps, sleep and virtual-course
 * fragments by position modulo 3, a header whose title and sync button follow the selected page,
 * and a slide menu that jumps to the tracked page of each kind. The fragments call back through
 * the Listener interfaces to share step and sleep data lists, loaded flags and a base calendar
 * held here, and the activity drives their loading through findFragmentByPosition. Three tracked
 * positions (currentStepsPage, currentSleepPage, currentVCPage) are written by getItem, by
 * onPageSelected and by restore, and the fragment lookups in the back-key, load and clear methods
 * go through them. Each onResume enqueues a DataSyncronize task on ExclusiveExecutor; its Handler
 * message clears the running flag, stores the update time, checks achievements and refreshes the
 * pager, polling until both graph draw flags are set. A one-shot alarm at the next 01:15 sends a
 * broadcast to DataSyncronizeBroadcastReceiver.
 */
package jp.co.velbemex.android.elefit_fujitsu;

import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.velbemex.android.elefit_fujitsu.app.util.ActivityStepUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.ActivityVirtualCourseUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.CalendarUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.LogUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.PreferenceUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.Util;
import jp.co.velbemex.android.elefit_fujitsu.app.view.AppViewPager;
import jp.co.velbemex.android.elefit_fujitsu.app.view.ClearCourseView;
import jp.co.velbemex.android.elefit_fujitsu.app.view.ClearGoalView;
import jp.co.velbemex.android.elefit_fujitsu.def.Period;
import jp.co.velbemex.android.elefit_fujitsu.fragment.SleepFragment;
import jp.co.velbemex.android.elefit_fujitsu.fragment.StepsFragment;
import jp.co.velbemex.android.elefit_fujitsu.fragment.VirtualCourseBaseFragment;
import jp.co.velbemex.android.elefit_fujitsu.fragment.dialog.VirtualCourseInterruptionDialogFragment;
import jp.co.velbemex.android.elefit_fujitsu.model.PageModel;
import jp.co.velbemex.android.elefit_fujitsu.model.VirtualCourseData;
import jp.co.velbemex.android.elefit_fujitsu.receiver.DataSyncronizeBroadcastReceiver;
import jp.co.velbemex.android.elefit_fujitsu.thread.ExclusiveExecutor;
import jp.co.velbemex.android.elefit_fujitsu.thread.task.DataSyncronize;

/**
 * メイン画面のActivity
 */
public class AppActivity extends SlidingMenuBaseActivity
    implements VirtualCourseInterruptionDialogFragment.InterruptionDialogListener,
               StepsFragment.Listener,
               SleepFragment.Listener {

    // バーチャルコースのID
    public static final int ID_COURSE_LIST             = 1;
    // Request codes of the results handled in onActivityResult
    private static final int REQUEST_CODE_CREATE_GOAL  = 300;
    /**
     * Request code of the profile screen; on RESULT_OK the menu's profile image is reloaded and
     * every held page is rebuilt.
     */
    private static final int REQUEST_CODE_PROFILE      = 100;
    /**
     * Request code of VirtualCourseSelectActivity, started from showSelectActivity; a RESULT_OK
     * recomputes the header title before the pages rebuild.
     */
    private static final int REQUEST_CODE_VIRTUALCOURSE = 1;
    /**
     * Compared after masking with 0xffff, because the support FragmentActivity puts the index of a
     * requesting fragment into the upper 16 bits of the request code.
     */
    private static final int REQUEST_CODE_SHARE        = 800;
    /**
     * Request code of SleepMeasurementActivity, opened by the sync button; its result is handled
     * whatever the result code is.
     */
    private static final int REQUEST_CODE_FOR_SYNC     = 900;

    // 最大ページ数
    private static final int MAX_PAGE_NUM = 3 * 400;

    private static final String TAG = AppActivity.class.getSimpleName();

    private boolean flag = false;
    private boolean isInit = true;
    private boolean isUpdate = false;

    // 各フラグメントのカレントページ
    private int currentStepsPage;
    /**
     * The three trackers hold one neighbouring page of each kind: from the start position 600 they
     * are 600 (steps), 601 (sleep) and 599 (course).
     */
    private int currentSleepPage;
    private int currentVCPage;

    // ルートView
    private FrameLayout rootView;
    // ヘッダーLayout
    private LinearLayout headerLayout;
    // 同期ボタン
    private Button syncButton;

    // ViewPagerのAdapter
    private SectionsPagerAdapter mSectionsPagerAdapter;
    // ViewPager
    private AppViewPager viewPager;
    // カレントページ
    private int currentPage;

    // 歩数データリスト
    public ArrayList<PageModel> stepsDataList;
    // 睡眠データリスト
    public ArrayList<PageModel> sleepDataList;
    // 歩数データ読み込み完了フラグ
    public boolean isLoadedStepsData;
    // 睡眠データ読み込み完了フラグ
    public boolean isLoadedSleepData;
    // 取得した睡眠データの日付のCalendar
    public Calendar currentCal;

    private boolean isCanceled;

    // 進捗ダイアログ
    public ProgressDialog pd;

    /**
     * onCreate
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Exceptions from layout loading and init are swallowed, so the alarm, the sync handler
        // and the draw flags below are still set up even if screen setup stopped part way.
        try {

            // レイアウトのロード
            setContentView( R.layout.activity_app_info );
            rootView = findViewById( R.id.appInfo_rootView );
            // Returning true makes the root consume every touch that none of its children handled.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // メニュー部分の色指定
            super.refreshColor();
            // 初期化
            init( savedInstanceState );
        } catch ( Exception e ) {
        }

        setDataSyncronizeAlarmManager();
        // The handler must exist before onResume, which runs after onCreate and passes it to the
        // DataSyncronize task.
        setDataSyncronizeHandler();
        // 睡眠、歩数グラフ描画フラグセット
        PreferenceUtil.setStepGraphDrawFlag(this, true);
        // With both flags true, the sync handler's first refresh needs no DelayUpdateTask polling,
        // unless a flag is false by then, as onStop leaves it outside DETAIL.
        PreferenceUtil.setSleepGraphDrawFlag(this, true);
    }
    
    /**
     * データ同期タイマー起動
     */
    private void setDataSyncronizeAlarmManager() {
        // update DataSync alarm event
        AlarmManager alarm = (AlarmManager)getSystemService(ALARM_SERVICE);
        Intent syncIntent = new Intent(this, DataSyncronizeBroadcastReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each call replaces
        // the alarm set before instead of adding another.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, syncIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 毎日 1:15
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.HOUR_OF_DAY, 1);
        startCalendar.set(Calendar.MINUTE, 15);
        startCalendar.set(Calendar.SECOND, 0);
        // Moves to tomorrow when now is at or after 01:15:00 today: at 09:00 the alarm goes to
        // 01:15 tomorrow, at 00:30 it stays at 01:15 today. Milliseconds keep the value they had
        // when the Calendar was created.
        if (!Calendar.getInstance().before(startCalendar)) {
            startCalendar.add(Calendar.DATE, 1);
        }
        // setAndAllowWhileIdle sets a single alarm; in this class only onCreate calls this method,
        // so another alarm is set only when the activity is created again.
        long alarmStartTime = startCalendar.getTimeInMillis();
        // doze モード中でも実行する
        alarm.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                                alarmStartTime,
                                alarmIntent);
        LogUtil.d("Set AlarmManager -> " + startCalendar.getTime().toString());
    }
    
    /**
     * onResumeFragments
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // Rebuilds every held page on each resume; since getItemPosition returns POSITION_NONE
        // this recreates the fragments, which runs getItem again and so rewrites the page
        // trackers.
        if ( mSectionsPagerAdapter != null ) {
            mSectionsPagerAdapter.notifyDataSetChanged();
        }

        if ( isUpdate ) {
            isUpdate = false;
            if ( mSectionsPagerAdapter != null ) {
                mSectionsPagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * onSaveInstanceState
     */
    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        // init reads these four positions back, so after recreation the trackers match the page
        // the pager reopens at.
        outState.putInt( "currentPage", currentPage );
        outState.putInt( "currentStepsPage", currentStepsPage);
        outState.putInt( "currentSleepPage", currentSleepPage );
        outState.putInt( "currentVCPage", currentVCPage );
    }

    /**
     * 初期化
     */
    private void init( Bundle savedInstanceState ) {
        // Any exception here is swallowed, so a failure part way leaves the later views and
        // listeners unbound.
        try {
    
            // 日付の基準をカレントに設定
            ElefitApplication.getInstance().setCurrentCalendar( Calendar.getInstance() );
            // Date and period reset to today and DETAIL on every creation, restored or not; only
            // the page positions survive through the saved state.
            ElefitApplication.getInstance().setCurrentPeriod( Period.DETAIL );
    
            // PagerAdapter
            mSectionsPagerAdapter = new SectionsPagerAdapter( getSupportFragmentManager() );
    
            if ( savedInstanceState == null ) {
                // Starts in the middle of the 1200 pages so the user can page 600 back and 599
                // forward; 600 % 3 is 0, a steps page, with sleep at 601 and the course at 599.
                currentPage = MAX_PAGE_NUM/2;
                currentStepsPage = currentPage;
                currentSleepPage = currentPage + 1;
                currentVCPage = currentPage - 1;
            } else {
                currentPage = savedInstanceState.getInt( "currentPage" );
                currentStepsPage = savedInstanceState.getInt( "currentStepsPage" );
                currentSleepPage = savedInstanceState.getInt( "currentSleepPage" );
                currentVCPage = savedInstanceState.getInt( "currentVCPage" );
            }
    
            //
            // ヘッダー
            //
    
            // タイトル
            headerTitleView = findViewById( R.id.text_header_title );
            Util.fixTextViewFontSize( getApplicationContext(), headerTitleView );
            // Must run after currentPage is set above, since the title is chosen by currentPage %
            // 3.
            setHeaderTitle();
    
            // View パーツの取得
            headerLayout = findViewById( R.id.view_header );
            // 同期ボタン
            syncButton = headerLayout.findViewById( R.id.btn_sync_normal );
            syncButton.setOnClickListener(new SyncButtonOnClickListener());
    
            // ヘッダーカラー
            setHeaderThemeColor();
    
            // スライドメニューボタン
            Button btnMenu = findViewById( R.id.btn_menu );
            btnMenu.setOnClickListener( menuButtonClickListener );
            //
            // スライドメニュー
            sleepLayout.setOnClickListener( slideMenuSleepClickListener );
            stepsLayout.setOnClickListener( slideMenuStepsClickListener );
            courseLayout.setOnClickListener( slideMenuCourseClickListener );
    
            viewPager = findViewById( R.id.pager_content );
            viewPager.setOnPageChangeListener( pageChangeListener );
            viewPager.setAdapter( mSectionsPagerAdapter );
            viewPager.setCurrentItem( currentPage );
    
            // The sync button is shown only when the start page is neither the tracked steps page
            // nor the tracked course page, the same rule onPageSelected applies.
            if ( currentPage == currentStepsPage || currentPage == currentVCPage) {
                syncButton.setVisibility(View.INVISIBLE);
            } else {
                syncButton.setVisibility(View.VISIBLE);
            }
    
        } catch ( Exception e ) {
        }
    }

     /**
      * ヘッダーカラーの設定
      */
     private void setHeaderThemeColor() {
         int header = getResources().getColor( R.color.theme_header );
         headerLayout.setBackgroundColor( header );
     }

    /**
     * onActivityResult
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        // Each RESULT_OK branch ends in notifyDataSetChanged, which rebuilds all held pages
        // through POSITION_NONE so they pick up the changed goal, profile, course or shared image.
        if ( requestCode == REQUEST_CODE_CREATE_GOAL && resultCode == RESULT_OK ) {
            mSectionsPagerAdapter.notifyDataSetChanged();

        } else if ( requestCode == REQUEST_CODE_PROFILE && resultCode == RESULT_OK ) {
            // プロフィールイメージの更新
            super.setProfileImage();
            mSectionsPagerAdapter.notifyDataSetChanged();

        } else if ( requestCode == REQUEST_CODE_VIRTUALCOURSE && resultCode == RESULT_OK ) {
            // バーチャルコース選択画面からの遷移
            // ヘッダーのタイトルを更新する
            setHeaderTitle();
            mSectionsPagerAdapter.notifyDataSetChanged();

        } else if ( ( ( 0xffff & requestCode ) == REQUEST_CODE_SHARE ) && resultCode == RESULT_OK ) {
        	// 画像をソーシャルで使う
            mSectionsPagerAdapter.notifyDataSetChanged();

        }else if(requestCode == REQUEST_CODE_FOR_SYNC){
            //　睡眠同期画面からの遷移
            viewPager.setCurrentItem(currentSleepPage);
            // カレント日時を現在に設定
            clearCurrentCalendar();
            // fragmentの日付データ及びデータを消去
            clearFragmentDataList();
            // In the sync branch the pager first moves to the tracked sleep page, then date, lists
            // and flags are reset in both fragments, so the rebuild below finds them all reset;
            // both tracked fragments must be held by the pager or these helpers throw on null.
            clearFragmentLoadedFlag();
            
            // 表示更新
            mSectionsPagerAdapter.notifyDataSetChanged();
        }
    }

    private VirtualCourseData currentPassPointData = null;

    /**
     * コース選択画面表示
     */
    public void showSelectActivity() {
    	// Ignored while a data sync runs, that is from onResume until the sync handler receives
    	// its message.
    	if(!_isRunningDataSyncronize){
    		Intent i = new Intent( AppActivity.this, VirtualCourseSelectActivity.class );
            startActivityForResult( i, REQUEST_CODE_VIRTUALCOURSE );
    	}
    }

    // ----------------------------------------------------------------------------
    //   Fragment に実装した情報パネルをバックキーで非表示へ
    // ----------------------------------------------------------------------------
    @Override
    public boolean dispatchKeyEvent( KeyEvent event ) {
        boolean ret = false;

        if( event.getAction() == KeyEvent.ACTION_DOWN ) {
            switch( event.getKeyCode() ) {
                case KeyEvent.KEYCODE_BACK:

                    // findFragmentByPosition returns null for positions farther from the current
                    // item than the offscreen page limit, so some of these six lookups can be
                    // null.
                    Fragment stepsFragment = mSectionsPagerAdapter.findFragmentByPosition( viewPager, currentStepsPage);
                    // A steps page of the same kind lies three pages before or after. When the tracked
                    // page is not held, the one before and then the one after are tried instead.
                    Fragment prevStepsFragment = mSectionsPagerAdapter.findFragmentByPosition( viewPager, currentStepsPage - 3);
                    Fragment nextStepsFragment = mSectionsPagerAdapter.findFragmentByPosition( viewPager, currentStepsPage + 3);
                    Fragment sleepFragment = mSectionsPagerAdapter.findFragmentByPosition( viewPager, currentSleepPage);
                    Fragment prevSleepFragment = mSectionsPagerAdapter.findFragmentByPosition( viewPager, currentSleepPage - 3);
                    Fragment nextSleepFragment = mSectionsPagerAdapter.findFragmentByPosition( viewPager, currentSleepPage + 3);
                    
                    // 達成表示があれば閉じる
                    for( int i = 0; i < rootView.getChildCount(); i++ ) {

                        // Only the first overlay found is removed per press, and the exact class
                        // is compared, so subclasses of ClearGoalView or ClearCourseView are not
                        // matched.
                        View v = rootView.getChildAt( i );
                        if( v != null ) {
                            if( v.getClass() == ClearGoalView.class || v.getClass() == ClearCourseView.class ) {

                                rootView.removeView( v );
                                mSectionsPagerAdapter.notifyDataSetChanged();
                                ret = true;
                                break;
                            }
                        }
                    }

                    // The three steps candidates form one else-if chain: once a held StepsFragment
                    // is found, the others are not tried even if its panel is hidden. At most one
                    // overlay or panel closes per press, overlays first, then steps, then sleep.
                    if(!ret){
	                    if( stepsFragment != null && stepsFragment instanceof StepsFragment) {
	                        if( ( ( StepsFragment ) stepsFragment ).isSpvShowing() ) {
	                            ( ( StepsFragment ) stepsFragment ).removeSpv();
	                            ret = true;
	                        }

	                    } else if( prevStepsFragment != null && prevStepsFragment instanceof StepsFragment) {
	                        if( ( ( StepsFragment ) prevStepsFragment ).isSpvShowing() ) {
	                            ( ( StepsFragment ) prevStepsFragment ).removeSpv();
	                            ret = true;
	                        }

	                    } else if( nextStepsFragment != null && nextStepsFragment instanceof StepsFragment
	                            && ( ( StepsFragment ) nextStepsFragment ).isSpvShowing() ) {
	                        ( ( StepsFragment ) nextStepsFragment ).removeSpv();
	                        ret = true;
	                    }
                    }

                    if(!ret){
	                    if(  sleepFragment != null && sleepFragment instanceof SleepFragment ) {
	                        if( ( ( SleepFragment ) sleepFragment ).isSpvShowing() ) {
	                            ( ( SleepFragment ) sleepFragment ).removeSpv();
	                            ret = true;
	                        }

	                    } else if(  prevSleepFragment != null && prevSleepFragment instanceof SleepFragment ) {
	                        if( ( ( SleepFragment ) prevSleepFragment ).isSpvShowing() ) {
	                            ( ( SleepFragment ) prevSleepFragment ).removeSpv();
	                            ret = true;
	                        }

	                    } else if(  nextSleepFragment != null && nextSleepFragment instanceof SleepFragment
	                            && ( ( SleepFragment ) nextSleepFragment ).isSpvShowing() ) {
	                        ( ( SleepFragment ) nextSleepFragment ).removeSpv();
	                        ret = true;
	                    }
                    }
            }
        }
        // Back presses that closed nothing, all other keys and every ACTION_UP event go to the
        // normal dispatch.
        if( !ret ) {
            return super.dispatchKeyEvent( event );

        } else {
            return ret;
        }
    }

    public void setViewPagerChildId(int childId){
        viewPager.setChildId(childId);
    }
    
    /**
     * onResume
     */
    @Override
    protected void onResume() {
        super.onResume();

        // デバッグ処理
        debugDataListLog();

        //
        // データ同期
        //
        _isRunningDataSyncronize = true;
        // The running flag is set before enqueuing and only the sync handler's message clears it;
        // until then the slide-menu items and course selection do nothing.
        Calendar lastUpdateCalendar = PreferenceUtil.getLastUpdateDataTime( this );
        ExclusiveExecutor executor = ExclusiveExecutor.getInstance();
        // The task receives the stored last update time and _dataSyncronizeHandler, which
        // setDataSyncronizeHandler created in onCreate.
        executor.add( new DataSyncronize( this, lastUpdateCalendar, _dataSyncronizeHandler ) );
    }

    /**
     * onPause
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * onStop
     */
    @Override
    protected void onStop() {
        super.onStop();

        // 詳細表示以外は最初からの描画になる
        Period periodmode = ElefitApplication.getInstance().getCurrentPeriod();
        // Outside DETAIL both draw flags drop to false, so the next sync message starts
        // DelayUpdateTask polling unless they are set true again first.
        if( periodmode != Period.DETAIL ){
            PreferenceUtil.setStepGraphDrawFlag( this, false );
            PreferenceUtil.setSleepGraphDrawFlag( this, false );
        }
    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        // The dialog is dismissed and the field cleared only when it is still showing.
        if ( pd != null ) {
            if ( pd.isShowing() ) {
                pd.dismiss();
                pd  = null;
            }
        }
        // cleanupView releases drawables across the whole view tree; nulling the adapter
        // afterwards is what ends a pending DelayUpdateTask chain, which checks it before
        // rescheduling.
        cleanupView( rootView );
        mSectionsPagerAdapter = null;

        super.onDestroy();
    }

    // ----------------------------------------------------------------------------
    //   ヘッダーのUI変更
    // ----------------------------------------------------------------------------
    private TextView headerTitleView;

    private View.OnClickListener menuButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
            Log.d("debug",
                  "isClickEvent" + isClickEvent + "\n" +
                  "_isRunnigDataSync" + _isRunningDataSyncronize);

            openCloseMenu();
        }
    };

    private View.OnClickListener syncButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
            if (!isClickEvent) {
            	isClickEvent = true;
            }
        }
    };
    private View.OnClickListener slideMenuSleepClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View view ) {
        	// All three slide-menu items are ignored during a sync; otherwise the menu is toggled
        	// and the pager jumps to the tracked page of that kind, for sleep to 601 from the
        	// start state.
        	if(!_isRunningDataSyncronize){
	    			openCloseMenu();
	                viewPager.setCurrentItem( currentSleepPage );
            }
        }
    };
    private View.OnClickListener slideMenuStepsClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View view ) {
        	if(!_isRunningDataSyncronize){
	    			openCloseMenu();
	                viewPager.setCurrentItem( currentStepsPage );
            }
        }
    };
    private View.OnClickListener slideMenuCourseClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View view ) {
        	if(!_isRunningDataSyncronize){
    				openCloseMenu();
                    viewPager.setCurrentItem( currentVCPage );
            }
        }
    };

    public void prevPage() {
        // The move runs with AppViewPager's duration factor at 3, and factor 1 is set again right
        // after setCurrentItem returns.
        viewPager.setScrollDurationFactor(3);
        movePage(currentPage - 1);
        viewPager.setScrollDurationFactor(1);
    }

    public void nextPage() {
        // Same as prevPage one page forward; at page 1199 movePage ignores the call.
        viewPager.setScrollDurationFactor(3);
    	movePage(currentPage + 1);
        viewPager.setScrollDurationFactor(1);
    }

    private void movePage(int targetPage) {
        // Targets outside 0 to getCount()-1 are ignored, so the previous and next page buttons do
        // nothing at either end of the 1200 pages.
        if(targetPage < 0 || targetPage >= mSectionsPagerAdapter.getCount()) {
            return;
        }
        viewPager.setCurrentItem(targetPage);
    }

    private void moveVCPage() {
        viewPager.setCurrentItem(currentVCPage);
    }

    // ヘッダータイトル変更
    public void setHeaderTitle( String title ) {
        headerTitleView.setText( title );
    }
    /*
     * ヘッダーの文字列をセット
     */
    public void setHeaderTitle() {

        Period period
            = ElefitApplication.getInstance().getCurrentPeriod();

        // Example: page 601 gives 601 % 3 = 1, a sleep title for the current period; page 602
        // gives 2, whose title depends only on whether a course has been joined.
        int checkPosition = currentPage % 3;
        if ( checkPosition == 0 ) {
            switch (period) {
                case DETAIL:
                    setHeaderTitle(getString(R.string.view_title_step_detail));
                    break;

                case DAY:
                    setHeaderTitle(getString(R.string.view_title_step_daily));
                    break;

                case WEEK:
                    setHeaderTitle(getString(R.string.view_title_step_weekly));
                    break;

                case MONTH:
                    setHeaderTitle(getString(R.string.view_title_step_monthly));
                    break;
            }
        } else if ( checkPosition == 1 ) {
            switch (period) {
                case DETAIL:
                    setHeaderTitle(getString(R.string.view_title_sleep_detail));
                    break;

                case DAY:
                    setHeaderTitle(getString(R.string.view_title_sleep_daily));
                    break;

                case WEEK:
                    setHeaderTitle(getString(R.string.view_title_sleep_weekly));
                    break;

                case MONTH:
                    setHeaderTitle(getString(R.string.view_title_sleep_monthly));
                    break;
            }
        } else if ( checkPosition == 2 ) {
            // タイトル切り替え
            if ( ActivityVirtualCourseUtil.isJoined( this ) ) {
                setHeaderTitle(getString(R.string.view_title_virtual_course_main));
            } else {
                setHeaderTitle(getString(R.string.view_title_virtual_course_nojoin));
            }
        }
    }
    /*
     * 表示期間が変更されたタイミングで呼び出される
     */
    public void changePeriod(){

        // Clearing the cached lists and both loaded flags holds back onPageSelected's tracker
        // updates until the fragments report their data loaded again through the Listener
        // callbacks.
        sleepDataList = null;
        stepsDataList = null;
        isLoadedSleepData = false;
        isLoadedStepsData = false;

        // 期間
        Period period = ElefitApplication.getInstance().getCurrentPeriod();
        // Only fragments the pager holds are redrawn for the new period; a null lookup is skipped.
        Fragment stepsFragment = mSectionsPagerAdapter.findFragmentByPosition( viewPager, currentStepsPage);
        Fragment sleepFragment = mSectionsPagerAdapter.findFragmentByPosition( viewPager, currentSleepPage);
        if( stepsFragment != null && stepsFragment instanceof StepsFragment ){

            ( (StepsFragment) stepsFragment ).showStepsGraphByPeriod(period);

        }

        if( sleepFragment != null && sleepFragment instanceof SleepFragment ){

            ( (SleepFragment) sleepFragment ).showSleepGraphByPeriod(period);

        }
    }

    /*
     * 画面を更新
     */
    public void refreshPage() {
        // 表示中のアクティビティを更新
        mSectionsPagerAdapter.notifyDataSetChanged();
    }

    public void addView( View view ) {
        // Views added here lie over the pager inside the FrameLayout root; dispatchKeyEvent
        // removes ClearGoalView and ClearCourseView ones on back.
        rootView.addView( view );
    }

    public void removeView( View view ) {
        rootView.removeView( view );
    }

    // メモリリークを対策するためにViewを潰す
    private void cleanupView( View view ) {
        // Recursive walk: each ImageView or ImageButton loses its image, every view loses its
        // background, then each child of a ViewGroup is visited; an exception silently ends that
        // call.
        if( view == null ) return;

        try {
            if( view instanceof ImageButton ) {

                ImageButton ib = ( ImageButton ) view;
                ib.setImageDrawable( null );

            } else if( view instanceof ImageView ) {

                ImageView iv = ( ImageView ) view;
                iv.setImageDrawable( null );
            }

            view.setBackgroundDrawable( null );

            if( view instanceof ViewGroup ) {

                ViewGroup vg = ( ViewGroup ) view;
                int size = vg.getChildCount();

                for( int i = 0; i < size; i++ ) {

                    cleanupView( vg.getChildAt( i ) );
                }
            }
        } catch( Exception e ) {
        }
    }

    // 年・月・日を連結した日付文字列を作成
    private String makeGoalDate( Calendar cal ) {
        return cal.get( Calendar.YEAR ) + String.format( "%02d", cal.get( Calendar.MONTH ) )
                + String.format( "%02d", cal.get( Calendar.DATE ) );
    }

    /**
     * PagerAdapter
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        public SectionsPagerAdapter( FragmentManager fm ) {
            super( fm );
        }

        @Override
        public int getItemPosition(Object object) {
        	// POSITION_NONE for every object makes notifyDataSetChanged destroy and recreate all
        	// held fragments, which is how refreshPage and the sync handlers redraw the pages.
        	return POSITION_NONE;
        }

        @Override
        public Fragment getItem( int position ) {
            Fragment fragment = null;

            // position % 3 picks the kind: 0 steps, 1 sleep, 2 course. Creating a page also sets
            // that kind's tracker, so building a neighbour page moves the tracker to it: while the
            // pager sits at 601, creating 602 sets currentVCPage to 602.
            int checkPosition = position % 3;

            switch ( checkPosition ) {
                // 歩数詳細
                case 0:
                    fragment = new StepsFragment();
                    currentStepsPage = position;
                    break;

                // 睡眠詳細
                case 1:
                    fragment = new SleepFragment();
                    currentSleepPage = position;
                    break;

                case 2:
                    fragment = new VirtualCourseBaseFragment();
                    currentVCPage = position;

            }
            return fragment;
        }

        @Override
        public int getCount() {
            return MAX_PAGE_NUM;
        }

        public Fragment findFragmentByPosition( ViewPager viewPager, int position ) {
            // instantiateItem returns the fragment the manager already holds for this position.
            // Pages beyond the pager's offscreen limit are not held, and instantiateItem would
            // build them through getItem, moving the current*Page trackers: null is returned.
            if ( Math.abs( position - viewPager.getCurrentItem() ) > viewPager.getOffscreenPageLimit() ) {
                return null;
            }
            // Example: with an offscreen limit of 1 and the pager on 600, positions 599 to 601
            // come back as fragments and 603 gives null.
            return ( Fragment ) instantiateItem( viewPager, position);
        }
    }

    @Override
    public void debugDataListLog() {
        // Logs the base date, then each cached steps entry's dateCal, or null, by index, then the
        // base date again and the same for the sleep list.
        if( currentCal != null ) {
            LogUtil.d( String.format( "基準となる日付 -> %s", currentCal.getTime().toString() ) );
        }
        LogUtil.d( "--- 取得済みの歩数データ ---" );
        if( stepsDataList != null && stepsDataList.size() > 0 ) {
            for( int i = 0; i < stepsDataList.size(); i++ ) {
                if( stepsDataList.get( i ).dateCal != null ) {
                    LogUtil.d( String.format( "[%d] %s", i, stepsDataList.get( i ).dateCal.getTime().toString() ) );
                } else {
                    LogUtil.d( String.format( "[%d] %s", i, stepsDataList.get( i ).dateCal ) );
                }
            }

        } else {
            LogUtil.d( "取得済みの歩数データがありませんでした" );
        }
        
        if( currentCal != null ) {
            LogUtil.d( String.format( "基準となる日付 -> %s", currentCal.getTime().toString() ) );
        }
        LogUtil.d( "--- 取得済みの睡眠データ ---" );
        if( sleepDataList != null && sleepDataList.size() > 0 ) {
            for( int i = 0; i < sleepDataList.size(); i++ ) {
                if( sleepDataList.get( i ).dateCal != null ) {
                    LogUtil.d( String.format( "[%d] %s", i, sleepDataList.get( i ).dateCal.getTime().toString() ) );
                } else {
                    LogUtil.d( String.format( "[%d] %s", i, sleepDataList.get( i ).dateCal ) );
                }
            }
        } else {
            LogUtil.d( "取得済みの睡眠データがありませんでした" );
        }
    }

    private void setDataSyncronizeHandler() {
        // A no-argument Handler binds to the looper of the thread running onCreate, so
        // handleMessage runs on that thread and may touch views.
        _dataSyncronizeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Any message counts as the end of the sync; the flag clears first so the menu and
                // course selection work again.
                _isRunningDataSyncronize = false;

                // 最終更新日時を更新
                Calendar calendar = CalendarUtil.adjustTimeQuarterToHour( Calendar.getInstance() );
                // The stored update time is the current time passed through
                // CalendarUtil.adjustTimeQuarterToHour; the next onResume hands it to
                // DataSyncronize.
                PreferenceUtil.setLastUpdateDataTime( AppActivity.this, calendar );

                // アーカイブチェック
                ActivityVirtualCourseUtil.checkAchievedPoint( AppActivity.this, rootView );
                // This step check, like the course check above, receives rootView, the same
                // container whose ClearGoalView and ClearCourseView children the back key removes.
                ActivityStepUtil.checkAchievedStep( AppActivity.this, rootView );
                
                LogUtil.d( "画面の描画を開始" );
                if( mSectionsPagerAdapter != null ) {
                    mSectionsPagerAdapter.notifyDataSetChanged();
                }

                LogUtil.d( "a -> " + PreferenceUtil.getStepGraphDrawFlag( AppActivity.this ) + ":" + PreferenceUtil.getSleepGraphDrawFlag( AppActivity.this ) );
                // 睡眠歩数グラフの両方の描画が終わるまで再描画を待つ
                if( PreferenceUtil.getStepGraphDrawFlag( AppActivity.this ) && PreferenceUtil.getSleepGraphDrawFlag( AppActivity.this ) ) {
                } else {
                    // When either draw flag is false, DelayUpdateTask starts polling at 200 ms and
                    // repeats the refresh once both flags are true.
                    new Handler().postDelayed( new DelayUpdateTask(), 200 );
                }
            }
        };
    }
    /**
     * This task posts itself again every 200 ms until both draw flags are true. There is no limit
     * on the retries; it stops once onDestroy has cleared the adapter.
     */
    private class DelayUpdateTask implements Runnable {

        @Override
        public void run() {
            LogUtil.d( "b -> " + PreferenceUtil.getStepGraphDrawFlag( AppActivity.this ) + ":" + PreferenceUtil.getSleepGraphDrawFlag( AppActivity.this ) );
            // 睡眠歩数グラフの両方の描画が終わったら再描画する
            if( PreferenceUtil.getStepGraphDrawFlag( AppActivity.this ) && PreferenceUtil.getSleepGraphDrawFlag( AppActivity.this ) && mSectionsPagerAdapter != null ) {
                LogUtil.d( "画面の描画を開始" );
                // Refreshes once and ends the chain; nothing is posted again after this.
                mSectionsPagerAdapter.notifyDataSetChanged();
             } else if( mSectionsPagerAdapter != null ) {
                 // Each retry posts on a new Handler of the current thread's looper, 200 ms later.
                 new Handler().postDelayed( new DelayUpdateTask(), 200 );
             }
        }
    }
    
    /**
     * データ同期実行中フラグ
     */
    private boolean _isRunningDataSyncronize;
    
    /**
     * PageChangeListener
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected( int position ) {
            // currentPage and the title follow every selection, but the trackers, the sync button
            // and the fragment page hooks change only once both data sets are loaded.
            currentPage = position;
            setHeaderTitle();

            if ( isLoadedSleepData && isLoadedStepsData ) {

                Fragment fragment = mSectionsPagerAdapter.findFragmentByPosition( viewPager, position );
                if( fragment instanceof StepsFragment) {
                	syncButton.setVisibility(View.INVISIBLE);
                	// Trackers are rebuilt around the selected page: selecting steps page 603
                	// gives sleep 604 and course 602.
                	currentStepsPage = currentPage;
                    currentSleepPage = currentPage + 1;
                    currentVCPage = currentPage - 1;
                	((StepsFragment) fragment).changePage( );
                	((StepsFragment) fragment).setChildId(  );
                } else if( fragment instanceof SleepFragment ) {
                	syncButton.setVisibility(View.VISIBLE);
                	// Selecting sleep page 604 gives steps 603 and course 605; only sleep pages
                	// show the sync button.
                	currentSleepPage = currentPage;
                	currentStepsPage = currentPage - 1;
                    currentVCPage = currentPage + 1;
                	((SleepFragment) fragment).changePage();
                	((SleepFragment) fragment).setChildId(  );
                } else if (fragment instanceof VirtualCourseBaseFragment) {
                    syncButton.setVisibility(View.INVISIBLE);
                    // Selecting course page 605 gives sleep 604 and steps 606, the neighbours of a
                    // course page on the 0, 1, 2 cycle.
                    currentVCPage = currentPage;
                    currentSleepPage = currentPage - 1;
                    currentStepsPage = currentPage + 1;
                    ((VirtualCourseBaseFragment) fragment).setChildId();
				}
            }
        }

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
    };

    // 睡眠シンク用
    private class SyncButtonOnClickListener implements View.OnClickListener {

    	/**
    	 * ボタンが押下された時
    	 */
        @Override
        public void onClick(View v) {
        	// The result arrives in onActivityResult under REQUEST_CODE_FOR_SYNC, which jumps to
        	// the sleep page and resets date, lists and flags.
        	Intent intent = new Intent(AppActivity.this, SleepMeasurementActivity.class);
	    	startActivityForResult(intent, REQUEST_CODE_FOR_SYNC);
        }
    }

    @Override
    public void onInterruptionPositiveClicked( DialogFragment dialog ) {

        // Ends the joined course, then the title is recomputed so a course page switches to the
        // not-joined title, and all pages rebuild.
        ActivityVirtualCourseUtil.endVirtualCourse( this );
        setHeaderTitle();
        refreshPage();
    }

    public void loadSleepDetailData( Calendar selectedCal, Calendar startCal, Calendar endCal ) {
        // The tracked sleep page must be held by the pager: findFragmentByPosition returns null
        // beyond the offscreen limit and the call then throws a NullPointerException.
        SleepFragment fragment = ( SleepFragment ) mSectionsPagerAdapter.findFragmentByPosition( viewPager, currentSleepPage );
        fragment.loadDetailData( selectedCal, startCal, endCal );
    }

    public void loadStepsDetailData( Calendar selectedCal, Calendar startCal, Calendar endCal ) {
        // Same held-page precondition as loadSleepDetailData, for the tracked steps page.
        StepsFragment fragment = ( StepsFragment ) mSectionsPagerAdapter.findFragmentByPosition( viewPager, currentStepsPage );
        fragment.loadDetailData( selectedCal, startCal, endCal );
    }

    public void loadSleepDailyData( Calendar selectedCal, Calendar startCal, Calendar endCal ) {
        // Daily counterpart of loadSleepDetailData, with the same held-page precondition.
        SleepFragment fragment = ( SleepFragment ) mSectionsPagerAdapter.findFragmentByPosition( viewPager, currentSleepPage );
        fragment.loadDailyData( selectedCal, startCal, endCal );
    }

    public void loadStepsDailyData( Calendar selectedCal, Calendar startCal, Calendar endCal ) {
        StepsFragment fragment = ( StepsFragment ) mSectionsPagerAdapter.findFragmentByPosition( viewPager, currentStepsPage );
        fragment.loadDailyData( selectedCal, startCal, endCal );
    }

    public void loadSleepWeeklyData( Calendar selectedCal, Calendar startCal, Calendar endCal ) {
        SleepFragment fragment = ( SleepFragment ) mSectionsPagerAdapter.findFragmentByPosition( viewPager, currentSleepPage );
        fragment.loadWeeklyData( selectedCal, startCal, endCal );
    }

    public void loadStepsWeeklyData( Calendar selectedCal, Calendar startCal, Calendar endCal ) {
        StepsFragment fragment = ( StepsFragment ) mSectionsPagerAdapter.findFragmentByPosition( viewPager, currentStepsPage );
        fragment.loadWeeklyData( selectedCal, startCal, endCal );
    }
    
    // 現在日時設定
    private void clearCurrentCalendar() {
        // The new calendar is set on the application first and read back, so currentCal and both
        // fragments get whatever the application now returns.
        ElefitApplication.getInstance().setCurrentCalendar( Calendar.getInstance() );
        currentCal = ElefitApplication.getInstance().getCurrentCalendar();
        StepsFragment stepsFragment = ( StepsFragment ) mSectionsPagerAdapter.findFragmentByPosition( viewPager, currentStepsPage );
        SleepFragment sleepFragment = ( SleepFragment ) mSectionsPagerAdapter.findFragmentByPosition( viewPager, currentSleepPage );
        stepsFragment.setCurrentCal( currentCal );
        sleepFragment.setCurrentCal( currentCal );
    }
    
    // fragmentのデータを初期化
    private void clearFragmentDataList() {
        // Nulls the activity's cached lists and both fragments' lists; onRequestClearDataList
        // reaches here too.
        stepsDataList = null;
        sleepDataList = null;
        StepsFragment stepsFragment = ( StepsFragment ) mSectionsPagerAdapter.findFragmentByPosition( viewPager, currentStepsPage );
        SleepFragment sleepFragment = ( SleepFragment ) mSectionsPagerAdapter.findFragmentByPosition( viewPager, currentSleepPage );
        stepsFragment.setDataList( null );
        sleepFragment.setDataList( null );
    }
    
    // fragmentの読み込みフラグを初期化
    private void clearFragmentLoadedFlag() {
        // With both flags false, onPageSelected stops updating trackers until the fragments report
        // loaded again.
        isLoadedStepsData = false;
        isLoadedSleepData = false;
        StepsFragment stepsFragment = ( StepsFragment ) mSectionsPagerAdapter.findFragmentByPosition( viewPager, currentStepsPage );
        SleepFragment sleepFragment = ( SleepFragment ) mSectionsPagerAdapter.findFragmentByPosition( viewPager, currentSleepPage );
        stepsFragment.setLoadedFlag( false );
        sleepFragment.setLoadedFlag( false );
    }

	/**
	 * SleepFragment及びStepsFragmentのcurrentCalを変更
	 */
	@Override
	public void onUpdateCurrentCalendar(Calendar cal) {

    	// 基準となる日付をキャッシュ
        currentCal = Calendar.getInstance();
        // currentCal gets a new Calendar holding cal's time, so later changes to cal leave the
        // cache alone, while the fragments receive cal itself.
        currentCal.setTimeInMillis( cal.getTimeInMillis() );
        StepsFragment stepsFragment = ( StepsFragment ) mSectionsPagerAdapter.findFragmentByPosition( viewPager, currentStepsPage );
        SleepFragment sleepFragment = ( SleepFragment ) mSectionsPagerAdapter.findFragmentByPosition( viewPager, currentSleepPage );
        stepsFragment.setCurrentCal( cal );
        sleepFragment.setCurrentCal( cal );
	}

	@Override
	public void onUpdateStepsDataList(ArrayList<PageModel> dataList) {
	    
	    // Stored as given; the onUrge callbacks compare its size with the sleep list's.
	    stepsDataList = dataList;
	}

	@Override
	public void onUpdateSleepDataList(ArrayList<PageModel> dataList) {

	    sleepDataList = dataList;
    }
	
	/**
	 * DataListクリア要求
	 */
	@Override
	public void onRequestClearDataList() {
	    
	    clearFragmentDataList();
	}

	/**
	 * 歩数データロード完了フラグ更新
	 */
	@Override
	public void onUpdateStepsLoadedFlag(boolean flag) {
	    
	    // Together with the sleep flag this gates tracker and sync-button updates in
	    // onPageSelected.
	    isLoadedStepsData = flag;
	}

	/**
	 * 睡眠データロード完了フラグ更新
	 */
	@Override
	public void onUpdateSleepLoadedFlag(boolean flag) {

	    isLoadedSleepData = flag;
    }

	/**
	 * 睡眠データリスト更新要請
	 */
	@Override
    public void onUrgeSleepDataListUpdate(Period period, Calendar selectedCal, Calendar startCal, Calendar endCal) {

	    // Runs only if the sleep list is non-empty and shorter than the steps list, which must
	    // then be non-null. Example: 7 steps entries and 3 sleep entries reload sleep data for the
	    // period; a null or empty sleep list does nothing.
	    if (sleepDataList != null && sleepDataList.size() != 0 && sleepDataList.size() < stepsDataList.size()) {

            LogUtil.d("StepsFragment から SleepFragment に対して睡眠データの更新を促します");
            // SleepFragment のデータが表示期間を満たしていない場合にSleepFragment をデータ読み込みを実行して、表示期間のデータで満たす
            SleepFragment sleepFragment
                = ( SleepFragment ) mSectionsPagerAdapter.findFragmentByPosition( viewPager, currentSleepPage );
            // リストがリフレッシュ済みか確認
            sleepFragment.checkDataListNull();

            // 期間ごとのデータをロード
            switch ( period ) {

                case DETAIL:
                    loadSleepDetailData( selectedCal, startCal, endCal );
                    break;

                case DAY:
                    loadSleepDailyData( selectedCal, startCal, endCal );
                    break;

                case WEEK:
                    loadSleepWeeklyData( selectedCal, startCal, endCal );
                    break;

                case MONTH:
                    // MONTH loads nothing here.
                    break;

            }
	        
	    }
	}

    @Override
    public void onUrgeStepsDataListUpdate( Period period, Calendar selectedCal, Calendar startCal, Calendar endCal ) {
        
        // Mirror of onUrgeSleepDataListUpdate: steps data reloads only when the non-empty steps
        // list is shorter than the sleep list, which must then be non-null.
        if (stepsDataList != null && stepsDataList.size() != 0 && stepsDataList.size() < sleepDataList.size()) {

            LogUtil.d("SleepFragment から StepsFragment に対して歩数データの更新を促します");
            // StepsFragment のデータが表示期間を満たしていない場合にStepsFragment をデータ読み込みを実行して、表示期間のデータで満たす
            StepsFragment stepsFragment
                = ( StepsFragment ) mSectionsPagerAdapter.findFragmentByPosition( viewPager, currentStepsPage );
            // リストがリフレッシュ済みか確認
            stepsFragment.checkDataListNull();
            
            // 期間ごとのデータをロード
            switch ( period ) {

                case DETAIL:
                    loadStepsDetailData( selectedCal, startCal, endCal );
                    break;

                case DAY:
                    loadStepsDailyData( selectedCal, startCal, endCal );
                    break;

                case WEEK:
                    loadStepsWeeklyData( selectedCal, startCal, endCal );
                    break;

                case MONTH:
                    break;

            }
            
        }
    }

    @Override
    public void onRequestReloadScreen() {

        // 画面更新
        changePeriod();
        // changePeriod clears cached data and redraws the held fragments for the current period
        // before the title is recomputed for it.
        setHeaderTitle();
    }

    /**
     * Created in onCreate and handed to each DataSyncronize task from onResume; its message marks
     * the end of a sync.
     */
    private Handler _dataSyncronizeHandler;
	
}
