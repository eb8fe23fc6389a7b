/*
 * Empty class with no fields or methods; instances carry no data.
 */
package com.obralio.meeting.sdk.mtg;

public class ChatMessage {
}
