/*
 * Builds the game screen's menu buttons and opens named data streams for it. Streams are found by
 * looking the name up in a cache of PakEntry records. The entry's storage kind then picks where
 * the bytes come from: either an application resource under a path prefix, or a byte array from
 * packed data wrapped in an in-memory stream. initOptions fills every button field at once,
 * pairing a numeric id with a label from Texts, so those fields are only usable after it has run.
 */
package Game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;

import unnamed.Button;
import unnamed.Listener;
import unnamed.PakEntry;

/**
 * Holds the shared state that both methods read or fill: the resource prefix and entry cache used
 * by openResource, and the Button fields set by initOptions.
 */
final class GameScreen2 implements Listener, CommandListener
{

    // Storage 1: read from the application resources; storage 2: read from packed data.
    private DataInputStream openResource(String name)
    {
        // A name with no cache entry gives null here, and the method then returns null with no
        // exception, so callers must check the result.
        PakEntry entry = (PakEntry)cache.get(name);
        DataInputStream stream = null;
        // A storage value other than 1 or 2 matches neither branch, so the method returns null
        // just as for an unknown name.
        if(entry != null)
            if(entry.storage == 1)
                stream = new DataInputStream(getClass().getResourceAsStream(resourcePrefix + name));
            else
            if(entry.storage == 2)
            {
                // The entry's dataIndex picks the block to load. The data is wrapped in a
                // ByteArrayInputStream, so reads on the returned stream work from memory rather
                // than from a resource.
                byte data[] = loadPakData(entry.dataIndex, 0);
                stream = new DataInputStream(new ByteArrayInputStream(data));
            }
        // The caller receives the stream and is responsible for closing it.
        return stream;
    }

    /**
     * Every button is built from an id and a label. The ids run from 1 to 79, each used once, so
     * an id can identify one button on its own. Labels are reused: Texts.text38, for example,
     * labels many buttons that differ only by id.
     */
    private void initOptions()
    {
        labelButton2 = new Button(1, Texts.text1);
        labelButton3 = new Button(2, Texts.text2);
        labelButton4 = new Button(4, Texts.text24);
        labelButton5 = new Button(5, Texts.text3);
        labelButton6 = new Button(6, Texts.text4);
        labelButton9 = new Button(45, Texts.text86);
        labelButton8 = new Button(63, Texts.text112);
        // option37 to option40 all use the Texts.text83 template, with "%" replaced by 1, 5, 15
        // and 30. The count they stand for lives only in the label text, not in the id.
        option37 = new Button(37, Button.replace(Texts.text83, "%", "1"));
        option38 = new Button(38, Button.replace(Texts.text83, "%", "5"));
        option39 = new Button(39, Button.replace(Texts.text83, "%", "15"));
        option40 = new Button(40, Button.replace(Texts.text83, "%", "30"));
        // option41 to option44 follow the same pattern with the Texts.text84 template, using the
        // counts 1, 3, 12 and 24.
        option41 = new Button(41, Button.replace(Texts.text84, "%", "1"));
        option42 = new Button(42, Button.replace(Texts.text84, "%", "3"));
        option43 = new Button(43, Button.replace(Texts.text84, "%", "12"));
        option44 = new Button(44, Button.replace(Texts.text84, "%", "24"));
        backBar = new Button(53, Texts.text96);
        option36 = new Button(36, Texts.text85);
        helpButton = new Button(7, Texts.text31);
        backButton = new Button(8, Texts.text24);
        nextButton = new Button(35, Texts.text80);
        option67 = new Button(67, Texts.text114);
        closeButton = new Button(66, Texts.text38);
        option9 = new Button(9, Texts.text32);
        option10 = new Button(10, Texts.text33);
        option11 = new Button(11, Texts.text34);
        option3 = new Button(3, Texts.text35);
        equipButton = new Button(28, Texts.text37);
        dropButton = new Button(29, Texts.text38);
        option12 = new Button(12, Texts.text39);
        option13 = new Button(13, Texts.text38);
        option14 = new Button(14, Texts.text40);
        option15 = new Button(15, Texts.text41);
        option16 = new Button(16, Texts.text42);
        option17 = new Button(17, Texts.text38);
        option18 = new Button(18, Texts.text38);
        option19 = new Button(19, Texts.text43);
        option20 = new Button(20, Texts.text38);
        option21 = new Button(21, Texts.text44);
        option22 = new Button(22, Texts.text38);
        buyButton = new Button(54, Texts.text38);
        option23 = new Button(23, Texts.text45);
        option24 = new Button(24, Texts.text46);
        option25 = new Button(25, Texts.text47);
        option26 = new Button(26, Texts.text48);
        option27 = new Button(27, Texts.text34);
        option32 = new Button(32, Texts.text73);
        option76 = new Button(76, Texts.text57);
        option30 = new Button(30, Texts.text28);
        option31 = new Button(31, Texts.text42);
        option33 = new Button(33, Texts.text79);
        confirmButton = new Button(50, Texts.text95);
        option34 = new Button(34, Texts.text78);
        // buttonA to buttonD (ids 46 to 49) and firstButton, leftEntry and option62 (ids 60 to 62)
        // use the same labels, text80, text90, text91 and text92. Each pair of matching labels is
        // told apart only by its id.
        buttonA = new Button(46, Texts.text80);
        buttonB = new Button(47, Texts.text90);
        buttonC = new Button(48, Texts.text91);
        buttonD = new Button(49, Texts.text92);
        option51 = new Button(51, Texts.text75);
        option52 = new Button(52, Texts.text38);
        option56 = new Button(56, Texts.text106);
        option57 = new Button(57, Texts.text107);
        option58 = new Button(58, Texts.text108);
        option59 = new Button(59, Texts.text109);
        firstButton = new Button(60, Texts.text90);
        leftEntry = new Button(61, Texts.text91);
        option62 = new Button(62, Texts.text92);
        cancelButton = new Button(55, Texts.text104);
        dialogB = new Button(64, Texts.text38);
        effectTwo = new Button(65, Texts.text113);
        effectThree = new Button(68, Texts.text39);
        bottomEntry = new Button(69, Texts.text38);
        confirmButton2 = new Button(70, Texts.text120);
        effectSix = new Button(78, Texts.text45);
        option79 = new Button(79, Texts.text34);
        option77 = new Button(77, Texts.text57);
        cancelButton2 = new Button(71, Texts.text93);
        downPicture = new Button(72, Texts.text24);
        option73 = new Button(73, Texts.text75);
        equipSlotButton = new Button(74, Texts.text37);
        option75 = new Button(75, Texts.text38);
    }

    private Canvas canvas;
    private Font font;
    /**
     * Prepended as-is to the name for resources read from storage 1. It must already contain any
     * separator that is needed, because openResource adds none.
     */
    private String resourcePrefix;
    /**
     * Maps resource names to PakEntry records. openResource casts each value to PakEntry, so
     * storing any other type here would throw ClassCastException on lookup.
     */
    private Hashtable cache;
    /**
     * These button fields stay null until initOptions has run.
     */
    private Button labelButton2;
    private Button labelButton3;
    private Button labelButton4;
    private Button labelButton5;
    private Button labelButton6;
    private Button backBar;
    private Button labelButton8;
    private Button labelButton9;
    private Button option37;
    private Button option38;
    private Button option39;
    private Button option40;
    private Button option41;
    private Button option42;
    private Button option43;
    private Button option44;
    private Button option36;
    private Button option67;
    private Button helpButton;
    private Button backButton;
    private Button nextButton;
    private Button closeButton;
    private Button option9;
    private Button option10;
    private Button option11;
    private Button option3;
    private Button equipButton;
    private Button dropButton;
    private Button option12;
    private Button option13;
    private Button option14;
    private Button option15;
    private Button option16;
    private Button option17;
    private Button option18;
    private Button option19;
    private Button option20;
    private Button option21;
    private Button option22;
    private Button buyButton;
    private Button option23;
    private Button option24;
    private Button option25;
    private Button option26;
    private Button option27;
    private Button option32;
    private Button option76;
    private Button option30;
    private Button option31;
    private Button option33;
    private Button confirmButton;
    private Button option34;
    private Button buttonA;
    private Button buttonB;
    private Button buttonC;
    private Button buttonD;
    private Button option51;
    private Button option52;
    private Button option56;
    private Button option57;
    private Button option58;
    private Button option59;
    private Button firstButton;
    private Button leftEntry;
    private Button option62;
    private Button cancelButton;
    private Button dialogB;
    private Button effectTwo;
    private Button effectThree;
    private Button bottomEntry;
    private Button confirmButton2;
    private Button effectSix;
    private Button option79;
    private Button option77;
    private Button cancelButton2;
    private Button downPicture;
    private Button option73;
    private Button equipSlotButton;
    private Button option75;
}
