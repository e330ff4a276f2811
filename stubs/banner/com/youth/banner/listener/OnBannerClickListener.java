/*
 * Stand-in for the Banner library (package com.youth.banner), which no registry here serves: the
 * older click listener, which gets the tapped page's 1-based position.
 */
package com.youth.banner.listener;

public interface OnBannerClickListener {
    void OnBannerClick(int position);
}
