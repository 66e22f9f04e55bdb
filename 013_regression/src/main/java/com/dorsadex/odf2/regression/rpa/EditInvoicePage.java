/*
 * Page object for the invoice edit form, with its fields bound by Selenium's PageFactory. It
 * writes one item row per product, then reads the number, dates, payment method, status and id
 * back from the form into the invoice, and saves. Every read happens before the save click, so the
 * invoice holds the values the form shows just before it is submitted.
 */
package com.dorsadex.odf2.regression.rpa;

import com.dorsadex.odf2.regression.bundle.model.Invoice;
import com.dorsadex.odf2.regression.bundle.model.Product;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.FindBy;
import org.openqa.selenium.support.ui.Select;

public class EditInvoicePage {

    /**
     * Layout of the form's date fields: two-digit month, two-digit day, four-digit year. Parsing
     * throws if the form shows any other layout.
     */
    public static final String INVOICE_PLANE_DATE_PATTERN = "MM/dd/yyyy";

    @FindBy(id = "invoice_number") private WebElement invoiceNumber;
    @FindBy(id = "invoice_date_created") private WebElement invoiceDate;
    @FindBy(id = "invoice_date_due") private WebElement invoiceDueDate;
    @FindBy(id = "payment_method") private WebElement invoicePayment;
    @FindBy(id = "invoice_status_id") private WebElement invoiceStatus;

    @FindBy(id = "btn_save_invoice") private WebElement saveButton;
    @FindBy(xpath = "//a[contains(@class, 'btn_add_row')]") private WebElement addRowButton;

    @FindBy(id = "item_table") private WebElement itemTable;

    public void fillAndSaveDraftInvoice(Invoice invoice) {
        // The count covers every tbody, and product rows start at tbody index 2. For example, with
        // 3 tbody elements the first product fills tbody[2] with no click, while the second clicks
        // add row, raises size to 4 and fills tbody[3].
        int size = itemTable.findElements(By.xpath("//table/tbody")).size();
        int rowNo = 0;
        for (Product product : invoice.getProducts()) {
            if (rowNo > size - 3) {
                addRowButton.click();
                size++;
            }
            WebElement row = itemTable.findElement(By.xpath("//table/tbody[" + (rowNo + 2) + "]"));
            fillProductRow(row, product);
            rowNo++;
        }
        invoice.setInvoiceNumber(invoiceNumber.getAttribute("value"));
        invoice.setDate(DateTime
                .parse(invoiceDate.getAttribute("value"), DateTimeFormat.forPattern(INVOICE_PLANE_DATE_PATTERN))
                .toDate());
        invoice.setDueDate(DateTime
                .parse(invoiceDueDate.getAttribute("value"), DateTimeFormat.forPattern(INVOICE_PLANE_DATE_PATTERN))
                .toDate());
        Select selectPayment = new Select(invoicePayment);
        // Picks the second option of the payment dropdown and reads its text back as the payment
        // method; the status dropdown is only read, never changed.
        selectPayment.selectByIndex(1);
        String payment = selectPayment.getFirstSelectedOption().getText();
        invoice.setPaymentMethod(payment);
        Select selectStatus = new Select(invoiceStatus);
        String status = selectStatus.getFirstSelectedOption().getText();
        invoice.setInvoiceStatus(status);
        String invoiceId = itemTable.findElement(By.name("invoice_id")).getAttribute("value");
        // For invoice id 42 this gives the base address followed by
        // /index.php/invoices/generate_pdf/42.
        invoice.setDownloadUrl(InvoicePlaneRobot.INVOICEPLANE_ADDRESS + "/index.php/invoices/generate_pdf/" + invoiceId);
        saveButton.click();
    }

    private void fillProductRow(WebElement row, Product product) {
        WebElement name = row.findElement(By.name("item_name"));
        name.sendKeys(product.getName());
        WebElement quantity = row.findElement(By.name("item_quantity"));
        // Quantity is always 1, and the price is typed as the BigDecimal's toString text.
        quantity.sendKeys("1");
        WebElement price = row.findElement(By.name("item_price"));
        price.sendKeys(product.getPrice().toString());
        WebElement description = row.findElement(By.name("item_description"));
        description.sendKeys(product.getDescription());
    }
}
