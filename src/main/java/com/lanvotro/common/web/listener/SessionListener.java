/*
 * Mirrors container session creation and destruction into SessionManager's registry, keyed by
 * session id.
 */
package com.lanvotro.common.web.listener;

import com.lanvotro.common.web.session.SessionManager;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class SessionListener implements HttpSessionListener{
	
	public void sessionCreated(HttpSessionEvent event) {  
        SessionManager.addSession(event.getSession());  
	}
	
	public void sessionDestroyed(HttpSessionEvent event) {  
        // Removes by the session's id, so the id must still be readable here.
        SessionManager.removeSession(event.getSession());  
    } 

}
