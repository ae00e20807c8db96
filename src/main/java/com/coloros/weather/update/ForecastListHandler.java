/*
 * Base SAX handler holding the DayWeather forecast list that subclasses fill; startDocument resets
 * it to an empty list, and getForecasts returns it, null until startDocument runs or a subclass
 * assigns it.
 */
package com.coloros.weather.update;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.coloros.weather.service.logic.weather.DayWeather;

public class ForecastListHandler extends DefaultHandler {

    protected List<DayWeather> forecasts = null;

    public List<DayWeather> getForecasts() {
        return this.forecasts;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        this.forecasts = new ArrayList<DayWeather>();
    }

}
