/*
 * Hosts the PDU list fragment and the outlet fragment and forwards each PDU picked in the list to
 * the outlet fragment through onPduChange. On first creation it adds both fragments; after
 * recreation the fragment manager has already restored them, so only the outlet fragment's
 * reference is looked up again. The manage menu item opens PduListActivity.
 */
package com.obrira.pduman.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.obrira.pduman.R;
import com.obrira.pduman.bean.PduBean;

/**
 * The launcher: the PDU list beside the outlets of the selected PDU.
 */
public class MainActivity extends FragmentActivity implements PduListFragment.OnItemSelectedListener {

    private OutletFragment mOutletFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            mOutletFragment = OutletFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_pdu_list, PduListFragment.newInstance())
                    .add(R.id.fragment_outlet, mOutletFragment)
                    .commit();
        } else {
            // Without this lookup mOutletFragment would be null after a configuration change, and
            // onItemSelected would fail.
            mOutletFragment = (OutletFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_outlet);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_manage) {
            startActivity(new Intent(this, PduListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(PduBean pdu) {
        mOutletFragment.onPduChange(pdu);
    }
}
