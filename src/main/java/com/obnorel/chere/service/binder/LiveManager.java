/*
 * Carries fourteen service calls across a binder: Proxy packs each call into a Parcel on the
 * client side, and Stub unpacks it in onTransact on the service side. A client hands the IBinder
 * it receives to Stub.asInterface. That returns the service's own Stub when both sides share a
 * process, and a Proxy otherwise. Each Proxy method writes the interface token and its arguments,
 * calls transact with a numeric code, then reads the exception header and the int result. Stub
 * checks the token, reads the arguments in the same order, calls the abstract method a subclass
 * implements, and writes the result back.
 */
package com.obnorel.chere.service.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.obnorel.chere.service.Device;

/**
 * Extending IInterface means every implementation can return its IBinder through asBinder, which
 * ServiceConnectAdapter's service side uses to send a LiveManager to a client.
 */
public interface LiveManager extends IInterface {

    /**
     * Service-side base class: a subclass supplies the fourteen methods, and Binder delivers
     * incoming calls to onTransact, which decodes them and calls those methods.
     */
    public static abstract class Stub extends Binder implements LiveManager {

        /**
         * Client-side implementation used when the binder belongs to another process; it holds no
         * state besides the remote binder, so every call is a full round trip.
         */
        private static class Proxy implements LiveManager {

            /**
             * Set once by the constructor and returned by asBinder; every transaction in this
             * class goes through it.
             */
            private IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public int getChannelNum() throws RemoteException {
                // Parcels come from a shared pool and must be handed back with recycle, which the
                // finally block does even when transact throws RemoteException.
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();

                try {
                    // This literal has to equal Stub.DESCRIPTOR, because the server's
                    // enforceInterface reads this token and rejects the call if it differs.
                    data.writeInterfaceToken("com.obnorel.chere.service.aidl.ILiveManager");
                    // Flags 0 make the call synchronous, so transact blocks until the service has
                    // filled the result parcel.
                    binder.transact(Stub.TRANSACTION_getChannelNum, data, result, 0);
                    // The reply starts with the header written by writeNoException, so it must be
                    // read before readInt; if the service reported an exception, it is rethrown
                    // here instead of a value being returned.
                    result.readException();
                    // getChannelNum sends no arguments, so the data parcel holds only the token
                    // and the single int read here is the whole result.
                    return result.readInt();
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }

            @Override
            public int stopSlot(int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.obnorel.chere.service.aidl.ILiveManager");
                    // Parcels carry no field names, so the write order here must match the read
                    // order in the TRANSACTION_stopSlot case.
                    data.writeInt(index);

                    binder.transact(Stub.TRANSACTION_stopSlot, data, result, 0);
                    result.readException();
                    return result.readInt();
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setResolution(int deviceId, int level) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.obnorel.chere.service.aidl.ILiveManager");
                    // deviceId is written before level, and the server reads them back in that
                    // same order.
                    data.writeInt(deviceId);
                    data.writeInt(level);

                    binder.transact(Stub.TRANSACTION_setResolution, data, result, 0);
                    result.readException();
                    return result.readInt();
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }

            @Override
            public int play(int deviceId, int channelId, int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.obnorel.chere.service.aidl.ILiveManager");
                    // deviceId, channelId and index must stay in the order the TRANSACTION_play
                    // case reads them.
                    data.writeInt(deviceId);
                    data.writeInt(channelId);
                    data.writeInt(index);

                    binder.transact(Stub.TRANSACTION_play, data, result, 0);
                    result.readException();
                    return result.readInt();
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }

            @Override
            public int searchPlaybackList(int deviceId, int channel, int startYear, int startMonth,
                                 int startDay, int startHour, int startMinute, int startSecond,
                                 int endYear, int endMonth, int endDay, int endHour)
                                 throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.obnorel.chere.service.aidl.ILiveManager");
                    // Twelve ints go in a fixed order. Adding, removing or reordering one here
                    // needs the identical change in the TRANSACTION_searchPlaybackList case, or every later
                    // value lands in the wrong parameter.
                    data.writeInt(deviceId);
                    data.writeInt(channel);
                    data.writeInt(startYear);
                    data.writeInt(startMonth);
                    data.writeInt(startDay);
                    data.writeInt(startHour);
                    data.writeInt(startMinute);
                    data.writeInt(startSecond);
                    data.writeInt(endYear);
                    data.writeInt(endMonth);
                    data.writeInt(endDay);
                    data.writeInt(endHour);

                    binder.transact(Stub.TRANSACTION_searchPlaybackList, data, result, 0);
                    result.readException();
                    return result.readInt();
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }

            @Override
            public int loginDevice(Device device) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.obnorel.chere.service.aidl.ILiveManager");
                    // A leading int marks presence: 1 followed by the Device fields, or 0 alone
                    // for a null device; the TRANSACTION_loginDevice case reads this marker before
                    // anything else.
                    if (device != null) {
                        data.writeInt(1);
                        // Flags 0 mark this as an argument rather than a return value; whatever
                        // fields writeToParcel emits are read back by Device.CREATOR on the
                        // service side.
                        device.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    binder.transact(Stub.TRANSACTION_loginDevice, data, result, 0);
                    result.readException();
                    return result.readInt();
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }

            @Override
            public int login(final String IP, final String userName, final int port, final String password, final int authMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.obnorel.chere.service.aidl.ILiveManager");
                    // Strings and ints are interleaved here. The server reads IP, userName, port,
                    // password and authMode in exactly this sequence.
                    data.writeString(IP);
                    data.writeString(userName);
                    data.writeInt(port);
                    data.writeString(password);
                    data.writeInt(authMode);

                    binder.transact(Stub.TRANSACTION_login, data, result, 0);
                    result.readException();
                    return result.readInt();
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the remote binder rather than the proxy, so the caller can pass it on, for
             * example with writeStrongBinder.
             */
            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public int finish() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.obnorel.chere.service.aidl.ILiveManager");
                    binder.transact(Stub.TRANSACTION_finish, data, result, 0);
                    result.readException();
                    return result.readInt();
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setDefChannel(int channel) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.obnorel.chere.service.aidl.ILiveManager");
                    // setDefChannel and changeCH have the same wire shape, one int in and one int
                    // out, so only the transaction code tells them apart.
                    data.writeInt(channel);
                    binder.transact(Stub.TRANSACTION_setDefChannel, data, result, 0);
                    result.readException();
                    return result.readInt();
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setVideoSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.obnorel.chere.service.aidl.ILiveManager");
                    binder.transact(Stub.TRANSACTION_setVideoSize, data, result, 0);
                    result.readException();
                    return result.readInt();
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }

            @Override
            public int changeCH(int channel) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.obnorel.chere.service.aidl.ILiveManager");
                    data.writeInt(channel);
                    binder.transact(Stub.TRANSACTION_changeCH, data, result, 0);
                    result.readException();
                    return result.readInt();
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }

            @Override
            public int stopAll() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.obnorel.chere.service.aidl.ILiveManager");
                    binder.transact(Stub.TRANSACTION_stopAll, data, result, 0);
                    result.readException();
                    return result.readInt();
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }

            @Override
            public int logout(int handle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.obnorel.chere.service.aidl.ILiveManager");
                    data.writeInt(handle);
                    binder.transact(Stub.TRANSACTION_logout, data, result, 0);
                    result.readException();
                    return result.readInt();
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.obnorel.chere.service.aidl.ILiveManager");
                    binder.transact(Stub.TRANSACTION_stop, data, result, 0);
                    result.readException();
                } finally {
                    result.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Used in three places: attachInterface in the constructor, queryLocalInterface in
         * asInterface, and enforceInterface in every argument-carrying case of onTransact.
         */
        private final static String DESCRIPTOR = "com.obnorel.chere.service.aidl.ILiveManager";
        /**
         * Codes are assigned by position from FIRST_CALL_TRANSACTION, and both sides must agree on
         * them. Renumbering or inserting one breaks any client built with the old values; for
         * example, TRANSACTION_setResolution is FIRST_CALL_TRANSACTION + 13.
         */
        private final static int TRANSACTION_login = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * With FIRST_CALL_TRANSACTION equal to 1, stopAll travels as code 2 and loginDevice as
         * code 13; the proxy and the switch in onTransact both use these constants, so they stay
         * in step only while both are built from this one list.
         */
        private final static int TRANSACTION_stopAll = IBinder.FIRST_CALL_TRANSACTION + 1;
        private final static int TRANSACTION_play = IBinder.FIRST_CALL_TRANSACTION + 2;
        private final static int TRANSACTION_stopSlot = IBinder.FIRST_CALL_TRANSACTION + 3;
        private final static int TRANSACTION_setDefChannel = IBinder.FIRST_CALL_TRANSACTION + 4;
        private final static int TRANSACTION_changeCH = IBinder.FIRST_CALL_TRANSACTION + 5;
        private final static int TRANSACTION_logout = IBinder.FIRST_CALL_TRANSACTION + 6;
        private final static int TRANSACTION_getChannelNum = IBinder.FIRST_CALL_TRANSACTION + 7;
        private final static int TRANSACTION_finish = IBinder.FIRST_CALL_TRANSACTION + 8;
        private final static int TRANSACTION_setVideoSize = IBinder.FIRST_CALL_TRANSACTION + 9;
        private final static int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 10;
        private final static int TRANSACTION_searchPlaybackList = IBinder.FIRST_CALL_TRANSACTION + 11;
        private final static int TRANSACTION_loginDevice = IBinder.FIRST_CALL_TRANSACTION + 12;
        private final static int TRANSACTION_setResolution = IBinder.FIRST_CALL_TRANSACTION + 13;

        /**
         * attachInterface records this object under DESCRIPTOR, which lets queryLocalInterface
         * find it when a client in the same process calls asInterface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local Stub is returned as is, so calls become plain method
         * calls with no parceling; a remote binder is wrapped in a new Proxy.
         */
        public static LiveManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A local object registered under this descriptor but not implementing LiveManager
            // fails this check and is treated as remote, so it gets a Proxy.
            if (iInterface != null && iInterface instanceof LiveManager) {
                return (LiveManager) iInterface;
            }

            return new LiveManager.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the binder, so the service can hand this object to clients, as
            // ServiceConnectAdapter's getLiveManager case does.
            return this;
        }

        @Override
        public boolean onTransact(int code,
                                  Parcel data,
                                  Parcel reply,
                                  int flags) throws RemoteException {

            // Each call case first runs enforceInterface, which checks and consumes the token so
            // the read position sits on the first argument. It then reads the arguments in the
            // proxy's write order and replies with writeNoException followed by any result.
            switch (code) {
                // Answers a descriptor query from the other side with the descriptor string; no
                // token check applies to this code.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_login: {
                    data.enforceInterface(DESCRIPTOR);

                    String IP = data.readString();
                    String userName = data.readString();
                    int port = data.readInt();
                    String password = data.readString();
                    int authMode = data.readInt();

                    // Calls the subclass's implementation, so the work runs inside onTransact on
                    // the thread that received the transaction.
                    int result = this.login(IP, userName, port, password, authMode);

                    // Written before the int so the proxy's readException consumes this header and
                    // its readInt lands on the result.
                    reply.writeNoException();
                    reply.writeInt(result);

                    return true;
                }
                case TRANSACTION_stopAll: {
                    data.enforceInterface(DESCRIPTOR);

                    int result = this.stopAll();
                    reply.writeNoException();
                    reply.writeInt(result);

                    return true;
                }
                case TRANSACTION_play: {
                    data.enforceInterface(DESCRIPTOR);

                    int deviceId = data.readInt();
                    int channelId = data.readInt();
                    int index = data.readInt();

                    int result = this.play(deviceId, channelId, index);
                    reply.writeNoException();
                    reply.writeInt(result);

                    return true;
                }
                case TRANSACTION_stopSlot: {
                    data.enforceInterface(DESCRIPTOR);

                    // The single int the proxy wrote as index is passed through unchanged.
                    int index = data.readInt();
                    int result = this.stopSlot(index);
                    reply.writeNoException();
                    reply.writeInt(result);

                    return true;
                }

                case TRANSACTION_setDefChannel: {
                    data.enforceInterface(DESCRIPTOR);

                    int channel = data.readInt();
                    int result = this.setDefChannel(channel);
                    reply.writeNoException();
                    reply.writeInt(result);

                    return true;
                }

                case TRANSACTION_changeCH: {
                    data.enforceInterface(DESCRIPTOR);

                    int channel = data.readInt();
                    int result = this.changeCH(channel);
                    reply.writeNoException();
                    reply.writeInt(result);

                    return true;
                }
                case TRANSACTION_logout: {
                    data.enforceInterface(DESCRIPTOR);

                    int handle = data.readInt();
                    int result = this.logout(handle);
                    reply.writeNoException();
                    reply.writeInt(result);

                    return true;
                }
                case TRANSACTION_getChannelNum: {
                    data.enforceInterface(DESCRIPTOR);

                    // No arguments to read here: after enforceInterface the data parcel has
                    // nothing left.
                    int result = this.getChannelNum();
                    reply.writeNoException();
                    reply.writeInt(result);

                    return true;
                }
                case TRANSACTION_finish: {
                    data.enforceInterface(DESCRIPTOR);

                    int result = this.finish();
                    reply.writeNoException();
                    reply.writeInt(result);

                    return true;
                }
                case TRANSACTION_setVideoSize: {
                    data.enforceInterface(DESCRIPTOR);

                    int result = this.setVideoSize();
                    reply.writeNoException();
                    reply.writeInt(result);

                    return true;
                }
                // Only the exception header goes back because stop returns nothing, which matches
                // the proxy reading nothing past readException.
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);

                    this.stop();
                    reply.writeNoException();

                    return true;
                }
                case TRANSACTION_searchPlaybackList: {
                    data.enforceInterface(DESCRIPTOR);

                    // Twelve ints are consumed in the proxy's order; for example, the ninth read
                    // is endYear and the last is endHour.
                    int deviceId = data.readInt();
                    int channel = data.readInt();
                    int startYear = data.readInt();
                    int startMonth = data.readInt();
                    int startDay = data.readInt();
                    int startHour = data.readInt();
                    int startMinute = data.readInt();
                    int startSecond = data.readInt();
                    int endYear = data.readInt();
                    int endMonth = data.readInt();
                    int endDay = data.readInt();
                    int endHour = data.readInt();

                    int result = this.searchPlaybackList(deviceId, channel, startYear, startMonth,
                            startDay, startHour, startMinute, startSecond, endYear, endMonth, endDay,
                            endHour);
                    reply.writeNoException();
                    reply.writeInt(result);

                    return true;
                }
                case TRANSACTION_loginDevice: {
                    data.enforceInterface(DESCRIPTOR);

                    Device device;
                    // A nonzero marker means Device fields follow and CREATOR rebuilds the object
                    // from them; zero means the client passed null, and loginDevice receives null.
                    if (data.readInt() != 0) {
                        device = Device.CREATOR.createFromParcel(data);
                    } else {
                        device = null;
                    }

                    int result = this.loginDevice(device);
                    reply.writeNoException();
                    reply.writeInt(result);

                    return true;
                }

                case TRANSACTION_setResolution: {
                    data.enforceInterface(DESCRIPTOR);

                    // For a proxy call setResolution(3, 2), these reads return 3 and then 2.
                    int deviceId = data.readInt();
                    int level = data.readInt();

                    int result = this.setResolution(deviceId, level);
                    reply.writeNoException();
                    reply.writeInt(result);

                    return true;
                }
            }

            // Codes not handled above go to Binder's default handling, which also covers the
            // platform's reserved transaction codes.
            return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * Each method below is implemented twice: by Proxy, which forwards it over the binder, and by
     * a Stub subclass in the service, which does the work. Any of them can throw RemoteException
     * when the transaction fails.
     */
    int login(final String IP, final String userName, final int port, final String password, final int authMode) throws RemoteException;

    int stopAll() throws RemoteException;

    int play(int deviceId, int channelId, int index) throws RemoteException;

    int stopSlot(int index) throws RemoteException;

    int setDefChannel(int channel) throws RemoteException;

    int changeCH(int channel) throws RemoteException;

    int logout(int handle) throws RemoteException;

    int getChannelNum() throws RemoteException;

    int finish() throws RemoteException;

    int setVideoSize() throws RemoteException;

    int setResolution(int deviceId, int level) throws RemoteException;

    void stop() throws RemoteException;

    int searchPlaybackList(int deviceId, int channel, int startYear, int startMonth, int startDay,
                  int startHour, int startMinute, int startSecond, int endYear, int endMonth,
                  int endDay, int endHour) throws RemoteException;

    /**
     * The Device argument may be null; the presence marker written by Proxy and read in the
     * TRANSACTION_loginDevice case carries that across.
     */
    int loginDevice(Device device) throws RemoteException;
}
