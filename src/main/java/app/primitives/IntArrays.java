/*
 * Helpers for primitive ints: copying a collection of numbers into a new int[], narrowing a long
 * to int with a range check, and a private fixed-size List<Integer> view over a slice of an int
 * array. The view writes through to its backing array. toIntArray recognizes a view and copies its
 * start..end slice directly instead of unboxing each element.
 */
package app.primitives;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

import common.Messages;
import common.Preconditions;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class IntArrays {
    public static int[] toIntArray(Collection<? extends Number> collection) {
        int[] array;
        // A view is copied straight from its backing slice with no boxing; a view with start 2 and
        // end 5 yields array[2], array[3], array[4].
        if (collection instanceof IntArrays.IntListView) {
            IntArrays.IntListView intArrayAsList = (IntArrays.IntListView)collection;
            return Arrays.copyOfRange(intArrayAsList.array, intArrayAsList.start, intArrayAsList.end);
        } else {
            // Other collections are snapshotted through toArray and each Number is narrowed with
            // intValue, so Long 4294967297 becomes 1 and Double 2.7 becomes 2. A null element
            // throws NullPointerException.
            Object[] boxedArray = collection.toArray();
            int len = boxedArray.length;
            array = new int[len];

            for(int i = 0; i < len; ++i) {
                array[i] = ((Number) boxedArray[i]).intValue();
            }

            return array;
        }
    }

    /**
     * The cast keeps only the low 32 bits, and comparing the result back to the long detects any
     * loss. 3000000000L casts to -1294967296, which differs, so IllegalArgumentException is
     * thrown. -5L survives the round trip and is returned.
     */
    public static int checkedCast(long value) {
        boolean valueCheck = true;
        int result = (int)value;
        if (result != value) {
            valueCheck = false;
        }
        if (!valueCheck) {
            throw new IllegalArgumentException(Messages.format("Out of range: %s", value));
        }
        return result;
    }

    /**
     * Fixed-size list over array[start, end), where end is exclusive and size is end - start. It
     * shares the array reference it was given, so set changes the array and outside writes to the
     * array show up in the view.
     */
    private static class IntListView extends AbstractList<Integer> implements RandomAccess, Serializable {
        final int[] array;
        final int start;
        final int end;

        IntListView(int[] array, int start, int endPlusOne) {
            this.array = array;
            this.start = start;
            this.end = endPlusOne;
        }

        public int size() {
            return this.end - this.start;
        }

        /**
         * Returns false without checking; subList returns Collections.emptyList for a zero-length
         * range, so views it creates are never empty.
         */
        public boolean isEmpty() {
            return false;
        }

        /**
         * index is relative to the view: it is checked against size and then shifted by start.
         */
        public Integer get(int index) {
            Preconditions.checkElementIndex(index, this.size());
            return this.array[this.start + index];
        }

        public boolean contains(Object target) {
            if (target instanceof Integer) {
                int value = (Integer) target;
                for (int i = this.start; i < this.end; ++i) {
                    if (this.array[i] == value) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Returns the position of the first match relative to the view, or -1 when target is not
         * an Integer or not present. With start 3, a match at array[5] gives 2.
         */
        public int indexOf(Object target) {
            if (target instanceof Integer) {
                int value = (Integer) target;
                for (int i = this.start; i < this.end; ++i) {
                    if (this.array[i] == value) {
                        return i - this.start;
                    }
                }
            }

            return -1;
        }

        /**
         * Scans from end - 1 downward, so the last match wins.
         */
        public int lastIndexOf(Object target) {
            if (target instanceof Integer) {
                int value = (Integer) target;
                for (int i = this.end - 1; i >= this.start; --i) {
                    if (this.array[i] == value) {
                        return i - this.start;
                    }
                }
            }

            return -1;
        }

        /**
         * Unboxes element, so a null element throws NullPointerException; the previous value is
         * returned boxed.
         */
        public Integer set(int index, Integer element) {
            Preconditions.checkElementIndex(index, this.size());
            int oldValue = this.array[this.start + index];
            this.array[this.start + index] = element;
            return oldValue;
        }

        /**
         * Indexes are relative to this view and shifted by start. The new view shares the same
         * array, so a write through either view shows in both.
         */
        public List<Integer> subList(int fromIndex, int toIndex) {
            Preconditions.checkPositionIndexes(fromIndex, toIndex, this.size());
            int n = toIndex - fromIndex;
            return (List<Integer>) (n == 0 ? Collections.emptyList() : new IntListView(this.array, this.start + fromIndex, this.start + toIndex));
        }

        /**
         * Two views compare element by element over their own slices. Any other object falls back
         * to AbstractList equality.
         */
        public boolean equals(@NullableDecl Object object) {
            if (object == this) {
                return true;
            } else if (!(object instanceof IntArrays.IntListView)) {
                return super.equals(object);
            } else {
                IntArrays.IntListView that = (IntListView)object;
                int size = this.size();
                if (that.size() != size) {
                    return false;
                } else {
                    for(int i = 0; i < size; ++i) {
                        if (this.array[this.start + i] != that.array[that.start + i]) {
                            return false;
                        }
                    }

                    return true;
                }
            }
        }

        /**
         * Uses the same 31-based formula as List.hashCode, with each Integer hashing to its value,
         * so a view hashes like an equal list of Integers.
         */
        public int hashCode() {
            int result = 1;

            for(int i = this.start; i < this.end; ++i) {
                result = 31 * result + this.array[i];
            }

            return result;
        }

        /**
         * The first element is appended before the loop so that separators fall only between
         * elements; capacity is estimated at five characters per element.
         */
        public String toString() {
            StringBuilder builder = new StringBuilder(this.size() * 5);
            builder.append('[').append(this.array[this.start]);

            for(int i = this.start + 1; i < this.end; ++i) {
                builder.append(", ").append(this.array[i]);
            }

            return builder.append(']').toString();
        }
    }
}
