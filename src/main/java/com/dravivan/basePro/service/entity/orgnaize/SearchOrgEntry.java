package com.dravivan.basePro.service.entity.orgnaize;

/**
 * A local search hit in the organisation contents: the content, or one linked article of it (url
 * set).
 */
public class SearchOrgEntry {

    private String orgId;
    private String contentId;
    private String title;
    private String url;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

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
}
