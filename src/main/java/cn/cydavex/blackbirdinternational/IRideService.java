/*
 * Defines a Binder IPC contract for a ride service with six operations: reading a service status,
 * reporting riding distance and riding time, setting a TTS mode, and starting or stopping team
 * location. On the service side, Stub reads each incoming transaction by its code and dispatches
 * it to the service's own implementation of the method. On the client side, Proxy writes the
 * arguments into a Parcel in the same order and sends them through the remote IBinder. asInterface
 * chooses between the local Stub and a Proxy. When a transaction is not handled, a Proxy can fall
 * back to a process-wide default implementation that is registered once with setDefaultImpl.
 */
package cn.cydavex.blackbirdinternational;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method throws RemoteException because a call may cross a process boundary and the remote
 * side can fail or die.
 */
public interface IRideService extends IInterface {
    int getServiceStatus() throws RemoteException;

    void setRidingDistance(int distance, int total) throws RemoteException;

    void setRidingTime(int time, int total) throws RemoteException;

    void setTtsMode(int mode) throws RemoteException;

    void startTeamLocation(String teamId, int value, String key, String extra) throws RemoteException;

    void stopTeamLocation() throws RemoteException;

    /**
     * A service extends Stub and implements the six methods. The constructor's attachInterface
     * lets queryLocalInterface find this object when the caller runs in the same process.
     */
    public static abstract class Stub extends Binder implements IRideService {
        /**
         * Both ends must agree on this token. The proxy writes it with writeInterfaceToken, and
         * onTransact checks it with enforceInterface before reading any arguments.
         */
        private static final String DESCRIPTOR = "cn.cydavex.blackbirdinternational.IRideService";
        /**
         * These codes are what travels to the other process, so onTransact and Proxy must map each
         * method to the same number. The numbers do not follow declaration order: for example,
         * startTeamLocation is 2 and setRidingDistance is 4.
         */
        static final int TRANSACTION_getServiceStatus = 1;
        static final int TRANSACTION_setRidingDistance = 4;
        static final int TRANSACTION_setRidingTime = 5;
        static final int TRANSACTION_setTtsMode = 6;
        static final int TRANSACTION_startTeamLocation = 2;
        static final int TRANSACTION_stopTeamLocation = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from the same process returns the Stub itself, so
         * calls skip parceling. Any other binder is wrapped in a new Proxy.
         */
        public static IRideService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return ((localInterface != null) && (localInterface instanceof IRideService)) ? (IRideService) localInterface : new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // 1598968902 is INTERFACE_TRANSACTION
            if (code != 1598968902) {
                // Each case must read arguments in exactly the order the matching Proxy method
                // wrote them. Codes without a case go to Binder's own handling.
                switch (code) {
                    case TRANSACTION_getServiceStatus:
                        // enforceInterface throws SecurityException if the caller's token does not
                        // match DESCRIPTOR, so a mismatched client never reaches the
                        // implementation.
                        data.enforceInterface(DESCRIPTOR);
                        int serviceStatus = getServiceStatus();
                        // The no-exception header is written before the status, because the proxy
                        // calls readException first and then readInt.
                        reply.writeNoException();
                        reply.writeInt(serviceStatus);
                        return true;
                    case TRANSACTION_startTeamLocation:
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates the arguments left to right, so the reads follow the
                        // write order in the proxy: string, int, string, string.
                        startTeamLocation(data.readString(), data.readInt(), data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_stopTeamLocation:
                        data.enforceInterface(DESCRIPTOR);
                        stopTeamLocation();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setRidingDistance:
                        data.enforceInterface(DESCRIPTOR);
                        setRidingDistance(data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setRidingTime:
                        data.enforceInterface(DESCRIPTOR);
                        setRidingTime(data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setTtsMode:
                        data.enforceInterface(DESCRIPTOR);
                        setTtsMode(data.readInt());
                        reply.writeNoException();
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
            // Only reached for the code in the comment above; the reply carries just the
            // descriptor string.
            reply.writeString(DESCRIPTOR);
            return true;
        }

        private static class Proxy implements IRideService {
            /**
             * This field is static, so one fallback implementation is shared by every Proxy in the
             * process.
             */
            public static IRideService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // cn.cydavex.blackbirdinternational.IRideService
            public int getServiceStatus() throws RemoteException {
                // Both parcels come from a pool. The finally block returns them on every path,
                // including when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes the call synchronous, so it waits for the reply. If transact
                    // returns false and a default implementation is registered, that
                    // implementation answers instead. Otherwise the reply is checked for a remote
                    // exception and then the int status is read.
                    if (!this.mRemote.transact(TRANSACTION_getServiceStatus, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getServiceStatus();
                    }
                    // readException rethrows any exception the service wrote into the reply, so a
                    // remote failure surfaces here rather than as a bad status value.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // cn.cydavex.blackbirdinternational.IRideService
            public void startTeamLocation(String teamId, int value, String key, String extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first, followed by the four arguments in the order that
                    // onTransact reads them back.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(teamId);
                    data.writeInt(value);
                    data.writeString(key);
                    data.writeString(extra);
                    // This is the same fallback rule as getServiceStatus with the condition
                    // inverted. The reply is checked unless transact returned false while a
                    // default implementation exists, in which case the call goes to that
                    // implementation.
                    if (this.mRemote.transact(TRANSACTION_startTeamLocation, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().startTeamLocation(teamId, value, key, extra);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // cn.cydavex.blackbirdinternational.IRideService
            public void stopTeamLocation() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_stopTeamLocation, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().stopTeamLocation();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // cn.cydavex.blackbirdinternational.IRideService
            public void setRidingDistance(int distance, int total) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // distance is written before total. onTransact passes its two readInt results
                    // to setRidingDistance in that same order, so swapping these writes would swap
                    // the values on the service side.
                    data.writeInt(distance);
                    data.writeInt(total);
                    if (this.mRemote.transact(TRANSACTION_setRidingDistance, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setRidingDistance(distance, total);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // cn.cydavex.blackbirdinternational.IRideService
            public void setRidingTime(int time, int total) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // time is written before total, mirroring the two readInt calls for
                    // setRidingTime in onTransact.
                    data.writeInt(time);
                    data.writeInt(total);
                    if (this.mRemote.transact(TRANSACTION_setRidingTime, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setRidingTime(time, total);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // cn.cydavex.blackbirdinternational.IRideService
            public void setTtsMode(int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(mode);
                    // With only one int argument, a fallback call receives the same mode value
                    // that would have been sent to the service.
                    if (this.mRemote.transact(TRANSACTION_setTtsMode, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setTtsMode(mode);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }

        /**
         * The default can be stored only once. Any call made after one is stored throws
         * IllegalStateException, even when impl is null. While none is stored, a null impl returns
         * false and stores nothing. For example, setDefaultImpl(x) returns true, and a later
         * setDefaultImpl(y) throws.
         */
        public static boolean setDefaultImpl(IRideService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static IRideService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The Stub is itself the Binder, so it returns itself. A Proxy returns the remote binder
         * it wraps.
         */
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * Default returns 0 from getServiceStatus and ignores every other call. It can serve as the
     * fallback given to setDefaultImpl.
     */
    class Default implements IRideService {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            // No binder stands behind this object, so it cannot be sent to another process.
            return null;
        }

        @Override // cn.cydavex.blackbirdinternational.IRideService
        public int getServiceStatus() throws RemoteException {
            return 0;
        }

        @Override // cn.cydavex.blackbirdinternational.IRideService
        public void setRidingDistance(int distance, int total) throws RemoteException {
        }

        @Override // cn.cydavex.blackbirdinternational.IRideService
        public void setRidingTime(int time, int total) throws RemoteException {
        }

        @Override // cn.cydavex.blackbirdinternational.IRideService
        public void setTtsMode(int mode) throws RemoteException {
        }

        @Override // cn.cydavex.blackbirdinternational.IRideService
        public void startTeamLocation(String teamId, int value, String key, String extra) throws RemoteException {
        }

        @Override // cn.cydavex.blackbirdinternational.IRideService
        public void stopTeamLocation() throws RemoteException {
        }
    }
}
