package com.lanvotro.common.base;

/**
 * POJO标记接口
 */
public interface IPojo {

}
