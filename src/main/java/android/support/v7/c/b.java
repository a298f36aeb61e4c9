/*
 * Attribute indexes for RecyclerView; each constant is a position in the RecyclerView array, which
 * holds five attribute ids.
 */
package android.support.v7.c;

public final class b {
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_layoutManager = 1;
    public static final int RecyclerView_reverseLayout = 3;
    public static final int RecyclerView_spanCount = 2;
    public static final int RecyclerView_stackFromEnd = 4;
    public static final int[] RecyclerView = new int[]{16842948, 2130772143, 2130772144, 2130772145, 2130772146};
}
