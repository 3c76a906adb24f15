// Stand-in for the Alerter library (not served by the registry): told when a banner hides.
package com.tapadoo.alerter;

public interface OnHideAlertListener {
    void onHide();
}
