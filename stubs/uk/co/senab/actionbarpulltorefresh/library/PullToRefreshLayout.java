// Stand-in for the ActionBarPullToRefresh library: a FrameLayout that starts a refresh when
// its content is pulled down from the top, and shows an indeterminate progress bar at the top
// while refreshing.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Handles a pull gesture in both the intercept and touch handlers: a downward move past the touch
 * slop, with a listener set and no visible child able to scroll up, starts a pull. Moving past the
 * scroll-distance share of the height then sets refreshing and calls the listener once. No new
 * pull starts until setRefreshComplete or setRefreshing(false) clears the refreshing state.
 */
public class PullToRefreshLayout extends FrameLayout {

    private final ProgressBar mProgressBar;
    private final int mTouchSlop;

    private Options mOptions = Options.create().build();
    private OnRefreshListener mListener;
    private boolean mRefreshing;

    private float mDownY;
    private boolean mPulling;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Unlike the library, which shows its header and progress bar over the action bar, this
        // stub shows only a plain bar placed inside the layout itself.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachProgressBar();
    }

    /** Adds the progress bar last so it is drawn above the content, pinned to the top. */
    private void attachProgressBar() {
        if (mProgressBar.getParent() == null) {
            addView(mProgressBar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP));
        }
    }

    void setOptions(Options options) {
        mOptions = options;
        attachProgressBar();
    }

    void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
        attachProgressBar();
    }

    public void setRefreshing(boolean refreshing) {
        if (!refreshing) {
            setRefreshComplete();
            return;
        }
        mRefreshing = true;
        attachProgressBar();
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void setRefreshComplete() {
        mRefreshing = false;
        mPulling = false;
        mProgressBar.setVisibility(View.GONE);
    }

    private boolean canPull() {
        return mListener != null && !mRefreshing && isEnabled();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startPullPastSlop(ev.getY() - mDownY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                break;
            default:
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch; keep the gesture so a pull on empty space works too.
                mDownY = ev.getY();
                mPulling = false;
                return canPull();
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                startPullPastSlop(dy);
                if (mPulling && canPull() && dy > mOptions.scrollDistance * getHeight()) {
                    mPulling = false;
                    setRefreshing(true);
                    mListener.onRefreshStarted(this);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                return true;
            default:
                return mPulling;
        }
    }

    /** A downward move past the touch slop, with the content at its top, starts a pull. */
    private void startPullPastSlop(float dy) {
        if (!mPulling && canPull() && dy > mTouchSlop && !contentCanScrollUp()) {
            mPulling = true;
        }
    }

    /** True when any visible content view (or a view inside it) can still scroll up. */
    private boolean contentCanScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mProgressBar && canScrollUp(child)) {
                return true;
            }
        }
        return false;
    }

    private static boolean canScrollUp(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
