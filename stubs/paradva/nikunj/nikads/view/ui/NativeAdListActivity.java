// Stand-in for the ad library's more-apps screen (an outside ad service, served by no registry): a plain activity.
package paradva.nikunj.nikads.view.ui;

import android.app.Activity;

public class NativeAdListActivity extends Activity {
}
