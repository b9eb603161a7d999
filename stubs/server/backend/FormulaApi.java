// Part of the backend stand-in: the endpoints of formula pages, English grammar and classical Chinese.
package backend;

final class FormulaApi {

    private final BackendServer server;

    FormulaApi(BackendServer server) {
        this.server = server;
    }
}
