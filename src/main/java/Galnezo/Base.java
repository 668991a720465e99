/*
 * Abstract base class whose only member is an empty protected constructor.
 */
package Galnezo;

public abstract class Base {
    protected Base() {
    }

}
