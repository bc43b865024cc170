/*
 * Holds two package-wide static mode integers; the private constructor blocks instantiation.
 */
package unnamed;

public final class Config {
    static int modeA;
    static int modeB;

    private Config() {
    }
}
