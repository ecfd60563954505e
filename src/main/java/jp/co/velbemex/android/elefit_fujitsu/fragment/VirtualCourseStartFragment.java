/*
 * Builds the screen shown when no virtual course is joined. It wires the left and right buttons to
 * AppActivity's page moves and the select button to its course selection, then colours the
 * separator and caption block through refreshColor. Each handler casts getActivity() to
 * AppActivity when clicked, so the fragment must be hosted by that activity.
 */
package jp.co.velbemex.android.elefit_fujitsu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import jp.co.velbemex.android.elefit_fujitsu.AppActivity;
import jp.co.velbemex.android.elefit_fujitsu.R;
import jp.co.velbemex.android.elefit_fujitsu.app.util.LogUtil;

public class VirtualCourseStartFragment extends Fragment {

	/** TAG */
	private static final String TAG = VirtualCourseStartFragment.class.getSimpleName();

	/*****************************************
	// UI
	******************************************/
	// 「仮想コース」部分表示ブロック
	private RelativeLayout captionLayout;
	// 段落線
	private View separator;

	/*****************************************
	 *
	 * 画面遷移
	 *
	 *****************************************/


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_virtual_course_nojoin, null, false);

		// 歩数と睡眠選択
		// コース参加していない場合、このボタンは操作不可
		Button nonParticipantBtnPrev = v.findViewById(R.id.nonparticipant_btn_left);
		nonParticipantBtnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AppActivity) getActivity()).prevPage();
			}
		});
		Button nonParticipantBtnNext = v.findViewById(R.id.nonparticipant_btn_right);
		nonParticipantBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AppActivity) getActivity()).nextPage();
			}
		});

		// コース選択
		Button selectCourseButton = v.findViewById(R.id.virsual_course_button_selectCourse);
		selectCourseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AppActivity)getActivity()).showSelectActivity();
			}
		});

		// 「仮想コース」部分表示ブロック
		captionLayout = v.findViewById(R.id.virtualCourse_captionLayout);
		// 段落線
		separator = v.findViewById(R.id.virtualCourse_view_separator);

		// refreshColor reads captionLayout and separator, so it has to run after both are looked
		// up; called before onCreateView, it would find them null.
		refreshColor();

		LogUtil.d("[TEST] 仮想コース画面描画完了");

		return v;
	}


	/**
	 * 色処理
	 *
	 */
	public void refreshColor() {
		// The colours come from fixed blue theme resources, so repeated calls give the same
		// result.
		int lineBlue = getResources().getColor(R.color.theme_line_blue_1);
		int bgBlue = getResources().getColor(R.color.theme_background_blue_1);
			
		separator.setBackgroundColor(lineBlue);
		captionLayout.setBackgroundColor(bgBlue);
	}

}
