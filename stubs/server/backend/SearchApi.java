// Part of the backend stand-in: the endpoints of search, exercises, rank lists and analysis.
package backend;

final class SearchApi {

    private final BackendServer server;

    SearchApi(BackendServer server) {
        this.server = server;
    }
}
