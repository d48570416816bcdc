/*
 * Callbacks for outside handling of messages: one received message, a received batch as a list, or
 * one sent message.
 */
package com.dravivan.basePro.service.Interface;

import com.dravivan.basePro.service.entity.Interface.IMessageInterface;

import java.util.List;

/**
 * 外部消息的处理
 */
public interface IMessageExternHandle {

  /**
   * 消息处理
   * @param message
   */
  void onReceiveMessage(IMessageInterface message);

  void onReceiveMessages(List<IMessageInterface> messageList);

  void onSendMessage(IMessageInterface message);
}
