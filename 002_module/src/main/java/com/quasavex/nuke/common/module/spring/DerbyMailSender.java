/*
 * Spring JavaMailSender with convenience overloads for plain or HTML mail, optional CC and file
 * attachments. The overloads that take no sender use the configured fromAddress. Each overload
 * turns comma-separated recipient strings into arrays and delegates to the array-based send, which
 * builds a multipart UTF-8 MimeMessage and hands it to the inherited send. Default SMTP auth and
 * timeout properties are set in the constructor. updateMailProperties can change connection
 * settings at runtime, for example when driven by BeanConfigurableProperties through a Properties
 * update method.
 */
package com.quasavex.nuke.common.module.spring;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;

public class DerbyMailSender extends JavaMailSenderImpl {

	private static final Log log = LogFactory.getLog(DerbyMailSender.class);

	private static final int DEFAULT_PORT = 25;

	private String fromAddress;

	public DerbyMailSender() {
		// Timeouts are in milliseconds: 600000 is ten minutes for reads and 30000 is thirty
		// seconds to connect.
		Properties mailProperties = new Properties();
		mailProperties.setProperty("mail.smtp.port", "955");
		mailProperties.setProperty("mail.smtp.socketFactory.port", String.valueOf(DEFAULT_PORT));
		mailProperties.setProperty("mail.smtp.auth", "true");
		mailProperties.setProperty("mail.pop3.socketFactory.class", SSLSocketFactory.class.getName());
		mailProperties.setProperty("mail.smtp.timeout", "600000");
		mailProperties.setProperty("mail.smtp.connectiontimeout", "30000");
		mailProperties.setProperty("mail.pop3.timeout", "600000");
		mailProperties.setProperty("mail.pop3.connectiontimeout", "30000");
		mailProperties.setProperty("mail.imap.timeout", "600000");
		mailProperties.setProperty("mail.imap.connectiontimeout", "30000");
		mailProperties.setProperty("mail.imap.connectionpooltimeout", "30000");
		setJavaMailProperties(mailProperties);
	}

	public void send(String to, String cc, String subject, String text) {
		// A null cc passes through getAddresses as null, and the CC header is then skipped.
		send(this.fromAddress, getAddresses(to), getAddresses(cc), subject, text, null, false);
	}

	public void sendHTML(String to, String cc, String subject, String text) {
		send(this.fromAddress, getAddresses(to), getAddresses(cc), subject, text, null, true);
	}

	public void send(String from, String to, String cc, String subject, String text) {
		send(from, getAddresses(to), getAddresses(cc), subject, text, null, false);
	}

	public void sendHTML(String from, String to, String cc, String subject, String text) {
		send(from, getAddresses(to), getAddresses(cc), subject, text, null, true);
	}

	public void send(String to, String cc, String subject, String text, Set<MailAttachment> files) {
		send(this.fromAddress, getAddresses(to), getAddresses(cc), subject, text, files, false);
	}

	public void sendHTML(String to, String cc, String subject, String text, Set<MailAttachment> files) {
		send(this.fromAddress, getAddresses(to), getAddresses(cc), subject, text, files, true);
	}

	public void send(String from, String to, String cc, String subject, String text, Set<MailAttachment> files) {
		send(from, getAddresses(to), getAddresses(cc), subject, text, files, false);
	}

	public void sendHTML(String from, String to, String cc, String subject, String text, Set<MailAttachment> files) {
		send(from, getAddresses(to), getAddresses(cc), subject, text, files, true);
	}

	/**
	 * The core send path that every overload reaches. Mail errors and encoding errors are logged,
	 * then rethrown as unchecked exceptions.
	 */
	public void send(String from, String[] to, String[] cc, String subject, String text, Set<MailAttachment> files, boolean isHTML) {
		MimeMessage mailMessage = createMimeMessage();
		try {
			// Multipart mode must be on for setText with both plain and HTML parts and for
			// attachments.
			MimeMessageHelper helper = new MimeMessageHelper(mailMessage, true, "UTF-8");
			helper.setFrom(from);
			helper.setTo(to);
			if (cc != null) {
				helper.setCc(cc);
			}
			if (subject != null) {
				// The subject is encoded as a UTF-8 RFC 2047 base64 word, so non-ASCII subjects
				// survive transport.
				helper.setSubject(
						MimeUtility.encodeText(subject, "UTF-8", "B"));
			}
			if (text != null) {
				if (isHTML) {
					// In HTML mode the same string becomes both the plain-text alternative and the
					// HTML part.
					helper.setText(text, text);
				} else {
					helper.setText(text);
				}

			}

			if (files != null) {
				for (MailAttachment mailFile : files) {
					File file = mailFile.getFile();
					// Attachments whose file is null or missing on disk are skipped silently
					// rather than failing the send.
					if (file != null && file.exists()) {
						helper
								.addAttachment(MimeUtility.encodeText(mailFile
										.getFileName(), "UTF-8", "B"), new FileSystemResource(file), mailFile.getContentType());
					}
				}
			}
			send(mailMessage);
		} catch (MessagingException e) {
			log.error("send mail failed", e);
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			log.error("send mail failed", e);
			throw new RuntimeException(e);
		}

	}

	/**
	 * Splits on commas without trimming. "a,b" gives ["a","b"], "a, b" gives ["a"," b"], and a
	 * string with no comma becomes a one-element array.
	 */
	private String[] getAddresses(String addresses) {
		if (addresses == null) {
			return null;
		}
		if (addresses.contains(",")) {
			return addresses.split(",");
		}
		return new String[] { addresses };
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	/**
	 * Every entry is copied into the JavaMail properties. The five mail.* keys below also update
	 * the matching bean fields, because host, protocol, credentials and sender are read from those
	 * fields rather than from the properties.
	 */
	public void updateMailProperties(Properties properties) {
		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			// The casts assume that every key and value is a String, which holds for entries added
			// through setProperty.
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			getJavaMailProperties().setProperty(key, value);
			if (key.equals("mail.host")) {
				this.setHost(value);
			} else if (key.equals("mail.protocol")) {
				this.setProtocol(value);
			} else if (key.equals("mail.username")) {
				this.setUsername(value);
			} else if (key.equals("mail.password")) {
				this.setPassword(value);
			} else if (key.equals("mail.from")) {
				this.setFromAddress(value);
			}
		}
	}
}
