/*
 * Runs a started, unbound service that records one sleep-state sample per minute while a sleep
 * analyzer reports events, and later folds those samples into 15-minute step-log records. Analyzer
 * callbacks only switch the current sleep type; a one-minute timer copies that type into the
 * sample list, and a second timer stops the service when the time limit is reached. Each stop path
 * stores a finish flag and a state in preferences before calling stopSelf, and onDestroy reads the
 * flag to choose a full stop or a release of the listener and timers only. A full stop queues a
 * data sync task that is given a handler; when that handler gets a message it pads the samples,
 * updates step logs and the sleep-management record, and broadcasts the stop state unless it is
 * SELF.
 */
package jp.co.velbemex.android.elefit_fujitsu.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.fujitsu.mobile_phone.android.hardware.sleepanalyzer.FJSleepAnalyzer;
import com.fujitsu.mobile_phone.android.hardware.sleepanalyzer.FJSleepAnalyzerAwakeEvent;
import com.fujitsu.mobile_phone.android.hardware.sleepanalyzer.FJSleepAnalyzerEvent;
import com.fujitsu.mobile_phone.android.hardware.sleepanalyzer.FJSleepAnalyzerEventListener;
import com.fujitsu.mobile_phone.android.hardware.sleepanalyzer.FJSleepAnalyzerManager;
import com.fujitsu.mobile_phone.android.hardware.sleepanalyzer.FJSleepAnalyzerSasEvent;
import com.fujitsu.mobile_phone.android.hardware.sleepanalyzer.FJSleepAnalyzerSleepEvent;
import com.fujitsu.mobile_phone.android.hardware.sleepanalyzer.FJSleepAnalyzerSnoreEndEvent;
import com.fujitsu.mobile_phone.android.hardware.sleepanalyzer.FJSleepAnalyzerSnoreEvent;
import com.fujitsu.mobile_phone.android.hardware.sleepanalyzer.FJSleepAnalyzerWakeUpEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.velbemex.android.elefit_fujitsu.app.util.CalendarUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.LogUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.PreferenceUtil;
import jp.co.velbemex.android.elefit_fujitsu.def.SleepMeasureState;
import jp.co.velbemex.android.elefit_fujitsu.def.SleepType;
import jp.co.velbemex.android.elefit_fujitsu.model.SleepData;
import jp.co.velbemex.android.elefit_fujitsu.thread.ExclusiveExecutor;
import jp.co.velbemex.android.elefit_fujitsu.thread.task.DataSyncronize;
import jp.co.velbemex.android.elefitsdk.db.DBUtil;
import jp.co.velbemex.android.elefitsdk.db.SleepManage;
import jp.co.velbemex.android.elefitsdk.db.StepLog;

/**
 *
 * 睡眠計測ロジックと睡眠計測中のステートを管理するサービスクラスです。<br>
 * <br>
 * 起動時に睡眠計測を開始し、1分ごとに睡眠データを取得します。<br>
 * 睡眠計測の停止時にデータ同期を行い、取得したデータを反映します。<br>
 *
 *
 */
public class SleepMeasureService extends Service {

	/**
	 * Used as the wake lock tag.
	 */
	private static final String TAG = SleepMeasureService.class.getSimpleName();

	/**
	 * Holds the service itself; every preference and DB helper call here goes through it.
	 */
	private Context _context;

	private FJSleepAnalyzerManager _manager;
	private FJSleepAnalyzer _analyzer;
	private SleepAnalyzerListener _analyzerListener;
	/**
	 * Samples in time order, one per minute from the start minute, each typed with the sleep type
	 * current at that tick; setDummyData later pads both ends with WALK samples.
	 */
	private List<SleepData> _sleepDataList;
	/**
	 * Start minute with seconds zeroed; stopSleepMeasure later moves it onto the end's date.
	 */
	private Calendar _sleepStartCalendar;
	private Calendar _sleepEndCalendar;
	/**
	 * Advanced by one interval on each tick and used, instead of the clock, to stamp samples, so
	 * sample times stay exactly one minute apart.
	 */
	private Calendar _currentCalendar;
	/**
	 * Written by analyzer callbacks and read by the sampling timer's thread.
	 */
	private SleepType _currentSleepType;
	
	/**
	 * Set by stopSleepMeasure when start and end fall on different days of the month;
	 * analyzeSleepMeasure uses it to decide whether the first record may be overwritten.
	 */
	private boolean isDayCrossed;

	/**
	 * Sampling timer; stopSleepMeasure cancels it and sets it to null.
	 */
	private Timer _sleepMeasureTimer;
	/**
	 * Fires once at the time limit; onDestroy cancels it on both stop paths.
	 */
	private Timer _sleepMeasureFinishTimer;
	/**
	 * Created in onCreate and handed to the data sync task; its handleMessage does the analysis.
	 */
	private Handler _dataSyncronizeHandler;

	private PowerManager _powerManager;
	private PowerManager.WakeLock _wakeLock;

	/** 睡眠計測開始時間が起点の自己強制停止タイマーの時間(時) */
	private static final int SLEEP_MEASURE_LIMIT = 20;
	/** 睡眠時間取得タイマーの実行間隔(分) */
	private static final int SLEEP_MEASURE_TIMER_INTERVAL = 1;
	/** WakeLockの有効時間（分） */
	private static final int WAKE_LOCK_TIMEOUT = 3;

	/** 睡眠計測の外部サービス停止通知Broadcastアクション名 */
	public static final String NOTIFICATION_ACTION_NAME = "SLEEP_MEASURE_SERVICE_ACTION";
	/** 睡眠計測の外部サービス停止通知Broadcast停止検知用Intent */
	public static final String NOTIFICATION_FINISH_KEY = "SLEEP_MEASURE_SERVICE_FINISH";
	/** 睡眠計測の外部サービス停止通知Broadcastカテゴリー用Intent */
	public static final String NOTIFICATION_FINISH_CATEGORY = "SLEEP_MEASURE_SERVICE_CATEGORY";
	/** 睡眠計測のService停止保持メモリ名 */
	public static final String SERVICE_FINISH_SLEEP_MEASURE_MEMORY = "item_memory";

	/**
	 * 睡眠計測の外部サービスからの停止通知を受ける為のリスナー
	 *
	 */
	public interface Listener {
		/**
		 * 睡眠計測の自動停止時に呼ばれる
		 */
		public void onAutoFinishSleepMeasure();
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		// The logger gets its context first, so the log call below can use it.
		LogUtil.setContext(getApplicationContext()); 
		LogUtil.d("onCreate");

		_context = this;
		_powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off; each acquire here uses a
		// timeout, so it lapses unless a timer task acquires it again.
		_wakeLock = _powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

		// 3分間有効にする
		_wakeLock.acquire(WAKE_LOCK_TIMEOUT * 60 * 1000L);

		_sleepDataList = new ArrayList<SleepData>();
		_analyzer = this.getSleepAnalyzer();
		_analyzerListener = new SleepAnalyzerListener();
		// The manager is opened here but no listener is registered until onStartCommand calls
		// startSleepMeasure.
		_manager = FJSleepAnalyzerManager.open(this.getApplicationContext());

		// Created here so the handler exists before any stop path can queue a sync that uses it.
		this.setDataSyncronizeHandler();
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.d("onStartCommand");

		// A listener that cannot be registered ends the measurement as an analyzer error does.
		if (!this.startSleepMeasure()) {
			// The event is not read by onErrorEvent, so null is passed. startSleepMeasure has
			// already scheduled both timers, so onDestroy finds them and cancels them.
			_analyzerListener.onErrorEvent(null);
		}

		// If the process is killed, the system does not restart the service.
		return START_NOT_STICKY;
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.d();

		// Returning null permits no binding; the service only runs through startService.
		return null;
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		LogUtil.d("onDestroy");

		// The flag is true for stops by the stop button, wake-up and alarm, which do the full stop and data sync.
		// Error and time-limit stops set it false and only release the listener and the timers.
		if (PreferenceUtil.isSleepMeasureFinishMemoryFlag(_context)) {
			// 正常な停止の場合、計測停止処理
			this.stopSleepMeasure();
		} else {
			// エラーでの停止の場合、リスナー解放のみ
			LogUtil.d("onDestryoy エラーパターンでの停止時のリスナー開放");
			// On this path stopSleepMeasure never ran, so the sampling timer is still set and must
			// be cancelled here.
			_manager.unregisterListener(_analyzerListener);
			_sleepMeasureTimer.cancel();
		}
		// The time-limit timer is cancelled on both paths; stopSleepMeasure leaves it running.
		_sleepMeasureFinishTimer.cancel();

		// 保持メモリ解放
		PreferenceUtil.removeSleepMeasureFinishMemoryFlag(_context);
		_wakeLock.release();
		//Preferenceにサービスが停止したことを示す値を保持
		PreferenceUtil.setSleepMeasureServiceLastRunTime(_context, -1L);
		
	}

	/**
	 * アナライザーの設定値を生成します
	 *
	 * 睡眠、いびき、無呼吸の検知を有効にし、目覚めの検知は無効にします<br>
	 *
	 * @return
	 */
	private FJSleepAnalyzer getSleepAnalyzer() {
		// Sleep/awake detection drives _currentSleepType; snore and apnea detection are on but
		// their callbacks do nothing.
		FJSleepAnalyzer analyzer = new FJSleepAnalyzer();
		analyzer.setSleepAwakeDetect(true);						// 眠りと目覚を検知
		analyzer.setSnoreDetect(true);							// いびきを検知
		analyzer.setSasDetect(true);							// 無呼吸を検知
		analyzer.setWakeUpDetect(false);						// 目覚めは検知しない

		return analyzer;
	}

	/**
	 * 睡眠計測を開始します
	 *
	 * @return 睡眠計測開始成否を取得
	 */
	private boolean startSleepMeasure() {
		LogUtil.d("start sleep measure");

		// 開始時に前回までの計測時データはクリアする
		PreferenceUtil.removeSleepMeasureState(_context);

		// The result is returned only at the end: timers and the first sample are set up even when
		// registration fails, so the error path in onStartCommand has timers to cancel.
		boolean isRegistered = _manager.registerListener(_analyzerListener, _analyzer);
		LogUtil.d(String.format("analyzer -> awake:%s, snore:%s, sas:%s, wakeup:%s", _analyzer.getSleepAwakeDetect(), _analyzer.getSnoreDetect(), _analyzer.getSasDetect(), _analyzer.getWakeUpDetect()));

		// The first sample and any sample before a sleep event are recorded as LIGHT.
		_currentSleepType = SleepType.LIGHT;
		_sleepStartCalendar = Calendar.getInstance();
		// Seconds and milliseconds are zeroed because analyzeSleepMeasure matches sample times to
		// record end times with exact equality; for example 23:07:42 becomes 23:07:00.
		_sleepStartCalendar.set(Calendar.SECOND, 0);
		_sleepStartCalendar.set(Calendar.MILLISECOND, 0);
		_currentCalendar = Calendar.getInstance();
		_currentCalendar.setTimeInMillis(_sleepStartCalendar.getTimeInMillis());

		SleepData data = this.createSleepData(_currentCalendar, false);
		_sleepDataList.add(data);
		//Preferenceにサービスが起動されていたを示す情報を保持
		PreferenceUtil.setSleepMeasureServiceLastRunTime(_context, _currentCalendar.getTimeInMillis());

		LogUtil.d("add sleep measure data:" + data.getDate() + ", " + data.getSleepType());

		// First tick one minute after the start minute, then every 60000 ms; with start 23:07 the
		// first tick is due at 23:08.
		Calendar nextExecuteCalendar = Calendar.getInstance();
		nextExecuteCalendar.setTimeInMillis(_currentCalendar.getTimeInMillis());
		nextExecuteCalendar.add(Calendar.MINUTE, SLEEP_MEASURE_TIMER_INTERVAL);

		_sleepMeasureTimer = new Timer();
		_sleepMeasureTimer.schedule(new SleepMeasureTimerTask(), nextExecuteCalendar.getTime(), SLEEP_MEASURE_TIMER_INTERVAL * 60 * 1000L);
		LogUtil.d("next check:" + nextExecuteCalendar.getTime().toString());

		// The stop fires SLEEP_MEASURE_LIMIT hours after the start minute; a start at 23:07 stops
		// at 19:07 the next day.
		Calendar finishCalendar = Calendar.getInstance();
		finishCalendar.setTimeInMillis(_sleepStartCalendar.getTimeInMillis());
		finishCalendar.add(Calendar.HOUR_OF_DAY, SLEEP_MEASURE_LIMIT);
		_sleepMeasureFinishTimer = new Timer();
		_sleepMeasureFinishTimer.schedule(new SleepMeasureFinishTimerTask(), finishCalendar.getTime());
		LogUtil.d("auto finish:" + finishCalendar.getTime().toString());

		return isRegistered;
	}

	/**
	 * 睡眠計測を停止します
	 *
	 */
	private void stopSleepMeasure() {
		LogUtil.d("stop sleep measure");

		// Unregistering first stops callbacks from changing _currentSleepType during the stop.
		_manager.unregisterListener(_analyzerListener);

		_sleepEndCalendar = Calendar.getInstance();

		_sleepEndCalendar.set(Calendar.SECOND, 0);
		_sleepEndCalendar.set(Calendar.MILLISECOND, 0);
		// The end goes through the same quarter-hour adjustment used for record boundaries.
		_sleepEndCalendar = CalendarUtil.adjustTimeQuarterToHour(_sleepEndCalendar);
		
		// 日付またぎかどうかのチェック
		isDayCrossed = false;
		// Only the day of month is compared; month and year are ignored.
		if(_sleepEndCalendar.get(Calendar.DAY_OF_MONTH) != _sleepStartCalendar.get(Calendar.DAY_OF_MONTH)){
			LogUtil.d("睡眠計測の時間の スタートとエンドが日をまたぎした");
			LogUtil.e("st"+ _sleepStartCalendar.getTime().toString());
			LogUtil.e("ed"+ _sleepEndCalendar.getTime().toString());
			isDayCrossed = true;
		}
		LogUtil.e("befoer st"+ _sleepStartCalendar.getTime().toString());
		// Only the time of day of the start is kept, now on the end's date, matching
		// setSleepAnalyzeTime, which stores times under the end's date. A start at 23:07 on day 1
		// and an end on day 2 give a start of 23:07 on day 2.
		_sleepStartCalendar.set(_sleepEndCalendar.get(Calendar.YEAR), _sleepEndCalendar.get(Calendar.MONTH), _sleepEndCalendar.get(Calendar.DAY_OF_MONTH));
		_sleepStartCalendar = CalendarUtil.adjustTimeQuarterToHour(_sleepStartCalendar);
		

		// Sampling stops here. The auto-finish timer is cancelled in onDestroy.
		_sleepMeasureTimer.cancel();
		_sleepMeasureTimer = null;

		// The sync resumes from the time that the handler saved on the previous stop.
		Calendar lastUpdateCalendar = PreferenceUtil.getLastUpdateDataTime(_context);

		ExclusiveExecutor executor = ExclusiveExecutor.getInstance();
		// The sync runs through ExclusiveExecutor; the analysis happens later, only when the
		// handler receives a message.
		executor.add(new DataSyncronize(_context, lastUpdateCalendar, _dataSyncronizeHandler));
	}

	/**
	 * 睡眠計測時のデータ解析を開始します
	 *
	 * 計測停止時に実行されるので、計測で取得したデータを使用してStepLogの睡眠データを更新します<br>
	 *
	 * @return 先頭レコードを上書きしなかった場合trueが返り、睡眠開始時間の調整に使用する
	 */
	private boolean analyzeSleepMeasure() {
		LogUtil.d("start sleep measure data analyze");
		// Set only when the first record is kept; the handler then moves the start time forward.
		boolean firstRecordKept = false;
		// データセットを調整する
		this.setDummyData(_sleepDataList);

		Calendar startCalendar = Calendar.getInstance();
		Calendar endCalendar = Calendar.getInstance();
		// After padding, the first sample sits on a quarter boundary and the last one is 14
		// minutes past a boundary.
		startCalendar.setTimeInMillis(_sleepDataList.get(0).getDate());
		endCalendar.setTimeInMillis(_sleepDataList.get(_sleepDataList.size() - 1).getDate());

		// The step logs for that range are read in order and indexed by count, one record per 15
		// samples.
		ArrayList<StepLog> assembleStepLogList = DBUtil.getStepLogByDate(_context, startCalendar, endCalendar);
		if(assembleStepLogList != null && assembleStepLogList.size() != 0){
			int count = 0;
			int deepSleep = 0;
			int lightSleep = 0;
			LogUtil.d("sleep data count:" + _sleepDataList.size());
			// 15分単位の集計から睡眠データの1分単位で集計してStepLogにデータを登録する
			for (SleepData sleepData : _sleepDataList) {
				// count advances only when a quarter closes, so each record gathers 15 samples,
				// e.g. samples 23:00 to 23:14 go to the record logged at 23:00.
				StepLog stepLog = assembleStepLogList.get(count);

				LogUtil.d("sleep data -> date:" + sleepData.getDate() + ", type:" + sleepData.getSleepType().name());
				if (sleepData.getSleepType() == SleepType.DEEP) {
					deepSleep ++;

				} else if (sleepData.getSleepType() == SleepType.LIGHT) {
					lightSleep ++;

				}


				// 分単位の睡眠データの最後（15分後の0秒を含まない）の１分前まで来た場合、睡眠状態データをセットする
				// 例えば、0:00-0:14の範囲の睡眠をレコードにする場合、0:14~0:15のデータも対象に含まれるので
				// ０：１４に達した時にデータをレコードにセットする
				Calendar sleepDataCalendar = Calendar.getInstance();
				Calendar recordEndCalendar = Calendar.getInstance();
				
				sleepDataCalendar.setTimeInMillis(sleepData.getDate());
				// log_date is in seconds; the record end is its start plus 14 minutes, e.g. 23:00
				// gives 23:14.
				recordEndCalendar.setTimeInMillis(stepLog.log_date * 1000L);
				recordEndCalendar.add(Calendar.MINUTE, 15);
				recordEndCalendar.add(Calendar.MINUTE, -1);
				
				if(sleepDataCalendar.getTimeInMillis() == recordEndCalendar.getTimeInMillis()){
					// 日付またぎで先頭レコードに既に睡眠データがある場合は上書きしない
					if(count == 0 && isDayCrossed && ((stepLog.light_sleep >= 1) || (stepLog.deep_sleep >= 1))){
						LogUtil.d("カウント０（先頭のレコード）　かつ　日付またぎフラグtrue　かつ　（浅い睡眠が1以上か深い睡眠が1以上）の場合データは上書きしない");
						
						firstRecordKept = true; 
					}else{
						stepLog.deep_sleep = deepSleep;
						stepLog.light_sleep = lightSleep;
					}
					deepSleep = 0;
					lightSleep = 0;
					count ++;

					LogUtil.d("step log -> date:" + stepLog.log_date + ", light:" + stepLog.light_sleep + ", deep:" + stepLog.deep_sleep);
				}
			}

			for(StepLog stepLog : assembleStepLogList){
				LogUtil.d("update -> " + stepLog.toString());
			}

			// All fetched records are written back, including a first record kept unchanged.
			DBUtil.updateStepLog(_context, assembleStepLogList);
		}

		return firstRecordKept;
	}

	/**
	 * 睡眠計測結果から睡眠計測管理レコードを作成します<br>
	 *
	 * @param start
	 * @param end
	 */
	private void setSleepAnalyzeTime(Calendar start, Calendar end) {
		
		// The sleep-management record is keyed by the end's date.
		Calendar settingCalendar = CalendarUtil.formatYYYYMMDD(end);
		ArrayList<SleepManage> sleepManageList = DBUtil.getSleepManageByDate(this, settingCalendar);
		if(sleepManageList == null || sleepManageList.size() == 0){
			// With no record for that date, a new one gets both start and end.
			DBUtil.insertSleepManage(this, settingCalendar, start, end);
			LogUtil.d("SettingDate:" + settingCalendar.getTime().toString() + ", start:" + start.getTime().toString() + ", end:" + end.getTime().toString());

		}else{
			Calendar storedStartCalendar = Calendar.getInstance();
			// The stored start is seconds from the start of the date; 82800 gives 23:00. Only the
			// end is replaced, so the earliest start of the day stays.
			storedStartCalendar.setTimeInMillis(settingCalendar.getTimeInMillis() + sleepManageList.get(0).sleep_start_time * 1000);

			DBUtil.updateSleepManageByDateToEndTime(this, settingCalendar, storedStartCalendar, end);
			LogUtil.d("SettingDate:" + settingCalendar.getTime().toString() + ", start:" + storedStartCalendar.getTime().toString() + ", end:" + end.getTime().toString());
		}
	}

	/**
	 * 睡眠データの時刻のStepLogを睡眠値をクリアして取得します
	 **/

	private StepLog getStepLogData(SleepData sleepData){
		// Looks up the step log at the sample's minute and zeroes its sleep counts; with no match
		// a new StepLog is returned.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(sleepData.getDate());
		ArrayList<StepLog> stepLogList = DBUtil.getStepLogByDate(this, calendar, calendar);

		StepLog stepLog = null;

		if(stepLogList != null && stepLogList.size() != 0){
			stepLog = stepLogList.get(0);
			stepLog.deep_sleep = 0;
			stepLog.light_sleep = 0;

		}else{
			stepLog = new StepLog();
		}

		return stepLog;
	}

	/**
	 * Dummy samples get WALK, which analyzeSleepMeasure counts as neither deep nor light sleep.
	 */
	private SleepData createSleepData(Calendar calendar, boolean isDummy) {
		SleepData data = new SleepData();

		data.setDate(calendar.getTimeInMillis());

		if (isDummy) {
			data.setSleepType(SleepType.WALK);

		} else {
			data.setSleepType(_currentSleepType);
		}

		return data;
	}


	/**
	 *
	 * 先頭データと最終データの15分単位の区切りに満たない分を<br>
	 * 移動（WALK）のダミーデータで1分単位に補完します<br>
	 *
	 * @param dataList
	 */
	private void setDummyData(List<SleepData> dataList) {

		// startSleepMeasure always adds a first sample, so the list reaching analysis is not
		// empty.
		if (dataList == null || dataList.size() == 0) {
			return;
		}

		LogUtil.d("ダミーデータを追加します");
		LogUtil.d("データ件数 -> " + dataList.size());

		LogUtil.d("現在のデータ");
		for (SleepData data : dataList) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(data.getDate());
			LogUtil.d(calendar.getTime().toString());

		}

		LogUtil.d("先頭データから前方向のダミーデータを作成します");

		ArrayList<SleepData> firstDummyDataList = new ArrayList<SleepData>();

		Calendar firstDataCalendar = Calendar.getInstance();

		SleepData firstData = dataList.get(0);
		firstDataCalendar.setTimeInMillis(firstData.getDate());

		// 分単位だった場合、15分単位に調整
		Calendar firstQuarterCalendar = CalendarUtil.adjustTimeQuarterToHour(firstDataCalendar);

		LogUtil.d("基準にするカレンダー -> " + firstDataCalendar.getTime().toString());

		// With a first sample at 23:07 and a quarter at 23:00, dummies for 23:00 to 23:06 are
		// built, seven of them.
		while (firstQuarterCalendar.before(firstDataCalendar)) {

			SleepData data = this.createSleepData(firstQuarterCalendar, true);
			firstDummyDataList.add(data);

			firstQuarterCalendar.add(Calendar.MINUTE, 1);

			LogUtil.d("add dummy:" + firstQuarterCalendar.getTime().toString());
		}
		// Prepended in ascending order, so the list stays sorted.
		dataList.addAll(0, firstDummyDataList);

		// さらに最終データを確認する
		LogUtil.d("最終データから後ろ方向のダミーデータを作成します");

		ArrayList<SleepData> lastDummyDataList = new ArrayList<SleepData>();

		Calendar lastDataCalendar = Calendar.getInstance();

		SleepData lastData = dataList.get(dataList.size() - 1);
		lastDataCalendar.setTimeInMillis(lastData.getDate());

		// 分単位だった場合、15分単位に調整
		Calendar lastQuarterCalendar = CalendarUtil.adjustTimeQuarterToHour(lastDataCalendar);
		
		// The last minute of the quarter: a last sample at 06:22 gives 06:15 plus 14, which is
		// 06:29.
		lastQuarterCalendar.add(Calendar.MINUTE, 14);

		LogUtil.d("基準にするカレンダー -> " + lastDataCalendar.getTime().toString());

		// Dummies run from 06:29 down to 06:23; inserting each at index 0 keeps them ascending. A
		// last sample at 06:29 gets none.
		while (lastQuarterCalendar.after(lastDataCalendar)) {
			SleepData data = this.createSleepData(lastQuarterCalendar, true);

			lastDummyDataList.add(0, data);

			lastQuarterCalendar.add(Calendar.MINUTE, -1);

			LogUtil.d("add dummy:" + lastQuarterCalendar.getTime().toString());
		}

		dataList.addAll(lastDummyDataList);
		
		LogUtil.d("データ件数 -> " + dataList.size());
	}

	private void setDataSyncronizeHandler() {
		// A Handler built without a looper binds to the thread that runs onCreate, so
		// handleMessage runs on that thread.
		_dataSyncronizeHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// 最終更新時間を保存
				Calendar calendar = CalendarUtil.adjustTimeQuarterToHour(Calendar.getInstance());
				// Saved before the analysis, so the next stop's sync resumes from this quarter.
				PreferenceUtil.setLastUpdateDataTime(_context, calendar);

				LogUtil.d("start:" + _sleepStartCalendar.getTime().toString() + ", end:" + _sleepEndCalendar.getTime().toString());

				boolean firstRecordKept = analyzeSleepMeasure();

				// 先頭レコードを上書きしなかった場合、開始時間を900秒進める（日付が変わった場合は1日戻す）
				if (firstRecordKept) {
					LogUtil.d("フラグがあるので+900秒");
					
					// Example: a start of 23:07 becomes 23:22. A start of 23:50 becomes 00:05 on
					// the next date, so one day is taken off to keep the date fixed by
					// stopSleepMeasure.
					int dayBeforeShift = _sleepStartCalendar.get(Calendar.DATE);
					
					_sleepStartCalendar.add(Calendar.SECOND,900);
					
					if(dayBeforeShift != _sleepStartCalendar.get(Calendar.DATE)){
						LogUtil.d("+900で日付変わったので、1日引く");
						_sleepStartCalendar.add(Calendar.DATE,-1);
					}
					
					
				}
				
				// Must follow the shift so the stored start skips the kept first quarter.
				setSleepAnalyzeTime(_sleepStartCalendar,  _sleepEndCalendar);

				// サービス停止ブロードキャストが必要か
				SleepMeasureState state = PreferenceUtil.getSleepMeasureState(_context);
				// On this path the state is WAKEUP or ALARM from the listener, or whatever was
				// stored under the key; only SELF is not broadcast.
				if (state != SleepMeasureState.SELF) {
					notifyBroadcast(state);
				}
			}

		};
	}

	private void notifyBroadcast(SleepMeasureState state) {
		// Receivers get true under the finish key and the state id under the category key, with
		// the action name set.
		Intent broadcastIntent = new Intent();
		broadcastIntent.putExtra(NOTIFICATION_FINISH_KEY, true);
		broadcastIntent.putExtra(NOTIFICATION_FINISH_CATEGORY, state.getId());
		broadcastIntent.setAction(SleepMeasureService.NOTIFICATION_ACTION_NAME);
		getBaseContext().sendBroadcast(broadcastIntent);
	}

	/**
	 * 設定した睡眠計測上限時間に達した際に自動的にサービスを停止させるタイマーロジック
	 *
	 */
	private class SleepMeasureFinishTimerTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the timer's own thread, not on the main thread.
			LogUtil.e("睡眠計測の上限時間を超過しましたので、睡眠計測が強制終了されます");

			// Wake lock renewed so the stop can complete while the screen is off.
			_wakeLock.acquire(WAKE_LOCK_TIMEOUT * 60 * 1000L);

			// A false flag makes onDestroy skip the data sync and only release the listener and the timers.
			PreferenceUtil.setSleepMeasureFinishMemoryFlag(_context, false);
			// ERROR is stored and broadcast at once, since with a false flag the handler that
			// broadcasts after a sync is never reached.
			PreferenceUtil.setSleepMeasureState(_context, SleepMeasureState.ERROR);

			notifyBroadcast(SleepMeasureState.ERROR);

			stopSelf();

		}
	}

	/**
	 * 睡眠計測データの取得を行うタイマーロジック
	 *
	 * 1分間隔で現在の睡眠タイプを睡眠データとして追加する。<br>
	 */
	private class SleepMeasureTimerTask extends TimerTask {

		@Override
		public void run() {

			// Each tick renews the lock for three minutes, longer than the one-minute period, so
			// the CPU stays awake until the next tick.
			_wakeLock.acquire(WAKE_LOCK_TIMEOUT * 60 * 1000L);

			// Adds one interval rather than reading the clock, so a late tick still stamps the
			// next minute in sequence.
			_currentCalendar.add(Calendar.MINUTE, SLEEP_MEASURE_TIMER_INTERVAL);

			SleepData data = createSleepData(_currentCalendar, false);
			_sleepDataList.add(data);
			//Preferenceにサービスが起動されていたを示す情報を保持
			PreferenceUtil.setSleepMeasureServiceLastRunTime(_context, _currentCalendar.getTimeInMillis());

			LogUtil.d("add sleep measure data:" + data.getDate() + ", " + data.getSleepType());

			// Computed only for the log line; the Timer schedules the next run.
			Calendar nextCheckCalendar = Calendar.getInstance();
			nextCheckCalendar.setTimeInMillis(_currentCalendar.getTimeInMillis());
			nextCheckCalendar.add(Calendar.MINUTE, SLEEP_MEASURE_TIMER_INTERVAL);
			LogUtil.d("next check:" + nextCheckCalendar.getTime().toString());
		}
	}

	/**
	 * 睡眠計測のアナライザーから通知されるイベントをコントロールするリスナー
	 * 
	 */
	private class SleepAnalyzerListener implements FJSleepAnalyzerEventListener {

		/**
		 * 睡眠イベント通知
		 * 深睡眠として記録します。
		 */
		@Override
		public void onSleepDetect(FJSleepAnalyzerSleepEvent event) {
			LogUtil.d("onSleepDetect");
			// Picked up by the next sampling tick, not applied to earlier minutes.
			_currentSleepType = SleepType.DEEP;
		}

		/**
		 * 覚醒イベント通知
		 * 浅い睡眠として記録します。
		 */
		@Override
		public void onAwakeDetect(FJSleepAnalyzerAwakeEvent event) {
			LogUtil.d("onAwakeDetect");
			_currentSleepType = SleepType.LIGHT;
		}

		/**
		 * 目覚めイベント通知
		 * 計測を停止します。
		 */
		@Override
		public void onWakeUpDetect(FJSleepAnalyzerWakeUpEvent event) {
			LogUtil.d("onWakeUpDetect");

			// A true flag makes onDestroy run the full stop and data sync; WAKEUP is broadcast by
			// the handler after the sync.
			PreferenceUtil.setSleepMeasureFinishMemoryFlag(_context, true);
			PreferenceUtil.setSleepMeasureState(_context, SleepMeasureState.WAKEUP);

			stopSelf();
		}

		/**
		 * いびき検知イベント通知
		 */
		@Override
		public void onSnoreDetect(FJSleepAnalyzerSnoreEvent event) {
		}

		/**
		 * いびき収束イベント通知
		 */
		@Override
		public void onSnoreEndDetect(FJSleepAnalyzerSnoreEndEvent event) {
		}

		/**
		 * 無呼吸検知イベント通知
		 */
		@Override
		public void onSasDetect(FJSleepAnalyzerSasEvent event) {
		}

		/**
		 * エラーイベント通知
		 * エラーとして計測を停止し、停止通知を送信します。
		 */
		@Override
		public void onErrorEvent(FJSleepAnalyzerEvent event) {
			LogUtil.d("onErrorEvent");

			// A false flag skips the sync; ERROR is broadcast here right away.
			PreferenceUtil.setSleepMeasureFinishMemoryFlag(_context, false);
			PreferenceUtil.setSleepMeasureState(_context, SleepMeasureState.ERROR);

			notifyBroadcast(SleepMeasureState.ERROR);

			stopSelf();
		}

		/**
		 * アラームイベント通知
		 * 計測を停止します。
		 */
		@Override
		public void onAlarmEvent() {
			LogUtil.d("onAlarmEvent");

			// Same full stop as wake-up, with ALARM broadcast after the sync.
			PreferenceUtil.setSleepMeasureFinishMemoryFlag(_context, true);
			PreferenceUtil.setSleepMeasureState(_context, SleepMeasureState.ALARM);

			stopSelf();
		}
	}
}
