/*
 * Callback that receives the list of dice values once GetData has produced them.
 */
package org.zalvario.games.longnards.random;

import java.util.ArrayList;

public interface GetRandomListener {

	public void onGetRandomComplete(ArrayList<Integer> integers);
}
