// Part of the server stand-in for the app's backend: one area of endpoints, registered on start.
package standin.server;

public interface Module {
	void register(StandInServer s);
}
