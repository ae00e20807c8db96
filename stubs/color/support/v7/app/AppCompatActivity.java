// Stand-in for the UI library's AppCompatActivity: a platform Activity whose a() gives the action
// bar wrapper a over Activity.getActionBar().
package color.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
    private a actionBar;

    public a a() {
        if (actionBar == null) {
            actionBar = new a(this);
        }
        return actionBar;
    }
}
