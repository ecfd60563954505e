/*
 * Builds a full-screen panel shown when a virtual course checkpoint is reached or the whole course
 * is cleared. createInstance inflates the layout, stores the context and opens the preferences,
 * swallows touches, and then has init bind the child views, apply the theme colour and stamp the
 * current date. The caller then calls setCallbacks before any button can be tapped, and setInfo to
 * fill in the caption, point name, distance and course name. On the clear path, setInfo also ends
 * the virtual course. When the view is detached, the drawables of the whole subtree are released.
 */
package jp.co.velbemex.android.elefit_fujitsu.app.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import jp.co.velbemex.android.elefit_fujitsu.R;
import jp.co.velbemex.android.elefit_fujitsu.app.util.ActivityVirtualCourseUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.ColorUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.Util;
import jp.co.velbemex.android.elefit_fujitsu.def.DistanceUnit;
import jp.co.velbemex.android.elefit_fujitsu.def.ElefitPreference;
import jp.co.velbemex.android.elefit_fujitsu.model.VirtualCourseData;
import jp.co.velbemex.android.elefit_fujitsu.model.VirtualCourseInfo;

/**
 * バーチャルコースクリア表示用View
 *
 */
public class ClearCourseView extends RelativeLayout {

    /** デバッグTAG */
    @SuppressWarnings("unused")
    private static final String TAG = ClearCourseView.class.getSimpleName();

    /** コンテキスト */
    private Context mContext;

    /** View切り替え用コールバック */
    private ClearCourseViewCallbacks mCallbacks;

    /** 表示日付 */
    private TextView dateView;
    
    /** ヘッダー */
    private RelativeLayout headerLayout;

    /** コースタイトル(日本語) */
    public String courseTitleStringJP;

    /** コースタイトル(英語) */
    public String courseTitleStringEN;

    /** 決定ボタン */
    private Button closeButton;

    /** 共有ボタン */
    private Button shareButton;
    /** Facebookボタン */
    private ImageView facebookButton;
    /** Twitterボタン */
    private ImageView twitterButton;
    /** LINEボタン */
    private ImageView lineButton;

    /** コースタイトルTextView */
    private TextView courseTitleView;

    /** 次のポイントTextView */
    private TextView pointNameView;

    /** キャプションTextView */
    private TextView nextTotalCaptionView;

    /** 次のポイントdistanceView */
    private TextView nextTotalDistanceView;

    /** 設定画面設定用 */
    private SharedPreferences sp;

    /** ゴール日時 */
    private Calendar goalCal;

    /**
     * Distance in kilometres that is handed to the Facebook and share callbacks. It holds the
     * course distance minus the activity distance at a checkpoint, or the full course distance on
     * clear, and stays 0 until setInfo runs.
     */
    private double displayDistanceKm = 0;

    /**
     * Last isCourseClear value given to setInfo, reported back when the close button is tapped.
     */
    private boolean isClear;

    /**
     * インスタンス生成用API
     * 
     * @param context
     * @return
     */
    public static ClearCourseView createInstance(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root element's layout parameters are dropped and the
        // caller's addView gives the parent's defaults.
        ClearCourseView view =
                (ClearCourseView) inflater.inflate(R.layout.view_course_clear,
                        null);
        // Must run before init(), which reads mContext, and before setInfo, which reads the
        // preferences opened here.
        view.setContext(context);
        // 選択イベントを伝達しない
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so taps never reach the views beneath this
                // panel.
                return true;
            }
        });
        view.init();
        return view;
    }

    /**
     * コンストラクタ 使用不可
     * 
     * @param context
     */
    @Deprecated
    public ClearCourseView(Context context) {
        super(context);
    }

    /**
     * コンストラクタ 使用不可
     * 
     * @param context
     * @param attrs
     */
    @Deprecated
    public ClearCourseView(Context context, AttributeSet attrs) {
        // The inflater in createInstance calls this two-argument constructor. Direct use leaves
        // mContext, sp and every bound child field null, because only createInstance runs
        // setContext and init.
        super(context, attrs);
    }

    /**
     * Contextの設定
     */
    private void setContext(Context context) {
        this.mContext = context;
		// The preferences are opened once here, and setInfo reads the distance unit from them
		// later.
		sp = mContext.getSharedPreferences(ElefitPreference.ELEFIT_PREFERENCE.name(), Context.MODE_PRIVATE);
    }

	/**
	 * Viewからコールバックインターフェースの登録
	 * 
	 * @param listener
	 */
    public void setCallbacks(ClearCourseViewCallbacks listener) {
        mCallbacks = listener;
    }

	/**
	 * 達成した日時を設定する
	 * 
	 * @param cal
	 *            Calendar
	 */
    public void setDateText(Calendar cal) {

		// Calendar months are zero-based, hence the +1. %1$ta gives the short weekday name in the
		// default locale, so a Tuesday 5 March produces the arguments 3, 5 and "Tue".
		dateView.setText(mContext.getResources().getString(R.string.clear_goal_date,
				cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), String.format("%1$ta", cal)));
    }

    /**
     * 達成した日時を取得する
     * 
     * @return 達成日時
     */
    public Calendar getGoalCal() {
        return goalCal;
    }

    /**
     * 初期化
     */
    private void init() {

        // ヘッダー
        headerLayout = findViewById(R.id.header_layout);

        // The background resource comes from the ColorUtil singleton's first theme colour.
        headerLayout.setBackgroundResource(ColorUtil.getInstance().getThemeColor01());

        // 日付
        dateView = findViewById(R.id.clearCourse_textView_date);
        Util.fixTextViewFontSize(mContext, dateView);

        // 決定ボタン
        closeButton = findViewById(R.id.clearCourse_btn_close);
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // mCallbacks is read at tap time, so setCallbacks must have run before any button
                // is pressed. A null listener throws here, and the same holds for every button
                // below.
                mCallbacks.onTappedCourseCloseButton(isClear);
            }
        });

        // Facebookボタン
        facebookButton = findViewById(R.id.clearCourse_facebookButton);
        facebookButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Always a kilometre value, even when the text shows miles, because only the
                // displayed string is converted.
                mCallbacks.onTappedCourseFacebookButton(displayDistanceKm);
            }
        });

        // Twitterボタン
        twitterButton = findViewById(R.id.clearCourse_twitterButton);
        twitterButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mCallbacks.onTappedCourseTwitterButton();
            }
        });

        // LINEボタン
        lineButton = findViewById(R.id.clearCourse_lineButton);
        lineButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mCallbacks.onTappedCourseLineButton();
            }
        });

        // 共有ボタン
		shareButton = findViewById(R.id.clearCourse_btn_share);
		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallbacks.onTappedShareButton(displayDistanceKm);
			}
		});

        // コース名表示
        courseTitleView = findViewById(R.id.clearCourse_textView_courseName);

        // 次のポイント表示
        pointNameView = findViewById(R.id.clearCourse_textView_point);

        // クリア or 合計
        nextTotalCaptionView = findViewById(R.id.clearCourse_caption1);
        Util.fixTextViewFontSize(mContext, nextTotalCaptionView);

        // 次のポイントまで
        nextTotalDistanceView = findViewById(R.id.clearCourse_textView_nextDistance);
        Util.fixTextViewFontSize(mContext, nextTotalDistanceView);

        // Set to the construction time. getGoalCal returns this value, and a later setDateText
        // call from outside only changes the text, not this field.
        goalCal = Calendar.getInstance();
        setDateText(goalCal);
    }

    /**
     * ClearView情報セット
     * 
     * @param isCourseClear true:コースクリア情報 false:次ポイント情報
     * @param pointData 現在のコースポイント情報
     * @param distance 現在アクティビティのトータル距離
     */
    public void setInfo(boolean isCourseClear, VirtualCourseData pointData, double distance) {
        isClear = isCourseClear;
        // The summary is fetched before either branch and must be non-null. On the clear path it
        // is read before endVirtualCourse runs.
        VirtualCourseInfo courseInfo = ActivityVirtualCourseUtil.getCourseSummaryData(mContext);

        // 単位: km, mile
        String distUnit = sp.getString(ElefitPreference.UNIT_DISTANCE.name(), DistanceUnit.KM.getDispName());

        if (!isCourseClear) {
            // キャプション
            nextTotalCaptionView.setText(mContext.getString(R.string.clear_course_nextCaption));

            // Only an exact ja_JP default locale gets the Japanese point name. A bare "ja" locale
            // does not equal Locale.JAPAN, so it falls to the English name.
            if (Locale.JAPAN.equals(Locale.getDefault())) {
                pointNameView.setText(pointData.getPointName() + " " + mContext.getString(R.string.clear_course_arriveText));
            } else {
                pointNameView.setText(pointData.getPointNameEn() + " " + mContext.getString(R.string.clear_course_arriveText));
            }

            // The unit string is compared with the km display name, and any other stored value is
            // treated as miles. Example: a course of 42.2 with an activity distance of 10.0 gives
            // 32.2, shown as "32.2" plus the unit, or kmToMile(32.2) plus the unit. If the
            // activity exceeds the course, the result goes negative.
            if(distUnit.equals(DistanceUnit.KM.getDispName())) {
	            // 距離
            	displayDistanceKm = courseInfo.getDistance() - (distance);
            	// %.1f uses the default locale, so some locales print a comma as the decimal
            	// separator.
            	nextTotalDistanceView.setText(String.format("%.1f", displayDistanceKm) + distUnit);
            } else {
            	displayDistanceKm = courseInfo.getDistance() - (distance);
            	nextTotalDistanceView.setText(String.format("%.1f", Util.kmToMile(displayDistanceKm)) + distUnit);
            }
            

        } else {
            // キャプション
            nextTotalCaptionView.setText(mContext.getString(R.string.clear_course_totalCaption));
            pointNameView.setText(mContext.getString(R.string.clear_course_clearText));

            if(distUnit.equals(DistanceUnit.KM.getDispName())) {
	            // 距離
            	displayDistanceKm = courseInfo.getDistance();
            	nextTotalDistanceView.setText(String.format("%.1f", displayDistanceKm) + distUnit);
            } else {
            	displayDistanceKm = courseInfo.getDistance();
            	nextTotalDistanceView.setText(String.format("%.1f", Util.kmToMile(displayDistanceKm)) + distUnit);
            }

            // These public titles are filled only on the clear path; at a checkpoint they keep
            // whatever they held before.
            courseTitleStringJP = courseInfo.getCourseName();
            courseTitleStringEN = courseInfo.getCourseNameEn();

            // This runs after the summary has been read at the top of the method, so the course
            // name and distance are still available for the rest of this call.
            ActivityVirtualCourseUtil.endVirtualCourse(mContext);
        }

        // ポイント名のテキストサイズ調整
        Util.shrinkClearCoursePointTextView(pointNameView, 12);

        // コース名
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            // The same ja_JP check as for the point name picks which course title is shown.
            courseTitleView.setText(courseInfo.getCourseName());
        } else {
            courseTitleView.setText(courseInfo.getCourseNameEn());
        }

        // コース名のテキストサイズ調整
        Util.shrinkClearCourseNameTextView(courseTitleView, 12);
    }
    
	/**
	 * setBackgroundDrawable is deprecated, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// After detaching, every image and background in the tree is null, so reattaching the same
		// instance shows an empty panel.
		cleanupView(this);
	}
	
	/**
	 * Walks the tree depth-first. ImageButton is tested first even though it is an ImageView, and
	 * both branches clear the image drawable the same way.
	 */
	private void cleanupView(View view) {
		if (view instanceof ImageButton) {
			ImageButton ib = (ImageButton) view;
			ib.setImageDrawable(null);
		} else if (view instanceof ImageView) {
			ImageView iv = (ImageView) view;
			iv.setImageDrawable(null);
		}
		view.setBackgroundDrawable(null);
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			int size = vg.getChildCount();
			for (int i = 0; i < size; i++) {
				cleanupView(vg.getChildAt(i));
			}
		}
	}

    /**
     * クリアViewからのコールバックインターフェース
     */
    public interface ClearCourseViewCallbacks {
        /**
         * Receives the isCourseClear value that was last given to setInfo.
         */
        void onTappedCourseCloseButton(boolean isCourseClear);
    
        /**
         * Receives the distance in kilometres computed by setInfo, or 0 if setInfo never ran.
         */
        void onTappedCourseFacebookButton(double distance);
        void onTappedCourseTwitterButton();
        void onTappedCourseLineButton();
        void onTappedShareButton(double distance);
    }
}
