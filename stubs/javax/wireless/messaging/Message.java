/*
 * Stand-in for the JSR-120 (Wireless Messaging API) type of the same name, which no registry
 * serves: a message made by a MessageConnection. Only what the game uses.
 */
package javax.wireless.messaging;

public interface Message {
}
