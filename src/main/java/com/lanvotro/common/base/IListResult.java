package com.lanvotro.common.base;

/**
 * 返回对象为数据列表型的接口，要实现分页则需要实现本接口
 */
public interface IListResult {

}
