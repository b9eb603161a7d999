// Part of the backend stand-in: the endpoints of settings, invitations, system messages and feedback.
package backend;

final class MeApi {

    private final BackendServer server;

    MeApi(BackendServer server) {
        this.server = server;
    }
}
