/*
 * Keeps two lists for a scrolling chat-style view: a name-sorted list of ItemRecord entries, and
 * an array of 50 SaveState message lines inherited from ListScroller. addMessage fills the next
 * line with a sender title and splits its text into words and emoticons through emoticonTrie.
 * computeLineHeights then wraps those pieces to the width anchor, storing one height per row in
 * rowHeights and their sum in height. paint walks the same pieces with the same wrap decisions and
 * reads rowHeights row by row, so the two methods must change together. Line colours come from
 * colorFor and are recomputed when setEntryStyle changes a sender's kind.
 */
package Game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AnimatedSprite;
import unnamed.ListScroller;

public final class Battlefield extends ListScroller {

    /**
     * When true, emoticon pieces are measured and drawn as animated sprites; when false, their
     * static thumbnails are used instead.
     */
    public boolean animated = true;
   
   private boolean dirty = false;
   
   /**
    * ItemRecord objects kept in ascending case-insensitive name order by addEntry; lookups by id
    * are linear scans.
    */
   Vector entries = new Vector();

   int listOffset = 0;

   /**
    * One-based position of the selection within entries, shifted as records are inserted or
    * removed so it stays on the same record; 0 when the list is empty.
    */
   int selectedIndex = 0;
     
   /**
    * Latched on the first paint call; sprite frames are chosen from the time elapsed since then.
    */
   private long startTime = 0L;
   
   private Vector pending = new Vector();
   
   public ItemRecord focused = null;

   /**
    * Compared with each message's sender id to choose the directed title form in addMessage
    * and the cursor colour in colorFor.
    */
   int ownId = -1;
   
   /**
    * Both fonts must be set before addMessage, refreshEmoticons or paint, because the layout and
    * drawing code measure with them without a null check.
    */
   public Font labelFont;
   public Font textFont;
   /**
    * Prefix tree of emoticon text; a node with a non-null value ends a complete emoticon and also
    * carries its thumbnail and a position offset used by splitText.
    */
   TrieNode emoticonTrie = new TrieNode();  
   
   /**
    * When false, every piece, emoticons included, is measured and drawn as plain text.
    */
   private boolean imagesEnabled = true;
   
   public Battlefield(){
      // All 50 line objects are created up front, so every slot read by clear, setEntryStyle,
      // refreshEmoticons and paint holds an object.
      super( new SaveState[ 50 ] );
      for( int i = 0; i < items.length; ++i )
         items[ i ] = new SaveState();
   } 
   
   /**
    * The entry list and the pending queue are always emptied; only with all set is the inherited
    * line count reset to 0 and each line's values, pieces, title and text dropped.
    */
   public final void clear( boolean all ){
      pending.removeAllElements();
      entries.removeAllElements();
      if (all) {
         cursor = 0;
         for( int i = 0; i < items.length; ++i ){
            SaveState line;
            if( ( line = (SaveState) items[ i ] ) != null ){
               line.values = null;
               line.pieces = null;
               line.title = null;
               line.text = null;
            }
         }   
      }
   }


   
   /**
    * Inserts a record in case-insensitive name order, for example with Ann and Cid stored, adding
    * Bob: ANN sorts below BOB so the scan moves on, CID does not, so Bob goes in at slot 1. A
    * record with the same id met before the insertion point stops the scan and nothing is added.
    */
   public final void addEntry( int id, String text, int playerLevel, int rankIcon, int levelIcon ) {
      if( entries.size() > 0 ){
         int chatPos = 0;      
         item_add: for( ; chatPos < entries.size(); ++chatPos ){
            ItemRecord user;
            if( ( user = ( (ItemRecord) entries.elementAt( chatPos ) ) ).id != id ){
               if( user.name.toUpperCase().compareTo( text.toUpperCase() ) < 0 ){
                  // Only when even the last record sorts below the new name is the record
                  // appended, so a name greater than all others lands at the end.
                  if( chatPos >= ( entries.size()-1 ) ){
                     entries.addElement( new ItemRecord( this, id, text, playerLevel, rankIcon, levelIcon ) );
                     break item_add;
                  }                  
               }else{
                  entries.insertElementAt( new ItemRecord( this, id, text, playerLevel, rankIcon, levelIcon ), chatPos );
                  // Because selectedIndex is one-based, a selection at or after the insertion slot
                  // moves down one; with selectedIndex 2 and an insert at slot 1 it becomes 3.
                  if( ( selectedIndex-1 ) >= chatPos ){
                     ++selectedIndex;
                  }
                  break item_add;                                 
               }
            }else{
               break item_add;
            }
         }      
      }else{
         // The first record becomes the selection, using the one-based numbering.
         selectedIndex = 1;
         entries.addElement( new ItemRecord( this, id, text, playerLevel, rankIcon, levelIcon ) );   
      }
   }
   
   /**
    * Takes a record id, not a position. The selection moves up when it lies beyond the removed
    * slot, is held at least at 1, and drops to 0 once the list is empty; removing slot 1 while
    * selectedIndex is 2 leaves it at 1.
    */
   public final void removeEntry( int userId ){
      for( int chatPos = 0; chatPos < entries.size(); ++chatPos ){
         ItemRecord user;
         if( ( user = ( (ItemRecord) entries.elementAt( chatPos ) ) ).id == userId ){
            if( ( selectedIndex ) > chatPos ){
               --selectedIndex;
            }
            if( selectedIndex <= 0 )
               selectedIndex = 1;
            entries.removeElementAt( chatPos );
            if( entries.size() == 0 )
               selectedIndex = 0;
            break;
         }
      }
   }    
   
    /**
     * Stores the new style as the matching record's kind, then recolours every stored line whose
     * sender id equals the given value, using the non-cursor branch of colorFor with the style as the
     * first flag.
     */
    public final void setEntryStyle( int userId, int style ){
        ItemRecord entry;
        if ((entry = findEntry(userId)) != null){
            entry.kind = (byte) style;
        }
        for (int i = 0; i<cursor; ++i) {
            SaveState line;
            if (((line = (SaveState)items[i]).senderId) == userId)
                    line.color = colorFor(line.isPrivate, false, (byte) style, (byte) 0);
        }
    }


   
   public final ItemRecord findEntry( int userId ){
      ItemRecord found = null;
      for( int i = 0; i < entries.size(); ++i ){
         ItemRecord user;
         if( ( user = ( (ItemRecord) entries.elementAt( i ) ) ).id == userId ){
            found = user;
            break;
         }
      }
      return found;
   }       

    /**
     * Returns a 0xRRGGBB colour for Graphics.setColor. Locked lines use 0xffff00, 0x00ff00 or
     * 0xff0000 for first flags 0, 1, 2, or 0x0000ff for second flags 0 to 2 at the cursor. Other
     * lines use white, or 0x98adf9 at the cursor, for flag 0, and 0xadf998 or 0xf99898 for flags 1
     * and 2. Any other flag keeps white; an unlocked line with flag 2 gets 0xf99898 with or
     * without the cursor.
     */
    private static int colorFor( boolean isPrivate, boolean own, byte senderKind, byte receiverKind ) {
      int color = 0xffffff; 
      if( isPrivate ) {
         if( !own )
            switch( senderKind ){
               case 0  :
                  color = 0xffff00;
                  break;
               case 1  :
                  color = 0x00ff00;
                  break;
               case 2  :
                  color = 0xff0000;
                  break;
               default :
                  break;
            }
         else
            switch( receiverKind ){
               case 0  :
                  color = 0x0000ff;
                  break; 
               case 1  :
                  color = 0x0000ff;
                  break; 
               case 2  :
                  color = 0x0000ff;
                  break; 
               default :
                  break;
            }
     }else
      switch( senderKind ){
         case 0  :
            if( own ){
               color = 0x98adf9;
            }else{
               color = 0xffffff;
            }
            break;
         case 1  :
            color  = 0xadf998;
            break;
         case 2  :
            color  = 0xf99898;
            break;
         default :
            break;
   }      
  
  return color;      
 }       
      
      
   /**
    * Fills the next stored line. senderUser takes precedence over senderEntity for the sender name, level and
    * kind, and receiverUser over receiverEntity for the second party. A title is built only when a sender name
    * exists: with type 0 and Ann of level 5 it is 'Ann [5]: ', with type 1 off ownId it is '<-
    * Ann [5]: ', and with type 1 at ownId it is only '-> Bob [3]: ' for a second party Bob of
    * level 3. Exceptions are printed and swallowed.
    */
   public final void addMessage(int senderId, int receiverId, int type, String text, ItemRecord senderUser, Entity senderEntity, ItemRecord receiverUser, Entity receiverEntity) {
      try{
         int genHeight = 0;
         // Checked before the new line is added: when the content already overflows and the view
         // is at the end, the first stored line's height plus the gap is kept and the view is
         // scrolled back by that amount afterwards; otherwise the view is aligned to the end.
         boolean skip = isFitting();
         if ((!skip) && (isAtEnd())) {
            genHeight = (((SaveState) itemAt(0)).itemHeight + step);
         }

         SaveState line = ( (SaveState) next() );
         line.title = "";
         String senderName = "";
         int senderLevel = 1;
         String receiverName = "";
         int receiverLevel = 1;
         byte senderKind = 0;
         byte receiverKind = 0;
         if (senderUser != null ){
            senderName = senderUser.name;
            senderLevel = senderUser.playerLevel;
            senderKind = senderUser.kind;
         } else if( senderEntity != null ){
            senderName = senderEntity.name;
            senderLevel = senderEntity.level;
            senderKind = senderEntity.kind;
         }
         if( receiverUser != null ){
            receiverName = receiverUser.name;
            receiverLevel = receiverUser.playerLevel;
            receiverKind = receiverUser.kind;
         }
         else if( receiverEntity != null ){
            receiverName = receiverEntity.name;
            receiverLevel = receiverEntity.level;
            receiverKind = receiverEntity.kind;
         }
         if(( senderName.equals( "" ) == false )){
            if ((type  == 1)  && ( senderId != ownId ))
               line.title = "<- ";

            if ((type  == 0) || ( senderId != ownId ))
               line.title += senderName + " [" + senderLevel + "]";

            if (( senderId != ownId || type == 0 ))
               line.title += ": ";

            if (( senderId == ownId ) && (type  == 1) && (receiverName.equals("") == false)) {
              line.title += "-> " + receiverName + " [" + receiverLevel + "]" + ": ";
            }
         }
         line.text = text;
         line.isPrivate = type != 0;
         line.senderId = senderId;
         line.receiverId = receiverId;
         // Emoticons are looked up only for positive sender ids; other messages are split on
         // blanks alone.
         line.pieces = splitText( text, line.senderId > 0 );
         line.itemWidth = anchor;
         // Row heights depend on the title just built, so the title must be set first; the total
         // size is refreshed right after so scrolling sees the new height.
         line.rowHeights = computeLineHeights( line );
         computeTotalSize();
         // The cursor colour applies when the line's sender id equals ownId.
         line.color = colorFor( line.isPrivate, line.senderId == ownId, senderKind, receiverKind );
         if( !skip ){
            scroll( -genHeight );
         }else{
            alignToEnd( 1 );
         }
      }catch( Exception ex ){
         System.out.println( "ex = " + ex );
      }
   }
   
   /**
    * The parameter, not the field of the same name, decides whether emoticon pieces are
    * re-resolved. Each piece with a sprite is walked through emoticonTrie by its text, and if
    * every character matches, its sprite and thumbnail are replaced from the final node. Every
    * line's row heights and the total size are recomputed either way, since sprites and thumbnails
    * can differ in size.
    */
   final void refreshEmoticons( boolean animated ){
      try{
         if( (items != null) && (items.length > 0) ){
            for( int i = 0; i < cursor; ++i ){
               SaveState line = (SaveState) items[i];
               if( animated ){
                  if( (line.pieces != null) && (line.pieces.size() > 0) ){
                     for( int j = 0; j < line.pieces.size(); ++j ){
                        ItemEntry entry = (ItemEntry) line.pieces.elementAt(j);
                        if( entry.sprite != null ){
                           TrieNode root = emoticonTrie;
                           String key = entry.text;
                           TrieNode trie = root;
                           int size = key.length();                  
                           TrieNode valueNode = null;
                           // valueNode is set only when the walk reaches the last character, so a
                           // partial match leaves the piece unchanged.
                           for( int k = 0; k < size; k++) {
                              TrieNode childTrie = trie.getChild(key.charAt(k));
                             if (childTrie == null )
                                break;
                             trie = childTrie;
                             if( k == size - 1 ){
                                valueNode = childTrie;
                             }
                           }                               
                           if( valueNode != null ){
                              entry.sprite = valueNode.value;
                              entry.thumbnail = valueNode.image;
                           }
                        }
                     }
                  }
               }
               line.rowHeights = computeLineHeights(line);
            }
            computeTotalSize();
         }
      }catch( Exception ex ){
         System.out.println( "ex = " + ex );
      } 
   }   
   
  // Splits a message into words (type 1) and recognized emoticons (type 4)
  private Vector splitText( String msg, boolean findEmoticons ){
         // lastConsumed is the index of the last character already consumed, a blank or the end of an
         // emoticon, so pending text always starts at lastConsumed+1. If ':)' is stored with position
         // 1, 'hi :)' gives the word 'hi' at the blank, then at ')' the walk ends on a node with a
         // value and ':)' becomes a type 4 piece spanning indices 3 to 4.
         Vector pieces = new Vector();
         int size = msg.length();
         TrieNode trie = null;
         int lastConsumed = -1;

         for (int i = 0; i < size; i++) {
            char ch;
            // Blanks and tabs are separators: they flush any pending word and restart the emoticon
            // walk.
            if (((ch = msg.charAt(i)) != ' ') && (ch != '\t')) {
               if( findEmoticons ){
                  if (trie == null) {
                     TrieNode childTrie;
                     if ((childTrie = emoticonTrie.getChild(ch)) == null) {
                        trie = null;
                     } else if (childTrie.value != null) {
                        // position is used as the count of characters before the current one in
                        // the emoticon, so the emoticon starts at i-j and any text between
                        // lastConsumed+1 and that start is emitted first as a word.
                        int j = childTrie.position;
                        if ((i - j) > (lastConsumed + 1)) {
                           pieces.addElement(new ItemEntry(1, msg.substring(lastConsumed + 1, i - j)));
                        }
                        ItemEntry entry;
                        (entry = new ItemEntry(4, msg.substring(i - j, i + 1))).sprite = childTrie.value;
                        entry.thumbnail = childTrie.image;
                        pieces.addElement(entry);
                        lastConsumed = i;
                        trie = null;
                     } else {
                        trie = childTrie;
                     }
                  } else {
                     TrieNode childTrie;
                     // When no child matches, the walk is dropped and the next character starts
                     // again from the root.
                     if ((childTrie = trie.getChild(ch)) == null) {
                        trie = null;
                     } else if (childTrie.value != null) {
                        int m = childTrie.position;
                        if ((i - m) > (lastConsumed + 1)) {
                           pieces.addElement(new ItemEntry(1, msg.substring(lastConsumed + 1, i - m)));
                        }
                        ItemEntry entry;
                        (entry = new ItemEntry(4, msg.substring(i - m, i + 1))).sprite = childTrie.value;
                        entry.thumbnail = childTrie.image;
                        pieces.addElement(entry);
                        lastConsumed = i;
                        trie = null;
                     } else {
                        trie = childTrie;
                     }
                  }
               }
               // At the last character any text after lastConsumed becomes a final word, since no
               // trailing blank will flush it.
               if ((i == (size - 1)) && (lastConsumed < i)) {
                  pieces.addElement(new ItemEntry(1, msg.substring(lastConsumed + 1, i + 1)));
               }
            }else{
               // Consecutive blanks emit nothing because the pending range is empty.
               if (lastConsumed < (i - 1))
                  pieces.addElement(new ItemEntry(1, msg.substring(lastConsumed + 1, i)));
               lastConsumed = i;
               trie = null;
            }
         }       
      
      return pieces;
   }      
   
   /**
    * Wraps a line's pieces to the width anchor and returns one height per row, also storing their
    * sum in chatLine.height. The title's width starts the first row and the label font's height is
    * that row's minimum. onEmptyRow means the current piece has already been moved to an empty row;
    * charOffset is the character offset into a word split across rows. With anchor 100, title 30,
    * words 50 and 40 and a blank of 5, the first word fits at 80, the second would reach 125, so
    * the row closes and it fits on a second row.
    */
   private int[] computeLineHeights(SaveState chatLine) {
      Vector rowHeights = new Vector();
      int rowWidth = 0 + labelFont.stringWidth( chatLine.title );
      boolean onEmptyRow = false;
      int spaceWidth = 0;
      int maxHeight = 0;
      int charOffset = 0;
      int rowHeight = labelFont.getHeight();
      if( (chatLine.pieces != null) && (chatLine.pieces.size() > 0) ){
         for( int i = 0; i < chatLine.pieces.size(); ++i ){
            ItemEntry entry = (ItemEntry) chatLine.pieces.elementAt(i);
            String str = entry.text;
            Image icon = entry.icon;
            Image thumb = entry.thumbnail;
            AnimatedSprite sprite = entry.sprite;
            
            int partLength = str.length() - charOffset;
            int currentWidth = 0;
            // Words, pieces without images, and every piece when images are disabled are measured
            // as text from charOffset; otherwise the icon is used, or else the sprite or thumbnail
            // according to animated.
            if(
               (entry.type == 1) || 
               (
                  (icon == null) &&
                  (sprite == null)
               )  ||
               (imagesEnabled == false)
            ){
               currentWidth =  textFont.substringWidth( str, charOffset, partLength );
            }else if (icon != null) 
               currentWidth = icon.getWidth();
            else{
			   if(animated == false)
				   currentWidth = thumb.getWidth();
			   else
                  currentWidth = sprite.getWidth();
            }
      
            // A piece that does not fit first closes the current row and is retried on an empty
            // row; only if it still does not fit there is it split or placed anyway.
            if( (currentWidth+rowWidth) > anchor ){
               if( onEmptyRow ){
                  if( 
                     (entry.type == 1) || 
                     (
                        (icon == null) &&
                        (sprite == null)
                     )  ||
                     (imagesEnabled == false)
                  ){
                     // The word is shortened one character at a time until it fits the full width,
                     // keeping at least one character so the loop always advances. If characters
                     // remain, the row is closed, charOffset moves past the part placed and the same
                     // piece is revisited for the rest.
                     if (--partLength > 0) 
                        for( ; (textFont.substringWidth( str, charOffset, partLength ) > ( anchor )) && (--partLength > 0); );
                     if( rowHeight < textFont.getHeight() )
                        rowHeight = textFont.getHeight();
                     if( partLength <= 0 )
                        partLength = 1;         
                     if( (charOffset + partLength) < str.length() ){
                        rowHeights.addElement( new Integer( rowHeight ) );
                        rowHeight = 0;
                        charOffset += partLength;
                        --i;
                     }else{  
                        rowHeights.addElement( new Integer( rowHeight ) );
                        rowHeight = 0;  
                        charOffset = 0;
                     }   
                  }else{
                     // An oversized image on an empty row takes that row alone and closes it, as
                     // paint does; it is never split.
                     if (icon != null) {
                        if(rowHeight < icon.getHeight() )
                           rowHeight = icon.getHeight();
                        textFont.charWidth( ' ' );
                        if( icon.getHeight() > maxHeight )
                           maxHeight = icon.getHeight();
                     }else{
                        if( animated ){
                           if( rowHeight < sprite.getHeight() )
                              rowHeight = sprite.getHeight();
                           textFont.charWidth( ' ' );
                           if( sprite.getHeight() > maxHeight )
                              maxHeight = sprite.getHeight();

                        }else{
                           if( rowHeight < thumb.getHeight() )
                              rowHeight = thumb.getHeight();
                           textFont.charWidth( ' ' );
                           if( thumb.getHeight() > maxHeight )
                              maxHeight = thumb.getHeight();                        
                        }
                     }
                     rowHeights.addElement( new Integer( rowHeight ) );
                     rowHeight = 0;
                  }
               }else{
                  // Closes the current row and repeats this piece with onEmptyRow set, so it is measured
                  // against an empty row.
                  rowHeights.addElement( new Integer( rowHeight ) );
                  rowHeight = 0;              
                  onEmptyRow = true;
                  --i;
                  maxHeight = 0;               
               } 
         
               if( maxHeight < textFont.getHeight() )
                  maxHeight = textFont.getHeight();
               
               // After any wrap the next piece is measured from the left edge, without the title
               // width.
               rowWidth = 0;
               spaceWidth = 0;
            }else{
               // A fitting piece adds its width plus one blank and lifts the row height to its own
               // height.
               onEmptyRow = false;
               spaceWidth = textFont.charWidth( ' ' );
               rowWidth += currentWidth + spaceWidth;
               if (icon != null) {
                  if( rowHeight < icon.getHeight() )
                    rowHeight = icon.getHeight();
                  if( icon.getHeight() > maxHeight )
                     maxHeight = icon.getHeight();                 
               } else if (sprite != null) {
                  if( animated ){
                     if( rowHeight < sprite.getHeight() )
                        rowHeight = sprite.getHeight();
                     if( sprite.getHeight() > maxHeight )
                        maxHeight = sprite.getHeight();
                  }else{
                     if( rowHeight < thumb.getHeight() )
                        rowHeight = thumb.getHeight();
                     if( thumb.getHeight() > maxHeight )
                        maxHeight = thumb.getHeight();
                  }
               } else{
                  if( rowHeight < textFont.getHeight() )
                     rowHeight = textFont.getHeight();
               }
               if( (i == (chatLine.pieces.size()-1)) && (maxHeight < textFont.getHeight()) )
                  maxHeight = textFont.getHeight();   
               charOffset = 0;
            }
         }      
     
      }
      // The last row is recorded only if it has a height; rowHeight is 0 right after a row
      // has been closed. A line with no pieces keeps the title's row.
      if( rowHeight != 0 )
         rowHeights.addElement( new Integer( rowHeight ) ); 
      
      // The Integer heights are copied into an int array and summed into the line's total height,
      // which paint and scrolling rely on.
      int totalHeight = 0;
      int heights[] = new int[ rowHeights.size() ];
      for( int i = 0; i < heights.length; ++i ){
         heights[i] = ( (Integer) rowHeights.elementAt(i) ).intValue();
         totalHeight += heights[i];
      }
      chatLine.itemHeight = totalHeight;
      return heights;
   }    

   /**
    * Draws every stored line inside the clip, starting at y plus the scroll offset and repeating
    * the wrap decisions of computeLineHeights so rows match rowHeights. t is used only to pick sprite
    * frames relative to the first paint.
    */
   final void paint(Graphics g, int x, int y, long t){
      if( startTime == 0L )
         startTime = t;
      g.setClip( x, y, viewWidth, viewHeight );
      g.setFont( labelFont );
      labelFont.getHeight();
      int offY = y + offset;
      for( int i = 0; i < cursor; ++i ){
         int offX = x;
         SaveState chatLine = (SaveState) items[ i ];
         g.setColor( chatLine.color );
         g.setFont(labelFont);
         // Lines wholly above or below the view are skipped but still advance offY by their height
         // and the gap, so later lines keep their positions.
         if ((offY > (y+viewHeight)) || ((offY + chatLine.itemHeight) < y)) {
            offY += chatLine.itemHeight + step;
            continue;
         }
         
         int lineIndex = 0;
         // rowHeight is the current row's height; text is drawn with its top at offY + rowHeight minus
         // the font height, so it sits on the row's bottom edge.
         int rowHeight = chatLine.rowHeights[lineIndex];
         int lineLabelHeight = labelFont.getHeight();

         // Anchor 20 is Graphics.TOP | Graphics.LEFT; the title rests on the bottom of the first
         // row, whose height already includes the label font.
         g.drawString( chatLine.title, offX, offY + rowHeight - lineLabelHeight, Graphics.TOP | Graphics.LEFT );
         
         offX += labelFont.stringWidth( chatLine.title );
         
         g.setFont( textFont );
         

         boolean onEmptyRow = false;
         int maxHeight = 0;
         int charOffset = 0;

         if( (chatLine.pieces != null) && (chatLine.pieces.size() > 0) ){
            for( int j = 0; j < chatLine.pieces.size(); ++j ){
               ItemEntry entry = (ItemEntry) chatLine.pieces.elementAt(j);
               String str = entry.text;
               Image icon = entry.icon;
               Image thumb = entry.thumbnail;
               AnimatedSprite sprite = entry.sprite;

               int partLength = str.length() - charOffset;
               int currentWidth = 0;
               if(
                  (entry.type == 1) || 
                  (
                     (icon == null) &&
                     (sprite == null)
                  )  ||
                  (imagesEnabled == false)
               ){
                  currentWidth =  textFont.substringWidth( str, charOffset, partLength );                  
               }else if (icon != null) 
                  currentWidth = icon.getWidth();
               else
				   if(animated == false)
					   currentWidth = thumb.getWidth();
				   else
                  currentWidth = sprite.getWidth();

               // offX - x is the width already used on this row, the same quantity as rowWidth
               // in computeLineHeights, so both passes wrap at the same pieces.
               if( (currentWidth+offX-x) > anchor ){
               
                  if( onEmptyRow ){
                     if(
                        (entry.type == 1) || 
                        (
                           (icon == null) &&
                           (sprite == null)
                        )  ||
                        (imagesEnabled == false)
                     ){
                        // Same shortening as in computeLineHeights; each drawn part moves offY
                        // down one row and advances lineIndex to the next stored height.
                        if (--partLength > 0) 
                           for( ; (textFont.substringWidth( str, charOffset, partLength ) > ( anchor )) && (--partLength > 0); );
                        if( partLength <= 0 )
                           partLength = 1;
                        g.drawSubstring( str, charOffset, partLength, offX, offY + rowHeight - textFont.getHeight(), Graphics.TOP | Graphics.LEFT );
                        if( ( charOffset + partLength ) < str.length() ){
                           offY += chatLine.rowHeights[lineIndex];
                           charOffset += partLength;
                           --j;
                           rowHeight = chatLine.rowHeights[ ++lineIndex ];
                        }else{
                           offY += chatLine.rowHeights[ lineIndex ];
                           charOffset = 0;
                           rowHeight = chatLine.rowHeights[ ++lineIndex ];
                        }

                     }else{        
                        if (icon != null) {
                           if( ( ( offY <= ( y+viewHeight ) ) &&
                              ( ( offY + icon.getHeight() ) >= y ) ) 
                           )
                             g.drawImage( icon, offX, offY, Graphics.TOP | Graphics.LEFT );
                           textFont.charWidth( ' ' );
                           if( icon.getHeight() > maxHeight )
                              maxHeight = icon.getHeight();

                           // The image's row is closed; after the line's last piece there is no
                           // next row, and offY moves on by the gap to the next line instead.
                           offY += chatLine.rowHeights[lineIndex];
                           if( ++lineIndex < chatLine.rowHeights.length )
                              rowHeight = chatLine.rowHeights[ lineIndex ];
                           else
                              offY += step;
                        }else{
                           if( animated ){
                              // The sprite frame comes from the time since the first paint, and
                              // the sprite is placed from offY plus its own height.
                              if( (offY <= (y+viewHeight)) &&
                                 ((offY + sprite.getHeight()) >= y) )
                                 sprite.draw( g, sprite.getFrame( 0, sprite.getStepAt( 0, ( t-startTime ), true ) ), offX, offY + sprite.getHeight(), 36 );
                              textFont.charWidth( ' ' );
                              if( sprite.getHeight() > maxHeight )
                                 maxHeight = sprite.getHeight();
                           }else{
                              if( (offY <= (y+viewHeight)) &&
                                 ((offY + thumb.getHeight()) >= y) )
                                 g.drawImage( thumb, offX, offY, Graphics.TOP | Graphics.LEFT );
                              textFont.charWidth( ' ' );
                              if( thumb.getHeight() > maxHeight )
                                 maxHeight = thumb.getHeight();                         
                           } 
                           offY += chatLine.rowHeights[lineIndex];
                           if( ++lineIndex < chatLine.rowHeights.length )
                              rowHeight = chatLine.rowHeights[ lineIndex ];
                           else
                              offY += step;
                        }
                     }
                  }else{
                     // Mirrors the row close in computeLineHeights: step to the next row, reset
                     // the left edge and repeat the piece.
                     offY += chatLine.rowHeights[lineIndex];
                     onEmptyRow = true;
                     --j;
                     rowHeight = chatLine.rowHeights[ ++lineIndex ];
                     maxHeight = 0;               
                  } 
                  offX = x;
               }else{
                  if( 
                     (entry.type == 1) || 
                     (
                        (icon == null) &&
                        (sprite == null)
                     )  ||
                     (imagesEnabled == false)
                  ){
                     g.drawSubstring( str, charOffset, partLength, offX, offY + rowHeight - textFont.getHeight(), Graphics.TOP | Graphics.LEFT );
                     onEmptyRow = false;

                     // Each placed piece is followed by one blank's width, as in the measuring
                     // pass.
                     offX += currentWidth + textFont.charWidth(' ');

                     // After the line's last piece, offY moves past the current row and the gap to
                     // the next line.
                     if( j == ( chatLine.pieces.size()-1 ) )
                        offY += rowHeight + step;
                  }else{
                     if (icon != null) {
                        if( ( ( offY <= ( y+viewHeight ) ) &&
                           ( ( offY + icon.getHeight() ) >= y ) )
                        ){
                          g.drawImage( icon, offX, offY, Graphics.TOP | Graphics.LEFT );
                        }
                        onEmptyRow = false;

                        offX += currentWidth + textFont.charWidth( ' ' );
                        
                        if( j == ( chatLine.pieces.size()-1 ) )
                           offY += rowHeight + step;
                     }else{
                        if( animated ){
                           if( (offY <= (y+viewHeight)) &&
                              ((offY + sprite.getHeight()) >= y ) )
                              sprite.draw( g ,sprite.getFrame( 0, sprite.getStepAt( 0, ( t-startTime ), true ) ), offX, offY + sprite.getHeight(), 36 );
                        }else{
                           if( (offY <= (y+viewHeight)) &&
                              ((offY + thumb.getHeight()) >= y ) )
                              g.drawImage( thumb, offX, offY, Graphics.TOP | Graphics.LEFT );
                        }
                        onEmptyRow = false;

                        offX += currentWidth + textFont.charWidth( ' ' );
                        if( j == ( chatLine.pieces.size()-1 ) )
                           offY += rowHeight + step;
                     }
                  }
                  charOffset = 0;                    
               }
            }      
         }else
            // A line with no pieces is its title's row alone.
            offY += rowHeight + step;
      }
      
   }  
   
    /**
     * Counts records in the entry list, not stored message lines.
     */
    final int getCount() {
        return entries.size();
    }

}
