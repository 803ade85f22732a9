/*
 * Handles commands for a GameScreen2 owner. A screen command of type 7, which is Command.EXIT in
 * MIDP, and any item command both switch the display back to the owner's mainForm. An item command
 * first appends a blank and the selected ImageItem's alternate text to nameField.
 */
package Game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

final class MenuListener implements CommandListener, ItemCommandListener
{
  private Display display;
  private final GameScreen2 owner;

  MenuListener(GameScreen2 owner)
  {
    this.owner = owner;
  }

  public final void commandAction(Command c, Displayable d)
  {

    switch (c.getCommandType())
    {
    case Command.EXIT:
      this.display = Display.getDisplay(GameScreen2.getHost(this.owner).midlet);
      this.display.setCurrent(this.owner.mainForm);
      return;
    }
  }

  public final void commandAction(Command c, Item i)
  {
    try
    {
      StringBuffer smiliesText = new StringBuffer(this.owner.nameField.getString());
      smiliesText.append(" ");
      // Any failure, such as an item that is not an ImageItem, is ignored and the form is still
      // shown.
      smiliesText.append(((ImageItem)i).getAltText());
      this.owner.nameField.setString(smiliesText.toString());
    } catch (Exception ex) {
    }
    this.display = Display.getDisplay(GameScreen2.getHost(this.owner).midlet);
    this.display.setCurrent(this.owner.mainForm);
  }
}
