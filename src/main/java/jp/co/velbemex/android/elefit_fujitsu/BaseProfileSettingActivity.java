/*
 * Shows a read-only summary of the stored height, weight, birthday and gender, and lets the user
 * change two settings: the icon, picked from the gallery, and the distance unit. onCreate fills
 * the screen from PreferenceUtil. onActivityResult keeps a picked image in the icon field. The
 * done listener writes the icon (only when one was picked) and the unit, then hands off to
 * returnActivity. Nothing is saved until done is tapped, so leaving with back discards a picked
 * image and any unit change.
 */
package jp.co.velbemex.android.elefit_fujitsu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import jp.co.velbemex.android.elefit_fujitsu.app.AppBaseActivity;
import jp.co.velbemex.android.elefit_fujitsu.app.util.BitmapUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.ColorUtil;
import jp.co.velbemex.android.elefit_fujitsu.app.util.PreferenceUtil;
import jp.co.velbemex.android.elefit_fujitsu.def.DistanceUnit;
import jp.co.velbemex.android.elefit_fujitsu.def.ElefitPreference;
import jp.co.velbemex.android.elefit_fujitsu.def.GenderType;
import jp.co.velbemex.android.elefit_fujitsu.def.HeightUnit;
import jp.co.velbemex.android.elefit_fujitsu.def.WeightUnit;

/**
 * プロフィール設定画面
 *
 * 身長・体重・生年月日・性別は端末の設定値を表示する。
 * アプリで設定するのはアイコン(ギャラリーから選択)と距離単位。
 */
public class BaseProfileSettingActivity extends AppBaseActivity {

	/**
	 * Request code checked in onActivityResult to recognise the result of the gallery pick.
	 */
	private static final int REQUEST_CODE_GALLERY = 1;
	/** アイコンの最大サイズ(px) */
	private static final int ICON_SIZE = 256;

	private TextView saveButton;
	private ImageView iconView;
	private RadioButton mileRadio;
	/** 選択したアイコン(未選択はnull) */
	private Bitmap icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_setting);

		LinearLayout headerLayout = findViewById(R.id.view_header);
		headerLayout.setBackgroundResource(ColorUtil.getInstance().getThemeColor01());
		((TextView) findViewById(R.id.text_header_title)).setText(getString(R.string.view_title_profile_setting));
		Button backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Kept in a field so that setButtonText can relabel the done button later.
		saveButton = findViewById(R.id.btn_ok);
		saveButton.setText(getString(R.string.header_btn_done));
		saveButton.setOnClickListener(saveListener);

		// 端末のプロフィール
		((TextView) findViewById(R.id.profileSetting_textView_height))
				.setText(PreferenceUtil.getHeight(this) + " " + HeightUnit.CM.getDispName());
		((TextView) findViewById(R.id.profileSetting_textView_weight))
				.setText(PreferenceUtil.getWeight(this) + " " + WeightUnit.KG.getDispName());
		((TextView) findViewById(R.id.profileSetting_textView_birthday))
				.setText(new SimpleDateFormat("yyyy/MM/dd").format(PreferenceUtil.getBirthday(this).getTime()));
		((TextView) findViewById(R.id.profileSetting_textView_gender)).setText(getString(
				PreferenceUtil.getGender(this) == GenderType.FEMALE ? R.string.gender_female : R.string.gender_male));

		// アイコン
		iconView = findViewById(R.id.profileSetting_imageView_icon);
		// The stored icon is shown circle-cropped. makeCircleBitmap returns null when no icon is
		// stored, so the view then gets no bitmap.
		iconView.setImageBitmap(BitmapUtil.makeCircleBitmap(PreferenceUtil.getIcon(this)));
		iconView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, REQUEST_CODE_GALLERY);
			}
		});

		// 距離単位
		RadioButton kmRadio = findViewById(R.id.profileSetting_radio_km);
		mileRadio = findViewById(R.id.profileSetting_radio_mile);
		// The unit is stored as the unit's display name, not as an enum name, so it is compared by
		// display name. A missing value defaults to km, and any stored value other than km's
		// display name checks the mile button.
		String unit = PreferenceUtil.getSharedPreferences(this)
				.getString(ElefitPreference.UNIT_DISTANCE.name(), DistanceUnit.KM.getDispName());
		if (unit.equals(DistanceUnit.KM.getDispName())) {
			kmRadio.setChecked(true);
		} else {
			mileRadio.setChecked(true);
		}
	}

	public void setButtonText(String txt) {
		saveButton.setText(txt);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful gallery result that carries data is used. A cancelled pick or a failed
		// decode leaves the previous icon and preview as they were.
		if (requestCode == REQUEST_CODE_GALLERY && resultCode == RESULT_OK && data != null) {
			// Decodes the picked image scaled down to fit within 256x256 px, keeping its aspect
			// ratio.
			Bitmap bitmap = BitmapUtil.createBitmap(data.getData(), ICON_SIZE, ICON_SIZE);
			if (bitmap != null) {
				icon = bitmap;
				iconView.setImageBitmap(BitmapUtil.makeCircleBitmap(icon));
			}
		}
	}

	/**
	 * ヘッダーの完了クリックイベント。設定を保存して遷移する
	 */
	private OnClickListener saveListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// isClickEvent is set here and never cleared in this listener, so repeated taps save
			// and navigate only once.
			if (!isClickEvent) {
				isClickEvent = true;
				if (icon != null) {
					PreferenceUtil.setIcon(BaseProfileSettingActivity.this, icon);
				}
				// Writing the display name of mile or km keeps the same format that onCreate reads
				// back. commit writes synchronously, so the value is stored before returnActivity
				// runs.
				SharedPreferences.Editor editor = PreferenceUtil.getEditor(BaseProfileSettingActivity.this);
				editor.putString(ElefitPreference.UNIT_DISTANCE.name(),
						(mileRadio.isChecked() ? DistanceUnit.MILE : DistanceUnit.KM).getDispName());
				editor.commit();
				returnActivity(RESULT_OK);
			}
		}
	};

	/**
	 * 保存後の遷移(サブクラスで実装)
	 *
	 * @param result 結果コード
	 */
	protected void returnActivity(int result) {
	}
}
