/*
 * Supplies total and busy connection counts as Short values.
 */
package com.lanvotro.common.base;

/**
 * 连接管理器，提供连接数统计
 */
public interface IConnectManager {
	
	public Short getConnNum();
	public Short getBusyConn();
}
