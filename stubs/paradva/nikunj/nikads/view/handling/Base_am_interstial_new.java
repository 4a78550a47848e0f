// Stand-in for the ad library's interstitial (an outside ad service, served by no registry).
// No ad server is reachable here, so no ad ever loads and the listener hears onAdFailedClick.
package paradva.nikunj.nikads.view.handling;

import android.app.Activity;

import paradva.nikunj.nikads.view.i.InterstialListner;

public class Base_am_interstial_new {

    public Base_am_interstial_new(Activity activity) {
    }

    public void ShowInterstial(InterstialListner listner) {
        listner.onAdFailedClick();
    }
}
