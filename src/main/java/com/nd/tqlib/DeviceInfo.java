/*
 * Builds a JSON fragment with no outer braces, holding three string fields: hardware name under
 * "hard", Build.ID under "mode", and the secure ANDROID_ID under "anid". Both Build lookups fall
 * back to an empty string if reading them throws.
 */
package com.nd.tqlib;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceInfo {
    private String getAndroidID(Context context){
        return Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    //获取硬件名称
    private String GetHardward(){
        String hw="";
        try {
            hw=Build.HARDWARE;
        }catch (Exception e){
            hw="";
        }
        return  hw;
    }
    private String GetModel(){
        String id="";
        try {
            id=Build.ID;
        }catch (Exception e){
            id="";
        }
        return id;
    }
    public String GetDeviceInfo(Context context){
        String androidid=getAndroidID(context);
        return "\"hard\":\""+GetHardward()+"\",\"mode\":\""+GetModel()+"\",\"anid\":\""+androidid+"\"";
    }
}
