/*
 * Holds the state that screens share through one Application object: the viewed period and date,
 * the connected device, the virtual course list and current course, a redraw flag, and six cached
 * graph bitmaps. onCreate stores the instance for the static getInstance, sets the date to now and
 * records the R.dimen.circle value for each bitmap. Each bitmap getter decodes its drawable on
 * first use and decodes it again when the cached one is null or recycled, or when R.dimen.circle
 * no longer matches the value recorded at its last decode. getInstance returns null until onCreate
 * has run.
 */
package jp.co.velbemex.android.elefit_fujitsu;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Calendar;
import java.util.List;

import jp.co.velbemex.android.elefit_fujitsu.def.Period;
import jp.co.velbemex.android.elefit_fujitsu.model.VirtualCourseData;
import jp.co.velbemex.android.elefit_fujitsu.model.VirtualCourseInfo;
import jp.co.velbemex.android.elefitsdk.db.DeviceInfo;

/**
 * アプリケーション
 */
public class ElefitApplication extends Application{

	//==========================================================================
	// インスタンス変数
	//==========================================================================

	/** 現在ユーザーの見ている表示期間 */
	private Period currentPeriod;

	/** 現在ユーザーが見ている日付 */
	private Calendar currentCalendar;

	/** 接続デバイス情報 */
	private DeviceInfo currentConnectDevice;

	/* アプリケーション全体で使われるBitmap。これは全てこのApplication クラスでキャッシュされる */
	private Bitmap sleepDetailGraphBitmap = null;
	/**
	 * Like the field above, each of these starts null, is filled by its getter on first call, and
	 * is overwritten by that getter when stale.
	 */
	private Bitmap stepsAchievementCircle = null;
	private Bitmap sleepAchievementCircle  = null;
	private Bitmap courseAchievementCircle  = null;
	private Bitmap sleepDailyGraphBar = null;
	private Bitmap stepsDailyGraphBar = null;

	/* 再描画が起きたか否かを判定するフラグ */
	private boolean isReloadFragment = false;

	/**
	 * 各画面のBitmap を生成した時点のDP値<br>
	 * 現在のDP値と異なる場合、Bitmap の再生成判断に使う
	 */
	/* 睡眠フラグメントの睡眠詳細グラフの描画DP */
	private float sleepDetaildp = 0;
	/* 統計フラグメントの日別歩数グラフの目標達成禁の描画DP */
	private float stepsDailydp = 0;
	/* 統計フラグメントの歩数目標達成率の描画DP */
	private float stepsAchievementdp = 0;
	/* 統計フラグメントの睡眠目標達成率の描画DP */
	private float sleepAchievementdp = 0;
	/* 統計フラグメントの日別睡眠時間グラフの目標達成禁の描画DP */
	private float sleepDailydp = 0;
	/* 仮想コースフラグメントの仮想コース目標達成率の描画DP */
	private float courseAchievementdp = 0;

	// 仮想コースの一覧情報
	private List<VirtualCourseData> virtualCourseDataList;

	// 現在の仮想コースの情報
	private VirtualCourseInfo currentVirtualCourseInfo;

	/** シングルトンのインスタンス */
	private static ElefitApplication instance;

	@Override
	public void onCreate() {
		// Set before anything else so that code running later in the process can reach this object
		// through getInstance.
		instance = this;
		//各フラグメントから、直接アクセスするものは初期化を入れておく
		currentCalendar = Calendar.getInstance(); //現在日付

		// 各画面でのBitmap の再生成に使うDP 値
		sleepDetaildp = this.getResources().getDimension(R.dimen.circle);
		// All six start with the same R.dimen.circle value. The first getter call decodes only
		// because its bitmap is still null, and the size check matters only once the resource
		// value changes, for example 100.0 at start and 150.0 under another configuration.
		sleepDailydp = this.getResources().getDimension(R.dimen.circle);
		sleepAchievementdp = this.getResources().getDimension(R.dimen.circle);
		stepsDailydp = this.getResources().getDimension(R.dimen.circle);
		stepsAchievementdp = this.getResources().getDimension(R.dimen.circle);
		courseAchievementdp = this.getResources().getDimension(R.dimen.circle);
	}

	// 仮想環境でないと呼ばれない
	@Override
	public void onTerminate() {

	}

	// OSのメモリ枯渇時に呼ばれる
	@Override
	public void onLowMemory() {
		// Only delegates; the cached bitmaps are kept, not released.
		super.onLowMemory();
	}

	/**
	 * 本オブジェクトのインスタンスを取得する。
	 * <p>
	 * アプリ上で一つのインスタンスが確実に取得できる。
	 * </p>
	 *
	 * @return アプリで唯一のインスタンス。
	 * @see ElefitApplication
	 */
	public static ElefitApplication getInstance() {
		// Static, so it is null before onCreate and afterwards holds the object created for this
		// process.
		return instance;
	}

	// ゲッター・セッター

	public Period getCurrentPeriod() {
		// Not set in onCreate, so it is null until some caller sets it.
		return currentPeriod;
	}

	public void setCurrentPeriod(Period currentPeriod) {
		this.currentPeriod = currentPeriod;
	}

	public Calendar getCurrentCalendar() {
		// Returns the shared Calendar itself, so a caller that changes its fields changes the date
		// every other screen reads.
		return currentCalendar;
	}

	public void setCurrentCalendar(Calendar currentCalendar) {
		this.currentCalendar = currentCalendar;
	}

	public DeviceInfo getCurrentConnectDevice() {
		return currentConnectDevice;
	}

	public void setCurrentConnectDevice(DeviceInfo currentConnectDevice) {
		this.currentConnectDevice = currentConnectDevice;
	}

	/**
	 * 睡眠詳細の線グラインデンィエーションを返す。線の太さを画面回転に対応をさせ
	 *
	 * @return 睡眠詳細の線グラインデンィエーション
	 */
	public Bitmap getSleepDetailGraphBitmap() {

		// Decodes again in three cases: nothing cached yet, the bitmap was recycled elsewhere, or
		// the dimension differs from the recorded one (recorded 100.0, now 150.0).
		if (sleepDetailGraphBitmap == null || sleepDetailGraphBitmap.isRecycled()
				|| sleepDetaildp != this.getResources().getDimension(R.dimen.circle)) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			sleepDetailGraphBitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.graph_line_gradation, opt);
			// Recorded after decoding so that the next call with the same resource value reuses
			// this bitmap.
			sleepDetaildp = this.getResources().getDimension(R.dimen.circle);
		}
		return sleepDetailGraphBitmap;
	}

	/**
	 * 歩数の目標達成率円グラフを返す。線の太さを画面回転に対応をさせ
	 *
	 * @return 歩数の目標達成率円グラフ
	 */
	public Bitmap getStepsAchievementCircle() {

		// Same decode rule as the sleep detail graph, but for the steps circle drawable, with its
		// own recorded value.
		if (stepsAchievementCircle == null || stepsAchievementCircle.isRecycled()
				|| stepsAchievementdp != this.getResources().getDimension(R.dimen.circle)) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			stepsAchievementCircle = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.graph_circle_steps_gray, opt);
			stepsAchievementdp = this.getResources().getDimension(R.dimen.circle);
		}
		return stepsAchievementCircle;
	}

	/**
	 * 睡眠の目標達成率円グラフを返す。線の太さを画面回転に対応をさせ
	 *
	 * @return 睡眠の目標達成率円グラフ
	 */
	public Bitmap getSleepAchievementCircle() {

		// Same rule for the sleep circle drawable; it too compares against R.dimen.circle, not a
		// dimension of its own.
		if (sleepAchievementCircle == null || sleepAchievementCircle.isRecycled()
				|| sleepAchievementdp != this.getResources().getDimension(R.dimen.circle)) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			sleepAchievementCircle = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.graph_circle_sleep_gray, opt);
			sleepAchievementdp = this.getResources().getDimension(R.dimen.circle);
		}
		return sleepAchievementCircle;
	}

	/**
	 * 仮想コースの目標達成率円グラフを返す。線の太さを画面回転に対応をさせ
	 *
	 * @return 仮想コースの目標達成率円グラフ
	 */
	public Bitmap getCourseAchievementCircle() {

		// Same rule for the virtual course circle drawable.
		if (courseAchievementCircle == null || courseAchievementCircle.isRecycled()
				|| courseAchievementdp != this.getResources().getDimension(R.dimen.circle)) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			courseAchievementCircle = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.graph_circle_virtual_gray, opt);
			courseAchievementdp = this.getResources().getDimension(R.dimen.circle);
		}
		return courseAchievementCircle;
	}

	/**
	 *
	 * 日別睡眠のGrandient のバーイメージを返す。線の太さを画面回転に対応をさせ
	 *
	 * @return  日別睡眠のGrandient のバーイメージ
	 */
	public Bitmap getSleepDailyGraphBar() {

		// Same rule for the daily sleep bar drawable.
		if (sleepDailyGraphBar == null || sleepDailyGraphBar.isRecycled()
				|| sleepDailydp != this.getResources().getDimension(R.dimen.circle)) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			sleepDailyGraphBar = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.graph_bar_gradation_sleep, opt);
			sleepDailydp = this.getResources().getDimension(R.dimen.circle);
		}
		return sleepDailyGraphBar;
	}

	/**
	 * 日別歩数のGrandient のバーイメージを返す。線の太さを画面回転に対応をさせ
	 *
	 * @return 日別歩数のGrandient のバーイメージ
	 */
	public Bitmap getStepsDailyGraphBar() {

		// Same rule for the daily steps bar drawable.
		if (stepsDailyGraphBar == null || stepsDailyGraphBar.isRecycled()
				|| stepsDailydp != this.getResources().getDimension(R.dimen.circle)) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			stepsDailyGraphBar = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.graph_bar_gradation_steps_2, opt);
			stepsDailydp = this.getResources().getDimension(R.dimen.circle);
		}
		return stepsDailyGraphBar;
	}

	public List<VirtualCourseData> getVirtualCourseDataList() {
		// Returns the stored reference, which is null until setVirtualCourseDataList is called.
		return virtualCourseDataList;
	}

	public void setVirtualCourseDataList(List<VirtualCourseData> virtualCourseDataList) {
		this.virtualCourseDataList = virtualCourseDataList;
	}

	public VirtualCourseInfo getCurrentVirtualCourseInfo() {
		return currentVirtualCourseInfo;
	}

	public void setCurrentVirtualCourseInfo(VirtualCourseInfo currentVirtualCourseInfo) {
		this.currentVirtualCourseInfo = currentVirtualCourseInfo;
	}

	/**
	 * 各フラグメントの再描画フラグのセッター
	 *
	 * @param isReloadFragment true:リロードが起こった
	 * false:リロードが起こってない
	 */
	public void setReloadFragment(boolean isReloadFragment) {
		// Only stores the flag; the screens that set and read it decide what a reload means.
		this.isReloadFragment = isReloadFragment;
	}

	/**
	 * 各フラグメントの再描画フラグのゲッター
	 *
	 * @return true:リロードが起こった false:リロードが起こってない
	 */
	public boolean isReloadFragment() {
		return isReloadFragment;
	}
}
