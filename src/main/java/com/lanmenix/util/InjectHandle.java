package com.lanmenix.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注业务服务中处理某个指令号回复的方法，BaseService.invokeMethod按cid反射调用
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface InjectHandle {

    /** 指令号 */
    int cid();
}
