/*
 * Declares the department service: request and notification codes under SERVICE_ID_DEPARTMENT,
 * operations keyed by an int department ID, and a leave-message reply reported through
 * JBusiCallback; it extends JTcpNotifier and INotifyHanlder.
 */
package com.dravivan.basePro.service.Interface;

import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JTcpNotifier;

/**
 * 部门接口
 */
public interface IDepartmentService extends JTcpNotifier,INotifyHanlder {

  int SERVICE_ID_DEPARTMENT = 0x0021;
  int REQUEST_POST = (byte) 0x01;
  int REQUEST_GET_DEPARTMENT = (byte) 0x02;
  int REQUEST_REPLY_MESSAGE = (short) 0x03;

  int NOTIFY_UPDATE = (byte) 0x01;
  int NOTIFY_LEAVE_MESSAGE = (byte) 0x02;

  String TAG = IDepartmentService.class.getSimpleName();

  void loginPost(int departmentId);

  void refreshDepartment(int departmentId);

  void getDepartment(int departmentId);

  void replyLeaveMessage(String messageId, String content, JBusiCallback callback);

  String getEnterpriseId( int departmentId);
}
