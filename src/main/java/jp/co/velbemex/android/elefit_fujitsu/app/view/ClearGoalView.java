/*
 * Builds a full-screen panel shown when the daily step goal is reached. createInstance inflates
 * the layout, stores the context, swallows touches, and then has init bind the child views, show
 * the stored step goal (1000 if none is stored), preset the achievement count text to 1 and stamp
 * the current date. setTimesCount then records how many times the goal was reached and shows or
 * hides that count. setCallbacks must be called before any button is tapped. When the view is
 * detached, the drawables of the whole subtree are released.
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

import jp.co.velbemex.android.elefit_fujitsu.R;
import jp.co.velbemex.android.elefit_fujitsu.app.util.ColorUtil;
import jp.co.velbemex.android.elefit_fujitsu.def.ElefitPreference;

/**
 * ゴール到達表示用View
 *
 */
public class ClearGoalView extends RelativeLayout {
    
    /** デバッグTAG */
    @SuppressWarnings("unused")
	private static final String TAG = ClearGoalView.class.getSimpleName();
    
    /** コンテキスト */
    private Context mContext;

    /** View切り替え用コールバック */
    private ClearGoalViewCallbacks mCallbacks;
    
    /** 表示日付 */
    private TextView dateView;

    /** ヘッダー */
    private RelativeLayout headerLayout;
    
    /** 現在の目標歩数 */
    private TextView goalView;

    /** 達成数キャプション */
    private TextView timesCaption;

    /** 達成数 */
    private TextView timesView;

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
    
    /** 達成回数 */
    private int count;
    
    /** ゴール日時 */
    private Calendar goalCal;
    

    /**
     * インスタンス生成用API
     * @param context
     * @return
     */
    public static ClearGoalView createInstance(Context context) {
    	
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// With a null parent, the root's layout parameters are dropped, so the caller's addView
    	// supplies the parent's defaults.
    	ClearGoalView view = (ClearGoalView) inflater.inflate(R.layout.view_goal_clear, null);
    	// This must run before init, which reads mContext for strings and preferences.
    	view.setContext(context);
    	// 選択イベントを伝達しない
    	view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so it never reaches the views below this
				// panel.
				return true;
			}
		});
    	view.init();
    	return view;
    }

    /**
     * コンストラクタ 使用不可
     * @param context
     */
    @Deprecated
    public ClearGoalView(Context context) {
        super(context);
    }

    /**
     * コンストラクタ 使用不可
     * @param context
     * @param attrs
     */
    @Deprecated
    public ClearGoalView(Context context, AttributeSet attrs) {
        // The inflater in createInstance calls this constructor. Used directly, it leaves mContext
        // and every child field null.
        super(context, attrs);
    }
    
	/**
	 * Contextの設定
	 */
    private void setContext(Context context) {
    	this.mContext = context;
	}

    /**
     * Viewからコールバックインターフェースの登録
     * @param listener
     */
    public void setCallbacks(ClearGoalViewCallbacks listener) {
    	mCallbacks = listener;
    }

    /**
	 * 達成した日時を設定する
	 * 
	 * @param cal
	 *            Calendar
     */
    public void setDateText(Calendar cal) {
    	
    	// Calendar months are zero-based, hence the +1. %1$ta yields the short weekday name in the
    	// default locale.
    	dateView.setText(mContext.getResources().getString(
    			R.string.clear_goal_date,cal.get(Calendar.MONTH) + 1
    								, cal.get(Calendar.DATE)
    								, String.format("%1$ta", cal)));
    }
    
    /**
     * Stores the count for getTimesCount. A count of 1 makes the caption and number INVISIBLE,
     * which keeps their space so the layout does not shift. Any other value, including 0, shows
     * them, with for example 3 formatted into clear_goal_caption2.
     */
    public void setTimesCount(int count) {
        this.count = count;
        
        if(count == 1) {
            timesCaption.setVisibility(INVISIBLE);
            timesView.setVisibility(INVISIBLE);
        } else {
            timesCaption.setVisibility(VISIBLE);
            timesView.setVisibility(VISIBLE);
            timesView.setText(mContext.getString(R.string.clear_goal_caption2, count));
        }
    }

    /**
     * 達成回数を取得する
     * @return 達成回数
     */
    public int getTimesCount() {
        return count;
    }
    
    /**
     * 達成した日時を取得する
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
    	
        headerLayout.setBackgroundResource(ColorUtil.getInstance().getThemeColor01());

    	// 日付
    	dateView = findViewById(R.id.clearGoal_textView_date);
    	
    	// 決定ボタン
    	closeButton = findViewById(R.id.clearGoal_btn_close);
		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mCallbacks is dereferenced at tap time, so a null listener throws here, and the
				// same holds for the other buttons.
				mCallbacks.onTappedCloseButton();
			}
		});

        // Facebookボタン
        facebookButton = findViewById(R.id.clearGoal_facebookButton);
        facebookButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mCallbacks.onTappedFacebookButton();
            }
        });

        // Twitterボタン
        twitterButton = findViewById(R.id.clearGoal_twitterButton);
        twitterButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mCallbacks.onTappedTwitterButton();
            }
        });

        // LINEボタン
        lineButton = findViewById(R.id.clearGoal_lineButton);
        lineButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mCallbacks.onTappedLineButton();
            }
        });

        // 共有ボタン
		shareButton = findViewById(R.id.clearGoal_btn_share);
		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallbacks.onTappedShareButton();
			}
		});

        // 目標歩数
        goalView = findViewById(R.id.clearGoal_textView_steps);
		// Unlike in ClearCourseView, the preferences are opened only here and are not kept in a
		// field.
		SharedPreferences sp = mContext.getSharedPreferences(ElefitPreference.ELEFIT_PREFERENCE.name(),
				Context.MODE_PRIVATE);
        // Falls back to 1000 when no step goal has been stored.
        int stepsGoal = sp.getInt(ElefitPreference.STEPS_GOAL.name(), 1000);
        goalView.setText(mContext.getString(R.string.clear_goal_steps, stepsGoal));
        
        // 達成数キャプション
        timesCaption = findViewById(R.id.clearGoal_caption1);
        
        // 達成数
        timesView = findViewById(R.id.clearGoal_textView_clearTimes);
        // Preset for a count of 1, but both views keep their layout visibility until setTimesCount
        // runs.
        timesView.setText(mContext.getString(R.string.clear_goal_caption2, 1));
        
    	// Set to the construction time and returned by getGoalCal. An outside setDateText call
    	// changes only the text.
    	goalCal = Calendar.getInstance();
    	setDateText(goalCal);
    }
    
	@SuppressWarnings("deprecation")
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops images and backgrounds across the tree, so a reattached instance would show them
		// empty.
		cleanupView(this);
	}
	
	/**
	 * Recursive depth-first walk. The ImageButton and ImageView branches clear the image drawable
	 * the same way.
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
    public interface ClearGoalViewCallbacks {
        void onTappedCloseButton();
        void onTappedFacebookButton();
        void onTappedTwitterButton();
        void onTappedLineButton();
        void onTappedShareButton();
    }
}
