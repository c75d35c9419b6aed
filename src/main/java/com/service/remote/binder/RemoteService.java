/*
 * Serves two argument-less queries, a name and an active flag, over Binder through a stub and
 * proxy pair. asInterface returns the in-process object when available and otherwise a proxy that
 * parcels each call. The proxy sends each call with a transaction code and reads back an exception
 * marker and the result. On the receiving side onTransact verifies the interface token, runs the
 * matching abstract method and writes the reply in the order the proxy reads it. A static default
 * implementation is used only when a transaction is not handled.
 */
package com.service.remote.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Transaction codes are 1 getName and 2 isActive, and proxy and stub must agree on them.
 */
public interface RemoteService
  extends IInterface
{
  public abstract String getName()
    throws RemoteException;
  
  public abstract boolean isActive()
    throws RemoteException;
  
  public static abstract class RemoteServiceStub
    extends Binder
    implements RemoteService
  {
    private static final String DESCRIPTOR = decode("", 81);
    
    public static RemoteService asInterface(IBinder paramIBinder)
    {
      // A null binder gives null, not a proxy.
      if (paramIBinder == null) {
        return null;
      }
      // A local object is returned directly when the implementation shares this process, avoiding
      // parceling.
      IInterface localInterface = paramIBinder.queryLocalInterface(decode("", 24));
      if (localInterface != null && localInterface instanceof RemoteService) {
        return (RemoteService) localInterface;
      }
      return new RemoteServiceProxy(paramIBinder);
    }

    // Turns character pairs into bytes, then undoes a chained XOR keyed by maxLen.
    private static String decode(String sEncoded, int maxLen) {
      try {
        int len = sEncoded.length() / 2;
        char[] sChar = sEncoded.toCharArray();
        byte[] bArr = new byte[len];
        for (int i = 0; i < len; i++) {
          bArr[i] = (byte) (("".indexOf(sChar[(i * 2)]) << 4) | "".indexOf(sChar[(i * 2 + 1)]));
        }
        // The fixed key bytes differ from the proxy's decode, so a string decodes correctly only
        // with the method it was prepared for.
        byte b = (byte) (maxLen ^ 0x28);
        bArr[0] = (byte) (bArr[0] ^ 0x34);
        byte pre = bArr[0];
        for (int index = 1; index < len; index++) {
          // Each result byte is chained on the previous decoded byte, so order matters.
          bArr[index] = (byte) (pre ^ bArr[index] ^ b);
          pre = bArr[index];
        }
        return new String(bArr, "");
      } catch (Exception e) {
        // Failures are printed and an empty string is returned instead of an exception.
        e.printStackTrace();
        return "";
      }
    }
    
    public static RemoteService getDefaultImpl()
    {
      return RemoteServiceProxy.sDefaultImpl;
    }
    
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
      throws RemoteException
    {
      // The descriptor is decoded on every incoming transaction before dispatch.
      String descrip = decode("", 30);
      switch (paramInt1)
      {
      case 1: 

        // enforceInterface throws if the caller's token differs from the descriptor.
        paramParcel1.enforceInterface(descrip);
        String str = getName();
        paramParcel2.writeNoException();
        paramParcel2.writeString(str);
        return true;
      case 2: 
        paramParcel1.enforceInterface(descrip);
        // The flag is sent as 1 or 0 and read by the proxy as non-zero or zero.
        paramInt1 = isActive() ? 1 : 0;
        paramParcel2.writeNoException();
        paramParcel2.writeInt(paramInt1);
        return true;
      // Binder's interface-descriptor query replies with the descriptor and skips token checking.
      case 1598968902: 
        paramParcel2.writeString(descrip);
        return true;
      }
      // Other codes go to Binder's default handling.
      return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
    }
    
    private static class RemoteServiceProxy
      implements RemoteService
    {
      /**
       * Shared fallback used only when transact reports the code was not handled.
       */
      public static RemoteService sDefaultImpl;
      private IBinder mRemote;
      
      RemoteServiceProxy(IBinder paramIBinder)
      {
        mRemote = paramIBinder;
      }
      
      // Turns character pairs into bytes, then undoes a chained XOR keyed by i4.
      private static String decode(String str, int i4) {
        try {
          int len = str.length() / 2;
          char[] chars = str.toCharArray();
          byte[] b = new byte[len];
          for (int i = 0; i < len; i++) {
            b[i] = (byte) (("".indexOf(chars[(i * 2)]) << 4) | "".indexOf(chars[(i * 2 + 1)]));
          }


          byte b2 = (byte) (i4 ^ 0x5B);
            b[0] = (byte) (b[0] ^ 0x51);
            byte b3 = b[0];
            for (int i5 = 1; i5 < len; i5++) {
              b[i5] = (byte) (b3 ^ b[i5] ^ b2);
              b3 = b[i5];
            }
            return new String(b, "");
        } catch (Exception e) {
          e.printStackTrace();
          return "";
        }
      }
      
      public IBinder asBinder()
      {
        return mRemote;
      }
      
      public boolean isActive()
        throws RemoteException
      {
        // Pooled Parcels are recycled in finally on every exit path.
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try
        {
          parcel1.writeInterfaceToken(decode("", 112));
          // Delegation happens only if transact returns false and a default implementation is set,
          // and otherwise the reply is read.
          if ((!mRemote.transact(2, parcel1, parcel2, 0)) && (RemoteService.RemoteServiceStub.getDefaultImpl() != null)) {
            return RemoteService.RemoteServiceStub.getDefaultImpl().isActive();
          }
          // readException rethrows a remote exception before any result is read.
          parcel2.readException();
          boolean bool = false;
          if (parcel2.readInt() != 0) {
            bool = true;
          }
          return bool;
        }
        finally
        {
          parcel2.recycle();
          parcel1.recycle();
        }
      }
      
      public String getName()
        throws RemoteException
      {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try
        {
          parcel1.writeInterfaceToken(decode("", 48));
          // Same flow as isActive with code 1, reading a string result.
          if ((!mRemote.transact(1, parcel1, parcel2, 0)) && (RemoteService.RemoteServiceStub.getDefaultImpl() != null)) {
            return RemoteService.RemoteServiceStub.getDefaultImpl().getName();
          }
          parcel2.readException();
          String str = parcel2.readString();
          return str;
        }
        finally
        {
          parcel2.recycle();
          parcel1.recycle();
        }
      }
    }
  }
}
