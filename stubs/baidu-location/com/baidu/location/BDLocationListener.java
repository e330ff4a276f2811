/*
 * Stand-in for Baidu location's BDLocationListener (package com.baidu.location), which no registry
 * here serves: receives each fix (or failed fix) of a LocationClient, on the main thread.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
