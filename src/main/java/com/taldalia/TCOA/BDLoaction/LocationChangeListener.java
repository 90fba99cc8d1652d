/*
 * Callback that BDGEOLocation invokes with each fix while set.
 */
package com.taldalia.TCOA.BDLoaction;

import com.baidu.location.BDLocation;

public interface LocationChangeListener {
    void LocationChange(BDLocation location);
}
