package com.obnorel.chere.service.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.obnorel.chere.service.Channel;
import com.obnorel.chere.service.Device;
import com.obnorel.chere.service.DeviceGroup;
import com.obnorel.chere.service.RecordFile;

import java.util.List;

/**
 * Binder interface for the device service. The descriptor string and the numeric transaction codes
 * shared by Stub and Proxy form the wire contract. Both sides must change together, or a call
 * lands on the wrong method or reads arguments in the wrong layout.
 */
public interface DeviceManager extends IInterface
{
  void addDevice(Device paramDevice)
    throws RemoteException;

  void updateDevice(Device paramDevice)
    throws RemoteException;

  void disconnect()
    throws RemoteException;

  List<DeviceGroup> reloadImages()
    throws RemoteException;

  Device getDevice(int paramInt)
    throws RemoteException;

  List<RecordFile> getRecords()
    throws RemoteException;

  RecordFile getRecord(int paramInt)
      throws RemoteException;

  List<RecordFile> reloadRecords()
      throws RemoteException;

  List<Device> getDevices()
    throws RemoteException;

  List<DeviceGroup> getImages()
    throws RemoteException;

  List<Channel> getChannels(int paramInt)
    throws RemoteException;

  void deleteImage(int paramInt)
    throws RemoteException;

  void deleteDevice(int paramInt)
    throws RemoteException;

  void deleteRecord(int paramInt)
    throws RemoteException;

  void addImage(Device paramDevice, String paramString)
    throws RemoteException;

  void addRecord(Device paramDevice, String paramString1, String paramString2)
    throws RemoteException;

  /**
   * Service side: subclass and implement the methods. onTransact unpacks each incoming call by
   * code and writes the reply.
   */
  abstract class Stub extends Binder
    implements DeviceManager
  {
    public Stub()
    {
        // Registers this object under the descriptor, so asInterface in the same process can hand
        // it back directly.
        attachInterface(this, "com.obnorel.chere.service.aidl.IDeviceManager");
    }

    /**
     * Returns null for a null binder. If the binder lives in this process and implements
     * DeviceManager, returns that object itself with no parceling. Otherwise returns a Proxy that
     * routes every call through transact.
     */
    public static DeviceManager asInterface(IBinder paramIBinder)
    {
      IInterface i;
      if (paramIBinder == null)
    	  i=null;
      else {
        i = paramIBinder.queryLocalInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        // A local interface that is not a DeviceManager is not used; the binder is wrapped in a
        // Proxy instead.
        if (i == null || !(i instanceof DeviceManager))
        {
          i = new Proxy(paramIBinder);
        }
      }

      return (DeviceManager) i;
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2) throws RemoteException
    {
      boolean i;
      switch (paramInt1)
      {
      default:
        i= super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        break;
      // This is IBinder.INTERFACE_TRANSACTION. The reply carries only the descriptor, so callers
      // can check which interface they reached.
      case 1598968902:
        paramParcel2.writeString("com.obnorel.chere.service.aidl.IDeviceManager");
        i= true;
        break;
      case 1:
        // Throws SecurityException if the parcel's interface token differs from the descriptor,
        // before any argument is read.
        paramParcel1.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        List localList2 = getDevices();
        // writeNoException must precede the payload, because the Proxy calls readException before
        // reading any result.
        paramParcel2.writeNoException();
        paramParcel2.writeTypedList(localList2);
        i= true;
        break;
      case 2:
        paramParcel1.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        List localList1 = getChannels(paramParcel1.readInt());
        paramParcel2.writeNoException();
        paramParcel2.writeTypedList(localList1);
        i= true;
        break;
      case 3:
      {
        paramParcel1.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        // A leading int marks presence: 0 means the caller passed null; any other value means a
        // Device follows. The Proxy writes 1 or 0.
        Device localDevice12 = paramParcel1.readInt() != 0 ? (Device)Device.CREATOR.createFromParcel(paramParcel1) : null;
        addDevice(localDevice12);
        paramParcel2.writeNoException();
        i= true;
        break;
      }
      case 4:
      {
        paramParcel1.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        Device localDevice11 = paramParcel1.readInt() != 0 ? (Device)Device.CREATOR.createFromParcel(paramParcel1) : null;
        updateDevice(localDevice11);
        paramParcel2.writeNoException();
        i= true;
        break;
      }
      case 5:
        paramParcel1.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        deleteDevice(paramParcel1.readInt());
        paramParcel2.writeNoException();
        i= true;
        break;
      case 6:
        paramParcel1.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        RecordFile localIDetailFile2 = getRecord(paramParcel1.readInt());
        paramParcel2.writeNoException();
        if (localIDetailFile2 != null) {
          paramParcel2.writeInt(1);
          // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, marking the object as a return value. The
          // Proxy writes arguments with 0.
          localIDetailFile2.writeToParcel(paramParcel2, 1);
        }
        else {
            paramParcel2.writeInt(0);
            
        }
        i= true;
        break;
      case 7:
        paramParcel1.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        Device localDevice10 = getDevice(paramParcel1.readInt());
        paramParcel2.writeNoException();
        if (localDevice10 != null) {
          paramParcel2.writeInt(1);
          localDevice10.writeToParcel(paramParcel2, 1);
        }
        else {
            paramParcel2.writeInt(0);
            
        }
        i= true;
        break;
      case 8:
        paramParcel1.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        List localList5 = getImages();
        paramParcel2.writeNoException();
        paramParcel2.writeTypedList(localList5);
        i= true;
        break;
      case 9:
      {
        paramParcel1.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        Device localDevice9 = paramParcel1.readInt() != 0 ? (Device)Device.CREATOR.createFromParcel(paramParcel1) : null;
        // Arguments are read in the order the Proxy wrote them: presence flag, Device, then the
        // alias string.
        addImage(localDevice9, paramParcel1.readString());
        paramParcel2.writeNoException();
        i= true;
        break;
      }
      case 10:
        paramParcel1.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        deleteImage(paramParcel1.readInt());
        paramParcel2.writeNoException();
        i= true;
        break;
      case 11:
        paramParcel1.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        List localList4 = reloadImages();
        paramParcel2.writeNoException();
        paramParcel2.writeTypedList(localList4);
        i= true;
        break;
      case 12:
        paramParcel1.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        List localList3 = reloadRecords();
        paramParcel2.writeNoException();
        paramParcel2.writeTypedList(localList3);
        i= true;
        break;

      case 13:
        paramParcel1.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        List localList = getRecords();
        paramParcel2.writeNoException();
        paramParcel2.writeTypedList(localList);
        i= true;
        break;
      case 14:
      {
        paramParcel1.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        Device localDevice1 = paramParcel1.readInt() != 0 ? (Device)Device.CREATOR.createFromParcel(paramParcel1) : null;
        // The two strings are read in the order Proxy.updateDevice writes them. Swapping either
        // side silently swaps their meaning.
        addRecord(localDevice1, paramParcel1.readString(), paramParcel1.readString());
        paramParcel2.writeNoException();
        i= true;
        break;
      }
      case 15:
        paramParcel1.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        deleteRecord(paramParcel1.readInt());
        paramParcel2.writeNoException();
        i= true;
        break;
      // Last case and it has no break; add one if another case is placed after it, or control
      // falls through.
      case 16:
        paramParcel1.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        disconnect();
        paramParcel2.writeNoException();
        i= true;
      }
      
      // Unknown codes go to Binder.onTransact, which handles the standard system transactions and
      // returns false for the rest.
      return i;
    }

    /**
     * Client side, used when the service is in another process. Each method writes the descriptor
     * token first and blocks in transact until the reply arrives. It then rethrows any exception
     * the service reported before reading results.
     */
    private static class Proxy
      implements DeviceManager
    {
      private IBinder remote;

      Proxy(IBinder paramIBinder)
      {
        this.remote = paramIBinder;
      }

      public void addDevice(Device paramDevice)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        // Both parcels are recycled in finally, so they go back to the pool even when transact or
        // readException throws. They must not be touched after the method returns.
        try {
        	localParcel1.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
        	if (paramDevice != null) {
        		// Pairs with the presence check in onTransact case 3; a null Device travels as a
        		// single 0.
        		localParcel1.writeInt(1);
        		paramDevice.writeToParcel(localParcel1, 0);
          }
          else {
        	  localParcel1.writeInt(0);
          }
          // Code 3 must stay equal to case 3 in onTransact; every Proxy method pairs with exactly
          // one case there.
          this.remote.transact(3, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally {
        	localParcel2.recycle();
        	localParcel1.recycle();
        }
      }

      public IBinder asBinder()
      {
        return this.remote;
      }

      public void updateDevice(Device paramDevice)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try {
        	localParcel1.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
        	if (paramDevice != null) {
        		localParcel1.writeInt(1);
        		paramDevice.writeToParcel(localParcel1, 0);
          }
          else {
  		    localParcel1.writeInt(0);
          }
          this.remote.transact(4, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      public void disconnect()
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try {

          localParcel1.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
          this.remote.transact(16, localParcel1, localParcel2, 0);
          localParcel2.readException();

        }
        finally {
          localParcel2.recycle();
          localParcel1.recycle();
        }

      }

      public List<DeviceGroup> reloadImages()
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try {

          localParcel1.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
          this.remote.transact(11, localParcel1, localParcel2, 0);
          localParcel2.readException();
          // Gives null if the service side wrote a null list, since writeTypedList(null) writes a
          // length of -1.
          List localList = localParcel2.createTypedArrayList(DeviceGroup.CREATOR);
          return localList;
        }
        finally {
          localParcel2.recycle();
          localParcel1.recycle();
        }

      }

      public Device getDevice(int paramInt)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try {


          localParcel1.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
          localParcel1.writeInt(paramInt);
          this.remote.transact(7, localParcel1, localParcel2, 0);
          localParcel2.readException();
          // A zero flag means the service returned null, and execution reaches the final return
          // null. Otherwise the Device is fully built from the reply before finally recycles it.
          if (localParcel2.readInt() != 0)
        	  return  (Device)Device.CREATOR.createFromParcel(localParcel2);
        }
        finally {

          localParcel2.recycle();
          localParcel1.recycle();
        }
        return null;
      }

      public List<RecordFile> getRecords()
        throws RemoteException
      {
          Parcel localParcel1 = Parcel.obtain();
          Parcel localParcel2 = Parcel.obtain();
          try {


            localParcel1.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
            this.remote.transact(13, localParcel1, localParcel2, 0);
            localParcel2.readException();
            List localList = localParcel2.createTypedArrayList(RecordFile.CREATOR);

            return localList;
          }
          finally {

            localParcel2.recycle();
            localParcel1.recycle();
          }

      }
      
      public RecordFile getRecord(int channelIndex)
          throws RemoteException
        {
            Parcel localParcel1 = Parcel.obtain();
            Parcel localParcel2 = Parcel.obtain();
            try {
              localParcel1.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
              localParcel1.writeInt(channelIndex);
              this.remote.transact(6, localParcel1, localParcel2, 0);
              localParcel2.readException();
              // Same null handling as getDevice: flag 0 yields null, and the RecordFile is read
              // out before the reply is recycled.
              if (localParcel2.readInt() != 0)
            	  return (RecordFile)RecordFile.CREATOR.createFromParcel(localParcel2);
            }
            finally {
              localParcel2.recycle();
              localParcel1.recycle();
            }
            return null;
        }

      public List<RecordFile> reloadRecords()
          throws RemoteException
        {
          Parcel localParcel1 = Parcel.obtain();
          Parcel localParcel2 = Parcel.obtain();
          try {
            localParcel1.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
            this.remote.transact(12, localParcel1, localParcel2, 0);
            localParcel2.readException();
            List localList = localParcel2.createTypedArrayList(RecordFile.CREATOR);

            return localList;
          }
          finally {
            localParcel2.recycle();
            localParcel1.recycle();
          }
          
      }

      public List<Device> getDevices()
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try {


          localParcel1.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
          this.remote.transact(1, localParcel1, localParcel2, 0);
          localParcel2.readException();
          List localList = localParcel2.createTypedArrayList(Device.CREATOR);

          return localList;
        }
        finally {

          localParcel2.recycle();
          localParcel1.recycle();
        }

      }

      public List<DeviceGroup> getImages()
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try {


          localParcel1.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
          this.remote.transact(8, localParcel1, localParcel2, 0);
          localParcel2.readException();
          List localList = localParcel2.createTypedArrayList(DeviceGroup.CREATOR);

          return localList;
        }
        finally {

          localParcel2.recycle();
          localParcel1.recycle();
        }

      }

      public List<Channel> getChannels(int paramInt) throws RemoteException
      {
    	Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try {


          localParcel1.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
          localParcel1.writeInt(paramInt);
          this.remote.transact(2, localParcel1, localParcel2, 0);
          localParcel2.readException();
    	  // The int goes out unchanged as the only argument. The reply is decoded as Channel
    	  // objects, matching writeTypedList in case 2.
    	  List<Channel> localList=localParcel2.createTypedArrayList(Channel.CREATOR);
    	  return localList;
    	  }
        finally {

        	localParcel2.recycle();
        	localParcel1.recycle();
        }

      }

      public void deleteImage(int paramInt)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try {


          localParcel1.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
          localParcel1.writeInt(paramInt);
          this.remote.transact(10, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally {

          localParcel2.recycle();
          localParcel1.recycle();
        }

      }

      public void deleteDevice(int paramInt) throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try {


          localParcel1.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
          localParcel1.writeInt(paramInt);
          this.remote.transact(5, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally {

          localParcel2.recycle();
          localParcel1.recycle();
        }

      }

      public void deleteRecord(int paramInt)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try {


          localParcel1.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
          localParcel1.writeInt(paramInt);
          this.remote.transact(15, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally {

          localParcel2.recycle();
          localParcel1.recycle();
        }

      }

      public void addImage(Device paramDevice, String paramString)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try {


          localParcel1.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
          if (paramDevice != null) {
        	  localParcel1.writeInt(1);
        	  paramDevice.writeToParcel(localParcel1, 0);
          }
          else {
        	  localParcel1.writeInt(0);
          }
          // Written after the Device so the order matches the reads in onTransact case 9.
          localParcel1.writeString(paramString);
          this.remote.transact(9, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally {

          localParcel2.recycle();
          localParcel1.recycle();
        }

      }

      public void addRecord(Device paramDevice, String paramString1, String paramString2)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try {


          localParcel1.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
          if (paramDevice != null) {
        	  localParcel1.writeInt(1);
        	  paramDevice.writeToParcel(localParcel1, 0);
          }
          else {
        	  localParcel1.writeInt(0);
          }
          // paramString1 must precede paramString2 to match the read order in case 14.
          localParcel1.writeString(paramString1);
          localParcel1.writeString(paramString2);
          this.remote.transact(14, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally {

          localParcel2.recycle();
          localParcel1.recycle();
        }

      }
    }
  }
}
