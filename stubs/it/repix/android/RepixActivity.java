// Stand-in for the photo editor (an image renderer, not rebuilt here): a plain activity.
package it.repix.android;

import android.app.Activity;

public class RepixActivity extends Activity {
}
