// Stand-in for the support library's shrunk activity base class "p": a FragmentActivity, since
// MyApplication casts the gameplay screen (a subclass of this) to FragmentActivity.
package android.support.v4.a;

import android.support.v4.app.FragmentActivity;

public class p extends FragmentActivity {
}
