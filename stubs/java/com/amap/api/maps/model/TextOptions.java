// Stand-in for the AMap SDK's com.amap.api.maps.model.TextOptions (font size in px).
package com.amap.api.maps.model;

/**
 * Keeps only text, position, font colour and size; AMap's TextOptions also sets background colour
 * and rotation.
 */
public class TextOptions {
    private String text;
    private LatLng position;
    private int fontColor = 0xFF000000;
    private int fontSize = 20;

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions fontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public TextOptions fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public String getText() {
        return text;
    }

    public LatLng getPosition() {
        return position;
    }

    public int getFontColor() {
        return fontColor;
    }

    public int getFontSize() {
        return fontSize;
    }
}
