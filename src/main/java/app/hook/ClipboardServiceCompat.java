/*
 * Reads and replaces the clipboard service interface, choosing the access path with
 * SdkVersionCheck.isAboveSdk25. On newer releases it goes through the mService field of the
 * ClipboardManager obtained from the app context. On older ones it reads through the static
 * getService method and writes through the static sService field.
 */
package app.hook;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.IInterface;

import app.net.AppContextHolder;

public class ClipboardServiceCompat {
    public static IInterface getClipboardService() {
        IInterface result;
        // Both methods branch on the same check, so on a given device a read and a later write
        // reach the same place.
        if (SdkVersionCheck.isAboveSdk25()) {
            ClipboardManager clipboardManager = (ClipboardManager) AppContextHolder.get().getSystemService(Context.CLIPBOARD_SERVICE);
            result = ServiceAccessorNew.mService.access(clipboardManager);
        } else {
            result = ServiceAccessorLegacy.getService.access();
        }
        return result;
    }

    public static boolean setClipboardService(IInterface clipClient) {
        boolean result;
        if (SdkVersionCheck.isAboveSdk25()) {
            ClipboardManager clipboardManager = (ClipboardManager) AppContextHolder.get().getSystemService(Context.CLIPBOARD_SERVICE);
            // The boolean returned by the two-argument access call is passed straight back to the
            // caller.
            result = ServiceAccessorNew.mService.access(clipboardManager, clipClient);
        } else {
            result = ServiceAccessorLegacy.sService.access(clipClient);
        }
        return result;
    }

    static class ServiceAccessorNew {
        static final Class<?> TYPE = ClassLookup.resolve(ServiceAccessorNew.class, ClipboardManager.class);
        static FieldRef<IInterface> mService;

        private ServiceAccessorNew() {}
    }

    static class ServiceAccessorLegacy {
        static final Class<?> TYPE = ClassLookup.resolve(ServiceAccessorLegacy.class, ClipboardManager.class);
        static StaticMethodRef<IInterface> getService;
        static StaticFieldRef<IInterface> sService;

        private ServiceAccessorLegacy() {}
    }
}
