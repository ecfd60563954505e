/*
 * Hosts the virtual course tab and picks which child screen fills it. After inflating its layout,
 * it returns early if the app's own process is listed as background. Otherwise it asks
 * ActivityVirtualCourseUtil whether the user has joined a course and places
 * VirtualCourseJoinFragment or VirtualCourseStartFragment into the content container. The answer
 * is kept in isJoin, which setChildId reads later to move AppActivity's pager child to 0, and only
 * for a joined user.
 */
package jp.co.velbemex.android.elefit_fujitsu.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import jp.co.velbemex.android.elefit_fujitsu.AppActivity;
import jp.co.velbemex.android.elefit_fujitsu.R;
import jp.co.velbemex.android.elefit_fujitsu.app.util.ActivityVirtualCourseUtil;

public class VirtualCourseBaseFragment extends Fragment {

	/** TAG */
	private static final String TAG = VirtualCourseBaseFragment.class.getSimpleName();

	/*****************************************
	// フィールド
	******************************************/

	private boolean isJoin;


	/*****************************************
	// Fragment
	******************************************/
	private VirtualCourseJoinFragment joinFragment;
	private VirtualCourseStartFragment startFragment;

	/*****************************************
	 *
	 * 初期処理
	 *
	 *****************************************/
    /** 共有プレファレンス */
    private SharedPreferences sp;

	/*****************************************
	 *
	 * 画面遷移
	 *
	 *****************************************/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With a null root, the layout attributes on the inflated root are not resolved against
		// container.
		View v = inflater.inflate(R.layout.fragment_virtual_course_base, null, false);


		ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo info :processInfoList) {
			// アプリがバックグラウンドの場合do nothing
			if (info.processName.equals(getActivity().getPackageName())) {
				if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					// Returning here adds no child fragment and leaves isJoin false, so setChildId
					// then does nothing.
					return v;
				}
			}
		}

		isJoin = ActivityVirtualCourseUtil.isJoined(getActivity());

		// 参加済みか否か
		if (isJoin) {
			// 参加済みの場合、実行中コース
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();

			joinFragment = new VirtualCourseJoinFragment();
			// replace removes whatever is already in the container, so a recreated view does not
			// stack child fragments.
			ft.replace(R.id.virtualCourse_contentLayout, joinFragment);

			// commitAllowingStateLoss lets the commit run even after the activity state is saved,
			// at the cost of losing the change if that state is restored.
			ft.commitAllowingStateLoss();

		} else {
			// 未参加の場合、コース選択画面
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();

			startFragment = new VirtualCourseStartFragment();
			ft.replace(R.id.virtualCourse_contentLayout, startFragment);

			ft.commitAllowingStateLoss();
		}

		return v;

	}

	public void setChildId() {
		// isJoin is only set in onCreateView, so before that it is false.
		if (isJoin) {
			// 参加済みの場合、実行中コース
			((AppActivity) getActivity()).setViewPagerChildId(0);
		}
	}

}
