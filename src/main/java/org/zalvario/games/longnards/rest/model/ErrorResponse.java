/*
 * Error payload with an integer code, two named code values and a description.
 */
package org.zalvario.games.longnards.rest.model;

public class ErrorResponse {
    public final static int LOW_API = 3;
    public static final int BANNED = 4;
    public int error;
    public String description;
}
