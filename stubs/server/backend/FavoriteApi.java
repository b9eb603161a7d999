// Part of the backend stand-in: the endpoints of exercise books (favourites).
package backend;

final class FavoriteApi {

    private final BackendServer server;

    FavoriteApi(BackendServer server) {
        this.server = server;
    }
}
