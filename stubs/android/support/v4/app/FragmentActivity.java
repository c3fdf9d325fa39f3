// Stand-in for the Android support library's FragmentActivity: the game uses only the platform
// Activity behaviour and the platform fragment manager, so this is a plain Activity.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
