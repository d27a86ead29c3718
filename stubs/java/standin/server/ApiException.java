// Part of the server stand-in for the app's backend: a refusal that becomes fail(code, message).
package standin.server;

public class ApiException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public final String code;

	public ApiException(String code, String message) {
		super(message);
		this.code = code;
	}
}
