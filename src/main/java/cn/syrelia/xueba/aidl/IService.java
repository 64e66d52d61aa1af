/*
 * Defines the Binder contract for a study session service, together with both ends of its
 * transport. A client gets an IService from Stub.asInterface. In the same process that is the
 * implementation itself; otherwise the binder is wrapped in Proxy. Proxy turns each call into a
 * Parcel holding the interface token and the arguments, sends it under a transaction code, then
 * reads a status header and any result from the reply. On the service side Stub.onTransact checks
 * the token, reads the arguments in the same order, calls the implementing subclass and fills the
 * reply. Writer and reader must therefore agree on codes, field order and types.
 */
package cn.syrelia.xueba.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * Every method declares RemoteException because a call may go through Proxy to another process,
 * where the transaction can fail.
 */
public interface IService extends IInterface {

    /**
     * Service-side base class: an implementation extends Stub and supplies the interface methods,
     * and onTransact routes each incoming transaction code to one of them.
     */
    public static abstract class Stub extends Binder implements IService {
        /**
         * Proxy sends these codes and onTransact switches on them, so both processes must use
         * identical values. Each code is FIRST_CALL_TRANSACTION plus a fixed offset; since
         * FIRST_CALL_TRANSACTION is 1, getTimeSecond travels as 1 + 13 = 14.
         */
        static final int TRANSACTION_startStudy = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_endStudy = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_startStudyWithStudyTime = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_quitStudy = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_nextStep = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_setStudyMode = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_setEfficiency = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_efficiencyStart = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getStudyStatus = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getStudyHistory = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_getQuitStudy = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_getCurrentStudy = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_getMillSecond = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_getTimeSecond = (IBinder.FIRST_CALL_TRANSACTION + 13);
        /**
         * Proxy writes this string as the interface token of every request and onTransact checks
         * it with enforceInterface. It is also the key that attachInterface and
         * queryLocalInterface use to find a local implementation.
         */
        private static final String DESCRIPTOR = "cn.syrelia.xueba.aidl.IService";

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface return it directly to
         * callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. If the binder is a local Stub, the caller gets that
         * object and its calls run as ordinary Java calls with no Parcel. Otherwise the binder is
         * wrapped in a new Proxy, whose calls go through transact.
         */
        public static IService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = ((IInterface) obj.queryLocalInterface(DESCRIPTOR));
            if (iin != null && (iin instanceof IService)) {
                return ((IService) iin);
            } else {
                return new Proxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case follows the same pattern: check the token, read the arguments in the order
         * Proxy writes them, call the implementation, write the no-exception header, then write
         * the result if there is one. Codes not listed are passed on to Binder.onTransact, and its
         * answer becomes the return value.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean handled;
            switch (code) {
                // A descriptor query gets back only the descriptor string, with no token check and
                // no status header.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    handled = true;
                }
                break;
                case TRANSACTION_startStudy: {
                    // enforceInterface throws SecurityException when the token at the head of the
                    // request differs from DESCRIPTOR, so the implementation method is not
                    // reached.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _userId;
                    _userId = data.readString();
                    startStudy(_userId);
                    // Proxy's readException consumes this status header before anything else. For
                    // methods that return a value, the header must come before the result.
                    reply.writeNoException();
                    handled = true;
                }
                break;
                case TRANSACTION_endStudy: {
                    data.enforceInterface(DESCRIPTOR);
                    endStudy();
                    reply.writeNoException();
                    handled = true;
                }
                break;
                // The reads follow the order Proxy uses: StudyTime with its presence flag, then
                // studyEventId, then userId.
                case TRANSACTION_startStudyWithStudyTime: {
                    data.enforceInterface(DESCRIPTOR);
                    StudyTime _studyTime;
                    // Nullable parcelables are prefixed with an int flag, 0 for null and nonzero
                    // for present. The flag must be consumed before studyEventId, or every later
                    // read shifts.
                    if ((0 != data.readInt())) {
                        _studyTime = StudyTime.CREATOR.createFromParcel(data);
                    } else {
                        _studyTime = null;
                    }
                    java.lang.String _studyEventId;
                    _studyEventId = data.readString();
                    java.lang.String _userId;
                    _userId = data.readString();
                    startStudyWithStudyTime(_studyTime, _studyEventId, _userId);
                    reply.writeNoException();
                    handled = true;
                }
                break;
                case TRANSACTION_quitStudy: {
                    data.enforceInterface(DESCRIPTOR);
                    quitStudy();
                    reply.writeNoException();
                    handled = true;
                }
                break;
                case TRANSACTION_nextStep: {
                    data.enforceInterface(DESCRIPTOR);
                    nextStep();
                    reply.writeNoException();
                    handled = true;
                }
                break;
                case TRANSACTION_setStudyMode: {
                    data.enforceInterface(DESCRIPTOR);
                    StudyMode _studyMode;
                    // StudyMode uses the same int flag, so a null mode sent by the client arrives
                    // here as null.
                    if ((0 != data.readInt())) {
                        _studyMode = StudyMode.CREATOR.createFromParcel(data);
                    } else {
                        _studyMode = null;
                    }
                    setStudyMode(_studyMode);
                    reply.writeNoException();
                    handled = true;
                }
                break;
                case TRANSACTION_setEfficiency: {
                    data.enforceInterface(DESCRIPTOR);
                    int _efficiency;
                    // The efficiency value travels as a plain int with no range check on either
                    // side.
                    _efficiency = data.readInt();
                    setEfficiency(_efficiency);
                    reply.writeNoException();
                    handled = true;
                }
                break;
                case TRANSACTION_efficiencyStart: {
                    data.enforceInterface(DESCRIPTOR);
                    efficiencyStart();
                    reply.writeNoException();
                    handled = true;
                }
                break;
                case TRANSACTION_getStudyStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result;
                    _result = getStudyStatus();
                    reply.writeNoException();
                    // The int result follows the status header, where Proxy.getStudyStatus reads
                    // it after readException.
                    reply.writeInt(_result);
                    handled = true;
                }
                break;
                case TRANSACTION_getStudyHistory: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<StudyTime> _result;
                    _result = getStudyHistory();
                    reply.writeNoException();
                    // writeTypedList writes the element count and then each element behind its own
                    // presence flag. A null list is written as count -1, which
                    // createTypedArrayList on the client turns back into null.
                    reply.writeTypedList(_result);
                    handled = true;
                }
                break;
                case TRANSACTION_getQuitStudy: {
                    data.enforceInterface(DESCRIPTOR);
                    StudyTime _result;
                    _result = getQuitStudy();
                    reply.writeNoException();
                    // A nullable return value uses the same 1/0 flag as nullable arguments.
                    // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel the object is being
                    // written as a return value; StudyTime.writeToParcel does not look at its
                    // flags.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    handled = true;
                }
                break;
                case TRANSACTION_getCurrentStudy: {
                    data.enforceInterface(DESCRIPTOR);
                    StudyTime _result;
                    _result = getCurrentStudy();
                    reply.writeNoException();
                    // Encoded exactly as in getQuitStudy, so Proxy.getCurrentStudy decodes the
                    // reply with the same flag check.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    handled = true;
                }
                break;
                case TRANSACTION_getMillSecond: {
                    data.enforceInterface(DESCRIPTOR);
                    long _result;
                    _result = getMillSecond();
                    reply.writeNoException();
                    // Both time getters return a long written after the header. Proxy reads it
                    // back with readLong, keeping all 64 bits.
                    reply.writeLong(_result);
                    handled = true;
                }
                break;
                case TRANSACTION_getTimeSecond: {
                    data.enforceInterface(DESCRIPTOR);
                    long _result;
                    _result = getTimeSecond();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    handled = true;
                }
                break;
                default: {
                    // Unknown codes are handed to Binder, so handled ends up as whatever Binder
                    // reports for them.
                    handled = super.onTransact(code, data, reply, flags);
                }
            }
            return handled;
        }

        /**
         * Client-side implementation used when the service is in another process. Each method
         * obtains two Parcels, writes the token and arguments, calls transact synchronously, reads
         * the status header and then the result, and recycles both Parcels in finally.
         */
        private static class Proxy implements IService {
            /**
             * The remote binder that every call is sent through. asBinder returns it, so a Proxy
             * can be passed back to Stub.asInterface.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Lets code holding a Proxy learn the descriptor without a transaction.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void startStudy(String userId) throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(userId);
                    // Flag 0 makes this a two-way call: the caller blocks until the service's
                    // onTransact returns and the reply is filled.
                    mRemote.transact(Stub.TRANSACTION_startStudy, _data, _reply, 0);
                    // Rethrows any exception the service side recorded in the reply header. After
                    // writeNoException it returns normally.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws; neither may be touched afterwards.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void endStudy() throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_endStudy, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startStudyWithStudyTime(StudyTime studyTime, String studyEventId, String userId) throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence flag and then the fields, mirroring the read in
                    // onTransact. Flag 0 is passed because this is an argument, not a return
                    // value.
                    if ((studyTime != null)) {
                        _data.writeInt(1);
                        studyTime.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The two strings follow the StudyTime, in the order onTransact reads them;
                    // swapping them would swap the values on the service side.
                    _data.writeString(studyEventId);
                    _data.writeString(userId);
                    mRemote.transact(Stub.TRANSACTION_startStudyWithStudyTime, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void quitStudy() throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_quitStudy, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void nextStep() throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_nextStep, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setStudyMode(StudyMode mode) throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null mode is sent as a single 0, which the service decodes as null.
                    if ((mode != null)) {
                        _data.writeInt(1);
                        mode.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_setStudyMode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setEfficiency(int efficiency) throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(efficiency);
                    mRemote.transact(Stub.TRANSACTION_setEfficiency, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void efficiencyStart() throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_efficiencyStart, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getStudyStatus()
                    throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getStudyStatus, _data, _reply, 0);
                    _reply.readException();
                    // The int result is read only after readException, matching the order in which
                    // onTransact wrote the header and the value.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<StudyTime> getStudyHistory()
                    throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                java.util.List<StudyTime> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getStudyHistory, _data, _reply, 0);
                    _reply.readException();
                    // Rebuilds the list through StudyTime.CREATOR. If the service returned null,
                    // the count in the reply is -1 and this yields null rather than an empty list.
                    _result = _reply.createTypedArrayList(StudyTime.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public StudyTime getQuitStudy()
                    throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                StudyTime _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getQuitStudy, _data, _reply, 0);
                    _reply.readException();
                    // A flag of 0 yields null. Any other value means StudyTime.CREATOR reads the
                    // fields in the order StudyTime.writeToParcel wrote them.
                    if ((0 != _reply.readInt())) {
                        _result = StudyTime.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public StudyTime getCurrentStudy()
                    throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                StudyTime _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentStudy, _data, _reply, 0);
                    _reply.readException();
                    // Decoded the same way as getQuitStudy, so a service with no current session
                    // can return null.
                    if ((0 != _reply.readInt())) {
                        _result = StudyTime.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long getMillSecond()
                    throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMillSecond, _data, _reply, 0);
                    _reply.readException();
                    // The long is read after the header, as onTransact wrote it.
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long getTimeSecond()
                    throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getTimeSecond, _data, _reply, 0);
                    _reply.readException();
                    // Same layout as getMillSecond: a status header followed by one long.
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * The methods from here on are the contract itself. Stub maps each transaction code to one of
     * them, and Proxy forwards each of them under its code.
     */
    public void startStudy(String userId) throws RemoteException;

    public void endStudy() throws RemoteException;

    public void startStudyWithStudyTime(StudyTime studyTime, String studyEventId, String userId) throws RemoteException;

    public void quitStudy() throws RemoteException;

    public void nextStep() throws RemoteException;

    public void setStudyMode(StudyMode mode) throws RemoteException;

    public void setEfficiency(int efficiency) throws RemoteException;

    public void efficiencyStart() throws RemoteException;

    public int getStudyStatus() throws RemoteException;

    /**
     * Across processes this returns a new list built from the reply, or null if the service
     * returned null.
     */
    public List<StudyTime> getStudyHistory() throws RemoteException;

    /**
     * May return null; Proxy and onTransact carry that through the presence flag.
     */
    public StudyTime getQuitStudy() throws RemoteException;

    public StudyTime getCurrentStudy() throws RemoteException;

    public long getMillSecond() throws RemoteException;

    public long getTimeSecond() throws RemoteException;

}
