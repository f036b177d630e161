/*
 * Wraps a shared memcached client with typed store and fetch helpers that convert values on the
 * way in and out. Every public call goes through getMCC, which lazily builds the static client for
 * the pool named in poolName; setPoolName and setMcc overwrite that same static state. Writes pass
 * values through serialize, turning maps, lists and plain beans into JSON text and BSON values or
 * object arrays into little-endian bytes. Typed reads pass raw results through deserialize, which
 * picks a decoding from the stored form (String or byte[]) and the simple name of the requested
 * class.
 */
package com.lanvotro.common.util;

import com.lanvotro.common.json.JSONArray;
import com.lanvotro.common.json.JSONObject;
import com.lanvotro.common.json.binary.BSONArray;
import com.lanvotro.common.json.binary.BSONObject;
import com.lanvotro.common.json.binary.BSONReader;
import com.lanvotro.common.json.binary.BSONValue;
import com.lanvotro.common.json.binary.BSONWriter;
import com.lanvotro.common.log.Log;
import com.whalin.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;

import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MemCachedUtil {
	/**
	 * Shared by every caller; stays null until getMCC or a setter assigns it.
	 */
	protected static MemCachedClient mcc;
	
	protected static String poolName = "D1XN_MEM_POOL";
	
	/**
	 * The client is still built when the pool reports no servers; only a log line marks that case.
	 */
	public static MemCachedClient getMCC() {
		if (mcc == null) {
			SockIOPool pool = SockIOPool.getInstance(poolName);
			
			String[] servers = pool.getServers();
			if (servers == null) {
				Log.error(MemCachedUtil.class, "default poolName " + poolName + " servers is null");
			} else {
				System.out.println(DateUtil.getNowTime() + " Init MemCachedClient default poolName " + poolName + " servers:" + StringUtil.array2String(servers, ","));
			}
			
			mcc = new MemCachedClient(poolName);
		}
		
		return mcc;
	}
	
	public static boolean add(String key, Object value, Integer expiryTime) {
		value = serialize(value);
		
		if (expiryTime == null) {
			return getMCC().add(key,value);
		} else {
			// Expiry is given in seconds and multiplied as a long, so 3,000,000 seconds becomes
			// 3,000,000,000 ms instead of overflowing int.
			return getMCC().add(key, value, new Date(expiryTime * 1000L));
		}
	}
	
	public static boolean delete(String key) {
		return getMCC().delete(key);
	}
	
	public static boolean replace(String key, Object value, Integer expiryTime) {
		value = serialize(value);
		
		if (expiryTime == null) {
			return getMCC().replace(key, value);
		} else {
			return getMCC().replace(key, value, new Date(expiryTime * 1000L));
		}
	}

	public static boolean set(String key, Object value, Integer expiryTime) {
		value = serialize(value);
		
		if (expiryTime == null) {
			return getMCC().set(key, value);
		} else {
			return getMCC().set(key, value, new Date(expiryTime * 1000L));
		}
	}
	
	/**
	 * Yields the stored value's toString, so a stored map or bean comes back as its JSON text.
	 */
	public static String getString(String key) {
		Object obj = getMCC().get(key, null, true);
		if (obj != null) {
			return obj.toString();
		}
		
		return null;
	}
	
	/**
	 * Unlike getMultiObject, never returns null: on a failed lookup every slot is null, and a
	 * missing key leaves its slot null.
	 */
	public static String[] getMultiString(String[] keys) {
		Object[] objs = getMultiObject(keys);
		
		String[] rets = new String[keys.length];
		if (objs != null) {
			for (int i = 0; i < objs.length; i++) {
				if (objs[i] != null)
					rets[i] = objs[i].toString();
			}
		}
		
		return rets;
	}
	
	/**
	 * Numbers are narrowed with intValue; any other stored value is parsed from its text, and a
	 * non-numeric string makes Integer.valueOf throw NumberFormatException, which is not caught
	 * here.
	 */
	public static Integer getInteger(String key) {
		Object obj = getMCC().get(key,null);
		if (obj != null) {
			if (obj instanceof Integer) {
				return (Integer)obj;
			} else if (obj instanceof Number) {
				return ((Number)obj).intValue();
			} else {
				return Integer.valueOf(obj.toString());
			}
		}
		
		return null;
	}
	
	public static Double getDouble(String key) {
		Object obj = getMCC().get(key,null);
		if (obj != null) {
			if (obj instanceof Double) {
				return (Double)obj;
			} else if (obj instanceof Number) {
				return ((Number)obj).doubleValue();
			} else {
				return Double.valueOf(obj.toString());
			}
		}
		
		return null;
	}
	
	public static Long getLong(String key) {
		Object obj = getMCC().get(key,null);
		if (obj != null) {
			if (obj instanceof Long) {
				return (Long)obj;
			} else if (obj instanceof Number) {
				return ((Number)obj).longValue();
			} else {
				return Long.valueOf(obj.toString());
			}
		}
		
		return null;
	}
	
	public static Object getObject(String key) {
		return getMCC().get(key);
	}

	/**
	 * Returns an array aligned with keys, with null where a key was skipped or not found.
	 */
	public static Object[] getMultiObject(String[] keys) {
		List<String> list = new ArrayList<String>(keys.length);
		for (int i = 0; i < keys.length; i++) {
			// An encoded char takes at most nine characters (three UTF-8 bytes as %XX each), so 27
			// chars give at most 243 and cannot pass 250; only longer keys are encoded and
			// measured.
			if (keys[i].length() > 27) {
				try {
					if (URLEncoder.encode(keys[i], "UTF-8").length() > 250) {
						Log.error(MemCachedUtil.class, "key length over 250 ascii key:" + keys[i]);
						continue;
					}
				} catch (Exception e) {
					Log.error(MemCachedUtil.class, e);
					continue;
				}
			}
			
			list.add(keys[i]);
		}
		
		// When no key was dropped, getMultiArray returns values in key order directly; otherwise
		// the map result is reordered, e.g. keys [a, tooLong, b] give [va, null, vb].
		if (list.size() == keys.length) {
			return getMCC().getMultiArray(keys);
		} else {
			Map<String, Object> data = getMCC().getMulti(list.toArray(new String[list.size()]));
			if (data == null) {
				return null;
			}
			
			Object[] res = new Object[keys.length];
			for (int i = 0; i < keys.length; i++) {
				res[i] = data.get(keys[i]);
			}
			
			return res;
		}
	}
	
	public static <T> T getObject(String key, Class<T> clazz) {
		return deserialize(getMCC().get(key), clazz);
	}

	/**
	 * Returns null when the bulk lookup fails; otherwise an array of clazz with null for missing
	 * keys and for values deserialize could not convert.
	 */
	public static <T> T[] getMultiObject(String[] keys, Class<T> clazz) {
		Object[] objs = getMultiObject(keys);
		
		T[] rets = null;
		
		if (objs != null) {
			@SuppressWarnings("unchecked")
			T[] array = (T[]) Array.newInstance(clazz, objs.length);
			rets = array;

			for (int i = 0; i < objs.length; i++) {
				if (objs[i] != null)
					rets[i] = deserialize(objs[i], clazz);
			}
		}
		
		return rets;
	}
	
	@SuppressWarnings("unchecked")
	private static Object serialize(Object obj) {
		if (obj instanceof String) {
			return obj;
		} else if (obj instanceof Map) {
			return new JSONObject((Map<String, ?>)obj).toString();
		} else if (obj instanceof List<?>) {
			return new JSONArray((List<?>)obj).toString();
		} else if (obj instanceof BSONObject) {
			return ((BSONObject)obj).toBinary().array();
		} else if (obj instanceof BSONArray){
			return ((BSONArray)obj).toBinary().array();
		} else if (obj instanceof JSONObject || obj instanceof JSONArray) {
			return obj.toString();
		} else if (obj instanceof Object[]) {
			try {
				BSONWriter write = new BSONWriter();
				BSONValue bValue = write.arrayToBSON((Object[])obj);

				// The document is laid out as a length prefix, each element written with a null
				// name, then a closing zero byte, all in a buffer sized to the size bValue
				// reports.
				ByteBuffer buffer = ByteBuffer.allocate(bValue.getSize()).order(ByteOrder.LITTLE_ENDIAN);
				buffer.putInt(bValue.getSize());
				
				BSONValue[] bValues = (BSONValue[])bValue.getObject();
				for (BSONValue value : bValues) {
					write.write(buffer, null, value);
				}
				buffer.put((byte)0);
				buffer.flip();
				return buffer.array();
			} catch (Exception e) {
				Log.error(MemCachedUtil.class, e);
				return null;
			}
		} else if (obj instanceof byte[]) {
			return obj;
		} else {
			// Values whose class is in a java.* package, such as Integer or Date, go to the client
			// unchanged; other objects become JSON text built from the object.
			if (obj.getClass().getPackage().getName().startsWith("java")) {
				return obj;
			} else {
				return new JSONObject(obj).toString();
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private static <T> T deserialize(Object obj, Class<T> clazz) {
		try {
			if (obj == null) return null;
			
			if (obj instanceof String) {
				String name = clazz.getSimpleName();
				if ("String".equals(name)) {
					return (T) obj;
				} else if ("JSONObject".equals(name)) {
					return (T)new JSONObject(obj.toString());
				} else if ("JSONArray".equals(name)) {
					return (T)new JSONArray(obj.toString());
				} else if ("Map".equals(name)) {
					return (T)new JSONObject(obj.toString()).toMap();
				} else if ("List".equals(name)) {
					return (T)new JSONArray(obj.toString()).toList();
				} else {
					// Any other target class is built from the JSON text by JSONObjUtil.jsonToObj.
					return JSONObjUtil.jsonToObj(new JSONObject(obj.toString()), clazz);
				}
			} else if (obj instanceof byte[]) {
				String name = clazz.getSimpleName();
				if ("BSONObject".equals(name)) {
					ByteBuffer buffer = ByteBuffer.allocate(((byte[])obj).length).order(ByteOrder.LITTLE_ENDIAN).put((byte[])obj);
					buffer.flip();
					return (T)new BSONObject(buffer);
				} else if ("BSONArray".equals(name)) {
					ByteBuffer buffer = ByteBuffer.allocate(((byte[])obj).length).order(ByteOrder.LITTLE_ENDIAN).put((byte[])obj);
					buffer.flip();
					return (T)new BSONArray(buffer);
				} else if (name.endsWith("[]")) {
					// A byte[] target gets the raw byte[] unchanged. Other array types are decoded
					// from BSON with readList.
					if (name.equals("byte[]")) {
						return (T)obj;
					}
					ByteBuffer buffer = ByteBuffer.allocate(((byte[])obj).length).order(ByteOrder.LITTLE_ENDIAN).put((byte[])obj);
					buffer.flip();
					return (T)new BSONReader().readList(buffer).toArray();
				} else {
					// Byte arrays requested as any other type, and values neither String nor
					// byte[], are returned uncast apart from the generic cast.
					return (T)obj;
				}
			} else {
				return (T) obj;
			}
		} catch (Exception e) {
			Log.error(MemCachedUtil.class, e);
			return null;
		}
	}

	@Deprecated
	public void setMcc(MemCachedClient mcc) {
		if (Log.isWarnEnabled()) 
			Log.warn(MemCachedUtil.class, "Deprecated use setMcc replace setPoolName");
		else 
			System.out.println("### MemCachedUtil Deprecated use setMcc replace setPoolName");
		
		MemCachedUtil.mcc = mcc;
	}
	
	/**
	 * Unlike getMCC, builds the new client immediately, replacing any existing one for all
	 * callers.
	 */
	public void setPoolName(String poolName) {
		MemCachedUtil.poolName = poolName;
		
			SockIOPool pool = SockIOPool.getInstance(poolName);
			
			String[] servers = pool.getServers();
			if (servers == null) {
				Log.error(MemCachedUtil.class, " poolName " + poolName + " servers is null");
			} else {
				System.out.println(DateUtil.getNowTime() + " Init MemCachedClient poolName " + poolName + " servers:" + StringUtil.array2String(servers, ","));
			}
			
			mcc = new MemCachedClient(poolName);
	}
}
