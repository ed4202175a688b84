/*
 * Keeps up to fifteen angle and time samples for the owning rotary menu. pushSample shifts the
 * array so the newest sits first, computeSlope turns the samples into a clamped rate, and reset
 * zeroes them all.
 */
package com.icbc.coolpad.view;

/**
 * 保存最近的角度和时间样本，用于计算旋转速度.
 */
class MenuScroller {

  /**
   * 拥有此对象的RotaryMenuView.
   */
final RotaryMenuView owner;

  /**
   * 用于执行运动计算的样本数量.
   */
  public final int capacity;

  /**
   * 样本的二维数组. 第二维数据是：（0=angle，1=time）
   * 样本的索引0持有最近的运动数据.
   */
  double[][] samples;

  /**
   * 当前运动数据中的样本数量.
   */
  int count;

  MenuScroller(RotaryMenuView menu) {
    this.owner = menu;
    this.capacity = 15;
    this.samples = new double[capacity][2];
  }

  /**
   * 计算斜率：前14个样本的角度之和除以最新与最旧样本的时间差.
   * @return 斜率，限制在 -20 到 20 之间；没有样本或时间差为0时返回0.
   */
  public double computeSlope() {
    double slope = 0.0;
    if (count != 0) {
      // 最后一个样本的索引.
      int lastSample = Math.min(count, capacity) - 1;

      // 时间差为0时不计算斜率.
      if (samples[0][1] - samples[lastSample][1] != 0.0) {
        double sum = 0.0;
        // Entries 0 to 13 are summed whatever count is; slots not filled since reset add 0.
        for (int i = 0; i < 14; i++) {
          sum += samples[i][0];
        }
        // Angles summing to 6 over a time span of 0.5 give 12; a sum of 30 over a span of 1 gives
        // 30, which is clamped to 20.
        slope = sum / (samples[0][1] - samples[lastSample][1]);

        // 将斜率限制在 [-20, 20].
        if (slope > 0.0) {
          slope = Math.min(slope, 20.0);
        } else {
          slope = Math.max(slope, -20.0);
        }
      }
    }
    return slope;
  }

  /**
   * 添加一个角度和时间到样本中，最新的样本放在索引0.
   * @param angle 该菜单的角度.
   * @param time 该样本的时间.
   */
  public void pushSample(double angle, double time) {
    // Each sample moves one slot toward the end, and the one at index 14 is dropped.
    int i = samples.length - 1;
    while (i > 0) {
      samples[i][0] = samples[i - 1][0];
      samples[i][1] = samples[i - 1][1];
      i--;
    }
    samples[0][0] = angle;
    samples[0][1] = time;
    count++;
  }

  /**
   * 重置当前存储的运动数据.
   */
  public void reset() {
    count = 0;
    int i = samples.length - 1;
    while (i >= 0) {
      samples[i][0] = 0.0;
      samples[i][1] = 0.0;
      i--;
    }
  }
}
