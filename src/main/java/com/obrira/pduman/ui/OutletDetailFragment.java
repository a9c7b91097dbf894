/*
 * Shows one outlet of one PDU and lets the user change it through SaveService. The outlet bean
 * from the arguments selects a Cursor loader built by OutletProcessor; each loaded row replaces
 * mOutletBean and is bound to the views, and a reset hides the whole view. The edit buttons open
 * an InputDialog whose request code matches the codes setOutletDetails uses to pick a service
 * action. Menu items send on or off commands, and pull-to-refresh asks the service for fresh
 * details. mIsLoading records a running refresh so the indicator can be shown again when the
 * fragment becomes visible.
 */
package com.obrira.pduman.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrira.pduman.MyApplication;
import com.obrira.pduman.R;
import com.obrira.pduman.bean.OutletBean;
import com.obrira.pduman.bean.OutletListBean;
import com.obrira.pduman.bean.PduBean;
import com.obrira.pduman.processor.OutletProcessor;
import com.obrira.pduman.service.SaveService;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class OutletDetailFragment extends Fragment implements OnRefreshListener, View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * PDU the outlet belongs to; it is passed with every service request so the service knows
	 * which device to talk to.
	 */
	private PduBean							mPduBean;
	/**
	 * Current outlet, first taken from the arguments, then replaced by each loaded row or by
	 * onOutletChange, and set to null on loader reset.
	 */
	private OutletBean						mOutletBean;
	/**
	 * Held from onAttach to onDetach and used for the loader, the intents and startService.
	 */
	private Context							mContext;
	private PullToRefreshLayout				mPullToRefreshLayout;
	private TextView						mName, mNumber, mStatus, mOnTime, mOffTime, mRebootDuration;
	private View							mDetail, mRootView;
	private ImageButton						mEditName, mEditOnTime, mEditOffTime, mEditRebootDuration;
	private String[]						mStatusArray;
	/**
	 * True from the start of a refresh until its result arrives, and read by onHiddenChanged.
	 */
	private boolean							mIsLoading;

	public static final String				EXTRA_OUTLET_BEAN	= "extra_outlet_bean";
	public static final String				EXTRA_PDU_BEAN		= "extra_pdu_bean";

	/**
	 * Creates the fragment with empty arguments, so no outlet is loaded until onOutletChange
	 * supplies one.
	 */
	public static OutletDetailFragment newInstance() {
		OutletDetailFragment fragment = new OutletDetailFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	public static OutletDetailFragment newInstance(PduBean pduBean, OutletBean outletBean) {
		OutletDetailFragment fragment = new OutletDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(EXTRA_PDU_BEAN, pduBean);
		bundle.putParcelable(EXTRA_OUTLET_BEAN, outletBean);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		// Labels for outlet status codes; bindViews maps status n to entry n-1.
		mStatusArray = getResources().getStringArray(R.array.outlet_status);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mContext = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mOutletBean = getArguments().getParcelable(EXTRA_OUTLET_BEAN);
		mPduBean = getArguments().getParcelable(EXTRA_PDU_BEAN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			// A null container means the fragment is not placed in the layout, so it adds no menu
			// items.
			setHasOptionsMenu(false);
		}

		mRootView = inflater.inflate(R.layout.fragment_outlet_detail, container, false);
		mPullToRefreshLayout = (PullToRefreshLayout) mRootView.findViewById(R.id.ptr_layout);
		// Each child of the layout can start a pull, and the refresh begins once the pull covers
		// 0.4 of the scroll distance set in the options.
		ActionBarPullToRefresh.from(getActivity()).options(Options.create().scrollDistance(0.4f).build()).allChildrenArePullable().listener(this).setup(mPullToRefreshLayout);

		mName = (TextView) mRootView.findViewById(R.id.tv_outlet_name);
		mStatus = (TextView) mRootView.findViewById(R.id.tv_outlet_status);
		mNumber = (TextView) mRootView.findViewById(R.id.tv_outlet_number);
		mDetail = mRootView.findViewById(R.id.outlet_detail);
		mOnTime = (TextView) mRootView.findViewById(R.id.tv_outlet_power_on_time);
		mOffTime = (TextView) mRootView.findViewById(R.id.tv_outlet_power_off_time);
		mRebootDuration = (TextView) mRootView.findViewById(R.id.tv_outlet_power_reboot_duration);
		mEditName = (ImageButton) mRootView.findViewById(R.id.btn_outlet_name);
		mEditOnTime = (ImageButton) mRootView.findViewById(R.id.btn_on_time);
		mEditOffTime = (ImageButton) mRootView.findViewById(R.id.btn_off_time);
		mEditRebootDuration = (ImageButton) mRootView.findViewById(R.id.btn_reboot_duration);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mEditOnTime.setOnClickListener(this);
		mEditOffTime.setOnClickListener(this);
		mEditName.setOnClickListener(this);
		mEditRebootDuration.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mOutletBean != null) {
			// Loader id 0 is the only loader here; restart rather than init makes it build a new
			// query for the current mOutletBean.
			getLoaderManager().restartLoader(0, null, OutletDetailFragment.this);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new OutletProcessor(mContext).getCursorLoader(mOutletBean);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Only the first row is read; an empty or null cursor leaves the previous outlet and views
		// unchanged.
		if (data != null && data.getCount() > 0) {
			data.moveToFirst();
			mOutletBean = new OutletProcessor(mContext).fromCursor(data);
			bindViews();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Clearing the bean makes bindViews hide the whole view rather than show stale values.
		mOutletBean = null;
		bindViews();
	}

	@Override
	public void onClick(View v) {
		String title = null;
		String hint = null;
		// Uses the same numbering as setOutletDetails: 0 name, 1 power on time, 2 power off time,
		// 3 reboot duration.
		int reqCode = 0;
		switch (v.getId()) {
			case R.id.btn_outlet_name:
				title = "Set Name";
				hint = "Name";
				reqCode = 0;
				break;
			case R.id.btn_on_time:
				title = "Set Power On Time";
				hint = "0 to 7200";
				reqCode = 1;
				break;
			case R.id.btn_off_time:
				title = "Set Power Off Time";
				hint = "0 to 7200";
				reqCode = 2;
				break;
			case R.id.btn_reboot_duration:
				title = "Set Power Reboot Duration";
				hint = "5 to 60";
				reqCode = 3;
				break;
			default:
				break;
		}
		InputDialog dialog = InputDialog.newInstance(title, hint);
		// The request code travels with the dialog as its target request code.
		dialog.setTargetFragment(this, reqCode);
		dialog.show(getFragmentManager(), InputDialog.class.getName());
	}

	/**
	 * Picks the service action from requestCode and sends the PDU, the outlet and the value. For
	 * codes 1 to 3 the value must be integer text, because it is parsed with Integer.parseInt, so
	 * "30" becomes 30.
	 */
	public void setOutletDetails(int requestCode, String value) {
		// Uses the activity's platform FragmentManager so the receiver below can find the dialog
		// by tag there.
		MyProgressDialog.newInstance(getString(R.string.setting)).show(getActivity().getFragmentManager(), MyProgressDialog.class.getName());
		Intent intent = new Intent(mContext, SaveService.class);
		switch (requestCode) {
			case 0:
				intent.setAction(SaveService.ACTION_SET_OUTLET_NAME);
				intent.putExtra(SaveService.EXTRA_PDU_BEAN, mPduBean);
				intent.putExtra(SaveService.EXTRA_OUTLET_BEAN, mOutletBean);
				intent.putExtra(SaveService.EXTRA_OUTLET_NAME, value);
				break;
			case 1:
				intent.setAction(SaveService.ACTION_SET_OUTLET_POWER_ON_TIME);
				intent.putExtra(SaveService.EXTRA_PDU_BEAN, mPduBean);
				intent.putExtra(SaveService.EXTRA_OUTLET_BEAN, mOutletBean);
				intent.putExtra(SaveService.EXTRA_POWER_ON_TIME, Integer.parseInt(value));
				break;
			case 2:
				intent.setAction(SaveService.ACTION_SET_OUTLET_POWER_OFF_TIME);
				intent.putExtra(SaveService.EXTRA_PDU_BEAN, mPduBean);
				intent.putExtra(SaveService.EXTRA_OUTLET_BEAN, mOutletBean);
				intent.putExtra(SaveService.EXTRA_POWER_OFF_TIME, Integer.parseInt(value));
				break;
			case 3:
				intent.setAction(SaveService.ACTION_SET_OUTLET_POWER_REBOOT_DURATION);
				intent.putExtra(SaveService.EXTRA_PDU_BEAN, mPduBean);
				intent.putExtra(SaveService.EXTRA_OUTLET_BEAN, mOutletBean);
				intent.putExtra(SaveService.EXTRA_POWER_REBOOT_DURATION, Integer.parseInt(value));
				break;
			default:
				break;
		}

		ResultReceiver receiver = new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				super.onReceiveResult(resultCode, resultData);
				// The progress dialog lives in the activity's platform FragmentManager, not the
				// support manager this fragment uses. It is gone with the activity once the user has
				// left, so the toast below takes its text from the application.
				MyProgressDialog dialog = getActivity() == null ? null : (MyProgressDialog) getActivity().getFragmentManager().findFragmentByTag(MyProgressDialog.class.getName());
				if (dialog != null) {
					dialog.dismiss();
				}
				switch (resultCode) {
					case 1:
						// Code 1 means the setting was applied and code 0 means it failed; other
						// codes show nothing.
						MyApplication.getInstance().showToast(MyApplication.getInstance().getString(R.string.setting_success));
						break;
					case 0:
						MyApplication.getInstance().showToast(MyApplication.getInstance().getString(R.string.setting_fail));
						break;
					default:
						break;
				}
			}
		};
		intent.putExtra(SaveService.EXTRA_RECEIVER, receiver);
		mContext.startService(intent);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.outlet_detail, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;
		switch (item.getItemId()) {
			case R.id.action_on:
			case R.id.action_off:
				OutletListBean outletList = new OutletListBean();
				// The single outlet is wrapped in a list because the status action takes an
				// OutletListBean.
				outletList.getOutlets().add(mOutletBean);
				Intent intent = new Intent(mContext, SaveService.class);
				intent.setAction(SaveService.ACTION_SET_OUTLET_STATUS);
				intent.putExtra(SaveService.EXTRA_PDU_BEAN, mPduBean);
				// Action 1 switches the outlet on and 2 switches it off. No receiver is passed, so
				// nothing here reports the outcome.
				intent.putExtra(SaveService.EXTRA_OUTLET_ACTION, item.getItemId() == R.id.action_on ? 1 : 2);
				intent.putExtra(SaveService.EXTRA_OUTLET_LIST_BEAN, outletList);
				mContext.startService(intent);
				break;
			default:
				consumed = super.onOptionsItemSelected(item);
				break;
		}
		return consumed;
	}

	public void onOutletChange(OutletBean outletBean) {
		mOutletBean = outletBean;
		// Restarting the loader queries again for the new outlet, and the views update in
		// onLoadFinished.
		getLoaderManager().restartLoader(0, null, OutletDetailFragment.this);
	}

	private void bindViews() {
		if (mOutletBean != null) {
			mRootView.setVisibility(View.VISIBLE);
			// Status codes start at 1, so status 1 shows mStatusArray[0].
			mStatus.setText(mStatusArray[mOutletBean.getStatus() - 1]);
			mName.setText(mOutletBean.getName());
			// Appending "" turns the numbers into text, since setText with an int would be read as
			// a resource id.
			mNumber.setText(mOutletBean.getNumber() + "");
			mOnTime.setText(mOutletBean.getOnTime() + "");
			mOffTime.setText(mOutletBean.getOffTime() + "");
			mRebootDuration.setText(mOutletBean.getRebootDuration() + "");
		}
		else {
			mRootView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		mIsLoading = true;
		OutletListBean outletList = new OutletListBean();
		ArrayList<OutletBean> outlets = new ArrayList<OutletBean>();
		// The details request also takes a list, here holding only the current outlet.
		outlets.add(mOutletBean);
		outletList.setOutlets(outlets);

		Intent intent = new Intent(mContext, SaveService.class);
		intent.setAction(SaveService.ACTION_GET_OUTLET_DETAILS);
		intent.putExtra(SaveService.EXTRA_OUTLET_LIST_BEAN, outletList);
		intent.putExtra(SaveService.EXTRA_PDU_BEAN, mPduBean);

		ResultReceiver receiver = new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				super.onReceiveResult(resultCode, resultData);
				mIsLoading = false;
				// A success changes no views here; the displayed values change only when the
				// loader delivers a new row.
				mPullToRefreshLayout.setRefreshComplete();
				switch (resultCode) {
					case 0:
						MyApplication.getInstance().showToast(MyApplication.getInstance().getString(R.string.pdu_fetch_fail));
						break;
					default:
						break;
				}
			}
		};
		intent.putExtra(SaveService.EXTRA_RECEIVER, receiver);
		mContext.startService(intent);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			// The indicator is stopped while hidden, but mIsLoading stays set, so a refresh still
			// running shows the indicator again when the fragment is shown.
			mPullToRefreshLayout.setRefreshComplete();
		}
		else {
			if (mIsLoading) {
				mPullToRefreshLayout.setRefreshing(true);
			}
		}
	}
}
