/*
 * A final IOException built only from a message and a cause, both passed straight to IOException.
 */
package com.dortano.multicriteriasdk.connection.io;

import java.io.IOException;

public final class WrappedIOException extends IOException {
  public WrappedIOException(String message, Throwable cause) {
    super(message, cause);
  }
}
