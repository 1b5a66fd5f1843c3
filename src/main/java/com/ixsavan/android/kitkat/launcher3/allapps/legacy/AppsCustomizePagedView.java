/*
 * Shows the installed apps as a paged grid for the all-apps screen and acts as a drag source for
 * dragging them to the workspace. setApps, addApps, removeApps and updateApps edit the name-sorted
 * apps list, then invalidateOnDataChange recomputes the page count and either refreshes the pages
 * or requests a layout. The first onMeasure that sees apps fixes the grid size and content size
 * from the device profile, and syncPages then rebuilds one cell layout per page, filled by
 * bindPage. Pages are looked up in reverse child order through indexToPage. screenScrolled applies
 * a per-page transform chosen by the launcher's transition effect name, and setup must supply the
 * launcher before clicks, drags or scrolling.
 */
package com.ixsavan.android.kitkat.launcher3.allapps.legacy;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.p;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.ixsavan.android.kitkat.launcher3.BubbleTextView;
import com.ixsavan.android.kitkat.launcher3.CellLayout;
import com.ixsavan.android.kitkat.launcher3.Launcher;
import com.ixsavan.android.kitkat.launcher3.LauncherModel;
import com.ixsavan.android.kitkat.launcher3.R;
import com.ixsavan.android.kitkat.launcher3.Workspace;
import com.ixsavan.android.kitkat.launcher3.DeviceProfile;
import com.ixsavan.android.kitkat.launcher3.ItemInfo;
import com.ixsavan.android.kitkat.launcher3.LauncherAppState;
import com.ixsavan.android.kitkat.launcher3.AppUtils;
import com.ixsavan.android.kitkat.launcher3.allapps.AlphabeticalAppsList;
import com.ixsavan.android.kitkat.launcher3.allapps.HeaderElevationController;
import com.ixsavan.android.kitkat.launcher3.DragSource;
import com.ixsavan.android.kitkat.launcher3.AppInfo;
import com.ixsavan.android.kitkat.launcher3.GridSettings;
import com.ixsavan.android.kitkat.launcher3.LauncherTransitionListener;
import com.ixsavan.android.kitkat.launcher3.DropTarget;
import com.ixsavan.android.kitkat.launcher3.KeyEventUtils;
import com.ixsavan.android.kitkat.launcher3.qsb.DeleteDropTarget;
import com.ixsavan.android.kitkat.launcher3.shortcuts.DeepShortcutsContainer;
import com.ixsavan.android.kitkat.launcher3.IconCache;
import com.ixsavan.android.kitkat.launcher3.dragndrop.DragController;
import com.ixsavan.android.kitkat.launcher3.dragndrop.DragOptions;
import com.ixsavan.android.kitkat.launcher3.logging.userevent.proto.ContainerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AppsCustomizePagedView extends PagedViewWithDraggableItems
  implements View.OnClickListener, View.OnKeyListener, DragSource, LauncherTransitionListener
{
  /**
   * True from onLauncherTransitionPrepare until onLauncherTransitionEnd.
   */
  private boolean transitioning;
  /**
   * While true, invalidateOnDataChange only records pendingLayout instead of refreshing pages.
   */
  private boolean deferLayout;
  /**
   * Set when a data change was deferred; cleared whenever invalidateOnDataChange applies a change.
   */
  private boolean pendingLayout;
  /**
   * Measured width minus left and right padding, set in the first data-ready onMeasure and used as
   * the AT_MOST bound for each page in syncPages.
   */
  private int contentWidth;
  private int contentHeight;
  private Launcher launcher;
  private DragController dragController;
  private HeaderElevationController headerElevationController;
  private AlphabeticalAppsList appsList;
  /**
   * Kept sorted by the app name comparator, because addAppsSorted binary-searches it and bindPage
   * slices it by page.
   */
  private ArrayList apps;
  /**
   * Number of pages needed to hold every entry of apps, from updatePageCount.
   */
  private int pageCount;
  private final LayoutInflater inflater;
  /**
   * Package names read in setApps; apps from these packages are left out of the grid.
   */
  private List hiddenPackages;
  private IconCache iconCache;
  private Canvas canvas;
  // Index of the app item whose page is shown after the next measure; -1 when none.
  private int pageToRestore = -1;
  StackInterpolator stackInterpolator = new StackInterpolator();
  /**
   * Degrees of Y rotation per unit of scroll progress when the first or last page is overscrolled
   * in the Stack effect.
   */
  private static float stackRotation = 22.0F;
  private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(0.9F);
  private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(4.0F);
  /**
   * Multiplied by screen density before use as the page camera distance in the Stack effect.
   */
  private static float stackCameraDistance = 6500.0F;
  private static float cubeCameraDistance = 13000.0F;
  /**
   * Scale a page reaches when the stack interpolation is 1.
   */
  private static float stackScaleFactor = 0.74F;
  /**
   * Horizontal pivot, as a fraction of page width, for edge rotation in the Stack effect; mirrored
   * to 0.35 in RTL.
   */
  private static float stackPivotRatio = 0.65F;

  protected Rect contentRect;

  public AppsCustomizePagedView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.contentRect = new Rect();
    this.inflater = LayoutInflater.from(context);
    this.context = context;
    this.apps = new ArrayList();
    this.iconCache = LauncherAppState.getInstance().getIconCache();
    this.canvas = new Canvas();
    // With this false, the Standard, Tablet, Zoom and Rotate effects leave page alpha alone.
    this.fadeInAdjacentScreens = false;
    if (p.d(this) == 0)
      p.a(this, 1);
  }

  @Override
  protected final void onScrollInteractionEnd()
  {
    // The flag is cleared after the superclass runs, then the scrolling indicator is refreshed.
    super.onScrollInteractionEnd();
    this.inScrollInteraction = false;
    updateScrollingIndicator();
  }

  @Override
  protected final void overScroll(float amount)
  {
    acceleratedOverScroll(amount);
  }

  public final void setContentRect(Rect rect) {
        this.contentRect = rect;}

  @Override
  public final void syncPageItems(int page)
  {
    bindPage(page);
  }

  /**
   * Left empty, so touch movement handled here never starts a drag.
   */
  @Override
  protected final void determineDraggingStart(MotionEvent event)
  {
  }

  /**
   * Must run before onClick, beginDragging, screenScrolled or finishDrop, which all dereference
   * the launcher.
   */
  public final void setup(Launcher launcher, DragController dragController)
  {
    this.launcher = launcher;
    this.dragController = dragController;
  }

  public final void setAppsList(AlphabeticalAppsList list) {
        this.appsList = list;}

  public final void setHeaderElevationController(HeaderElevationController controller) {
        this.headerElevationController = controller;}

  /**
   * Rebuilds apps from scratch: hidden packages are dropped, one extra entry is appended, the list
   * is sorted, and the pages are refreshed. For example, three incoming apps with one in a hidden
   * package give two apps plus the extra entry, three in all.
   */
  public final void setApps(ArrayList list)
  {
    this.hiddenPackages = AppUtils.getHiddenApps(this.context);
    this.apps = new ArrayList();
    Iterator iterator = list.iterator();
    if (iterator != null)
    {
      while (iterator.hasNext())
      {
        AppInfo appInfo = (AppInfo)iterator.next();
        if (!this.hiddenPackages.contains(appInfo.componentName.getPackageName()))
        {
          try
          {
            // Apps from this one fixed package are skipped entirely.
            if (appInfo.componentName.getPackageName().equals("com.ixsavan.android.kitkat.launcher3.prime"))
              continue;
          }
          catch (Exception e)
          {
          }
          try
          {
            // Apps from the launcher's own package have their flags replaced with the value 2.
            if (appInfo.componentName.getPackageName().equals("com.ixsavan.android.kitkat.launcher3"))
              appInfo.flags = 2;
          }
          catch (Exception e)
          {
          }
          this.apps.add(appInfo);
        }
      }
      // Added after filtering, so the hidden-package check never removes it; it is sorted with the
      // rest.
      AppInfo extraApp = AppInfo.create(this.context);
      this.apps.add(extraApp);
      // The sort is required before any later addAppsSorted call, whose binary search assumes
      // sorted order.
      Collections.sort(this.apps, LauncherModel.getAppNameComparator());
      invalidateOnDataChange();
    }
  }

  /**
   * When the superclass accepts the drag and the view is an app icon, shows the deep-shortcuts
   * container if the icon has shortcuts and starts a shared workspace drag with this view as
   * source. The pre-drag condition's runnable makes the icon visible again. Every path returns
   * false.
   */
  @Override
  protected final boolean beginDragging(View view)
  {
    if (!super.beginDragging(view))
      return false;
    if ((view instanceof BubbleTextView))
    {
      DragOptions dragOptions = new DragOptions();
      final BubbleTextView icon = (BubbleTextView)view;
      if (icon.hasDeepShortcuts())
      {
        DeepShortcutsContainer container = DeepShortcutsContainer.showForIcon(icon, DeepShortcutsContainer.Origin.ALL_APPS);
        if (container != null)
          dragOptions.preDragCondition = container.createPreDragCondition(new Runnable()
          {
            @Override
            public final void run()
            {
              icon.setVisibility(View.VISIBLE);
            }
          });
      }
      this.launcher.getWorkspace().beginDragShared(view, this, dragOptions);
    }
    return false;
  }

  /**
   * Maps a page index to a child through indexToPage; with four children, page 0 is child 3.
   */
  @Override
  public final View getPageAt(int index)
  {
    return getChildAt(indexToPage(index));
  }

  /**
   * Drops every page and builds pageCount new cell layouts of cellCountX by cellCountY, with
   * paged-view animations disabled for the rebuild.
   */
  @Override
  public final void syncPages()
  {
    disablePagedViewAnimations();
    removeAllViews();
    Context localContext = getContext();
    for (int i = 0; i < this.pageCount; i++)
    {
      AppsCustomizeCellLayout cellLayout = new AppsCustomizeCellLayout(localContext);
      cellLayout.setGridSize(this.cellCountX, this.cellCountY);
      // Measure the page with its children hidden, then show them again.
      setChildrenVisibility(cellLayout, View.GONE);
      // AT_MOST, so each page is limited to the content size rather than forced to it.
      int widthSpec = View.MeasureSpec.makeMeasureSpec(this.contentWidth, View.MeasureSpec.AT_MOST);
      int heightSpec = View.MeasureSpec.makeMeasureSpec(this.contentHeight, View.MeasureSpec.AT_MOST);
      // Minimum width equal to the content width keeps each page at least as wide as the content
      // area under the AT_MOST spec.
      cellLayout.setMinimumWidth(this.contentWidth);
      cellLayout.measure(widthSpec, heightSpec);
      setChildrenVisibility(cellLayout, View.VISIBLE);
      addView(cellLayout, new LegacyPagedView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      bindPage(i);
    }
    enablePagedViewAnimations();
  }

  /**
   * Each new app is inserted at its sorted position, then the pages are refreshed.
   */
  public final void addApps(ArrayList list)
  {
    addAppsSorted(list);
    invalidateOnDataChange();
  }

  /**
   * Reverses order: with five children, index 1 maps to child 3.
   */
  @Override
  protected final int indexToPage(int index)
  {
    return getChildCount() - index - 1;
  }

  @Override
  protected final void onPageEndMoving()
  {
    super.onPageEndMoving();
    this.forceDrawAllChildrenNextFrame = true;
    // Dropping the restore index means a later first measure opens on page 0 unless it is set
    // again.
    this.pageToRestore = -1;
  }

  public final void removeApps(ArrayList list)
  {
    removeAppsFromList(list);
    invalidateOnDataChange();
  }

  /**
   * Clears any page to restore, moves back to the first page when not already there, and resets
   * the header elevation.
   */
  public final void reset()
  {
    this.pageToRestore = -1;
    if (this.currentPage != 0)
      invalidatePageDataToFirstPage();
    if (this.headerElevationController != null)
      this.headerElevationController.reset();
  }

  /**
   * Picks the per-page transform by the launcher's transition effect name; a name matching no
   * branch applies only the superclass's scrolling. Every path ends by updating hardware layers
   * for the visible pages.
   */
  @Override
  protected final void screenScrolled(int screenCenter)
  {
    boolean isRtl = isLayoutRtl();
    super.screenScrolled(screenCenter);

    // Only fades when fadeInAdjacentScreens is set, which the constructor turns off.
    if (launcher.getTransitionEffect().equals("Standard"))
    {
      for (int j = 0; j < getChildCount(); j++)
      {
        View view = getPageAt(j);
        if (view != null)
        {
          float scrollProgress = getScrollProgress(screenCenter, view, j);
          if (this.fadeInAdjacentScreens)
            view.setAlpha(1.0F - Math.abs(scrollProgress));
        }
      }
    }
    else if (launcher.getTransitionEffect().equals("Stack"))
    {
      // In LTR only negative scroll progress feeds translation and interpolation, and in RTL only
      // positive. Scale is 1 minus 0.26 times the interpolation, so an interpolation of 0.5 gives
      // 0.87.
      for (int i = 0; i < getChildCount(); i++)
      {
        View view = getPageAt(i);
        if (view != null)
        {
          float scrollProgress = getScrollProgress(screenCenter, view, i);
          float maxProgress = Math.max(0.0F, scrollProgress);
          float minProgress = Math.min(0.0F, scrollProgress);
          float translationX;
          float interpolation;
          if (isRtl)
          {
            translationX = view.getMeasuredWidth() * maxProgress;
            interpolation = stackInterpolator.getInterpolation(Math.abs(maxProgress));
          }
          else
          {
            translationX = view.getMeasuredWidth() * minProgress;
            interpolation = stackInterpolator.getInterpolation(Math.abs(minProgress));
          }

          float remaining = 1.0F - interpolation;
          float scale = interpolation * stackScaleFactor + remaining;
          float alpha;
          // Alpha falls with an accelerating curve on the stacked side and a decelerating one
          // otherwise; at progress 0 the decelerate branch gives alpha 1.
          if ((isRtl) && (scrollProgress > 0.0F))
            alpha = accelerateInterpolator.getInterpolation(1.0F - Math.abs(maxProgress));
          else if ((!isRtl) && (scrollProgress < 0.0F))
            alpha = accelerateInterpolator.getInterpolation(1.0F - Math.abs(scrollProgress));
          else
            alpha = decelerateInterpolator.getInterpolation(1.0F - scrollProgress);

          view.setCameraDistance(this.density * stackCameraDistance);

          int width = view.getMeasuredWidth();
          int height = view.getMeasuredHeight();

          float pivotRatio = isRtl ? 1.0F - stackPivotRatio : stackPivotRatio;

          boolean leadingOverscroll = isRtl ? scrollProgress > 0.0F : scrollProgress < 0.0F;
          boolean trailingOverscroll = isRtl ? scrollProgress < 0.0F : scrollProgress > 0.0F;

          // The first and last pages rotate about an edge instead of sliding when scrolled past.
          if ((i == 0) && (leadingOverscroll))
          {
            // Progress -0.5 in LTR gives a rotation of 11 degrees about 65 percent of the width,
            // with the page kept at full size and alpha.
            view.setPivotX(pivotRatio * width);
            view.setRotationY(-stackRotation * scrollProgress);
            translationX = 0.0F;
            alpha = 1.0F;
            scale = 1.0F;
          }
          else if ((i == -1 + getChildCount()) && (trailingOverscroll))
          {
            view.setPivotX((1.0F - pivotRatio) * width);
            view.setRotationY(-stackRotation * scrollProgress);
            translationX = 0.0F;
            alpha = 1.0F;
            scale = 1.0F;
          }
          else
          {
            // A centred pivot and zero rotation undo any edge rotation left from an earlier
            // overscroll.
            view.setPivotY(height / 2.0F);
            view.setPivotX(width / 2.0F);
            view.setRotationY(0.0F);
          }

          view.setTranslationX(translationX);
          view.setScaleX(scale);
          view.setScaleY(scale);
          view.setAlpha(alpha);

          // Fully transparent pages are made invisible, and shown again once alpha rises.
          if (0.0F == alpha)
            view.setVisibility(View.INVISIBLE);
          else if (View.VISIBLE != view.getVisibility())
            view.setVisibility(View.VISIBLE);

        }
      }
    }
    else if (launcher.getTransitionEffect().equals("Tablet"))
    {
      for (int k = 0; k < getChildCount(); k++)
      {
        View view = getPageAt(k);
        if (view != null)
        {
          float scrollProgress = getScrollProgress(screenCenter, view, k);
          // Rotation is 12.5 degrees per unit of progress, so progress 0.4 gives 5 degrees; the
          // workspace supplies the matching horizontal offset.
          float rotation = 12.5F * scrollProgress;
          float offsetX = launcher.getWorkspace().getOffsetXForRotation(rotation, view.getWidth(), view.getHeight());
          view.setTranslationX(offsetX);
          view.setRotationY(rotation);
          if (this.fadeInAdjacentScreens)
            view.setAlpha(1.0F - Math.abs(scrollProgress));

        }
      }
    }
    else if (launcher.getTransitionEffect().equals("ZoomIn")){
       applyZoomTransform(screenCenter, true);
    }
    else if (launcher.getTransitionEffect().equals("ZoomOut"))
       applyZoomTransform(screenCenter, false);
    else if (launcher.getTransitionEffect().equals("RotateUp"))
       applyRotateTransform(screenCenter, true);
    else if (launcher.getTransitionEffect().equals("RotateDown"))
       applyRotateTransform(screenCenter, false);
    else if (launcher.getTransitionEffect().equals("CubeIn"))
       applyCubeTransform(screenCenter, true);
    else if (launcher.getTransitionEffect().equals("CubeOut"))
       applyCubeTransform(screenCenter, false);

    enableHwLayersOnVisiblePages();
  }


  /**
   * Removes each app by component and inserts it again, so a changed entry lands at its new sorted
   * position.
   */
  public final void updateApps(ArrayList list)
  {
    removeAppsFromList(list);
    addAppsSorted(list);
    invalidateOnDataChange();
  }

  /**
   * Lower end of a window of up to five pages around the given page. With ten pages, page 0 gives
   * 0..4, page 5 gives 3..7 and page 9 gives 5..9; with three pages every page gives 0..2.
   */
  @Override
  protected final int getAssociatedLowerPageBound(int page)
  {
    int i = getChildCount();
    int j = Math.min(i, 5);
    return Math.max(Math.min(page - 2, i - j), 0);
  }

  @Override
  protected final int getAssociatedUpperPageBound(int page)
  {
    int i = getChildCount();
    int j = Math.min(i, 5);
    return Math.min(Math.max(page + 2, j - 1), i - 1);
  }

  @Override
  public float getIntrinsicIconScaleFactor()
  {
    return 1.0F;
  }

  @Override
  public void onClick(View view)
  {
    // Clicks do nothing unless all apps is showing and the workspace is not changing state; the
    // view's tag must be an AppInfo.
    if (launcher.isAllAppsVisible())
    {
      if (launcher.getWorkspace().isSwitchingState())
        return;
      AppInfo appInfo = (AppInfo)view.getTag();
      this.launcher.startActivitySafely(view, appInfo.intent, appInfo, "allapps");
      this.launcher.getStats().recordLaunch(appInfo.intent, null);
    }
  }

  @Override
  public void onDropCompleted(View target, DropTarget.DragObject dragObject, boolean isFlingToDelete, boolean success)
  {
    // Fling-to-delete returns early; onFlingToDeleteCompleted calls finishDrop for that case.
    if (isFlingToDelete)
      return;
    finishDrop(target, false, success);
    // On a failed drop, the out-of-space message appears only when the target is the workspace,
    // the desktop is unlocked, and the current screen has no free cells for the item's span.
    if (!success)
    {
      boolean showOutOfSpaceMessage;
      if (((target instanceof Workspace)) && (!this.launcher.getDesktopLock().isLocked()))
      {
        int currentScreen = this.launcher.getCurrentWorkspaceScreen();
        CellLayout layout = (CellLayout)((Workspace)target).getChildAt(currentScreen);
        ItemInfo itemInfo = dragObject.dragInfo;
        if (layout != null)
          showOutOfSpaceMessage = !layout.findCellForSpan(null, itemInfo.spanX, itemInfo.spanY);
        else
          showOutOfSpaceMessage = false;
      }
      else
      {
        showOutOfSpaceMessage = false;
      }
      if (showOutOfSpaceMessage)
        this.launcher.showOutOfSpaceMessage(false);
      dragObject.deferDragViewCleanupPostAnimation = false;
    }
  }

  @Override
  public void onFinishInflate()
  {
    super.onFinishInflate();
    GridSettings gridSettings = Launcher.getLauncher(this.context).getGridSettings();
    // The same edge margin on all four sides; onMeasure subtracts this padding to get the content
    // size.
    setPadding(gridSettings.edgeMarginPx, gridSettings.edgeMarginPx, gridSettings.edgeMarginPx, gridSettings.edgeMarginPx);
  }

  @Override
  public void onFlingToDeleteCompleted()
  {
    finishDrop(null, true, true);
  }

  @Override
  public boolean onKey(View view, int keyCode, KeyEvent event)
  {
    return KeyEventUtils.handleAppsCustomizeKeyEvent(view, keyCode, event);
  }

  @Override
  public void onLauncherTransitionEnd(Launcher launcher, boolean animated, boolean toWorkspace)
  {
    this.transitioning = false;
    // After a transition that ends on all apps, every child is drawn on the next frame.
    this.forceDrawAllChildrenNextFrame = !toWorkspace;
  }

  @Override
  public void onLauncherTransitionPrepare(Launcher launcher, boolean animated, boolean toWorkspace)
  {
    this.transitioning = true;
  }

  @Override
  public void onLauncherTransitionStart(Launcher launcher, boolean animated, boolean toWorkspace)
  {
  }

  @Override
  public void onLauncherTransitionStep(Launcher launcher, float progress)
  {
  }

  /**
   * Grid setup runs only while data is not yet marked ready and apps is non-empty. The measured
   * size is set first because the content size reads it. Landscape uses one row fewer: five
   * columns and five rows give 5 by 4, 20 per page. A restore index of 45 then opens page 2; an
   * index out of range opens page 0.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int width = View.MeasureSpec.getSize(widthMeasureSpec);
    int height = View.MeasureSpec.getSize(heightMeasureSpec);
    if ((!isDataReady()) && (!this.apps.isEmpty()))
    {
      setDataIsReady();
      setMeasuredDimension(width, height);
      // Falls back to the app state's launcher when setup has not run yet.
      GridSettings gridSettings = (this.launcher != null ? this.launcher : LauncherAppState.getInstance().getLauncher()).getGridSettings();
      DeviceProfile deviceProfile = LauncherAppState.getInstance().getDeviceProfile();
      if (gridSettings.isLandscape)
      {
        this.cellCountX = deviceProfile.numColumns;
        this.cellCountY = (-1 + deviceProfile.numRows);
      }
      else
      {
        this.cellCountX = deviceProfile.numColumns;
        this.cellCountY = deviceProfile.numRows;
      }
      updatePageCount();
      this.contentWidth = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
      this.contentHeight = (getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
      int itemIndex = this.pageToRestore;
      int page = (itemIndex >= 0 && itemIndex < this.apps.size()) ? itemIndex / (this.cellCountX * this.cellCountY) : 0;
      invalidatePageData(Math.max(0, page), true);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  public void setVisibility(int visibility)
  {
    // The page indicator is shown and hidden together with this view.
    super.setVisibility(visibility);
    LegacyPageIndicator pageIndicator = getPageIndicator();
    if (pageIndicator != null)
      pageIndicator.setVisibility(visibility);
  }

  @Override
  public boolean supportsAppInfoDropTarget()
  {
    return true;
  }

  /**
   * Apps dragged from here can go to the app-info target and be flung to delete, but the delete
   * drop target is not offered.
   */
  @Override
  public boolean supportsDeleteDropTarget()
  {
    return false;
  }

  @Override
  public boolean supportsFlingToDelete()
  {
    return true;
  }

  /**
   * Leaves spring-loaded drag mode unless the drop succeeded on the workspace or a delete target;
   * screen orientation is unlocked in every case.
   */
  private void finishDrop(View target, boolean isFlingToDelete, boolean success)
  {
    if ((isFlingToDelete) || (!success) || ((target != launcher.getWorkspace()) && (!(target instanceof DeleteDropTarget))))
      launcher.exitSpringLoadedDragMode();
    launcher.unlockScreenOrientation(false);
  }

  private static void setChildrenVisibility(ViewGroup group, int visibility)
  {
    int i = group.getChildCount();
    for (int j = 0; j < i; j++)
    {
      group.getChildAt(j).setVisibility(visibility);
    }
  }


  /**
   * Adds nothing to launch source data for items started from here.
   */
  @Override
  public void fillInLaunchSourceData(View view, ItemInfo itemInfo, ContainerInfo target, ContainerInfo targetParent)
  {
  }

  private void applyZoomTransform(int screenCenter, boolean zoomIn)
  {
    for (int i = 0; i < getChildCount(); i++)
    {
      View view = getPageAt(i);
      if (view != null)
      {
        float scrollProgress = getScrollProgress(screenCenter, view, i);
        float scaleFactor;
        if (zoomIn)
          scaleFactor = -0.2F;
        else
          scaleFactor = 0.12F;
        // Zoom in scales by 1 minus 0.2 times the absolute progress, so 0.5 gives 0.9; zoom out
        // scales by 1 plus 0.12 times it, giving 1.06, and also shifts the page against the scroll
        // by a tenth of its width per unit of progress.
        float scale = scaleFactor * Math.abs(scrollProgress) + 1.0F;
        if (!zoomIn)
          view.setTranslationX(0.1F * view.getMeasuredWidth() * -scrollProgress);
        view.setScaleX(scale);
        view.setScaleY(scale);
        if (this.fadeInAdjacentScreens)
          view.setAlpha(1.0F - Math.abs(scrollProgress));
      }
    }

  }

  /**
   * Swings each page on an arc: the pivot sits above the page for RotateUp or below it for
   * RotateDown, at a distance of half the width divided by tan 6.25 degrees, about 4565 for a
   * width of 1000. Rotation is 12.5 degrees per unit of progress.
   */
  private void applyRotateTransform(int screenCenter, boolean rotateUp)
  {
    for (int i = 0; i < getChildCount(); i++)
    {
      View view = getPageAt(i);
      if (view != null)
      {
        float scrollProgress = getScrollProgress(screenCenter, view, i);
        float rotation;
        if (rotateUp)
          rotation = 12.5F * scrollProgress;
        else
          rotation = -12.5F * scrollProgress;

        float translationX = view.getMeasuredWidth() * scrollProgress;
        float pivotOffset = view.getMeasuredWidth() * 0.5F / (float)Math.tan(Math.toRadians(6.25D));
        view.setPivotX(0.5F * view.getMeasuredWidth());
        float pivotY;
        if (rotateUp)
          pivotY = -pivotOffset;
        else
          pivotY = pivotOffset + view.getMeasuredHeight();

        view.setPivotY(pivotY);
        view.setRotation(rotation);
        view.setTranslationX(translationX);
        if (this.fadeInAdjacentScreens)
          view.setAlpha(1.0F - Math.abs(scrollProgress));

      }

    }

  }


  /**
   * Rotates each page up to 90 degrees per unit of progress about its right edge for non-negative
   * progress and its left edge otherwise, fading it as it turns; progress 0.25 gives 22.5 degrees
   * and alpha 0.75. Only CubeIn sets the camera distance.
   */
  private void applyCubeTransform(int screenCenter, boolean cubeIn)
  {
    for (int i = 0; i < getChildCount(); i++)
    {
      View view = getPageAt(i);
      if (view != null)
      {
        float scrollProgress = getScrollProgress(screenCenter, view, i);
        float rotation = (cubeIn ? 90.0F : -90.0F) * scrollProgress;

        float alpha = 1.0F - Math.abs(scrollProgress);
        if (cubeIn)
          view.setCameraDistance(density * cubeCameraDistance);
        if (scrollProgress >= 0.0F)
          view.setPivotX(view.getMeasuredWidth());
        else
          view.setPivotX(0.0F);

        view.setPivotY(0.5F * view.getMeasuredHeight());
        view.setRotationY(rotation);
        view.setAlpha(alpha);
      }

    }

  }


  /**
   * Binary search returns minus the insertion point minus one when the app is absent, so -3
   * inserts at index 2. An app that compares equal to an existing entry is not added.
   */
  private void addAppsSorted(ArrayList list)
  {
    int i = 0;
    for (int j = list.size(); i < j; i++)
    {
      AppInfo appInfo = (AppInfo)list.get(i);
      int index = Collections.binarySearch(this.apps, appInfo, LauncherModel.getAppNameComparator());
      if (index < 0)
        this.apps.add(-(index + 1), appInfo);
    }
  }

  /**
   * Linear search by the intent's component; only the first matching entry is removed for each
   * incoming app, and apps with no match are ignored.
   */
  private void removeAppsFromList(ArrayList list)
  {
    int i = list.size();
    for (int j = 0; j < i; j++)
    {
      AppInfo appInfo = (AppInfo)list.get(j);

      List currentApps = this.apps;

      ComponentName componentName = appInfo.intent.getComponent();
      int size = currentApps.size();
      int index = -1;
      for (int m = 0; m < size; m++)
      {
        if (((AppInfo)currentApps.get(m)).intent.getComponent().equals(componentName))
        {
          index = m;
          break;
        }
      }
      if (index >= 0)
        this.apps.remove(index);
    }

  }

  /**
   * Fills one page with the slice of apps it covers: with 20 per page, page 2 takes indices 40 to
   * 59, capped at the list size. An offset of 7 on a four-column grid lands at cell 3,1, mirrored
   * to 0,1 in RTL.
   */
  private void bindPage(int page)
  {
    boolean isRtl = isLayoutRtl();
    int itemsPerPage = this.cellCountX * this.cellCountY;
    int startIndex = page * itemsPerPage;
    int endIndex = Math.min(itemsPerPage + startIndex, this.apps.size());
    AppsCustomizeCellLayout cellLayout = (AppsCustomizeCellLayout)getPageAt(page);
    cellLayout.removeAllViewsOnPage();
    ArrayList items = new ArrayList();
    ArrayList images = new ArrayList();
    for (int k = startIndex; k < endIndex; k++)
    {
      AppInfo appInfo = (AppInfo)this.apps.get(k);
      BubbleTextView icon = (BubbleTextView)this.inflater.inflate(R.layout.app_icon, cellLayout, false);
      icon.applyFromApplicationInfo(appInfo);
      // Click, long-click, touch and key events from each icon all come back to this view.
      icon.setOnClickListener(this);
      icon.setOnLongClickListener(this);
      icon.setOnTouchListener(this);
      icon.setOnKeyListener(this);
      int cellX = (k - startIndex) % this.cellCountX;
      int cellY = (k - startIndex) / this.cellCountX;
      if (isRtl)
        cellX = this.cellCountX - cellX - 1;
      cellLayout.addViewToCellLayout(icon, -1, k, new CellLayout.LayoutParams(cellX, cellY, 1, 1), false);
      items.add(appInfo);
      images.add(appInfo.iconBitmap);
    }
    enableHwLayersOnVisiblePages();
  }

  /**
   * Rounds up, so 41 apps at 20 per page give 3 pages, and an empty list gives 0.
   */
  private void updatePageCount()
  {
    this.pageCount = ((int)Math.ceil((float)this.apps.size() / (this.cellCountX * this.cellCountY)));
  }

  /**
   * Applies a data change now, or only marks it pending while layout is deferred; before data is
   * ready it requests a layout so onMeasure can set up the grid.
   */
  private void invalidateOnDataChange()
  {
    if (this.deferLayout)
    {
      this.pendingLayout = true;
    }
    else
    {
      updatePageCount();
      if (isDataReady())
      {
        invalidatePageData();
        this.pendingLayout = false;
      }
      else
      {
        requestLayout();
        this.pendingLayout = false;
      }
    }
  }


  /**
   * Keeps at least two pages in hardware layers: a single visible page borrows its right
   * neighbour, or its left one on the last page, and that extra page is force-drawn. Layers are
   * cleared outside the range before they are enabled inside it. With five pages and only page 2
   * visible, pages 2 and 3 get layers.
   */
  private void enableHwLayersOnVisiblePages()
  {
    int i = getChildCount();
    getVisiblePages(tempVisiblePagesRange);
    int leftPage = tempVisiblePagesRange[0];
    int rightPage = tempVisiblePagesRange[1];
    int forceDrawPage;
    // Keep at least two pages cached in hardware layers.
    if (leftPage == rightPage)
    {
      if (rightPage < i - 1)
      {
        rightPage++;
        forceDrawPage = rightPage;
      }
      else if (leftPage > 0)
      {
        leftPage--;
        forceDrawPage = leftPage;
      }
      else
      {
        forceDrawPage = -1;
      }
    }
    else
    {
      forceDrawPage = leftPage + 1;
    }

    for (int m = 0; m < i; m++)
    {
      View view = getPageAt(m);
      if ((leftPage > m) || (m > rightPage) || ((m != forceDrawPage) && (!shouldDrawChild(view))))
        view.setLayerType(View.LAYER_TYPE_NONE, null);
    }
    for (int m = 0; m < i; m++)
    {
      View view = getPageAt(m);
      if ((leftPage <= m) && (m <= rightPage) && ((m == forceDrawPage) || (shouldDrawChild(view))) && (view.getLayerType() != View.LAYER_TYPE_HARDWARE))
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }
  }

}
