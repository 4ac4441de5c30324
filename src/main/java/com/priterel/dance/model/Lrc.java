/*
 * Holds one lyric text string; SerializedName fixes its Gson JSON key as lrcContent even if the
 * field is renamed.
 */
package com.priterel.dance.model;

import com.google.gson.annotations.SerializedName;

public class Lrc {
    @SerializedName("lrcContent")
    public String lrcContent;

    public String getLrcContent()
    {
        return lrcContent;
    }

    public void setLrcContent(String lrcContent)
    {
        this.lrcContent = lrcContent;
    }
}
