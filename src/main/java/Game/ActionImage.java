/*
 * Adds nothing to LabeledImage; the sprite argument is discarded.
 */
package Game;

import javax.microedition.lcdui.Image;

import unnamed.AnimatedSprite;

public final class ActionImage extends LabeledImage{
 public ActionImage( String label, Image icon, AnimatedSprite sprite ){
      super( label, icon );
 }
}
