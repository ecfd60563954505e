/*
 * Runs the sleep-measurement screen. It starts SleepMeasureService when the service is not already
 * running, shows a measuring layout with a stop button, and swaps in SleepMeasureFinishFragment
 * once measuring ends. Measuring can be ended by the stop button here or by the service, which
 * reports through a broadcast carrying a finish flag and a category. The receiver is registered in
 * onCreate and unregistered in onDestroy, so it listens only while this activity exists. The
 * fragment reports back through the Listener methods at the end of the class.
 */
package jp.co.velbemex.android.elefit_fujitsu;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.velbemex.android.elefit_fujitsu.app.AppBaseActivity;
import jp.co.velbemex.android.elefit_fujitsu.app.util.ColorUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.PreferenceUtil;
import jp.co.velbemex.android.elefit_fujitsu.def.SleepMeasureState;
import jp.co.velbemex.android.elefit_fujitsu.fragment.SleepMeasureFinishFragment;
import jp.co.velbemex.android.elefit_fujitsu.service.SleepMeasureService;

/**
 * 睡眠測定画面
 *
 * 表示時に睡眠測定サービスを開始し(実行中なら開始しない)、停止ボタンで停止する。
 * サービス側での停止(目覚め、アラーム、エラー)はブロードキャストで受け取る。
 */
public class SleepMeasurementActivity extends AppBaseActivity implements SleepMeasureFinishFragment.Listener {

	private View measuringLayout;

	/** サービス側の停止通知 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!intent.getBooleanExtra(SleepMeasureService.NOTIFICATION_FINISH_KEY, false)) {
				return;
			}
			int category = intent.getIntExtra(SleepMeasureService.NOTIFICATION_FINISH_CATEGORY, -1);
			if (SleepMeasureState.getState(category) == SleepMeasureState.ERROR) {
				showError();
			} else {
				showFinish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sleep_measurement);

		LinearLayout headerLayout = findViewById(R.id.view_header);
		headerLayout.setBackgroundResource(ColorUtil.getInstance().getThemeColor01());
		((TextView) findViewById(R.id.text_header_title)).setText(getString(R.string.view_title_sleep_measurement));
		findViewById(R.id.btn_ok).setVisibility(View.INVISIBLE);
		// 戻っても測定は続ける
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		measuringLayout = findViewById(R.id.sleepMeasurement_measuringLayout);
		Button stopButton = findViewById(R.id.sleepMeasurement_button_stop);
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// フラグが無いとサービスの終了処理でその夜のデータが破棄される
				PreferenceUtil.setSleepMeasureFinishMemoryFlag(SleepMeasurementActivity.this, true);
				// Both values are written before stopService, so they are already stored when the
				// service's shutdown runs.
				PreferenceUtil.setSleepMeasureState(SleepMeasurementActivity.this, SleepMeasureState.SELF);
				stopService(new Intent(SleepMeasurementActivity.this, SleepMeasureService.class));
				showFinish();
			}
		});

		registerReceiver(finishReceiver, new IntentFilter(SleepMeasureService.NOTIFICATION_ACTION_NAME));

		// 実行中でなければ開始する(サービスは実行中は最終実行時刻を、停止時に-1を保持する)
		if (PreferenceUtil.getSleepMeasureServiceLastRunTime(this) == -1L) {
			startService(new Intent(this, SleepMeasureService.class));
		}

		// 初回のみ注意書きを表示
		if (!PreferenceUtil.isSleepMeasurePrecautionFlag(this)) {
			// The flag is stored before the dialog shows, so the notice appears only on the first
			// visit even if the dialog is never confirmed.
			PreferenceUtil.setSleepMeasurePrecautionFlag(this, true);
			new AlertDialog.Builder(this).setMessage(R.string.dialog_message_sleep_measure_precaution)
					.setPositiveButton(R.string.dialog_btn_ok, null).show();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}

	/**
	 * 測定終了画面を表示
	 */
	private void showFinish() {
		measuringLayout.setVisibility(View.GONE);
		// commitAllowingStateLoss lets this run even when the broadcast arrives after the activity
		// has saved its state, where a plain commit would throw.
		getFragmentManager().beginTransaction()
				.replace(R.id.sleepMeasurement_rootLayout, SleepMeasureFinishFragment.newInstance())
				.commitAllowingStateLoss();
	}

	/**
	 * 測定エラーを表示(停止ボタンを隠す)
	 */
	private void showError() {
		((TextView) findViewById(R.id.sleepMeasurement_textView_caption)).setText(R.string.sleep_measurement_error);
		// With stop hidden, back is the only way to leave the screen after an error.
		findViewById(R.id.sleepMeasurement_button_stop).setVisibility(View.GONE);
	}

	@Override
	public void onCloseActivity() {
		finish();
	}

	@Override
	public void onShowSleepMeasureRecord() {
		// Returns RESULT_OK to the starting activity, unlike onCloseActivity, which finishes
		// without setting a result.
		setResult(RESULT_OK);
		finish();
	}
}
