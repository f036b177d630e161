/*
 * Keeps a static registry of HttpSession objects keyed by session id, shared by all callers; each
 * access is synchronized on the class because HashMap is not thread-safe.
 */
package com.lanvotro.common.web.session;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class SessionManager{
	
	private final static Map<String, HttpSession> MANAGED_SESSIONS = new HashMap<String, HttpSession>();;   
	
	public synchronized static int getTotalSession(){  
		return MANAGED_SESSIONS.size();  
	}  
      
	public synchronized static void addSession(HttpSession session) {  
		// A second session with an id already present replaces the earlier entry.
		MANAGED_SESSIONS.put(session.getId(), session);  
	}  
      
    /**
     * Synchronized like put and remove, so a read never runs during either.
     */
    public synchronized static HttpSession getSession(String sessionId) {  
        return MANAGED_SESSIONS.get(sessionId);  
    }  
      
    public synchronized static void removeSession(HttpSession session) {  
        // An id that was never added is ignored.
        MANAGED_SESSIONS.remove(session.getId());  
    }  
}
