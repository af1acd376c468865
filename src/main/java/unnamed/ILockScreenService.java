/*
 * Two-method binder interface in the standard AIDL shape: Stub is the service-side base that
 * unpacks incoming transactions into show() and hide(), and asInterface gives callers either the
 * local Stub itself or a Proxy that sends the same codes across processes. Both sides must agree
 * on DESCRIPTOR and the code numbering.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the device lock screen service: the lock service calls show() when the
 * screen goes off; the lock screen stays until it is unlocked, and hide() dismisses it.
 */
public interface ILockScreenService extends IInterface {
    void show() throws RemoteException;

    void hide() throws RemoteException;

    abstract class Stub extends Binder implements ILockScreenService {
        /**
         * Written as an interface token by the Proxy and checked by enforceInterface in
         * onTransact, so a caller with another token is rejected.
         */
        private static final String DESCRIPTOR = "unnamed.ILockScreenService";
        /**
         * Codes start at FIRST_CALL_TRANSACTION; a client built with different numbering would
         * call the wrong method.
         */
        static final int TRANSACTION_show = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_hide = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it within the
            // same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ILockScreenService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Same process: the Stub is returned directly, so calls are plain method calls with no
            // parceling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ILockScreenService) {
                return (ILockScreenService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_show:
                    data.enforceInterface(DESCRIPTOR);
                    show();
                    // Marks the reply as carrying no exception, which Proxy's readException then
                    // consumes.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_hide:
                    data.enforceInterface(DESCRIPTOR);
                    hide();
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes, including system ones such as interface queries, go to
                    // Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ILockScreenService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void show() throws RemoteException {
                call(TRANSACTION_show);
            }

            @Override
            public void hide() throws RemoteException {
                call(TRANSACTION_hide);
            }

            private void call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call synchronous: transact waits until the other side has
                    // run show or hide.
                    remote.transact(code, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Parcels come from a pool and are returned in finally even when the call
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
