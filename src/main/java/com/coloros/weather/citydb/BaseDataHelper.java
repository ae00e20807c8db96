/*
 * Holds the Context and its ContentResolver, which subclasses use for every provider query and
 * write.
 */
package com.coloros.weather.citydb;

import android.content.ContentResolver;
import android.content.Context;

public class BaseDataHelper {
    protected Context context;
    protected ContentResolver resolver;

    public BaseDataHelper(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
    }
}
