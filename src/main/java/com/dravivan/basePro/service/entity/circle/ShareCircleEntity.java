package com.dravivan.basePro.service.entity.circle;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.Interface.IIndexBean;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.impl.ServiceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A shared circle post. It is Serializable, so every instance field, selfUserId included, travels
 * with it. getIndex, isDeleted and compareTo override IIndexBean members.
 */
public class ShareCircleEntity implements Serializable, IIndexBean{

    private static final long serialVersionUID = -9219446703726140315L;
    private String circleId;
    private int sponsorUserId;
    private long sponsorTime;
    private String title;
    private String pContent;
    private String fContnet;
    private String link;
    private int from;
    private int zCount;
    private String fromNo;
    private String fromName;
    private String logo;
    /**
     * Never null after construction unless setAttaths is given null.
     */
    private List<FileParam> attaths;
    private String forwardTitle;
    private int collected;
    /**
     * Posts start unread until setReadStatus changes it.
     */
    private int readStatus = ReadStatus.STATUS_UNREAD;
    private String srcContentId;
    /**
     * Primary sort key, exposed through getIndex.
     */
    private int shareIndex;
    private int flagContent;
    private int flagDelete;
    private int flagPariseme;
    private List<Parise> parises;
    private int commentMaxIndex;
    private int selfUserId;

    /**
     * Both lists start empty rather than null, so updateTmpParise and list callers can use them at
     * once.
     */
    public ShareCircleEntity(){
        attaths = new ArrayList<FileParam>();
        parises = new ArrayList<Parise>();
        // Read from the auth service once at construction. ServiceManager must therefore be ready
        // before any entity is created, and a later change of account is not reflected here.
        selfUserId = ServiceManager.getInstance().getIAuthService().getSelfId();
    }
    /**
     * 获取 circleId 属性值
     *
     * @return 属性值
     */
    public String getCircleId() {
        return circleId;
    }

    /**
     * 设置 属性值 到 circleId
     *
     * @param circleId
     */
    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    /**
     * 获取 sponsorUserId 属性值
     *
     * @return 属性值
     */
    public int getSponsorUserId() {
        return sponsorUserId;
    }

    /**
     * 设置 属性值 到 sponsorUserId
     *
     * @param sponsorUserId
     */
    public void setSponsorUserId(int sponsorUserId) {
        this.sponsorUserId = sponsorUserId;
    }

    /**
     * 获取 sponsorTime 属性值
     *
     * @return 属性值
     */
    public long getSponsorTime() {
        return sponsorTime;
    }

    /**
     * 设置 属性值 到 sponsorTime
     *
     * @param sponsorTime
     */
    public void setSponsorTime(long sponsorTime) {
        this.sponsorTime = sponsorTime;
    }

    /**
     * 获取 title 属性值
     *
     * @return 属性值
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置 属性值 到 title
     *
     * @param title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 获取 pContent 属性值
     *
     * @return 属性值
     */
    public String getpContent() {
        return pContent;
    }

    /**
     * 设置 属性值 到 pContent
     *
     * @param pContent
     */
    public void setpContent(String pContent) {
        this.pContent = pContent;
    }

    /**
     * 获取 fContnet 属性值
     *
     * @return 属性值
     */
    public String getfContnet() {
        return fContnet;
    }

    /**
     * 设置 属性值 到 fContnet
     *
     * @param fContnet
     */
    public void setfContnet(String fContnet) {
        this.fContnet = fContnet;
    }

    /**
     * 获取 link 属性值
     *
     * @return 属性值
     */
    public String getLink() {
        return link;
    }

    /**
     * 设置 属性值 到 link
     *
     * @param link
     */
    public void setLink(String link) {
        this.link = link;
    }

    /**
     * 获取 from 属性值
     *
     * @return 属性值
     */
    public int getFrom() {
        return from;
    }

    /**
     * 设置 属性值 到 from
     *
     * @param from
     */
    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * 获取 zCount 属性值
     *
     * @return 属性值
     */
    public int getzCount() {
        return zCount;
    }

    /**
     * 设置 属性值 到 zCount
     *
     * @param zCount
     */
    public void setzCount(int zCount) {
        this.zCount = zCount;
    }

    /**
     * 获取 fromNo 属性值
     *
     * @return 属性值
     */
    public String getFromNo() {
        return fromNo;
    }

    /**
     * 设置 属性值 到 fromNo
     *
     * @param fromNo
     */
    public void setFromNo(String fromNo) {
        this.fromNo = fromNo;
    }

    /**
     * 获取 fromName 属性值
     *
     * @return 属性值
     */
    public String getFromName() {
        return fromName;
    }

    /**
     * 设置 属性值 到 fromName
     *
     * @param fromName
     */
    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    /**
     * 获取 attaths 属性值
     *
     * @return 属性值
     */
    public List<FileParam> getAttaths() {
        return attaths;
    }

    /**
     * 设置 属性值 到 attaths
     *
     * @param attaths
     */
    public void setAttaths(List<FileParam> attaths) {
        this.attaths = attaths;
    }

    /**
     * 获取 collected 属性值
     *
     * @return 属性值
     */
    public int isCollected() {
        return collected;
    }

    /**
     * 设置 属性值 到 collected
     *
     * @param collected
     */
    public void setCollected(int collected) {
        this.collected = collected;
    }

    /**
     * 获取 forwardTitle 属性值
     *
     * @return 属性值
     */
    public String getForwardTitle() {
        return forwardTitle;
    }

    /**
     * 设置 属性值 到 forwardTitle
     *
     * @param forwardTitle
     */
    public void setForwardTitle(String forwardTitle) {
        this.forwardTitle = forwardTitle;
    }

    /**
     * 获取 srcContentId 属性值
     *
     * @return 属性值
     */
    public String getSrcContentId() {
        return srcContentId;
    }

    /**
     * 设置 属性值 到 srcContentId
     *
     * @param srcContentId
     */
    public void setSrcContentId(String srcContentId) {
        this.srcContentId = srcContentId;
    }

    /**
     * Returns shareIndex; compareTo sorts on the same field.
     */
    @Override
    public int getIndex() {
        return shareIndex;
    }

    /**
     * 设置 shareIndex
     *
     * @param shareIndex
     */
    public void setShareIndex(int shareIndex) {
        this.shareIndex = shareIndex;
    }

    /**
     * 获取 flagContent 属性值
     *
     * @return 属性值
     */
    public int getFlagContent() {
        return flagContent;
    }

    /**
     * 设置 属性值 到 flagContent
     *
     * @param flagContent
     */
    public void setFlagContent(int flagContent) {
        this.flagContent = flagContent;
    }

    @Override
    public boolean isDeleted() {
        // Only the exact value STATUS_DELETED (1) counts as deleted; any other flag, including
        // unknown codes, reads as not deleted.
        return DeleteStatus.STATUS_DELETED == flagDelete;
    }

    /**
     * 获取 flagDelete 属性值
     *
     * @return 属性值
     */
    public int getFlagDelete() {
        return flagDelete;
    }

    /**
     * 设置 属性值 到 flagDelete
     *
     * @param flagDelete
     */
    public void setFlagDelete(int flagDelete) {
        this.flagDelete = flagDelete;
    }

    /**
     * 获取 flagPariseme 属性值
     *
     * @return 属性值
     */
    public int getFlagPariseme() {
        return flagPariseme;
    }

    /**
     * 设置 属性值 到 flagPariseme
     *
     * @param flagPariseme
     */
    public void setFlagPariseme(int flagPariseme) {
        this.flagPariseme = flagPariseme;
    }


    /**
     * 获取 parises 属性值
     *
     * @return 属性值
     */
    public List<Parise> getParises() {
        return parises;
    }

    /**
     * 设置 属性值 到 parises
     *
     * @param parises
     */
    public void setParises(List<Parise> parises) {
        // Keep this non-null, since updateTmpParise calls contains on it without a check.
        this.parises = parises;
    }

    /**
     * 获取 readStatus 属性值
     *
     * @return 属性值
     */
    public int getReadStatus() {
        return readStatus;
    }

    /**
     * 设置 属性值 到 readStatus
     *
     * @param readStatus
     */
    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    /**
     * Adds or removes one Parise built from shareId and userId. Matching uses Parise.equals, so
     * adding an existing entry or removing an absent one changes nothing.
     */
    public void updateTmpParise(String shareId, int userId, boolean parise) {
        Parise temp = new Parise(shareId, userId);
        if (parise) {
            if (!parises.contains(temp)) {
                parises.add(temp);
            }
        } else {
            if (parises.contains(temp)) {
                parises.remove(temp);
            }
        }
    }

    public OrganizeContent convertToOrgContent() {
        return null;
    }

    /**
     * 获取 commentMaxIndex 属性值
     *
     * @return 属性值
     */
    public int getCommentMaxIndex() {
        return commentMaxIndex;
    }

    /**
     * 设置 属性值 到 commentMaxIndex
     *
     * @param commentMaxIndex
     */
    public void setCommentMaxIndex(int commentMaxIndex) {
        this.commentMaxIndex = commentMaxIndex;
    }

    public void setLogo(String logo){
        this.logo = logo;
    }
    public String getLogo(){
        return this.logo;
    }

    /**
     * Values for flagDelete, checked by isDeleted.
     */
    public static class DeleteStatus{
        public static int STATUS_NORMAL = 0x00;
        public static int STATUS_DELETED = 0X01;
    }

    /**
     * Values for readStatus; STATUS_UNREAD is the field default.
     */
    public static class ReadStatus{
        public static int STATUS_UNREAD = 0x00;
        public static int STATUS_READ = 0x01;
    }

    public static class PariseStatus{
        public static int STATUS_NO_PARISED = 0X00;
        public static int STATUS_PARISED = 0X01;
    }

    /**
     * TYPE_ORG_CONTENT and TYPE_CLS_ACT share the value 1, so a from value of 1 alone cannot tell
     * them apart.
     */
    public static class ShareFromType{
        public static int TYPE_PERSON = 0X05;
        public static int TYPE_ORG_CONTENT = 0X01;
        public static int TYPE_ORG_ACT = 0X04;
        public static int TYPE_CLS_ACT = 0X01;
        public static int TYPE_CLS_WORK = 0X02;
    }

    /**
     * A higher shareIndex sorts first. For example, this 5 against other 8 gives 8 - 5 = 3, so
     * this goes after the other. The cast throws ClassCastException for any other type.
     */
    @Override
    public int compareTo(Object compareObj) {
        int compareIndex = ((ShareCircleEntity) compareObj).shareIndex - this.shareIndex;
        if (compareIndex == 0) {
            // On an equal index, returns 1 when the other post was sponsored later (other 2000 and
            // this 1000 gives 1), -1 when it was sponsored earlier, otherwise 0.
            long compareTime = ((ShareCircleEntity) compareObj).sponsorTime - this.sponsorTime;
            return (compareTime > 0) ? 1 : ((compareTime < 0) ? -1 : 0);
        } else {
            return compareIndex;
        }
    }

    /**
     * Two posts are equal only by circleId; title, index and every other field are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof ShareCircleEntity)) {
            return false;
        }
        ShareCircleEntity orgobj = (ShareCircleEntity) obj;

        // A post without a circleId equals nothing but itself.
        if (this.circleId == null || orgobj.circleId == null) {
            return false;
        }

        if (this.circleId.equals(orgobj.circleId)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return circleId == null ? 0 : circleId.hashCode();
    }

    @Override
    public String toString() {
        // Attachments, parises, logo, forwardTitle and commentMaxIndex are left out.
        return "ShareCircleEntity{" +
                "circleId='" + circleId + '\'' +
                ", sponsorUserId=" + sponsorUserId +
                ", sponsorTime=" + sponsorTime +
                ", title='" + title + '\'' +
                ", pContent='" + pContent + '\'' +
                ", fContnet='" + fContnet + '\'' +
                ", link='" + link + '\'' +
                ", from=" + from +
                ", zCount=" + zCount +
                ", fromNo='" + fromNo + '\'' +
                ", fromName='" + fromName + '\'' +
                ", collected=" + collected +
                ", readStatus=" + readStatus +
                ", srcContentId='" + srcContentId + '\'' +
                ", shareIndex=" + shareIndex +
                ", flagContent=" + flagContent +
                ", flagDelete=" + flagDelete +
                ", flagPariseme=" + flagPariseme +
                ", selfUserId=" + selfUserId +
                '}';
    }



}
