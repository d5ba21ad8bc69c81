// Stand-in for the RongCloud IMLib SDK: a chat message, as the conversation listener is handed it.
package io.rong.imlib.model;

public class Message {
}
