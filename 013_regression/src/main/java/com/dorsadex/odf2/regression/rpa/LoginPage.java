/*
 * Page object for the login form; login types the email and then the password into fields found by
 * name, then clicks the login button.
 */
package com.dorsadex.odf2.regression.rpa;

import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.FindBy;

public class LoginPage {

    @FindBy(name = "email") private WebElement emailField;
    @FindBy(name = "password") private WebElement passwordField;
    @FindBy(name = "btn_login") private WebElement loginButton;

    public void login(String email, String password) {
        emailField.sendKeys(email);
        passwordField.sendKeys(password);
        loginButton.click();
    }
}
