/*
 * Shows horizontally paged AppsPageLayout pages, with an inflated search item on logical page 0,
 * and opens the Google search app when the user overscrolls past the start edge. The first measure
 * fixes one 1x1 page at the view's size and invalidates page data; syncPages then rebuilds the
 * pages and places the search item. During a drag, onScrollOffset records the start-edge
 * overscroll and onScrollChanged arms searchPending once it passes 0.66. onScrollSettled turns a
 * pending search into a delayed message, and its handler calls launchPackage. Page order is
 * reversed: logical page 0 is the last child.
 */
package com.ixsavan.android.kitkat.launcher3.qsb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.p;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixsavan.android.kitkat.launcher3.AppUtils;
import com.ixsavan.android.kitkat.launcher3.CellLayout;
import com.ixsavan.android.kitkat.launcher3.DragSource;
import com.ixsavan.android.kitkat.launcher3.Launcher;
import com.ixsavan.android.kitkat.launcher3.R;
import com.ixsavan.android.kitkat.launcher3.ShortcutSupport;
import com.ixsavan.android.kitkat.launcher3.allapps.legacy.AppsPageLayout;
import com.ixsavan.android.kitkat.launcher3.allapps.legacy.LegacyPageIndicator;
import com.ixsavan.android.kitkat.launcher3.allapps.legacy.LegacyPagedView;

public class SuperGPagedView extends LegacyPagedView implements View.OnClickListener, DragSource {
    private Launcher launcher;
    private Drawable searchButtonBackground;
    private Drawable searchBarBackground;
    private Context context;
    private final LayoutInflater mInflater;
    private int pageCount = 1;
    float overScrollProgress = 0.0f;
    protected boolean searchPending;
    private int pageWidth;
    private int pageHeight;
    /**
     * Bound to the main looper. The message content is ignored: every message launches the search
     * package, and failures are only printed.
     */
    private Handler launchHandler = new Handler(Looper.getMainLooper()) {
        @Override // android.os.Handler
        public final void handleMessage(Message message) {
            try {
                SuperGPagedView.this.launchPackage("com.google.android.googlequicksearchbox");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    };
    private View searchItem;

    public SuperGPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        // updatePageAlphas changes page alpha only while this flag is true, so otherwise pages
        // keep full opacity.
        this.fadeInAdjacentPages = false;
        if (p.d(this) == 0) {
            p.a(this, 1);
        }
    }

    @Override
    protected final int getReversedIndex(int index) {
        // Maps a logical page index to a child index in reverse; with 3 children, index 0 maps to
        // child 2 and index 2 to child 0.
        return getChildCount() - index - 1;
    }

    @Override // com.ixsavan.android.kitkat.launcher3.allapps.legacy.LegacyPagedView
    public final View getPageAt(int index) {
        return getChildAt(getReversedIndex(index));
    }

    @Override // com.ixsavan.android.kitkat.launcher3.allapps.legacy.LegacyPagedView
    protected final void onScrollChanged(int l) {
        super.onScrollChanged(l);
        boolean rtl = ShortcutSupport.isRtl(getResources());
        if (this.overScrollX < 0) {
            // In right-to-left layouts the start edge is the last child; otherwise it is the
            // first.
            int scrollingIndex = rtl ? getChildCount() - 1 : 0;
            CellLayout scrolledPage = (CellLayout) getChildAt(scrollingIndex);
            // overScrollProgress may be negative, so its magnitude is compared; for example, 0.7
            // passes the 0.66 threshold below and 0.5 does not.
            float r = Math.abs(this.overScrollProgress);
            boolean drawSearch = true;
            if (this.overScrollX >= 0) {
                drawSearch = false;
            }
            // Pulling far enough past the first page opens the search app once scrolling settles.
            if (drawSearch && r > 0.66f) {
                this.searchPending = true;
            }
            // Redraws the edge page so it reflects the new overscroll amount.
            scrolledPage.invalidate();
            updatePageAlphas(l);
        } else {
            // Without a start-edge overscroll, alphas are computed against scroll 0 instead of the
            // current position.
            updatePageAlphas(0);
        }
        updateLayerTypes();
    }

    @Override // com.ixsavan.android.kitkat.launcher3.allapps.legacy.LegacyPagedView
    protected final void onScrollReset() {
        super.onScrollReset();
        this.pageMoving = false;
    }

    @Override // com.ixsavan.android.kitkat.launcher3.allapps.legacy.LegacyPagedView
    protected final void onScrollStart() {
        super.onScrollStart();
        // Every page draws while scrolling; onLauncherTransitionEnd resets this flag.
        this.forceDrawAllPages = true;
    }

    @Override // com.ixsavan.android.kitkat.launcher3.allapps.legacy.LegacyPagedView
    protected final void onScrollOffset(float offset) {
        // Only an overscroll at the start (offset at or below 0) feeds overScrollProgress.
        // Overscrolling at the far end forces it to 0, so that end can never arm the search.
        boolean atStart = offset <= 0.0f;
        applyOverScroll(offset);
        if (atStart) {
            this.overScrollProgress = getOverScrollFactor(offset);
        } else {
            this.overScrollProgress = 0.0f;
        }
    }

    @Override // com.ixsavan.android.kitkat.launcher3.allapps.legacy.LegacyPagedView
    public final void onPageSelected(int page) {
        // Re-creates the search item on page 0 on every selection, replacing the previous one.
        addSearchItem();
    }

    @Override // com.ixsavan.android.kitkat.launcher3.allapps.legacy.LegacyPagedView
    public final void syncPages() {
        beforePagesRebuilt();
        // Drops all pages, then builds exactly pageCount fresh ones between the before and after
        // hooks.
        removeAllViews();
        Context context = getContext();
        for (int i = 0; i < this.pageCount; i++) {
            AppsPageLayout page = new AppsPageLayout(context);
            page.setCellCount(this.cellCountX, this.cellCountY);
            // The new page's child views are hidden while it is measured at most pageWidth by
            // pageHeight, then shown again before the page is added.
            setChildrenVisibility(page, View.GONE);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(this.pageWidth, View.MeasureSpec.AT_MOST);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(this.pageHeight, View.MeasureSpec.AT_MOST);
            page.setMinimumWidth(this.pageWidth);
            page.measure(widthSpec, heightSpec);
            setChildrenVisibility(page, View.VISIBLE);
            addView(page, new LegacyPagedView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Runs after each addition, so the search item lands on whatever getPageAt(0) returns,
            // which is the child added last.
            addSearchItem();
        }
        afterPagesRebuilt();
    }

    protected final void launchPackage(String packageName) {
        // Cleared first so a pending overscroll cannot trigger a second launch.
        this.searchPending = false;
        PackageManager pm = this.context.getPackageManager();
        // Null when the package is not installed or has no launchable activity; in that case only
        // the not-found toast is shown.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            ((Activity) this.context).runOnUiThread(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    try {
                        SuperGPagedView.this.context.startActivity(intent);
                        // A failure to apply the slide transition is ignored, because the activity
                        // has already started.
                        try {
                            ((Activity) SuperGPagedView.this.context).overridePendingTransition(R.anim.slide_in_left_for_activity, R.anim.fade_out_fast);
                        } catch (Exception exception) {
                        }
                    } catch (Exception e) {
                        // If startActivity throws, the user gets the same not-found toast, and the
                        // intent is logged with the exception.
                        Toast.makeText(SuperGPagedView.this.context.getApplicationContext(), R.string.activity_not_found, Toast.LENGTH_SHORT).show();
                        StringBuilder sb = new StringBuilder("Launcher does not have the permission to launch ");
                        sb.append(intent);
                        sb.append(". Make sure to create a MAIN intent-filter for the corresponding activity or use the exported attribute for this activity. tag=");
                        sb.append(packageName);
                        sb.append(" intent=");
                        sb.append(intent);
                        Log.e("SuperGPagedView", sb.toString(), e);
                    }
                }
            });
            return;
        }
        Toast.makeText(this.context.getApplicationContext(), R.string.activity_not_found, Toast.LENGTH_SHORT).show();
    }

    @Override // com.ixsavan.android.kitkat.launcher3.allapps.legacy.LegacyPagedView
    protected final void onScrollSettled() {
        super.onScrollSettled();
        // A pending search is consumed here. It launches only when Google search is enabled;
        // otherwise it is dropped.
        if (this.searchPending) {
            this.searchPending = false;
            if (AppUtils.isGoogleSearchEnabled(this.context)) {
                try {
                    // Posts the launch to launchHandler after 100 ms instead of starting it inside
                    // the settle callback.
                    this.launchHandler.sendEmptyMessageDelayed(0, 100L);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
        // Cleared on every settle, whatever the branch above did, so an armed search never carries
        // into the next scroll.
        this.searchPending = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // Only the first measure seeds the layout; for example, a 1080x1920 spec yields one
        // 1080x1920 page with a single 1x1 cell. Later measures go straight to the base class.
        if (!isDataReady()) {
            setDataReady();
            setMeasuredDimension(widthSize, heightSize);
            this.cellCountX = 1;
            this.cellCountY = 1;
            this.pageCount = 1;
            this.pageWidth = widthSize;
            this.pageHeight = heightSize;
            // Invalidates page data from page 0, with the new sizes already in place.
            invalidatePageData(0, true);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override // com.ixsavan.android.kitkat.launcher3.allapps.legacy.LegacyPagedView
    protected final int getLowerPageBound(int pageIndex) {
        int pageCount = getChildCount();
        // Together with getUpperPageBound, this keeps a window of up to five pages around
        // pageIndex, clamped to the ends. With 10 pages, index 0 gives 0 to 4, index 5 gives 3 to
        // 7 and index 9 gives 5 to 9; with one page, both bounds are 0.
        return Math.max(Math.min(pageIndex - 2, pageCount - Math.min(pageCount, 5)), 0);
    }

    @Override // com.ixsavan.android.kitkat.launcher3.allapps.legacy.LegacyPagedView
    protected final int getUpperPageBound(int pageIndex) {
        int pageCount = getChildCount();
        return Math.min(Math.max(pageIndex + 2, Math.min(pageCount, 5) - 1), pageCount - 1);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Drops any padding from the layout so pages fill the whole view.
        setPadding(0, 0, 0, 0);
    }

    private void updatePageAlphas(int i) {
        for (int i2 = 0; i2 < getChildCount(); i2++) {
            View page = getPageAt(i2);
            if (page != null) {
                float r = getScrollProgress(i, page, i2);
                if (this.fadeInAdjacentPages) {
                    // Fades pages by scroll distance; a progress of 0.25 gives alpha 0.75.
                    page.setAlpha(1.0f - Math.abs(r));
                }
            }
        }
    }

    // Keeps hardware layers only on the visible pages plus one neighbouring page.
    private void updateLayerTypes() {
        int start;
        int count = getChildCount();
        getVisiblePages(this.visiblePageRange);
        int uncheckedStart = this.visiblePageRange[0];
        int uncheckedEnd = this.visiblePageRange[1];
        // With one visible page, the range grows by one page: forward if there is a next page,
        // backward otherwise. start marks that added page, and with only one page it is -1. For
        // example, with 3 pages a visible range of 1..1 becomes 1..2 with start 2, and 2..2
        // becomes 1..2 with start 1.
        if (uncheckedStart == uncheckedEnd) {
            if (uncheckedEnd < count - 1) {
                uncheckedEnd++;
                start = uncheckedEnd;
            } else if (uncheckedStart > 0) {
                uncheckedStart--;
                start = uncheckedStart;
            } else {
                start = -1;
            }
        } else {
            // For a multi-page range, the page after the first keeps its layer even if it is not
            // drawn.
            start = uncheckedStart + 1;
        }
        for (int i = 0; i < count; i++) {
            View child = getPageAt(i);
            // Removes layers from pages outside the range, and from pages that are neither start
            // nor drawn, before the remaining pages get hardware layers.
            if (uncheckedStart > i || i > uncheckedEnd || !(i == start || shouldDrawChild(child))) {
                child.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }
        for (int i2 = 0; i2 < count; i2++) {
            View child2 = getPageAt(i2);
            if (uncheckedStart <= i2 && i2 <= uncheckedEnd && (i2 == start || shouldDrawChild(child2))) {
                // Skipped when the page already has a hardware layer.
                if (child2.getLayerType() != View.LAYER_TYPE_HARDWARE) {
                    child2.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            }
        }
    }

    private void addSearchItem() {
        // Page 0 must be an AppsPageLayout. Any views already on it, including an earlier search
        // item, are removed, so search items never stack.
        AppsPageLayout contentLayout = (AppsPageLayout) getPageAt(0);
        contentLayout.setPadding(0, 0, 0, 0);
        contentLayout.removeAllViewsOnPage();
        // Inflated with the page as parent for its layout params but not attached; it is added
        // below as a fullscreen 1x1 cell at 0,0.
        this.searchItem = this.mInflater.inflate(R.layout.qsb_nougat_default_view_search_item, contentLayout, false);
        ((ImageView) this.searchItem.findViewById(R.id.search_bar_button)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                // launcher comes from setLauncher and must be set before the button is tapped.
                SuperGPagedView.this.launcher.startSearch(SuperGPagedView.this.context);
            }
        });
        CellLayout.LayoutParams searchItemLP = new CellLayout.LayoutParams(0, 0, 1, 1);
        searchItemLP.isFullscreen = true;
        contentLayout.addViewToCellLayout(this.searchItem, -1, 0, searchItemLP, false);
        // The new search item needs the stored backgrounds applied again, and the layer assignment
        // is refreshed.
        updateSearchBackgrounds();
        updateLayerTypes();
    }

    public final void setSearchButtonBackground(Drawable background) {
        this.searchButtonBackground = background;
        // Applied at once, and again whenever the search item is re-created.
        updateSearchBackgrounds();
    }

    public final void setSearchBarBackground(Drawable background) {
        this.searchBarBackground = background;
        updateSearchBackgrounds();
    }

    private static void setChildrenVisibility(ViewGroup parent, int visibility) {
        int pageCount = parent.getChildCount();
        for (int i = 0; i < pageCount; i++) {
            parent.getChildAt(i).setVisibility(visibility);
        }
    }

    private void updateSearchBackgrounds() {
        try {
            // Each lookup sits in its own try, so a missing page or view skips only that
            // background. The button is made transparent when Google search is disabled.
            View button = getPageAt(0).findViewById(R.id.search_button_container);
            if (AppUtils.isGoogleSearchEnabled(this.context)) {
                button.setBackground(this.searchButtonBackground);
            } else {
                button.setBackgroundColor(0);
            }
        } catch (Exception exception) {
        }
        try {
            getPageAt(0).findViewById(R.id.search_bar_button_item_background).setBackground(this.searchBarBackground);
        } catch (Exception exception2) {
        }
    }

    public final void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onLauncherTransitionPrepare(Launcher layout, boolean animated, boolean toWorkspace) {
    }

    @Override
    public void onLauncherTransitionStart(Launcher layout, boolean animated, boolean toWorkspace) {
    }

    @Override
    public void onLauncherTransitionStep(Launcher layout, float progress) {
    }

    @Override
    public void onLauncherTransitionEnd(Launcher layout, boolean animated, boolean toWorkspace) {
        // Keeps drawing all pages unless the transition ended on the workspace.
        this.forceDrawAllPages = !toWorkspace;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The page indicator, when present, shows and hides together with this view.
        LegacyPageIndicator indicator = getPageIndicator();
        if (indicator != null) {
            indicator.setVisibility(visibility);
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
    }
}
