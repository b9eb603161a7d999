// Part of the backend stand-in: the endpoints of photo questions and my questions.
package backend;

final class QuestionApi {

    private final BackendServer server;

    QuestionApi(BackendServer server) {
        this.server = server;
    }
}
