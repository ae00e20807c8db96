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

public class ColorWindowDecorActionBar extends WindowDecorActionBar
    implements SplitMenuController {
    private ColorActionBarOverlayLayout mOverlayLayout;
    private ColorActionBarView mActionView;
    private OppoActionBarContextView mContextView;
    private View mContentRoot;
    private ViewGroup mSearchContainer;
    private FrameLayout mContentParent;
    private ColorActionBarContainer mActionBarContainer;
    private ColorActionBarContainer mSplitView;
    private DecorToolbar mDecorToolbar;
    private ActionModeCallback mActionModeCallback;
    private boolean mIsTablet;
    private boolean mContentTranslationEnabled;
    private boolean mAnimateEnabled;
    private boolean mSplitHideWithActionBar;
    private Context mContext;
    private boolean mInstantAnimation;
    private boolean mInitialized;
    private int mPanelMode;
    private int mDuration;
    private int mNavigationMode;
    private int mContentOffset;
    private int mActionBarSize;
    private int mStatusBarHeight;
    private int mStartColor;
    private int mEndColor;
    private int mStartRed;
    private int mStartGreen;
    private int mStartBlue;
    private int mEndRed;
    private int mEndGreen;
    private int mEndBlue;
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
    private View mResizableParent;
    private ViewGroup.LayoutParams mOriginalLayoutParams;
    private static final Interpolator sInterpolator = ColorInterpolators.createDefault();
    private int mMenuMode;
    private Activity mActivity;
    private View mStatusBarBackgroundView;
    private boolean mStatusBarHasColor;
    private boolean mSearchHasColor;
    private List<Animator.AnimatorListener> mShowListeners;
    private List<Animator.AnimatorListener> mHideListeners;
    
    /* Init */
    
    public static WindowDecorActionBar create(Activity paramActivity, boolean paramBoolean)
    {
      // The colour subclass is only built for a colour theme; any other theme gets the base bar.
      return ColorContextUtil.isColorTheme(paramActivity) ? new ColorWindowDecorActionBar(paramActivity, paramBoolean) : new WindowDecorActionBar(paramActivity, paramBoolean);
    }
    
    public static WindowDecorActionBar create(Dialog dialog)
    {
        return ColorContextUtil.isColorTheme(dialog.getContext()) ? new ColorWindowDecorActionBar(dialog) : new WindowDecorActionBar(dialog);
    }
    
    private ColorWindowDecorActionBar(Activity activity, boolean paramBoolean)
    {
      super(activity, paramBoolean);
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
          ObjectAnimator objectAnimator;
          // A zero-length animator puts the container back at Y 0 once it is hidden.
          if (mActionBarContainer != null)
          {
            objectAnimator = ObjectAnimator.ofFloat(mActionBarContainer, View.TRANSLATION_Y, new float[] { 0.0F });
            objectAnimator.setDuration(0L);
            objectAnimator.start();
          }
          // Direct calls pass a null animator, so the status bar colour only settles here after a
          // real hide animation. The flags are cleared so the next hide or show has to detect
          // ColorDrawable backgrounds again.
          if ((animator != null) && (mContentParent != null) && (mStatusBarBackgroundView != null) && (mStartColor != mEndColor) && (mSearchHasColor) && (mStatusBarHasColor))
          {
            // After a hide the window status bar keeps the colour taken from the search
            // container's parent.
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
          // After a show the window status bar goes back to the colour captured from the status
          // bar background.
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
              // Android calls onAnimationEnd after onAnimationCancel. A cancelled hide therefore
              // leaves the bar VISIBLE (0) instead of GONE (8).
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
              // The split bar is only hidden when the toolbar is split (mNavigationMode 1) and the
              // theme asks for it to hide with the action bar.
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
              // The flag is reset so the same listener starts clean on the next hide.
              clearCancelled();
          }
    
          @Override
          public void onAnimationCancel(Animator animator) {
              mCancelled = true;
          }
    
          // This state lives in the shared listener instance, so only one hide should run at a
          // time. endCurrentAnimator in hideWithAnimation and showWithAnimation makes sure of
          // that.
          private boolean mCancelled = false;
    
          private void clearCancelled() {
              mCancelled = false;
          }
      };
      
      // Blends the status bar background from the start color to the end color.
      this.mColorUpdateListener = new ValueAnimator.AnimatorUpdateListener()
      {
          @Override
          public void onAnimationUpdate(ValueAnimator paramAnonymousValueAnimator)
          {
              float f1 = ((Float)paramAnonymousValueAnimator.getAnimatedValue()).floatValue();
              // Each channel is interpolated linearly and truncated toward zero. Example: start
              // red 200, end red 100, value 0.25 gives 200 + 0.25 × -100 = 175.
              int i = (int)(mStartRed + f1 * (mEndRed - mStartRed));
              int j = (int)(mStartGreen + f1 * (mEndGreen - mStartGreen));
              int k = (int)(mStartBlue + f1 * (mEndBlue - mStartBlue));
              // Color.rgb always gives full alpha, so the alpha of the captured colours is
              // dropped. The equality test below can only match an opaque mEndColor.
              int m = Color.rgb(i, j, k);
              mStatusBarBackgroundView.setBackgroundColor(m);
              // On show the value runs 1→0, so only the first frame can equal mEndColor. The show
              // end listener then applies mStartColor.
              if (m == mEndColor) {
                  setStatusBarColor(mEndColor);
              }
          }
      };
      this.mActivity = activity;
      // The default group has to be in mTabs for addTabAnimations to drain its animators.
      this.mTabs.add(this.mDefaultTab);
      // initFromWindow reads mContext and mActionBarContainer, which only initViews assigns. It
      // must therefore run after the views are bound.
      initFromWindow(activity.getWindow());
    }
    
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
      // With no Activity, setStatusBarColor does nothing, so a Dialog bar never changes the window
      // status bar colour.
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
            ObjectAnimator localObjectAnimator = ObjectAnimator.ofFloat(mActionBarContainer, View.TRANSLATION_Y, new float[] { 0.0F });
            localObjectAnimator.setDuration(0L);
            localObjectAnimator.start();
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
          public void onAnimationUpdate(ValueAnimator paramAnonymousValueAnimator)
          {
              float f1 = ((Float)paramAnonymousValueAnimator.getAnimatedValue()).floatValue();
              int i = (int)(mStartRed + f1 * (mEndRed - mStartRed));
              int j = (int)(mStartGreen + f1 * (mEndGreen - mStartGreen));
              int k = (int)(mStartBlue + f1 * (mEndBlue - mStartBlue));
              int m = Color.rgb(i, j, k);
              mStatusBarBackgroundView.setBackgroundColor(m);
              if (m == mEndColor) {
                  setStatusBarColor(mEndColor);
              }
          }
      };
      
      // In this constructor mDefaultTab is created but never added to mTabs, so addTabAnimations
      // finds no groups for a Dialog.
      initFromWindow(dialog.getWindow());
    }
    
    @Override
    public void onConfigurationChanged(Configuration paramConfiguration)
    {
      ensureTabContainer();
    }
    
    @Override
    public void setPanelMode(int paramInt)
    {
      this.mPanelMode = paramInt;
      super.setPanelMode(paramInt);
    }
    
    @Override
    public void setHideOnContentScrollEnabled(boolean paramBoolean)
    {
      this.mHideOnContentScroll = paramBoolean;
      super.setHideOnContentScrollEnabled(paramBoolean);
    }
    
    @Override
    public void setContentTranslationEnabled(boolean paramBoolean)
    {
      this.mContentTranslationEnabled = paramBoolean;
      super.setContentTranslationEnabled(paramBoolean);
    }
    
    @Override
    void setTabsStacked(boolean paramBoolean) {
      if (this.mTabContainer != null) {
        // The stacked state uses the action bar size as tab height; otherwise the stacked-tab
        // dimension is used.
        this.mTabContainer.setContentHeight(paramBoolean ? this.mActionBarSize : this.mStackedTabHeight);
      }
      // ensureTabContainer reads mShowingStacked, so it is updated before the call is handed to
      // super.
      this.mShowingStacked = paramBoolean;
      super.setTabsStacked(paramBoolean);
    }
    
    @Override
    void ensureTabContainer()
    {
      // The tab container is created once and reused on later calls, including configuration
      // changes.
      if (this.mTabContainer == null) {
        ScrollingTabContainerView localScrollingTabContainerView = ColorScrollingTabContainerView.create(this.mContext);
        localScrollingTabContainerView.setContentHeight(this.mShowingStacked ? this.mActionBarSize : this.mStackedTabHeight);
        if (this.mShowingStacked) {
          localScrollingTabContainerView.setVisibility(View.VISIBLE);
          this.mDecorToolbar.setEmbeddedTabView(localScrollingTabContainerView);
        } else {
          // Outside stacked mode, tabs are only visible in navigation mode 2. Insets are requested
          // because the tab row changes the decor height.
          if (getNavigationMode() == 2) {
            localScrollingTabContainerView.setVisibility(View.VISIBLE);
            if (this.mOverlayLayout != null)
              ViewCompat.requestApplyInsets(this.mOverlayLayout);
          } else {
            localScrollingTabContainerView.setVisibility(View.GONE);
          }
          this.mActionBarContainer.setTabContainer(localScrollingTabContainerView);
        }
        this.mTabContainer = localScrollingTabContainerView;
      }
    }
    
    @Override
    public void setTabContainerDimmed(boolean paramBoolean)
    {
      super.setTabContainerDimmed(paramBoolean);
      // Dimming only applies to tabs held in the container (not embedded in the toolbar) and in
      // tab navigation mode.
      if ((this.mTabContainer != null) && (!this.mDecorToolbar.hasEmbeddedTabs()) && (getNavigationMode() == 2)) {
        Object localObject;
        if (paramBoolean) {
          // Tabs are faded to 30% and made unclickable while an action mode is open.
          // ActionModeImpl.finish undoes this.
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
      ActionModeImpl localObject = null;
      // A nonzero mMenuMode, set through setSplitMenuState, blocks action modes, and null is
      // returned.
      if (this.mMenuMode == 0)
      {
      // Any open mode is finished and the context bar cleared before the new one is built.
      if (this.mActionMode != null) this.mActionMode.finish();

      this.mContextView.killMode();
      
      ActionModeImpl localActionModeImpl = new ActionModeImpl(this.mContextView.getContext(), callback);
      
      // If creation fails, null is returned and mActionMode stays unset. The previous mode is
      // already finished.
      if (localActionModeImpl.dispatchOnCreate())
      {
        localActionModeImpl.invalidate();
        this.mContextView.setShowingFlags(isShowingFlagSet());
        this.mContextView.initForMode(localActionModeImpl);
        setTabContainerDimmed(true);
        // A split bar that is hidden is shown again for the action mode, since the mode's menu may
        // go there.
        if ((this.mSplitView != null) && (this.mNavigationMode == 1) && (this.mSplitView.getVisibility() != View.VISIBLE)) {
          this.mSplitView.setVisibility(View.VISIBLE);
          if (this.mOverlayLayout != null) {
            ViewCompat.requestApplyInsets(this.mOverlayLayout);
          }
        }
        this.mContextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        this.mActionMode = localActionModeImpl;
        localObject = localActionModeImpl;
      }
      }
      return localObject;
    }
    
    //* Animation Related
    
    @Override
    public void showWithAnimation(boolean paramBoolean)
    {
      // Ending a running animator first makes its end listeners run. That means a half-done hide
      // fully finishes before show resets visibility and translation.
      endCurrentAnimator();
      restoreForeground();
      View localView = getTranslucentDecorBackground();
      if (localView != null) {
        localView.setVisibility(View.VISIBLE);
      }
      this.mActionBarContainer.setVisibility(View.VISIBLE);
      // No slide when a panel mode is set, or when neither hide-on-scroll nor paramBoolean asks
      // for one. The listeners are then invoked directly with null, which skips the status bar
      // colour step.
      if ((this.mPanelMode != 0) || ((!this.mHideOnContentScroll) && (!paramBoolean))) {
            ColorLog.d(false, "ActionBarTab:OppoWindowDecorActionBar", "doShow : no translation");
            if (localView != null) {
              localView.setAlpha(1.0F);
              localView.setTranslationY(0.0F);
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
            // Calling the tab layout listener with null restores the parent's original height and
            // relayouts the container, just as a finished slide would.
            this.mTabLayoutListener.onAnimationEnd(null);
            this.mShowListener.onAnimationEnd(null);
      } else {
          // The parent is grown before the bar is moved off-screen, so there is room for the bar
          // to slide back in.
          prepareScreenLayout();
    
          if (localView != null) {
            localView.setTranslationY(0.0f);
          }
    
          this.mActionBarContainer.setTranslationY(0.0f);
          // The show start offset is the bar height only; getActionBarHeight falls back to
          // mActionBarSize before the first layout. Example: height 168 with a window Y of 72
          // gives -240 when paramBoolean is set.
          float f1 = -getActionBarHeight();
          if (paramBoolean) {
            int[] arrayOfInt = { 0, 0 };
    
            this.mActionBarContainer.getLocationInWindow(arrayOfInt);
    
            f1 -= arrayOfInt[1];
          }
          ColorLog.d(false, "ActionBarTab:OppoWindowDecorActionBar", "doShow : startingY=" + f1);
    
          // Container, decor background and content root all start at the same offset and animate
          // to 0 together.
          this.mActionBarContainer.setTranslationY(f1);
          ObjectAnimator localObjectAnimator1 = null;
          if (localView != null) {
            localView.setTranslationY(f1);
    
            localObjectAnimator1 = ObjectAnimator.ofFloat(localView, View.TRANSLATION_Y, new float[] { 0.0F });
          }
                ObjectAnimator localObjectAnimator2 = ObjectAnimator.ofFloat(this.mActionBarContainer, View.TRANSLATION_Y, new float[] { 0.0F });
                localObjectAnimator2.addUpdateListener(this.mUpdateListener);
                localObjectAnimator2.addListener(this.mTabLayoutListener);
        
                AnimatorSet localAnimatorSet = new AnimatorSet();
                
                if ((this.mStatusBarBackgroundView != null) && ((this.mStatusBarBackgroundView.getBackground() instanceof ColorDrawable)))
                {
                    this.mStatusBarHasColor = true;
                }
                if ((this.mSearchContainer != null) && ((((ViewGroup)this.mSearchContainer.getParent()).getBackground() instanceof ColorDrawable)))
                {
                    this.mSearchHasColor = true;
                }
                AnimatorSet.Builder localBuilder1Builder;
                // mStartColor, mEndColor and mStatusBarBackgroundView are only read in
                // hideWithAnimation. The colour blend on show therefore needs an earlier hide and
                // reuses the colours that hide captured.
                if ((this.mSearchContainer != null) && (this.mStatusBarBackgroundView != null) && (this.mStartColor != this.mEndColor) && (this.mSearchHasColor) && (this.mStatusBarHasColor))
                {
                  // This runs 1→0, the reverse of hide, so the blend goes from the end colour back
                  // toward the start colour.
                  ValueAnimator localValueAnimator = ValueAnimator.ofFloat(new float[] { 1.0F, 0.0F });
                  localValueAnimator.addUpdateListener(this.mColorUpdateListener);
                  if (localObjectAnimator1 != null)
                  {
                    localBuilder1Builder = localAnimatorSet.play(localObjectAnimator2).with(localValueAnimator).with(localObjectAnimator1);

                  }
                  else
                  {
                    localBuilder1Builder = localAnimatorSet.play(localObjectAnimator2).with(localValueAnimator);
                  }
                }
                else if (localObjectAnimator1 != null)
                {
                  localBuilder1Builder = localAnimatorSet.play(localObjectAnimator2).with(localObjectAnimator1);
                }
                else
                {
                  localBuilder1Builder = localAnimatorSet.play(localObjectAnimator2);
                }

                if ((this.mContentTranslationEnabled) && (this.mContentRoot != null)) {
                    this.mContentRoot.setTranslationY(f1);
                    ObjectAnimator localObjectAnimator4 = ObjectAnimator.ofFloat(this.mContentRoot, View.TRANSLATION_Y, new float[] { 0.0F });
                    localBuilder1Builder.with(localObjectAnimator4);
                  }

                // The split bar starts one own height below its place and slides up with the
                // action bar.
                if ((this.mSplitView != null) && (this.mNavigationMode == 1) && (this.mSplitHideWithActionBar)) {
                    this.mSplitView.setTranslationY(this.mSplitView.getHeight());
                    this.mSplitView.setVisibility(View.VISIBLE);
                    ObjectAnimator localObjectAnimator5 = ObjectAnimator.ofFloat(this.mSplitView, View.TRANSLATION_Y, new float[] { 0.0F });
                    localBuilder1Builder.with(localObjectAnimator5);
                  }

                this.mContextView.addAnimators(localBuilder1Builder, this.mAnimateEnabled);
                addTabAnimations(localBuilder1Builder, null, this.mAnimateEnabled);
            
                localAnimatorSet.setInterpolator(sInterpolator);
                
                // mInstantAnimation forces zero duration. Otherwise the length comes from a
                // resource integer, and the set uses the shared default interpolator.
                if (this.mInstantAnimation) {
                    localAnimatorSet.setDuration(0L);
                } else {
                    localAnimatorSet.setDuration(this.mContext.getResources().getInteger(R.integer.oppo_optionmenubar_duration));
                }
                
                localAnimatorSet.addListener(this.mShowListener);
        
                // The set is stored before it starts so a later show or hide can end it through
                // endCurrentAnimator.
                setCurrentAnimator(localAnimatorSet);
                localAnimatorSet.start();
      }
      
      // Insets are requested on both paths, because the bar's visibility changed either way.
      if (this.mOverlayLayout != null) {
        ViewCompat.requestApplyInsets(this.mOverlayLayout);
      }
    }
    
    @Override
    public void hideWithAnimation(boolean paramBoolean)
    {
      endCurrentAnimator();
      clearForeground();
      // Mirrors the show test: a slide happens only with panel mode 0 and either hide-on-scroll or
      // paramBoolean.
      boolean needTranslate = this.mPanelMode == 0 && (mHideOnContentScroll || paramBoolean);
      if (!needTranslate) {
        ColorLog.d(false, "ActionBarTab:OppoWindowDecorActionBar", "doHide : no translation");
        // The tab listener must run before the hide listener, matching the order a finished
        // animator set would use.
        this.mHideTabListener.onAnimationEnd(null);
        this.mHideListener.onAnimationEnd(null);
      } else {
        prepareScreenLayout();
        View localView = getTranslucentDecorBackground();
        
        if (localView != null) {
          localView.setAlpha(1.0F);
        }
        this.mActionBarContainer.setAlpha(1.0F);
        this.mActionBarContainer.setTransitioning(true);
    
        // The hide offset adds the status bar height so the bar clears it completely. Example: a
        // 168 px container and a 72 px status bar give -240.
        float f = -(this.mActionBarContainer.getHeight() + this.mStatusBarHeight);
        
        View localView2 = this.mActionBarContainer.getRootView();
        // The status bar background view is looked up again on every animated hide and kept for
        // the next show.
        this.mStatusBarBackgroundView = localView2.findViewById(android.R.id.statusBarBackground);
        if (this.mStatusBarBackgroundView != null)
        {
          
          // mStartColor is only replaced when the background is a ColorDrawable. Otherwise it
          // keeps its earlier value, and the channels below are still derived from it.
          if ((this.mStatusBarBackgroundView.getBackground() instanceof ColorDrawable))
          {
            this.mStatusBarHasColor = true;
            ColorDrawable localColorDrawable = (ColorDrawable)this.mStatusBarBackgroundView.getBackground();
            this.mStartColor = localColorDrawable.getColor();
          }
          this.mStartRed = Color.red(this.mStartColor);
          this.mStartGreen = Color.green(this.mStartColor);
          this.mStartBlue = Color.blue(this.mStartColor);
        }
        this.mSearchContainer = ((ViewGroup)localView2.findViewById(R.id.oppo_search));
        if (this.mSearchContainer != null)
        {
          ViewGroup localViewGroup = (ViewGroup)this.mSearchContainer.getParent();
          // mEndColor is taken from the search container's parent, not the container itself.
          // mSearchHasColor stays set until an end listener clears it.
          if ((localViewGroup.getBackground() instanceof ColorDrawable))
          {
            this.mSearchHasColor = true;
            ColorDrawable localColorDrawable = (ColorDrawable)localViewGroup.getBackground();
            this.mEndColor = localColorDrawable.getColor();
          }
          this.mEndRed = Color.red(this.mEndColor);
          this.mEndGreen = Color.green(this.mEndColor);
          this.mEndBlue = Color.blue(this.mEndColor);
        }
        
        if (paramBoolean) {
          int[] arrayOfInt = { 0, 0 };
          this.mActionBarContainer.getLocationInWindow(arrayOfInt);
          f -= arrayOfInt[1];
        }
        ColorLog.d(false, "ActionBarTab:OppoWindowDecorActionBar", "doHide : endingY=" + f);
        // This is a plain ValueAnimator rather than an ObjectAnimator, so
        // TranslationUpdateListener can move the container, the content root and the decor
        // background from one value on each frame.
        ValueAnimator animator=ValueAnimator.ofFloat(0,f);
        animator.addUpdateListener(new TranslationUpdateListener(mUpdateListener));
        animator.addListener(mHideTabListener);
        AnimatorSet localAnimatorSet = new AnimatorSet();
        AnimatorSet.Builder localBuilder;
        // The blend only runs when both colours were found and they differ. Otherwise the set
        // holds just the translation.
        if ((this.mStatusBarBackgroundView != null) && (this.mSearchContainer != null) && (this.mStartColor != this.mEndColor) && (this.mSearchHasColor) && (this.mStatusBarHasColor))
        {
            ValueAnimator localValueAnimator = ValueAnimator.ofFloat(new float[] { 0.0F, 1.0F });
            localValueAnimator.addUpdateListener(this.mColorUpdateListener);
            localBuilder = localAnimatorSet.play(animator).with(localValueAnimator);
        }
        else
        {
            localBuilder = localAnimatorSet.play(animator);
        }
        // Unlike showWithAnimation, this checks only that the split view is visible, not
        // mNavigationMode. It slides down by its own height.
        if ((this.mSplitView != null) && (this.mSplitView.getVisibility() == View.VISIBLE) && (this.mSplitHideWithActionBar))
        {
            this.mSplitView.setAlpha(1.0F);
            ObjectAnimator localObjectAnimator = ObjectAnimator.ofFloat(this.mSplitView, View.TRANSLATION_Y, new float[] { this.mSplitView.getHeight() });
            localBuilder.with(localObjectAnimator);
        }
        this.mContextView.addAnimators(localBuilder, this.mAnimateEnabled);
        addTabAnimations(localBuilder, null, this.mAnimateEnabled);
        localAnimatorSet.setInterpolator(sInterpolator);
       
        if (this.mInstantAnimation) {
           localAnimatorSet.setDuration(0L);
        } else {
           localAnimatorSet.setDuration(this.mContext.getResources().getInteger(R.integer.oppo_optionmenubar_duration));
        }
        localAnimatorSet.addListener(this.mHideListener);
        setCurrentAnimator(localAnimatorSet);
        localAnimatorSet.start();
      }
    }
    
    @Override
    public void onSplitMenuScrolled(int position, float offset) {
        if (mSplitView != null) {
          View localView = mSplitView.findViewById(R.id.color_split_menu_view);
          if ((localView instanceof ProgressController)) {
              ((ProgressController)localView).setProgress(position, offset);
          }
        }
    }
    
    @Override
    public void setSplitMenuState(int state) {
        if (mSplitView != null) {
            View localView = mSplitView.findViewById(R.id.color_split_menu_view);
            if ((localView instanceof ProgressController)) {
                // mMenuMode is only recorded when a ProgressController is present, so a missing
                // menu view leaves action modes allowed.
                this.mMenuMode = state;
                ((ProgressController)localView).setCurrentItem(state);
            }
          }
    }
    
    @Override
    public void hideSplitMenu() {
        if (mSplitView != null) {
          View localView = mSplitView.findViewById(R.id.color_split_menu_view);
          if ((localView instanceof ProgressController)) {
            ((ProgressController)localView).reset();
          }
        }
    }
    
    @Override
    public void setMenuUpdateMode(int updateMode) {
        if (mSplitView != null) {
          View localView = mSplitView.findViewById(R.id.color_split_menu_view);
          if ((localView instanceof ProgressController))
            ((ProgressController)localView).setMenuUpdateMode(updateMode);
        }
    }
    
    @Override
    void updateAnimationState(boolean needInit) {
        super.updateAnimationState(needInit);
        // Runs only when animation is enabled and the showing flag is not set. mIsHiding picks the
        // direction and sets mShowing to match.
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
    void initViews(View paramView) {
      this.mContext = paramView.getContext();
    
      this.mIsTablet = ColorContextUtil.isColorTheme(this.mContext);
    
      this.mActionBarId = R.id.action_bar;
      this.mSplitActionBarId = R.id.support_split_action_bar;
      this.mActionBarContainerId = R.id.action_bar_container;
      this.mContextBarId = R.id.action_context_bar;
      this.mDecorContentId = R.id.decor_content_parent;
    
      this.mOverlayLayout = ((ColorActionBarOverlayLayout)paramView.findViewById(this.mDecorContentId));
      
    
      this.mDecorToolbar = getDecorToolbar(paramView.findViewById(this.mActionBarId));
      
      this.mActionView = ((ColorActionBarView)paramView.findViewById(this.mActionBarId));
      this.mContextView = ((OppoActionBarContextView)paramView.findViewById(this.mContextBarId));
      
      this.mActionBarContainer = ((ColorActionBarContainer)paramView.findViewById(this.mActionBarContainerId));
    
      this.mSplitView = ((ColorActionBarContainer)paramView.findViewById(this.mSplitActionBarId));
    
      // Construction fails unless the toolbar, the context bar and the container are all in the
      // decor layout.
      if ((this.mDecorToolbar == null) || (this.mContextView == null) || (this.mActionBarContainer == null)) {
        throw new IllegalStateException(getClass().getSimpleName() + " can only be used " + "with a compatible window decor layout");
      }
    
      // mNavigationMode records only whether the toolbar is split (1) or not (0). It is separate
      // from getNavigationMode(), which is 2 for tabs.
      this.mNavigationMode = ((this.mDecorToolbar.isSplit()) ? 1 : 0);
    
      // The stacked flag is read before super.initViews so the value it had going in is the one
      // applied again afterwards.
      boolean bool = this.mShowingStacked;
    
      super.initViews(paramView);
    
      if (this.mIsTablet)
        setTabsStacked(bool);
    }
    
    private void initFromWindow(Window window)
    {
      TypedArray localTypedArray = this.mContext.obtainStyledAttributes(R.styleable.OppoTheme);
      this.mSplitHideWithActionBar = localTypedArray.getBoolean(R.styleable.OppoTheme_colorIsSplitHideWithActionBar, false);
      localTypedArray.recycle();
      
      this.mContentParent = ((FrameLayout)window.getDecorView().findViewById(android.R.id.content));

      this.mWindowNoTitle = window.hasFeature(Window.FEATURE_NO_TITLE);

      this.mWindowActionBarOverlay = window.hasFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

      // mContentRoot stays null with the overlay feature, so content translation only happens
      // without overlay.
      if (!this.mWindowActionBarOverlay) {
        this.mContentRoot = this.mContentParent;
      }
      this.mStatusBarHeight = getStatusBarHeight(this.mContext);
    
      this.mSavedForeground = this.mContentParent.getForeground();
    
      // clearForeground and restoreForeground only log. The saved foreground is kept but never put
      // back.
      if (this.mWindowNoTitle) clearForeground();

      initResizableParent();
      this.mStackedTabHeight = this.mContext.getResources().getDimensionPixelSize(R.dimen.color_actionbar_stacked_tab_bar_height);
    }
    
    private void initResizableParent()
    {
      TypedArray localTypedArray = this.mContext.obtainStyledAttributes(R.styleable.Theme);
      
      this.mActionBarSize = localTypedArray.getDimensionPixelSize(R.styleable.Theme_supportActionBarSize, 0);
      
      localTypedArray.recycle();
      
      ViewParent localViewParent = this.mActionBarContainer.getParent();
      // A resizable parent is only used when the container sits in an ActionBarOverlayLayout and
      // the window has no overlay feature.
      if ((localViewParent instanceof ActionBarOverlayLayout)) {
        if (!this.mWindowActionBarOverlay) {
          this.mResizableParent = ((View)localViewParent);
          // The original layout params are copied so resizeScreenLayout(false) can restore their
          // height.
          this.mOriginalLayoutParams = new ViewGroup.LayoutParams(this.mResizableParent.getLayoutParams());
    
          // Every layout pass updates mContentOffset with the parent's measured height, which
          // resizeScreenLayout(true) uses.
          this.mResizableParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout(){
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
      int i = this.mActionBarContainer.getHeight();
      if (i == 0) {
        i = this.mActionBarSize;
      }
      return i;
    }
    
    private void resizeScreenLayout(boolean paramBoolean) {
      if (this.mResizableParent != null) {
        ViewGroup.LayoutParams localLayoutParams = this.mResizableParent.getLayoutParams();
        // Growing adds the bar height to the last measured parent height. Example: 1800 + 168 =
        // 1968 px.
        if (paramBoolean) {
          localLayoutParams.height = (this.mContentOffset + getActionBarHeight());
        }
        else if (this.mOriginalLayoutParams != null) {
          // Shrinking restores the height saved at setup. With no saved params the height is left
          // unchanged.
          localLayoutParams.height = this.mOriginalLayoutParams.height;
        }
    
        ColorLog.d(false, "ActionBarTab:OppoWindowDecorActionBar", "resizeScreenLayout : " + localLayoutParams.height);
        this.mResizableParent.setLayoutParams(localLayoutParams);
      }
    }
    
    private void prepareScreenLayout() {
          // The parent is only grown while the showing flag is not set.
          if (!isShowingFlagSet()) 
              resizeScreenLayout(true);
      }
    
    private void setCurrentAnimator(Animator animator) {
        this.mCurrentAnimator = animator;
    }
    
    private void endCurrentAnimator() {
        if (this.mCurrentAnimator != null) 
            this.mCurrentAnimator.end();
    }
    
    /**
     * Accepts a DecorToolbar or a Toolbar's wrapper; anything else, including null, throws.
     */
    private DecorToolbar getDecorToolbar(View view) {
      DecorToolbar decorToolbar=null;
      if ((view instanceof DecorToolbar))
        decorToolbar = (DecorToolbar)view;
      else {
        if ((view instanceof Toolbar)) {
          decorToolbar = ((Toolbar)view).getWrapper();
        } else {
          String str = ((view != null) && (view.getClass() != null)) ? view.getClass().getSimpleName() : "null";
    
          throw new IllegalStateException("Can't make a decor toolbar out of " + str);
        }
      }
    
      return decorToolbar;
    }
    
    private void setStatusBarColor(int color) {
      if (this.mActivity != null) {
        Window window = this.mActivity.getWindow();
        if (window != null)
          window.setStatusBarColor(color);
      }
    }
    
    private int getStatusBarHeight(Context paramContext) {
      int i = paramContext.getResources().getDimensionPixelSize(R.dimen.android_status_bar_height);
      int j = paramContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
      // The platform's status_bar_height dimen is preferred. getIdentifier returns 0 when it is
      // missing, and then the library dimen is used.
      return j > 0 ? paramContext.getResources().getDimensionPixelSize(j) : i;
    }
    
    private View getTranslucentDecorBackground() {
        View localView = null;
        if (this.mOverlayLayout != null) 
            localView = this.mOverlayLayout.findViewById(R.id.color_translucent_decor_background);
      return localView;
    }
    
    public void addTabAnimations(AnimatorSet.Builder builder, AnimatorSet animatorSet, boolean animate) {
        for (TabGroup group : this.mTabs) {
            List<Animator> animators = group.getAnimators();
            while (!animators.isEmpty()) {
                // The lists are drained from the end, so queued tab animators play once per call
                // and in reverse order of queueing.
                Animator animator = animators.remove(animators.size() - 1);
                // An ObjectAnimator's View target is made visible before playing, so a fading or
                // sliding tab is not left hidden.
                showAnimatorTarget(animator);
                builder.with(animator);
                AnimatorLog.d(false, "ActionBarTab:OppoWindowDecorActionBar", animator, "play " + group.getName());
            }
            List<AnimatorWrapper> wrappers = group.getWrappers();
            while (!wrappers.isEmpty()) {
                AnimatorWrapper wrapper = wrappers.remove(wrappers.size() - 1);
                // A wrapper has to be prepared before its animator is taken.
                wrapper.prepare();
                Animator animator = wrapper.getAnimator();
                builder.with(animator);
                AnimatorLog.d(false, "ActionBarTab:OppoWindowDecorActionBar", animator, "play " + group.getName());
            }
        }
    }
    
    private void showAnimatorTarget(Animator animator) {
        if (animator instanceof ObjectAnimator) {
            Object target = ((ObjectAnimator) animator).getTarget();
            if (target instanceof View) {
                ((View) target).setVisibility(View.VISIBLE);
            }
        }
    }
    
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
    private TabGroup mDefaultTab;
    private final Animator.AnimatorListener mHideListener;
    private final Animator.AnimatorListener mShowListener;
    private final Animator.AnimatorListener mTabLayoutListener;
    private final Animator.AnimatorListener mHideTabListener;
    final ValueAnimator.AnimatorUpdateListener mColorUpdateListener;
    
    private class TabGroup
    {
        private List<Animator> mAnimators;
        private List<AnimatorWrapper> mWrappers;
        private final String mName;

        public TabGroup(String paramString){
            this.mAnimators = new ArrayList();
            this.mWrappers = new ArrayList();
            this.mName = paramString;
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
    private class TranslationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final ValueAnimator.AnimatorUpdateListener mWrapped;
        
        public TranslationUpdateListener(ValueAnimator.AnimatorUpdateListener wrapped) {
            this.mWrapped = wrapped;
        }
        
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            // Only the wrapped call is guarded by this if. The lines below run on every frame
            // whether or not a wrapped listener was given.
            if (this.mWrapped != null) 
                this.mWrapped.onAnimationUpdate(animator);
                
                View localView =ColorWindowDecorActionBar.this.getTranslucentDecorBackground();
                float f=(Float)animator.getAnimatedValue();
                if(mContentTranslationEnabled && mContentRoot!=null){
                    int extraBottom=-mActionBarContainer.getHeight();
                    // The content root and decor background stop at minus the container height,
                    // while the container keeps going to the full offset. Example: container 168
                    // and value -200 give content -168 and container -200.
                    if(f>=extraBottom){
                        mContentRoot.setTranslationY(f);
                        if(localView!=null)localView.setTranslationY(f);
                    }else{
                        mContentRoot.setTranslationY(extraBottom);
                        if(localView!=null)localView.setTranslationY(extraBottom);
                    }
                }
                mActionBarContainer.setTranslationY((float)f);
                if(localView!=null)localView.setTranslationY((float)f);
        }
    }
    private class ActionModeImpl extends WindowDecorActionBar.BaseActionMode
    {
        private ActionMode.Callback mCallback;
        private MenuBuilder mMenu;

        public ActionModeImpl(Context context, ActionMode.Callback callback) {
            super(context, callback);
            this.mCallback = null;

            this.mMenu = null;

            this.mCallback = callback;
            // The extra menu exists only when mActionModeCallback is set, and both later hooks
            // check for it.
            if (ColorWindowDecorActionBar.this.mActionModeCallback != null) {
                this.mMenu = new MenuBuilder(context).setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                this.mMenu.setCallback(this);
            }
        }

        @Override
        public boolean dispatchOnCreate()
        {
            // The results are OR-ed, so the mode is created if either callback agrees.
            boolean ret = super.dispatchOnCreate();
            if ((ColorWindowDecorActionBar.this.mActionModeCallback != null) && (this.mMenu != null)) {
                this.mMenu.stopDispatchingItemsChanged();
                // Item-change dispatch is paused while the menu is filled, and the finally block
                // resumes it even if the callback throws.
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
            // Only the current mode passes its menu to the extra callback.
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
            // A stale mode that has already been replaced does nothing.
            if (ColorWindowDecorActionBar.this.mActionMode != this) {
                return;
            }

            this.mCallback.onDestroyActionMode(this);
            dispatchCallback();
            this.mCallback = null;
            ColorWindowDecorActionBar.this.setTabContainerDimmed(false);
            ColorWindowDecorActionBar.this.mContextView.closeMode();
            ColorWindowDecorActionBar.this.mDecorToolbar.getViewGroup().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            // Restores the hide-on-scroll setting saved before the mode started.
            ColorWindowDecorActionBar.this.mOverlayLayout.setHideOnContentScrollEnabled(ColorWindowDecorActionBar.this.mSavedHideOnContentScroll);
            ColorWindowDecorActionBar.this.mActionMode = null;
        }

        public void dispatchCallback() {
            if (ColorWindowDecorActionBar.this.mActionModeCallback != null)
                ColorWindowDecorActionBar.this.mActionModeCallback.onDestroyActionMode(this);
        }
    }
}
