package net.pririnor.app;

/**
 * App-wide settings.
 */
public class MConfig {

    /**
     * Debug switch. When true, WelcomeActivity skips the Wi-Fi proxy and VPN check.
     */
    public static final boolean TEST_ENABLED = false;

    /**
     * Base address of the server, without a trailing slash. Tests and runs point it at the
     * stand-in server.
     */
    public static String HOST = "http://localhost:8080";
}
