package com.lanmenix.bdmap;

import com.baidu.location.BDLocationListener;

/**
 * 定位监听：接收定位SDK的位置回调
 */
public interface RMLocationListener extends BDLocationListener {
}
