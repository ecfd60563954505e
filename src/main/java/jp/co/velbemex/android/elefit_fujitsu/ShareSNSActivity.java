/*
 * Builds a shareable achievement image and message, passes them to the system share chooser, then
 * finishes at once, so the activity never shows a screen of its own. The FB_FLAG extra selects the
 * kind of report: reaching a course point, finishing a course, reaching the step goal, or, by
 * default, declaring a goal. onCreate first checks whether it may write external storage. share
 * then runs either directly or from the permission callback, and it falls back to text only when
 * permission is refused or the image cannot be saved to MediaStore.
 */
package jp.co.velbemex.android.elefit_fujitsu;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ShareCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import jp.co.velbemex.android.elefit_fujitsu.app.AppBaseActivity;
import jp.co.velbemex.android.elefit_fujitsu.app.util.ActivityVirtualCourseUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.Util;
import jp.co.velbemex.android.elefit_fujitsu.def.DistanceUnit;
import jp.co.velbemex.android.elefit_fujitsu.def.ElefitPreference;
import jp.co.velbemex.android.elefit_fujitsu.def.FbFlag;
import jp.co.velbemex.android.elefit_fujitsu.def.ParamsKey;
import jp.co.velbemex.android.elefit_fujitsu.model.VirtualCourseData;
import jp.co.velbemex.android.elefit_fujitsu.model.VirtualCourseInfo;

/**
 * 達成報告をシステムの共有画面でシェアする<br>
 * 達成報告画面(FacebookActivity)と同じ画像を作り、文章と共に共有する。
 * 画像の保存に外部ストレージの権限が無い場合は文章のみ。
 */
public class ShareSNSActivity extends AppBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {
			share(true);
		} else {
			// share is not called here. It runs once the user answers, from
			// onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A denied or cancelled request, which gives an empty grantResults, still shares, only
		// without the image.
		share(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
	}

	private void share(boolean withImage) {
		// Without the extra the flag is SETTING_GOAL, which matches none of the earlier branches
		// below and reaches the goal-declaration layout.
		int flag = getIntent().getIntExtra(ParamsKey.FB_FLAG.name(), FbFlag.SETTING_GOAL.getId());
		SharedPreferences sp = getSharedPreferences(ElefitPreference.ELEFIT_PREFERENCE.name(), MODE_PRIVATE);
		String distUnit = sp.getString(ElefitPreference.UNIT_DISTANCE.name(), DistanceUnit.KM.getDispName());
		int stepGoal = sp.getInt(ElefitPreference.STEPS_GOAL.name(), 1000);
		double distanceKm = getIntent().getDoubleExtra(ParamsKey.COURSE_DISTANCE_KM.name(), 0);
		// The course distance arrives in km and is converted only when the saved unit is not km.
		// For example, 5.0 km with miles selected gives 5.0 / 1.609344, shown as 3.1.
		String distance = String.format("%.1f",
				distUnit.equals(DistanceUnit.KM.getDispName()) ? distanceKm : Util.kmToMile(distanceKm));
		// Only an exact Japan locale picks the Japanese course names and layouts; every other
		// locale gets the English ones.
		boolean isJapan = Locale.JAPAN.equals(Locale.getDefault());
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from zero, so one is added, and %02d pads a single digit; for
		// example, March 5 gives 03 and 05.
		String month = String.format("%02d", cal.get(Calendar.MONTH) + 1);
		String day = String.format("%02d", cal.get(Calendar.DAY_OF_MONTH));
		LayoutInflater inflater = LayoutInflater.from(this);

		View view;
		String text;
		if (flag == FbFlag.CLEAR_POINT.getId()) {
			view = inflater.inflate(R.layout.view_course_clear_point, null);
			// The point comes from the intent, while the course name comes from the saved summary
			// of the course being taken.
			VirtualCourseData point = (VirtualCourseData) getIntent().getSerializableExtra(ParamsKey.COURSE_POINT_INFO.name());
			VirtualCourseInfo courseInfo = ActivityVirtualCourseUtil.getCourseSummaryData(this);
			String courseName = isJapan ? courseInfo.getCourseName() : courseInfo.getCourseNameEn();
			String pointName = isJapan ? point.getPointName() : point.getPointNameEn();
			setText(view, R.id.goalView_textView_courseName, courseName);
			setText(view, R.id.goalView_textView_point, pointName + " " + getString(R.string.clear_course_arriveText));
			setText(view, R.id.goalView_textView_distanceAndUnit, distance + distUnit);
			text = getString(R.string.share_arrive_point_message, courseName, pointName, cal.get(Calendar.YEAR), month, day);
		} else if (flag == FbFlag.CLEAR_COURSE.getId()) {
			// コース達成時は参加中コースの情報が消えているため、渡されたコース名を使う
			view = inflater.inflate(R.layout.view_course_clear_goal, null);
			String courseName = getIntent().getStringExtra(isJapan ? ParamsKey.FB_C_NAME_JP.name() : ParamsKey.FB_C_NAME_EN.name());
			setText(view, R.id.goalView_textView_courseName, courseName);
			setText(view, R.id.goalView_textView_distance, distance);
			setText(view, R.id.goalView_textView_distanceUnit, distUnit);
			text = getString(R.string.share_clear_course_message, courseName, cal.get(Calendar.YEAR), month, day);
		} else if (flag == FbFlag.CLEAR_GOAL.getId()) {
			view = inflater.inflate(isJapan ? R.layout.view_goal_clear_jpn : R.layout.view_goal_clear_eng, null);
			setText(view, R.id.goalView_textView_step, String.valueOf(stepGoal)).setIncludeFontPadding(false);
			text = getString(R.string.share_step_goal_message, stepGoal, cal.get(Calendar.YEAR), month, day);
		} else {
			view = inflater.inflate(isJapan ? R.layout.view_goal_declare_jpn : R.layout.view_goal_declare_eng, null);
			setText(view, R.id.goalView_textView_step, String.valueOf(stepGoal)).setIncludeFontPadding(false);
			text = getString(R.string.share_goal_setting_message, stepGoal, cal.get(Calendar.YEAR), month, day);
		}

		ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);
		builder.setChooserTitle("");
		builder.setText(text);
		String imageUri = null;
		if (withImage) {
			try {
				// insertImage stores the rendered view in the shared image collection and returns
				// its URI as a string. It may return null or throw, and both outcomes leave
				// imageUri null, so the share goes out as plain text.
				imageUri = MediaStore.Images.Media.insertImage(getContentResolver(), createBitmapFromView(view), "share", null);
			} catch (Exception e) {
			}
		}
		if (imageUri != null) {
			builder.setType("image/jpeg");
			builder.addStream(Uri.parse(imageUri));
		} else {
			builder.setType("text/plain");
		}
		builder.startChooser();
		// Finishing right after starting the chooser leaves no empty screen behind when the
		// chooser closes.
		finish();
	}

	/**
	 * Returns the TextView so callers can adjust it further, as the step layouts do with font
	 * padding.
	 */
	private TextView setText(View view, int id, String text) {
		TextView textView = view.findViewById(id);
		textView.setText(text);
		return textView;
	}

	/**
	 * Viewを画面サイズで配置して画像にする
	 */
	private Bitmap createBitmapFromView(View view) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// A plain pixel count used as a measure spec carries the UNSPECIFIED mode, so the view
		// measures to its own content size. That measured size, not the screen size, becomes the
		// bitmap size.
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		// Layout has to run before draw; without it the children have no positions to be drawn at.
		view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
