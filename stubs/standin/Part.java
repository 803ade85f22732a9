/*
 * Stand-in game server (not the real one, which we do not have): one group of the client events
 * it answers. GameServer hands each event to its parts in turn until one takes it.
 */
package standin;

import java.util.Hashtable;

interface Part {
    /** Answers one client event; returns false when the event is not this part's. */
    boolean handle(Session session, int event, Hashtable args) throws Exception;
}
