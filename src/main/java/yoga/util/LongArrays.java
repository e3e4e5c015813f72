/*
 * Static helpers for primitive long arrays: boxing conversions, an order-free set intersection,
 * membership testing, a comma-separated list of question-mark placeholders and a readable dump.
 */
package yoga.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Provides array utility operations.
 */
public class LongArrays {


    /**
     * Unboxes each element, so a null element throws NullPointerException; an empty input gives an
     * empty array.
     */
    public static long[] toPrimitiveArray(Long... values) {
        final long[] newArray = new long[values.length];
        for (int i = 0; i < values.length; i++) {
            newArray[i] = values[i];
        }
        return newArray;
    }

    /**
     * A null input gives an empty set; duplicate values collapse to one entry.
     */
    public static HashSet<Long> toHashSet(long[] values) {
        final HashSet<Long> result = new HashSet<Long>();
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                result.add(values[i]);
            }
        }
        return result;
    }

    //Set intersection operation for arrays
    public static long[] intersect(long[] a, long[] b) {
        // A null or empty array on either side yields an empty array. Otherwise the longer array
        // is copied into a list and each element of the shorter is searched for linearly, while
        // the set drops duplicates. Example: a {1,2,2,3} and b {2,3,4}: a is longer, scanning b
        // finds 2 and 3, and the result holds 2 and 3 in HashSet order, not input order.
        long[] result;

        if (a == null || b == null || a.length == 0 || b.length == 0) {
            result = new long[0];
        } else {
            final Set<Long> set = new HashSet<Long>();
            final List<Long> items;

            if (a.length > b.length) {
                items = new ArrayList<Long>(a.length);
                for (long value : a) {
                    items.add(value);
                }

                for (int i = 0; i < b.length; i++) {
                    if (items.contains(b[i]))
                        set.add(b[i]);
                }
            } else {
                items = new ArrayList<Long>(b.length);
                for (long value : b) {
                    items.add(value);
                }

                for (int i = 0; i < a.length; i++) {
                    if (items.contains(a[i]))
                        set.add(a[i]);
                }
            }

            result = toPrimitiveArray(set.toArray(new Long[set.size()]));
        }

        return result;
    }

    /**
     * Linear scan that stops at the first match; a null array throws NullPointerException from the
     * for-each loop.
     */
    public static boolean contains(long[] array, long value) {
        boolean exists = false;
        for (long val : array) {
            if (val == value) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Example: length 3 gives "?,?,?"; the builder capacity 2n-1 fits n marks and n-1 commas.
     * Lengths below 1 throw.
     */
    public static String placeholders(int length) {
        if (length < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder((length * 2) - 1);
            sb.append('?');
            for (int i = 1; i < length; i++) {
                if(sb.length() != 0) sb.append(",");
                sb.append("?");
            }
            return sb.toString();
        }
    }

    /**
     * Example: {4, 7} gives "{array length=2}[4, 7]"; a null array throws NullPointerException.
     */
    public static String toDebugString(long[] array){
        String debug = "{array length=" + array.length + "}[";
        for (int i = 0; i < array.length; i++) {
            debug += array[i];
            if(i != array.length -1) debug += ", ";
        }
        debug += "]";
        return debug;
    }
}
