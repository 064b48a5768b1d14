/*
 * Serializable record of an application's name, last-modified time and length. Both getId and
 * toString return the name, so records with equal names identify and print alike.
 */
package pku.as.application;

import java.io.Serializable;

class AppInfo implements Serializable{
    String app_name;
    long   lastMod_time;
    long   length;

    public AppInfo( String p_name, long p_time, long p_len ){
        this.app_name   = p_name;
        this.lastMod_time = p_time;
        this.length     = p_len;
    }

    public String getId(){ return app_name; }
    public long lastModified(){ return lastMod_time; }
    public long length(){ return length; }

    public String toString(){
        return app_name;
    }
}
