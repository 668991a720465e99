package config;

/**
 * BUFFER_SIZE of 4096 bytes means each read takes at most 4 KiB.
 */
public final class AppConstants {
    /** Size of the read buffer for downloads. */
    public static final int BUFFER_SIZE = 4096;
}
