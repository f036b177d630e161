package com.lanvotro.common.web.session;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class SessionManager{
	
	/**
	 * Keyed by session id; a duplicate id replaces the earlier session.
	 */
	private final static Map<String, HttpSession> MANAGED_SESSIONS = new HashMap<String, HttpSession>();;   
	
	public static int getTotalSession(){  
		// Unsynchronized read.
		return MANAGED_SESSIONS.size();  
	}  
      
	public synchronized static void addSession(HttpSession session) {  
		MANAGED_SESSIONS.put(session.getId(), session);  
	}  
      
    /**
     * Not synchronized, so this read can run during a put or remove.
     */
    public static HttpSession getSession(String sessionId) {  
        return MANAGED_SESSIONS.get(sessionId);  
    }  
      
    public synchronized static void removeSession(HttpSession session) {  
        MANAGED_SESSIONS.remove(session.getId());  
    }  
}
