/*
 * Builds a multipart UTF-8 MIME message from an EmailDTO and optional files, then hands it to the
 * injected Spring mail sender; both setters must have run first.
 */
package com.lantavio.common.tools.service;

import com.lantavio.common.tools.dto.EmailDTO;

import java.io.File;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.springframework.mail.MailSendException;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;

/**
 * Sends mail over SMTP through the mail sender and from the address that the settings name.
 */
public class EmailService implements IEmailService {

	private JavaMailSender mailSender;
	private String from;

	public void setMailSender(JavaMailSender mailSender) {
		this.mailSender = mailSender;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void sendMail(EmailDTO email, List<File> attachments) {
		MimeMessage message = mailSender.createMimeMessage();
		try {
			MimeMessageHelper helper = new MimeMessageHelper(message, true, "UTF-8");
			helper.setFrom(from);
			// A null recipient list fails here with a NullPointerException.
			helper.setTo(email.getTo().toArray(new String[email.getTo().size()]));
			helper.setSubject(email.getSubject());
			helper.setText(email.getContent(), true);
			// A null list sends the mail with no attachments; each file is attached under its own
			// name.
			if (attachments != null) {
				for (File file : attachments) {
					helper.addAttachment(file.getName(), file);
				}
			}
		} catch (MessagingException e) {
			// Turns a build failure into Spring's unchecked MailSendException, so sendMail
			// declares no checked exceptions.
			throw new MailSendException("The mail cannot be built", e);
		}
		mailSender.send(message);
	}
}
