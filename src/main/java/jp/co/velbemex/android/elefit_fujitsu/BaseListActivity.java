/*
 * Base screen that shows a shared list layout with a header, two description panels and back/save
 * buttons. Subclasses supply the list content and the save step through `getListViewItem` and
 * `save`. `onCreate` sets the layout and then binds every view field in `setup`, so subclasses can
 * use those fields only after `super.onCreate` returns. Back ends the screen with
 * `RESULT_CANCELED`. Both buttons share the `isClickEvent` flag, so one tap blocks both buttons
 * for 500 ms.
 */
package jp.co.velbemex.android.elefit_fujitsu;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.velbemex.android.elefit_fujitsu.app.AppBaseActivity;

public abstract class BaseListActivity extends AppBaseActivity {
	protected static final String TIME_FORMAT = "H:mm";
	protected static final String DATE_FORMAT = "yyyy/MM/dd";

	protected LinearLayout headerLayout;
	protected ListView listView;
	protected RelativeLayout descriptionTopLayout;
	protected RelativeLayout descriptionBottomLayout;
	protected TextView descriptionTextView;
	protected TextView exampleSentenceTextView;
	protected Button backButton;
	protected Button saveButton;
	/**
	 * Not called in this class; subclasses both provide and use the items.
	 */
	protected abstract ArrayList<?> getListViewItem();
	/**
	 * Runs only from the save button listener; a subclass can end the screen with
	 * `returnActivity`.
	 */
	protected abstract void save();
	
	private static final String TAG = BaseListActivity.class.getSimpleName();
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_list);
		// Must follow `setContentView`, because `findViewById` only finds views in the layout that
		// has already been set.
		setup();
	}
	
	private void setup() {
		headerLayout = this.findViewById(R.id.view_header);
		listView = this.findViewById(R.id.listview_activity_log_edit);
		descriptionTopLayout = this.findViewById(R.id.layout_description_top);
		descriptionBottomLayout = this.findViewById(R.id.layout_description_bottom);
		descriptionTextView = this.findViewById(R.id.textview_description);
		exampleSentenceTextView = this.findViewById(R.id.textview_example_sentence);
		backButton = this.findViewById(R.id.btn_back);
		saveButton = this.findViewById(R.id.btn_ok);
		
		headerLayout.setBackgroundColor(getResources().getColor(R.color.theme_header));
		backButton.setOnClickListener(backButtonOnClickListener);
		saveButton.setOnClickListener(saveButtonOnClickListener);
	}
	
	/**
	 * The result is set before `finish` so the calling activity receives this code.
	 */
	protected void returnActivity(int result) {
		setResult(result);
		finish();
	}
	
	protected void showDescriptionTop() {
		descriptionTopLayout.setVisibility(View.VISIBLE);
	}
	
	protected void hideDescriptionTop() {
		// `GONE` also frees the panel's layout space, unlike `INVISIBLE`.
		descriptionTopLayout.setVisibility(View.GONE);
	}
	
	protected void showDescriptionBottom() {
		descriptionBottomLayout.setVisibility(View.VISIBLE);
	}
	
	protected void hideDescriptionBottom() {
		descriptionBottomLayout.setVisibility(View.GONE);
	}
	
	protected void setHeaderTitle(int resourceId) {
		// Looked up on each call rather than kept in a field, so this works only after the layout
		// has been set in `onCreate`.
		TextView headerTitleTextView = this.findViewById(R.id.text_header_title);
		headerTitleTextView.setText(resourceId);
	}
	
	// 連打防止のため、一定時間クリックを受け付けない
	private View.OnClickListener saveButtonOnClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			if (!isClickEvent) {
				isClickEvent = true;
				save();
				// The flag is cleared by this delayed post (or on resume); taps within 500 ms of a save are
				// ignored even if save() returned quickly.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						isClickEvent = false;
					}
				}, 500L);
			}
		}
	};

	/**
	 * Uses the same flag as the save listener, so a back tap also ignores save taps for 500 ms,
	 * and the reverse.
	 */
	private View.OnClickListener backButtonOnClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			if (!isClickEvent) {
				isClickEvent = true;
				returnActivity(RESULT_CANCELED);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						isClickEvent = false;
					}
				}, 500L);
			}
		}
	};

}
