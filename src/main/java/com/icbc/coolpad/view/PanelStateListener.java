package com.icbc.coolpad.view;

/**
 * 工具条状态变化监听器
 */
public interface PanelStateListener {
  /**
   * 当工具条被打开时调用该方法.
   * @param panel The source panel.
   */
  void onPanelOpened(ICBCPanelView panel);

  /**
   * 当工具条被关闭时调用该方法.
   * @param panel The source panel.
   */
  void onPanelClosed(ICBCPanelView panel);
}
