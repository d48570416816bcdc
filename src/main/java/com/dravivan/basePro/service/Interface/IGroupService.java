package com.dravivan.basePro.service.Interface;

import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JTcpNotifier;
import com.dravivan.basePro.service.entity.UserEntity;

import java.util.List;

/**
 * 群组服务，用于群组的创建查询等操作
 */
public interface IGroupService extends JTcpNotifier, INotifyHanlder {

    /**
     * 功能接口
     */
    int SERVICE_ID = 0x0062;
    //创建群组
    int FUNC_ID_CREATE_GROUP = 0x01;
    //邀请成员
    int FUNC_ID_INVITE_MEMBER = 0x02;
    //退出群组
    int FUNC_ID_EXIT_GROUP = 0x03;
    //关闭群组
    int FUNC_ID_CLOSE_GROUP = 0x04;
    //查询群组成员信息
    int FUNC_ID_QUERY_MEMBER = 0x05;
    //踢出群组成员
    int FUNC_ID_KICK_MEMBER = 0x06;
    //获取自己的群组
    int FUNC_ID_MY_GROUPS = 0x07;

    /**
     * 通知接口
     */
    //群组邀请
    int NOTIFY_ID_INVITE = 0x01;
    //群组成员变更
    int NOTIFY_ID_MEMBER_CHANGE = 0x02;
    //群组升级变更
    int NOTIFY_ID_GROUP_UPDATE = 0x03;


    /**
     * 创建群组
     *
     * @param type
     * @param name
     * @param extra
     * @param members
     * @param callback
     */
    void createGroup(int type, String name, String extra,
                     List<Integer> members, JBusiCallback callback);


    /**
     * 邀请成员
     *
     * @param type
     * @param gnumber
     * @param inviteMessage
     * @param members
     * @param callback
     */
    void inviteMembers(final int type, final String gnumber, String inviteMessage, List<Integer> members,
                    JBusiCallback callback);


    /**
     * 退出群组
     *
     * @param type
     * @param gnumber
     */
    void exitGroup(int type, String gnumber,
                   JBusiCallback callback);

    /**
     * 关闭群组
     *
     * @param type
     * @param gnumber
     */
    void closeGroup(int type, String gnumber,
                    JBusiCallback callback);

    /**
     * 获取群组及其成员
     *
     * @param gnumber
     * @param callback
     */
    void getGroupMembers(String gnumber, JBusiCallback callback);


    /**
     * 从本地删除某个群组
     *
     * @param gnumber
     */
    void delGroupById(String gnumber);

    /**
     * 获取自己的群组
     *
     * @param callback
     */
    void getMyGroups(JBusiCallback callback);

    /**
     * The group is named by a String number, as in the other group calls. The member is an int id,
     * and blacklist is an int, not a boolean.
     */
    void kickGroupMember(String nubmer, int id, int blacklist,
                         JBusiCallback callback);

    /**
     * 根据群信息 查询在线状态
     *
     * @param number
     * @param selfInfo
     */
    void queryGroupMembers(String number,UserEntity selfInfo);
}
