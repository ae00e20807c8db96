// Stand-in for the UI library's theme helper e: tells its activity (e.a.a_()) to apply its theme
// when registered. A night-mode change restarts the activity (none handles configuration changes
// itself), which registers again, so resume and pause have nothing to do.
package com.calvofen.support.util;

import android.app.Activity;

public class e {
    public interface a {
        void a_();
    }

    public e(Activity activity) {
    }

    public void a(a listener) {
        listener.a_();
    }

    /** On resume. */
    public void a() {
    }

    /** On pause. */
    public void b() {
    }
}
