/*
 * Wrapper that holds a delegate Client, with begin and end hooks and a recorded begin time.
 */
package com.quasavex.nuke.common.ws.client;

public interface SessionAwareClient extends Client {

	public void setClient(Client client);

	public Client getClient();

	public void begin();

	public void end();
	
	public long getBeginTime();
}
