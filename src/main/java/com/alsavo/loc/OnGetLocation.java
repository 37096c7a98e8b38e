package com.alsavo.loc;

import com.baidu.location.BDLocation;

/**
 * Receives one location fix, or null when there is none.
 */
public interface OnGetLocation {
    void getLocation(BDLocation info);
}
