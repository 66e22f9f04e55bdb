/*
 * Page object whose two methods each click one link, create-invoice or logout, found by CSS class
 * name through its @FindBy field.
 */
package com.dorsadex.odf2.regression.rpa;

import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.FindBy;

/**
 * The InvoicePlane navigation bar, on every page once logged in.
 */
public class NavigationBar {

    @FindBy(className = "create-invoice") private WebElement createInvoiceLink;
    @FindBy(className = "logout") private WebElement logoutLink;

    public void toCreateInvoicePage() {
        createInvoiceLink.click();
    }

    public void logout() {
        logoutLink.click();
    }
}
