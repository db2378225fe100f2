package com.mx.garralia.util;

/**
 * Picks a BitmapFactory inSampleSize for an image of the given size.
 */
public final class SampleSizeCalculator {

    /**
     * The sample size that keeps the decoded image within maxNumOfPixels pixels and its shorter
     * side at least minSideLength (-1 for either means no limit). Sizes up to 8 are powers of 2,
     * larger ones multiples of 8.
     */
    public static int computeSampleSize(int width, int height, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(width, height, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            // For example, 3 becomes 4 and 5 becomes 8.
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            // For example, 9 becomes 16 and 17 becomes 24.
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    private static int computeInitialSampleSize(int width, int height, int minSideLength, int maxNumOfPixels) {
        double w = width;
        double h = height;
        // For example, 4000x3000 with a limit of 1,000,000 pixels gives sqrt(12) ≈ 3.46, rounded
        // up to 4.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // 128 acts as "no upper limit".
        int upperBound = (minSideLength == -1) ? 128
                : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        // When the pixel limit needs more shrinking than the side limit allows, the pixel limit
        // wins.
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if (maxNumOfPixels == -1 && minSideLength == -1) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
}
