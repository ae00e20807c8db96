/*
 * Speaks text to screen-reader users through accessibility announcements, and formats dates for
 * spoken descriptions. Both public announcement methods post the event on the view after a short
 * delay. The event is built only when accessibility and touch exploration are both on, and the
 * view's parent dispatches it.
 */
package com.coloros.weather.util;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.coloros.weather.WeatherApplication;

import java.util.ArrayList;
import java.util.List;

public class TalkbackUtils {

    public static void sendAutoAccessEvent(final View view, List<CharSequence> texts) {
        sendAccessEventDelayed(view, texts, true, 0);
    }

    public static void announceText(final View view, CharSequence text) {
        DebugLog.debug("TalkbackUtils", "sendAutoAccessEventVisibility " + text);
        List<CharSequence> texts = new ArrayList<CharSequence>();
        texts.add(text);
        sendAccessEventDelayed(view, texts, true, 0);
    }

    /**
     * A zero or negative time gives an empty string; otherwise the result is the date without the
     * year, formatted with the app context.
     */
    public static String formatDateTime(long timeMillis) {
        if (timeMillis > 0) {
            return DateUtils.formatDateTime(WeatherApplication.getAppContext(), timeMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
        }
        return "";
    }

    private static void sendAccessEventDelayed(final View view, final List<CharSequence> texts, boolean delayed, long delayMillis) {
        // delayMillis is only a threshold: 50 ms or less gives a 50 ms delay, more gives 180 ms.
        // The public methods here pass 0, so they wait 50 ms.
        final long delay = delayed ? (delayMillis > 50 ? 180 : 50) : 0;
        if (delayed) {
            // The Runnable holds the view and the list until it runs, so later changes to the list
            // show up in the announcement.
            view.postDelayed(new Runnable() {
                public void run() {
                    sendAccessEvent(view, texts);
                }
            }, delay);
        } else {
            sendAccessEvent(view, texts);
        }
    }

    /**
     * 发送 AccessibilityEvent
     */
    private static void sendAccessEvent(View view, List<CharSequence> texts) {
        try {
            Context context = WeatherApplication.getAppContext();
            // Accessibility is checked when the event is sent rather than when it is posted, so a
            // change during the delay takes effect.
            if (context == null || !isAccessibilityEnabled(context)) {
                return;
            }
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.setSource(view);
            List<CharSequence> eventSourceTexts = event.getText();
            if (eventSourceTexts != null) {
                eventSourceTexts.addAll(texts);
            }
            ViewParent viewParent = view.getParent();
            if (viewParent != null) {
                // A view without a parent, such as a detached one, gets no announcement.
                viewParent.requestSendAccessibilityEvent(view, event);
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, so a failed announcement never reaches the
            // caller's UI code.
            e.printStackTrace();
        }
    }

    private static boolean isAccessibilityEnabled(Context context) {
        boolean result = false;
        if (context != null) {
            AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (accessibilityManager != null) {
                // Touch exploration is the mode screen readers use; other enabled accessibility
                // services alone do not trigger announcements.
                result = accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();
            }
        }
        return result;
    }
}
