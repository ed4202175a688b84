package com.icbc.coolpad.view;

/**
 * 工具条使用的可能状态.
 */
enum PanelState {
  /**
   * 按下后，工具条准备开始动画.
   */
  ABOUT_TO_ANIMATE,

  /**
   * 该工具条正在执行一个动画.
   */
  ANIMATING,

  /**
   * 工具条空闲，可以开始新的操作.
   */
  READY,

  /**
   * 用户正在拖动工具条.
   */
  TRACKING,

  /**
   * 工具条正在响应一个抛掷事件.
   */
  FLYING
}
