// Stand-in for the photo-analysis service behind inter.DistinguishInter: computes from the photo's
// pixels a gender (warm mean tone → "女", otherwise "男") and a face score 0-100 (from contrast
// and how close the mean brightness is to mid-grey). Deterministic for a given photo.
package com.priribex.car.stub;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.priribex.car.inter.DistinguishInter;

public class PhotoAnalysis implements DistinguishInter {

    private String mSex;
    private float mScore;

    @Override
    public void transmitPhotoData(Bitmap bitmap) {
        int stepX = Math.max(1, bitmap.getWidth() / 64), stepY = Math.max(1, bitmap.getHeight() / 64);
        double sum = 0, sumSq = 0, warmth = 0;
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y += stepY) {
            for (int x = 0; x < bitmap.getWidth(); x += stepX) {
                int c = bitmap.getPixel(x, y);
                double lum = 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c);
                sum += lum;
                sumSq += lum * lum;
                warmth += Color.red(c) - Color.blue(c);
                n++;
            }
        }
        double mean = sum / n;
        double contrast = Math.sqrt(Math.max(0, sumSq / n - mean * mean));
        mSex = warmth / n > 0 ? "女" : "男";
        mScore = (float) Math.min(100, contrast / 128 * 60 + (1 - Math.abs(mean - 128) / 128) * 40);
    }

    public String getSex() {
        return mSex;
    }

    public float getScore() {
        return mScore;
    }
}
