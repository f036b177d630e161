/*
 * Turns Java values into a tree of BSONValue nodes, then serializes that tree into a ByteBuffer.
 * valueToBSON, arrayToBSON and mapToBSON walk the input recursively. They give each node a type
 * code and a byte size computed up front, so write can emit container lengths before their
 * contents. write emits a type byte, an optional length-prefixed key and the payload, recursing
 * into lists and maps. A node's size excludes its own type byte and key, which the parent's size
 * adds.
 */
package com.lanvotro.common.json.binary;

import com.lanvotro.common.json.JSONArray;
import com.lanvotro.common.json.JSONObject;
import com.lanvotro.common.log.Log;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BSONWriter {
	
	/**
	 * Array elements pass a null key, so they carry only the type byte. For the map {"a": 5} the
	 * node size is 13 and this writes 14 bytes: type 3, int 13, then 16, 1, 'a', 0, int 5, and a
	 * closing 0. Numbers follow the buffer's own byte order.
	 */
	public void write(ByteBuffer bb, String key, BSONValue bsonValue) throws Exception {
		bb.put(bsonValue.getBsonType());
		if(key != null) {
			byte[] ks = key.getBytes(BSONObject.UTF_8);
			// A byte count that differs from the character count means some character took more
			// than one byte. Only one-byte-per-character keys pass, which keeps mapToBSON's
			// character-based size count exact.
			if(ks.length != key.length()) throw new IllegalArgumentException(key + " is not ascii key");
			// Key length is stored in one byte, so keys longer than 255 bytes are rejected; the length
			// prefix plus trailing zero matches the "1 + 1 + length + 1" counted in mapToBSON.
			if(ks.length > 255) throw new IllegalArgumentException(key + " is longer than 255 bytes");
			bb.put((byte) ks.length).put(ks).put((byte)0x00);
		}
		switch(bsonValue.getBsonType()) {
		case 10: // null
			break;
		case 1: // double
			bb.putDouble((Double)bsonValue.getObject());
			break;
		case 2: // string
			byte[] bs = (byte[])bsonValue.getObject();
			bb.putInt(bs.length).put(bs).put((byte) 0x00);
			break;
		case 5: // binary
			byte[] bsb = (byte[])bsonValue.getObject();
			bb.putInt(bsb.length).put(bsb).put((byte) 0x00);
			break;
		case 4: // array
			@SuppressWarnings("unchecked")
			List<BSONValue> list = (List<BSONValue>)bsonValue.getObject();
			// The stored length is the precomputed node size, which counts this 4-byte length and
			// the closing zero as well as every child.
			bb.putInt(bsonValue.getSize());
			for(BSONValue v : list) {
				write(bb, null, v);
			}
			bb.put((byte) 0x0);
			break;
		case 3: // map
			@SuppressWarnings("unchecked")
			Map<String, BSONValue> binMap = (Map<String, BSONValue>)bsonValue.getObject();
			bb.putInt(bsonValue.getSize());
			for(Map.Entry<String, BSONValue> e : binMap.entrySet()) {
				write(bb, e.getKey(), e.getValue());
			}
			bb.put((byte) 0x0);
			break;
		case 16: // int
			bb.putInt((Integer)bsonValue.getObject());
			break;
		case 18: // long
			bb.putLong((Long)bsonValue.getObject());
			break;
		case 9: // time
			bb.putLong(((Date)bsonValue.getObject()).getTime());
			break;
		case 8: // boolean
			bb.put((Boolean)bsonValue.getObject() ? (byte)0x01 : (byte)0x00);
			break;
		// An unknown type code is only logged; the type byte and key already written stay in the
		// buffer.
		default:
			Log.error(getClass(), "type:" + bsonValue.getBsonType() + " object:" + bsonValue.getObject());
		}
	}
	
	@SuppressWarnings("unchecked")
	public BSONValue valueToBSON(Object obj) throws Exception {
		// The order of checks matters: byte[] is tested before the generic array branch, so it
		// becomes binary type 5 and not a list of ints. Short widens to int type 16 and Float to
		// double type 1.
		if(obj instanceof String) {
			byte[] ret = ((String)obj).getBytes(BSONObject.UTF_8);
			// + 1 + 4 长度(4byte) 和 0x00(1byte)
			return new BSONValue(4 + 1 + ret.length, (byte) 2, ret);
		} else if(obj instanceof Integer) {
			return new BSONValue(4, (byte) 16, obj);
		} else if(obj instanceof Long) {
			return new BSONValue(8, (byte) 18, obj);
		} else if(obj instanceof Date){
			return new BSONValue(8, (byte) 9, obj);
		} else if(obj instanceof Boolean) {
			return new BSONValue(1, (byte) 8, obj);
		} else if(obj instanceof Double) {
			return new BSONValue(8, (byte) 1, obj);
		} else if(obj == null || JSONObject.NULL.equals(obj)) {
			return new BSONValue(0, (byte) 10, null);
		} else if(obj instanceof JSONObject) {
			return mapToBSON(((JSONObject)obj).getMap());
		} else if(obj instanceof Map) {
			return mapToBSON((Map<String, Object>)obj);
		} else if(obj instanceof JSONArray) {
			return arrayToBSON(((JSONArray)obj).getList());
		} else if(obj instanceof Collection) {
			return arrayToBSON((Collection<?>)obj);
		} else if(obj instanceof Short) {
			return new BSONValue(4, (byte) 16, ((Short)obj).intValue());
		} else if(obj instanceof Float) {
			return new BSONValue(8, (byte) 1, ((Float)obj).doubleValue());
		} else if(obj instanceof byte[]) {
			byte[] bs = (byte[])obj;
			return new BSONValue(4 + 1 + bs.length, (byte) 5, bs);
		} else if(obj.getClass().isArray()) {
			int length = Array.getLength(obj);
			int size = 4 + 1;
			List<BSONValue> retList = new ArrayList<BSONValue>();
			for (int i = 0 ; i < length; i++) {  
				BSONValue bv = valueToBSON(Array.get(obj, i));
				size += 1 + bv.getSize();
				retList.add(bv);
			}
			return new BSONValue(size, (byte) 4, retList);
		} else {
			//非java/javax的应用对象转为Map，其他对象取toString
			Package p = obj.getClass().getPackage();
            // Classes outside java./javax. packages with a non-null class loader become maps
            // through JSONObject(obj).toMap(); everything else is stored as its toString text.
            String packageName = p != null ? p.getName() : "";
            if (!packageName.startsWith("java.") && !packageName.startsWith("javax.")
                    && obj.getClass().getClassLoader() != null) {
                return mapToBSON(new JSONObject(obj).toMap());
            }
			byte[] ret = obj.toString().getBytes(BSONObject.UTF_8);
			// + 1 + 4 长度(4byte) 和 0x00(1byte)
			return new BSONValue(4 + 1 + ret.length, (byte) 2, ret);
		}
	}
	
	public BSONValue arrayToBSON(Collection<?> value) throws Exception {
		// Starts at 5 for the 4-byte length and closing zero, then adds one type byte plus each
		// element's size; ["hi"] gives 5 + 1 + 7 = 13.
		int size = 4 + 1;
		List<BSONValue> retList = new ArrayList<BSONValue>(value.size());
		for(Object obj : value) {
			BSONValue bv = valueToBSON(obj);
			size += 1 + bv.getSize();
			retList.add(bv);
		}
		return new BSONValue(size, (byte) 4, retList);
	}
	
	public BSONValue arrayToBSON(Object[] objs) throws Exception {
		int size = 4 + 1; //for length and 0x00
		BSONValue[] rets = new BSONValue[objs.length];
		for(int i = 0; i < objs.length; i++) {
			BSONValue bv = valueToBSON(objs[i]);
			size += 1 + bv.getSize(); //for 0x01,0x02..
			rets[i] = bv;
		}
		return new BSONValue(size, (byte) 4, rets);
	}
	
	public BSONValue mapToBSON(Map<String, Object> value) throws Exception {
		// Each entry adds a type byte, a key length byte, the key characters, a key terminator and
		// the value size. write later emits entries in HashMap order, not input order.
		int size = 4 + 1;
		Map<String, BSONValue> retMap = new HashMap<String, BSONValue>(value.size());
		for(Map.Entry<String, Object> e : value.entrySet()) {
			BSONValue bv = valueToBSON(e.getValue());
			// +1 bsontype +1 key长度 + ascii key +1 0x00
			size += 1 + 1 + e.getKey().length() + 1 + bv.getSize();
			retMap.put(e.getKey(), bv);
		}
		return new BSONValue(size, (byte) 3, retMap);
	}

}
