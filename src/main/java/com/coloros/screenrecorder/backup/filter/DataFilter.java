package com.coloros.screenrecorder.backup.filter;

/**
 * 过滤接口,定义过滤方法
 */

public interface DataFilter {
    /**
     * 对现有数据进行修改,返回给需要的调用者
     */
    int filter(int data);
}
