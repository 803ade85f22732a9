/*
 * Thrown by the ParamCodec getters when a message lacks the parameter key asked for.
 */
package unnamed;

public final class MissingParamException extends Exception {
	public MissingParamException(int key) {
		super("missing param " + key);
	}
}
