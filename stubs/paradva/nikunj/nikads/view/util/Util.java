// Stand-in for the ad library's helpers (an outside ad service, served by no registry).
// The apps to advertise come from the ad server; with none reachable here the list is empty.
package paradva.nikunj.nikads.view.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import paradva.nikunj.nikads.view.model.AdsResponce;

public class Util {

    public static List<AdsResponce> getallAdsApps(Context context) {
        return new ArrayList<>();
    }
}
