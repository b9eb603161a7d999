// Part of the backend stand-in: the endpoints of daily articles and papers.
package backend;

final class FindApi {

    private final BackendServer server;

    FindApi(BackendServer server) {
        this.server = server;
    }
}
