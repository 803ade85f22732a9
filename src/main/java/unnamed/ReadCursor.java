/*
 * Read position shared by the nested readers of ParamCodec: each value read moves it past its
 * bytes.
 */
package unnamed;

final class ReadCursor {
	int position;

	ReadCursor(int position) {
		this.position = position;
	}
}
