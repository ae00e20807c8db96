/*
 * Forwards accessibility node info, events and actions from a ColorRecyclerView to its layout
 * manager, and supplies itemDelegate for the child item views. Every forward is skipped while the
 * view has pending adapter updates or has no layout manager, leaving only the default handling.
 * Actions go to the default handling first and reach the layout manager only when that did not
 * consume them.
 */
package com.calvofen.support.widget;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import color.support.v4.view.AccessibilityDelegateCompat;
import color.support.v4.view.accessibility.AccessibilityNodeInfoCompat;

public class ColorRecyclerViewAccessibilityDelegate extends AccessibilityDelegateCompat {
    final ColorRecyclerView recyclerView;

    /**
     * Delegate for child item views: fills per-item node info and runs per-item actions through
     * the layout manager.
     */
    final AccessibilityDelegateCompat itemDelegate =
            new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host,
                        AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    // Item info is filled in only when no adapter update is pending and a layout
                    // manager is set.
                    if (!isComputingLayout() && recyclerView.getLayoutManager() != null) {
                        recyclerView.getLayoutManager().onInitializeAccessibilityNodeInfoForItem(host, info);
                    }
                }

                @Override
                public boolean performAccessibilityAction(View host, int action, Bundle args) {
                    // Default handling wins; the layout manager is only asked when the default did
                    // not consume the action.
                    if (super.performAccessibilityAction(host, action, args)) {
                        return true;
                    }
                    return !isComputingLayout() && recyclerView.getLayoutManager() != null &&
                            recyclerView.getLayoutManager().performAccessibilityActionForItem(host, action, args);
                }
            };

    public ColorRecyclerViewAccessibilityDelegate(ColorRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * True while the view has adapter updates not yet applied, so the layout manager is not
     * queried in the middle of an update.
     */
    private boolean isComputingLayout() {
        return recyclerView.hasPendingAdapterUpdates();
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        if (super.performAccessibilityAction(host, action, args)) {
            return true;
        }
        // With no layout manager, or while updates are pending, the action is reported as not
        // handled.
        return !isComputingLayout() && recyclerView.getLayoutManager() != null &&
                recyclerView.getLayoutManager().performAccessibilityAction(action, args);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host,
            AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // Nodes report ColorRecyclerView as their class, whatever the host's runtime class.
        info.setClassName(ColorRecyclerView.class.getName());
        if (!isComputingLayout() && recyclerView.getLayoutManager() != null) {
            recyclerView.getLayoutManager().onInitializeAccessibilityNodeInfo(info);
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        event.setClassName(ColorRecyclerView.class.getName());
        // The layout manager is taken from the host itself, and only when the host is a
        // ColorRecyclerView.
        if (host instanceof ColorRecyclerView && !isComputingLayout()) {
            final ColorRecyclerView rv = (ColorRecyclerView) host;
            if (rv.getLayoutManager() != null) {
                rv.getLayoutManager().onInitializeAccessibilityEvent(event);
            }
        }
    }
}
