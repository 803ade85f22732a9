/*
 * Reads the shipped ru.xml and sounds.xml with XmlReader and checks the results against the files
 * themselves: for ru.xml every rec's key and val are taken from the raw text with a regular
 * expression and must come out of nextChild in the same order. nextChild(parent, previous, name)
 * gives the next child called name after previous, starting from the first when previous is null,
 * and null when there is none or no parent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The XML reader on the shipped files: stepping with nextChild, attributes, children that are not there. */
public class XmlReaderTest {

    @Test
    public void stepsThroughEveryRecOfTheStringsFileInFileOrder() throws Exception {
        List<String[]> expected = new ArrayList<String[]>();
        // The pattern matches only recs with key written before val, both in double quotes, so the
        // count comparison below also checks that every rec the reader finds is in that form.
        Matcher m = Pattern.compile("<rec key=\"([^\"]*)\" val=\"([^\"]*)\"").matcher(text("/ru.xml"));
        while (m.find()) {
            expected.add(new String[] {m.group(1), m.group(2)});
        }

        XmlReader xml = reader("/ru.xml");
        MenuNode root = xml.readRoot();
        assertEquals("root", root.getName());
        MenuNode strings = xml.nextChild(root, null, "strings");
        List<String[]> read = new ArrayList<String[]>();
        MenuNode rec = null;
        // Passing the last rec back as previous moves one child on; the loop ends when nextChild
        // returns null after the last rec.
        while ((rec = xml.nextChild(strings, rec, "rec")) != null) {
            read.add(new String[] {rec.findAttribute("key").getValue(), rec.findAttribute("val").getValue()});
        }
        assertEquals(expected.size(), read.size());
        for (int i = 0; i < read.size(); i++) {
            assertEquals(expected.get(i)[0], read.get(i)[0]);
            assertEquals(expected.get(i)[1], read.get(i)[1]);
        }
        xml.close();
    }

    @Test
    public void findsChildrenByNameAttributesAndNothingWhereNothingIs() throws Exception {
        // sounds.xml: root > tracks > track, then root > locationtypes > type
        XmlReader xml = reader("/res/sounds/sounds.xml");
        MenuNode root = xml.readRoot();
        MenuNode tracks = xml.nextChild(root, null, "tracks");
        MenuNode types = xml.nextChild(root, null, "locationtypes");
        assertSame("a child of another name is passed over", root.getChild(1), types);
        assertNull("only one tracks element", xml.nextChild(root, tracks, "tracks"));
        assertNull("missing child", xml.nextChild(root, null, "track"));
        assertNull("no parent", xml.nextChild(null, null, "tracks"));
        MenuNode track = xml.nextChild(tracks, null, "track");
        assertEquals("silence.mid", track.findAttribute("name").getValue());
        assertNull("missing attribute", track.findAttribute("file"));
        xml.close();
    }

    private static XmlReader reader(String path) {
        return new XmlReader(new DataInputStream(XmlReaderTest.class.getResourceAsStream(path)));
    }

    private static String text(String path) throws Exception {
        InputStream in = XmlReaderTest.class.getResourceAsStream(path);
        StringBuffer b = new StringBuffer();
        java.io.Reader r = new java.io.InputStreamReader(in, "UTF-8");
        // The file is decoded as UTF-8, so non-ASCII values compare equal with the strings the
        // reader returns.
        for (int c; (c = r.read()) >= 0;) {
            b.append((char) c);
        }
        r.close();
        return b.toString();
    }
}
