/*
 * Integer helpers over the fixed run 1 to 14. prefix copies its first idx entries, so an idx below
 * zero or above 14 throws.
 */
package consent.prefs;

public final class MoveCurves {
  public static final int[] sequence = new int[]{1,2,3,4,5,6,7,8,9,10,11,12,13,14};



  /**
   * Zero throws a NullPointerException. Any other value, negatives included, drops by one.
   */
  public static int decrement(int value) {
    if (value == 0)
      throw null;
    return (value - 1);
  }



  public static int[] prefix(int idx) {
    int[] arr = new int[idx];
    System.arraycopy(
            MoveCurves.sequence, 0,
            arr, 0,
            idx
    );
    return arr;
  }

  public static boolean isEqual(int present_idx, int inst_idx) {
    if (present_idx == 0)
      throw null;
    return (present_idx == inst_idx);
  }
}
