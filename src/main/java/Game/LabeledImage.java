/*
 * Pairs a text label with an image; ActionImage extends it.
 */
package Game;

import javax.microedition.lcdui.Image;

public class LabeledImage{
   public String label;
   public Image icon;
   
   public LabeledImage( String label, Image icon ){
      this.label = label;
      this.icon = icon;
   }
}
