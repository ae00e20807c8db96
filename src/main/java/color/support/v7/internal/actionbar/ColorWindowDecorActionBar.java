/*
 * Supplies an action bar for activities and dialogs whose theme passes
 * ColorContextUtil.isColorTheme. It adds slide-in and slide-out animations, a status bar colour
 * blend, split-menu control and an action mode that can carry a second callback. The factory
 * methods pick this class or the plain WindowDecorActionBar, and the constructors build the shared
 * animator listeners before reading window features and theme values in initFromWindow.
 * showWithAnimation and hideWithAnimation build one AnimatorSet around the bar container, the
 * content root, the translucent decor background, the split bar and any queued tab-group
 * animators. The shared listeners then finish the job by resetting translation, visibility and the
 * resizable parent's height. hideWithAnimation reads the status bar and search colours into fields
 * that the next show reuses to blend back, so the two calls share that state and are meant to run
 * in that order.
 */
package color.support.v7.internal.actionbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import color.support.v4.view.ViewCompat;
import color.support.v7.appcompat.R;
import color.support.v7.internal.view.menu.MenuBuilder;
import color.support.v7.internal.widget.ActionBarOverlayLayout;
import color.support.v7.internal.widget.ColorActionBarContainer;
import color.support.v7.internal.widget.ColorActionBarOverlayLayout;
import color.support.v7.internal.widget.ColorActionBarView;
import color.support.v7.internal.widget.ColorScrollingTabContainerView;
import color.support.v7.internal.widget.DecorToolbar;
import color.support.v7.internal.widget.OppoActionBarContextView;
import color.support.v7.internal.widget.ScrollingTabContainerView;
import color.support.v7.view.ActionMode;
import color.support.v7.widget.Toolbar;

import com.calvofen.support.actionbar.split.SplitMenuController;
import com.calvofen.support.animation.AnimatorLog;
import com.calvofen.support.animation.AnimatorWrapper;
import com.calvofen.support.util.ColorContextUtil;
import com.calvofen.support.util.ColorLog;
import com.calvofen.support.view.animation.ColorInterpolators;
import com.calvofen.support.widget.ActionModeCallback;
import com.calvofen.support.widget.ProgressController;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SplitMenuController by forwarding to the split bar's menu view, and overrides the
 * base bar's show, hide, tab-container and action-mode hooks. All animation bookkeeping goes
 * through mCurrentAnimator, which endCurrentAnimator finishes before any new show or hide starts.
 */
public class ColorWindowDecorActionBar extends WindowDecorActionBar
    implements SplitMenuController {
    /**
     * Looked up by id in initViews and may be null. Each use is guarded except
     * ActionModeImpl.finish.
     */
    private ColorActionBarOverlayLayout mOverlayLayout;
    private ColorActionBarView mActionView;
    /**
     * Required by initViews, which throws if it is missing. The show and hide listeners forward
     * every animator event to it without a null check.
     */
    private OppoActionBarContextView mContextView;
    /**
     * Set only when the window lacks FEATURE_ACTION_BAR_OVERLAY. When null, the content is never
     * translated together with the bar.
     */
    private View mContentRoot;
    private ViewGroup mSearchContainer;
    /**
     * The window's android.R.id.content frame. The show and hide listeners only blend the status
     * bar colour back when it is non-null.
     */
    private FrameLayout mContentParent;
    private ColorActionBarContainer mActionBarContainer;
    /**
     * The split action bar, which may be absent. It only slides with the main bar when
     * mNavigationMode is 1 and mSplitHideWithActionBar is true.
     */
    private ColorActionBarContainer mSplitView;
    private DecorToolbar mDecorToolbar;
    private ActionModeCallback mActionModeCallback;
    private boolean mIsTablet;
    private boolean mContentTranslationEnabled;
    private boolean mAnimateEnabled;
    private boolean mSplitHideWithActionBar;
    private Context mContext;
    /**
     * When true, the show and hide sets run with zero duration, so every listener fires at once.
     */
    private boolean mInstantAnimation;
    private boolean mInitialized;
    /**
     * Mirrors the value passed to setPanelMode. Any nonzero value makes show and hide skip the
     * slide and apply the end state directly.
     */
    private int mPanelMode;
    private int mDuration;
    /**
     * Not the ActionBar navigation mode: initViews sets it to 1 when the decor toolbar is split
     * and 0 otherwise, and it gates every split-bar step.
     */
    private int mNavigationMode;
    /**
     * Measured height of mResizableParent, refreshed on each global layout pass.
     * resizeScreenLayout(true) adds the bar height to it.
     */
    private int mContentOffset;
    /**
     * Theme action bar size in pixels. It is used as the bar height while the container still
     * measures 0, and as the tab height when tabs are stacked.
     */
    private int mActionBarSize;
    /**
     * Added to the hide slide distance, so the bar also clears the status bar area.
     */
    private int mStatusBarHeight;
    /**
     * The status bar colour read during an animated hide. It is the colour the show blend returns
     * to.
     */
    private int mStartColor;
    /**
     * Background colour of the search container's parent, read during an animated hide. It is the
     * colour the hide blend goes to.
     */
    private int mEndColor;
    /**
     * Per-channel copies of mStartColor and mEndColor. mColorUpdateListener interpolates these
     * values.
     */
    private int mStartRed;
    private int mStartGreen;
    private int mStartBlue;
    private int mEndRed;
    private int mEndGreen;
    private int mEndBlue;
    /**
     * Resource ids used by initViews for its lookups. They start at -1 until initViews fills them
     * in.
     */
    private int mActionBarId;
    private int mSplitActionBarId;
    private int mActionBarContainerId;
    private int mContextBarId;
    private int mDecorContentId;
    private Drawable mSavedForeground;
    private boolean mWindowNoTitle;
    private boolean mWindowActionBarOverlay;
    private boolean mHideOnContentScroll;
    private int mStackedTabHeight;
    private boolean mShowingStacked;
    /**
     * Parent of the bar container whose height is grown while the bar slides and restored
     * afterwards. It stays null in overlay windows.
     */
    private View mResizableParent;
    /**
     * A copy of the parent's layout params taken at init. Only its height is read back, by
     * resizeScreenLayout(false).
     */
    private ViewGroup.LayoutParams mOriginalLayoutParams;
    private static final Interpolator sInterpolator = ColorInterpolators.createDefault();
    /**
     * The split menu state last applied through setSplitMenuState. startActionMode does nothing
     * unless this is 0.
     */
    private int mMenuMode;
    private Activity mActivity;
    private View mStatusBarBackgroundView;
    /**
     * Both flags must be true for a colour blend to run. The show and hide end listeners reset
     * them to false after applying the final colour.
     */
    private boolean mStatusBarHasColor;
    private boolean mSearchHasColor;
    /**
     * Extra listeners notified through the dispatchAnimation* methods. Show events go to
     * mShowListeners and hide events to mHideListeners.
     */
    private List<Animator.AnimatorListener> mShowListeners;
    private List<Animator.AnimatorListener> mHideListeners;
    
    /* Init */
    
    public static WindowDecorActionBar create(Activity activity, boolean overlayMode)
    {
      // Returns the colour subclass only for themes that ColorContextUtil accepts, so callers can
      // always use this factory and fall back to the plain bar.
      return ColorContextUtil.isColorTheme(activity) ? new ColorWindowDecorActionBar(activity, overlayMode) : new WindowDecorActionBar(activity, overlayMode);
    }
    
    public static WindowDecorActionBar create(Dialog dialog)
    {
        // Same theme test as the activity factory, using the dialog's context.
        return ColorContextUtil.isColorTheme(dialog.getContext()) ? new ColorWindowDecorActionBar(dialog) : new WindowDecorActionBar(dialog);
    }
    
    /**
     * Sets the defaults, builds the four animator listeners and the colour update listener, then
     * reads the window. initFromWindow runs last because it uses fields set earlier in this
     * constructor and in initViews.
     */
    private ColorWindowDecorActionBar(Activity activity, boolean overlayMode)
    {
      super(activity, overlayMode);
      this.mSavedForeground = null;
      this.mResizableParent = null;
      this.mOriginalLayoutParams = null;
      this.mActionModeCallback = null;
      this.mIsTablet = false;
      this.mContentTranslationEnabled = true;
      this.mAnimateEnabled = false;
      this.mSplitHideWithActionBar = false;
      this.mInstantAnimation = false;
      this.mInitialized = false;
      this.mPanelMode = 0;
      this.mDuration = 55;
      this.mContentOffset = 0;
      this.mActionBarSize = 0;
      this.mStatusBarHeight = 0;
      this.mActionBarId = -1;
      this.mSplitActionBarId = -1;
      this.mActionBarContainerId = -1;
      this.mContextBarId = -1;
      this.mDecorContentId = -1;
      this.mStackedTabHeight = 0;
      this.mMenuMode = 0;
      this.mActivity = null;
      this.mSearchContainer = null;
      this.mStatusBarHasColor = false;
      this.mSearchHasColor = false;
      this.mShowListeners = new ArrayList();
      this.mHideListeners = new ArrayList();
      // The activity bar gets one tab group, which addTabAnimations drains into each show or hide
      // set.
      this.mDefaultTab = new TabGroup("with");
      this.mTabs = new ArrayList();
      // The hide-side listener passes false as the showing flag, so mContextView and
      // mHideListeners learn the event belongs to a hide.
      this.mHideListener = new AnimatorListenerAdapter()
      {
        @Override
        public void onAnimationCancel(Animator animator)
        {
          mContextView.onAnimationCancel(animator, false);
          dispatchAnimationCancel(animator, false);
        }
        
        @Override
        public void onAnimationEnd(Animator animator)
        {
          ColorLog.d(false, "ActionBarTab:OppoWindowDecorActionBar", "doHide : onAnimationEnd");
          // Clearing mCurrentAnimator first keeps a later endCurrentAnimator from calling end on a
          // set that has already finished.
          setCurrentAnimator(null);
          onHideFinished();
          mContextView.onAnimationEnd(animator, false);
          dispatchAnimationEnd(animator, false);
          ObjectAnimator objectAnimator;
          if (mActionBarContainer != null)
          {
            // A zero-duration animator puts the hidden container back at translation 0. The next
            // show then starts from a known offset.
            objectAnimator = ObjectAnimator.ofFloat(mActionBarContainer, View.TRANSLATION_Y, new float[] { 0.0F });
            objectAnimator.setDuration(0L);
            objectAnimator.start();
          }
          // animator is null when hideWithAnimation calls this directly for an unanimated hide, so
          // only a real animated hide applies the final colour. The flags are then cleared so the
          // next cycle checks the backgrounds again.
          if ((animator != null) && (mContentParent != null) && (mStatusBarBackgroundView != null) && (mStartColor != mEndColor) && (mSearchHasColor) && (mStatusBarHasColor))
          {
            setStatusBarColor(mEndColor);
            mSearchHasColor = false;
            mStatusBarHasColor = false;
          }
        }
        
        @Override
        public void onAnimationStart(Animator animator)
        {
          mContextView.onAnimationStart(animator, false);
          dispatchAnimationStart(animator, false);
        }
        
        @Override
        public void onAnimationRepeat(Animator animator)
        {
          mContextView.onAnimationRepeat(animator, false);
          dispatchAnimationRepeat(animator, false);
        }
      };
      // The show-side listener, the mirror of mHideListener, passing true as the showing flag.
      this.mShowListener = new AnimatorListenerAdapter()
      {
        @Override
        public void onAnimationCancel(Animator animator)
        {
          mContextView.onAnimationCancel(animator, true);
          dispatchAnimationCancel(animator, true);
        }
        
        @Override
        public void onAnimationEnd(Animator animator)
        {
          ColorLog.d(false, "ActionBarTab:OppoWindowDecorActionBar", "doShow : onAnimationEnd");
          setCurrentAnimator(null);
          mContextView.onAnimationEnd(animator, true);
          dispatchAnimationEnd(animator, true);
          // A finished show returns the window status bar to the colour read before the hide. An
          // unanimated show, called with null, leaves the colour alone.
          if ((mContentParent != null) && (mStatusBarBackgroundView != null) && (animator != null) && (mStartColor != mEndColor) && (mSearchHasColor) && (mStatusBarHasColor))
          {
            setStatusBarColor(mStartColor);
            mSearchHasColor = false;
            mStatusBarHasColor = false;
          }
        }
        
        @Override
        public void onAnimationRepeat(Animator animator)
        {
          mContextView.onAnimationRepeat(animator, true);
          dispatchAnimationRepeat(animator, true);
        }
        
        @Override
        public void onAnimationStart(Animator animator)
        {
            mContextView.onAnimationStart(animator, true);
            dispatchAnimationStart(animator, true);
        }
      };
      // Runs when the show slide ends, including the direct null call. It relayouts the container
      // and restores the parent's original height.
      this.mTabLayoutListener = new AnimatorListenerAdapter()
      {
        @Override
        public void onAnimationEnd(Animator animator)
        {
          mActionBarContainer.requestLayout();
          resizeScreenLayout(false);
        }
      };
      // Finishes a hide slide. A cancelled slide leaves the bar visible, while a completed one, or
      // a direct call with null, sets it GONE. Translations are reset so the next show starts from
      // 0.
      this.mHideTabListener = new AnimatorListenerAdapter()
      {
          @Override
          public void onAnimationEnd(Animator animator)
          {
              int visibility=View.GONE;
              // Animator calls onAnimationEnd after onAnimationCancel, so the flag set there is
              // seen here and then cleared by clearCancelled.
              if (mCancelled) {
                  visibility=View.VISIBLE;
              }
              if (mContentTranslationEnabled && mContentRoot != null) {
                  mContentRoot.setTranslationY(0.0f);
                  mActionBarContainer.setTranslationY(0.0f);
                  View localView = getTranslucentDecorBackground();
                  if (localView != null) {
                      localView.setTranslationY(0.0f);
                  }
              } 
              // The split bar follows the main bar's visibility only under the same conditions
              // that made it slide.
              if (mSplitView != null && mNavigationMode == 1 && mSplitHideWithActionBar) {
                  mSplitView.setVisibility(visibility);
              }
              mActionBarContainer.setVisibility(visibility);
              mActionBarContainer.setTransitioning(false);
              View localView = getTranslucentDecorBackground();
              if (localView != null) {
                  localView.setVisibility(visibility);
              }
              if (mOverlayLayout != null) {
                  // Asks the overlay layout to recompute insets now that the bar's visibility has
                  // changed.
                  ViewCompat.requestApplyInsets(mOverlayLayout);
              }
              resizeScreenLayout(false);
              clearCancelled();
          }
    
          @Override
          public void onAnimationCancel(Animator animator) {
              mCancelled = true;
          }
    
          private boolean mCancelled = false;
    
          private void clearCancelled() {
              mCancelled = false;
          }
      };
      
      // Blends the status bar background from the start color to the end color.
      this.mColorUpdateListener = new ValueAnimator.AnimatorUpdateListener()
      {
          @Override
          public void onAnimationUpdate(ValueAnimator animation)
          {
              // Each channel is start + fraction × (end − start), truncated. For example, start
              // red 255, end red 0 and fraction 0.5 give 255 − 127.5 = 127.5, so red is 127.
              float fraction = ((Float)animation.getAnimatedValue()).floatValue();
              int red = (int)(mStartRed + fraction * (mEndRed - mStartRed));
              int green = (int)(mStartGreen + fraction * (mEndGreen - mStartGreen));
              int blue = (int)(mStartBlue + fraction * (mEndBlue - mStartBlue));
              int color = Color.rgb(red, green, blue);
              mStatusBarBackgroundView.setBackgroundColor(color);
              // Once the blend reaches the end colour exactly, the window status bar is also set
              // to it, not just the background view.
              if (color == mEndColor) {
                  setStatusBarColor(mEndColor);
              }
          }
      };
      // Only the activity path stores the activity, so setStatusBarColor has a window to change.
      // For dialogs it does nothing.
      this.mActivity = activity;
      this.mTabs.add(this.mDefaultTab);
      initFromWindow(activity.getWindow());
    }
    
    /**
     * Builds the same listeners as the activity constructor. mActivity stays null and mDefaultTab
     * is not added to mTabs, so addTabAnimations finds no groups here.
     */
    private ColorWindowDecorActionBar(Dialog dialog)
    {
      super(dialog);
      this.mSavedForeground = null;
      this.mResizableParent = null;
      this.mOriginalLayoutParams = null;
      this.mActionModeCallback = null;
      this.mIsTablet = false;
      this.mContentTranslationEnabled = true;
      this.mAnimateEnabled = false;
      this.mSplitHideWithActionBar = false;
      this.mInstantAnimation = false;
      this.mInitialized = false;
      this.mPanelMode = 0;
      this.mDuration = 55;
      this.mContentOffset = 0;
      this.mActionBarSize = 0;
      this.mStatusBarHeight = 0;
      this.mActionBarId = -1;
      this.mSplitActionBarId = -1;
      this.mActionBarContainerId = -1;
      this.mContextBarId = -1;
      this.mDecorContentId = -1;
      this.mStackedTabHeight = 0;
      this.mMenuMode = 0;
      this.mActivity = null;
      this.mSearchContainer = null;
      this.mStatusBarHasColor = false;
      this.mSearchHasColor = false;
      this.mShowListeners = new ArrayList();
      this.mHideListeners = new ArrayList();
      this.mDefaultTab = new TabGroup("with");
      this.mTabs = new ArrayList();
      this.mHideListener = new AnimatorListenerAdapter()
      {
        @Override
        public void onAnimationCancel(Animator animator)
        {
            mContextView.onAnimationCancel(animator, false);
            dispatchAnimationCancel(animator, false);
        }
        
        @Override
        public void onAnimationEnd(Animator animator)
        {
          ColorLog.d(false, "ActionBarTab:OppoWindowDecorActionBar", "doHide : onAnimationEnd");
          setCurrentAnimator(null);
          onHideFinished();
          mContextView.onAnimationEnd(animator, false);
          dispatchAnimationEnd(animator, false);
          if (mActionBarContainer != null)
          {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mActionBarContainer, View.TRANSLATION_Y, new float[] { 0.0F });
            objectAnimator.setDuration(0L);
            objectAnimator.start();
          }
          if ((animator != null) && (mContentParent != null) && (mStatusBarBackgroundView != null) && (mStartColor != mEndColor) && (mSearchHasColor) && (mStatusBarHasColor))
          {
            setStatusBarColor(mEndColor);
            mSearchHasColor = false;
            mStatusBarHasColor = false;
          }
        }
        
        @Override
        public void onAnimationStart(Animator animator)
        {
            mContextView.onAnimationStart(animator, false);
            dispatchAnimationStart(animator, false);
        }
        
        @Override
        public void onAnimationRepeat(Animator animator)
        {
            mContextView.onAnimationRepeat(animator, false);
            dispatchAnimationRepeat(animator, false);
        }
      };
      this.mShowListener = new AnimatorListenerAdapter()
      {
        @Override
        public void onAnimationCancel(Animator animator)
        {
            mContextView.onAnimationCancel(animator, true);
            dispatchAnimationCancel(animator, true);
        }
        
        @Override
        public void onAnimationEnd(Animator animator)
        {
          ColorLog.d(false, "ActionBarTab:OppoWindowDecorActionBar", "doShow : onAnimationEnd");
          setCurrentAnimator(null);
          mContextView.onAnimationEnd(animator, true);
          dispatchAnimationEnd(animator, true);
          if ((mContentParent != null) && (mStatusBarBackgroundView != null) && (animator != null) && (mStartColor != mEndColor) && (mSearchHasColor) && (mStatusBarHasColor))
          {
            setStatusBarColor(mStartColor);
            mSearchHasColor = false;
            mStatusBarHasColor = false;
          }
        }
        
        @Override
        public void onAnimationRepeat(Animator animator)
        {
            mContextView.onAnimationRepeat(animator, true);
            dispatchAnimationRepeat(animator, true);
        }
        
        @Override
        public void onAnimationStart(Animator animator)
        {
            mContextView.onAnimationStart(animator, true);
            dispatchAnimationStart(animator, true);
        }
      };
      this.mTabLayoutListener = new AnimatorListenerAdapter()
      {
        @Override
        public void onAnimationEnd(Animator animator)
        {
          mActionBarContainer.requestLayout();
          resizeScreenLayout(false);
        }
      };
      this.mHideTabListener = new AnimatorListenerAdapter()
      {
          @Override
          public void onAnimationEnd(Animator animator)
          {
              int visibility=View.GONE;
              if (mCancelled) {
                  visibility=View.VISIBLE;
              }
              if (mContentTranslationEnabled && mContentRoot != null) {
                  mContentRoot.setTranslationY(0.0f);
                  mActionBarContainer.setTranslationY(0.0f);
                  View localView = getTranslucentDecorBackground();
                  if (localView != null) {
                      localView.setTranslationY(0.0f);
                  }
              }
              if (mSplitView != null && mNavigationMode == 1 && mSplitHideWithActionBar) {
                  mSplitView.setVisibility(visibility);
              }
    
              mActionBarContainer.setVisibility(visibility);
              mActionBarContainer.setTransitioning(false);
              View localView = getTranslucentDecorBackground();
              if (localView != null) {
                  localView.setVisibility(visibility);
              }
              if (mOverlayLayout != null) {
                  ViewCompat.requestApplyInsets(mOverlayLayout);
              }
    
              resizeScreenLayout(false);
              clearCancelled();
          }
           private boolean mCancelled = false;
    
          @Override
          public void onAnimationCancel(Animator animator) {
              mCancelled = true;
          }
    
          private void clearCancelled() {
              mCancelled = false;
          }
      };
      // Blends the status bar background from the start color to the end color.
      this.mColorUpdateListener = new ValueAnimator.AnimatorUpdateListener()
      {
          @Override
          public void onAnimationUpdate(ValueAnimator animation)
          {
              float fraction = ((Float)animation.getAnimatedValue()).floatValue();
              int red = (int)(mStartRed + fraction * (mEndRed - mStartRed));
              int green = (int)(mStartGreen + fraction * (mEndGreen - mStartGreen));
              int blue = (int)(mStartBlue + fraction * (mEndBlue - mStartBlue));
              int color = Color.rgb(red, green, blue);
              mStatusBarBackgroundView.setBackgroundColor(color);
              if (color == mEndColor) {
                  setStatusBarColor(mEndColor);
              }
          }
      };
      
      // Reads the dialog's window after all listeners exist, as in the activity constructor.
      initFromWindow(dialog.getWindow());
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
      // Only creates the tab container if it is missing. It does not call the base class's
      // configuration handling.
      ensureTabContainer();
    }
    
    @Override
    public void setPanelMode(int panelMode)
    {
      // Stored locally as well, because show and hide read mPanelMode to decide whether to slide.
      this.mPanelMode = panelMode;
      super.setPanelMode(panelMode);
    }
    
    @Override
    public void setHideOnContentScrollEnabled(boolean hideOnContentScroll)
    {
      // Kept here so the slide test in show and hide can read it.
      this.mHideOnContentScroll = hideOnContentScroll;
      super.setHideOnContentScrollEnabled(hideOnContentScroll);
    }
    
    @Override
    public void setContentTranslationEnabled(boolean enabled)
    {
      // Kept here because the listeners and the translation updater check it before moving
      // mContentRoot.
      this.mContentTranslationEnabled = enabled;
      super.setContentTranslationEnabled(enabled);
    }
    
    @Override
    void setTabsStacked(boolean stacked) {
      if (this.mTabContainer != null) {
        // Stacked tabs use the theme action bar height, and unstacked tabs use the
        // color_actionbar_stacked_tab_bar_height dimension.
        this.mTabContainer.setContentHeight(stacked ? this.mActionBarSize : this.mStackedTabHeight);
      }
      this.mShowingStacked = stacked;
      super.setTabsStacked(stacked);
    }
    
    @Override
    void ensureTabContainer()
    {
      // Creates the tab container once. Stacked tabs are embedded in the toolbar, and other tabs
      // go into the bar container, visible only in navigation mode 2 (ActionBar tabs).
      if (this.mTabContainer == null) {
        ScrollingTabContainerView tabContainer = ColorScrollingTabContainerView.create(this.mContext);
        tabContainer.setContentHeight(this.mShowingStacked ? this.mActionBarSize : this.mStackedTabHeight);
        if (this.mShowingStacked) {
          tabContainer.setVisibility(View.VISIBLE);
          this.mDecorToolbar.setEmbeddedTabView(tabContainer);
        } else {
          if (getNavigationMode() == 2) {
            tabContainer.setVisibility(View.VISIBLE);
            // Visible tabs change the bar's height, so the overlay layout's insets are reapplied.
            if (this.mOverlayLayout != null)
              ViewCompat.requestApplyInsets(this.mOverlayLayout);
          } else {
            tabContainer.setVisibility(View.GONE);
          }
          this.mActionBarContainer.setTabContainer(tabContainer);
        }
        this.mTabContainer = tabContainer;
      }
    }
    
    @Override
    public void setTabContainerDimmed(boolean dimmed)
    {
      super.setTabContainerDimmed(dimmed);
      // Only a separate tab row in tab navigation mode is dimmed. Dimming sets alpha 0.3 and turns
      // off tab clicks, and undimming reverses both.
      if ((this.mTabContainer != null) && (!this.mDecorToolbar.hasEmbeddedTabs()) && (getNavigationMode() == 2)) {
        Object localObject;
        if (dimmed) {
          this.mTabContainer.setAlpha(0.3F);
          if ((this.mTabContainer instanceof ColorScrollingTabContainerView)) {
            localObject = (ColorScrollingTabContainerView)this.mTabContainer;
            ((ColorScrollingTabContainerView)localObject).setTabClickable(false);
          }
        } else {
          this.mTabContainer.setAlpha(1.0F);
          if ((this.mTabContainer instanceof ColorScrollingTabContainerView)) {
            localObject = (ColorScrollingTabContainerView)this.mTabContainer;
            ((ColorScrollingTabContainerView)localObject).setTabClickable(true);
          }
        }
      }
    }
    
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback)
    {
      ActionModeImpl startedMode = null;
      // Returns null without starting anything unless the split menu state is 0.
      if (this.mMenuMode == 0)
      {
      // Any running mode is finished and the context view cleared before the new mode is created,
      // so at most one mode is current.
      if (this.mActionMode != null) this.mActionMode.finish();

      this.mContextView.killMode();
      
      ActionModeImpl mode = new ActionModeImpl(this.mContextView.getContext(), callback);
      
      // If creation is refused, null is returned. The previous mode has still been finished and
      // mActionMode is left unchanged.
      if (mode.dispatchOnCreate())
      {
        mode.invalidate();
        this.mContextView.setShowingFlags(isShowingFlagSet());
        this.mContextView.initForMode(mode);
        setTabContainerDimmed(true);
        // A split bar hidden with the action bar is shown again, because the mode's menu may be
        // placed there.
        if ((this.mSplitView != null) && (this.mNavigationMode == 1) && (this.mSplitView.getVisibility() != View.VISIBLE)) {
          this.mSplitView.setVisibility(View.VISIBLE);
          if (this.mOverlayLayout != null) {
            ViewCompat.requestApplyInsets(this.mOverlayLayout);
          }
        }
        this.mContextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        // Set only after setup succeeds. ActionModeImpl.invalidate and finish act only on the mode
        // stored here.
        this.mActionMode = mode;
        startedMode = mode;
      }
      }
      return startedMode;
    }
    
    //* Animation Related
    
    @Override
    public void showWithAnimation(boolean fromSystem)
    {
      // Ends any running animator, so its end listener runs first, then makes the container and
      // decor background visible before either shows or slides them.
      endCurrentAnimator();
      restoreForeground();
      View decorBackground = getTranslucentDecorBackground();
      if (decorBackground != null) {
        decorBackground.setVisibility(View.VISIBLE);
      }
      this.mActionBarContainer.setVisibility(View.VISIBLE);
      // No slide when a panel mode is set, or when neither hide-on-scroll nor fromSystem asks
      // for one. The listeners are then invoked directly with null, which skips the status bar
      // colour step.
      if ((this.mPanelMode != 0) || ((!this.mHideOnContentScroll) && (!fromSystem))) {
            ColorLog.d(false, "ActionBarTab:OppoWindowDecorActionBar", "doShow : no translation");
            if (decorBackground != null) {
              decorBackground.setAlpha(1.0F);
              decorBackground.setTranslationY(0.0F);
            }
            this.mActionBarContainer.setAlpha(1.0F);
            this.mActionBarContainer.setTranslationY(0.0F);
            if ((this.mContentTranslationEnabled) && (this.mContentRoot != null)) {
              this.mContentRoot.setTranslationY(0.0F);
            }
            if ((this.mSplitView != null) && (this.mNavigationMode == 1) && (this.mSplitHideWithActionBar)) {
              this.mSplitView.setAlpha(1.0F);
              this.mSplitView.setTranslationY(0.0F);
              this.mSplitView.setVisibility(View.VISIBLE);
            }
            this.mTabLayoutListener.onAnimationEnd(null);
            this.mShowListener.onAnimationEnd(null);
      } else {
          // Grows the resizable parent by the bar height before the slide, unless the showing flag
          // is already set. mTabLayoutListener shrinks it back when the slide ends.
          prepareScreenLayout();
    
          if (decorBackground != null) {
            decorBackground.setTranslationY(0.0f);
          }
    
          this.mActionBarContainer.setTranslationY(0.0f);
          // The show start offset is the bar height only; getActionBarHeight falls back to
          // mActionBarSize before the first layout. Example: height 168 with a window Y of 72
          // gives -240 when fromSystem is set.
          float startingY = -getActionBarHeight();
          if (fromSystem) {
            int[] topLeft = { 0, 0 };
    
            this.mActionBarContainer.getLocationInWindow(topLeft);
    
            startingY -= topLeft[1];
          }
          ColorLog.d(false, "ActionBarTab:OppoWindowDecorActionBar", "doShow : startingY=" + startingY);
    
          this.mActionBarContainer.setTranslationY(startingY);
          ObjectAnimator backgroundAnimator = null;
          if (decorBackground != null) {
            decorBackground.setTranslationY(startingY);
    
            backgroundAnimator = ObjectAnimator.ofFloat(decorBackground, View.TRANSLATION_Y, new float[] { 0.0F });
          }
                ObjectAnimator containerAnimator = ObjectAnimator.ofFloat(this.mActionBarContainer, View.TRANSLATION_Y, new float[] { 0.0F });
                containerAnimator.addUpdateListener(this.mUpdateListener);
                containerAnimator.addListener(this.mTabLayoutListener);
        
                AnimatorSet animatorSet = new AnimatorSet();
                
                // mStatusBarBackgroundView and mSearchContainer are set only by hideWithAnimation,
                // so a show before any animated hide never blends colours.
                if ((this.mStatusBarBackgroundView != null) && ((this.mStatusBarBackgroundView.getBackground() instanceof ColorDrawable)))
                {
                    this.mStatusBarHasColor = true;
                }
                if ((this.mSearchContainer != null) && ((((ViewGroup)this.mSearchContainer.getParent()).getBackground() instanceof ColorDrawable)))
                {
                    this.mSearchHasColor = true;
                }
                AnimatorSet.Builder builder;
                if ((this.mSearchContainer != null) && (this.mStatusBarBackgroundView != null) && (this.mStartColor != this.mEndColor) && (this.mSearchHasColor) && (this.mStatusBarHasColor))
                {
                  // Runs from 1 to 0, so the colour goes from mEndColor back toward mStartColor,
                  // the reverse of the hide blend.
                  ValueAnimator colorAnimator = ValueAnimator.ofFloat(new float[] { 1.0F, 0.0F });
                  colorAnimator.addUpdateListener(this.mColorUpdateListener);
                  if (backgroundAnimator != null)
                  {
                    builder = animatorSet.play(containerAnimator).with(colorAnimator).with(backgroundAnimator);

                  }
                  else
                  {
                    builder = animatorSet.play(containerAnimator).with(colorAnimator);
                  }
                }
                else if (backgroundAnimator != null)
                {
                  builder = animatorSet.play(containerAnimator).with(backgroundAnimator);
                }
                else
                {
                  builder = animatorSet.play(containerAnimator);
                }

                if ((this.mContentTranslationEnabled) && (this.mContentRoot != null)) {
                    // The content starts at the same offset as the bar and slides to 0 in step
                    // with it.
                    this.mContentRoot.setTranslationY(startingY);
                    ObjectAnimator contentAnimator = ObjectAnimator.ofFloat(this.mContentRoot, View.TRANSLATION_Y, new float[] { 0.0F });
                    builder.with(contentAnimator);
                  }

                if ((this.mSplitView != null) && (this.mNavigationMode == 1) && (this.mSplitHideWithActionBar)) {
                    // The split bar starts one full height below its place and slides up to 0.
                    this.mSplitView.setTranslationY(this.mSplitView.getHeight());
                    this.mSplitView.setVisibility(View.VISIBLE);
                    ObjectAnimator splitAnimator = ObjectAnimator.ofFloat(this.mSplitView, View.TRANSLATION_Y, new float[] { 0.0F });
                    builder.with(splitAnimator);
                  }

                // The context view and every tab group add their animators to the same builder, so
                // they share the set's interpolator and duration.
                this.mContextView.addAnimators(builder, this.mAnimateEnabled);
                addTabAnimations(builder, null, this.mAnimateEnabled);
            
                animatorSet.setInterpolator(sInterpolator);
                
                if (this.mInstantAnimation) {
                    animatorSet.setDuration(0L);
                } else {
                    // The set's duration is applied to all child animators.
                    animatorSet.setDuration(this.mContext.getResources().getInteger(R.integer.oppo_optionmenubar_duration));
                }
                
                animatorSet.addListener(this.mShowListener);
        
                // Recorded so the next show or hide can end this set through endCurrentAnimator.
                setCurrentAnimator(animatorSet);
                animatorSet.start();
      }
      
      // Runs on both paths, so insets are updated whether or not the bar slid.
      if (this.mOverlayLayout != null) {
        ViewCompat.requestApplyInsets(this.mOverlayLayout);
      }
    }
    
    @Override
    public void hideWithAnimation(boolean fromSystem)
    {
      // Ends any running show first, so its end listener resets state before the hide reads
      // positions and colours.
      endCurrentAnimator();
      clearForeground();
      // Mirrors the show test: a slide happens only with panel mode 0 and either hide-on-scroll or
      // fromSystem.
      boolean needTranslate = this.mPanelMode == 0 && (mHideOnContentScroll || fromSystem);
      if (!needTranslate) {
        ColorLog.d(false, "ActionBarTab:OppoWindowDecorActionBar", "doHide : no translation");
        // The unanimated hide calls both listeners with null. The bar becomes GONE at once and the
        // colour step is skipped.
        this.mHideTabListener.onAnimationEnd(null);
        this.mHideListener.onAnimationEnd(null);
      } else {
        prepareScreenLayout();
        View decorBackground = getTranslucentDecorBackground();
        
        if (decorBackground != null) {
          decorBackground.setAlpha(1.0F);
        }
        this.mActionBarContainer.setAlpha(1.0F);
        this.mActionBarContainer.setTransitioning(true);
    
        // Example: a container height of 168 and a status bar height of 72 give −240. With
        // fromSystem and a window Y of 72, the offset becomes −312.
        float endingY = -(this.mActionBarContainer.getHeight() + this.mStatusBarHeight);
        
        View rootView = this.mActionBarContainer.getRootView();
        // The status bar view is looked up on each animated hide. mStartColor changes only when
        // its background is a ColorDrawable, and otherwise keeps its earlier value.
        this.mStatusBarBackgroundView = rootView.findViewById(android.R.id.statusBarBackground);
        if (this.mStatusBarBackgroundView != null)
        {
          
          if ((this.mStatusBarBackgroundView.getBackground() instanceof ColorDrawable))
          {
            this.mStatusBarHasColor = true;
            ColorDrawable background = (ColorDrawable)this.mStatusBarBackgroundView.getBackground();
            this.mStartColor = background.getColor();
          }
          this.mStartRed = Color.red(this.mStartColor);
          this.mStartGreen = Color.green(this.mStartColor);
          this.mStartBlue = Color.blue(this.mStartColor);
        }
        // The end colour comes from the background of the search container's parent. The code
        // assumes that parent is a ViewGroup.
        this.mSearchContainer = ((ViewGroup)rootView.findViewById(R.id.oppo_search));
        if (this.mSearchContainer != null)
        {
          ViewGroup searchParent = (ViewGroup)this.mSearchContainer.getParent();
          if ((searchParent.getBackground() instanceof ColorDrawable))
          {
            this.mSearchHasColor = true;
            ColorDrawable background = (ColorDrawable)searchParent.getBackground();
            this.mEndColor = background.getColor();
          }
          this.mEndRed = Color.red(this.mEndColor);
          this.mEndGreen = Color.green(this.mEndColor);
          this.mEndBlue = Color.blue(this.mEndColor);
        }
        
        if (fromSystem) {
          int[] topLeft = { 0, 0 };
          this.mActionBarContainer.getLocationInWindow(topLeft);
          endingY -= topLeft[1];
        }
        ColorLog.d(false, "ActionBarTab:OppoWindowDecorActionBar", "doHide : endingY=" + endingY);
        // A plain ValueAnimator instead of an ObjectAnimator, so TranslationUpdateListener can
        // move the container, content and decor background with different limits.
        ValueAnimator animator=ValueAnimator.ofFloat(0,endingY);
        animator.addUpdateListener(new TranslationUpdateListener(mUpdateListener));
        animator.addListener(mHideTabListener);
        AnimatorSet animatorSet = new AnimatorSet();
        AnimatorSet.Builder builder;
        // The blend runs only when both backgrounds are ColorDrawables, both views were found and
        // the colours differ.
        if ((this.mStatusBarBackgroundView != null) && (this.mSearchContainer != null) && (this.mStartColor != this.mEndColor) && (this.mSearchHasColor) && (this.mStatusBarHasColor))
        {
            ValueAnimator colorAnimator = ValueAnimator.ofFloat(new float[] { 0.0F, 1.0F });
            colorAnimator.addUpdateListener(this.mColorUpdateListener);
            builder = animatorSet.play(animator).with(colorAnimator);
        }
        else
        {
            builder = animatorSet.play(animator);
        }
        // Unlike the show path, this checks that the split bar is visible, not the navigation
        // mode, before sliding it down by its own height.
        if ((this.mSplitView != null) && (this.mSplitView.getVisibility() == View.VISIBLE) && (this.mSplitHideWithActionBar))
        {
            this.mSplitView.setAlpha(1.0F);
            ObjectAnimator splitAnimator = ObjectAnimator.ofFloat(this.mSplitView, View.TRANSLATION_Y, new float[] { this.mSplitView.getHeight() });
            builder.with(splitAnimator);
        }
        this.mContextView.addAnimators(builder, this.mAnimateEnabled);
        addTabAnimations(builder, null, this.mAnimateEnabled);
        animatorSet.setInterpolator(sInterpolator);
       
        if (this.mInstantAnimation) {
           animatorSet.setDuration(0L);
        } else {
           animatorSet.setDuration(this.mContext.getResources().getInteger(R.integer.oppo_optionmenubar_duration));
        }
        animatorSet.addListener(this.mHideListener);
        setCurrentAnimator(animatorSet);
        animatorSet.start();
      }
    }
    
    @Override
    public void onSplitMenuScrolled(int position, float offset) {
        // Forwards the scroll position to the split menu view when it is a ProgressController, and
        // otherwise does nothing.
        if (mSplitView != null) {
          View menuView = mSplitView.findViewById(R.id.color_split_menu_view);
          if ((menuView instanceof ProgressController)) {
              ((ProgressController)menuView).setProgress(position, offset);
          }
        }
    }
    
    @Override
    public void setSplitMenuState(int state) {
        if (mSplitView != null) {
            View menuView = mSplitView.findViewById(R.id.color_split_menu_view);
            if ((menuView instanceof ProgressController)) {
                // The state is recorded only when the menu view exists. Any nonzero state then
                // blocks startActionMode.
                this.mMenuMode = state;
                ((ProgressController)menuView).setCurrentItem(state);
            }
          }
    }
    
    @Override
    public void hideSplitMenu() {
        // Resets the split menu's progress, when the split menu view is a ProgressController.
        if (mSplitView != null) {
          View menuView = mSplitView.findViewById(R.id.color_split_menu_view);
          if ((menuView instanceof ProgressController)) {
            ((ProgressController)menuView).reset();
          }
        }
    }
    
    @Override
    public void setMenuUpdateMode(int updateMode) {
        // Passes the update mode through to the split menu view, when it is a ProgressController.
        if (mSplitView != null) {
          View menuView = mSplitView.findViewById(R.id.color_split_menu_view);
          if ((menuView instanceof ProgressController))
            ((ProgressController)menuView).setMenuUpdateMode(updateMode);
        }
    }
    
    @Override
    void updateAnimationState(boolean needInit) {
        // After the base update, a bar whose showing flag is clear is animated toward the side
        // mIsHiding names, using needInit as the fromSystem flag.
        super.updateAnimationState(needInit);
        if ((this.mAnimateEnabled) && (!isShowingFlagSet())) {
          if (this.mIsHiding) {
            this.mShowing = false;
            hideWithAnimation(needInit);
          } else {
            this.mShowing = true;
            showWithAnimation(needInit);
          }
        }
    }
    
    /* Layout & Resource */
    
    @Override
    void initViews(View decor) {
      // mContext is taken from the decor here, and initFromWindow later relies on it.
      this.mContext = decor.getContext();
    
      this.mIsTablet = ColorContextUtil.isColorTheme(this.mContext);
    
      this.mActionBarId = R.id.action_bar;
      this.mSplitActionBarId = R.id.support_split_action_bar;
      this.mActionBarContainerId = R.id.action_bar_container;
      this.mContextBarId = R.id.action_context_bar;
      this.mDecorContentId = R.id.decor_content_parent;
    
      // The casts assume the decor layout holds these color widget classes under the given ids.
      this.mOverlayLayout = ((ColorActionBarOverlayLayout)decor.findViewById(this.mDecorContentId));
      
    
      this.mDecorToolbar = getDecorToolbar(decor.findViewById(this.mActionBarId));
      
      this.mActionView = ((ColorActionBarView)decor.findViewById(this.mActionBarId));
      this.mContextView = ((OppoActionBarContextView)decor.findViewById(this.mContextBarId));
      
      this.mActionBarContainer = ((ColorActionBarContainer)decor.findViewById(this.mActionBarContainerId));
    
      this.mSplitView = ((ColorActionBarContainer)decor.findViewById(this.mSplitActionBarId));
    
      // The toolbar, context view and container are required, while the overlay layout and split
      // bar may be missing.
      if ((this.mDecorToolbar == null) || (this.mContextView == null) || (this.mActionBarContainer == null)) {
        throw new IllegalStateException(getClass().getSimpleName() + " can only be used " + "with a compatible window decor layout");
      }
    
      // Computed before super.initViews, so split-bar checks hold from the first call on.
      this.mNavigationMode = ((this.mDecorToolbar.isSplit()) ? 1 : 0);
    
      // Saved before the base initialisation and reapplied afterwards when mIsTablet is set, so
      // the stacked tab height matches the saved value.
      boolean wasStacked = this.mShowingStacked;
    
      super.initViews(decor);
    
      if (this.mIsTablet)
        setTabsStacked(wasStacked);
    }
    
    private void initFromWindow(Window window)
    {
      // Reads from mContext and, through initResizableParent, mActionBarContainer, so both must
      // already be set by initViews.
      TypedArray typedArray = this.mContext.obtainStyledAttributes(R.styleable.OppoTheme);
      this.mSplitHideWithActionBar = typedArray.getBoolean(R.styleable.OppoTheme_colorIsSplitHideWithActionBar, false);
      typedArray.recycle();
      
      this.mContentParent = ((FrameLayout)window.getDecorView().findViewById(android.R.id.content));

      this.mWindowNoTitle = window.hasFeature(Window.FEATURE_NO_TITLE);

      this.mWindowActionBarOverlay = window.hasFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

      // Only a non-overlay window translates its content with the bar. In overlay mode
      // mContentRoot stays null.
      if (!this.mWindowActionBarOverlay) {
        this.mContentRoot = this.mContentParent;
      }
      this.mStatusBarHeight = getStatusBarHeight(this.mContext);
    
      // Saves the content frame's current foreground drawable.
      this.mSavedForeground = this.mContentParent.getForeground();
    
      if (this.mWindowNoTitle) clearForeground();

      initResizableParent();
      // Tab height for the unstacked case, used by setTabsStacked and ensureTabContainer.
      this.mStackedTabHeight = this.mContext.getResources().getDimensionPixelSize(R.dimen.color_actionbar_stacked_tab_bar_height);
    }
    
    private void initResizableParent()
    {
      TypedArray typedArray = this.mContext.obtainStyledAttributes(R.styleable.Theme);
      
      // 0 when the theme has no support action bar size. getActionBarHeight then returns 0 for an
      // unmeasured container.
      this.mActionBarSize = typedArray.getDimensionPixelSize(R.styleable.Theme_supportActionBarSize, 0);
      
      typedArray.recycle();
      
      ViewParent parent = this.mActionBarContainer.getParent();
      // Only a container inside an ActionBarOverlayLayout, in a non-overlay window, gets a
      // resizable parent. In every other case resizeScreenLayout does nothing.
      if ((parent instanceof ActionBarOverlayLayout)) {
        if (!this.mWindowActionBarOverlay) {
          this.mResizableParent = ((View)parent);
          this.mOriginalLayoutParams = new ViewGroup.LayoutParams(this.mResizableParent.getLayoutParams());
    
          this.mResizableParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout(){
                // Kept current on every layout pass, so a later grow uses the parent's latest
                // measured height.
                mContentOffset = mResizableParent.getMeasuredHeight();
              }
            });
        } else
          this.mResizableParent = null;
      }
    }
    
    private void clearForeground() {
      ColorLog.d(false, "ActionBarTab:OppoWindowDecorActionBar", "clearForeground");
    }
    
    private void restoreForeground() {
      ColorLog.d(false, "ActionBarTab:OppoWindowDecorActionBar", "restoreForeground");
    }
    
    private int getActionBarHeight() {
      // The container measures 0 before its first layout, so the theme size is used then.
      int height = this.mActionBarContainer.getHeight();
      if (height == 0) {
        height = this.mActionBarSize;
      }
      return height;
    }
    
    private void resizeScreenLayout(boolean grow) {
      if (this.mResizableParent != null) {
        ViewGroup.LayoutParams layoutParams = this.mResizableParent.getLayoutParams();
        if (grow) {
          // Example: an offset of 1800 and a bar height of 168 give a height of 1968, which leaves
          // room for the bar to slide above the content.
          layoutParams.height = (this.mContentOffset + getActionBarHeight());
        }
        else if (this.mOriginalLayoutParams != null) {
          // A shrink restores the height copied at init, not the last measured one.
          layoutParams.height = this.mOriginalLayoutParams.height;
        }
    
        ColorLog.d(false, "ActionBarTab:OppoWindowDecorActionBar", "resizeScreenLayout : " + layoutParams.height);
        this.mResizableParent.setLayoutParams(layoutParams);
      }
    }
    
    private void prepareScreenLayout() {
          // Only grows the parent when the showing flag is clear.
          if (!isShowingFlagSet()) 
              resizeScreenLayout(true);
      }
    
    private void setCurrentAnimator(Animator animator) {
        this.mCurrentAnimator = animator;
    }
    
    private void endCurrentAnimator() {
        // end, unlike cancel, jumps the animator to its final values and fires its end listeners.
        if (this.mCurrentAnimator != null) 
            this.mCurrentAnimator.end();
    }
    
    private DecorToolbar getDecorToolbar(View view) {
      DecorToolbar decorToolbar=null;
      // Accepts a DecorToolbar view directly or a Toolbar's wrapper. Any other view, or null,
      // throws with the class name, or "null" when there is no view.
      if ((view instanceof DecorToolbar))
        decorToolbar = (DecorToolbar)view;
      else {
        if ((view instanceof Toolbar)) {
          decorToolbar = ((Toolbar)view).getWrapper();
        } else {
          String className = ((view != null) && (view.getClass() != null)) ? view.getClass().getSimpleName() : "null";
    
          throw new IllegalStateException("Can't make a decor toolbar out of " + className);
        }
      }
    
      return decorToolbar;
    }
    
    private void setStatusBarColor(int color) {
      // Only an activity bar has a window to recolour. For dialogs mActivity is null and nothing
      // changes.
      if (this.mActivity != null) {
        Window window = this.mActivity.getWindow();
        if (window != null)
          window.setStatusBarColor(color);
      }
    }
    
    private int getStatusBarHeight(Context context) {
      int defaultHeight = context.getResources().getDimensionPixelSize(R.dimen.android_status_bar_height);
      // Prefers the platform's status_bar_height dimension. If that identifier is not found,
      // getIdentifier returns 0 and the library's own dimension is used.
      int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
      return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : defaultHeight;
    }
    
    private View getTranslucentDecorBackground() {
        View background = null;
        // Null when there is no overlay layout or no view with that id. Every caller checks for
        // null.
        if (this.mOverlayLayout != null) 
            background = this.mOverlayLayout.findViewById(R.id.color_translucent_decor_background);
      return background;
    }
    
    public void addTabAnimations(AnimatorSet.Builder builder, AnimatorSet animatorSet, boolean animate) {
        // Each group's animator and wrapper lists are emptied from the end while being added, so
        // an animator queued once plays in only one set.
        for (TabGroup group : this.mTabs) {
            List<Animator> animators = group.getAnimators();
            while (!animators.isEmpty()) {
                Animator animator = animators.remove(animators.size() - 1);
                showAnimatorTarget(animator);
                builder.with(animator);
                AnimatorLog.d(false, "ActionBarTab:OppoWindowDecorActionBar", animator, "play " + group.getName());
            }
            List<AnimatorWrapper> wrappers = group.getWrappers();
            while (!wrappers.isEmpty()) {
                AnimatorWrapper wrapper = wrappers.remove(wrappers.size() - 1);
                // prepare runs before getAnimator, so the wrapper builds its animator just before
                // it joins the set.
                wrapper.prepare();
                Animator animator = wrapper.getAnimator();
                builder.with(animator);
                AnimatorLog.d(false, "ActionBarTab:OppoWindowDecorActionBar", animator, "play " + group.getName());
            }
        }
    }
    
    private void showAnimatorTarget(Animator animator) {
        // Makes an ObjectAnimator's target view visible before the set plays it, so a view left
        // GONE can still be seen animating.
        if (animator instanceof ObjectAnimator) {
            Object target = ((ObjectAnimator) animator).getTarget();
            if (target instanceof View) {
                ((View) target).setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * The showing flag picks mShowListeners or mHideListeners. The three methods below follow the
     * same pattern for end, cancel and repeat.
     */
    public void dispatchAnimationStart(Animator animator, boolean showing) {
        List<Animator.AnimatorListener> listeners;
        if (showing) {
            listeners = this.mShowListeners;
        } else {
            listeners = this.mHideListeners;
        }
        if (listeners != null) {
            for (Animator.AnimatorListener listener : listeners) {
                listener.onAnimationStart(animator);
            }
        }
    }
    
    public void dispatchAnimationEnd(Animator animator, boolean showing) {
        List<Animator.AnimatorListener> listeners;
        if (showing) {
            listeners = this.mShowListeners;
        } else {
            listeners = this.mHideListeners;
        }
        if (listeners != null) {
            for (Animator.AnimatorListener listener : listeners) {
                listener.onAnimationEnd(animator);
            }
        }
    }
    
    public void dispatchAnimationCancel(Animator animator, boolean showing) {
        List<Animator.AnimatorListener> listeners;
        if (showing) {
            listeners = this.mShowListeners;
        } else {
            listeners = this.mHideListeners;
        }
        if (listeners != null) {
            for (Animator.AnimatorListener listener : listeners) {
                listener.onAnimationCancel(animator);
            }
        }
    }
    
    public void dispatchAnimationRepeat(Animator animator, boolean showing) {
        List<Animator.AnimatorListener> listeners;
        if (showing) {
            listeners = this.mShowListeners;
        } else {
            listeners = this.mHideListeners;
        }
        if (listeners != null) {
            for (Animator.AnimatorListener listener : listeners) {
                listener.onAnimationRepeat(animator);
            }
        }
    }
    
    //* Tab group
    private List<TabGroup> mTabs;
    /**
     * The first tab group, named "with", created in both constructors.
     */
    private TabGroup mDefaultTab;
    /**
     * Assigned once in each constructor and shared by every show or hide, so each listener must be
     * ready to receive a null animator.
     */
    private final Animator.AnimatorListener mHideListener;
    private final Animator.AnimatorListener mShowListener;
    private final Animator.AnimatorListener mTabLayoutListener;
    private final Animator.AnimatorListener mHideTabListener;
    /**
     * Package-visible, unlike the other listeners. It interpolates the status bar background
     * between the two colour fields.
     */
    final ValueAnimator.AnimatorUpdateListener mColorUpdateListener;
    
    /**
     * A named queue of animators and wrappers that addTabAnimations drains into the next show or
     * hide set.
     */
    private class TabGroup
    {
        private List<Animator> mAnimators;
        private List<AnimatorWrapper> mWrappers;
        private final String mName;

        public TabGroup(String name){
            this.mAnimators = new ArrayList();
            this.mWrappers = new ArrayList();
            this.mName = name;
        }

        public String getName() {
            return this.mName;
        }

        public List<Animator> getAnimators() {
            return this.mAnimators;
        }

        public List<AnimatorWrapper> getWrappers() {
            return this.mWrappers;
        }
    }
    /**
     * Wraps the base class's update listener and applies one hide-slide value to the container,
     * the content root and the decor background.
     */
    private class TranslationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final ValueAnimator.AnimatorUpdateListener mWrapped;
        
        public TranslationUpdateListener(ValueAnimator.AnimatorUpdateListener wrapped) {
            this.mWrapped = wrapped;
        }
        
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            if (this.mWrapped != null) 
                this.mWrapped.onAnimationUpdate(animator);
                
                View decorBackground =ColorWindowDecorActionBar.this.getTranslucentDecorBackground();
                float value=(Float)animator.getAnimatedValue();
                // The content follows the bar only down to minus the container's height. Example:
                // with a height of 168 and a value of −200, the content sits at −168 while the
                // container reaches −200.
                if(mContentTranslationEnabled && mContentRoot!=null){
                    int extraBottom=-mActionBarContainer.getHeight();
                    if(value>=extraBottom){
                        mContentRoot.setTranslationY(value);
                        if(decorBackground!=null)decorBackground.setTranslationY(value);
                    }else{
                        mContentRoot.setTranslationY(extraBottom);
                        if(decorBackground!=null)decorBackground.setTranslationY(extraBottom);
                    }
                }
                // The container always takes the full value, including the extra status bar
                // distance in endingY.
                mActionBarContainer.setTranslationY(value);
                if(decorBackground!=null)decorBackground.setTranslationY(value);
        }
    }
    /**
     * An action mode that also lets mActionModeCallback fill and prepare a second menu, alongside
     * the base callback.
     */
    private class ActionModeImpl extends WindowDecorActionBar.BaseActionMode
    {
        private ActionMode.Callback mCallback;
        private MenuBuilder mMenu;

        public ActionModeImpl(Context context, ActionMode.Callback callback) {
            super(context, callback);
            this.mCallback = null;

            this.mMenu = null;

            this.mCallback = callback;
            // The second menu is built only if mActionModeCallback is set when the mode is
            // constructed. Later checks also require this menu.
            if (ColorWindowDecorActionBar.this.mActionModeCallback != null) {
                this.mMenu = new MenuBuilder(context).setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                this.mMenu.setCallback(this);
            }
        }

        @Override
        public boolean dispatchOnCreate()
        {
            // The result ORs the base creation with the second callback's, so the mode starts if
            // either callback agrees.
            boolean ret = super.dispatchOnCreate();
            if ((ColorWindowDecorActionBar.this.mActionModeCallback != null) && (this.mMenu != null)) {
                this.mMenu.stopDispatchingItemsChanged();
                // Item-change dispatch is paused while the callback fills the menu. The finally
                // block resumes it even if the callback throws.
                try {
                    ret |= ColorWindowDecorActionBar.this.mActionModeCallback.onCreateActionMode(this, this.mMenu);
                } finally {
                    this.mMenu.startDispatchingItemsChanged();
                }
            }
            return ret;
        }

        @Override
        public void invalidate() {
            super.invalidate();
            // Only the current mode, with a second callback and menu, runs the extra prepare step
            // after the base invalidate.
            if ((ColorWindowDecorActionBar.this.mActionMode != this) || 
						(ColorWindowDecorActionBar.this.mActionModeCallback == null) || (this.mMenu == null)) return;
            this.mMenu.stopDispatchingItemsChanged();
            try {
                ColorWindowDecorActionBar.this.mActionModeCallback.onPrepareActionMode(this, this.mMenu);
            } finally {
                this.mMenu.startDispatchingItemsChanged();
            }
        }

        @Override
        public void finish()
        {
            // Finishing a mode that is no longer current does nothing, so a second finish call has
            // no effect.
            if (ColorWindowDecorActionBar.this.mActionMode != this) {
                return;
            }

            // The base callback is told first, then the second callback, and the base callback
            // reference is cleared.
            this.mCallback.onDestroyActionMode(this);
            dispatchCallback();
            this.mCallback = null;
            ColorWindowDecorActionBar.this.setTabContainerDimmed(false);
            ColorWindowDecorActionBar.this.mContextView.closeMode();
            ColorWindowDecorActionBar.this.mDecorToolbar.getViewGroup().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            // Restores the hide-on-scroll setting saved in mSavedHideOnContentScroll. This line
            // assumes mOverlayLayout is present.
            ColorWindowDecorActionBar.this.mOverlayLayout.setHideOnContentScrollEnabled(ColorWindowDecorActionBar.this.mSavedHideOnContentScroll);
            ColorWindowDecorActionBar.this.mActionMode = null;
        }

        /**
         * Notifies the second callback of destruction, if one is set.
         */
        public void dispatchCallback() {
            if (ColorWindowDecorActionBar.this.mActionModeCallback != null)
                ColorWindowDecorActionBar.this.mActionModeCallback.onDestroyActionMode(this);
        }
    }
}
