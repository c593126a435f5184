package com.lantavio.common.tools.service;

import com.lantavio.common.tools.dto.EmailDTO;

import java.io.File;
import java.util.List;

public interface IEmailService {

	/**
	 * Sends the mail with the files attached.
	 */
	void sendMail(EmailDTO email, List<File> attachments);
}
