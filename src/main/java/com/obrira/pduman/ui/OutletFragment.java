/*
 * Shows the outlets of one selected PDU in a pull-to-refresh grid, with a current-load banner and
 * a rotating ad pager above it. onPduChange stores the PDU, rebinds the banner, grid and pager,
 * and restarts loader 0, whose cursor feeds OutletsAdapter; an empty cursor starts a fetch through
 * SaveService. Outlet commands from taps, the multi-choice action mode and the options menu all
 * reach setStatus(OutletListBean, int), which sends the PDU, an action code and the outlets to
 * SaveService. Ads come from a Volley GsonRequest, bindAd picks pager visibility from the PDU and
 * ad-list flags, and a Handler runnable turns the pages while the fragment is resumed.
 */
package com.obrira.pduman.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.obrira.pduman.MyApplication;
import com.obrira.pduman.R;
import com.obrira.pduman.bean.AdListBean;
import com.obrira.pduman.bean.OutletBean;
import com.obrira.pduman.bean.OutletListBean;
import com.obrira.pduman.bean.PduBean;
import com.obrira.pduman.processor.OutletProcessor;
import com.obrira.pduman.service.SaveService;
import com.obrira.pduman.toolbox.debug.Log;
import com.obrira.pduman.toolbox.volley.GsonRequest;
import com.obrira.pduman.toolbox.volley.RequestManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class OutletFragment extends Fragment implements OnRefreshListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * PDU being shown, or null when none is selected; bindViews, bindAd, the commands sent to
     * SaveService and the detail screen all read it.
     */
    private PduBean mPduBean;
    private OutletsAdapter mOutletsAdapter;
    private GridView mListView;
    private TextView mLoad;
    private TextView mError;
    /**
     * Short status labels indexed by outlet status minus one, so status 1 uses element 0.
     */
    private String[] mStatusArray;
    private PullToRefreshLayout mPullToRefreshLayout;
    private Context mContext;
    /**
     * True from onRefreshStarted until the service replies, so onHiddenChanged can bring back the
     * refreshing indicator when the fragment is shown again.
     */
    private boolean mIsLoading;
    private ViewPager mAdPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Main-thread handler that posts slideAd in onResume and drops it in onPause.
     */
    private Handler mHandler;
    private View mRootView;
    /**
     * Arguments stay empty; the PDU arrives later through onPduChange.
     */
    public static OutletFragment newInstance() {
        OutletFragment fragment = new OutletFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The context, handler, adapter and status labels are set here because onViewCreated
        // attaches the adapter and later callbacks start services through mContext.
        mContext = activity;
        mHandler = new Handler();
        mOutletsAdapter = new OutletsAdapter(activity);
        mStatusArray = getResources().getStringArray(R.array.outlet_status_short);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // setStatus, onRefreshStarted and the adapter read mContext, so they must run while the
        // fragment is attached.
        mContext = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The retained instance keeps mPduBean and mAdListBean across configuration changes. When
        // savedInstanceState is non-null, onActivityCreated binds the new views to the PDU held
        // and asks for the ads again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_outlet, container, false);
        mLoad = (TextView) mRootView.findViewById(R.id.tv_pdu_current_load);
        mListView = (GridView) mRootView.findViewById(R.id.list_outlet);
        mError = (TextView) mRootView.findViewById(R.id.error);
        mPullToRefreshLayout = (PullToRefreshLayout) mRootView.findViewById(R.id.ptr_layout);
        // A pull over any child view calls onRefreshStarted, with the pull distance option set to
        // 0.4.
        ActionBarPullToRefresh.from(getActivity())
                .options(Options.create().scrollDistance(0.4f).build())
                .allChildrenArePullable()
                .listener(this)
                .setup(mPullToRefreshLayout);
        mAdPager = (ViewPager) mRootView.findViewById(R.id.ad_pager);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        mListView.setAdapter(mOutletsAdapter);
        // A long press opens an action mode in which checked rows build up until a menu action or
        // dismissal ends it.
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener(){
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.outlet_context, menu);
                return true;
            }
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                OutletListBean outletListBean = new OutletListBean();
                ArrayList<OutletBean> outlets = new ArrayList<>();
                // Every adapter position is tested; SparseBooleanArray.get gives false for
                // positions never checked. With rows 0 and 2 checked out of 4, the list holds the
                // outlets at 0 and 2.
                SparseBooleanArray array = mListView.getCheckedItemPositions();
                for(int i = 0; i < mOutletsAdapter.getCount(); i++){
                    if(array.get(i)){
                        OutletBean outlet = mOutletsAdapter.getItem(i);
                        outlets.add(outlet);
                    }
                }
                outletListBean.setOutlets(outlets);
                // Same action codes as the options menu: 1 on, 2 off, 3 reboot, 4 delayed on, 5
                // delayed off, 6 delayed reboot; -1 marks an unknown item.
                int action = -1;
                switch(item.getItemId()){
                    case R.id.action_on:
                        action = 1;
                        break;
                    case R.id.action_off:
                        action = 2;
                        break;
                    case R.id.action_reboot:
                        action = 3;
                        break;
                    case R.id.action_delayed_on:
                        action = 4;
                        break;
                    case R.id.action_all_delayed_off:
                        action = 5;
                        break;
                    case R.id.action_all_delayed_reboot:
                        action = 6;
                        break;
                }
                // The outlets were collected before this, so ending the mode and its selection
                // does not change what is sent; an unknown item still closes the mode and returns
                // false.
                mode.finish();
                if(action == -1) return false;
                else {
                    setStatus(outletListBean, action);
                    return true;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The title is recounted over all positions on each change rather than adjusted by
                // one; three checked rows give the title "3".
                SparseBooleanArray array = mListView.getCheckedItemPositions();
                int num = 0;
                for(int i = 0; i < mOutletsAdapter.getCount(); i++){
                    if(array.get(i)) num ++;
                }
                mode.setTitle("" + num);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Taps on an offline PDU only show a toast and send nothing.
                if(!mPduBean.isOnline()){
                    MyApplication.getInstance().showToast(getString(R.string.pdu_offline));
                    return;
                }
                OutletBean outlet = mOutletsAdapter.getItem(position);
                // Tapping toggles: on (1) -> off (2), off (2) -> on (1)
                switch(outlet.getStatus()){
                    case 1:
                        setStatus(outlet, 2);
                        break;
                    case 2:
                        setStatus(outlet, 1);
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On first creation no PDU is chosen yet, so the select prompt is shown until a host calls
        // onPduChange.
        if(savedInstanceState == null) {
            onPduChange(null);
            fetchAd();
        }
        // Restored with new views: bind them to the PDU this instance holds, and give the new
        // pager its ads.
        else {
            onPduChange(mPduBean);
            fetchAd();
        }
    }

    /**
     * Both callbacks replace the pager adapter and rerun bindAd. On error the adapter gets null
     * ads and falls back to its three local images. The request is tagged with this fragment so
     * onDestroy can cancel it.
     */
    public void fetchAd(){
        Response.Listener<AdListBean> listener = new Response.Listener<AdListBean>() {
            @Override
            public void onResponse(AdListBean response) {
                Log.e(new Gson().toJson(response));
                // Stored before bindAd so its on and force flags take effect at once.
                mAdListBean = response;
                mPagerAdapter = new AdPagerAdapter(getChildFragmentManager(), response.getAds());
                mAdPager.setAdapter(mPagerAdapter);
                bindAd();

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(error.getMessage());
                mPagerAdapter = new AdPagerAdapter(getChildFragmentManager(), null);
                mAdPager.setAdapter(mPagerAdapter);
                bindAd();
            }
        };

        GsonRequest<AdListBean> req = new GsonRequest<>(
                getString(R.string.ad_api_url),
                AdListBean.class,
                new Gson(),
                listener,
                errorListener);

        RequestManager.addRequest(req, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the callback here and posting it once in onResume means each resume starts a
        // single rotation chain.
        mHandler.removeCallbacks(slideAd);
    }

    private Runnable slideAd = new Runnable() {
        @Override
        public void run() {
            // Rotates every 10 000 ms and wraps around. With 3 pages, items go 0 → 1 → 2 → 0. If
            // no adapter is set yet, or the server sent no ads, the runnable does not reschedule
            // itself, so rotation waits for the next onResume.
            if (mAdPager.getAdapter() != null && mPagerAdapter.getCount() > 0) {
                mAdPager.setCurrentItem((mAdPager.getCurrentItem() + 1) % mPagerAdapter.getCount());
                mHandler.postDelayed(this, 10000);
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        mHandler.postDelayed(slideAd, 10000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels Volley requests tagged with this fragment, including the ad request; as the
        // instance is retained, this runs when the fragment is really destroyed, not on rotation.
        RequestManager.cancelAll(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The query follows mPduBean because bindViews calls restartLoader on every PDU change.
        return new OutletProcessor(mContext).getCursorLoader(mPduBean);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        mOutletsAdapter.swapCursor(cursor);
        // A cursor with no rows means no outlets are stored yet, so the indicator is shown and a
        // fetch starts as if the user had pulled; a null cursor starts nothing.
        if(cursor != null && cursor.getCount() <= 0){
            mPullToRefreshLayout.setRefreshing(true);
            onRefreshStarted(null);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's cursor when the loader resets, such as after destroyLoader in
        // bindViews.
        mOutletsAdapter.swapCursor(null);
    }

    /**
     * Public entry for hosts and for onActivityCreated; null is accepted and shows the select
     * prompt.
     */
    public void onPduChange(PduBean pduBean){
        mPduBean = pduBean;
        bindViews();
        bindAd();
    }

    private void bindViews(){
        if(mPduBean != null){
            mListView.setVisibility(View.VISIBLE);
            mError.setVisibility(View.GONE);
            mLoad.setVisibility(View.VISIBLE);
            // Current load is kept in tenths of an amp while the limits are in amps, hence the
            // factor of 10. Load 123 reads "12.3 amps"; with overLoad 16 and nearOverLoad 12, 160
            // or more is overload and 120 to 159 is near overload.
            mLoad.setText(mPduBean.getCurrentLoad() / 10.0 + " amps");
            if(mPduBean.getCurrentLoad() >= mPduBean.getOverLoad() * 10) mLoad.setBackgroundResource(R.color.overload);
            else if(mPduBean.getCurrentLoad() >= mPduBean.getNearOverLoad() * 10) mLoad.setBackgroundResource(R.color.near_overload);
            else mLoad.setBackgroundResource(R.color.current_load);
            // Offline state replaces the load text and colour chosen above.
            if(!mPduBean.isOnline()) {
                mLoad.setText(getString(R.string.pdu_offline));
                mLoad.setBackgroundResource(R.color.grey);
            }
            // restartLoader drops the old loader so the new query uses the new PDU.
            getLoaderManager().restartLoader(0, null, this);
        }
        else {
            mAdPager.setVisibility(View.VISIBLE);
            mLoad.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mError.setVisibility(View.VISIBLE);
            mError.setText(getString(R.string.pdu_select));
            // Destroying loader 0 calls onLoaderReset, which empties the grid's adapter.
            getLoaderManager().destroyLoader(0);
        }
    }

    /**
     * Last ad response, null until fetchAd succeeds; kept across rotation with the retained
     * instance.
     */
    private AdListBean mAdListBean;

    /**
     * No PDU shows the pager. With a PDU and no ad list, a checked PDU hides it. With an ad list
     * that is off it is hidden; when on, a checked PDU hides it unless the list is forced.
     */
    private void bindAd(){
        if(mPduBean != null){
            if(mAdListBean == null) {
                //bind view according to pdu bean
                if (mPduBean.isChecked()) {
                    mAdPager.setVisibility(View.GONE);
                } else {
                    mAdPager.setVisibility(View.VISIBLE);
                }
            }
            else {
                if(mAdListBean.isOn()){
                    if(mPduBean.isChecked() && !mAdListBean.isForce()){
                        mAdPager.setVisibility(View.GONE);
                    }
                    else{
                        mAdPager.setVisibility(View.VISIBLE);
                    }

                }
                else mAdPager.setVisibility(View.GONE);

            }
        }
        else {
            mAdPager.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.outlet_list, menu);
    }

    /**
     * Each option sends its action code (1 to 6, as in the action mode) for every row in the
     * adapter.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        switch(item.getItemId()){
            case R.id.action_all_on:
                setAllStatus(1);
                break;
            case R.id.action_all_off:
                setAllStatus(2);
                break;
            case R.id.action_all_reboot:
                setAllStatus(3);
                break;
            case R.id.action_all_delayed_on:
                setAllStatus(4);
                break;
            case R.id.action_all_delayed_off:
                setAllStatus(5);
                break;
            case R.id.action_all_delayed_reboot:
                setAllStatus(6);
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }

        return isHandled;
    }

    /**
     * Wraps a single outlet in a one-element list so single and bulk commands share one path.
     */
    public void setStatus(OutletBean outlet, int action){
        ArrayList<OutletBean> outlets = new ArrayList<>();
        outlets.add(outlet);
        OutletListBean outletList = new OutletListBean();
        outletList.setOutlets(outlets);
        setStatus(outletList, action);
    }

    /**
     * Sends the PDU, action code, outlets and a ResultReceiver to SaveService. The receiver's
     * Handler is created on the calling thread, so replies run there; only RESULT_CANCELED gets a
     * toast and other codes are ignored.
     */
    public void setStatus(OutletListBean outlets, int action){
        Intent intent = new Intent(mContext, SaveService.class);
        intent.setAction(SaveService.ACTION_SET_OUTLET_STATUS);
        intent.putExtra(SaveService.EXTRA_PDU_BEAN, mPduBean);
        intent.putExtra(SaveService.EXTRA_OUTLET_ACTION, action);
        intent.putExtra(SaveService.EXTRA_OUTLET_LIST_BEAN, outlets);

        ResultReceiver receiver = new ResultReceiver(new Handler()){
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                switch(resultCode){
                    case Activity.RESULT_CANCELED:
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

    /**
     * Takes every row now in the adapter, checked or not; with no cursor getCount is 0 and an
     * empty list is sent.
     */
    public void setAllStatus(int action){
        ArrayList<OutletBean> outlets = new ArrayList<>();
        for(int i = 0; i < mOutletsAdapter.getCount(); i++){
            outlets.add(mOutletsAdapter.getItem(i));
        }
        OutletListBean outletListBean = new OutletListBean();
        outletListBean.setOutlets(outlets);
        setStatus(outletListBean, action);

    }

    @Override
    public void onRefreshStarted(View view) {
        // Set before starting the service and cleared in the receiver whatever the result code.
        mIsLoading = true;
        Intent intent = new Intent(mContext, SaveService.class);
        intent.setAction(SaveService.ACTION_FETCH_OUTLET);
        intent.putExtra(SaveService.EXTRA_PDU_BEAN, mPduBean);
        ResultReceiver receiver = new ResultReceiver(new Handler()){
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                mIsLoading = false;
                // The indicator stops on success and failure alike; only failure adds a toast.
                mPullToRefreshLayout.setRefreshComplete();
                switch(resultCode){
                    case Activity.RESULT_CANCELED:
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
        // Hiding stops the indicator; showing again restarts it only if a fetch is still pending.
        if(hidden) mPullToRefreshLayout.setRefreshComplete();
        else if(mIsLoading) mPullToRefreshLayout.setRefreshing(true);
    }

    private class OutletsAdapter extends CursorAdapter{
        private LayoutInflater mLayoutInflater;

        public OutletsAdapter(Context context) {
            // Starts with no cursor and no flags, so rows come only from swapCursor in the loader
            // callbacks.
            super(context, null, 0);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public OutletBean getItem(int position) {
            // Moves the adapter's own cursor and builds a new OutletBean on each call.
            getCursor().moveToPosition(position);
            return new OutletProcessor(mContext).fromCursor(getCursor());
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return mLayoutInflater.inflate(R.layout.list_item_oulet, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The ViewHolder is kept in the view's tag so recycled rows skip the findViewById
            // calls.
            ViewHolder holder = (ViewHolder) view.getTag();
            if(holder == null){
                holder = new ViewHolder();
                holder.number = (TextView) view.findViewById(R.id.tv_outlet_number);
                holder.name = (TextView) view.findViewById(R.id.tv_outlet_name);
                holder.status = (TextView) view.findViewById(R.id.tv_outlet_status);
                holder.details = (ImageButton) view.findViewById(R.id.ib_outlet_details);
                view.setTag(holder);
            }
            // Final so the details listener captures this row's outlet; a new listener is set on
            // every bind, so a recycled row opens its current outlet.
            final OutletBean outlet = new OutletProcessor(mContext).fromCursor(cursor);
            holder.number.setText(outlet.getNumber() + "");
            // The number cell takes the PDU's colour.
            holder.number.setBackgroundColor(mPduBean.getColor());
            holder.name.setText(outlet.getName());
            // Status 1 gets the power-on colour and any other status the power-off colour.
            holder.status.setText(mStatusArray[outlet.getStatus() - 1]);
            switch(outlet.getStatus()){
                case 1:
                    holder.status.setBackgroundResource(R.color.power_on);
                    break;
                default:
                    holder.status.setBackgroundResource(R.color.power_off);
            }
            holder.details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, OutletDetailActivity.class);
                    intent.putExtra(OutletDetailActivity.EXTRA_OUTLET_BEAN, outlet);
                    intent.putExtra(OutletDetailActivity.EXTRA_PDU_BEAN, mPduBean);
                    startActivity(intent);
                }
            });
        }

        private class ViewHolder{
            TextView number;
            TextView name;
            TextView status;
            ImageButton details;
        }
    }

    private class AdPagerAdapter extends FragmentPagerAdapter {

        /**
         * Server ads, or null when the request failed; null switches the adapter to the local
         * images.
         */
        List<AdListBean.AdBean> ads;
        /**
         * Local images are cycled by position modulo 3, so position 4 uses index 1.
         */
        int[] localAds = {R.drawable.ad_a, R.drawable.ad_b, R.drawable.ad_c};

        public AdPagerAdapter(FragmentManager fm, List<AdListBean.AdBean> ads) {
            super(fm);
            this.ads = ads;
        }

        @Override
        public Fragment getItem(int position) {
            // With server ads, each page also gets a local image, which AdFragment passes to the
            // image listener along with the remote image.
            return ads != null ? AdFragment.newInstance(ads.get(position), localAds[position % localAds.length]) : AdFragment.newInstance(localAds[position % localAds.length]);
        }

        @Override
        public int getCount() {
            // Page count follows the server list when present, else the three local images.
            return ads != null ? ads.size() : localAds.length;
        }
    }
    /**
     * Static, so the framework can recreate it; all of its state comes from the "ad" and "id"
     * arguments.
     */
    public static class AdFragment extends Fragment {

        private AdListBean.AdBean ad;
        private View mRootView;
        private ImageView mAd;
        private int localAd;

        /**
         * id is a drawable resource shown locally with the ad or in its place.
         */
        public static AdFragment newInstance(AdListBean.AdBean ad, int id) {
            AdFragment fragment = new AdFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("ad", ad);
            bundle.putInt("id", id);
            fragment.setArguments(bundle);
            return fragment;
        }

        public static AdFragment newInstance(int id){
            AdFragment fragment = new AdFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("id", id);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Null when built with the id-only factory, which sends onViewCreated down the
            // local-image branch.
            ad = getArguments().getParcelable("ad");
            localAd = getArguments().getInt("id");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mRootView = inflater.inflate(R.layout.fragment_ad, null, false);
            mAd = (ImageView) mRootView.findViewById(R.id.ad);
            return mRootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if(ad != null) {
                // The image URL is the ad API base string followed by the ad's img value, and the
                // local drawable goes to the listener.
                ImageLoader.ImageListener imageListener = RequestManager.getImageListener(mAd, getResources().getDrawable(localAd));
                RequestManager.getImageLoader().get(getString(R.string.ad_api_url) + ad.getImg(), imageListener,
                        mAd.getWidth(), mAd.getHeight());
                mAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each click is logged as a "click_ad" analytics event labelled with the
                        // ad URL, then the URL opens with ACTION_VIEW.
                        EasyTracker easyTracker = EasyTracker.getInstance(MyApplication.getInstance());
                        easyTracker.send(MapBuilder.createEvent("ui_action", "click_ad", ad.getUrl(),null).build());
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getUrl())));
                    }
                });
            }
            else {
                mAd.setImageResource(localAd);
                mAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EasyTracker easyTracker = EasyTracker.getInstance(MyApplication.getInstance());
                        // Local ads log and open the URL held in the espeed_url string resource.
                        easyTracker.send(MapBuilder.createEvent("ui_action", "click_ad", getString(R.string.espeed_url),null).build());
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.espeed_url))));
                    }
                });
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

        }
    }
}
