/*
 * Pairs a string key with a string value; both are set only in the constructor and read through
 * getters.
 */
package unnamed;

public final class KeyValue {

	private String	key;
	private String	value;

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public final String getKey() {
		return this.key;
	}

	public final String getValue() {
		return this.value;
	}
}
