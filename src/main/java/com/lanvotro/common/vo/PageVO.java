/*
 * Paging counts for list results. JSONObjUtil writes them and TableVO reads them under JSON keys
 * spelled like these fields, and all four default to 0.
 */
package com.lanvotro.common.vo;

/**
 * 分页信息
 */
public class PageVO {

	private int iPageRowCount; // 每页行数
	/**
	 * The setters store any int, negatives included, and nothing here checks one count against
	 * another.
	 */
	private int iRequestPageNum; // 请求的页码
	private int iTotalPageCount; // 总页数
	private int iTotalRowCount; // 总行数

	public int getIPageRowCount() {
		return iPageRowCount;
	}

	public void setIPageRowCount(int iPageRowCount) {
		this.iPageRowCount = iPageRowCount;
	}

	public int getIRequestPageNum() {
		return iRequestPageNum;
	}

	public void setIRequestPageNum(int iRequestPageNum) {
		this.iRequestPageNum = iRequestPageNum;
	}

	public int getITotalPageCount() {
		return iTotalPageCount;
	}

	public void setITotalPageCount(int iTotalPageCount) {
		this.iTotalPageCount = iTotalPageCount;
	}

	public int getITotalRowCount() {
		return iTotalRowCount;
	}

	public void setITotalRowCount(int iTotalRowCount) {
		this.iTotalRowCount = iTotalRowCount;
	}
}
