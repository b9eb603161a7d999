// Part of the backend stand-in: the endpoints of coins, sign-in draw, store, packages and payments.
package backend;

final class CoinApi {

    private final BackendServer server;

    CoinApi(BackendServer server) {
        this.server = server;
    }
}
