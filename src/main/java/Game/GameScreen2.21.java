/*
 * Paints the separate pages of a 176-by-220 layout onto a MIDP Graphics: a splash with a version
 * string, several list pages, two scrolling text pages, and two boards that show a layered
 * animated figure with stat lines and progress bars. Every page follows the same order. It draws a
 * frame or title bar with soft-key labels, then a filled title box with centered text, then
 * content placed from the skin's region widths and heights, and finally the menu items when
 * menu.open is set, so the menu always lands on top. Painting also writes state back into fields
 * between paints: the text pages store contentHeight, and the board pages advance animState and
 * elapsedMs.
 */
package Game;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BitmapFont;
import unnamed.Button;
import unnamed.Button2;
import unnamed.ClipStack;
import unnamed.ListScroller;
import unnamed.Listener;
import unnamed.SpriteSheet;
import unnamed.Tile;

/**
 * Each paint method takes only a Graphics and draws everything else from these fields, from
 * appHolder and skin, and from the static BitmapFont.
 */
final class GameScreen2 implements Listener,CommandListener{
	private final AppHolder appHolder;

	// Animation layers drawn on top of each other
	private Button2 bannerSprite1;
	/**
	 * Optional equipment layers are skipped when null, while bannerSprite1 is always drawn and
	 * also supplies the animation timing and base frame.
	 */
	private Button2 altSwordSprite;
	private Button2 altShieldSprite;
	private Button2 altShoulderSprite;
	private Button2 altArmedSprite;
	private Button2 altHelmetSprite;
	private Button2 altBreastplateSprite;
	private Button2 altLegedSprite;
	private Button2 altBootSprite;
	/**
	 * Drawn first for each piece, so it sits under every other layer.
	 */
	private Button2 badgeLayer;
	
	/**
	 * Centered in the title box of both board pages.
	 */
	private String mapTitle;
	
	/**
	 * Only its size is used here, as the number in the score list's title.
	 */
	private Vector listEntries;
	
	/**
	 * currentCount over enemyMaxHp fills the single bar on the game board and the second bar on
	 * the dual board.
	 */
	private int enemyMaxHp;
	private int currentCount;
	/**
	 * columns and attack, each reduced by cellWidth, give the fill of the dual board's first bar,
	 * while its text shows them unreduced.
	 */
	private int columns;
	private int attack;
	/**
	 * hitRate and bottomOffset are the two stat values printed near the right edge beside the
	 * figure.
	 */
	private int hitRate;
	private int bottomOffset;
	private int lastChoice;
	private int cellWidth;
	
	// Version numbers shown on the splash screen
	private byte gameMode;
	private byte difficulty;
	
	/**
	 * Its open flag, together with menu.open, chooses the soft-key labels on several pages.
	 */
	MessageBox messageBox;
	
	private int selectedIndex2;
	
	/**
	 * Values 1 and 2 pick firstModeTitle and secondModeTitle for the mode menu, and any other
	 * value keeps defaultModeTitle.
	 */
	private int mode;
	
	/**
	 * Paint time at which the current animation started; 0 means not yet set, and the board pages
	 * fill it in on their next paint.
	 */
	private long elapsedMs;
	private int delayTicks;
	/**
	 * Animation row passed to bannerSprite1: rows 0, 7, 8 and 15 loop, and the others play once
	 * and then fall back to baseRow << 3.
	 */
	private int animState;
	private int animFrame;
	/**
	 * Picks the looping row to return to: baseRow 0 gives row 0, and baseRow 1 gives row 8.
	 */
	private int baseRow;
	
	private int capacity;
	private int coinCount;
	private int direction;
	private int pendingShopId;
	private int mapY;
	
	private Button dialogB;
	/**
	 * Text drawn on the splash, scrolled by buttonStyle's offset.
	 */
	private String caption;
	/**
	 * Text shown by both scrolling text pages, scrolled by contentOffset.
	 */
	private String bodyText;
	private Button effectTwo;
	
	private int bonus1;
	private int bonus3;
	private int bonus4;
	private int bonus5;
	
	private byte sideChosen;
	
	/**
	 * Only its size is shown, as the count list's title.
	 */
	private Vector entries2;
	
	private int limit;
	
	private Date startDate;
	
	private int frameCounter;
	
	/**
	 * Supplies the offset, view height and total size for the splash text and its scroll bar.
	 */
	private ListScroller buttonStyle;
	
	// Text box area
	private int boxX;
	/**
	 * Placement of the scroll text page's content: paintTextScroll clips to these, and
	 * paintTextPage also uses boxHeight for its scroll bar.
	 */
	private int boxY;
	private int boxWidth;
	private int boxHeight;
	/**
	 * Total pixel height of bodyText, rewritten on every paint of a text page and compared with
	 * the visible height to decide whether a scroll bar is drawn.
	 */
	private int contentHeight;
	/**
	 * Pixel scroll position of bodyText, passed both to drawTextBox and to the scroll bar.
	 */
	private int contentOffset;
	
	private int scrollOffset3;
	
	private int listIndex;
	
	private Canvas canvas;
	private MenuBar menu;
	private Cursor panel;
	private Font font;
	/**
	 * Region sizes of this skin place every frame part: widths of regions 0 and 1 give the left
	 * and right edges, region 28 the scroll-bar column, and the heights of regions 2 to 5 the
	 * strips around the content.
	 */
	SpriteSheet skin;
	private Vector actionList;
	/**
	 * Only the first image's height is read, to size the count-list rows.
	 */
	private Image[] guiImagesC;
	
	/**
	 * drawFrame returns the top of the content area, and the text gets the space from there down
	 * to 220, less the heights of regions 2, 3 and 5. The version string joins gameMode,
	 * difficulty and sideChosen, so the values 1, 2 and 0 print v1.2.0.
	 */
	private void paintSplash(Graphics g){
		int y = drawFrame(g, Texts.text18, Texts.text19, false);
		drawBox(g,1,0,0,176,appHolder.frameRate,0x262525);
		// The y centers the text vertically in the title box of height frameRate: with frameRate
		// 20 and a line height of 10, y is 5.
		BitmapFont.drawTextWithFont(new StringBuffer().append("v").append(gameMode).append(".").append(difficulty).append(".").append(sideChosen).toString(),88,(0 + (appHolder.frameRate / 2) - (BitmapFont.getLineHeight(0) / 2)),17,0);
		
		int height = 220 - skin.getRegionHeight(2) - skin.getRegionHeight(3) - skin.getRegionHeight(5) - y;
		
		// The bar sits 3 pixels left of the column that regions 1 and 28 take at the right edge.
		drawScrollBar( g, y, (176 - skin.getRegionWidth(1) - skin.getRegionWidth(28)) - 3, height, buttonStyle.getOffset(), buttonStyle.getViewHeight(), buttonStyle.getTotalSize() );
		
		BitmapFont.drawTextBox(caption,buttonStyle.getOffset(),20,true);
		
		// Menu items are painted last so they cover the page.
		if(menu.open){
			drawMenuItems(g,176,220 - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5));
		}
	}
	
	/**
	 * The title is the number of items in entries2, and the rows start below the title box and the
	 * strips of regions 2, 3 and 4.
	 */
	private void paintCountList(Graphics gr){
		drawTitleBar(gr, menu.open ? Texts.text18 : Texts.text22, menu.open ? Texts.text19 : Texts.text21, false);
		drawBox(gr,1,0,0,176,appHolder.frameRate,0x262525);
		BitmapFont.drawTextWithFont(new StringBuffer().append("").append(entries2.size()).toString(),88,(0 + (appHolder.frameRate / 2) - (BitmapFont.getLineHeight(0) / 2)),17,0);
		
		int i2 = 0 + appHolder.frameRate + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
		int i = 0 + skin.getRegionWidth(0) + 1;
		
		int w2 = 176 - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 7;
		
		// Visible height is the space under the title box, less two region-2 strips, two region-3
		// strips and one strip each of regions 4 and 5.
		int h = 220 - appHolder.frameRate - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5);
		
		// Each row fits the taller of the first GUI image and the font, plus 4 pixels: heights 16
		// and 12 give 20.
		int i4 = (Math.max(guiImagesC[0].getHeight(),font.getHeight())) + (0 + 4);
		
		gr.setFont(font);
		
		drawRows(gr,i,i2,w2,h,21,i4,-1);
		
		if(menu.open){
			drawMenuItems( gr, 176, 220 - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5) );
		}
	}
	
	/**
	 * Draws bodyText in the standard content area, then records its height so the scroll bar
	 * appears only when the text is taller than the area.
	 */
	private void paintTextPage( Graphics g ){
		
		drawTitleBar( g, menu.open ? Texts.text18 : Texts.text22, menu.open ? Texts.text19 : Texts.text21, false );
		
		drawBox(g,1,0,0,176,appHolder.frameRate,0x262525);
		BitmapFont.drawTextWithFont(Texts.textPageTitle,88,( 0 + (appHolder.frameRate / 2) - (BitmapFont.getLineHeight(0) / 2)),17,0);
		
		// Draw Content
		int i2 = 0 + appHolder.frameRate + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
		int i = 0 + skin.getRegionWidth(0) + 2;
		
		int w2 = 176 - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 4;
		
		int h = 220 - appHolder.frameRate - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5) - 4;
		
		// The text starts 2 pixels below the clip top, so the clip is made 2 pixels taller to keep
		// the bottom of the text area inside it.
		g.setClip(i,i2,w2,h + 2);
		BitmapFont.setArea(i,i2 + 2,w2,h);
		// Number of lines times line height: 12 lines of 10 pixels give 120.
		int total = BitmapFont.countLines(bodyText) * BitmapFont.getTextHeight();
		
		BitmapFont.drawTextBox( bodyText, contentOffset, 20, true );
		
		contentHeight = total;
		
		clipScreen(g);
		
		// No bar is drawn when all the text fits: 120 pixels of text in a 150-pixel area draws
		// none.
		if( contentHeight > h ){
			drawScrollBar( g, i2, (176 - skin.getRegionWidth(1) - skin.getRegionWidth(28)) - 3, boxHeight + 4, contentOffset, boxHeight, contentHeight);
		}
		
		// If the menu is opened, draw its buttons
		if( menu.open ) drawMenuItems( g, 176, 220 - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5));
		
	}
	
	/**
	 * The title follows mode, and the left soft label is empty while neither menu nor messageBox
	 * is open. Each row is two text lines plus 4 pixels high.
	 */
	private void paintModeMenu( Graphics g ){
	    // Draw Top Bar
		drawTitleBar( g, ( !menu.open && !messageBox.open ) ? "" : Texts.text18, ( !menu.open && !messageBox.open ) ? Texts.text21 : Texts.text19, false);
		drawBox(g,1,0,0,176,appHolder.frameRate,0x262525);
	    
		String text = Texts.defaultModeTitle;
		
		switch (mode) {
		case 1:{
			text = Texts.firstModeTitle;
			break;
		}
		case 2:{
			text = Texts.secondModeTitle;
			break;
		}
		default:
			break;
		}
		
		BitmapFont.drawTextWithFont(text,88,(0 + (appHolder.frameRate / 2) - (BitmapFont.getLineHeight(0) / 2)),17,0);
	    
	    int i2 = 0 + appHolder.frameRate + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
		
		drawRows(g,0 + skin.getRegionWidth(0) + 1,i2,176 - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 7,
				220 - appHolder.frameRate - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5),22, (BitmapFont.getLineHeight(0) << 1) + (0 + 4), -1);
	    
	    if( menu.open ) drawMenuItems( g, 176, 220 - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5) );
	  }
	
	/**
	 * Draws the list of entries with their count in the title bar.
	 */
	private void paintScoreList( Graphics g ){
		
	    // Draw Top Bar
		drawTitleBar( g, ( !menu.open && !messageBox.open ) ? Texts.text22 : Texts.text18, ( !menu.open && !messageBox.open ) ? "" : Texts.text19, false);
	    drawBox(g,1,0,0,176,appHolder.frameRate,0x262525);
	    
	    BitmapFont.drawTextWithFont(new StringBuffer().append("").append(listEntries.size()).toString(),88,(0 + (appHolder.frameRate / 2) - (BitmapFont.getLineHeight(0) / 2)),17,0);
	    
	    int i2 = 0 + appHolder.frameRate + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
		
		// Each score row is three text lines plus 4 pixels high.
		drawRows(g,0 + skin.getRegionWidth(0) + 1,i2,176 - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 7,
				220 - appHolder.frameRate - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5),23, (BitmapFont.getLineHeight(0) * 3) + (0 + 4), -1);
	    
	    if( menu.open ){
	      drawMenuItems( g, 176, 220 - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5) );
	    }
	  }
	
	/**
	 * Unlike the list pages, the content top is the y returned by drawFrame, and the height runs
	 * from it down to the bottom strips. Each help row is one line plus 4 pixels high.
	 */
	private void paintHelp( Graphics g ){
		
		// Draw Top Bar
		int y = drawFrame( g, ( !menu.open && !messageBox.open ) ? Texts.text22 : Texts.text18, ( !menu.open && !messageBox.open ) ? Texts.text21 : Texts.text19, false );
		drawBox(g,1,0,0,176,appHolder.frameRate,0x262525);
		
		BitmapFont.drawTextWithFont(Texts.helpTitle,88,(0 + (appHolder.frameRate / 2) - (BitmapFont.getLineHeight(0) / 2)),17,0);
		
		drawRows(g,0 + skin.getRegionWidth(0) + 1,y,176 - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 7,
				220 - skin.getRegionHeight(2) - skin.getRegionHeight(3) - skin.getRegionHeight(5) - y,24, (BitmapFont.getLineHeight(0)) + (0 + 4), -1);
			    
	    if(menu.open){
	      drawMenuItems( g, 176, 220 - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5));
	    }    
	    
	}
	
	/**
	 * Draws the animated figure with two stat lines and one bar.
	 */
	private void paintGameBoard( Graphics g ){
	    // Draw Top Bar
		drawFrame( g, menu.open ? Texts.text18 : Texts.text22, menu.open ? Texts.text19 : Texts.text21, false );
		drawBox(g,1,0,0,176,appHolder.frameRate,0x262525);
	  	    
	  	BitmapFont.drawTextWithFont(mapTitle,88,(0 + (appHolder.frameRate / 2) - (BitmapFont.getLineHeight(0) / 2)),17,0);
	  	    
	  	// The first paint after elapsedMs is cleared starts the animation clock at the current
	  	// paint time.
	  	if(elapsedMs == 0L){
	  		elapsedMs = AppHolder.getLastPaintTime(appHolder);
	  	}

        int animToUse = animState;
        int t;
        // States 0, 7, 8 and 15 loop their animation
        if( animState != 0 && animState != 7 && animState != 8 && animState != 15 ){
        	// A negative index is handled below as the end of a one-shot animation.
        	t = bannerSprite1.getFrameIndex(animToUse,AppHolder.getLastPaintTime(appHolder) - elapsedMs,false);
        } else {
        	t = bannerSprite1.getFrameIndex(animToUse,AppHolder.getLastPaintTime(appHolder) - elapsedMs,true);
        }

        // A one-shot animation has ended, so the code switches to the looping row baseRow << 3
        // (baseRow 1 gives 8), restarts the clock and takes that row's first frame with looping
        // on.
        if( t < 0 ){
      	  animState = baseRow << 3;
 		  elapsedMs = AppHolder.getLastPaintTime(appHolder);
 		  
 		  animToUse = animState;
 		  t = bannerSprite1.getFrameIndex(animToUse,AppHolder.getLastPaintTime(appHolder) - elapsedMs,true);	
        }

        // frm is the first of four consecutive frames that together make the figure; the sword
        // sheet is indexed by frm / 4, so frm 12 uses sword frame 3.
        int frm = bannerSprite1.getFrame(animToUse,t);
 	     
 		int x1 = 0 + skin.getRegionWidth(0);
 		int x2 = 176 - skin.getRegionWidth(1);
 		
 		// Clip the screen so none of our images gets out
 		ClipStack.pushClip(g);
 		// The figure is drawn 10 pixels left of x1, so this clip, starting at x1 and below the top
 		// strip, keeps it inside the frame edges; the push and pop restore the previous clip.
 		g.setClip(x1,0 + appHolder.frameRate + skin.getRegionHeight(2),x2 - x1,220);
 		
 		int y = 104 + appHolder.frameRate;
 		int x = x1 - 10;
 		
 		// Each of the four pieces goes through every layer before the next piece starts, so layers
 		// stack per piece in this order: badge, boots, banner, sword, shield, armed, helmet,
 		// breastplate, legs, shoulders.
 		for(int i = 0; i < 4; i++){
 			
 			if(badgeLayer != null){
 				badgeLayer.draw(g,frm + i,x,y,36);
 			}
 			
 			if(altBootSprite != null){
 				altBootSprite.draw(g,frm + i,x,y,36);
 			}
 			
 			bannerSprite1.draw(g,frm + i,x,y,36);
 			
 			// The sword is drawn once, with the second piece, and only when there is no shoulder
 			// layer.
 			if( i == 1 && altSwordSprite != null ){
 				int t2 = frm / 4;
 				if( altShoulderSprite == null ) altSwordSprite.draw(g,t2,x,y,36);
 			}
 			
 			if( altShieldSprite != null ) altShieldSprite.draw(g,frm + i,x,y,36);
 			
 			if( altArmedSprite != null ) altArmedSprite.draw(g,frm + i,x,y,36);
 			
 			if( altHelmetSprite != null ) altHelmetSprite.draw(g,frm + i,x,y,36);
 			
 			if( altBreastplateSprite != null ) altBreastplateSprite.draw(g,frm + i,x,y,36);
 			
 			if( altLegedSprite != null ) altLegedSprite.draw(g,frm + i,x,y,36);
 			
 			if( altShoulderSprite != null ) altShoulderSprite.draw(g,frm + i,x,y,36);
 		}
 		 
 		ClipStack.popClip(g);
 		
 		int i2 = 0 + appHolder.frameRate + skin.getRegionHeight(2);
 		// Labels start 70 pixels into the content, and values are placed at x h, one pixel inside
 		// the right edge.
 		int labelX = 0 + skin.getRegionWidth(0) + 1 + 70;
 		int h = 176 - skin.getRegionWidth(1) - 1;
 		  		    
 		BitmapFont.drawTextWithFont(new StringBuffer().append(Texts.hitRateLabel).append(":").toString(),labelX,i2,20,0);
 		
 		BitmapFont.drawTextWithFont(new StringBuffer().append("").append(hitRate).toString(),h,i2,24,0);
 		
 		int offset = i2 + BitmapFont.getLineHeight(0);
 		
 		BitmapFont.drawTextWithFont(new StringBuffer().append(Texts.bottomOffsetLabel).append(":").toString(),labelX,offset,20,0);
 		
 		BitmapFont.drawTextWithFont(new StringBuffer().append("").append(bottomOffset).toString(),h,offset,24,0);
 		
 		// Bar below the figure
 		offset = y - 5 + (skin.getRegionHeight(3) - 4);
 		
 		// The bar is built from a region-2 strip, then end caps 13 and 14 with region 5 tiled
 		// between them, then a region-3 strip underneath.
 		Tile.drawTiledHorizontal(g,x1,offset,x2,skin,2);
 		
 		offset += skin.getRegionHeight(2);
 		
 		skin.drawRegion(g,13,x1,offset);
 		skin.drawRegion(g,14,x2 - skin.getRegionWidth(14),offset);
 		
 		Tile.drawTiledHorizontal(g,x1 + skin.getRegionWidth(13),offset,x2 - skin.getRegionWidth(14),skin,5);
 		
 		drawLabeledBar(g,30,offset,116,false,null);
 		// The text reads like 30 / 100, and the fill uses the same two values.
 		drawProgressBar(g,32,offset + 1,112,new StringBuffer().append("").append(currentCount).append(" / ").append(enemyMaxHp).toString(),1,currentCount,enemyMaxHp);
 		
 		Tile.drawTiledHorizontal(g,x1,offset + skin.getRegionHeight(13),x2,skin,3);
 		
 		// If the menu is opened, draw its buttons
 		if( menu.open ){
 			drawMenuItems(g,176,220 - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5) );
 		}
	  }
	
	/**
	 * Draws the animated figure with two stat lines and two bars.
	 */
	private void paintDualBoard( Graphics g ){
			
		// Draw Top Bar
		drawFrame( g, menu.open ? Texts.text18 : Texts.text22, menu.open ? Texts.text19 : Texts.text21, false );  
	    drawBox(g,1,0,0,176,appHolder.frameRate,0x262525);
	    
	    BitmapFont.drawTextWithFont(mapTitle,88,(0 + (appHolder.frameRate / 2) - (BitmapFont.getLineHeight(0) / 2)),17,0);
	    
	    int x1 = 0 + skin.getRegionWidth(0);
	    int x4 = 176 - skin.getRegionWidth(1);
	    
	    int offset = 104 + appHolder.frameRate;
	    int x3 = x1 - 10;
		
		if(elapsedMs == 0L){
			elapsedMs = AppHolder.getLastPaintTime(appHolder);
		}
		
        int animToUse = animState;
        int t;
        // States 0, 7, 8 and 15 loop their animation
        if( animState != 0 && animState != 7 && animState != 8 && animState != 15 ){
        	t = bannerSprite1.getFrameIndex(animToUse,AppHolder.getLastPaintTime(appHolder) - elapsedMs,false);
        } else {
        	t = bannerSprite1.getFrameIndex(animToUse,AppHolder.getLastPaintTime(appHolder) - elapsedMs,true);
        }
		
        // The same fallback as on the game board sends a finished one-shot row back to baseRow <<
        // 3.
        if(t < 0){
      	  animState = baseRow << 3;
 		  elapsedMs = AppHolder.getLastPaintTime(appHolder);
 		  
 		  animToUse = animState;
 		  t = bannerSprite1.getFrameIndex(animToUse,AppHolder.getLastPaintTime(appHolder) - elapsedMs,true);	
        }
        
        int frm = bannerSprite1.getFrame(animToUse,t);
 		
 		// Clip the screen so none of our images gets out
 		ClipStack.pushClip(g);
 		g.setClip(x1,0 + appHolder.frameRate + skin.getRegionHeight(2),x4 - x1,220);
 			
 		for(int i = 0; i < 4; i++){
 			
 			if(badgeLayer != null){
				badgeLayer.draw(g,frm + i,x3,offset,36);
 			}
			
			if(altBootSprite != null){
				altBootSprite.draw(g,frm + i,x3,offset,36);
			}
			
			bannerSprite1.draw(g,frm + i,x3,offset,36);
 			
 			if( i == 1 && altSwordSprite != null ){
 				int t2 = frm / 4;
 				if(altShoulderSprite == null)altSwordSprite.draw(g,t2,x3,offset,36);
 			}
 			
 			if( altShieldSprite != null ) altShieldSprite.draw(g,frm + i,x3,offset,36);
 			if( altArmedSprite != null ) altArmedSprite.draw(g,frm + i,x3,offset,36);
 			if( altHelmetSprite != null ) altHelmetSprite.draw(g,frm + i,x3,offset,36);
 			if( altBreastplateSprite != null ) altBreastplateSprite.draw(g,frm + i,x3,offset,36);
 			if( altLegedSprite != null ) altLegedSprite.draw(g,frm + i,x3,offset,36);
 			if( altShoulderSprite != null ) altShoulderSprite.draw(g,frm + i,x3,offset,36);
 		}
 		 
 		ClipStack.popClip(g);
 		
 		int i2 = 0 + appHolder.frameRate + skin.getRegionHeight(2);
 		int labelX = 0 + skin.getRegionWidth(0) + 1 + 70;
		// h first holds the right x for the stat values, and is then reused as the running y while
		// the two bars are stacked.
		int h = 176 - skin.getRegionWidth(1) - 1;
		
		BitmapFont.drawTextWithFont( new StringBuffer().append(Texts.hitRateLabel).append(":").toString(),labelX,i2,20,0 );
		
		BitmapFont.drawTextWithFont( new StringBuffer().append("").append(hitRate).toString(),h,i2,24,0);
		
		int i = i2 + BitmapFont.getLineHeight(0);
		BitmapFont.drawTextWithFont( new StringBuffer().append(Texts.bottomOffsetLabel).append(":").toString(),labelX,i,20,0);
		BitmapFont.drawTextWithFont( new StringBuffer().append("").append(bottomOffset).toString(),h,i,24,0);
		
		// First bar
 		h = offset - 5;
 		
 		Tile.drawTiledHorizontal(g,x1,h,x4,skin,2);
 		
 		h += skin.getRegionHeight(2);
 		
 		skin.drawRegion(g,13,x1,h);
 		
 		skin.drawRegion(g,14,x4 - skin.getRegionWidth(14),h);
 		
 		Tile.drawTiledHorizontal(g,x1 + skin.getRegionWidth(13),h,x4 - skin.getRegionWidth(14),skin,5);
 		
 		drawLabeledBar(g,30,h,116,false,null);
 		// The fill uses columns and attack less cellWidth: 150 and 200 with cellWidth 100 show the
 		// text 150 / 200 but fill 50 of 100.
 		drawProgressBar(g,32,h + 1,112,new StringBuffer().append("").append(columns).append(" / ").append(attack).toString(),0,columns - cellWidth,attack - cellWidth);
 		
 		h += skin.getRegionHeight(13);
 		
 		Tile.drawTiledHorizontal(g,x1,h,x4,skin,3);
 		
 		// Second bar
 		h += skin.getRegionHeight(3) - 4;
 		
 		Tile.drawTiledHorizontal(g,x1,h,x4,skin,2);
 		
 		h += skin.getRegionHeight(2);
 		
 		skin.drawRegion(g,13,x1,h);
 		
 		skin.drawRegion(g,14,x4 - skin.getRegionWidth(14),h);
 		
 		Tile.drawTiledHorizontal(g,x1 + skin.getRegionWidth(13),h,x4 - skin.getRegionWidth(14),skin,5);
 		
 		drawLabeledBar(g,30,h,116,false,null);
 		drawProgressBar(g,32,h + 1,112,new StringBuffer().append("").append(currentCount).append(" / ").append(enemyMaxHp).toString(),1,currentCount,enemyMaxHp);
 		
 		Tile.drawTiledHorizontal(g,x1,h + skin.getRegionHeight(13),x4,skin,3);
		
	    if( menu.open ) drawMenuItems( g, 176, 220 - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5) );
	  }
	
	/**
	 * Same list layout as paintCountList, with each row two lines plus 4 pixels high.
	 */
	private void paintSettingsPage( Graphics g ){
		
	    // Draw Top Bar
		drawTitleBar( g, menu.open ? Texts.text18 : Texts.text22, menu.open ? Texts.text19 : Texts.text21, false );
		drawBox(g,1,0,0,176,appHolder.frameRate,0x262525);
		BitmapFont.drawTextWithFont(Texts.settingsTitle,88,(0 + (appHolder.frameRate / 2) - (BitmapFont.getLineHeight(0) / 2)),17,0);
	    
	    int offset = 0 + appHolder.frameRate + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
	    int x = 0 + skin.getRegionWidth(0) + 1;
	    
	    int w = 176 - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 7; 
		
		int h = 220 - appHolder.frameRate - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5);
	    
	    drawRows(g,x,offset,w,h,26, (BitmapFont.getLineHeight(0) << 1) + (0 + 4), -1);
	    
	    if( menu.open ) drawMenuItems( g, 176, 220 - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5) );
	  }
	
	/**
	 * Same layout as paintSettingsPage, with optionsTitle and a different list argument passed to
	 * drawRows.
	 */
	private void paintOptionsPage( Graphics g ){
		
	    // Draw Top Bar
		drawTitleBar( g, menu.open ? Texts.text18 : Texts.text22, menu.open ? Texts.text19 : Texts.text21, false );
		drawBox(g,1,0,0,176,appHolder.frameRate,0x262525);
		BitmapFont.drawTextWithFont(Texts.optionsTitle,88,(0 + (appHolder.frameRate / 2) - (BitmapFont.getLineHeight(0) / 2)),17,0);
	    
	    int offset = 0 + appHolder.frameRate + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
	    int x = 0 + skin.getRegionWidth(0) + 1;
	    
	    int w = 176 - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 7; 
		
		int h = 220 - appHolder.frameRate - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5);
	    
	    drawRows(g,x,offset,w,h,14, (BitmapFont.getLineHeight(0) << 1) + (0 + 4), -1);
	    
	    if( menu.open ) drawMenuItems( g, 176, 220 - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5) );

	  }
	
	/**
	 * Like paintTextPage, but the text area comes from boxX, boxY, boxWidth and boxHeight, with
	 * the clip starting 2 pixels above boxY and the text at boxY. The right soft label stays empty
	 * until the menu opens.
	 */
	private void paintTextScroll(Graphics g){
		
	    // Draw Top Bar
		drawFrame( g, menu.open ? Texts.text18 : Texts.text22, menu.open ? Texts.text19 : "", false );
		drawBox(g,1,0,0,176,appHolder.frameRate,0x262525);
		BitmapFont.drawTextWithFont(Texts.scrollTextTitle,88,(0 + (appHolder.frameRate / 2) - (BitmapFont.getLineHeight(0) / 2)),17,0);
		
		// Draw Content
		int i2 = boxY - 2;
		int i = boxX;
		int w2 = boxWidth;
		int h = boxHeight;
		
		g.setClip(i,i2,w2,h + 2);
		BitmapFont.setArea(i,i2 + 2,w2,h);
		int total = BitmapFont.countLines(bodyText) * BitmapFont.getTextHeight();
		
		BitmapFont.drawTextBox( bodyText, contentOffset, 20, true );
		
		contentHeight = total;
		
		clipScreen(g);
		
		// The bar appears only when the text is taller than boxHeight, and its track is 4 pixels
		// taller than the box.
		if( contentHeight > h ){
			drawScrollBar( g, i2, (176 - skin.getRegionWidth(1) - skin.getRegionWidth(28)) - 3, boxHeight + 4, contentOffset, boxHeight, contentHeight);
		}
	    
	    if(menu.open){
	      drawMenuItems( g, 176, 220 - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5) );
	    }
		
	}
	
}
