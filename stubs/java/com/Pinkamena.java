// Stand-in for com.Pinkamena, a patch class that the shipped app called where ads used to be
// loaded and shown (no SDK): both calls do nothing.
package com;

public class Pinkamena {
    public static void DianePie() {
    }

    public static void DianePieNull() {
    }
}
