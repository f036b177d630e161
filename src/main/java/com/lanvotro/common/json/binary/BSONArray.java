package com.lanvotro.common.json.binary;

import com.lanvotro.common.json.JSONArray;
import com.lanvotro.common.json.JSONException;
import com.lanvotro.common.log.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collection;

/**
 * Bson数组
 * 
 */
public class BSONArray extends JSONArray {
	/**
	 * Construct an empty BSONArray.
	 */
	public BSONArray() {
		super();
	}

	/**
	 * Construct a BSONArray from a Collection.
	 * 
	 * @param collection
	 *            A Collection.
	 */
	public BSONArray(final Collection collection) {
		super(collection);
	}

	/**
	 * Construct a BSONArray from an object.
	 * 
	 * @param obj
	 *            The source object.
	 * @throws JSONException
	 */
	public BSONArray(final Object obj) throws JSONException {
		super(obj);
	}

	/**
	 * Construct a BSONArray from a JSONArray.
	 * 
	 * @param json
	 *            A JSONArray.
	 */
	public BSONArray(final JSONArray json) {
		// Shares the source's list rather than copying, so later changes show in both.
		super();
		this.myArrayList = json.getList();
	}

	/**
	 * bson转为json
	 * 
	 * @param buffer
	 */
	public BSONArray(final ByteBuffer buffer) {
		super();
		this.myArrayList = new BSONReader().readList(buffer);
	}


	/**
	 * 转为二进制
	 * 
	 * @return
	 */
	public ByteBuffer toBinary() {
		try {
			// 转换bson
			final BSONWriter write = new BSONWriter();
			final BSONValue bValue = write.arrayToBSON(this.myArrayList.toArray());
			// 缓存长度
			final ByteBuffer buffer = ByteBuffer.allocate(bValue.getSize()).order(ByteOrder.LITTLE_ENDIAN);
			// 初始化数据
			buffer.putInt(bValue.getSize());// byte×4
			// Array elements are written with a null key.
			for (final BSONValue value : (BSONValue[]) bValue.getObject()) {
				write.write(buffer, null, value);
			}

			// EOO
			buffer.put((byte) 0);// byte×1

			// Flip so the caller reads from position 0 up to what was written.
			buffer.flip();
			return buffer;
		} catch (final Exception e) {
			Log.error(this.getClass(), e, "json:" + this.toString());
			// Any failure is logged and gives null, so callers must check the result.
			return null;
		}
	}
}
