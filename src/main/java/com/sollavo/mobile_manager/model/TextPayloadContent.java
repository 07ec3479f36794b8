package com.sollavo.mobile_manager.model;

import com.sollavo.mobile_manager.model.payload.PayloadContent;

/**
 * Payload objects for MDM commands that contain simple text.
 *
 */
public class TextPayloadContent extends PayloadContent {

    /**
     * This holds a Payload element's text when the element has no child element. It is written
     * back unchanged as plain text.
     */
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
