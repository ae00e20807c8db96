/*
 * Mutable holder for a title, subtitle and content string. Each is null until its setter is
 * called, and no field is checked against or derived from another.
 */
package com.coloros.weather.service.model;

public class TextBlock {

    private String title;
    private String subtitle;
    private String content;

    public void setTitle(String value) {
        title = value;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String value) {
        subtitle = value;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String value) {
        content = value;
    }
}
