// Stand-in for the account part of the game's server: registrations, logins and login types,
// kept in memory.
package host;

public final class AccountApi {

    private AccountApi() {
    }

    static void register() {
    }
}
