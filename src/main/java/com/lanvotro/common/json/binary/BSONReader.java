package com.lanvotro.common.json.binary;

import com.lanvotro.common.json.JSONArray;
import com.lanvotro.common.json.JSONObject;
import com.lanvotro.common.log.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BSON reader instance provides read <code>bson</code>.
 * 
 */
public class BSONReader {
	/**
	 * Read `map` key from the buffer
	 * 
	 * @param buffer
	 * @return
	 * @throws Exception
	 */
	public String readKey(final ByteBuffer buffer) throws Exception {
		// Key length is one unsigned byte (0-255), as BSONWriter writes it.
		final int len = buffer.get() & 0xFF;// byte
		final byte[] bytes = new byte[len];
		buffer.get(bytes);

		// Each key is followed by a zero terminator.
		this.assertEOO(buffer);

		return new String(bytes, BSONObject.UTF_8);
	}

	/**
	 * 读取value
	 * 
	 * @param buffer
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public Object readValue(final ByteBuffer buffer, final byte type) throws Exception {
		// Type codes not listed throw; type 10 reads no bytes and yields null.
		Object value = null;
		switch (type) {
		case 1:
			value = buffer.getDouble();
			break;
		case 2:
			value = this.readString(buffer);
			break;
		case 3:
			value = new JSONObject(this.readMap(buffer));
			break;
		case 4:
			value = new JSONArray(this.readList(buffer));
			break;
		case 5:
			value = this.readBinary(buffer);
			break;
		case 8:
			// Only the byte 1 is true; any other value is false.
			value = buffer.get() == 1;
			break;
		case 9:
			value = new Date(buffer.getLong());
			break;
		case 10:
			break;
		case 16:
			value = buffer.getInt();
			break;
		case 18:
			value = buffer.getLong();
			break;
		default:
			throw new IllegalArgumentException("read type error:" + type + "length:" + buffer.limit() + " position:" + buffer.position()
					+ " value:" + BSONObject.getByteString(buffer.array(), null));
		}

		return value;
	}

	/**
	 * Read string from the buffer
	 * 
	 * @param buffer
	 * @return
	 * @throws Exception
	 */
	public String readString(final ByteBuffer buffer) throws Exception {
		// Strings carry a 4-byte length, then bytes, then a zero terminator.
		final int len = buffer.getInt();// int
		// Rejects negative lengths or ones past the buffer end before allocating.
		this.checkLength(buffer, len);
		final byte[] bytes = new byte[len];
		buffer.get(bytes);

		this.assertEOO(buffer);

		return new String(bytes, BSONObject.UTF_8);
	}

	/**
	 * Read binary byte[] from the buffer
	 * 
	 * @param buffer
	 * @return
	 */
	public byte[] readBinary(final ByteBuffer buffer) {
		final int len = buffer.getInt();// int
		this.checkLength(buffer, len);
		final byte[] bytes = new byte[len];
		buffer.get(bytes);

		this.assertEOO(buffer);

		return bytes;
	}

	/**
	 * Read `map` from the buffer
	 * 
	 * @param buffer
	 * @return
	 */
	public Map<String, Object> readMap(final ByteBuffer buffer) {
		final Map<String, Object> _map = new HashMap<String, Object>();
		try {
			// Values of 5 or less mean an empty document, which holds only its terminator.
			int size = buffer.getInt();
			if (size > 5) {
				byte _type = buffer.get();
				// Entries repeat as type, key, value until a zero type byte.
				while (_type != 0) {// EOO
					final String key = this.readKey(buffer);
					_map.put(key, this.readValue(buffer, _type));

					_type = buffer.get();
				}
			} else {
				this.assertEOO(buffer);
			}
		} catch (final Exception e) {
			Log.error(this.getClass(), e);
			throw new IllegalArgumentException(e);
		}

		return _map;
	}

	/**
	 * Read `list` from the buffer
	 * 
	 * @param buffer
	 * @return
	 */
	public List<?> readList(final ByteBuffer buffer) {
		final List<Object> list = new ArrayList<Object>();
		try {
			// Like readMap but items have no key.
			int len = buffer.getInt();
			if (len > 5) {
				byte _type = buffer.get();
				while (_type != 0) { // EOO
					list.add(this.readValue(buffer, _type));

					_type = buffer.get();
				}
			} else {
				this.assertEOO(buffer);
			}
		} catch (final Exception e) {
			Log.error(this.getClass(), e);
			throw new IllegalArgumentException(e);
		}
		return list;
	}

	/**
	 * length must fit in the remaining buffer
	 * 
	 * @param buffer
	 * @param len
	 */
	private void checkLength(final ByteBuffer buffer, final int len) {
		if (len < 0 || len > buffer.remaining()) {
			throw new IllegalArgumentException("length:" + len + " remaining:" + buffer.remaining() + " position:" + buffer.position());
		}
	}

	/**
	 * should as eoo
	 * 
	 * @param buffer
	 */
	public void assertEOO(final ByteBuffer buffer) {
		// Consumes one byte; anything other than zero aborts the parse and dumps the whole backing
		// array.
		if (buffer.get() != 0) {
			throw new IllegalArgumentException("length:" + buffer.limit() + " position:" + buffer.position() + " value:"
					+ BSONObject.getByteString(buffer.array(), null));
		}
	}
}
