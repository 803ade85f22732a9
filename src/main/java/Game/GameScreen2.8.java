/*
 * Keeps bundled .pak resources mirrored in MIDP record stores and loads character art and icons
 * from them. loadPakIndex reads the bundled pak list into cache, opens the record stores, and
 * reconciles each stored index record with the bundled entry of the same name.
 * restoreMissingRecords then copies every bundled pak that has no stored record through
 * saveToRecordStore and totals the storage size. The remaining methods turn options.xml entries
 * and the per-gender equipment vectors into pak names and 0-based entry indexes for the sprite and
 * image loaders. cache, the two store lists and optionsNode are shared state; the store lists are
 * filled in loadPakIndex, and saveToRecordStore relies on them.
 */
package Game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

import unnamed.Button;
import unnamed.Button2;
import unnamed.ImageLoader;
import unnamed.KeyValue;
import unnamed.Listener;
import unnamed.MenuNode;
import unnamed.PakEntry;
import unnamed.RecordStoreList;
import unnamed.XmlReader;

/**
 * Implements Listener and CommandListener; the methods here are private loading and persistence
 * helpers that work through the shared fields below.
 */
final class GameScreen2 implements Listener, CommandListener{
    private Canvas canvas;
    private Font font;
    private Date markDate;
    private Calendar calendar;
    
    private String captionA;
    
    private int frame;
    private boolean paused;
    private long timestamp;
    
    private Image cursorImage2;
    private Image buildingFacesImage;
    
    private String messageText;
    private String nameText;
    private String chatMessage;
    
    private Button2 breastplateSprite;
    private Button2 buttonBarracks;
    private Button2 buttonFarm;
    private Button2 bootSprite;
    private Button2 badgeSprite;
    private Button2 armedSprite;
    private Button2 buttonCannon;
    private Button2 buttonTrap;
    
    private int direction;
    
    /**
     * Left pointing at the last hears node found by loadOptions or loadHearSprite, or null when
     * that lookup failed.
     */
    private MenuNode optionsNode;
    /**
     * Rebuilt by loadOptions with one OptionEntry per hear element of the chosen gender.
     */
    private OptionList hearList;
    
    /**
     * Filled by loadEquipment when thisPlayer is true; the non-alt fields such as
     * breastplateSprite, buttonBarracks and buttonFarm receive the same categories otherwise.
     */
    private Button2 altBreastplateSprite;
    private Button2 altHelmetSprite;
    private Button2 altLegedSprite;
    private Button2 altBootSprite;
    private Button2 altShoulderSprite;
    private Button2 altArmedSprite;
    private Button2 altSwordSprite;
    private Button2 altShieldSprite;
    private Button2 locMenuTopSprite;
    
    private String resourcePrefix;
    private String primaryStoreName;
    private String secondaryStoreName;
    
    /**
     * Maps a pak file name to its PakEntry; filled from paks.xml first, then updated or extended
     * from stored index records.
     */
    private Hashtable cache;
    
    private String dataStorePrefix;
    /**
     * Stores whose names start with dataStorePrefix; element 0 holds the index records (type,
     * version, payload record id, file name) that loadPakIndex enumerates and saveToRecordStore
     * patches.
     */
    private RecordStoreList dataStores;
    private String indexStorePrefix;
    
    /**
     * Stores whose names start with indexStorePrefix; they receive the raw pak payloads, so the
     * payload id in an index record points into one of these.
     */
    private RecordStoreList dataStores2;
    /**
     * Set when appending a new pak fails because a record store is full.
     */
    private boolean pendingPrompt;
    
    /**
     * updateStorageSize stores the summed byte size of four record stores here, or 0 if any of
     * them cannot be opened.
     */
    private int animFrame;
    
    private Button option57;
    
    /**
     * Per-gender EquipmentEntry lists searched by id in loadEquipment; each of the eight
     * categories has a men and a women list.
     */
    private Vector breastplatesMen;
    private Vector helmetsMen;
    private Vector leggingsMen;
    private Vector bootsMen;
    private Vector maleShoulders;
    private Vector armsMen;
    private Vector maleSwords;
    private Vector maleShields;
    private Vector breastplatesWomen;
    private Vector femaleHelmets;
    private Vector femaleLegeds;
    private Vector bootsWomen;
    private Vector femaleShoulders;
    private Vector armsWomen;
    private Vector femaleSwords;
    private Vector femaleShields;
    
    /**
     * When false, restoreMissingRecords copies no missing paks into storage.
     */
    boolean autoSave;
	
	    /**
	     * Chooses its path by pakEntry.dataRecord: a positive id overwrites existing records in
	     * the first store of each list, anything else appends new records to the last stores. On
	     * an append failure both ids are reset to 0, so the entry counts as not stored.
	     */
	    private void saveToRecordStore(PakEntry pakEntry, byte data[])
    {
        if(pakEntry.dataRecord > 0)
        {
            try
            {
                // Overwrite path: the payload goes to the first dataStores2 store, and only the
                // version field (bytes 4 to 7) of the index record is patched, leaving type,
                // payload id and name as they were.
                RecordStore indexStore = (RecordStore)dataStores.elementAt(0);
                RecordStore dataStore = (RecordStore)dataStores2.elementAt(0);
                dataStore.setRecord(pakEntry.dataRecord, data, 0, data.length);
                byte indexRecord[] = indexStore.getRecord(pakEntry.indexRecord);
                if(indexRecord != null)
                {
                    Codec.writeInt(indexRecord, 4, pakEntry.version);
                    indexStore.setRecord(pakEntry.indexRecord, indexRecord, 0, indexRecord.length);
                }
            }
            catch (Exception exception)
            {
                // If either write fails, both records are deleted so no index record is left
                // pointing at half-written data; errors while deleting are ignored.
                try
                {
                    RecordStore indexStore = (RecordStore)dataStores.elementAt(0);
                    RecordStore dataStore = (RecordStore)dataStores2.elementAt(0);
					indexStore.deleteRecord(pakEntry.indexRecord);
					dataStore.deleteRecord(pakEntry.dataRecord);
                }
				catch(Exception gg) {}
			}
        }
        else
        {
            // Append path: the same index selects the last store in each list, so the most
            // recently added store pair receives the data.
            int index = dataStores2.size() - 1;
            try
            {
                RecordStore indexStore = (RecordStore)dataStores.elementAt(index);
                RecordStore dataStore = (RecordStore)dataStores2.elementAt(index);
                // The payload is added first because its record id goes into the index record;
                // e.g. type 0, version 3, payload id 17 gives three 4-byte ints (12 header bytes)
                // followed by the UTF bytes of the file name.
                pakEntry.dataRecord = dataStore.addRecord(data, 0, data.length);
                ByteArrayOutputStream bytearrayoutputstream;
                (bytearrayoutputstream = new ByteArrayOutputStream()).write(Codec.intToBytes(pakEntry.type));
                bytearrayoutputstream.write(Codec.intToBytes(pakEntry.version));
                bytearrayoutputstream.write(Codec.intToBytes(pakEntry.dataRecord));
                bytearrayoutputstream.write(Codec.utfBytes(pakEntry.fileName));
                byte indexData[] = bytearrayoutputstream.toByteArray();
                pakEntry.indexRecord = indexStore.addRecord(indexData, 0, indexData.length);
            }
            catch(RecordStoreFullException recordstorefullexception)
            {
				// Flags the full-storage case for later handling; the ids are zeroed as in any
				// other failure.
				pendingPrompt = true;                
                pakEntry.dataRecord = 0;
                pakEntry.indexRecord = 0;
            }
            catch(Exception ex)
            {
                pakEntry.dataRecord = 0;
                pakEntry.indexRecord = 0;
            }
        }
    }   
    /**
     * Totals the current byte size of the first index and payload stores plus the two named stores
     * and keeps the sum in animFrame.
     */
    private void updateStorageSize()
    {
        // Reset first and assigned only after every open and size call succeeds, so any failure,
        // including a missing named store (opened with create false), leaves 0.
        animFrame = 0;
        try
        {
            RecordStore indexStore = (RecordStore)dataStores.elementAt(0);
            RecordStore dataStore = (RecordStore)dataStores2.elementAt(0);
            RecordStore primaryStore = RecordStore.openRecordStore(primaryStoreName, false);
            RecordStore secondaryStore = RecordStore.openRecordStore(secondaryStoreName, false);
            animFrame = indexStore.getSize() + dataStore.getSize() + primaryStore.getSize() + secondaryStore.getSize();
            indexStore.getSizeAvailable();
        }
        catch (Exception exception) {}
    }
    
    /**
     * Builds the pak catalogue in two passes and returns a table whose keys and values are the
     * file names that already have index records in storage. Pass one reads /paks.xml into cache
     * as state-1 entries; pass two opens the stores and reconciles each stored index record with
     * the bundled entry of the same name.
     */
    private Hashtable loadPakIndex()
    {        
        DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream("/paks.xml"));
        XmlReader xmlreader;
        MenuNode rootNode = (xmlreader = new XmlReader(datainputstream)).readRoot();
        MenuNode pakNode = null;
        MenuNode pakRoot;
        if((pakRoot = xmlreader.findChild(rootNode, null, "paks")) != null)                
            while ((pakNode = xmlreader.findChild(pakRoot, pakNode, "pak")) != null) 
            {            
                // Each pak element supplies version v and file name n; a v that fails to parse
                // becomes version 0.
                KeyValue pakVAttr = pakNode.findAttribute("v");
                KeyValue pakNAttr = pakNode.findAttribute("n");
                int version;
                try
                {
                    version = Integer.parseInt(pakVAttr.getValue());
                }
                catch (Exception exception)
                {
                   version = 0;
                }
                
                PakEntry pakEntry = new PakEntry(0, version, pakNAttr.getValue(), 1);
                cache.put(pakNAttr.getValue(), pakEntry);                
            }
        
        xmlreader.close();

        try { datainputstream.close();  } catch (Exception gg) {}

        
        Hashtable hashtable = new Hashtable();
        try
        {
            // create is true, so on a first run both base stores are made empty and the
            // enumeration below finds no records.
            RecordStore indexStore = RecordStore.openRecordStore(indexStorePrefix, true);
            RecordStore dataStore = RecordStore.openRecordStore(dataStorePrefix, true);
            // The store named by dataStorePrefix goes into dataStores and the one named by
            // indexStorePrefix into dataStores2, and the extra-store loop keeps that pairing;
            // because the base stores are added first they are always element 0.
            dataStores.addElement(dataStore);
            dataStores2.addElement(indexStore);
            
            String strings[];
            if ((strings = RecordStore.listRecordStores()) != null)
            {
                for (int i = 0; i < strings.length; i++)                    
                    if (strings[i].startsWith(indexStorePrefix) && !strings[i].equals(indexStorePrefix))
                    {
                        RecordStore extraStore = RecordStore.openRecordStore(strings[i], true);
                        dataStores2.add(extraStore);
                    }
                    else if(strings[i].startsWith(dataStorePrefix) && !strings[i].equals(dataStorePrefix))
                    {
                        RecordStore extraStore = RecordStore.openRecordStore(strings[i], true);
                        dataStores.add(extraStore);
                    }
            }
            
            // Each record holds type, version, data record id and file name
            RecordEnumeration recordenumeration = dataStore.enumerateRecords(null, null, true);
            if (recordenumeration != null)
            {
                while (recordenumeration.hasNextElement())
                {
                    int recordId = recordenumeration.nextRecordId();
                    byte[] record;
                    
                    if((record = dataStore.getRecord(recordId)) != null)
                    {
                        // An error while decoding or reconciling one record skips only that
                        // record.
                        try
                        {
                            int type = Codec.readInt(record, 0);
                            int version = Codec.readInt(record, 4);
                            int dataRecord = Codec.readInt(record, 8);
                            String fileName = Codec.readUtfAt(record, 12, record.length - 12);
                            // Recorded before reconciling, so restoreMissingRecords treats this
                            // name as stored even if the later steps fail.
                            hashtable.put(fileName, fileName);
                            PakEntry pakEntry1;
                            if((pakEntry1 = (PakEntry)cache.get(fileName)) != null)
                            {
                  				// Stored copy newer than the bundle: adopt its version and record
                  				// ids and mark the entry state 2.
                  				if(pakEntry1.version < version)
								{
									pakEntry1.version = version;
								    pakEntry1.state = 2;
								    pakEntry1.dataRecord = dataRecord;
								    pakEntry1.indexRecord = recordId;
								}
								else 
								if(pakEntry1.version > version)
								{
									// Bundle newer: re-read the bundled resource and overwrite the
									// stored records in place. Setting the ids first sends
									// saveToRecordStore down its overwrite path, which writes the
									// bundle version into the index record; e.g. bundle v5 and
									// stored v3 leave stored v5.
									try
									{
										DataInputStream resourceStream = new DataInputStream(getClass().getResourceAsStream(resourcePrefix + pakEntry1.fileName));                        
										// The buffer is sized from available() and then filled
										// with readFully.
										byte bytes[] = new byte[resourceStream.available()];
										resourceStream.readFully(bytes);
										resourceStream.close();
									    pakEntry1.dataRecord = dataRecord;
									    pakEntry1.indexRecord = recordId;
										saveToRecordStore(pakEntry1, bytes);
									}
									catch(Exception ex) {	System.out.println("saveInRMS " + ex); 	}
								}
								else
								{
								    // Same version: only the record ids are attached.
								    pakEntry1.dataRecord = dataRecord;
								    pakEntry1.indexRecord = recordId;
								}                    
                            }
                            else
                            {
                                // A stored pak that paks.xml does not list is added to cache as
                                // state 2, using the type from its index record.
                                PakEntry pakEntry2 = new PakEntry(type, version, fileName, 2);
                                pakEntry2.dataRecord = dataRecord;
                                pakEntry2.indexRecord = recordId;
                                cache.put(fileName, pakEntry2);
                            }
                        }
                        catch (Exception exception)
                        {
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // If opening or listing the stores fails, the returned table holds only the names read
            // before the failure.
            System.out.println("openRecordStore thrown exception " + e);
        }
        return hashtable;
    }
        
    /**
     * Runs loadPakIndex, then, when autoSave is on, copies every cached pak whose name has no
     * stored index record from the bundled resources into storage, and finally refreshes the
     * storage total.
     */
    private void restoreMissingRecords()
    {
        Hashtable abc =  loadPakIndex();
        int num;
        if((num = cache.size()) > 0 && autoSave)
        {
            Enumeration enumeration = cache.elements();
            while (enumeration.hasMoreElements())
            {
                PakEntry pakEntry;                
                // Entries loaded from storage always have their names in the returned table, so
                // only bundled paks without a stored copy are copied here.
                if(!abc.containsKey((pakEntry = (PakEntry)enumeration.nextElement()).fileName))
                {
                    try
                    {
                        DataInputStream datainputstream;
                        byte bytes[] = new byte[(datainputstream = new DataInputStream(getClass().getResourceAsStream(resourcePrefix + pakEntry.fileName))).available()];
						datainputstream.readFully(bytes);
						datainputstream.close();
						// Zeroing both ids forces the append path in saveToRecordStore; a failure
						// there leaves them at 0.
						pakEntry.dataRecord = 0;
						pakEntry.indexRecord = 0;
						saveToRecordStore(pakEntry, bytes);
                    }
                    catch(Exception ex) {	System.out.println("saveInRMS " + ex); 	}
                }
            }
        }
        // Runs on every path, including when autoSave is off or the cache is empty.
        updateStorageSize();
    }
	    
    /**
     * Rebuilds hearList from the man or woman section of options.xml.
     */
    private void loadOptions(boolean male)
    {
        hearList.removeAllElements();
        DataInputStream datainputstream = openResource("options.xml");
        XmlReader xmlreader;
        MenuNode rootNode = (xmlreader = new XmlReader(datainputstream)).readRoot();
        MenuNode node1 = null;
        String option = "man";
        if(!male) option = "woman";
		// Both lookups assign the shared optionsNode, so a missing gender or hears node leaves it
		// null for the loop below.
		if((this.optionsNode = xmlreader.findChild(rootNode, null, option)) != null
				&& (this.optionsNode = xmlreader.findChild(this.optionsNode, null, "hears")) != null)
		{
			KeyValue countAttr = this.optionsNode.findAttribute("count");
			try{
				Integer.parseInt(countAttr.getValue());
			}catch (Exception exception){ }
		}    
		// Each hear element becomes one OptionEntry; id, item and palind fall back to 0 when they
		// do not parse, while main and pal are kept as raw strings.
		while ((node1 = xmlreader.findChild(this.optionsNode, node1, "hear")) != null) 
		{            
			KeyValue idAttr = node1.findAttribute("id");
			int id;
			try
			{
				id = Integer.parseInt(idAttr.getValue());
			}
			catch (Exception exception) { id = 0; }
			
			KeyValue keyValue1 = node1.findAttribute("main");
			String main = keyValue1.getValue();
			
			KeyValue keyValue2 = node1.findAttribute("pal");
			String pal = keyValue2.getValue();
			
			KeyValue keyValue3 = node1.findAttribute("item");
			
			int item;
			try{
				item = Integer.parseInt(keyValue3.getValue());
			}
			catch (Exception exception) { item = 0; }
			
			KeyValue paletteIndexAttr = node1.findAttribute("palind");
			
			int paletteIndex;
			try{
				paletteIndex = Integer.parseInt(paletteIndexAttr.getValue());
			}
			catch (Exception exception) { paletteIndex = 0; }
			
            // item and palind are stored as read; loadHearSprite subtracts 1 from them before
            // using them as pak entry indexes.
            hearList.add(new OptionEntry(id, main, pal, item, paletteIndex));
		}
        xmlreader.close();

        try { 
			datainputstream.close(); 
        } catch (Exception ex) {
        }
    }

        
    /**
     * Looks up the hear element with the given id in options.xml and loads its sprite, returning
     * null when no element has that id.
     */
    private Button2 loadHearSprite(boolean male, int hearId)
    {
        Button2 button = null;
        DataInputStream datainputstream = openResource("options.xml");
        XmlReader xmlreader;
        MenuNode rootNode = (xmlreader = new XmlReader(datainputstream)).readRoot();
        MenuNode node = null;
		
        String option = "man";
		
        if(!male) option = "woman";
		
        if((optionsNode = xmlreader.findChild(rootNode, null, option)) != null
        		&& (optionsNode = xmlreader.findChild(optionsNode, null, "hears")) != null)
		{
			KeyValue keyValue = optionsNode.findAttribute("count");
			try{
				Integer.parseInt(keyValue.getValue());
			}catch (Exception exception) { }
		}      
        String main = null;
        String pal = null;
        int mainIndex = 0;
        int palIndex = 0;
		
		// Stops at the first element whose id matches; an id that fails to parse counts as 0, so a
		// hearId of 0 can match such an element.
		while ((node = xmlreader.findChild(optionsNode, node, "hear")) != null) 
		{            
			KeyValue keyValue = node.findAttribute("id");
			int id;
			try
			{
				id = Integer.parseInt(keyValue.getValue());
			}
			catch (Exception exception)
			{
				id = 0;
			}
			if(id != hearId) continue;         //not the requested entry
			
			keyValue = node.findAttribute("main");
			main = keyValue.getValue();
			
			keyValue = node.findAttribute("pal");
			pal = keyValue.getValue();
			
			keyValue = node.findAttribute("item");
			
			try{
				mainIndex = Integer.parseInt(keyValue.getValue());
			}
			catch (Exception exception) {	mainIndex = 0; }
			
			keyValue = node.findAttribute("palind");
							
			try{
				palIndex = Integer.parseInt(keyValue.getValue());
			}
			catch (Exception exception) { palIndex = 0; }
   			break;	//stop searching for the selected option
		}
        xmlreader.close();

        try { 
        	datainputstream.close(); 
        } 
		catch (Exception gg) {	}
			
        // Sprite paks are hear<main>.pak for men and hear_w<main>.pak for women, and the palette
        // comes from the matching pal pak. E.g. a male entry with main 3, item 2, pal 1, palind 4
        // reads entry 3 of hear1.pak as the palette and loads entry 1 of hear3.pak.
        if(main != null)
        {
            byte[] palette = null;
            if(pal != null)
            {
                if(male) palette = readPackEntry("hear" + pal + ".pak", palIndex - 1);
                else palette = readPackEntry("hear_w" + pal + ".pak", palIndex - 1);
            }			
            if(male)
             	button = loadSprite((new StringBuffer()).append("hear").append(main).append(".pak").toString(), mainIndex - 1, palette);
            else
            	button = loadSprite((new StringBuffer()).append("hear_w").append(main).append(".pak").toString(), mainIndex - 1, palette);
        }
        return button;
    }  	    
	
    /**
     * Maps item categories 1 to 12 onto their icon pak names and loads entry j from that pak.
     */
    private Image loadItemIcon(int i, int j) { 
    	String s = "";
   		switch(i) {
		case 1:
	    	s = "icons_breastplate";
			break;
		case 2:
	    	s = "icons_helmet";
			break;
		case 3:
	    	s = "icons_leged";
			break;
		case 4:
	    	s = "icons_boot";
			break;
		case 5:
	    	s = "icons_shoulder";
			break;
		case 6:
	    	s = "icons_armed";
			break;
		case 7:
	    	s = "icons_sword";
			break;
		case 8:
	    	s = "icons_shield";
			break;
		case 9:
	    	s = "icons_goods";
			break;
		case 10:
	    	s = "icons_presents";
			break;
		case 11:
	    	s = "icons_reward";
			break;
		case 12:
	    	s = "icons_rolls";
			break;	    
			
		}
	    return loadIconImage(s, j); 
	}  

    /**
     * Loads the pak into ImageLoader, selects entry j, decodes its bytes as an image and closes
     * the loader; any failure is printed and null is returned.
     */
    private Image loadIconImage(String tpakname, int j) {
		String pakname = tpakname;
		Image img = null;
		try
		{
			loadResource(pakname + ".pak");
			ImageLoader.open(j);
			byte bytes[] = ImageLoader.readBytes();
			img = Image.createImage(bytes, 0, bytes.length);
			ImageLoader.close();
			// Requests garbage collection once the temporary byte array is no longer needed.
			System.gc();
		}
		catch(Exception ex) {
			System.out.println("loadIconForItem ex: " + ex);
		}

    return img; }  

    /**
     * Thin wrappers that differ only in the icon pak name.
     */
    private Image loadRewardIcon(int i) { return loadIconImage("icons_reward",i); }  	
    private Image loadBeastIcon(int i) { return loadIconImage("icons_beasts",i); }  	
    private Image loadLocateIcon(int i) { return loadIconImage("icons_locates",i); }
     
    /**
     * Rebuilds locMenuTopSprite from loc_menu_top<i>.pak. The blocks are read in sequence, so
     * their order matters: sheet image, frame data for the constructor, a block added with tag 2,
     * then a block set at slot 0.
     */
    private void loadLocMenuTop(int i) {
		try {
			loadResource("loc_menu_top"+i + ".pak");
			// Cleared before decoding, so a failure before construction leaves null instead of the
			// previous sprite; errors are swallowed.
			locMenuTopSprite = null;
			byte bytes[] = ImageLoader.readBytes();
			Image image = Image.createImage(bytes, 0, bytes.length);
			byte frameData[] = ImageLoader.readBytes();
		 	locMenuTopSprite = new Button2(image, frameData, 1);
			bytes = ImageLoader.readBytes();
			locMenuTopSprite.addData(bytes, 2);
			bytes = ImageLoader.readBytes();
			locMenuTopSprite.setData(0, bytes);
			ImageLoader.close();
			System.gc();
		} catch(Exception ex) { }
	}
    private Image loadBuildingFaceIcon(int i) { return loadIconImage("icons_building_faces",i); }  	
    private Image loadFoodIcon(int i) { return loadIconImage("icons_foods",i); }  	
	
	    

	/**
	 * Loads the sprite for equipment category type (1 breastplates to 8 shields) and item id into
	 * one of two field sets: the non-alt fields when thisPlayer is false, the alt fields
	 * otherwise. An unknown type, or an id absent from the gender list, loads nothing and keeps
	 * the previous sprite.
	 */
	private void loadEquipment(int type, boolean male, int id, boolean isEnemy, boolean thisPlayer, int variant) {
		Vector arrayp = null;    	
		String prefix = "";

		switch(type) {
		case 1:
			prefix = "breastplates";
			arrayp = (male)?breastplatesMen:breastplatesWomen;
			break;
		case 2:
			prefix = "helmets";
			arrayp = (male)?helmetsMen:femaleHelmets;
			break;
		case 3:
			prefix = "legeds";
			arrayp = (male)?leggingsMen:femaleLegeds;
			break;
		case 4:
			prefix = "boots";
			arrayp = (male)?bootsMen:bootsWomen;
			break;
		case 5:
			prefix = "shoulders";
			arrayp = (male)?maleShoulders:femaleShoulders;
			break;
		case 6:
			prefix = "armeds";
			arrayp = (male)?armsMen:armsWomen;
			break;
		case 7:
			prefix = "swords";
			arrayp = (male)?maleSwords:femaleSwords;
			break;
		case 8:
			prefix = "shields";
			arrayp = (male)?maleShields:femaleShields;
			break;
		}
		// Fields missing from the matching EquipmentEntry keep these defaults, so a missing index
		// reaches the loaders as -1.
		int mainIndex = 0, palIndex = 0;
        String main = null;
        String pal = null;
		if(arrayp != null) {
			for(int i = 0; i < arrayp.size(); i++) {
				EquipmentEntry themed = (EquipmentEntry)arrayp.elementAt(i);
				// The first entry with the requested id is used.
				if(themed.id == id) {
					if(themed.mainName != null)
						main = themed.mainName.toString();
					if(themed.palName != null)
						pal = themed.palName.toString();
					if(themed.mainIndex != null)
						mainIndex = themed.mainIndex.intValue();
					if(themed.palIndex != null)
						palIndex = themed.palIndex.intValue();        						
					break;
				}
			}
		}

		// Example: type 4, female, entry with main 2, pal 5, mainIndex 3, palIndex 1 reads entry 0
		// of boots_w5.pak as the palette and loads entry 2 of boots_w2.pak into bootSprite, or
		// into altBootSprite when thisPlayer is true.
		if(main != null) {
			byte[] palette = null;
			if(pal != null)
			{
				// Female palettes and sprites insert _w after the category prefix.
				if(male) palette = readPackEntry(prefix + pal + ".pak", palIndex - 1);
				else palette = readPackEntry(prefix + "_w" + pal + ".pak", palIndex - 1);
			}			
			switch(type) {
			case 1: //breastplates
				if(!thisPlayer)   { 
					 if(male)
						breastplateSprite = loadClothesSprite((new StringBuffer()).append(prefix).append(main).append(".pak").toString(), mainIndex - 1, palette);
					else
						breastplateSprite = loadClothesSprite((new StringBuffer()).append(prefix).append("_w").append(main).append(".pak").toString(), mainIndex - 1, palette);
				} else {
					if(male)
						altBreastplateSprite = loadClothesSprite((new StringBuffer()).append(prefix).append(main).append(".pak").toString(), mainIndex - 1, palette);
					else
						altBreastplateSprite = loadClothesSprite((new StringBuffer()).append(prefix).append("_w").append(main).append(".pak").toString(), mainIndex - 1, palette);
				}
				break;
			case 2: 	//helmets
				if(!thisPlayer) {
					if(male)
						buttonBarracks = loadClothesSprite((new StringBuffer()).append(prefix).append(main).append(".pak").toString(), mainIndex - 1, palette);
					else
						buttonBarracks = loadClothesSprite((new StringBuffer()).append(prefix).append("_w").append(main).append(".pak").toString(), mainIndex - 1, palette);
				} else {
					if(male)
						altHelmetSprite = loadClothesSprite((new StringBuffer()).append(prefix).append(main).append(".pak").toString(), mainIndex - 1, palette);
					else
						altHelmetSprite = loadClothesSprite((new StringBuffer()).append(prefix).append("_w").append(main).append(".pak").toString(), mainIndex - 1, palette);
				}
				break;
			case 3:		//legeds
				if(!thisPlayer)   { 
					if(male)
						buttonFarm = loadClothesSprite((new StringBuffer()).append(prefix).append(main).append(".pak").toString(), mainIndex - 1, palette);
				 	else
						buttonFarm = loadClothesSprite((new StringBuffer()).append(prefix).append("_w").append(main).append(".pak").toString(), mainIndex - 1, palette);
				} else { 	
					if(male)
						altLegedSprite = loadClothesSprite((new StringBuffer()).append(prefix).append(main).append(".pak").toString(), mainIndex - 1, palette);
					else 
						altLegedSprite = loadClothesSprite((new StringBuffer()).append(prefix).append("_w").append(main).append(".pak").toString(), mainIndex - 1, palette);
 				}
				break;
			case 4: //boots
				if(!thisPlayer) { 
					if(male)
						bootSprite = loadClothesSprite((new StringBuffer()).append(prefix).append(main).append(".pak").toString(), mainIndex - 1, palette);
					else
						bootSprite = loadClothesSprite((new StringBuffer()).append(prefix).append("_w").append(main).append(".pak").toString(), mainIndex - 1, palette);
				} else { 	
					if(male)
						altBootSprite = loadClothesSprite((new StringBuffer()).append(prefix).append(main).append(".pak").toString(), mainIndex - 1, palette);
					else
						altBootSprite = loadClothesSprite((new StringBuffer()).append(prefix).append("_w").append(main).append(".pak").toString(), mainIndex - 1, palette);
 				}
				break;
			case 5: //shoulders
				if(!thisPlayer)  { 
					if(male)
						badgeSprite = loadClothesSprite((new StringBuffer()).append(prefix).append(main).append(".pak").toString(), mainIndex - 1, palette);
					else 
						badgeSprite = loadClothesSprite((new StringBuffer()).append(prefix).append("_w").append(main).append(".pak").toString(), mainIndex - 1, palette);
		 		} else { 	
					if(male)
						altShoulderSprite = loadClothesSprite((new StringBuffer()).append(prefix).append(main).append(".pak").toString(), mainIndex - 1, palette);
					else
						altShoulderSprite = loadClothesSprite((new StringBuffer()).append(prefix).append("_w").append(main).append(".pak").toString(), mainIndex - 1, palette);
 				}
				break;
			case 6: //armeds
				if(!thisPlayer)  { 
					if(male)
					armedSprite = loadClothesSprite((new StringBuffer()).append(prefix).append(main).append(".pak").toString(), mainIndex - 1, palette);
					else
					armedSprite = loadClothesSprite((new StringBuffer()).append(prefix).append("_w").append(main).append(".pak").toString(), mainIndex - 1, palette);
		 		} else { 	
					if(male)
						altArmedSprite = loadClothesSprite((new StringBuffer()).append(prefix).append(main).append(".pak").toString(), mainIndex - 1, palette);
					else
						altArmedSprite = loadClothesSprite((new StringBuffer()).append(prefix).append("_w").append(main).append(".pak").toString(), mainIndex - 1, palette);
		 		}
				break;
			case 7: //weapons
				// Weapons and shields pass the name without .pak plus the gender flag, so the
				// loader builds the final name; for thisPlayer with isEnemy set, the animated
				// loader is used instead.
				if(!thisPlayer) { 
					 buttonCannon = loadClothes((new StringBuffer()).append(prefix).append(main).toString(), mainIndex - 1, palette, male);
				} else {
					if(!isEnemy)
						altSwordSprite = loadClothes((new StringBuffer()).append(prefix).append(main).toString(), mainIndex - 1, palette, male);
					else
						altSwordSprite = loadClothesAnim((new StringBuffer()).append(prefix).append(main).toString(), mainIndex - 1, palette, male, true, 0);
				}
				break;
			case 8: //shields
				if(!thisPlayer) { 
					buttonTrap = loadClothes((new StringBuffer()).append(prefix).append(main).toString(), mainIndex - 1, palette, male);
				} else {
					if(!isEnemy)   	
						altShieldSprite = loadClothes((new StringBuffer()).append(prefix).append(main).toString(), mainIndex - 1, palette, male);
					else
						altShieldSprite = loadClothesAnim((new StringBuffer()).append(prefix).append(main).toString(), mainIndex - 1, palette, male, true, 0);
				}
				break;
			}
		}
	}
	
}
