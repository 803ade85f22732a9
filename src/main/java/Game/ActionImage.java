/*
 * Adds nothing to LabeledImage; the sprite argument is discarded.
 */
package Game;

import javax.microedition.lcdui.Image;

import unnamed.Button2;

public final class ActionImage extends LabeledImage{
 public ActionImage( String label, Image icon, Button2 sprite ){
      super( label, icon );
 }
}
