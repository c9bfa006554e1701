/*
 * Binder base that acts as its own IInterface. It attaches itself under the given descriptor.
 * onTransact gives codes above LAST_CALL_TRANSACTION to Binder first, checks the interface token
 * for user codes, and passes anything still unhandled to zza, which returns false unless a
 * subclass overrides it.
 */
package com.google.android.gms.internal.b;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class b_2 extends Binder implements IInterface {
    private static d a;

    protected b_2(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled;
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            handled = super.onTransact(code, data, reply, flags);
        } else {
            // User codes skip Binder's own handling, and enforceInterface throws a
            // SecurityException when the caller's token does not match this descriptor.
            data.enforceInterface(getInterfaceDescriptor());
            handled = false;
        }
        if (handled) {
            return true;
        }
        return zza(code, data, reply, flags);
    }

    protected boolean zza(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }
}
