/*
 * A panel for picking the date and the span (detail, one day, one week) that a graph shows. It is
 * meant to be built through createInstance: that inflates the layout, supplies the Context,
 * swallows touches so views underneath stay untouchable, runs init to wire the buttons, radio
 * buttons and date dialog, then fixes font sizes. The chosen date lives in year, monthOfYear and
 * dayOfMonth. Every path that changes the date or the span ends in setPeriodText, which refreshes
 * the visible text and stores the plain date as the text view's tag for getDisplayPeriod. Save and
 * cancel taps are forwarded to the caller's callbacks.
 */
package jp.co.velbemex.android.elefit_fujitsu.app.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.co.velbemex.android.elefit_fujitsu.ElefitApplication;
import jp.co.velbemex.android.elefit_fujitsu.R;
import jp.co.velbemex.android.elefit_fujitsu.app.util.Util;
import jp.co.velbemex.android.elefit_fujitsu.def.Period;
import jp.co.velbemex.android.elefitsdk.db.DBUtil;

/**
 * グラフの表示期間を選択しているViewクラス
 */
public class SelectPeriodView extends RelativeLayout {

    /**
     * Context
     */
    private Context mContext;

    /**
     * 1日、1週間、詳細のRadioGroup.
     */
    private RadioGroup periodGroup;

    /**
     * 保存ボタン
     */
    private Button saveButton;

    /**
     * 本日ボタン
     */
    private Button setTodayButton;

    /**
     * キャンセルボタン
     */
    private Button cancelButton;

    /**
     * 詳細ボタン
     */
    private RadioButton detail;

    /**
     * 1日ボタン
     */
    private RadioButton day;

    /**
     * 1週間ボタン
     */
    private RadioButton week;

    /**
     * TextView of Period
     */
    private TextView periodText;

    /**
     * 日付選択ダイアログ
     */
    private DatePickerDialog datePickerDialog;

    /**
     * 現在選択されている日付の年
     */
    private int year;

    /**
     * 現在選択されている日付の月
     */
    private int monthOfYear;

    /**
     * 現在選択されている日付の日
     */
    private int dayOfMonth;

    /**
     * DatePicker を選択した時の処理
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int mYear, int mMonthOfYear, int mDayOfMonth) {

            // The dialog reports a zero-based month, as Calendar.MONTH does, so it is stored
            // unchanged; setPeriodText adds 1 only when formatting.
            year = mYear;
            monthOfYear = mMonthOfYear;
            dayOfMonth = mDayOfMonth;

            setPeriodText(year, monthOfYear, dayOfMonth);
        }
    };

    /**
     * 日付の表示期間表示更新
     */
    private OnClickListener periodChangeListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // A radio click changes the checked period, so the text is rebuilt from the unchanged
            // date to switch between a single date and a week range.
            setPeriodText(year, monthOfYear, dayOfMonth);
        }
    };

    /**
     * Callbackインターフェース
     */
    public interface SelectPeriodViewCallbacks {
        /**
         * Cancelボタンが押されたときの処理
         *
         * @return なし
         */
        void onTappedCancelButton();

        /**
         * Saveボタンが押されたときの処理
         *
         * @return なし
         */
        void onTappedSaveButton();
    }

    /**
     * Callback
     */
    private SelectPeriodViewCallbacks mCallbacks;

    /**
     * Constructor
     *
     * @param context Context
     */
    public SelectPeriodView(Context context) {
        // Neither plain constructor calls init, so fields such as periodText and periodGroup stay
        // null; the view is complete only as returned by createInstance.
        super(context);
    }

    /**
     * コンストラクタ
     *
     * @param context 　コンテキスト
     * @param attrs   　属性
     */
    public SelectPeriodView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * インスタンス生成
     *
     * @param context インスタンス生成元context
     * @return SelectPeriodView
     */
    public static SelectPeriodView createInstance(Context context) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cast requires the root element of view_select_period to be this class. Inflating
        // with a null parent leaves the layout params to whoever adds the view.
        SelectPeriodView view = (SelectPeriodView) inflater.inflate(R.layout.view_select_period, null);
        // Must come before init, which hands mContext to the DatePickerDialog and to DBUtil.
        view.setContext(context);
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 下のレイヤーのイベントを押されないようにするためのタッチイベント取得を行う
                return true;
            }
        });

        view.init();
        SelectPeriodView.fixFontSize(context, view);

        return view;
    }

    /**
     * ContextのSetter
     *
     * @param context context
     * @return なし
     */
    private void setContext(Context context) {
        mContext = context;
    }

    /**
     * コールバックを設定します.
     *
     * @param callbacks コールバック
     * @return なし
     */
    public void setCallbacks(SelectPeriodViewCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * Getter for Period String
     *
     * @return Period String
     */
    public String getDisplayPeriod() {
        // Returns the tag written by setPeriodText, the chosen date as yyyy/MM/dd. In week mode it
        // is the chosen day, not the range shown on screen.
        return periodText.getTag().toString();
    }

    /**
     * Setter for DisplayPeriod
     *
     * @param dateStr Date String
     * @return なし
     */
    public void setDisplayPeriod(String dateStr) {
        // Sets only the visible text; the tag read by getDisplayPeriod and the stored date fields
        // are left as they were.
        periodText.setText(dateStr);
    }

    /**
     * 選択している期間(詳細、1日、1週間、1ヶ月)を取得する
     *
     * @return 期間
     */
    public Period getPeriod() {
        // Works because init replaced the radio ids with Period ids. MONTH is tested too, although
        // init assigns only DETAIL, DAY and WEEK ids. No checked button gives null.
        int id = periodGroup.getCheckedRadioButtonId();

        if (id == Period.DETAIL.getId()) {
            return Period.DETAIL;
        } else if (id == Period.DAY.getId()) {
            return Period.DAY;
        } else if (id == Period.WEEK.getId()) {
            return Period.WEEK;
        } else if (id == Period.MONTH.getId()) {
            return Period.MONTH;
        }
        return null;
    }

    /**
     * Setter for Period
     *
     * @param period Period
     */
    public void setPeriod(Period period) {
        // Only DETAIL, DAY and WEEK check a button; any other value falls to default and leaves
        // the previous choice checked. setChecked does not fire the click listener, so the text is
        // not refreshed here.
        switch (period) {
            case DETAIL:
                detail.setChecked(true);
                break;

            case DAY:
                day.setChecked(true);
                break;

            case WEEK:
                week.setChecked(true);
                break;

            default:
                break;
        }
    }

    /**
     * 初期化
     *
     * @return なし
     */
    private void init() {
        // Viewの取得
        periodGroup = findViewById(R.id.selectPeriod_radioGroup_period);

        saveButton = findViewById(R.id.selectPeriod_button_save);
        saveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // mCallbacks is used without a check, so setCallbacks must have run before the
                // user can tap save or cancel.
                mCallbacks.onTappedSaveButton();
            }
        });

        cancelButton = findViewById(R.id.selectPeriod_button_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mCallbacks.onTappedCancelButton();
            }
        });

        setTodayButton = findViewById(R.id.selectPeriod_button_setting_today);
        setTodayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 現在(当日)をセットする
                Calendar today = Calendar.getInstance();
                // Uses the device clock, whereas init starts from the application's current
                // calendar.
                year = today.get(Calendar.YEAR);
                monthOfYear = today.get(Calendar.MONTH);
                dayOfMonth = today.get(Calendar.DAY_OF_MONTH);
                setPeriodText(year, monthOfYear, dayOfMonth);
            }
        });

        detail = findViewById(R.id.selectPeriod_radio_detail);
        // Replacing the layout ids with Period ids is what lets getPeriod map the checked button
        // back to a Period. It must happen before setPeriod and setPeriodText at the end of init.
        detail.setId(Period.DETAIL.getId());
        detail.setOnClickListener(periodChangeListener);

        day = findViewById(R.id.selectPeriod_radio_day);
        day.setId(Period.DAY.getId());
        day.setOnClickListener(periodChangeListener);

        week = findViewById(R.id.selectPeriod_radio_week);
        week.setOnClickListener(periodChangeListener);
        week.setId(Period.WEEK.getId());

        // 現在の日付を取得
        Calendar calendar = ElefitApplication.getInstance().getCurrentCalendar();
        year = calendar.get(Calendar.YEAR);
        monthOfYear = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        // DatePickerDialog を作成
        datePickerDialog = new DatePickerDialog(mContext, dateSetListener, year, monthOfYear, dayOfMonth);

        // 選択可能な日付範囲の作成
        GregorianCalendar minDate = new GregorianCalendar(); // 最小日付
        Calendar oldestCal = DBUtil.getStepLogOldDate(mContext);    // データが無い場合TimeInMillisが０の場合現在時刻とする
        // A null result and a zero timestamp both fall back to now, which makes today the only
        // selectable day.
        if (oldestCal == null) {
            oldestCal = Calendar.getInstance();
        } else if (oldestCal.getTimeInMillis() == 0) {
            oldestCal = Calendar.getInstance();
        }

        // set with five fields leaves seconds and milliseconds at the current clock's values, so
        // the minimum is the oldest log day at 00:00 plus those leftovers.
        minDate.set(oldestCal.get(Calendar.YEAR), oldestCal.get(Calendar.MONTH), oldestCal.get(Calendar.DATE), 0, 0);
        GregorianCalendar maxDate = new GregorianCalendar(); // 最大日付
        Calendar cal = Calendar.getInstance();              // 現在時刻
        // Three-field set keeps the current time of day, so the maximum is today at this moment
        // and no later day can be picked.
        maxDate.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE)); // 現在の日付
        // 今日から先の日付は選択出来ない様にする

        datePickerDialog.getDatePicker().setCalendarViewShown(true);
        datePickerDialog.getDatePicker().setSpinnersShown(false);
        datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        // The picker's minimum is set 1000 ms before the computed minDate.
        datePickerDialog.getDatePicker().setMinDate((minDate.getTimeInMillis() - 1000));

        periodText = findViewById(R.id.selectPeriod_edit_period);
        periodText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reloads the stored date on each opening, so a date set by the today button, or a
                // pick the user cancelled, is reflected in what the dialog shows.
                datePickerDialog.updateDate(year, monthOfYear, dayOfMonth);
                datePickerDialog.show();
            }
        });

        // The application's current period is checked first so that setPeriodText formats for that
        // period.
        setPeriod(ElefitApplication.getInstance().getCurrentPeriod());
        setPeriodText(year, monthOfYear, dayOfMonth);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // When the view leaves the window, this drops image and background drawables across the
        // whole subtree and closes the date dialog if it is still showing.
        cleanupView(this);
    }

    /**
     * View配下の画像と背景を解放し、表示中のダイアログを閉じる
     *
     * @param view 対象View
     * @return なし
     */
    private void cleanupView(View view) {
        // ImageButton is an ImageView, so the first branch only matches the narrower type; both
        // branches clear the foreground image.
        if (view instanceof ImageButton) {
            ImageButton ib = ((ImageButton) view);
            ib.setImageDrawable(null);
        } else if (view instanceof ImageView) {
            ImageView iv = ((ImageView) view);
            iv.setImageDrawable(null);
        }

        view.setBackgroundDrawable(null);

        // The recursion reaches every descendant. The dialog check below runs once per visited
        // view, and only the first call that finds the dialog showing dismisses it.
        if (view instanceof ViewGroup) {
            ViewGroup vg = ((ViewGroup) view);
            int size = vg.getChildCount();
            for (int i = 0; i < size; ++i) {
                cleanupView(vg.getChildAt(i));
            }
        }
        // ダイアログを消す
        if (datePickerDialog != null) {
            if (datePickerDialog.isShowing()) {
                datePickerDialog.dismiss();
            }
        }
    }

    /**
     * SelectPeriodView内のFont Size 修正
     *
     * @param context 画面Font Sizeを取得するためのコンテキスト
     * @param view    修正したいView Group
     */
    private static void fixFontSize(Context context, View view) {
        // Order matters: EditText, RadioButton and Button all extend TextView, so the TextView
        // branch comes last.
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            Util.fixEditTextFontSize(context, editText);
        } else if (view instanceof RadioButton) {
            RadioButton radioButton = (RadioButton) view;
            Util.fixRadioButtonFontSize(context, radioButton);
        } else if (view instanceof Button) {
            Button button = (Button) view;
            Util.fixButtonFontSize(context, button);
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Util.fixTextViewFontSize(context, textView);
        }
        // Children are visited whether or not the view itself matched a branch, so the whole tree
        // under the root is adjusted.
        if (view instanceof ViewGroup) {
            ViewGroup vg = ((ViewGroup) view);
            int size = vg.getChildCount();
            for (int i = 0; i < size; ++i) {
                SelectPeriodView.fixFontSize(context, vg.getChildAt(i));
            }
        }
    }

    /**
     * 期間文字列設定
     *
     * @param mYear  年
     * @param mMonth 月
     * @param mDay   日
     * @return なし
     */
    private void setPeriodText(int mYear, int mMonth, int mDay) {

        // In week mode the text shows the Sunday-to-Saturday week that contains the chosen date;
        // otherwise it shows only that date. getPeriod needs periodGroup, so this is valid only
        // once init has found the views.
        if (getPeriod() == Period.WEEK) {
            // 選択された日を元に週の開始日と終わり日を取得する。

            Calendar cal = Calendar.getInstance(); // 設定された日付の取り出し用
            cal.set(mYear, mMonth, mDay);

            // ここでの週初めは日曜としている
            // 週初め(日曜)までを戻す処理
            for (int i = 0; i < 7; i++) {
                // Each pass steps back i days, tests for Sunday, then steps forward i days again,
                // so offsets 0 to 6 are tested without drift. For a Wednesday, passes 0 to 2
                // restore the date, and pass 3 lands on Sunday and breaks, leaving cal there.
                cal.add(Calendar.DATE, i * -1);
                if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    break;
                }
                cal.add(Calendar.DATE, i);
            }

            // 一週の初日を取得する
            Calendar weekStartCal = Calendar.getInstance();
            weekStartCal.setTime(cal.getTime());

            // 日付入力した値から、その週は終わりまでの日付を取得する。
            Calendar weekEndCal = Calendar.getInstance(); // 週の終わり取得用
            weekEndCal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
            weekEndCal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
            weekEndCal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));

            // Seconds are not zeroed, but only date fields are read below, so adding 6 days to the
            // Sunday gives the Saturday that ends the week.
            weekEndCal.set(Calendar.HOUR_OF_DAY, 0);
            weekEndCal.set(Calendar.MINUTE, 0);
            weekEndCal.add(Calendar.DATE, 6);

            int fromYear = weekStartCal.get(Calendar.YEAR);
            int fromMonth = weekStartCal.get(Calendar.MONTH);
            int fromDay = weekStartCal.get(Calendar.DAY_OF_MONTH);
            int toYear = weekEndCal.get(Calendar.YEAR);
            int toMonth = weekEndCal.get(Calendar.MONTH);
            int toDay = weekEndCal.get(Calendar.DAY_OF_MONTH);
            // Months are zero-based, hence +1, and month and day are padded to two digits. Each
            // end carries its own year, so a week crossing a year boundary shows two different
            // years.
            periodText.setText(fromYear + "/" + String.format("%02d", fromMonth + 1) + "/" + String.format("%02d", fromDay) + " - " +
                    toYear + "/" + String.format("%02d", toMonth + 1) + "/" + String.format("%02d", toDay));

        } else {
            periodText.setText(mYear + "/" + String.format("%02d", (mMonth + 1)) + "/" + String.format("%02d", mDay));
        }

        // The tag is always the chosen date itself, not the week start.
        periodText.setTag(mYear + "/" + String.format("%02d", (mMonth + 1)) + "/" + String.format("%02d", mDay));
    }

}
