// Stand-in for the SDK part of the game's server: activation, login verification, version check,
// orders, purchase verification and reports, kept in memory.
package host;

public final class SdkApi {

    private SdkApi() {
    }

    static void register() {
    }
}
