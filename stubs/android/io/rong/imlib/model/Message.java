/*
 * Stand-in for the RongCloud IM SDK (io.rong), which no registry serves: a text message the user
 * sent in the stand-in's chat screen, kept in memory by RongIM.
 */
package io.rong.imlib.model;

public class Message {
    private final String text;

    public Message(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
