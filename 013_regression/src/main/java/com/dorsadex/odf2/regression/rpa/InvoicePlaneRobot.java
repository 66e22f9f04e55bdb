/*
 * Drives one invoice run in a browser. The constructor switches the driver to Chrome, sets
 * timeouts, clears cookies and binds the four page objects to that driver. processInvoice then
 * opens the site, logs in with credentials fetched from the secrets vault, creates a draft, fills
 * and saves it, waits and logs out. All page objects share the one driver, so their calls must
 * keep this order.
 */
package com.dorsadex.odf2.regression.rpa;

import com.dorsadex.bot.service.SecureEntryDTO;
import com.dorsadex.odf2.core.dorsatix.service.vault.SecretsVaultService;
import com.dorsadex.odf2.regression.bundle.model.Invoice;
import com.dorsadex.rpa.driver.Driver;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.support.PageFactory;
import org.slf4j.Logger;

public class InvoicePlaneRobot implements Consumer<Driver> {

    /**
     * The system property invoiceplane.url, read once.
     */
    public static final String INVOICEPLANE_ADDRESS = System.getProperty("invoiceplane.url", "https://invoiceplane.example");
    public static final String ROBOT_CREDENTIALS_ALIAS = "robotCredentials";
    private final Driver driver;
    private final SecretsVaultService secretsVault;
    private final NavigationBar navigationBar;
    private final LoginPage loginPage;
    private final CreateInvoicePage createInvoicePage;
    private final EditInvoicePage editInvoicePage;
    private final Logger logger;

    /**
     * Unlike driver and vault, logger is not null-checked; it is used only when the pause is
     * interrupted.
     */
    public InvoicePlaneRobot(Driver driver, SecretsVaultService secretsVault, Logger logger) {
        this.driver = Objects.requireNonNull(driver);
        this.secretsVault = Objects.requireNonNull(secretsVault);
        this.logger = logger;
        // setOptions runs before the pages are bound, so their element lookups go through the
        // configured driver and its implicit wait.
        setOptions();
        this.navigationBar = PageFactory.initElements(driver, NavigationBar.class);
        this.loginPage = PageFactory.initElements(driver, LoginPage.class);
        this.createInvoicePage = PageFactory.initElements(driver, CreateInvoicePage.class);
        this.editInvoicePage = PageFactory.initElements(driver, EditInvoicePage.class);
    }

    public void processInvoice(Invoice invoice) {
        driver.navigate().to(INVOICEPLANE_ADDRESS);
        // Credentials are fetched on every call; the entry's key is used as the login name and its
        // value as the password.
        SecureEntryDTO secureEntry = secretsVault.getEntry(ROBOT_CREDENTIALS_ALIAS);
        loginPage.login(secureEntry.getKey(), secureEntry.getValue());
        navigationBar.toCreateInvoicePage();
        createInvoicePage.createDraftInvoice();
        editInvoicePage.fillAndSaveDraftInvoice(invoice);
        try {
            // Fixed five-second pause after saving; if interrupted, the interrupt flag is restored
            // and logout still runs.
            Thread.sleep(5000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.error("Process invoice interrupted");
        }
        navigationBar.logout();
    }

    private void setOptions() {
        driver.switchDriver("chrome");
        WebDriver.Options options = driver.manage();
        // Element lookups wait up to 10 seconds, and page loads up to 90.
        options.timeouts().implicitlyWait(10L, TimeUnit.SECONDS).pageLoadTimeout(90L, TimeUnit.SECONDS);
        options.deleteAllCookies();
    }

    @Override
    public void accept(Driver workerDriver) {
    }
}
