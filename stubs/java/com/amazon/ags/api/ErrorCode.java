/* Stand-in for the game-services client (no registry serves it): why a request failed. */
package com.amazon.ags.api;

public enum ErrorCode {
    IO_ERROR
}
