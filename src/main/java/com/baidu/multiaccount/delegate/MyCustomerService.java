package com.baidu.multiaccount.delegate;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.UserHandle;

import com.baidu.multiaccount.engine.helper.MASDKHelper;
import com.baidu.multiaccount.utils.SharedPrefsManager;

import java.security.SecureRandom;
import java.util.Locale;

import app.net.AppContextHolder;
import app.net.RuntimeConfig;

/**
 * The "CustInfo" engine service of the core process: what the customer delegate of a clone
 * process needs to know about its clone, by the clone's virtual uid. The static methods are its
 * client side; they answer null when the service cannot be reached.
 */
public class MyCustomerService extends Binder {
    public static final String SERVICE_NAME = "CustInfo";

    private static final String DESCRIPTOR = "com.baidu.multiaccount.delegate.CustInfo";
    private static final int TRANSACTION_GET_PACKAGE_NAME = 1;
    private static final int TRANSACTION_GET_BLUETOOTH_ADDRESS = 2;

    private static final String PREFS_FILE = "com.baidu.multiaccount_preferences" + "cust_info";
    private static final String PREFS_KEY_BLUETOOTH_ADDRESS = "bt_addr_";

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != TRANSACTION_GET_PACKAGE_NAME && code != TRANSACTION_GET_BLUETOOTH_ADDRESS) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        int uid = data.readInt();
        String answer = code == TRANSACTION_GET_PACKAGE_NAME ? getPackageNameForUid(uid) : getBluetoothAddressForUid(uid);
        reply.writeNoException();
        reply.writeString(answer);
        return true;
    }

    /**
     * The clone installed with this uid, or null.
     */
    private String getPackageNameForUid(int uid) {
        int userId = UserHandle.getUserId(uid);
        for (String packageName : MASDKHelper.getInstalledPackageNames(0, userId)) {
            ApplicationInfo info = MASDKHelper.getApplicationInfo(packageName, userId);
            if (info != null && info.uid == uid) {
                return packageName;
            }
        }
        return null;
    }

    /**
     * Each clone uid has a Bluetooth address of its own, made once (a random, locally administered
     * unicast address) and kept.
     */
    private synchronized String getBluetoothAddressForUid(int uid) {
        Context context = AppContextHolder.get();
        String key = PREFS_KEY_BLUETOOTH_ADDRESS + uid;
        String address = SharedPrefsManager.getString(context, PREFS_FILE, key, null);
        if (address == null) {
            byte[] bytes = new byte[6];
            new SecureRandom().nextBytes(bytes);
            bytes[0] = (byte) ((bytes[0] & 0xfc) | 0x02);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            address = sb.toString();
            SharedPrefsManager.putString(context, PREFS_FILE, key, address);
        }
        return address;
    }

    public static String getPackageName(int uid) {
        return call(TRANSACTION_GET_PACKAGE_NAME, uid);
    }

    public static String getBluetoothAddress(int uid) {
        return call(TRANSACTION_GET_BLUETOOTH_ADDRESS, uid);
    }

    private static String call(int code, int uid) {
        IBinder binder = RuntimeConfig.getServiceBinder(1, SERVICE_NAME);
        if (binder == null) {
            return null;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(uid);
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply.readString();
        } catch (RemoteException e) {
            return null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
