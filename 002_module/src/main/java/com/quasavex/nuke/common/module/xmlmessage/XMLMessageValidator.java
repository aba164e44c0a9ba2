package com.quasavex.nuke.common.module.xmlmessage;

import org.w3c.dom.Element;

/**
 * This validator aims to check if the incoming message see the
 * specified verify specification.
 */
public interface XMLMessageValidator {
	/**
	 * Verify the incoming message at body node.
	 * 
	 * @param body
	 * @param rq
	 * @throws Exception
	 */
	public void verifyMessage(Element body, Element rq) throws Exception;
}
