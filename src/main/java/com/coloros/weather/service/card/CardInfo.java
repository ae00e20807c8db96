package com.coloros.weather.service.card;

import com.coloros.weather.service.display.DetailFormatter;

/**
 * The interface of card information.
 */
public interface CardInfo extends DetailFormatter {

    String getTemperature();
}
