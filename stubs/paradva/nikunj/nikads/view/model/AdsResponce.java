// Stand-in for the ad library's advertised app entry (an outside ad service, served by no registry).
package paradva.nikunj.nikads.view.model;

public class AdsResponce {
}
