/*
 * A Handler that passes each message to a listener held only by a weak reference, so queued
 * messages do not keep the listener alive. Once the listener has been collected, messages are
 * dropped silently. The caller must keep its own strong reference; an anonymous listener passed in
 * with nothing else referring to it can be collected at any time.
 */
package com.coloros.weather.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用Handler防止内存泄漏
 */
public class WeakHandler extends Handler {
    private WeakReference<MessageListener> listener;

    public interface MessageListener {
        void onMessage(Message msg);
    }

    public WeakHandler(MessageListener listener) {
        this.listener = new WeakReference<MessageListener>(listener);
    }

    /**
     * Binds the handler to the given looper instead of the current thread's.
     */
    public WeakHandler(MessageListener listener, Looper looper) {
        super(looper);
        this.listener = new WeakReference<MessageListener>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        // The reference is read once, so the null check and the call use the same object even if
        // it is collected in between.
        MessageListener messageListener = listener.get();
        if (messageListener != null) {
            messageListener.onMessage(msg);
        }
    }
}
