/*
 * Hosts a PduDetailFragment for the PDU passed in the launching intent, in portrait only. On first
 * creation it adds the fragment; after recreation it takes back the one the fragment manager
 * restored. onNewIntent swaps the PDU and forwards it to that fragment, and the Up button or an
 * item removal finish the activity.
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
import com.obrira.pduman.bean.PduBean;
import com.google.analytics.tracking.android.EasyTracker;

public class PduDetailActivity extends FragmentActivity implements PduDetailFragment.OnItemRemovedListener {
    /**
     * Intent extra key holding the PduBean parcelable.
     */
    public static final String EXTRA_PDU_BEAN = "extra_pdu_bean";
    private PduDetailFragment mPduDetailFragment;
    private PduBean mPduBean;
    @Override
    protected void onStart() {
        super.onStart();
        // Analytics activity tracking is paired in onStart and onStop.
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
        setContentView(R.layout.activity_pdu_detail);
        // In landscape it closes at once with the orientation-change result code and creates no
        // fragment.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            setResult(PduListActivity.RESULT_CODE_ORIENTATION_CHANGE);
            finish();
        }
        else{
            ActionBar actionBar = getActionBar();
            if(actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
            mPduBean = getIntent().getParcelableExtra(EXTRA_PDU_BEAN);
            // Adding only on first creation stops a second fragment being stacked on top of the
            // restored one.
            if(savedInstanceState == null) {
                mPduDetailFragment = PduDetailFragment.newInstance(mPduBean);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_pdu_detail, mPduDetailFragment).commit();
            }
            else {
                mPduDetailFragment = (PduDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_pdu_detail);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the menu though no items are inflated here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                isHandled = true;
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
    }

    public PduBean getPduBean(){
        return mPduBean;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent still returns the first intent; getPduBean returns
        // the new PDU through mPduBean.
        mPduBean = intent.getParcelableExtra(EXTRA_PDU_BEAN);
        mPduDetailFragment.onPduChange(mPduBean);
    }

    @Override
    public void onItemRemoved() {
        // Removing the shown item leaves nothing to display, so the screen closes.
        finish();
    }
}
