// Part of the backend stand-in: the endpoints of profile, schools, avatar and password.
package backend;

final class AccountApi {

    private final BackendServer server;

    AccountApi(BackendServer server) {
        this.server = server;
    }
}
