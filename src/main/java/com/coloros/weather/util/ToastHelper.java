/*
 * Shows short toasts while keeping one Toast for the whole process. showImmediately builds a new
 * provider and displayer on every call, but the displayer keeps the toast in a static field. A new
 * message therefore replaces the text of the existing toast instead of stacking another one. The
 * toast is created from the application context, so it does not hold an activity.
 */
package com.coloros.weather.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.coloros.weather.WeatherApplication;

public class ToastHelper {

    /**
     * 立即显示Toast，将text提供给默认的Toast provider进行显示
     */
    public static void showImmediately(String text) {
        // Null or empty text returns before the cached toast is touched.
        if (TextUtils.isEmpty(text)) {
            DebugLog.warn("ToastHelper", "showImmediately return, text isEmpty");
            return;
        }
        Context appContext = WeatherApplication.getAppContext();
        ToastProvider provider = new DefaultToastProvider(appContext);
        ToastDisplayer displayer = new ToastDisplayer();
        displayer.display(provider, text);
    }

    /**
     * ToastProvider 定义了Toast的创建和更新
     */
    private static abstract class ToastProvider {

        protected Context context;

        public ToastProvider(Context context) {
            // Fails fast when the application context is not yet available, before any toast is
            // created.
            if (context == null) {
                throw new IllegalArgumentException("context cannot be null!");
            }
            this.context = context;
        }

        public abstract Toast createToast(String text);

        public abstract void updateToastText(Toast toast, String text);
    }

    /**
     * ToastDisplayer 显示toast给定的事件信息
     */
    private static class ToastDisplayer {

        /**
         * Static, so it is shared by every displayer instance; it holds the first toast created
         * for as long as the class is loaded.
         */
        private static Toast cachedToast = null;

        public void display(ToastProvider provider, String text) {
            if (cachedToast == null) {
                // The text is set again on the next line, so new and reused toasts go through the
                // same update step.
                cachedToast = provider.createToast(text);
            }
            provider.updateToastText(cachedToast, text);
            cachedToast.show();
        }

    }

    /**
     * 默认的Toast provider，使用Toast.makeText创建Toast.
     */
    private static class DefaultToastProvider extends ToastProvider {

        public DefaultToastProvider(Context context) {
            super(context);
        }

        /**
         * 使用Toast.makeText创建
         *
         * @return 使用Toast.makeText创建的toast,
         */
        @Override
        public Toast createToast(String text) {
            return Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }

        /**
         * 更新Toast
         */
        @Override
        public void updateToastText(Toast toast, String text) {
            toast.setText(text);
        }

    }

}
