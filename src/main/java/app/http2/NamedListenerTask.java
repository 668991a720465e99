/*
 * Runs the connection's stream listener for one stream handler as a named task. If onStream throws
 * IOException, the failure is logged together with the connection's name and the stream is closed
 * with code 2. An IOException from that close is swallowed, so execute never rethrows.
 */
package app.http2;

import java.io.IOException;

class NamedListenerTask extends concurrent.NamedRunnable {
    final Connection.Http2ConnectionRef connectionRef;
    final StreamHandler listener;

    NamedListenerTask(Connection.Http2ConnectionRef connectionRef, String name, Object[] args, StreamHandler listener) {
        super(name, args);
        this.connectionRef = connectionRef;
        this.listener = listener;
    }

    @Override
    public void execute() {
        try {
            this.connectionRef.connection.streamListener.onStream(this.listener);
        } catch (IOException e) {
            Connection http2Connection = this.connectionRef.connection;
            logging.ErrorLogger.get().log(4, "Http2Connection.Listener failure for " + http2Connection.connectionName, e);
            try {
                this.listener.close(2);
            } catch (IOException e2) {
                // failures while closing the stream are ignored
            }
        }
    }
}
