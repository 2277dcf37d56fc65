/*
 * Lets the user edit body measurements, birthday, occupation, hobby, personal sign and tag images,
 * and hands the edited values back to the caller as the activity result. initData reads the
 * incoming extras into fields, initView finds the views and setView copies the fields into them,
 * so the three must run in that order. Each edit goes through a number-picker dialog, a text-input
 * dialog, a date picker or a separate tag-picking activity. Every confirmed edit updates a
 * TextView and then calls refreshResult, which rebuilds the result from the text of those views
 * plus the current tag list.
 */
package com.jaldezo.wohai.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.model.AnchorTag;
import com.jaldezo.wohai.utils.PublicUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChangeAnchorInfo extends BaseActivity implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener {
	/**
	 * Extra keys used both to read the incoming intent and to fill the result intent.
	 */
	public static final String KEY_stature = "stature";
	public static final String KEY_bust = "bust";
	public static final String KEY_weight = "weight";
	public static final String KEY_waist = "waist";
	public static final String KEY_hip = "hip";
	public static final String KEY_age = "age";
	public static final String KEY_occupation = "occupation";
	public static final String KEY_hobby = "hobby";
	public static final String KEY_personalSign = "personalSign";
	public static final String KEY_tags = "tags";
	private DatePickerDialog mDatePickerDialog;
	private int mBust_I;
	private int mStature_I;
	private String mAge_S;
	private String mIntroduce_S;
	private String mHobby_S;
	private String mOccupation_S;
	private ArrayList<AnchorTag> mAnchorTags;
	private TextView mAge_ET;
	private TextView mBust_ET;
	private TextView mStature_ET;
	private TextView mHobby_ET;
	private TextView mIntroduce_ET;
	private TextView mOccupation_ET;
	private TextView mWeight_ET;
	private TextView mWaist_ET;
	private TextView mHip_ET;
	private int mWeight_I;
	/**
	 * Created on the first confirmed edit. setResult is only called from refreshResult, so leaving
	 * without any edit returns the default RESULT_CANCELED.
	 */
	private Intent mResultIntent;
	private int mWaist_I;
	private int mHip_I;
	private ChoiceNumberDialog mEditDialog;
	private EditTextDialog mEditTextDialog;
	/**
	 * Birthday parts kept with a 1-based month (6 = June). DatePickerDialog uses 0-based months,
	 * so the month is shifted when opening the picker and again in onDateSet.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private LinearLayout mTagGroup_LL;
	/**
	 * Snapshot of the birthday taken when the date picker opens, so that onCancel can put it back.
	 */
	private int mTempYear;
	private int mTempMonth;
	private int mTempDay;
	private final int CODE_CHANGE_TAGS = 1;

	/**
	 * Reads every value back from its TextView, so numbers go back as strings: stature comes back
	 * as "165", not the int 165 that initData read. It calls setResult each time, so the latest
	 * edit is what the caller receives when the activity finishes.
	 */
	private void refreshResult() {
		if (mResultIntent == null) {
			mResultIntent = new Intent();
		}
		mResultIntent.putExtra(KEY_stature, mStature_ET.getText().toString());
		mResultIntent.putExtra(KEY_bust, mBust_ET.getText().toString());
		mResultIntent.putExtra(KEY_hip, mHip_ET.getText().toString());
		mResultIntent.putExtra(KEY_hobby, mHobby_ET.getText().toString());
		mResultIntent.putExtra(KEY_personalSign, mIntroduce_ET.getText()
				.toString());
		mResultIntent.putExtra(KEY_occupation, mOccupation_ET.getText()
				.toString());
		mResultIntent.putExtra(KEY_waist, mWaist_ET.getText().toString());
		mResultIntent.putExtra(KEY_age, mAge_ET.getText().toString());
		mResultIntent.putExtra(KEY_weight, mWeight_ET.getText().toString());
		mResultIntent.putExtra(KEY_age, mAge_ET.getText().toString());
		mResultIntent.putExtra(KEY_tags, mAnchorTags);
		setResult(RESULT_OK, mResultIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_anchor_detail);
		initData();
		initView();
		setView();
	}

	/**
	 * Only an OK reply to the tag request is used. The tag list is replaced as a whole, redrawn,
	 * and then written into the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CODE_CHANGE_TAGS:
				mAnchorTags = (ArrayList<AnchorTag>) data
						.getSerializableExtra(KEY_tags);
				refureshTagView();
				refreshResult();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Missing numeric extras default to 0. The age extra must be a "year-month-day" string:
	 * "1995-6-1" gives mYear 1995, mMonth 6 and mDay 1. A missing extra, or fewer than three
	 * parts, throws here.
	 */
	private void initData() {
		Intent intent = getIntent();
		mStature_I = intent.getIntExtra(KEY_stature, 0);
		mWeight_I = intent.getIntExtra(KEY_weight, 0);
		mBust_I = intent.getIntExtra(KEY_bust, 0);
		mWaist_I = intent.getIntExtra(KEY_waist, 0);
		mHip_I = intent.getIntExtra(KEY_hip, 0);
		mAge_S = intent.getStringExtra(KEY_age);
		String[] birthday = mAge_S.split("-");
		mYear = Integer.valueOf(birthday[0]);
		mMonth = Integer.valueOf(birthday[1]);
		mDay = Integer.valueOf(birthday[2]);
		mOccupation_S = intent.getStringExtra(KEY_occupation);
		mHobby_S = intent.getStringExtra(KEY_hobby);
		mIntroduce_S = intent.getStringExtra(KEY_personalSign);
		mAnchorTags = (ArrayList<AnchorTag>) intent
				.getSerializableExtra("tabs");
	}

	public void initView() {
		mStature_ET = (TextView) findViewById(R.id.change_anchor_detail_stature_et);
		mWeight_ET = (TextView) findViewById(R.id.change_anchor_detail_weight_et);
		mBust_ET = (TextView) findViewById(R.id.change_anchor_detail_bust_et);
		mWaist_ET = (TextView) findViewById(R.id.change_anchor_detail_waist_et);
		mHip_ET = (TextView) findViewById(R.id.change_anchor_detail_hip_et);
		mAge_ET = (TextView) findViewById(R.id.change_anchor_detail_age_et);
		mOccupation_ET = (TextView) findViewById(R.id.change_anchor_detail_occupation_et);
		mHobby_ET = (TextView) findViewById(R.id.change_anchor_detail_hobby_et);
		mIntroduce_ET = (TextView) findViewById(R.id.change_anchor_detail_personal_et);
		mTagGroup_LL = (LinearLayout) findViewById(R.id.change_anchor_detail_tag_group_ll);
	}

	/**
	 * The age view gets its own listener that opens the date picker. All other fields share this
	 * activity's onClick.
	 */
	public void setView() {
		mStature_ET.setText(mStature_I + "");
		mWeight_ET.setText(mWeight_I + "");
		mBust_ET.setText(mBust_I + "");
		mWaist_ET.setText(mWaist_I + "");
		mHip_ET.setText(mHip_I + "");
		mAge_ET.setText(mAge_S + "");
		mOccupation_ET.setText(mOccupation_S + "");
		mHobby_ET.setText(mHobby_S + "");
		mIntroduce_ET.setText(mIntroduce_S + "");
		refureshTagView();
		mStature_ET.setOnClickListener(this);
		mWeight_ET.setOnClickListener(this);
		mBust_ET.setOnClickListener(this);
		mWaist_ET.setOnClickListener(this);
		mHip_ET.setOnClickListener(this);
		findViewById(R.id.change_anchor_detail_back).setOnClickListener(this);
		mAge_ET.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// Remember the current date so it can be restored on cancel
				mTempYear = mYear;
				mTempMonth = mMonth;
				mTempDay = mDay;
				// The 1-based mMonth is converted to the picker's 0-based month, so 6 is passed as
				// 5.
				mDatePickerDialog = new DatePickerDialog(ChangeAnchorInfo.this,
						ChangeAnchorInfo.this, mYear, mMonth - 1, mDay);
				mDatePickerDialog.setOnCancelListener(ChangeAnchorInfo.this);
				mDatePickerDialog.show();
			}
		});
		mOccupation_ET.setOnClickListener(this);
		mHobby_ET.setOnClickListener(this);
		mIntroduce_ET.setOnClickListener(this);
	}

	/**
	 * Clears the row first so that repeated calls do not stack duplicate images. Each tag becomes
	 * a 48dp square with a 15dp right margin. Picasso loads it and shows default_image on error.
	 */
	private void refureshTagView() {
		mTagGroup_LL.removeAllViews();
		for (int i = 0; i < mAnchorTags.size(); i++) {
			String url = mAnchorTags.get(i).getImgUrl();
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					PublicUtils.Dp2Px(this, 48), PublicUtils.Dp2Px(this, 48));
			layoutParams.setMargins(0, 0, PublicUtils.Dp2Px(this, 15), 0);
			imageView.setLayoutParams(layoutParams);
			Picasso.with(this).load(url).error(R.drawable.default_image)
					.into(imageView);
			mTagGroup_LL.addView(imageView);
		}
	}

	/**
	 * Each numeric case parses the view's current text as the picker's starting value, so that
	 * text must hold a plain integer. It does after setView or after a picker confirm. Stature
	 * ranges from 130 to 200 CM; the other four range from 30 to 100.
	 */
	@SuppressWarnings("incomplete-switch")
	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		if (v.getId() == R.id.change_anchor_detail_back) {
			onBackPressed();
		} else {
			TextView textView = (TextView) v;
			switch (v.getId()) {
			case R.id.change_anchor_detail_stature_et:
				String unit = "CM";
				int max = 200;
				int min = 130;
				// For example, text "165" opens the picker at 165 within 130 to 200, labelled
				// "CM".
				int current = Integer.valueOf(textView.getText().toString());
				showNumberDialog(textView, unit, max, min, current);
				break;
			case R.id.change_anchor_detail_weight_et:
				unit = "KG";
				max = 100;
				min = 30;
				current = Integer.valueOf(textView.getText().toString());
				showNumberDialog(textView, unit, max, min, current);
				break;
			case R.id.change_anchor_detail_bust_et:
				unit = "CM";
				max = 100;
				min = 30;
				current = Integer.valueOf(textView.getText().toString());
				showNumberDialog(textView, unit, max, min, current);
				break;
			case R.id.change_anchor_detail_waist_et:
				unit = "CM";
				max = 100;
				min = 30;
				current = Integer.valueOf(textView.getText().toString());
				showNumberDialog(textView, unit, max, min, current);
				break;
			case R.id.change_anchor_detail_hip_et:
				unit = "CM";
				max = 100;
				min = 30;
				current = Integer.valueOf(textView.getText().toString());
				showNumberDialog(textView, unit, max, min, current);
				break;
			case R.id.change_anchor_detail_occupation_et:
				showEditDialog(textView);
				break;
			case R.id.change_anchor_detail_hobby_et:
				showEditDialog(textView);
				break;
			case R.id.change_anchor_detail_personal_et:
				showEditDialog(textView);
				break;
			}
		}
	}

	/**
	 * The dialog is built once and reused. Each call points it at a new target view and range.
	 */
	private void showNumberDialog(TextView textView, String unit, int max,
			int min, int current) {
		if (mEditDialog == null) {
			mEditDialog = new ChoiceNumberDialog();
		}
		mEditDialog.show(textView, unit, max, min, current);
	}

	private void showEditDialog(TextView textView) {
		if (mEditTextDialog == null) {
			mEditTextDialog = new EditTextDialog();
		}
		mEditTextDialog.show(textView);
	}

	/**
	 * A single input dialog shared by occupation, hobby and personal sign. show switches which
	 * TextView a confirm writes into.
	 */
	private class EditTextDialog {
		private AlertDialog alertDialog;
		private EditText editText;
		private TextView target;
		private View contentView;

		public EditTextDialog() {
			alertDialog = new AlertDialog.Builder(ChangeAnchorInfo.this)
					.setTitle(R.string.pleasePutin)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface,
										int which) {
									String temp = editText.getText().toString();
									// Empty input leaves the old text and the result unchanged,
									// and only shows a toast.
									if (!TextUtils.isEmpty(temp)) {
										target.setText(editText.getText()
												.toString());
										refreshResult();
									} else {
										Toast.makeText(ChangeAnchorInfo.this,
												R.string.pleasePutinContent,
												Toast.LENGTH_SHORT).show();
									}
								}
							}).setNegativeButton(R.string.cancel, null)
					.create();
			contentView = LayoutInflater.from(ChangeAnchorInfo.this).inflate(
					R.layout.edit_dialog, null);
			alertDialog.setView(contentView);
			editText = (EditText) contentView
					.findViewById(R.id.edit_dialog_content);
		}

		private void show(TextView textView) {
			this.target = textView;
			// Cleared so that text typed for one field does not appear when editing another.
			editText.setText("");
			alertDialog.show();
		}
	}

	/**
	 * A single number-picker dialog shared by the five measurement fields. Each show sets the unit
	 * label, the range and the target view.
	 */
	private class ChoiceNumberDialog {
		private AlertDialog alertDialog;
		private NumberPicker numberPicker;
		private TextView unit_TV;
		private TextView target;
		private View contentViewInt;

		public ChoiceNumberDialog() {
			if (alertDialog == null) {
				alertDialog = new AlertDialog.Builder(ChangeAnchorInfo.this)
						.setTitle(R.string.pleasePutin)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int which) {
										// Writes the picked integer as text. The next click on
										// this field parses that text back as the starting value.
										target.setText(numberPicker.getValue()
												+ "");
										refreshResult();
									}
								}).setNegativeButton(R.string.cancel, null)
						.create();
				contentViewInt = LayoutInflater.from(ChangeAnchorInfo.this)
						.inflate(R.layout.info_edit_dialog, null);
				alertDialog.setView(contentViewInt);
				numberPicker = (NumberPicker) contentViewInt
						.findViewById(R.id.infoEditDialog_np);
				unit_TV = (TextView) contentViewInt
						.findViewById(R.id.infoEditDialog_tv);

			}
		}

		public void show(TextView textView, String unit, int max, int min,
				int current) {
			this.target = textView;
			unit_TV.setText(unit);
			numberPicker.setMinValue(min);
			numberPicker.setMaxValue(max);
			// Set after the range because NumberPicker keeps the value inside min and max.
			numberPicker.setValue(current);
			alertDialog.show();
		}
	}

	/**
	 * Registered on each new picker in the age listener. The age text and the result are not
	 * touched here.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// Restore the date saved before the picker was opened
		mYear = mTempYear;
		mMonth = mTempMonth;
		mDay = mTempDay;
	}

	/**
	 * Picking 1 June 1995 delivers monthOfYear 5, which is stored as 6 and shown as "1995-6-1"
	 * without zero padding. That is the same dash format initData splits.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		mYear = year;
		mMonth = monthOfYear + 1;
		mDay = dayOfMonth;
		mAge_ET.setText(mYear + "-" + mMonth + "-" + mDay);
		refreshResult();
	}
	
	/**
	 * The tag screen is started without the current tags. Its reply comes back through
	 * onActivityResult under CODE_CHANGE_TAGS.
	 */
	@OnClick(R.id.change_anchor_detail_tabs_ll)
	public void onTabsClick(View v){
		startActivityForResult(new Intent(this, ChangeTabsActivity.class), CODE_CHANGE_TAGS);
	}
	
}
