/*
 * Downloads a file from the invoicing site over HTTP with Jsoup. It posts the robot's vault
 * credentials to the login form, sends the session cookies from that response with a GET of the
 * given URL, and wraps the body bytes and content type in an email attachment. Credentials are
 * fetched once, in the constructor, and every call reuses them.
 */
package com.dorsadex.odf2.regression.service;

import com.dorsadex.bot.service.SecureEntryDTO;
import com.dorsadex.odf.mail.OdfEmailAttachment;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.dorsatix.service.vault.SecretsVaultService;
import com.dorsadex.odf2.regression.rpa.InvoicePlaneRobot;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.slf4j.Logger;

public class InvoiceDownloader {

    public static final String INVOICEPLANE_LOGIN_URL =
            InvoicePlaneRobot.INVOICEPLANE_ADDRESS + "/index.php/sessions/login";
    public static final String ROBOT_CREDENTIALS_ALIAS = "robotCredentials";
    private final Logger logger;
    private final SecureEntryDTO secureEntry;

    public InvoiceDownloader(Logger logger, SecretsVaultService secretsVault) {
        this.logger = logger;
        secureEntry = secretsVault.getEntry(ROBOT_CREDENTIALS_ALIAS);
    }

    public OdfEmailAttachment prepareAttachment(String name, String url) {
        Connection.Response loginResponse;
        try {
            // Each call logs in again, and the login response is used only for its cookies.
            loginResponse = Jsoup.connect(INVOICEPLANE_LOGIN_URL)
                    .method(Connection.Method.POST)
                    .data("email", secureEntry.getKey())
                    .data("password", secureEntry.getValue())
                    .data("btn_login", "Login")
                    .execute();
        } catch (IOException e) {
            // Both the login and the download failure are logged and rethrown as OdfException with
            // the URL in the message.
            logger.error("Unable to login into {}. {}", INVOICEPLANE_LOGIN_URL, e.getMessage());
            throw new OdfException("Unable to login into " + INVOICEPLANE_LOGIN_URL, e);
        }
        Connection.Response downloadResponse;
        try {
            downloadResponse = Jsoup.connect(url)
                    .cookies(loginResponse.cookies())
                    .ignoreContentType(true)
                    .execute();
        } catch (IOException e) {
            logger.error("Unable to download file {}. {}", url, e.getMessage());
            throw new OdfException("Unable to download file " + url, e);
        }
        return new OdfEmailAttachment(name, downloadResponse.bodyAsBytes(), downloadResponse.contentType(), false,
                null, null);
    }
}
