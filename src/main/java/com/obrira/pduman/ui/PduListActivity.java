/*
 * Hosts the PDU list and, when the layout has a detail container, a detail pane beside it. Whether
 * two panes are shown follows from the inflated layout alone. A selected PDU goes to the detail
 * fragment in two-pane mode, or opens PduDetailActivity for a result otherwise. The activity also
 * reports its start and stop to the analytics tracker.
 */
package com.obrira.pduman.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.obrira.pduman.R;
import com.obrira.pduman.bean.PduBean;
import com.obrira.pduman.toolbox.debug.Log;
import com.google.analytics.tracking.android.EasyTracker;

public class PduListActivity extends FragmentActivity implements PduListFragment.OnItemSelectedListener, PduDetailFragment.OnItemRemovedListener {

    private PduDetailFragment mPduDetailFragment;
    private PduListFragment mPduListFragment;

    /**
     * True only when the inflated layout has the detail container, for example a wide-screen
     * layout.
     */
    private boolean mIsDualPane;

    /**
     * Result code from the detail screen that keeps the list selection in onActivityResult; any
     * other code clears it.
     */
    public static final int RESULT_CODE_ORIENTATION_CHANGE = 101;
    public static final int REQUEST_CODE = 0;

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
        setContentView(R.layout.activity_pdu_list);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        mIsDualPane = findViewById(R.id.fragment_pdu_detail) != null;

        // On a first launch, both fragments are created. On a restore, the framework has already
        // re-added them, so they are looked up by container id instead.
        if (savedInstanceState == null) {
            mPduListFragment = PduListFragment.newInstance();

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_pdu_list, mPduListFragment)
                    .commit();

            if (mIsDualPane) {
                mPduDetailFragment = PduDetailFragment.newInstance();

                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_pdu_detail, mPduDetailFragment)
                        .commit();
            }

        } else {
            mPduListFragment = (PduListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_pdu_list);

            if (mIsDualPane) {
                mPduDetailFragment = (PduDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_pdu_detail);
                // State saved in single-pane mode holds no detail fragment, so one is added when
                // restoring into a two-pane layout.
                if (mPduDetailFragment == null) {
                    mPduDetailFragment = PduDetailFragment.newInstance();

                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_pdu_detail, mPduDetailFragment)
                            .commit();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The activity adds no items of its own; any menu items come from its fragments, such as
        // the detail fragment's edit and remove actions.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation just closes this screen instead of navigating to a parent
                // activity.
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onItemSelected(PduBean pdu) {
        if (mIsDualPane) {
            mPduDetailFragment.onPduChange(pdu);
        } else {
            final Intent intent = new Intent(this, PduDetailActivity.class);
            intent.putExtra(PduDetailFragment.EXTRA_PDU_BEAN, pdu);
            // SINGLE_TOP reuses PduDetailActivity if it is already on top instead of stacking a
            // second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("requestCode " + requestCode);
        Log.i("resultCode " + resultCode);

        // The request code is not checked. Any result except RESULT_CODE_ORIENTATION_CHANGE,
        // including RESULT_OK (-1) or RESULT_CANCELED (0), clears the list's selected position.
        switch (resultCode) {
            case RESULT_CODE_ORIENTATION_CHANGE:
                break;

            default:
                mPduListFragment.setPosition(ListView.INVALID_POSITION);
                break;
        }

    }

    /**
     * Required by the detail fragment's removePdu, which casts its context to this interface;
     * nothing else happens here.
     */
    @Override
    public void onItemRemoved() {
    }
}
