/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no registry serves: only the members
 * that unnamed.Verifier calls. The host's Connector hands out the real connections.
 */
package javax.wireless.messaging;

/** A message that a MessageConnection sends. */
public interface Message {
}
