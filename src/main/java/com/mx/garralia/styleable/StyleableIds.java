/*
 * Holds fixed integer id arrays in ascending groups; the public ones can be read from other
 * packages, the private ones only within this class.
 */
package com.mx.garralia.styleable;

public final class StyleableIds {
   private static int[] styleableGroupOne = new int[]{2130771990, 2130771991, 2130771992, 2130771993, 2130771994};
   public static final int[] styleableGroupTwo = new int[]{2130771981, 2130771982, 2130771983, 2130771984};
   private static int[] styleableGroupThree = new int[]{2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980};
   private static int[] styleableAndroidAttr = new int[]{16842828};
   public static final int[] styleableGroupFour = new int[]{2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001};
   /**
    * Its first two entries equal the first two of styleableGroupTwo, so the two groups overlap.
    */
   public static final int[] styleableGroupFive = new int[]{2130771981, 2130771982, 2130771985};
   public static final int[] styleableGroupSix = new int[]{2130772002, 2130772003, 2130772004, 2130772005};
   public static final int[] styleableGroupSeven = new int[]{2130771986, 2130771987, 2130771988, 2130771989};
   private static int[] styleableGroupEight = new int[]{2130771968};
}
