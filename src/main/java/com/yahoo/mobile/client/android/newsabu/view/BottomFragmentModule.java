package com.yahoo.mobile.client.android.newsabu.view;

import java.io.Serializable;

/**
 * What the bottom panel ({@link BottomFragment}) shows: a title, a description cut to a number of
 * lines and the text of its button. The panel's layout binds these through its data binding.
 */
public class BottomFragmentModule implements Serializable {

    private final String titleText;
    private final String descriptionText;
    private final String buttonText;
    private final int descriptionMaxLines;

    public BottomFragmentModule(String titleText, String descriptionText, String buttonText,
            int descriptionMaxLines) {
        this.titleText = titleText;
        this.descriptionText = descriptionText;
        this.buttonText = buttonText;
        this.descriptionMaxLines = descriptionMaxLines;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getButtonText() {
        return buttonText;
    }

    public int getDescriptionMaxLines() {
        return descriptionMaxLines;
    }
}
