/*
 * Reads an INBOX over POP3 and passes selected messages to a callback. The constructor writes its
 * timeouts and SSL settings into the JVM-wide system properties and takes the shared default mail
 * Session. Each receiveMail call then connects with the given account, opens the folder read-only,
 * prefetches envelopes, filters the messages and hands each accepted one to the processor in
 * folder order. The folder and store are closed afterwards even when filtering or processing
 * fails.
 */
package com.quasavex.nuke.common.module.spring;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.FetchProfile;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;
import javax.net.ssl.SSLSocketFactory;

public class DerbyMailReceiver {

	private Session session;

	private String host = "mail.corp.example";

	private int port = 995;

	public DerbyMailReceiver() {
		// These are the JVM's own system properties rather than a copy, so the settings also
		// affect any other mail session in the same process.
		Properties mailProperties = System.getProperties();
		mailProperties.setProperty("mail.pop3.socketFactory.class", SSLSocketFactory.class.getName());
		mailProperties.setProperty("mail.pop3.ssl.protocols", "TLSv1.2");
		mailProperties.setProperty("mail.smtp.timeout", "600000");
		mailProperties.setProperty("mail.smtp.connectiontimeout", "30000");
		mailProperties.setProperty("mail.pop3.timeout", "600000");
		mailProperties.setProperty("mail.pop3.connectiontimeout", "30000");
		mailProperties.setProperty("mail.imap.timeout", "600000");
		mailProperties.setProperty("mail.imap.connectiontimeout", "30000");
		mailProperties.setProperty("mail.imap.connectionpooltimeout", "30000");

		// getDefaultInstance returns a process-wide Session. Once one exists, later property
		// changes do not reach it.
		this.session = Session.getDefaultInstance(mailProperties, null);
	}

	public void receiveMail(String account, String password, MessageFilter messageFilter, MessageProcessor messageProcessor) {
		URLName urlName = new URLName("pop3", host, port, null, account, password);
		Store store = null;
		Folder inbox = null;
		try {
			store = this.session.getStore(urlName);
			store.connect();
			inbox = store.getFolder("INBOX");
			// READ_ONLY means message flags are not changed on the server.
			inbox.open(Folder.READ_ONLY);
			FetchProfile profile = new FetchProfile();
			profile.add(FetchProfile.Item.ENVELOPE);
			Message[] messages = inbox.getMessages();
			// Fetching envelopes in one batch lets the filter read headers without a server round
			// trip per message.
			inbox.fetch(messages, profile);

			List<Message> messageList = new ArrayList<Message>();
			for (Message message : messages) {
				if (messageFilter.accept(message)) {
					messageList.add(message);
				}
			}
			// Returns early when nothing matched. The finally block still closes the folder and
			// store.
			if (messageList.size() < 1) return;
			for (Message message : messageList) {
				messageProcessor.process(message);
			}
		} catch (Exception e) {
			// Every failure, including an exception thrown by the filter or processor, stops the
			// loop and is rethrown unchecked with its cause attached.
			throw new RuntimeException("receive mail failed", e);
		} finally {
			try {
				if (inbox != null) {
					// Passing false means nothing is expunged on close.
					inbox.close(false);
				}
			} catch (Exception e) {
			}
			try {
				if (store != null) {
					store.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public static interface MessageProcessor {

		public void process(Message message);

	}

	public static interface MessageFilter {

		public boolean accept(Message message);

	}
}
