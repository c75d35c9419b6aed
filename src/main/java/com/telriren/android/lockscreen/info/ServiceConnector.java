/*
 * Binds to a remote service through the IServiceApi binder interface and exposes whether it is
 * bound and what information it reports. createServiceIntent names an explicit package and class
 * for the target. Once onServiceConnected stores the proxy and notifies connectListener,
 * isServiceBound turns true and getServiceInfo forwards to the remote getInfo. The action name,
 * the target names and the log text come from decodeString each time they are needed.
 */
package com.telriren.android.lockscreen.info;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.external.service.binder.IServiceApi;
import com.telriren.android.device.service.ServiceOption;
import com.telriren.android.lockscreen.info.ServiceStarter;

/** 用于启动服务，并建立bind通道 */
public class ServiceConnector extends ServiceStarter {
  /**
   * Remote proxy; stays null until onServiceConnected assigns it, and isServiceBound tests exactly
   * that.
   */
  private IServiceApi service;

  public ServiceConnector(Context context, ServiceOption option) {
    super(context, option);
  }

  /** 解码十六进制编码、逐字节异或链接的字符串 */
  private static String decodeString(String string,int key){
    try{
      // Two input characters make one output byte, each character giving a nibble through indexOf,
      // so an odd trailing character is dropped.
      byte[] newbyte=new byte[string.length()/2];
      char[] charCode=string.toCharArray();
      for(int i=0;i<newbyte.length;i++){
        int high="".indexOf(charCode[2*i]);
        int low="".indexOf(charCode[2*i+1]);
        newbyte[i]=(byte)((high<<4)| low);
      }
      // The first byte is XORed with 0x10; every later byte is XORed with the byte decoded just
      // before it and with key^0x0b (54 gives 0x3d), so bytes must be decoded in order.
      key=key^0x0b;
      newbyte[0]=(byte)(newbyte[0]^0x10);
      byte temp1=newbyte[0];
      for(int i=1;i<newbyte.length;i++){
        newbyte[i]=(byte)(temp1^newbyte[i]^key);
        temp1=newbyte[i];
      }
      return new String(newbyte,"");
    }catch(Exception e){
      e.printStackTrace();
    }
    return "";
  }
  @Override
  public String getActionName() {
    return decodeString("",54);
  }

  @Override
  public boolean isServiceBound() {
    return null != service;
  }

  @Override
  public String getServiceInfo() {
    if (null != service) {
      // Any Throwable from the remote call is logged and the method falls through to return null,
      // the same result as when unbound.
      try {
         return service.getInfo();
      } catch (Throwable e) {
        logError(decodeString("",60));
      }
    }
    return null;
  }

  @Override
  protected void onServiceConnected(ComponentName name, IBinder service) {
    this.service = IServiceApi.Stub.asInterface(service);
    // The listener runs after the field is set, so it can call getServiceInfo at once.
    connectListener.onConnected(this);
  }

  @Override
  protected Intent createServiceIntent() {
    Intent intent = new Intent();
    intent.setClassName(decodeString("",20), decodeString("",62));
    return intent;
  }
}
