/*
 * Holds one outlet's detail screen on phones in portrait. It forwards the PDU and outlet beans
 * from its intent to an OutletDetailFragment, and it closes itself at once in landscape so the
 * caller can show the details another way. A new intent swaps the shown outlet in the existing
 * fragment, and the removal callback ends the activity.
 */
package com.obrira.pduman.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.obrira.pduman.R;
import com.obrira.pduman.bean.OutletBean;
import com.obrira.pduman.bean.PduBean;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Implements the removal listener declared by PduDetailFragment, so that fragment's removal event
 * can close this screen.
 */
public class OutletDetailActivity extends FragmentActivity implements PduDetailFragment.OnItemRemovedListener {

	public static final String				EXTRA_OUTLET_BEAN	= "extra_outlet_bean";
	public static final String				EXTRA_PDU_BEAN		= "extra_pdu_bean";

	private OutletBean						mOutletBean;
	private PduBean							mPduBean;
	private OutletDetailFragment			mOutletDetailFragment;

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
		setContentView(R.layout.activity_outlet_detail);
		// Checked before any view setup, so in landscape no action bar setup is done and no
		// fragment is created.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Tells the caller this activity closed because of landscape orientation.
			setResult(PduListActivity.RESULT_CODE_ORIENTATION_CHANGE);
			finish();
		}
		else {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeButtonEnabled(true);
			}

			mOutletBean = getIntent().getParcelableExtra(EXTRA_OUTLET_BEAN);
			mPduBean = getIntent().getParcelableExtra(EXTRA_PDU_BEAN);

			// After recreation the fragment manager restores the fragment itself, so it is only
			// looked up; adding it again would stack a second copy in the container.
			if (savedInstanceState == null) {
				mOutletDetailFragment = OutletDetailFragment.newInstance(mPduBean, mOutletBean);
				getSupportFragmentManager().beginTransaction().add(R.id.fragment_outlet_detail, mOutletDetailFragment).commit();
			}
			else {
				mOutletDetailFragment = (OutletDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_outlet_detail);
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items itself; the menu items come from the fragment, and returning true lets the
		// menu show.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				consumed = true;
				break;
			default:
				consumed = super.onOptionsItemSelected(item);
				break;
		}
		return consumed;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		mOutletBean = intent.getParcelableExtra(EXTRA_OUTLET_BEAN);
		// Passes the outlet from the new intent to the existing fragment, which reloads it instead
		// of the screen being rebuilt.
		mOutletDetailFragment.onOutletChange(mOutletBean);
	}

	@Override
	public void onItemRemoved() {
		finish();
	}
}
