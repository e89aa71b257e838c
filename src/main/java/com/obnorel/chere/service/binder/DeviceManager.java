/*
 * Defines a Binder remote interface for managing devices, image groups, record files and channels,
 * in the standard AIDL shape. Stub is the service-side base: its onTransact reads each numbered
 * request from a Parcel, calls the matching abstract method, and writes a status and result into
 * the reply. Proxy is the client side: each method packs the interface token and arguments, calls
 * transact with the same code, then reads the status and result back. asInterface picks between
 * the two. The descriptor string and the code and argument order of each method are a contract
 * that both sides must keep in step.
 */
package com.obnorel.chere.service.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.obnorel.chere.service.Channel;
import com.obnorel.chere.service.Device;
import com.obnorel.chere.service.DeviceGroup;
import com.obnorel.chere.service.RecordFile;

import java.util.List;

public interface DeviceManager extends IInterface
{
  /**
   * Each method travels under a fixed code shared by Proxy and onTransact: getDevices 1,
   * getChannels 2, addDevice 3, updateDevice 4, deleteDevice 5, getRecord 6, getDevice 7,
   * getImages 8, addImage 9, deleteImage 10, reloadImages 11, reloadRecords 12, getRecords 13,
   * addRecord 14, deleteRecord 15, disconnect 16; renumbering one side alone sends calls to the
   * wrong method.
   */
  void addDevice(Device device)
    throws RemoteException;

  void updateDevice(Device device)
    throws RemoteException;

  void disconnect()
    throws RemoteException;

  List<DeviceGroup> reloadImages()
    throws RemoteException;

  Device getDevice(int id)
    throws RemoteException;

  List<RecordFile> getRecords()
    throws RemoteException;

  RecordFile getRecord(int id)
      throws RemoteException;

  List<RecordFile> reloadRecords()
      throws RemoteException;

  List<Device> getDevices()
    throws RemoteException;

  List<DeviceGroup> getImages()
    throws RemoteException;

  List<Channel> getChannels(int deviceId)
    throws RemoteException;

  void deleteImage(int id)
    throws RemoteException;

  void deleteDevice(int position)
    throws RemoteException;

  void deleteRecord(int id)
    throws RemoteException;

  void addImage(Device device, String imagePath)
    throws RemoteException;

  void addRecord(Device device, String imagePath, String thumbPath)
    throws RemoteException;

  /**
   * Service implementations extend this class and supply the interface methods; the Stub object
   * itself is the Binder handed to clients.
   */
  abstract class Stub extends Binder
    implements DeviceManager
  {
    public Stub()
    {
        // Registering the descriptor lets queryLocalInterface hand this object back in the same
        // process; it must equal the token checked in onTransact and written by Proxy.
        attachInterface(this, "com.obnorel.chere.service.aidl.IDeviceManager");
    }

    /**
     * Returns null for a null binder, the Stub itself when the binder lives in this process, and
     * otherwise a Proxy that marshals every call; for example, a binder from another process has
     * no local interface, so it gets wrapped.
     */
    public static DeviceManager asInterface(IBinder binder)
    {
      IInterface iInterface;
      if (binder == null)
    	  iInterface=null;
      else {
        iInterface = binder.queryLocalInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        // A local interface under this descriptor that is not a DeviceManager is also wrapped in a
        // Proxy rather than cast.
        if (iInterface == null || !(iInterface instanceof DeviceManager))
        {
          iInterface = new Proxy(binder);
        }
      }

      return (DeviceManager) iInterface;
    }

    /**
     * A Stub is its own binder, unlike Proxy, which returns the remote one.
     */
    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Returns true for the codes handled here. Each case checks the token, reads arguments in the
     * exact order Proxy wrote them, calls the implementation, then writes writeNoException before
     * any result, because Proxy reads the status first.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      boolean handled;
      switch (code)
      {
      default:
        // Codes not listed here go to Binder's own handling, which reports them as unhandled apart
        // from the system's built-in transactions.
        handled= super.onTransact(code, data, reply, flags);
        break;
      // The reply carries only the descriptor, so callers can check which interface they reached.
      case INTERFACE_TRANSACTION:
        reply.writeString("com.obnorel.chere.service.aidl.IDeviceManager");
        handled= true;
        break;
      case 1:
        // Throws SecurityException when the caller's token does not match this descriptor, so a
        // parcel meant for another interface is never read as arguments.
        data.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        List devices = getDevices();
        reply.writeNoException();
        // writeTypedList writes the element count and then each element; a null list is written as
        // -1 and comes back as null from createTypedArrayList.
        reply.writeTypedList(devices);
        handled= true;
        break;
      case 2:
        data.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        List channels = getChannels(data.readInt());
        reply.writeNoException();
        reply.writeTypedList(channels);
        handled= true;
        break;
      case 3:
      {
        data.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        // A leading int marks a nullable Parcelable: 0 means null and no object bytes follow; any
        // other value means a Device follows.
        Device device = data.readInt() != 0 ? Device.CREATOR.createFromParcel(data) : null;
        addDevice(device);
        reply.writeNoException();
        handled= true;
        break;
      }
      case 4:
      {
        data.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        Device device = data.readInt() != 0 ? Device.CREATOR.createFromParcel(data) : null;
        updateDevice(device);
        reply.writeNoException();
        handled= true;
        break;
      }
      case 5:
        data.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        // The single int read here is whatever Proxy.deleteDevice wrote and is passed on
        // unchanged.
        deleteDevice(data.readInt());
        reply.writeNoException();
        handled= true;
        break;
      case 6:
        data.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        RecordFile record = getRecord(data.readInt());
        reply.writeNoException();
        // The 1/0 marker mirrors the argument encoding so Proxy can tell a null result from an
        // empty object.
        if (record != null) {
          reply.writeInt(1);
          // The flag marks the object as a return value; the Proxy writes arguments with 0.
          record.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        }
        else {
            reply.writeInt(0);
            
        }
        handled= true;
        break;
      case 7:
        data.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        Device result = getDevice(data.readInt());
        reply.writeNoException();
        if (result != null) {
          reply.writeInt(1);
          result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        }
        else {
            reply.writeInt(0);
            
        }
        handled= true;
        break;
      case 8:
        data.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        List images = getImages();
        reply.writeNoException();
        reply.writeTypedList(images);
        handled= true;
        break;
      case 9:
      {
        data.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        Device device = data.readInt() != 0 ? Device.CREATOR.createFromParcel(data) : null;
        // Reads the Device marker and body first, then the path string, matching the write order
        // in Proxy.addImage.
        addImage(device, data.readString());
        reply.writeNoException();
        handled= true;
        break;
      }
      case 10:
        data.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        deleteImage(data.readInt());
        reply.writeNoException();
        handled= true;
        break;
      case 11:
        data.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        List allImages = reloadImages();
        reply.writeNoException();
        reply.writeTypedList(allImages);
        handled= true;
        break;
      case 12:
        data.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        List allRecords = reloadRecords();
        reply.writeNoException();
        reply.writeTypedList(allRecords);
        handled= true;
        break;

      case 13:
        data.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        List records = getRecords();
        reply.writeNoException();
        reply.writeTypedList(records);
        handled= true;
        break;
      case 14:
      {
        data.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        Device device = data.readInt() != 0 ? Device.CREATOR.createFromParcel(data) : null;
        // Reads two strings after the Device, in the order Proxy.addRecord writes them: imagePath
        // first, then thumbPath.
        addRecord(device, data.readString(), data.readString());
        reply.writeNoException();
        handled= true;
        break;
      }
      case 15:
        data.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        deleteRecord(data.readInt());
        reply.writeNoException();
        handled= true;
        break;
      case 16:
        data.enforceInterface("com.obnorel.chere.service.aidl.IDeviceManager");
        disconnect();
        reply.writeNoException();
        // The last case needs no break because nothing follows it in the switch.
        handled= true;
      }
      
      return handled;
    }

    /**
     * Client-side marshaller used when the service is in another process. Each method obtains a
     * data and a reply Parcel, writes the token and arguments, makes a blocking transact call,
     * rethrows any remote exception through readException, reads the result, and recycles both
     * parcels in finally, even when an exception is thrown.
     */
    private static class Proxy
      implements DeviceManager
    {
      /**
       * Binder of the remote Stub; all calls go through it.
       */
      private IBinder remote;

      Proxy(IBinder binder)
      {
        this.remote = binder;
      }

      public void addDevice(Device device)
        throws RemoteException
      {
        // Parcels come from a shared pool, so each one obtained must be recycled exactly once and
        // not used afterward.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
        	data.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
        	// Writes the same 1/0 null marker that onTransact case 3 reads before it decides
        	// whether to build a Device.
        	if (device != null) {
        		data.writeInt(1);
        		device.writeToParcel(data, 0);
          }
          else {
        	  data.writeInt(0);
          }
          // Flags 0 make this a synchronous call that waits for the reply instead of a one-way
          // call.
          this.remote.transact(3, data, reply, 0);
          // readException must come before reading any result, since the Stub writes the status
          // first; it rethrows an exception that the service reported.
          reply.readException();
        }
        finally {
        	reply.recycle();
        	data.recycle();
        }
      }

      public IBinder asBinder()
      {
        // Returns the remote binder, so passing this proxy on sends the original service
        // reference.
        return this.remote;
      }

      public void updateDevice(Device device)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
        	data.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
        	if (device != null) {
        		data.writeInt(1);
        		device.writeToParcel(data, 0);
          }
          else {
  		    data.writeInt(0);
          }
          this.remote.transact(4, data, reply, 0);
          reply.readException();
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }

      public void disconnect()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {

          data.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
          // The request carries only the token; code 16 reaches disconnect in the Stub.
          this.remote.transact(16, data, reply, 0);
          reply.readException();

        }
        finally {
          reply.recycle();
          data.recycle();
        }

      }

      public List<DeviceGroup> reloadImages()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {

          data.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
          this.remote.transact(11, data, reply, 0);
          reply.readException();
          // The result list is fully built from the reply before finally recycles the parcel.
          return reply.createTypedArrayList(DeviceGroup.CREATOR);
        }
        finally {
          reply.recycle();
          data.recycle();
        }

      }

      public Device getDevice(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {


          data.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
          data.writeInt(id);
          this.remote.transact(7, data, reply, 0);
          reply.readException();
          // A 0 marker skips the return here, so control passes through finally and the method
          // returns null.
          if (reply.readInt() != 0)
        	  return  Device.CREATOR.createFromParcel(reply);
        }
        finally {

          reply.recycle();
          data.recycle();
        }
        return null;
      }

      public List<RecordFile> getRecords()
        throws RemoteException
      {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {


            data.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
            this.remote.transact(13, data, reply, 0);
            reply.readException();
            // An empty remote list comes back as an empty list, and a null one as null.
            return reply.createTypedArrayList(RecordFile.CREATOR);
          }
          finally {

            reply.recycle();
            data.recycle();
          }

      }
      
      /**
       * The int is the only argument and reaches the service's getRecord through case 6.
       */
      public RecordFile getRecord(int channelIndex)
          throws RemoteException
        {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
              data.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
              data.writeInt(channelIndex);
              this.remote.transact(6, data, reply, 0);
              reply.readException();
              if (reply.readInt() != 0)
            	  return RecordFile.CREATOR.createFromParcel(reply);
            }
            finally {
              reply.recycle();
              data.recycle();
            }
            return null;
        }

      public List<RecordFile> reloadRecords()
          throws RemoteException
        {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
            this.remote.transact(12, data, reply, 0);
            reply.readException();
            // Same wire format as getRecords, but sent under code 12 instead of 13.
            return reply.createTypedArrayList(RecordFile.CREATOR);
          }
          finally {
            reply.recycle();
            data.recycle();
          }
          
      }

      public List<Device> getDevices()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {


          data.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
          this.remote.transact(1, data, reply, 0);
          reply.readException();
          // Elements are rebuilt with Device.CREATOR, so the service must send Device objects in
          // this list.
          return reply.createTypedArrayList(Device.CREATOR);
        }
        finally {

          reply.recycle();
          data.recycle();
        }

      }

      public List<DeviceGroup> getImages()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {


          data.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
          this.remote.transact(8, data, reply, 0);
          reply.readException();
          // Both image calls return DeviceGroup lists; this one uses code 8, while reloadImages
          // uses 11.
          return reply.createTypedArrayList(DeviceGroup.CREATOR);
        }
        finally {

          reply.recycle();
          data.recycle();
        }

      }

      public List<Channel> getChannels(int deviceId) throws RemoteException
      {
    	Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {


          data.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
          // The device id is the only argument and is read back by case 2.
          data.writeInt(deviceId);
          this.remote.transact(2, data, reply, 0);
          reply.readException();
    	  return reply.createTypedArrayList(Channel.CREATOR);
    	  }
        finally {

        	reply.recycle();
        	data.recycle();
        }

      }

      public void deleteImage(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {


          data.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
          data.writeInt(id);
          // Only the status comes back; there is no result to read after readException.
          this.remote.transact(10, data, reply, 0);
          reply.readException();
        }
        finally {

          reply.recycle();
          data.recycle();
        }

      }

      public void deleteDevice(int position) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {


          data.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
          data.writeInt(position);
          // Sends the position as a plain int under code 5.
          this.remote.transact(5, data, reply, 0);
          reply.readException();
        }
        finally {

          reply.recycle();
          data.recycle();
        }

      }

      public void deleteRecord(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {


          data.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
          data.writeInt(id);
          // Code 15 routes to deleteRecord; using 10 here would delete an image instead.
          this.remote.transact(15, data, reply, 0);
          reply.readException();
        }
        finally {

          reply.recycle();
          data.recycle();
        }

      }

      public void addImage(Device device, String imagePath)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {


          data.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
          if (device != null) {
        	  data.writeInt(1);
        	  device.writeToParcel(data, 0);
          }
          else {
        	  data.writeInt(0);
          }
          // The path goes after the Device marker and body, which is the order case 9 reads them
          // in.
          data.writeString(imagePath);
          this.remote.transact(9, data, reply, 0);
          reply.readException();
        }
        finally {

          reply.recycle();
          data.recycle();
        }

      }

      public void addRecord(Device device, String imagePath, String thumbPath)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {


          data.writeInterfaceToken("com.obnorel.chere.service.aidl.IDeviceManager");
          if (device != null) {
        	  data.writeInt(1);
        	  device.writeToParcel(data, 0);
          }
          else {
        	  data.writeInt(0);
          }
          // imagePath must precede thumbPath to match the read order in case 14.
          data.writeString(imagePath);
          data.writeString(thumbPath);
          // Code 14 is the only request that carries two strings, read back in the same order by
          // the Stub.
          this.remote.transact(14, data, reply, 0);
          reply.readException();
        }
        finally {

          reply.recycle();
          data.recycle();
        }

      }
    }
  }
}
