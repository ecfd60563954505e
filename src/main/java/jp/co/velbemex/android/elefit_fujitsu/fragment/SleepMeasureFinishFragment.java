/*
 * Shows the screen that follows a finished sleep measurement and passes the user's choice back to
 * the host activity. When the view is built, it reads the stored measure state through
 * PreferenceUtil and reveals an extra caption only for ALARM. The host must implement Listener,
 * which onAttach checks. Record first sets the close flag in preferences and then asks the host to
 * show the record, while Close only asks the host to close. onDetach clears the listener, so the
 * button handlers rely on the fragment being attached.
 */
package jp.co.velbemex.android.elefit_fujitsu.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import jp.co.velbemex.android.elefit_fujitsu.R;
import jp.co.velbemex.android.elefit_fujitsu.app.util.PreferenceUtil;
import jp.co.velbemex.android.elefit_fujitsu.def.SleepMeasureState;

/**
 * 睡眠測定終了画面フラグメントクラス。
 * 
 */
public class SleepMeasureFinishFragment extends Fragment {

	/*****************************************
	 * 定数
	 *****************************************/
	/**
	 * TAG
	 */
	private static final String TAG = SleepMeasureFinishFragment.class
			.getSimpleName();

	/*****************************************
	 * UI
	 *****************************************/
	/**
	 * 閉じるボタン
	 */
	private Button _closeButton;

	/**
	 * 記録するボタン
	 */
	private Button _recordButton;

	/*****************************************
	 * 保持用
	 *****************************************/
	// Listener
	private Listener _listener;

	/*****************************************
	 * クラス処理
	 *****************************************/
	/**
	 * インスタンス取得。
	 * 
	 * @return SleepMeasureFinishFragment
	 */
	public static SleepMeasureFinishFragment newInstance() {
		// No arguments are stored; the screen's content comes from the layout and from
		// preferences.
		return new SleepMeasureFinishFragment();
	}

	/*****************************************
	 * フラグメントライフサイクル
	 *****************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 画面を生成
		final View v = inflater.inflate(R.layout.fragment_sleep_measure_finish,
				container, false);

		_closeButton = v.findViewById(R.id.button_close);
		_recordButton = v.findViewById(R.id.button_record);

		final TextView caption = v
				.findViewById(R.id.textview_caption_1);

		// 測定完了の状態を取得
		SleepMeasureState state = PreferenceUtil.getSleepMeasureState(getActivity());
		
		// アラームモードだった場合、注意書き追加
		if (state == SleepMeasureState.ALARM) {
			// Any other state, including a null result, leaves the second caption as the layout
			// declares it.
			v.findViewById(R.id.textview_caption_2).setVisibility(View.VISIBLE);
		}
		
		caption.setText(caption.getText().toString());
			
		// Both handlers are inner classes that read _listener when clicked, not when registered.
		_closeButton.setOnClickListener(new CloseButtonOnClickListener());
		_recordButton.setOnClickListener(new RecordButtonOnClickListener());
		
		return v;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		try {
			// The cast fails for a host that does not implement Listener, and the rethrown
			// exception names that activity.
			_listener = (Listener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement Listener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// すべてのリスナーを破棄
		_listener = null;
	}

	/**
	 * インターフェース
	 * 
	 */
	public interface Listener {
		/**
		 * アクティビティ終了
		 */
		void onCloseActivity();

		/**
		 * 睡眠記録
		 */
		void onShowSleepMeasureRecord();
	}

	/**
	 * 記録ボタンアクション
	 * 
	 */
	private class RecordButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 睡眠測定を継続せずクローズするフラグをONとする
			PreferenceUtil.setSleepMeasurementCloseFlag(getActivity(), true);
			// The flag is written before the host is called, so it is already set when the host
			// handles the record request.
			_listener.onShowSleepMeasureRecord();
		}
	}

	/**
	 * 閉じるボタンアクション
	 * 
	 */
	private class CloseButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Unlike Record, Close writes no preference before calling the host.
			_listener.onCloseActivity();
		}
	}

}
