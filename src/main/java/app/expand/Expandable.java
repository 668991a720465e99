/*
 * Lets callers ask whether a component is currently shown in its expanded state.
 */
package app.expand;

public interface Expandable {

    boolean isExpanded();

}
