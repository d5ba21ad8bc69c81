/*
 * Callback contract for handing a captured Bitmap photo onward.
 */
package com.priribex.car.inter;

import android.graphics.Bitmap;

public interface DistinguishInter {
    void transmitPhotoData(Bitmap bitmap);
}
