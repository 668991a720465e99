/*
 * Mirrors a delegate source into a second sink: each successful read is also copied into that
 * sink's buffer, end of input closes the sink, and a read failure aborts the watcher. The closed
 * flag limits this to one close or one abort.
 */
package consent.io;

import Jk3JGl.GLf2RB;
import Jk3JGl.MbEeYD;
import Jk3JGl.Pr1LAg;
import Jk3JGl.YxVvnx;
import Jk3JGl.edeIKb;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

class TimeoutSource implements Pr1LAg {
  final MbEeYD delegate;
  final CacheRequest watcher;
  final GLf2RB sink;
  boolean closed;

  TimeoutSource(SourceOwner owner, MbEeYD delegate, CacheRequest watcher,
                GLf2RB sink) {
    this.delegate = delegate;
    this.watcher = watcher;
    this.sink = sink;
  }

  @Override public YxVvnx MYEc9S() {
    return delegate.MYEc9S();
  }

  @Override public long bWipN7(edeIKb sink, long byteCount) throws IOException {
    long bytesRead;
    try {
      bytesRead = delegate.bWipN7(sink, byteCount);
    } catch (IOException e) {
      if (!closed) {
        closed = true;
        watcher.abort();
      }
      throw e;
    }

    if (bytesRead == -1L) {
      if (!closed) {
        closed = true;
        this.sink.close();
      }
      return -1L;
    }

    // Copy the bytes just read into the buffer of the writing sink.
    edeIKb buffer = this.sink.bjzzJV();
    // Offset counts back bytesRead from what SHTF3i returns, so 120 and 20 give 100, and only the
    // bytes of this read are copied.
    long pos = sink.SHTF3i() - bytesRead;
    sink.z1Py1r(buffer, pos, bytesRead);
    this.sink.XSSg9A();
    return bytesRead;
  }

  @Override public void close() throws IOException {
    // Skipped once closed, so a source that already ended or failed is not aborted again. The
    // delegate is closed in every case.
    if (!closed && !N4mVeV.mKfZLm.XGWSqg(this, 100, TimeUnit.MILLISECONDS)) {
      closed = true;
      watcher.abort();
    }
    delegate.close();
  }
}
