/*
 * Serializes a Hashtable with Byte keys to bytes and back, and offers typed lookups on the result.
 * writeHashtable writes a key block followed by a data block. The key block is a 2-byte size, then
 * each key's byte and a type descriptor. The data block holds the raw values in the same key
 * order. readHashtable keeps the key block in a codec's buffer and points a shared ReadCursor at
 * the data block; createHashtable then walks the descriptors with skipValue while createObject
 * reads each value at the cursor. skipValue or readBlock must fill type and buffer before
 * createObject or createHashtable uses them.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ParamCodec
{
	/**
	 * Type code set by skipValue and switched on by createObject: 1 byte, 2 short, 3 int, 9 long,
	 * 4 string, 5 image, 6 hashtable, 7 array, 8 boolean.
	 */
	private byte type = 0x00;
	/**
	 * For a hashtable, its whole key block including the 2-byte size; for an array, its 2-byte
	 * length plus the element descriptor.
	 */
	private byte[] buffer = null;
	
	/**
	 * Reads one type descriptor and returns its byte length, so createHashtable can step to the
	 * next key. A scalar takes only the type byte, while a hashtable or array also leaves its
	 * extra descriptor bytes in buffer for createObject.
	 */
	private int skipValue(byte[] data, int dataOffset)
	{
	    // Skip value, returning number of bytes to skip
	    final int start = dataOffset;
		
		// Get value type
		type = data[dataOffset++];
		
		// If is hashtable, skip it
		if (type == 6)
			dataOffset += readBlock(data, dataOffset);
		
		// If is array, copy meta information bytes (number of values of the array and the type of the entries)
		if (type == 7)
		{
			// The element descriptor after the 2-byte length may itself be nested, so a scratch
			// codec measures it. For example, a byte[] descriptor of length bytes plus type 1
			// gives 2 + 1 = 3 bytes copied into buffer.
			final ParamCodec meta = new ParamCodec();
			final int size = 2 + meta.skipValue(data, dataOffset + 2);
			
			buffer = new byte[size];
			System.arraycopy(data, dataOffset, buffer, 0, buffer.length);
			dataOffset += size;
		}
		
		// Includes the type byte, so a nested hashtable whose key block size field holds N returns
		// 1 + 2 + N.
		return dataOffset - start;
	}
	
	/**
	 * Reads the 2-byte unsigned size N and copies the size field plus N bytes into buffer,
	 * returning 2 + N. readHashtable adds this to reach the data block, and createHashtable
	 * iterates buffer from index 2.
	 */
	private int readBlock(byte[] data, int dataOffset)
	{
	    // Read a individual data block, store it and return its size
		
		final int numBytes = 2 + (Game.ByteIO.readShort(data, dataOffset) & 0xFFFF);
		buffer = new byte[numBytes];
		System.arraycopy(data, dataOffset, buffer, 0, buffer.length);
		
		return buffer.length;
	}
	
	/**
	 * Reads the value described by type at the shared cursor and advances cursor.position past
	 * exactly the bytes used, so the next value starts where this one ended. On an exception it
	 * prints it and returns null or the partly built value, and the cursor may have moved partway.
	 */
	private Object createObject(byte[] data, ReadCursor cursor)
	{
	    // Create object of the stored type from data at the cursor position
		Object obj = null;
		
		try
		{
		    switch (type)
		    {
				// Instatiate the correct object and parse parameter value
		        case 1: // byte
		            obj = new Byte(data[cursor.position++]);
		            break;
		            
		        case 2: // short
		            obj = new Short(Game.ByteIO.readShort(data, cursor.position));
		            cursor.position += 2;
		            break;
		            
		        case 3: // int
		            obj = new Integer(Game.ByteIO.readInt(data, cursor.position));
		            cursor.position += 4;
		            break;
		            
		        case 9: // long
		            // Big-endian, with each byte masked by 0xFF before shifting; otherwise a byte
		            // 0xFF would sign-extend to -1 and set every higher bit.
		            obj = new Long(((long)data[cursor.position] & 0xFF) << 56 
		            		| ((long)data[cursor.position + 1] & 0xFF) << 48
		            		| ((long)data[cursor.position + 2] & 0xFF) << 40 
		            		| ((long)data[cursor.position + 3] & 0xFF) << 32 
		            		| ((long)data[cursor.position + 4] & 0xFF) << 24 
		            		| ((long)data[cursor.position + 5] & 0xFF) << 16 
		            		| ((long)data[cursor.position + 6] & 0xFF) << 8
		            		| (long)data[cursor.position + 7] & 0xFF
		            			);
		            cursor.position += 8;
		            break;
		            
		        case 4: // string
		            // The mask keeps the 2-byte count unsigned, so a stored short of -32768 means
		            // 32768 bytes.
		            final int byteCount = Game.ByteIO.readShort(data, cursor.position) & 0xFFFF;
		            cursor.position += 2;
		            obj = Game.ByteIO.readString(data, cursor.position, byteCount);
		            cursor.position += byteCount;
		            break;
		            
		        case 5: // image
		        	final int imgSize = Game.ByteIO.readShort(data, cursor.position) & 0xFFFF;
		        	cursor.position += 2;
		        	obj = Image.createImage(data, cursor.position, imgSize);
		        	cursor.position += imgSize;
		        	break;
		            
		        case 6: // hashtable
		            // Uses this codec's buffer, which skipValue filled with the nested key block,
		            // and shares the same cursor.
		            obj = createHashtable(data, cursor);
		            break;
		        
		            // Array section
		        case 7:
			        // A fresh codec parses the element descriptor stored after the length, and its
			        // type, plus its key block for hashtable elements, drives every element read.
			        // Reusing that one codec means all Hashtable elements are read with one key
			        // layout.
			        final int arrLength = Game.ByteIO.readShort(buffer, 0) & 0xFFFF;
			        final ParamCodec elementCodec = new ParamCodec();
			        elementCodec.skipValue(buffer, 2);
			        
			        switch (elementCodec.type)
			        {
			        	case 1:
			        		obj = new byte[arrLength];
			        		for (int i = 0; i < arrLength; ++i)
			        			((byte[])obj)[i] = ((Byte)elementCodec.createObject(data, cursor)).byteValue();
			        		break;
			        		
			        	case 2:
			        		obj = new short[arrLength];
			        		for (int i = 0; i < arrLength; ++i)
			        			((short[])obj)[i] = ((Short)elementCodec.createObject(data, cursor)).shortValue();
			        		break;
			        		
			        	case 3:
			        		obj = new int[arrLength];
			        		for (int i = 0; i < arrLength; ++i)
			        			((int[])obj)[i] = ((Integer)elementCodec.createObject(data, cursor)).intValue();
			        		break;
			        		
			        	case 4:
			        		obj = new String[arrLength];
			        		for (int i = 0; i < arrLength; ++i)
			        			((String[])obj)[i] = (String)elementCodec.createObject(data, cursor);
			        		break;
			        		
			        	case 5:
			        		obj = new Image[arrLength];
			        		for (int i = 0; i < arrLength; ++i)
			        			((Image[])obj)[i] = (Image)elementCodec.createObject(data, cursor);
			        		break;
			        		
			        	case 6:
			        		obj = new Hashtable[arrLength];
			        		for (int i = 0; i < arrLength; ++i)
			        			((Hashtable[])obj)[i] = (Hashtable)elementCodec.createObject(data, cursor);
			        		break;
			        		
			        	case 9:
			        		obj = new long[arrLength];
			        		for (int i = 0; i < arrLength; ++i)
			        			((long[])obj)[i] = ((Long)elementCodec.createObject(data, cursor)).longValue();
			        		break;
			        		
			        	case 8:
			        		obj = new boolean[arrLength];
			        		for (int i = 0; i < arrLength; ++i)
			        			((boolean[])obj)[i] = ((Boolean)elementCodec.createObject(data, cursor)).booleanValue();
			        		break;
			        }
			        
			        break;
		        
		        case 8: // boolean
		            // Only the byte 0x01 reads as true; any other value is false.
		            obj = new Boolean(data[cursor.position++] == (byte)0x01);
		            break;
		            
		    }
		    
		}
		catch (final Exception e)
		{
		    System.out.println("ParamCodec.createObject: " + e);
		}
		
		return obj;
	}
	
	/**
	 * Reads bytes written by writeHashtable at the same offset. For {1: Byte 5}, the key block has
	 * size 2, then key 1 and type 1, so readBlock returns 4. The cursor then starts at dataOffset
	 * + 4, where the value 5 is read.
	 */
	public static Hashtable readHashtable(byte[] data, int dataOffset)
	{
	    // Instatiate a ParamCodec and create a Hashtable for the root node.
	    // Read the first data block containing the tree structure
	    // This step sets the cursor to the correct position on the true data
		final ParamCodec root = new ParamCodec();
	    int cursorPosition = dataOffset + root.readBlock(data, dataOffset);
		Hashtable params = root.createHashtable(data, new ReadCursor(cursorPosition));
		
		return params;
	}
	
	/**
	 * Walks buffer from index 2 to its end. Each descriptor is read from buffer while its value is
	 * read from data at the shared cursor, so descriptor order and data order must match. On an
	 * exception it returns the entries read so far.
	 */
	private Hashtable createHashtable(byte[] data, ReadCursor cursor)
	{
	    // Create hashtable from data in buffer.
	    final Hashtable table = new Hashtable();
		
		try
		{
			int i = 2;
		    while (i < buffer.length)
		    {
		        // Get parameter key ID and its value type
			    final byte key = buffer[i++];
		        // A fresh codec keeps each value's type and buffer apart from this table's buffer,
		        // which the loop is still reading.
		        final ParamCodec val = new ParamCodec();
		        
		        // Set cursor to the correct position of next value and instantiate the object
		        i += val.skipValue(buffer, i);
			    
		        // Add parameter
				table.put(new Byte(key), val.createObject(data, cursor));
		    }
		}
		catch (Exception e)
		{
		    System.out.println("ParamCodec.createHashtable: " + e);
		}
		
		return table;
	}
	
	// Compose byte array
	private static int writeKeys(Hashtable params, byte[] data, int dataOffset)
	{
	    // Compose parameter instructions, containing parameter ID and value type. Print instructions into byte array
		final int start = dataOffset;
		
		// Skip two bytes to store the size of instructions in bytes (composed later)
		dataOffset += 2;
		
		// Keys must be Byte objects because of the cast below; each one is written as a single
		// byte.
		final Enumeration keys = params.keys();
		Byte key;
		Object val;
		
		while (keys.hasMoreElements())
		{
			// Get ID and value type
		    key = (Byte)keys.nextElement();
		    val = params.get(key);
		    
			// Store in output
		    data[dataOffset++] = key.byteValue();
		    
		    // Add type instructions
		    dataOffset += writeType(val, data, dataOffset);
		}
		
		// Get block size and store it in first two bytes
		Game.ByteIO.writeShort(data, start, (dataOffset - start) - 2);
		
		// The stored size excludes the 2 size bytes, but the returned count includes them. One
		// Byte entry stores 2 and returns 4.
		return dataOffset  - start;
	}
	
	/**
	 * Writes val's descriptor and returns its byte count. Anything that no earlier test matches
	 * falls to array code 7, followed by a 2-byte length and a sample element's descriptor. The
	 * element layout is therefore written once per array, not once per element.
	 */
	private static int writeType(Object val, byte[] data, int dataOffset)
	{
	    // Compose data instructions, containing the value type. Print instructions to byte array
		final int start = dataOffset;
		
		try
		{
			// Parse type
		    if (val instanceof Byte)
		    	data[dataOffset++] = 1;
		    else if (val instanceof Short)
		    	data[dataOffset++] = 2;
		    else if (val instanceof Integer)
		    	data[dataOffset++] = 3;
		    else if (val instanceof Long)
		    	data[dataOffset++] = 9;
		    else if (val instanceof String)
		    	data[dataOffset++] = 4;
		    else if (val instanceof Image)
		    	data[dataOffset++] = 5;
		    else if (val instanceof Hashtable)
		    {
		    	data[dataOffset++] = 6;
		    	
		    	// Print inner parameter keys and its types to array
		        dataOffset += writeKeys((Hashtable)val, data, dataOffset);
		    }
		    else if (val instanceof Boolean)
		        data[dataOffset++] = 8;
		    else // Default: array
		    {
			    data[dataOffset++] = 7;
			    
	            // Write number of array entries
			    if (val instanceof byte[])
			    {
			    	Game.ByteIO.writeShort(data, dataOffset, ((byte[])val).length);
			    	dataOffset += 2;
			    	dataOffset += writeType(new Byte((byte)0), data, dataOffset);
			    }
			    
			    if (val instanceof short[])
			    {
			    	Game.ByteIO.writeShort(data, dataOffset, ((short[])val).length);
			    	dataOffset += 2;
			    	dataOffset += writeType(new Short((short)0), data, dataOffset);
			    }
			    
			    if (val instanceof int[])
			    {
			    	Game.ByteIO.writeShort(data, dataOffset, ((int[])val).length);
			    	dataOffset += 2;
			    	dataOffset += writeType(new Integer(0), data, dataOffset);
			    }
			    
			    if (val instanceof long[])
			    {
			    	Game.ByteIO.writeShort(data, dataOffset, ((long[])val).length);
			    	dataOffset += 2;
			    	dataOffset += writeType(new Long(0), data, dataOffset);
			    }
			    
			    if (val instanceof boolean[])
			    {
			    	Game.ByteIO.writeShort(data, dataOffset, ((boolean[])val).length);
			    	dataOffset += 2;
			    	dataOffset += writeType(new Boolean(false), data, dataOffset);
			    }
			    
				if (val instanceof String[])
			    {
			    	Game.ByteIO.writeShort(data, dataOffset, ((String[])val).length);
			    	dataOffset += 2;
			    	dataOffset += writeType("", data, dataOffset);
			    }
				
				if (val instanceof Hashtable[])
			    {
			    	Game.ByteIO.writeShort(data, dataOffset, ((Hashtable[])val).length);
			    	dataOffset += 2;
			    	// Element 0's key block stands for every element, since the reader parses each
			    	// element with that one layout. The array therefore needs at least one
			    	// element.
			    	dataOffset += writeType(((Hashtable[])val)[0], data, dataOffset);
			    }
		    }
		    
		}
		catch (final Exception e)
		{
		    System.out.println("ParamCodec.writeType: " + e);
		}
		
		return dataOffset  - start;
	}
	
	/**
	 * Writes only raw values, with no keys or type bytes, by enumerating the same table as
	 * writeKeys. The table must not change between the two passes, or values pair with the wrong
	 * descriptors. On an exception it returns the count written so far.
	 */
	private static int writeData(Hashtable params, byte[] data, int dataOffset)
	{
	    // Compose data payload, containing the parameter value. Print the data bytes to array
		final int start = dataOffset;
		
		try
		{
		    final Enumeration keys = params.keys();
			Object val;
		    Byte key;
		    
		    while (keys.hasMoreElements())
		    {
		        key = (Byte)keys.nextElement();
		        val = params.get(key);
		        
		        // Add value to byte array according to its type
		        if (val instanceof Byte)
		            data[dataOffset++] = ((Byte)val).byteValue();
		        else if (val instanceof Short)
	        		dataOffset += Game.ByteIO.writeShort(data, dataOffset, ((Short)val).shortValue());
		        else if (val instanceof Integer)
		            dataOffset += Game.ByteIO.writeInt(data, dataOffset, ((Integer)val).intValue());
		        else if (val instanceof Long)
		        	dataOffset += Game.ByteIO.writeLong(data, dataOffset, ((Long)val).longValue());
		        else if (val instanceof String)
		        {
		        	final String strVal = (String)val;
		        	// The string is written at dataOffset + 2 first, because its byte count is
		        	// known only afterwards. That count then fills the 2 bytes in front, and both
		        	// are skipped.
		        	final int len = Game.ByteIO.writeString(strVal, data, dataOffset + 2);
		        	dataOffset += Game.ByteIO.writeShort(data, dataOffset, len) + len;
		        }
		        else if (val instanceof Image){}
		        else if (val instanceof Hashtable)
		        	dataOffset += writeData((Hashtable)val, data, dataOffset);
		        
		        else if (val instanceof Boolean)
		        	data[dataOffset++] = ((Boolean)val).booleanValue() ? (byte)0x01 : (byte)0x00;
		        else
		        {
		            // Array
				    if (val instanceof byte[])
				    {
				    	// Elements follow back to back with no per-element type, matching the
				    	// reader's loop over one element codec.
				    	final int amount = ((byte[])val).length;
				    	for (int j = 0; j < amount; ++j)
				    		data[dataOffset++] = ((byte[])val)[j];
				    }
				    else if (val instanceof short[])
		        	{
				    	final int amount = ((short[])val).length;
				    	for (int j = 0; j < amount; ++j)
		        		dataOffset += Game.ByteIO.writeShort(data, dataOffset, ((short[])val)[j]);
		        	}
				    else if (val instanceof int[])
		        	{
				    	final int amount = ((int[])val).length;
				    	for (int j = 0; j < amount; ++j)
		        		dataOffset += Game.ByteIO.writeInt(data, dataOffset, ((int[])val)[j]);
		        	}
				    else if (val instanceof long[])
		        	{
				    	final int amount = ((long[])val).length;
				    	for (int j = 0; j < amount; ++j)
		        		dataOffset += Game.ByteIO.writeLong(data, dataOffset, ((long[])val)[j]);
		        	}
				    else if (val instanceof String[])
		        	{
				    	final int amount = ((String[])val).length;
				    	for (int j = 0; j < amount; ++j)
				    	{
				        	// Each string element keeps its own 2-byte count, because createObject
				        	// reads one before every string.
				        	final int len = Game.ByteIO.writeString(((String[])val)[j], data, dataOffset + 2);
				        	dataOffset += Game.ByteIO.writeShort(data, dataOffset, len) + len;
				    	}
		        	}
				    else if (val instanceof Image[]);
			        else if (val instanceof Hashtable[])
		        	{
				    		
				    	// Each table writes only its values; its layout comes from the shared
				    	// descriptor taken from element 0.
				    	final int amount = ((Hashtable[])val).length;
				    	
				    	for (int j = 0; j < amount; ++j)
			        		dataOffset += writeData(((Hashtable[])val)[j], data, dataOffset);
		        	}
				    
				    if (val instanceof boolean[])
				    {
			            final int amount = ((boolean[])val).length;
			            for (int j = 0; j < amount; ++j)
							data[dataOffset++] = (byte)(((boolean[])val)[j] ? 0x01 : 0x00);
				    }
		        }
		    }
		}
		catch (final Exception e)
		{
		    System.out.println("ParamCodec.writeData: " + e);
		}
		
		return dataOffset - start;
	}
	
	/**
	 * Returns the total bytes of both blocks; data must already be large enough to hold them.
	 */
	public static int writeHashtable(Hashtable params, byte[] data, int dataOffset)
	{
	    // Compose Hashtable to byte array
		int offset = dataOffset;
		
	    // Add parameter keys block with instructions of value types
		offset += writeKeys(params, data, offset);
	    
	    // Add actual parameter data block
		offset += writeData(params, data, offset);
		
		return offset - dataOffset;
	}
	
	public static boolean containsParam(Hashtable params, int key)
	{
	    // Keys are stored as Byte, so int keys are narrowed: 257 becomes 1 and matches key 1.
	    return params.containsKey(new Byte((byte)key));
	}
	
	/**
	 * Throws MissingParamException instead of returning null. The typed getters cast the result,
	 * so a value of another type throws ClassCastException.
	 */
	public static Object getParam(Hashtable params, int key) throws MissingParamException
	{
	    // Return parameter by key
		final Byte k = new Byte((byte)key);
		
		if (!params.containsKey(k))
			throw new MissingParamException(key);
		
		return params.get(k);
	}
	
	public static long getLong(Hashtable params, int key) throws MissingParamException
	{
		return ((Long)getParam(params, key)).longValue();
	}
	
	public static int getInt(Hashtable params, int key) throws MissingParamException
	{
	    return ((Integer)getParam(params, key)).intValue();
	}
	
	public static short getShort(Hashtable params, int key) throws MissingParamException
	{
	    return ((Short)getParam(params, key)).shortValue();
	}
	
	public static byte getByte(Hashtable params, int key) throws MissingParamException
	{
	    return ((Byte)getParam(params, key)).byteValue();
	}
	
	public static boolean getBoolean(Hashtable params, int key) throws MissingParamException
	{
	    return ((Boolean)getParam(params, key)).booleanValue();
	}
	
	public static String getString(Hashtable params, int key) throws MissingParamException
	{
	    return (String)getParam(params, key);
	}
	
	/**
	 * An empty byte[] value, which the cast would reject, becomes an empty Hashtable[]; any other
	 * mismatch still fails the cast.
	 */
	public static Hashtable[] getHashtableArray(Hashtable params, int key) throws MissingParamException
	{
		Object val = getParam(params, key);
		
		// Return empty object array
		if (val instanceof byte[] && ((byte[])val).length == 0)
			val = new Hashtable[0];
		
	    return (Hashtable[])val;
	}
	
	public static int[] getIntArray(Hashtable params, int key) throws MissingParamException
	{
		Object val = getParam(params, key);
		
		// Return empty array
		if (val instanceof byte[] && ((byte[])val).length == 0)
			val = new int[0];
		
	    return (int[])val;
	}
	
	/**
	 * A byte[] value fits the cast directly, so no empty-array mapping is needed.
	 */
	public static byte[] getByteArray(Hashtable params, int key) throws MissingParamException
	{
	    return (byte[])getParam(params, key);
	}
	
	public static String[] getStringArray(Hashtable params, int key) throws MissingParamException
	{
		Object val = getParam(params, key);
		
		// Return empty array
		if (val instanceof byte[] && ((byte[])val).length == 0)
			val = new String[0];
		
	    return (String[])val;
	}
	
}
