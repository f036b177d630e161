package com.lanvotro.common.json.binary;

import com.lanvotro.common.json.JSONObject;
import com.lanvotro.common.log.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Bson对象
 * 
 */
public class BSONObject extends JSONObject {
	/** utf-8字符集 */
	public static String UTF_8 = "UTF-8";

	/**
	 * Construct an empty BSONObject.
	 */
	public BSONObject() {
		super();
	}

	/**
	 * Construct a BSONObject from a Map.
	 * 
	 * @param map
	 *            A map object that can be used to initialize the contents of the BSONObject.
	 */
	public BSONObject(final Map map) {
		super(map);
	}

	/**
	 * Construct a BSONObject from an object.
	 * 
	 * @param obj
	 *            The source object.
	 */
	public BSONObject(final Object obj) {
		super(obj);
	}

	/**
	 * 
	 * @param obj
	 * @param hasNull
	 *            是否包含空值
	 */
	public BSONObject(final Object obj, final boolean hasNull) {
		super(obj, hasNull);
	}

	/**
	 * json转为bson
	 * 
	 * @param json
	 */
	public BSONObject(final JSONObject json) {
		super();
		// Shares the source's map, so changes show in both.
		this.map = json.getMap();
	}

	/**
	 * bson转为json
	 * 
	 * @param buffer
	 */
	public BSONObject(final ByteBuffer buffer) {
		super();
		this.map = new BSONReader().readMap(buffer);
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
			final Map<String, BSONValue> binMap = new HashMap<String, BSONValue>(this.map.size());

			// 计算缓存长度
			int size = 5;// 长度+eoo(4+1)
			final Set<Map.Entry<String, Object>> set = this.map.entrySet();
			BSONValue bson;
			for (final Map.Entry<String, Object> e : set) {
				bson = write.valueToBSON(e.getValue());
				// Per entry: type byte, key length byte, key bytes, key terminator. A 3-character
				// key with a 9-byte value adds 15. Uses char count, so non-ASCII keys undercount
				// their UTF-8 bytes.
				size += 3 + e.getKey().length() + bson.getSize();// type(1)+键的长度(1)+键的内容(n)+eoo(1)
				binMap.put(e.getKey(), bson);
			}

			// 缓存长度
			final ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
			// 初始化数据
			buffer.putInt(size);// byte×4

			for (final Map.Entry<String, BSONValue> e : binMap.entrySet()) {
				write.write(buffer, e.getKey(), e.getValue());
			}

			// EOO
			buffer.put((byte) 0);// byte×1

			buffer.flip();

			return buffer;
		} catch (final Exception e) {
			Log.error(this.getClass(), e, "json:" + this.toString());
			return null;
		}
	}

	/**
	 * 转为十六进制字节码
	 * 
	 * @param bs
	 * @param maxLength
	 *            最大长度
	 * @return
	 */
	public static String getByteString(final byte[] bs, final Integer maxLength) {
		// Prints bytes as uppercase hex without padding, breaking the line every 100 bytes; it
		// stops after maxLength+1 bytes.
		final StringBuffer sb = new StringBuffer();
		int i = 1;
		for (final byte b : bs) {
			sb.append(Integer.toHexString(b & 0xFF).toUpperCase()).append(" ");
			if (maxLength != null && i > maxLength.intValue()) {
				break;
			}

			if (i++ % 100 == 0) {
				sb.append("\r\n");
			}
		}

		return sb.toString();
	}
}
