/*
 * Holds display calibration values as x/y pairs, filled in directly by code in this package since
 * the fields and constructor are package-private. It derives physical size, per-view resolution
 * and a sharpening kernel from those values. Getters return the stored objects themselves, so the
 * map and lists they return are the live ones.
 */
package com.selvaria.android.lights;

import com.selvaria.android.lights.config.ClockwiseOrientation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DisplayConfig {
    XyPair<Float> mDotPitchInMm;
    XyPair<Integer> mPanelResolution;
    XyPair<Integer> mNumViews;
    XyPair<Float> mAlignmentOffset;
    XyPair<List<Float>> mViewSharpeningCoefficients;
    int mSystemDisparity;
    Map<ClockwiseOrientation, int[][]> mInterlacingConfigs = new HashMap<>(0);

    /** Do not allow end users to create a DisplayConfig directly. */
    DisplayConfig() { }

    public XyPair<Float> getDotPitchInMm() { return mDotPitchInMm; }
    public XyPair<Integer> getPanelResolution() { return mPanelResolution; }
    public XyPair<Integer> getNumViews() { return mNumViews; }
    public XyPair<Float> getAlignmentOffset() { return mAlignmentOffset; }
    public XyPair<List<Float>> getViewSharpeningCoefficients() { return mViewSharpeningCoefficients; }
    public int getSystemDisparity() { return mSystemDisparity; }

    public XyPair<Integer> getDisplaySizeInMm() {
        // Resolution times dot pitch gives millimetres, truncated toward zero; for example, 1440
        // px at 0.25 mm gives 360.
        int xDisplaySize = (int) (getPanelResolution().x * getDotPitchInMm().x);
        int yDisplaySize = (int) (getPanelResolution().y * getDotPitchInMm().y);

        return new XyPair<>(xDisplaySize, yDisplaySize);
    }

    public XyPair<Integer> getViewResolution() {
        // Integer division drops any remainder: 2560 px over 4 views gives 640, and 2561 px also
        // gives 640. A view count of zero throws ArithmeticException.
        int xViewResolution = getPanelResolution().x / getNumViews().x;
        int yViewResolution = getPanelResolution().y / getNumViews().y;

        return new XyPair<>(xViewResolution, yViewResolution);
    }

    /**
     * Only the first two coefficients of each axis list are read, and a list with fewer than two
     * entries throws.
     */
    public XyPair<List<Float>> getViewSharpeningKernel() {
        List<Float> xKernel = viewSharpeningCoefficientsToKernel(
            mViewSharpeningCoefficients.x.get(0),
            mViewSharpeningCoefficients.x.get(1)
        );

        List<Float> yKernel = viewSharpeningCoefficientsToKernel(
                mViewSharpeningCoefficients.y.get(0),
                mViewSharpeningCoefficients.y.get(1)
        );

        return new XyPair<>(xKernel, yKernel);
    }

    public Map<ClockwiseOrientation, int[][]> getInterlacingConfigs() { return mInterlacingConfigs; }

    private List<Float> viewSharpeningCoefficientsToKernel(float a, float b) {
        // The kernel is the symmetric five taps -b, -a, 1, -a, -b scaled by 1/(1 - 2a - 2b), so
        // the taps always sum to 1. For example, a = 0.1 and b = 0.05 give a denominator of 0.7
        // and a centre tap of about 1.43. If a + b is 0.5, the denominator is zero and the taps
        // become infinite or NaN.
        float denominator = 1.0f - 2.0f * a - 2.0f * b;
        List<Float> kernel = new ArrayList<>(5);
        kernel.add(-b / denominator);
        kernel.add(-a / denominator);
        kernel.add(1.0f / denominator);
        kernel.add(-a / denominator);
        kernel.add(-b / denominator);

        return kernel;
    }

    @Override
    public String toString() {
        // The interlacing configs are left out of this string.
        return "DisplayConfig{\n" +
            "  mDotPitchInMm=" + mDotPitchInMm + ",\n" +
            "  mPanelResolution=" + mPanelResolution + ",\n" +
            "  mNumViews=" + mNumViews + ",\n" +
            "  mAlignmentOffset=" + mAlignmentOffset + ",\n" +
            "  mViewSharpeningCoefficients=" + mViewSharpeningCoefficients + ",\n" +
            "  mSystemDisparity=" + mSystemDisparity + ",\n" +
            '}';
    }

    public static class XyPair<T> {
        public final T x;
        public final T y;

        public XyPair(T x, T y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return "{x=" + arrayToStringHelper(x) + ", y=" + arrayToStringHelper(y) + '}';
        }

        private String arrayToStringHelper(T a) {
            // A float[] prints its elements, and any other value uses its own toString. A null x
            // or y throws NullPointerException.
            return (a instanceof float[]) ? Arrays.toString((float[]) a) : a.toString();
        }
    }
}
