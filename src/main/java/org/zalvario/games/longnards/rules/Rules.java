/*
 * Holds one global, initially empty list of integer lists, shared statically.
 */
package org.zalvario.games.longnards.rules;

import java.util.ArrayList;

public class Rules {

	    public static ArrayList<ArrayList<Integer>> available = new ArrayList<ArrayList<Integer>>();

}
