/*
 * Page object for the invoice creation form; createDraftInvoice clicks the confirm button that its
 * @FindBy field finds by id.
 */
package com.dorsadex.odf2.regression.rpa;

import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.FindBy;

public class CreateInvoicePage {

    @FindBy(id = "invoice_create_confirm") private WebElement confirmButton;

    /**
     * The draft is made with the form's defaults; its edit page opens.
     */
    public void createDraftInvoice() {
        confirmButton.click();
    }
}
