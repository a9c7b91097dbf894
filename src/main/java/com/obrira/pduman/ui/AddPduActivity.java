/*
 * Lets the user enter or edit one PDU's connection settings (name, address, write community, port,
 * SNMP version) and a display color, then hands the result to SaveService to fetch the device.
 * When the intent carries a PduBean, the form is filled from it and its id is copied into the new
 * bean, so the service gets an edit rather than a new entry. Save checks the fields in order,
 * shows a progress dialog and starts the service with a ResultReceiver. The receiver closes the
 * dialog, and it either records an analytics view and finishes on code 1 or shows a toast on code
 * 0.
 */
package com.obrira.pduman.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.colorpicker.ColorPickerDialog;
import com.android.colorpicker.ColorPickerSwatch;
import com.obrira.pduman.MyApplication;
import com.obrira.pduman.R;
import com.obrira.pduman.bean.PduBean;
import com.obrira.pduman.service.SaveService;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class AddPduActivity extends Activity {

	/**
	 * Bean being edited, read from the intent; null means a new PDU is being added.
	 */
	private PduBean									mPduBean;
	/**
	 * Palette parsed by colorChoice, shared by the color picker and the default icon color.
	 */
	private int[]									mColorArray;
	private TextView								mIcon;
	private EditText								mName, mIp, mWriteCommunity, mPort;
	private View									mCancel, mSave;
	/**
	 * Color that is saved; set from the edited bean, from the first palette entry, or by the color
	 * picker.
	 */
	private int										mColor;
	private Spinner									mVersion;

	public static final String						EXTRA_PDU_BEAN	= "extra_pdu_bean";

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_pdu);
		mColorArray = colorChoice(this);
		// Null unless the caller passed a bean under EXTRA_PDU_BEAN, and that choice drives the
		// branch below.
		mPduBean = getIntent().getParcelableExtra(EXTRA_PDU_BEAN);

		mIcon = (TextView) findViewById(R.id.tv_pdu_icon);
		mName = (EditText) findViewById(R.id.et_pdu_name);
		mIp = (EditText) findViewById(R.id.et_pdu_ip);
		mWriteCommunity = (EditText) findViewById(R.id.et_pdu_write_community);
		mPort = (EditText) findViewById(R.id.et_pdu_port);
		mVersion = (Spinner) findViewById(R.id.spinner_pdu_snmp_version);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(R.layout.actionbar_add_pdu, null);
			mCancel = customView.findViewById(R.id.btn_cancel);
			mSave = customView.findViewById(R.id.btn_save);
			// Shows only the custom view, hiding title and home, so the cancel and save buttons
			// replace the normal bar.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
			actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		}

		if (mPduBean != null) {
			// The icon shows the first letter of the name; this assumes a stored name is never
			// empty.
			mIcon.setText(mPduBean.getName().charAt(0) + "");
			mIcon.setBackgroundColor(mPduBean.getColor());
			mName.setText(mPduBean.getName());
			mIp.setText(mPduBean.getIp());
			mWriteCommunity.setText(mPduBean.getCommunity());
			mColor = mPduBean.getColor();
			mPort.setText(String.valueOf(mPduBean.getPort()));
			// Spinner positions are version minus one, so version 1 selects position 0 and version
			// 2 selects position 1.
			mVersion.setSelection(mPduBean.getVersion() - 1);
		}
		else {
			mIcon.setBackgroundColor(mColorArray[0]);
			mColor = mColorArray[0];
		}

		mIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showColorPickerDialog();
			}
		});

		mName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					// Keeps the icon letter in step with the first character while the user types.
					mIcon.setText(s.charAt(0) + "");
				}
				else {
					mIcon.setText(null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = mName.getText().toString().trim();
				String ip = mIp.getText().toString().trim();
				String community = mWriteCommunity.getText().toString().trim();
				String port = mPort.getText().toString().trim();
				// The spinner's entries are the version numbers themselves as text, so the
				// selected label is parsed directly.
				int version = Integer.valueOf(mVersion.getSelectedItem().toString());

				// Checks stop at the first failure, so only one field shows an error at a time.
				if (TextUtils.isEmpty(name)) {
					mName.setError(getString(R.string.pdu_name_error));
					return;
				}
				else if (TextUtils.isEmpty(community)) {
					mWriteCommunity.setError(getString(R.string.pdu_community_error));
					return;
				}
				else if (TextUtils.isEmpty(port)) {
					mPort.setError(getString(R.string.pdu_port_error));
				}
				else {
					Uri uri = Uri.parse("http://" + ip);
					if (TextUtils.isEmpty(uri.getAuthority())) {
						mIp.setError(getString(R.string.pdu_address_error));
					}
					else {
						PduBean pdu = new PduBean();
						pdu.setName(name);
						pdu.setIp(ip);
						pdu.setCommunity(community);
						pdu.setColor(mColor);
						pdu.setPort(Integer.valueOf(port));
						pdu.setVersion(version);
						if (mPduBean != null) {
							// Carrying the old id over is what makes the service update the
							// existing PDU instead of adding a second one.
							pdu.setId(mPduBean.getId());
						}

						// Tagged with the class name so the receiver can find and dismiss this
						// dialog.
						MyProgressDialog.newInstance(getString(R.string.pdu_fetching_info)).show(getFragmentManager(), MyProgressDialog.class.getName());
						Intent intent = new Intent(AddPduActivity.this, SaveService.class);
						intent.setAction(SaveService.ACTION_FETCH_PDU);
						intent.putExtra(SaveService.EXTRA_PDU_BEAN, pdu);
						intent.putExtra(SaveService.EXTRA_PDU_SHOULD_CHECK, true);
						// The Handler is created on the main thread, so onReceiveResult runs there
						// and can touch views and fragments.
						ResultReceiver receiver = new ResultReceiver(new Handler()) {
							@Override
							protected void onReceiveResult(int resultCode, Bundle resultData) {
								super.onReceiveResult(resultCode, resultData);
								DialogFragment dialog = (DialogFragment) AddPduActivity.this.getFragmentManager().findFragmentByTag(MyProgressDialog.class.getName());
								if (dialog != null) {
									// The state-loss variant avoids an exception if the result
									// arrives after the activity has saved its state.
									dialog.dismissAllowingStateLoss();
								}
								switch (resultCode) {
									case 1:
										// On success the service returns the fetched bean under
										// the key "pdu", and its serial, model and checked flag go
										// to analytics.
										PduBean pdu = resultData.getParcelable("pdu");
										EasyTracker easyTracker = EasyTracker.getInstance(MyApplication.getInstance());
										easyTracker.send(MapBuilder.createAppView().set("&cd", "Add PDU").set("&iv", "Add PDU").set("Serial Number", pdu.getSerialNumber())
												.set("Model Number", pdu.getModelNumber()).set("isChecked", pdu.isChecked() ? "checked" : "unCheck").build());
										finish();
										break;
									case 0:
										MyApplication.getInstance().showToast(getString(R.string.pdu_fetch_fail));
										break;
									default:
										break;
								}
							}
						};
						intent.putExtra(SaveService.EXTRA_RECEIVER, receiver);
						startService(intent);
					}
				}

			}
		});

	}

	public void showColorPickerDialog() {
		// The picker is given the same palette as the default icon color, and the listener below
		// writes the choice into mColor.
		ColorPickerDialog colorPickerDialog = ColorPickerDialog.newInstance(R.string.color_picker_default_title, mColorArray, 0, 4, 2);
		colorPickerDialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {

			@Override
			public void onColorSelected(int color) {
				mColor = color;
				mIcon.setBackgroundColor(mColor);
			}
		});
		colorPickerDialog.show(getFragmentManager(), null);
	}

	/**
	 * Parses each color string in the array resource with Color.parseColor, keeping the order of
	 * the array. Returns null if the array is missing or empty.
	 */
	public static int[] colorChoice(Context context) {
		String[] color_array = context.getResources().getStringArray(R.array.default_color_choice_values);
		int[] colorChoices = null;
		if (color_array != null && color_array.length > 0) {
			colorChoices = new int[color_array.length];
			for (int i = 0; i < color_array.length; i++) {
				colorChoices[i] = Color.parseColor(color_array[i]);
			}
		}
		return colorChoices;
	}
}
