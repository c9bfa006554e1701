/*
 * Pairs a language display name with its code and a mutable chosen flag. A list picker can use the
 * flag to mark the selection.
 */
package com.zenvilor.cleanerspeedbooster.Object;

public class Language {
    /**
     * A boxed Boolean that starts false; setChosen can also store null.
     */
    private Boolean chosen = Boolean.valueOf(false);
    private String langCode;
    private String languageName;

    public Language(String languageName, String langCode) {
        this.languageName = languageName;
        this.langCode = langCode;
    }

    public Boolean getChosen() {
        return this.chosen;
    }

    public String getLangCode() {
        return this.langCode;
    }

    public String getLanguageName() {
        return this.languageName;
    }

    public void setChosen(Boolean chosen) {
        this.chosen = chosen;
    }
}
