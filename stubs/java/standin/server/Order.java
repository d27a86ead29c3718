// Part of the server stand-in for the app's backend: an order of the account (a report, a service).
package standin.server;

public class Order {
	public final String id;
	/** What is bought, e.g. "report" or "service". */
	public final String kind;
	public final String name;
	/** Price in yuan. */
	public final long price;
	public final long createdAt = System.currentTimeMillis();
	/** Payment stays off until a paid answer: billing here answers unpaid, only a test marks it. */
	public boolean paid;
	/** Room for the kind's own fields (the recording a report reads, a service's end date). */
	public final java.util.Map<String, Object> extra = new java.util.HashMap<>();

	public Order(String id, String kind, String name, long price) {
		this.id = id;
		this.kind = kind;
		this.name = name;
		this.price = price;
	}
}
