/*
 * Keeps one FileHandler per name in a shared map, creates it on first request, and lets all cached
 * handlers be closed together.
 */
package com.quametix.logging;

import com.quametix.framework.env.Env;

import java.util.HashMap;
import java.util.Map;

public class FileHandlerUtil {
    
    static final Map<String, FileHandler> handlers = new HashMap<>();
    
    public static FileHandler createHandler(String name){
        synchronized (handlers) {
            // Returning the cached instance means repeated calls share one handler, and the lock
            // keeps the check and insert atomic across threads.
            FileHandler handler = handlers.get(name);
            if(handler != null)
                return handler;
            String dir = Env.prop("log.dir", Env.inst.BASE_DIR + "/tomcat/logs");
            handler = new FileHandler(dir, name+".", ".txt");
            handlers.put(name, handler);
            return handler;
        }
    }
    
    public static void closeAll(){
        synchronized (handlers) {
            // Closed handlers stay in the map, so a later createHandler for the same name returns
            // the closed instance.
            for(FileHandler handler : handlers.values())
                handler.close();
        }
    }
}
