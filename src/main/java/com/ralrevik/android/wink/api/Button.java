package com.ralrevik.android.wink.api;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * A button of a relay or of a tapt gang. Buttons only trigger robots ("pressed", "long_pressed").
 */
public class Button extends WinkDevice {
    public String button_id;

    public static List<Button> retrieveList() {
        return (List<Button>) CacheableApiElement.retrieveList(Collections.singletonList("button"));
    }

    @Override
    public String getPluralType() {
        return "buttons";
    }

    @Override
    public String getDeprecatedType() {
        return "button";
    }

    @Override
    public String getDeprecatedId() {
        return button_id;
    }

    @Override
    public boolean isCause() {
        return true;
    }

    @Override
    public boolean isEffect() {
        return false;
    }

    @Override
    public boolean canCauseSelf() {
        return false;
    }

    @Override
    public List<String> automatedDesiredStateFields(Context context) {
        return null;
    }

    public boolean isRelay() {
        return "project_one".equals(radio_type);
    }

    /**
     * Local id "4" is the top button, "5" the bottom one.
     */
    public boolean isTop() {
        return "4".equals(getLocalId());
    }
}
