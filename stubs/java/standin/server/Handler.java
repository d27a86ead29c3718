// Part of the server stand-in for the app's backend: answers one route.
package standin.server;

public interface Handler {
	Reply handle(Request req) throws Exception;
}
