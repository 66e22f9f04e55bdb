package com.dorsadex.rpa.helpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Stand-in: a window of the RPA SDK's in-memory desktop or a control in it, with a class and
 * attributes. A control keeps what is typed into it; its window's "Close" button closes the window.
 */
public class UiElement {
    private final String className;
    private final Map<String, String> attributes;
    private final UiElement window;
    private final List<UiElement> controls = new ArrayList<>();
    private final StringBuilder text = new StringBuilder();
    private boolean open = true;

    UiElement(String className, Map<String, String> attributes, UiElement window) {
        this.className = className;
        this.attributes = attributes;
        this.window = window;
    }

    UiElement addControl(String controlClass, Map<String, String> controlAttributes) {
        UiElement control = new UiElement(controlClass, controlAttributes, this);
        controls.add(control);
        return control;
    }

    String getClassName() {
        return className;
    }

    Optional<String> getAttribute(String name) {
        return Optional.ofNullable(attributes.get(name));
    }

    public List<UiElement> getControls() {
        return controls;
    }

    public void sendKeys(CharSequence... keys) {
        requireOpen();
        for (CharSequence key : keys) {
            text.append(key);
        }
    }

    public void pressEnter() {
        sendKeys("\n");
    }

    public void click() {
        requireOpen();
        if ("Button".equals(className) && "Close".equals(attributes.get("name"))) {
            window.open = false;
        }
    }

    public String getText() {
        return text.toString();
    }

    /**
     * A control is open as long as its window is.
     */
    public boolean isOpen() {
        return window == null ? open : window.isOpen();
    }

    private void requireOpen() {
        if (!isOpen()) {
            throw new IllegalStateException("The window of ." + className + " is closed");
        }
    }
}
