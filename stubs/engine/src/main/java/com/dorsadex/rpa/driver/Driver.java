package com.dorsadex.rpa.driver;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

/**
 * Stand-in: the RPA SDK's session with a robot driver ("desktop", "chrome", ...) and its capabilities.
 * Under the "chrome" driver it is the browser's WebDriver: a headless Chromium (this machine's chromium
 * and chromedriver) that starts on first use and quits when the session ends.
 */
public class Driver implements WebDriver {
    private String name;
    private final Map<String, Object> capabilities;
    private WebDriver browser;

    public Driver(String name, Map<String, Object> capabilities) {
        this.name = name;
        this.capabilities = capabilities;
    }

    public String getName() {
        return name;
    }

    /**
     * The session goes on with another robot driver, e.g. from the browser to the desktop.
     */
    public void switchDriver(String driverName) {
        this.name = driverName;
    }

    public Map<String, Object> getCapabilities() {
        return capabilities;
    }

    private WebDriver browser() {
        if (!"chrome".equals(name)) {
            throw new IllegalStateException("The " + name + " driver has no browser");
        }
        if (browser == null) {
            browser = new ChromeDriver(new ChromeOptions().setHeadless(true).addArguments("--no-sandbox",
                    "--disable-gpu", "--disable-dev-shm-usage", "--disable-background-networking",
                    "--window-size=1280,720"));
        }
        return browser;
    }

    @Override
    public void get(String url) {
        browser().get(url);
    }

    @Override
    public String getCurrentUrl() {
        return browser().getCurrentUrl();
    }

    @Override
    public String getTitle() {
        return browser().getTitle();
    }

    @Override
    public List<WebElement> findElements(By by) {
        return browser().findElements(by);
    }

    @Override
    public WebElement findElement(By by) {
        return browser().findElement(by);
    }

    @Override
    public String getPageSource() {
        return browser().getPageSource();
    }

    @Override
    public void close() {
        browser().close();
    }

    /**
     * Quits the browser if one was started.
     */
    @Override
    public void quit() {
        if (browser != null) {
            browser.quit();
            browser = null;
        }
    }

    @Override
    public Set<String> getWindowHandles() {
        return browser().getWindowHandles();
    }

    @Override
    public String getWindowHandle() {
        return browser().getWindowHandle();
    }

    @Override
    public TargetLocator switchTo() {
        return browser().switchTo();
    }

    @Override
    public Navigation navigate() {
        return browser().navigate();
    }

    @Override
    public Options manage() {
        return browser().manage();
    }
}
