package com.welmerex.common.components.websocket.protocols;

/**
 * One subprotocol that a handshake can match against the client's header entries.
 */
public interface IProtocol {

  /**
   * Checks, if a provided protocol matches this protocol.
   * 
   * @param inputProtocolHeader
   * @return true, if this protocol matches the provided protocol header entry
   */
  public boolean acceptProvidedProtocol(String inputProtocolHeader);

  /**
   * Provide the exact protocol string for the HTTP Sec-WebSocket-Protocol response header.
   * 
   * @return The protocol string. MUST NOT be null.
   */
  public String toString();
  
  public String getProvidedProtocol();
  
  /**
   * Creates a new instance instead of handing out this one.
   */
  public IProtocol copyInstance();

}
