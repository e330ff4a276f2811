/*
 * Stand-in for the Banner library (package com.youth.banner), which no registry here serves: the
 * click listener that gets the tapped page's 0-based position.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
