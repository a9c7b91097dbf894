/*
 * Shows one PDU's stored details and lets the user refresh, edit or remove it. The PDU passed in
 * the arguments supplies only the id for a cursor loader, and each loaded row replaces mPduBean
 * and is drawn by bindViews. When the loaded row has no serial number, bindViews starts a fetch
 * through SaveService and marks the pull-to-refresh layout busy until a ResultReceiver reports
 * back. Removal goes through RemovePduDialog, which calls removePdu on its target fragment, and
 * removePdu then notifies the host activity.
 */
package com.obrira.pduman.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrira.pduman.MyApplication;
import com.obrira.pduman.R;
import com.obrira.pduman.bean.PduBean;
import com.obrira.pduman.processor.PduProcessor;
import com.obrira.pduman.service.SaveService;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PduDetailFragment extends Fragment implements OnRefreshListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * {@link PduBean} 的数据 key
     */
    public static final String EXTRA_PDU_BEAN = "extra_pdu_bean";


    /**
     * Set in onAttach and cleared in onDetach, so it is only usable while the fragment is
     * attached.
     */
    private Context mContext;
    /**
     * Starts as the argument PDU and is then replaced by each row the loader delivers; it is null
     * when there is nothing to show.
     */
    private PduBean mPduBean;

    private View mRootView;
    private PullToRefreshLayout mPullToRefreshLayout;

    private TextView mName;
    private TextView mIcon;
    private TextView mIp;
    private TextView mCommunity;

    private View mDetail;

    private TextView mSerial;
    private TextView mModel;

    private TextView mNumber;
    private TextView mCurrentLoad;
    private TextView mNearOverload;
    private TextView mOverload;

    /**
     * True from onRefreshStarted until the receiver gets a result, so onHiddenChanged can bring
     * the spinner back if a fetch is still running.
     */
    private boolean mIsLoading;

    /**
     * 当前 Fragment 的实例化方法
     *
     * @return {@link PduDetailFragment}
     */
    public static PduDetailFragment newInstance() {

        // Without the bean argument, mPduBean stays null, so onActivityCreated starts no loader
        // until onPduChange supplies a PDU.
        final PduDetailFragment fragment = new PduDetailFragment();

        final Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * 同 {@link #newInstance()} 重载方法，传入需要的数据
     *
     * @param pdu {@link PduBean}
     * @return {@link PduDetailFragment}
     */
    public static PduDetailFragment newInstance(PduBean pdu) {

        final PduDetailFragment fragment = new PduDetailFragment();

        final Bundle args = new Bundle();
        args.putParcelable(EXTRA_PDU_BEAN, pdu);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mContext = activity;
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

        // Reading the bean from the arguments rather than a field means it comes back when the
        // framework recreates the fragment.
        mPduBean = getArguments().getParcelable(EXTRA_PDU_BEAN);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null container means the fragment has no place in the layout, so it drops its menu
        // items.
        if (container == null) {
            setHasOptionsMenu(false);
        }

        mRootView = inflater.inflate(R.layout.fragment_pdu_detail, container, false);

        mPullToRefreshLayout = (PullToRefreshLayout) mRootView.findViewById(R.id.ptr_layout);

        // The whole content can be pulled, and a pull of 40% of the layout's height triggers
        // onRefreshStarted on this fragment.
        ActionBarPullToRefresh.from(getActivity())
                .options(Options.create()
                        .scrollDistance(.4f)
                        .build())
                .allChildrenArePullable()
                .listener(this)
                .setup(mPullToRefreshLayout);


        mName = (TextView) mRootView.findViewById(R.id.tv_pdu_name);
        mIcon = (TextView) mRootView.findViewById(R.id.tv_pdu_icon);
        mIp = (TextView) mRootView.findViewById(R.id.tv_pdu_ip);
        mCommunity = (TextView) mRootView.findViewById(R.id.tv_pdu_community);

        mDetail = mRootView.findViewById(R.id.pdu_detail);

        mSerial = (TextView) mRootView.findViewById(R.id.tv_pdu_serial);
        mModel = (TextView) mRootView.findViewById(R.id.tv_pdu_model);

        mNumber = (TextView) mRootView.findViewById(R.id.tv_pdu_outlet_number);
        mCurrentLoad = (TextView) mRootView.findViewById(R.id.tv_pdu_outlet_current_load);
        mNearOverload = (TextView) mRootView.findViewById(R.id.tv_pdu_outlet_near_overload);
        mOverload = (TextView) mRootView.findViewById(R.id.tv_pdu_outlet_overload);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateLoader reads mPduBean's id, so the loader is only started once a PDU is known.
        if (mPduBean != null) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new PduProcessor(mContext).getCursorLoader(mPduBean.getId());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only the first row is used; an empty or null cursor leaves the current views as they
        // are.
        if (data != null && data.getCount() > 0) {
            data.moveToFirst();

            mPduBean = new PduProcessor(mContext).fromCursor(data);

            bindViews();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // A null bean makes bindViews hide the whole root view.
        mPduBean = null;

        bindViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.pdu_detail, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_edit:
                // The edit screen gets the latest loaded bean under the same key this fragment
                // reads.
                final Intent intent = new Intent(mContext, AddPduActivity.class);
                intent.putExtra(EXTRA_PDU_BEAN, mPduBean);
                startActivity(intent);
                break;

            case R.id.action_remove:
                RemovePduDialog removePduDialog = new RemovePduDialog();
                // The target fragment lets the dialog's OK button reach removePdu on this
                // instance.
                removePduDialog.setTargetFragment(PduDetailFragment.this, 0);
                removePduDialog.show(getFragmentManager(), null);
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Used by the dual-pane host; restarting the loader throws away the old cursor and loads the
     * new PDU's row.
     */
    public void onPduChange(PduBean pdu) {
        mPduBean = pdu;

        getLoaderManager().restartLoader(0, null, this);
    }

    private void bindViews() {
        if (mPduBean != null) {
            mRootView.setVisibility(View.VISIBLE);

            mIcon.setText("" + mPduBean.getName().charAt(0));
            mIcon.setBackgroundColor(mPduBean.getColor());

            mName.setText(mPduBean.getName());
            mIp.setText(mPduBean.getIp());
            mCommunity.setText(mPduBean.getCommunity());

            // An empty serial number is treated as details not yet fetched: the detail block is
            // hidden and a fetch starts right away with the spinner showing.
            if (TextUtils.isEmpty(mPduBean.getSerialNumber())) {
                mDetail.setVisibility(View.INVISIBLE);

                mPullToRefreshLayout.setRefreshing(true);

                onRefreshStarted(null);
            } else {
                mDetail.setVisibility(View.VISIBLE);

                mSerial.setText(mPduBean.getSerialNumber());
                mModel.setText(mPduBean.getModelNumber());

                mNumber.setText("" + mPduBean.getOutletNumber());
                // The stored load is in tenths of an amp; the cast to double keeps the fraction,
                // so a value of 35 shows as "3.5 amps" instead of "3 amps".
                mCurrentLoad.setText((double) mPduBean.getCurrentLoad() / 10 + " amps");
                mNearOverload.setText(mPduBean.getNearOverLoad() + " amps");
                mOverload.setText(mPduBean.getOverLoad() + " amps");
            }
        } else {
            mRootView.setVisibility(View.GONE);
        }
    }

    public void removePdu() {
        final Intent intent = new Intent(getActivity(), SaveService.class);
        intent.setAction(SaveService.ACTION_REMOVE_PDU);
        intent.putExtra(EXTRA_PDU_BEAN, mPduBean);
        getActivity().startService(intent);

        ((OnItemRemovedListener) mContext).onItemRemoved();
    }

    @Override
    public void onRefreshStarted(View view) {

        mIsLoading = true;

        final Intent intent = new Intent(mContext, SaveService.class);
        intent.setAction(SaveService.ACTION_FETCH_PDU);
        intent.putExtra(EXTRA_PDU_BEAN, mPduBean);

        // The Handler is created on the thread that calls onRefreshStarted, which is the UI thread
        // here, so onReceiveResult can safely update the layout.
        final ResultReceiver receiver = new ResultReceiver(new Handler()) {


            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);

                mIsLoading = false;
                mPullToRefreshLayout.setRefreshComplete();

                // Only result code 0 is reported, as a toast; any other code just ends the
                // spinner.
                switch (resultCode) {
                    // 0: fetch failed
                    case 0: {
                        MyApplication.getInstance().showToast(MyApplication.getInstance().getString(R.string.pdu_fetch_fail));

                        break;
                    }
                    default: {
                        break;
                    }
                }

            }

        };

        intent.putExtra(SaveService.EXTRA_RECEIVER, receiver);

        mContext.startService(intent);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The spinner is stopped while the fragment is hidden and shown again on return only if
        // the fetch has not reported yet.
        if (hidden) {
            mPullToRefreshLayout.setRefreshComplete();
        } else {
            if (mIsLoading) {
                mPullToRefreshLayout.setRefreshing(true);
            }

        }

    }

    public interface OnItemRemovedListener {
        public void onItemRemoved();
    }

    /**
     * It is public and static so the framework can rebuild the dialog after a configuration
     * change; the Cancel button has no listener and only dismisses.
     */
    public static class RemovePduDialog extends DialogFragment {

        private AlertDialog mDialog;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.pdu_remove));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    PduDetailFragment pduDetailFragment = (PduDetailFragment) getTargetFragment();
                    pduDetailFragment.removePdu();

                }
            });
            builder.setNegativeButton(R.string.cancel, null);

            mDialog = builder.create();

            return mDialog;
        }
    }

}
