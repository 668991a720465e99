package app.priority;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.util.HashMap;

import transport.event.Priority;

/**
 * Mapping between {@link Priority} enum members and their integer values.
 */
public final class PriorityMapping {

    /**
     * Both maps are filled only in the static block below. Values must stay unique, or fromValue
     * loses a member.
     */
    private static SparseArray<Priority> priorityByValue = new SparseArray<>();
    private static HashMap<Priority, Integer> valueByPriority = new HashMap<>();

    static {
        valueByPriority.put(Priority.DEFAULT, 0);
        valueByPriority.put(Priority.VERY_LOW, 1);
        valueByPriority.put(Priority.HIGHEST, 2);
        for (Priority priority : valueByPriority.keySet()) {
            // HashMap order is not sorted, and SparseArray.append still handles keys that arrive
            // out of order.
            priorityByValue.append(valueByPriority.get(priority), priority);
        }
    }

    /**
     * Returns {@link Priority} enum member corresponding to the supplied value
     *
     * @param value queried integer value
     * @return Priority enum member corresponding to the value
     * @throws IllegalArgumentException if no Priority matching the value is found
     */
    @NonNull
    public static Priority fromValue(int value) {
        Priority priority = priorityByValue.get(value);
        if (priority == null) {
            throw new IllegalArgumentException("Unknown Priority for value " + value);
        }
        return priority;
    }

    /**
     * Returns integer value corresponding to the supplied {@link Priority} member
     *
     * @param priority Priority member whose value is queried
     */
    public static int toValue(@NonNull Priority priority) {
        Integer value = valueByPriority.get(priority);
        if (value == null) {
            // Any Priority member left out of the static block ends up here.
            throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
        }
        return value.intValue();
    }
}
