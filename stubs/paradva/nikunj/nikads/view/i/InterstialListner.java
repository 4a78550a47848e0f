// Stand-in for the ad library's interstitial listener (an outside ad service, served by no registry).
package paradva.nikunj.nikads.view.i;

public interface InterstialListner {

    void onAdCloseClick();

    void onAdFailedClick();

    void onAdInstallClick();
}
