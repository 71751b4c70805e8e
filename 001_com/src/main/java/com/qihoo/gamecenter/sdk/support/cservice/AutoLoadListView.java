/*
 * A ListView that turns over-scroll drags at either end into load requests for a LoadListener.
 * Touch events record where a drag began and which way it went. Scroll-state changes use that to
 * show the header or footer LoadButton and arm a Runnable; when scrolling settles, the armed
 * Runnable is posted after one second. The inversion flag decides which end maps to onLoadMore and
 * which to onLoadPrevious. updateLoadState lets the caller reset the matching button once a load
 * finishes.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

public final class AutoLoadListView extends ListView implements AbsListView.OnScrollListener {

    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * Y of the last ACTION_DOWN, the origin for every later move offset.
     */
    private float touchStartY = 0;
    /**
     * Sum of (y - touchStartY) over every ACTION_MOVE since the last UP/CANCEL. Only its sign is
     * used: below zero means the finger went up, toward the list end, and above zero means it went
     * down, toward the top.
     */
    private float touchDeltaY = 0;
    private OnScrollListener scrollListener;

    private LoadButton headerButton;
    private LoadButton footerButton;
    /**
     * When inversion is on, this gates loading at the header end. It is false once the caller
     * reports nothing earlier is left.
     */
    private boolean anyEarlierMore = true;
    private boolean inversion = true;

    /**
     * Armed during a drag and posted at the next idle state, then cleared. So each drag posts at
     * most one load per end.
     */
    private Runnable loadMoreRunnable;
    private Runnable loadPreviousRunnable;
    private LoadListener loadListener;
    /**
     * True when the header row (position 0) was visible at ACTION_DOWN. A top load needs the drag
     * to have begun already at the top.
     */
    private boolean touchStartedAtTop = false;
    private Context context;

    public AutoLoadListView(Context context) {
        super(context);
        this.context = context;
        initViews();
        // The view registers itself as the real scroll listener. The overridden
        // setOnScrollListener only stores an outside listener, which gets callbacks forwarded
        // after this class's own handling.
        super.setOnScrollListener(this);
    }

    private void initViews() {
        headerButton = new LoadButton(context, true);
        headerButton.setOnBtnClickListener(new LoadButton.OnLoadButtonClickListener() {
            @Override
            public void onLoadAction(View button, String label) {
                // A tap on the header fires onLoadPrevious directly, but only while its label
                // equals "load_btn_to_load".
                if ("load_btn_to_load".equals(label) && AutoLoadListView.this.loadListener != null) {
                    AutoLoadListView.this.loadListener.onLoadPrevious();
                }
            }
        });
        headerButton.setPadding(0, DisplayUtil.dipToPx(context, 10.0f), 0, 0);
        addHeaderView(headerButton);
        resetHeader();

        footerButton = new LoadButton(context, true);
        footerButton.setPadding(0, 0, 0, DisplayUtil.dipToPx(context, 10.0f));
        // A plain placeholder footer makes the footer count 1. attachFooter adds footerButton only
        // at that count, so it never adds it twice.
        addFooterView(new View(context));
    }

    private boolean isHeaderLoading() {
        return headerButton.tryStartLoading();
    }

    private void resetHeader() {
        headerButton.hideLabel();
    }

    private boolean attachFooter() {
        if (getFooterViewsCount() == 1) {
            addFooterView(footerButton);
            // Returning true only when the button was newly added lets the scroll handler arm
            // loadMoreRunnable once per attach.
            footerButton.tryStartLoading();
            return true;
        }
        return false;
    }

    private void detachFooter(boolean forceRemove) {
        footerButton.hideLabel();
        removeFooterView(footerButton);
    }


    private boolean canLoadMore(boolean previous) {
        // With inversion off, the top end skips the checks and always answers true. Otherwise the
        // list must be longer than the visible rows.
        if (inversion || !previous) {
            Adapter adapter = getAdapter();
            if (adapter == null) {
                return false;
            }
            // For example, first visible 5 and last visible 14 give 10 rows. With 20 adapter
            // entries, 10 < 20 passes.
            int visibleCount = getLastVisiblePosition() - getFirstVisiblePosition() + 1;
            return visibleCount < adapter.getCount() && shouldLoadMore(previous);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                touchStartedAtTop = getFirstVisiblePosition() < 1;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchDeltaY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Every move adds its whole offset from the start, so the value grows faster than
                // the real drag. Only its sign matters.
                touchDeltaY += (event.getY() - touchStartY);
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean shouldLoadMore(boolean previous) {
        // With inversion true: footer (previous=false) gives true, and header (previous=true)
        // gives anyEarlierMore. With inversion false the roles swap.
        return (inversion ^ previous) ? true : anyEarlierMore;
    }

    public void setIsInversion(boolean inversion) {
        this.inversion = inversion;
    }

    public void setAnyEarlierMore(boolean anyEarlierMore) {
        this.anyEarlierMore = anyEarlierMore;
        headerButton.showLabel();
    }

    public void updateLoadState(boolean previous, boolean done) {
        // Same mapping as shouldLoadMore. With inversion true, previous=false resets the footer
        // and previous=true resets the header.
        if (inversion ^ previous) {
            detachFooter(done);
        } else {
            resetHeader();
        }
    }

    public void setOnLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public final void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (this.scrollState == SCROLL_STATE_IDLE) {
            // Settled at the last row with a load armed: the request fires one second later.
            // Otherwise the footer button is taken off.
            if (getLastVisiblePosition() >= getCount() - 1 && loadMoreRunnable != null) {
                postDelayed(loadMoreRunnable, 1000);
            } else {
                detachFooter(false);
            }
            if (getFirstVisiblePosition() < 1 && loadPreviousRunnable != null && touchStartedAtTop) {
                postDelayed(loadPreviousRunnable, 1000);
            } else {
                resetHeader();
            }
            // Clearing both here means an armed load is posted once or dropped, and never reused
            // by a later drag.
            loadMoreRunnable = null;
            loadPreviousRunnable = null;
        } else {
            // The footer load needs three things: the last row reached, enough content with
            // loading allowed, and an upward drag.
            if (getLastVisiblePosition() == getCount() - 1 && canLoadMore(false) && touchDeltaY < 0) {
                if (attachFooter()) {
                    loadMoreRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (AutoLoadListView.this.loadListener != null) {
                                // The footer calls onLoadMore normally and onLoadPrevious when
                                // inversion is off. The header runnable below mirrors this.
                                if (inversion) {
                                    AutoLoadListView.this.loadListener.onLoadMore();
                                } else {
                                    AutoLoadListView.this.loadListener.onLoadPrevious();
                                }
                            }
                        }
                    };
                }
            }
            if (getFirstVisiblePosition() < 1 && canLoadMore(true) && touchDeltaY > 0 && touchStartedAtTop) {
                // Arms the header load only when the header button's tryStartLoading reports true.
                if (isHeaderLoading()) {
                    loadPreviousRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (AutoLoadListView.this.loadListener != null) {
                                if (inversion) {
                                    AutoLoadListView.this.loadListener.onLoadPrevious();
                                } else {
                                    AutoLoadListView.this.loadListener.onLoadMore();
                                }
                            }
                        }
                    };
                }
            }
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }


    public static interface LoadListener {

        void onLoadPrevious();

        void onLoadMore();
    }
}
