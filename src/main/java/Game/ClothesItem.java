/*
 * Holds one clothing entry's id, name, slot and icon, filled either directly or from a decoded
 * parameter table that ParamCodec reads by index.
 */
package Game;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import unnamed.MissingParamException;
import unnamed.ParamCodec;

final class ClothesItem {
    int id;
    String name;
    int slot;
    Image icon;

    public ClothesItem(GameScreen2 game, int id, String name, int slot) {
        this.id = -1;
        this.name = name;
        this.slot = -1;
        this.icon = null;
    }

    public ClothesItem(GameScreen2 game, Hashtable params) {
        try {
            this.id = (Integer) ParamCodec.getParam(params, 0);
            this.name = (String) ParamCodec.getParam(params, 1);
            // Index 2 must hold a Byte, which is widened to int.
            this.slot = ((Byte) ParamCodec.getParam(params, 2)).byteValue();
        } catch (MissingParamException e) {
            // When an index is absent, that field and every later one keep their defaults (0 or
            // null), and the object is still returned to the caller.
            System.out.println((new StringBuffer()).append("ClothesItem = ").append(e).toString());
        }
    }
}
