/*
 * Static bitmap text renderer with six font slots. loadFont fills a slot's tables from a character
 * map, a space width, a glyph rectangle table and a metrics array. Measuring and drawing look up
 * each char by its position in that map and advance x by the glyph width plus the slot's spacing.
 * setGraphics must be called before any drawing. setArea defines the box that drawTextBox and
 * countLines wrap text into through splitLine.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

  /**
   * Every per-slot table is sized 6 in the static block, so font indexes run 0 to 5.
   */
  private static Image[] images;
  /**
   * Holds the metrics array passed to loadFont: bytes 0 and 1 give ascent and line height, and
   * glyph n's draw offsets sit at 2n+2 and 2n+3.
   */
  private static byte[][] glyphData;
  /**
   * Four shorts per glyph, in char-map order: source x, y, width and height within the slot's
   * image.
   */
  private static short[][] glyphRects;
  private static int[] spaceWidth;
  private static int[] ascent;
  private static int[] lineHeight;
  private static String[] charMap;
  private static int[] charMapLength;
  private static int pendingCount;
  private static int[] charSpacing;
  private static int[] baseOffset;
  private static int areaX;
  private static int areaY;
  private static int areaWidth;
  private static int areaHeight;
  private static Graphics graphics;
  private static int savedClipX;
  private static int savedClipY;
  private static int savedClipWidth;
  private static int savedClipHeight;
  private static boolean ready;
  private static byte tabSize;
  
  static {
    images = new Image[6];
    glyphData = new byte[6][];
    glyphRects = new short[6][];
    spaceWidth = new int[6];
    ascent = new int[6];
    lineHeight = new int[6];
    charMap = new String[6];
    charMapLength = new int[6];
    pendingCount = 0;
    charSpacing = new int[6];
    baseOffset = new int[6];
    areaX = 0;
    areaY = 0;
    areaWidth = 0;
    areaHeight = 0;
    savedClipX = 0;
    savedClipY = 0;
    savedClipWidth = 200000;
    savedClipHeight = 200000;
    ready = false;
    tabSize = 4;
  }
  
	/**
	 * Expects data to hold the char map bytes up to a '\r', one more byte, then the space width as
	 * ASCII digits ended by '\r'. The rects and metrics arrays are kept by reference, not copied.
	 */
	public static void loadFont(byte data[], short rects[], byte metrics[], Image image, int index) {
    images[index] = image;
    int position = 0;
	  StringBuffer buffer = new StringBuffer();
    for ( ; data[position] != '\r'; position++)
      buffer.append(decodeByte(data[position]));
    charMap[index] = new String(buffer);
    charMapLength[index] = charMap[index].length();
    // Skips the '\r' that ends the char map; the next increment skips one more byte before the
    // digits.
    position++;
    spaceWidth[index] = 0;
    position++;
    // Builds the number digit by digit: "12" gives 0*10+1=1, then 1*10+2=12.
    for ( ; data[position] != '\r'; position++)
      spaceWidth[index] = 10 * spaceWidth[index] + (data[position] - 48);
    ascent[index] = metrics[0] & 255;
    lineHeight[index] = metrics[1] & 255;
    glyphRects[index] = rects;
    glyphData[index] = metrics;
	}
  
  public static boolean isLoaded(int index) {
    if (index < 0 || index >= images.length || images[index] == null)
      return false;
    return true;
  }
  
  public static void setSpacing(int spacing, int index) {
    charSpacing[index] = spacing;
  }
  
  /**
   * Non-negative bytes map straight to chars; negative bytes are shifted by a fixed offset into
   * another char range, and three of them get their own shifts.
   */
  private static char decodeByte(byte by) {
    if (by < 0) {
      switch ((int)by) {
        case -88:
          return (char)(by + 9 - 64432);
        case -72:
          return (char)(by + 73 - 64432);
        case -71:
          return (char)(by + 7437 - 64432);
      }
      return (char)(by - 64432);
    }
    return (char)by;
  }
  
  /**
   * Line step for slot 0, used by drawTextBox to advance between lines.
   */
  public static int getTextHeight() {
    return lineHeight[0] + baseOffset[0];
  }
  
  public static int getLineHeight(int index) {
    return lineHeight[index];
  }
  
  public static void setGraphics(Graphics graphics) {
    BitmapFont.graphics = graphics;
  }

	/**
	 * Adds each char's advance plus charSpacing, so the total includes one trailing spacing.
	 * Spaces and tabs use spaceWidth; other chars use the width stored at rect slot 4n+2.
	 */
	public static int measureText(int fontIndex, String s) {
    int length = 0;
    for (int i = 0; i < s.length(); i++) {
      char character = s.charAt(i);
      int currentLength;

      if (character == ' ')
        currentLength = spaceWidth[fontIndex];
      else if (character == '\t')
        currentLength = tabSize * spaceWidth[fontIndex];
      else
        currentLength = glyphRects[fontIndex][(indexOfChar(character, fontIndex) << 2) + 2];

      length += currentLength + charSpacing[fontIndex];
    }
    return length;
  }
  
  /**
   * Gives the same result as measureText(0, text); '<< 2 | 2' equals '+ 2' because the shifted
   * index has its low two bits clear.
   */
  public static int measureDefaultText(String text) {
    int width = 0;
    
    for (int i = 0; i < text.length(); i++) {
      char chr = text.charAt(i);
      width += (chr == ' ' ? spaceWidth[0] : 
        chr == '\t' ? tabSize * spaceWidth[0] : 
          glyphRects[0][(charMap[0].indexOf(chr) < 0 ? 0 : charMap[0].indexOf(chr)) << 2 | 2]) + charSpacing[0];
    }
    
    return width;
  }

	/**
	 * Chars missing from the map fall back to glyph 0, so they draw as the first glyph instead of
	 * throwing.
	 */
	private static int indexOfChar(int chr, int fontIndex) {
    int charIndex = charMap[fontIndex].indexOf(chr);
    if (charIndex < 0) {
      return 0;
    }
    return charIndex;
  }
	
	public static void drawText(String text, int offsetX, int offsetY, int flags) {
    drawTextWithFont(text, offsetX, offsetY, flags, 0);
  }

  /**
   * Flags 1 and 8 center or right-align around offsetX, and flags 2 and 32 center or bottom-align
   * around offsetY. One trailing spacing is removed from the measured width before aligning.
   */
  public static void drawTextWithFont(String text, int offsetX, int offsetY, int flags, int index) {
    int currentOffsetX = offsetX;
    if ((flags & 1) != 0) {
      currentOffsetX -= (measureText(index, text) - charSpacing[index]) / 2;
    } else if ((flags & 8) != 0) {
      currentOffsetX -= measureText(index, text) - charSpacing[index];
    }
    if ((flags & 2) != 0) {
      offsetY -= (lineHeight[index] + baseOffset[index]) / 2;
    } else if ((flags & 32) != 0) {
      offsetY -= lineHeight[index] + baseOffset[index];
    }
    
    int charPos = 0;
    while (charPos < text.length()) {
      if (text.charAt(charPos) == ' ') {
        currentOffsetX += spaceWidth[index] + charSpacing[index];
      } 
      else if (text.charAt(charPos) == '\t') {
        currentOffsetX += tabSize * spaceWidth[index] + charSpacing[index];
      } 
      else {
        // For glyph n the rect starts at 4n and the metrics offsets at 2n+2 and 2n+3; for n = 3,
        // rectIdx 12 and metricsIdx 6 read metrics[8] and metrics[9].
        int rectIdx = indexOfChar(text.charAt(charPos), index) << 2;
        
        int metricsIdx = rectIdx >> 1;
        
        graphics.drawRegion(images[index], glyphRects[index][rectIdx], glyphRects[index][rectIdx + 1], glyphRects[index][rectIdx + 2], glyphRects[index][rectIdx + 3], 0, currentOffsetX + glyphData[index][metricsIdx + 2], offsetY + glyphData[index][metricsIdx + 3], Graphics.TOP | Graphics.LEFT);
        currentOffsetX += glyphRects[index][rectIdx + 2] + charSpacing[index];
      }
      charPos++;
    }
  }

  /**
   * lines[1] holds the unsplit remainder; each splitLine call consumes one line from it. Empty
   * text gives 0.
   */
  public static int countWrappedLines(int index, String s, int width) {
    String lines[] = new String[2];
    lines[1] = s;
    int nbLines = 0;
    while (lines[1].length() != 0) {
      splitLine(index, lines, width);
      nbLines++;
    }
    return nbLines;
  }
  
  public static int countLines(String text) {
    return countWrappedLines(0, text, areaWidth);
  }
  
  public static int countLinesWithFont(int fontIndex, String text) {
    return countWrappedLines(fontIndex, text, areaWidth);
  }
  
  /**
   * Takes one line off the front of lines[1] into lines[0] and leaves the rest in lines[1]. It
   * breaks at the last space or at a newline, or at the overflowing char when no space was seen.
   */
  private static void splitLine(int index, String[] lines, int width) {
    int charOffset = 0;
    int lineWidth = 0;
		int splitIndex = 0;
    int breakCount = 0;
    // Leading spaces are dropped so that wrapped lines never start with a space.
    while (charOffset < lines[1].length() && lines[1].charAt(charOffset) == ' ')
      charOffset++;
    lines[1] = lines[1].substring(charOffset);
    charOffset = 0;
    while (charOffset < lines[1].length()) {
      char chr = lines[1].charAt(charOffset);
           if (chr == ' ')
        splitIndex = charOffset;
      if (chr == '\n') {
        splitIndex = charOffset;
        breakCount = 1;
        break;
      }
      if (chr != ' ') 
        lineWidth += glyphRects[index][(indexOfChar(lines[1].charAt(charOffset), index) << 2) + 2] + charSpacing[index];
      else 
        lineWidth += spaceWidth[index] + charSpacing[index];
      // The charOffset > 0 test keeps at least one char per line, so a glyph wider than the width
      // still gets consumed and callers' loops end.
      if (lineWidth > width && charOffset > 0) 
        break;
      charOffset++;
    }
    // Example with glyph width 5, space width 4, spacing 1 and width 20: "ab cd" reaches 23 at 'c'
    // (offset 3). splitIndex is 2, so the result is "ab" with "cd" left over.
    if (charOffset >= lines[1].length()) {
      lines[0] = lines[1];
      lines[1] = "";
    }
    else if (splitIndex != 0 || breakCount != 0) {
      lines[0] = lines[1].substring(0, splitIndex);
      lines[1] = lines[1].substring(splitIndex + 1);
    } 
    else {
      lines[0] = lines[1].substring(0, charOffset);
      lines[1] = lines[1].substring(charOffset);
    }
  }
  
  public static int getAreaX() {
    return areaX;
  }
  
  public static int getAreaY() {
    return areaY;
  }
  
  public static int getAreaWidth() {
    return areaWidth;
  }
  
  public static int getAreaHeight() {
    return areaHeight;
  }
  
  public static void setAreaY(int value) {
    areaY = value;
  }
  
  public static void setAreaHeight(int height) {
    areaHeight = height;
  }
  
  public static void setArea(int x, int y, int width, int height) {
    areaX = x;
    areaY = y;
    areaWidth = width;
    areaHeight = height;
  }
  
  /**
   * Wraps and draws text with font 0 inside the area set by setArea, clipping to it and restoring
   * the caller's clip afterwards. offsetY is relative to areaY.
   */
  public static void drawTextBox(String text, int offsetY, int flags, boolean reversed) {
    int x = areaX;
    offsetY += areaY;
    int bottomY = areaY + areaHeight;
    int currentClipX = graphics.getClipX();
    savedClipX = currentClipX;
    int currentClipY = graphics.getClipY();
    savedClipY = currentClipY;
    int currentClipWidth = graphics.getClipWidth();
    savedClipWidth = currentClipWidth;
    int currentClipHeight = graphics.getClipHeight();
    savedClipHeight = currentClipHeight;
    graphics.setClip(areaX, areaY, areaWidth, areaHeight);
    String lines[] = new String[2];
    lines[0] = "";
    lines[1] = text;
    // Moves the anchor x to the area's middle or right edge so drawText aligns each line there.
    if ((flags & 1) != 0)
      x += areaWidth / 2;
    else if ((flags & 8) != 0)
      x += areaWidth;
    do {
      // Stops before a line would cross the bottom edge, so partially visible lines are never
      // drawn.
      if (offsetY + getTextHeight() > bottomY)
        break;
      splitLine(0, lines, areaWidth);
      // Lines that start above the area are split but not drawn, so a negative offsetY scrolls the
      // text upward.
      if (offsetY >= areaY) {
        drawText(lines[0], x, offsetY, flags);
      }
      offsetY += getTextHeight();
    } while (true);
    graphics.setClip(currentClipX, currentClipY, currentClipWidth, currentClipHeight);
  }
  
  /**
   * A '\r' is never kept: it consumes the next byte, which becomes a newline if it is 'n' and is
   * kept as it is otherwise.
   */
  public static String decodeText(byte bytes[]) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      char c = decodeByte(bytes[i]);
      // "\r" followed by "n" encodes a line break
      if (c == '\r') {
        c = decodeByte(bytes[++i]);
        if (c == 'n') {
          c = '\n';
        }
      }    
      sb.append(c);
    }
    return new String(sb);
  }
}
