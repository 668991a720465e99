package org.zalvario.games.longnards.engine;

/**
 * Runnable that invokes the controller's outcome handling.
 */
class OutcomeRunnable implements Runnable {

    /**
     * The field named outcome holds the controller, and run calls its onOutcome.
     */
    final BluetoothGameController outcome;

    OutcomeRunnable(BluetoothGameController outcome) {
        this.outcome = outcome;
    }

    @Override
    public void run() {
        outcome.onOutcome();
    }
}
