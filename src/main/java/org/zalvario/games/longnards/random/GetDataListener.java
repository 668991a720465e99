/*
 * Declares a one-method callback that is handed a list of integers.
 */
package org.zalvario.games.longnards.random;

import java.util.ArrayList;

public interface GetDataListener {
    void onGetDataComplete(ArrayList<Integer> data);
}
