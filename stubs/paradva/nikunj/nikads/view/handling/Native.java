// Stand-in for the ad library's native ad (an outside ad service, served by no registry).
// No ad server is reachable here, so there is no ad to put in the container.
package paradva.nikunj.nikads.view.handling;

import android.app.Activity;
import android.widget.RelativeLayout;

public class Native {

    public static void Admob(Activity activity, RelativeLayout container, boolean large) {
    }
}
