package com.lanvotro.common.json.binary;

/**
 * value值
 * 
 */
public class BSONValue {
	/** 值的长度 */
	private int size;
	/** 值类型 */
	private byte bsonType;
	/** 值 */
	private Object object;

	/**
	 * 
	 * @param size
	 *            值的长度
	 * @param bsonType
	 *            值类型
	 * @param obj
	 *            值
	 */
	public BSONValue(final int size, final byte bsonType, final Object obj) {
		// size is the encoded byte count, which the object writers use to size buffers.
		this.size = size;
		this.bsonType = bsonType;
		this.object = obj;
	}

	public int getSize() {
		return this.size;
	}

	public Object getObject() {
		return this.object;
	}

	public byte getBsonType() {
		return this.bsonType;
	}
}
