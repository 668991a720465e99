/*
 * Three priority levels, declared in the order DEFAULT, VERY_LOW, HIGHEST; AutoEvent always
 * reports HIGHEST.
 */
package transport.event;

public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST;
}
