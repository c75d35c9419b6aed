/*
 * Serves five argument-less queries (readiness, title, subtitle, description, version) across a
 * Binder connection. Callers turn an IBinder into a RemoteInfo through asInterface. When the
 * binder lives in the same process it returns the local object; otherwise it wraps the binder in a
 * proxy. Each proxy call writes an interface token, sends a numbered transaction, and reads back
 * an exception marker and then the result. The stub's onTransact maps the same numbers to the
 * abstract methods on the receiving side, and writes replies in the order the proxy reads them. A
 * static default implementation is consulted only when a transaction reports it was not handled.
 */
package com.info.remote.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Transaction codes shared by proxy and stub are 1 isReady, 2 getTitle, 3 getSubtitle, 4
 * getDescription and 5 getVersion, and both sides must keep the same numbers.
 */
public interface RemoteInfo
  extends IInterface
{
  public abstract String getDescription()
    throws RemoteException;
  
  public abstract String getSubtitle()
    throws RemoteException;
  
  public abstract String getTitle()
    throws RemoteException;
  
  public abstract String getVersion()
    throws RemoteException;
  
  public abstract boolean isReady()
    throws RemoteException;
  
  /**
   * The implementing side subclasses this, and Binder delivers incoming calls to onTransact, which
   * runs the subclass's methods.
   */
  public static abstract class RemoteInfoStub
    extends Binder
    implements RemoteInfo
  {
    private static final String DESCRIPTOR = decode("", 55);
    
    /**
     * Returns the proxy's shared static fallback, which may be null, and the proxy methods check
     * it for null before use.
     */
    public static RemoteInfo getDefaultImpl()
    {
      return RemoteInfoProxy.sDefaultImpl;
    }
    
    public static RemoteInfo asInterface(IBinder paramIBinder)
    {
      // A null binder yields null rather than a proxy, so callers must handle a missing
      // connection.
      if (paramIBinder == null) {
        return null;
      }
      // queryLocalInterface returns the attached object when caller and implementation share a
      // process, which lets calls skip parceling.
      IInterface localInterface = paramIBinder.queryLocalInterface(decode("", 11));
      if (localInterface != null && localInterface instanceof RemoteInfo) {
        return (RemoteInfo) localInterface;
      }
      // In the remote case every call on the returned proxy crosses the Binder boundary.
      return new RemoteInfoProxy(paramIBinder);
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


        // Stored bytes 0x10, 0x20 with i4 55 give a key of 0x37^0x76=0x41, a first byte of
        // 0x10^0x28=0x38, and a second byte of 0x38^0x20^0x41=0x59.
        byte b2 = (byte) (i4 ^ 0x76);
          b[0] = (byte) (b[0] ^ 0x28);
          byte b3 = b[0];
          for (int i5 = 1; i5 < len; i5++) {
            // Each byte depends on the previous decoded byte, so decoding must run left to right,
            // and changing one stored byte alters every later one.
            b[i5] = (byte) (b3 ^ b[i5] ^ b2);
            b3 = b[i5];
          }
          return new String(b, "");
      } catch (Exception e) {
        e.printStackTrace();
        return "";
      }
    }
    
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
      throws RemoteException
    {
      String descrip = decode("", 17);
      String str;
      switch (paramInt1)
      {
      case 1: 
        // enforceInterface compares the caller's interface token with the descriptor and throws on
        // mismatch, rejecting parcels meant for another interface.
        paramParcel1.enforceInterface(descrip);
        // Booleans travel as an int, 1 for true and 0 for false.
        paramInt1 = isReady() ? 1 : 0;
        // writeNoException must precede the result because the proxy calls readException before
        // reading the value.
        paramParcel2.writeNoException();
        paramParcel2.writeInt(paramInt1);
        return true;
      case 2: 
        paramParcel1.enforceInterface(descrip);
        str = getTitle();
        paramParcel2.writeNoException();
        paramParcel2.writeString(str);
        return true;
      case 3: 
        paramParcel1.enforceInterface(descrip);
        str = getSubtitle();
        paramParcel2.writeNoException();
        paramParcel2.writeString(str);
        return true;
      case 4: 
        paramParcel1.enforceInterface(descrip);
        str = getDescription();
        paramParcel2.writeNoException();
        paramParcel2.writeString(str);
        return true;
      case 5: 
        paramParcel1.enforceInterface(descrip);
        str = getVersion();
        paramParcel2.writeNoException();
        paramParcel2.writeString(str);
        return true;
      // 1598968902 is Binder's interface-descriptor query, and it is answered without
      // enforceInterface.
      case 1598968902: 
        paramParcel2.writeString(descrip);
        return true;
      }
      // Unrecognized codes fall through to Binder's own handling.
      return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
    }
    
    private static class RemoteInfoProxy
      implements RemoteInfo
    {
      /**
       * Shared by every proxy and used only when transact returns false.
       */
      public static RemoteInfo sDefaultImpl;
      private IBinder mRemote;
      
      RemoteInfoProxy(IBinder paramIBinder)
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


          byte b2 = (byte) (i4 ^ 0x5C);
            b[0] = (byte) (b[0] ^ 0x24);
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
      
      public String getDescription()
        throws RemoteException
      {
        // Both Parcels come from a pool and go back in the finally block, on normal return, on the
        // fallback return and on exceptions.
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try
        {
          // This token must match the descriptor the stub enforces, or the stub rejects the call.
          parcel1.writeInterfaceToken(decode("", 9));
          // transact returns false when the remote side did not handle code 4, and only then, with
          // a default implementation set, is the call delegated.
          if ((!mRemote.transact(4, parcel1, parcel2, 0)) && (RemoteInfo.RemoteInfoStub.getDefaultImpl() != null)) {
            return RemoteInfo.RemoteInfoStub.getDefaultImpl().getDescription();
          }
          // readException rethrows an exception written by the remote side, and on success it
          // consumes the marker from writeNoException.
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
      
      public String getSubtitle()
        throws RemoteException
      {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try
        {
          parcel1.writeInterfaceToken(decode("", 7));
          // Same flow as getDescription, with transaction code 3.
          if ((!mRemote.transact(3, parcel1, parcel2, 0)) && (RemoteInfo.RemoteInfoStub.getDefaultImpl() != null)) {
            return RemoteInfo.RemoteInfoStub.getDefaultImpl().getSubtitle();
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
      
      public String getTitle()
        throws RemoteException
      {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try
        {
          parcel1.writeInterfaceToken(decode("", 2));
          // Same flow, with transaction code 2.
          if ((!mRemote.transact(2, parcel1, parcel2, 0)) && (RemoteInfo.RemoteInfoStub.getDefaultImpl() != null)) {
            return RemoteInfo.RemoteInfoStub.getDefaultImpl().getTitle();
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
      
      public String getVersion()
        throws RemoteException
      {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try
        {
          parcel1.writeInterfaceToken(decode("", 28));
          // Same flow, with transaction code 5.
          if ((!mRemote.transact(5, parcel1, parcel2, 0)) && (RemoteInfo.RemoteInfoStub.getDefaultImpl() != null)) {
            return RemoteInfo.RemoteInfoStub.getDefaultImpl().getVersion();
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
      
      public boolean isReady()
        throws RemoteException
      {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try
        {
          parcel1.writeInterfaceToken(decode("", 93));
          // Same flow, with transaction code 1.
          if ((!mRemote.transact(1, parcel1, parcel2, 0)) && (RemoteInfo.RemoteInfoStub.getDefaultImpl() != null)) {
            return RemoteInfo.RemoteInfoStub.getDefaultImpl().isReady();
          }
          parcel2.readException();
          boolean bool = false;
          // Any non-zero int counts as true, which covers the 1 the stub writes.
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
    }
  }
}
