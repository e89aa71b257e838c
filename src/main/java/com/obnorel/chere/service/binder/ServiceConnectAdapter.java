/*
 * Serves as a single entry binder from which the LiveManager and DeviceManager binders are
 * fetched. Each Proxy getter sends only the interface token, reads a binder from the reply and
 * wraps it with that interface's Stub.asInterface. The caller therefore gets either the service's
 * local object or a proxy. On the service side, onTransact calls the subclass's getter and writes
 * back the returned object's binder, or null.
 */
package com.obnorel.chere.service.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ServiceConnectAdapter extends IInterface {

    public static abstract class Stub extends Binder implements ServiceConnectAdapter {

        /**
         * Registers this object under DESCRIPTOR so that asInterface in the same process returns
         * it directly.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        private static class Proxy implements ServiceConnectAdapter {

            private IBinder binder;
            Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public LiveManager getLiveManager() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(Stub.TRANSACTION_getLiveManager, data, result, 0);
                    result.readException();

                    // readStrongBinder yields null when the service sent null, and asInterface
                    // then returns null, so callers must handle a missing LiveManager.
                    return LiveManager.Stub.asInterface(result.readStrongBinder());
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public DeviceManager getDeviceManager() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(Stub.TRANSACTION_getDeviceManager, data, result, 0);
                    result.readException();

                    // Same pattern as getLiveManager, but the received binder is wrapped by
                    // DeviceManager.Stub.asInterface.
                    return DeviceManager.Stub.asInterface(result.readStrongBinder());
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Same lookup as LiveManager.Stub.asInterface: null stays null, a local Stub is returned
         * directly, and anything else becomes a Proxy.
         */
        public static ServiceConnectAdapter asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ServiceConnectAdapter) {
                return (ServiceConnectAdapter) iInterface;
            }

            return new ServiceConnectAdapter.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code,
                                  Parcel data,
                                  Parcel reply,
                                  int flags) throws RemoteException {

            // The cases have no braces, so their locals share one scope and manager and
            // deviceManager need distinct names.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getLiveManager:
                    data.enforceInterface(DESCRIPTOR);

                    LiveManager manager = this.getLiveManager();
                    reply.writeNoException();
                    // Sending the binder rather than the object lets the client build its own
                    // LiveManager proxy around it.
                    reply.writeStrongBinder((manager!=null)?(manager.asBinder()):null);

                    return true;
                case TRANSACTION_getDeviceManager:
                    data.enforceInterface(DESCRIPTOR);

                    DeviceManager deviceManager= this.getDeviceManager();
                    reply.writeNoException();
                    reply.writeStrongBinder((deviceManager != null)?(deviceManager.asBinder()):null);

                    return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        /**
         * With FIRST_CALL_TRANSACTION equal to 1, getLiveManager is code 1 and getDeviceManager is
         * code 2; both sides must be built with the same values.
         */
        private final static String DESCRIPTOR = "com.obnorel.chere.service.aidl.IServiceConnectAdapter";
        private final static int TRANSACTION_getLiveManager = IBinder.FIRST_CALL_TRANSACTION;
        private final static int TRANSACTION_getDeviceManager = IBinder.FIRST_CALL_TRANSACTION + 1;
    }

    public LiveManager getLiveManager() throws RemoteException;

    public DeviceManager getDeviceManager() throws RemoteException;
}
