/*
 * Declares a final class with no fields, constructors or methods.
 */
package com.ogury.ed.internal;

public final class RqyxrR {
}
