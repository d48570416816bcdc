/*
 * Declares the work-card department service with service id 0x21 as fourteen request ids, 0x00
 * through 0x0d with no gaps. It declares no methods, so its behavior comes from JTcpNotifier and
 * INotifyHanlder.
 */
package com.dravivan.basePro.service.Interface;

import com.dravivan.basePro.service.JTcpNotifier;

public interface IWorkCardDepartmentService extends JTcpNotifier, INotifyHanlder {
    int SERVICE_ID_WORK_CARD_DEPARTMENT = 0x21;

    // 本周、历史、汇总、按班级查询、申请接口、申请推送
    int REQUEST_WORK_CARD = 0x00; //考勤
    int REQUEST_WORK_GET_CURR = 0x01;
    int REQUEST_WORK_GET_HIST = 0x02;
    int REQUEST_WORK_TOTAL_LIST = 0x03;
    int REQUEST_WORK_CLASS_SEAR = 0x04;
    int REQUEST_APPLY_SEND = 0x05;
    int REQUEST_APPLY_PUSH = 0x06;
    int REQUEST_APPLY_PROCESS = 0x07;
    int REQUEST_APPLY_PROCESS_PUSH = 0x08;
    /**
     * Written in decimal, 9 falls between 0x08 and 0x0a and keeps the run unbroken.
     */
    int REQUEST_APPLY_DIR_LIST = 9;
    int REQUEST_APPLY_UPDATE_FILE = 0x0a;
    int REQUEST_APPLY_FILE_LIST = 0xb;
    int REQUEST_APPLY_FILE_DELE = 0xc;
    int REQUEST_APPLY_FILE_DOWN = 0xd;

}
