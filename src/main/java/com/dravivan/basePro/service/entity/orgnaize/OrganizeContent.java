/*
 * Holds one content item posted in an organization, together with its counters, author and display
 * data, as a sortable IIndexBean. Sorting puts a higher index first and, when indexes tie, the
 * later timestamp first. Equality and hashing depend only on contentId, so two copies of the same
 * item loaded at different times count as one in sets and maps. The int constants at the bottom
 * give the values used for pushFlag and status, and new instances start as normal (not pushed) and
 * read.
 */
package com.dravivan.basePro.service.entity.orgnaize;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.Interface.IIndexBean;

import java.util.ArrayList;
import java.util.List;

public class OrganizeContent implements IIndexBean{

    private String orgnizeId;

    private String contentId;

    private int     publishUserId;

    private String name;

    private String  content;

    private String  fContent;

    private long    timeStamp;

    private int     pariseCount;

    private int     readCount;

    private String orgnizeName;

    private int     unReadCount;

    private String logoId;

    private int     orgType;

    private int     partcateCount;

    /**
     * Starts false; its accessors are named isPariseByMe and setPariseByMe, without a "get"
     * prefix.
     */
    private boolean isPariseByMe = false;

    /**
     * Starts as an empty list, so getAttachs returns null only after setAttachs(null); the setter
     * stores the list it is given.
     */
    private List<FileParam> attachs = new ArrayList<FileParam>();

    private String linkUrl;

    public int getHaveMore() {
        return haveMore;
    }

    public void setHaveMore(int haveMore) {
        this.haveMore = haveMore;
    }

    /**
     * Declared after its accessors; Java allows this, and like the other int fields it starts at 0
     * until set.
     */
    private int haveMore;

    private int index;

    /**
     * New items default to FLAG_NORMAL (0); FLAG_PUSH (1) is the only other value defined here.
     */
    private int pushFlag = OrganizeContent.FLAG_NORMAL;

    private String addtion;

    /**
     * Starts empty and, like attachs, is replaced by reference in setUrlList.
     */
    private List<UrlEntry> urlList = new ArrayList<>();
    // 新闻样式
    private int style;
    // 内容类型
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getOrgnizeId() {
        return orgnizeId;
    }

    public void setOrgnizeId(String orgnizeId) {
        this.orgnizeId = orgnizeId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public int getPublishUserId() {
        return publishUserId;
    }

    public void setPublishUserId(int publishUserId) {
        this.publishUserId = publishUserId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getPariseCount() {
        return pariseCount;
    }

    public void setPariseCount(int pariseCount) {
        this.pariseCount = pariseCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getfContent() {
        return fContent;
    }

    public void setfContent(String fContent) {
        this.fContent = fContent;
    }

    public String getOrgnizeName() {
        return orgnizeName;
    }

    public void setOrgnizeName(String orgnizeName) {
        this.orgnizeName = orgnizeName;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public boolean isPariseByMe() {
        return isPariseByMe;
    }

    public void setPariseByMe(boolean isPariseByMe) {
        this.isPariseByMe = isPariseByMe;
    }

    public String getLogoId() {
        return logoId;
    }

    public void setLogoId(String logoId) {
        this.logoId = logoId;
    }

    public int getPartcateCount() {
        return partcateCount;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setPartcateCount(int partcateCount) {
        this.partcateCount = partcateCount;
    }

    public int getOrgType() {
        return orgType;
    }

    public void setOrgType(int orgType) {
        this.orgType = orgType;
    }

    public List<FileParam> getAttachs() {
        return attachs;
    }

    public void setAttachs(List<FileParam> attachs) {
        this.attachs = attachs;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<UrlEntry> getUrlList() {
        return urlList;
    }

    public void setUrlList(List<UrlEntry> urlList) {
        this.urlList = urlList;
    }

    public String getAddtion() {
        return addtion;
    }

    public void setAddtion(String addtion) {
        this.addtion = addtion;
    }

    public int getPushFlag() {
        return pushFlag;
    }

    public void setPushFlag(int pushFlag) {
        this.pushFlag = pushFlag;
    }


    /**
     * Items of this type never report themselves as deleted, whatever their other fields hold.
     */
    @Override
    public boolean isDeleted() {
        return false;
    }

    @Override
    public int compareTo(Object another) {
        // Subtracting this.index from the other's index sorts by index in descending order: with
        // this.index = 2 and another.index = 5 the result is 3, so this item goes after the other.
        // The cast throws ClassCastException if another is not an OrganizeContent.
        int result = ((OrganizeContent) another).index - this.index;
        // When the indexes are equal, the item with the later timestamp comes first; equal
        // timestamps give 0.
        if (result == 0) {
            result = Long.compare(((OrganizeContent) another).getTimeStamp(), this.getTimeStamp());
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else {
            if (obj != null && (obj instanceof OrganizeContent)) {
                OrganizeContent object = (OrganizeContent) obj;
                // Both contentIds must be non-null to compare, so two separate items whose
                // contentId is null are never equal; this matches hashCode, which gives 0 for a
                // null id.
                if ((null != contentId) && (null != object.contentId)) {
                    return contentId.equals(object.contentId);
                }
            }
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses only contentId, the same field equals compares, so items that are equal always
        // share a hash.
        return contentId == null ? 0 : contentId.hashCode();
    }

    @Override
    public String toString() {
        return "OrganizeContent [orgnizeId=" + orgnizeId + ", contentId=" + contentId + ", publishUserId=" + publishUserId + ", name=" + name + ", content=" + content + ", fContent=" + fContent + ", timeStamp=" + timeStamp + ", pariseCount=" + pariseCount + ", readCount="
                + readCount + ", orgnizeName=" + orgnizeName + ", unReadCount=" + unReadCount + ", logoId=" + logoId + ", orgType=" + orgType + ", partcateCount=" + partcateCount + ", isPariseByMe=" + isPariseByMe
                + ", attachs=" + attachs + ", linkUrl=" + linkUrl + ", index=" + index + ", haveMore=" + haveMore + ", pushFlag=" + pushFlag + ", addtion=" + addtion + ", urlList=" + urlList + ", style=" + style + ", type=" + type + "]";
    }

    /**
     * Holds a single constant whose value is the same as the outer STATUS_READ (1).
     */
    public static class StatusRead {

        public static final int STATUS_READ = 1;

    }

    /**
     * Defines two int values, 1 and 2; nothing in this class checks the style field against them.
     */
    public static class STYLE {

        public static final int NORMAl = 1;

        public static final int WEB = 2;

    }

    /**
     * Can refer to STATUS_READ before its declaration because it is a static constant, so every
     * new item starts with status 1 (read) until setStatus changes it.
     */
    private int status = STATUS_READ;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Values for pushFlag, where 1 marks a pushed item and 0 a normal one.
     */
    public static final int FLAG_PUSH   = 1;

    public static final int FLAG_NORMAL = 0;

    /**
     * Values for status; 0 is unread and 1 is read, the default.
     */
    public static final int STATUS_UNREAD = 0;
    public static final int STATUS_READ = 1;

}
