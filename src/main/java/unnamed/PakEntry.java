/*
 * One pak or xml file of the resource cache: the id the server knows it by, its version, its file
 * name, and where its bytes are kept (storage 1: a bundled resource, 2: the record stores). When
 * a copy is stored, dataRecord is the payload record and indexRecord the record that describes it;
 * both are 0 while nothing is stored.
 */
package unnamed;

public final class PakEntry {
	public int	id;
	public int	version;
	public String	fileName;
	public int	storage;
	public int	dataRecord;
	public int	indexRecord;

	public PakEntry(int id, int version, String fileName, int storage) {
		this.id = id;
		this.version = version;
		this.fileName = fileName;
		this.storage = storage;
	}
}
