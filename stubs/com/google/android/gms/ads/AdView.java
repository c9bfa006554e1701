// Stand-in for Google Mobile Ads' banner view, which is not served here: it shows nothing.
package com.google.android.gms.ads;

public class AdView {
    public void destroy() {
    }
}
