/*
 * Carries one linked article as plain fields with no checks: the id of the content it belongs to,
 * its title, its address and a logo id.
 */
package com.dravivan.basePro.service.entity.orgnaize;

/**
 * One linked article of an organisation content in the web style (OrganizeContent.STYLE.WEB).
 */
public class UrlEntry {

    private String contentId;
    private String title;
    private String url;
    private String logoId;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogoId() {
        return logoId;
    }

    public void setLogoId(String logoId) {
        this.logoId = logoId;
    }

    /**
     * Lists all four fields for logging. A field not yet set prints as "null", because string
     * concatenation writes a null reference that way.
     */
    @Override
    public String toString() {
        return "UrlEntry [contentId=" + contentId + ", title=" + title + ", url=" + url + ", logoId=" + logoId + "]";
    }
}
