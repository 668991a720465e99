/*
 * Empty consent class with no fields, constructors or methods declared.
 */
package app.consent;

public class ConsentPlaceholder {
}
