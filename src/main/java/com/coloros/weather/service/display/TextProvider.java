package com.coloros.weather.service.display;

/**
 * The interface of text provider.
 */
public interface TextProvider {

    /**
     * Returns the text information to display.
     *
     * @return The text for display.
     */
    String getText();

}
