/*
 * Declares an empty class with no fields or methods.
 */
package org.zalvario.games.longnards.rest.callbacks;

public class NoOpCallback {
}
