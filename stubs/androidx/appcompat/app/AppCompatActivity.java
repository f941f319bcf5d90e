/*
 * Stand-in for androidx.appcompat's AppCompatActivity (an AAR that no registry here serves): the
 * platform Activity, whose fragment manager serves as the support one.
 */
package androidx.appcompat.app;

import android.app.Activity;
import android.app.FragmentManager;

public class AppCompatActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
