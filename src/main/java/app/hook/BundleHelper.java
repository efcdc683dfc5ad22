/*
 * Reads a Bundle's pending parcelled data into its map through ParcelMapReader, using references
 * to Bundle's mParcelledData, mMap and EMPTY_PARCEL fields. On success the parcel is recycled and
 * mParcelledData is cleared. On failure the parcel's position is reset to 0, so the data can be
 * read again later.
 */
package app.hook;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;

import java.util.Map;

public class BundleHelper {
    static class BundleFields {
        static final Class<?> TYPE = ClassLookup.resolve(BundleFields.class, Bundle.class);

        static FieldRef<Parcel> mParcelledData;
        static FieldRef<Map<String, Object>> mMap;
        static StaticFieldRef<Parcel> EMPTY_PARCEL;

        private BundleFields() {}
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void unparcelBundle(Bundle bundle, ClassLoader cl) {
        if (bundle != null) {
            Parcel parcelledData = BundleFields.mParcelledData.access(bundle);
            // There is nothing to do when no parcel is pending or it is the shared empty parcel;
            // EMPTY_PARCEL is compared only when its reference exists.
            if (parcelledData == null || (BundleFields.EMPTY_PARCEL != null) && parcelledData == BundleFields.EMPTY_PARCEL.access()) {
                return;
            }
            int length = parcelledData.readInt();
            // When the leading int is negative, the parcel is rewound to 0 and no map is read.
            if (length < 0) {
                parcelledData.setDataPosition(0);
            } else {
                try {
                    Map<String, Object> map = BundleFields.mMap.access(bundle);
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        try {
                            ParcelMapReader.readMapKitKat(parcelledData, map, length, cl);
                        } catch (Throwable e) {
                            // On API 19 the KitKat reader is tried first. If it throws, the parcel
                            // is rewound and the length int is read again, so readMap starts at
                            // the same point.
                            parcelledData.setDataPosition(0);
                            parcelledData.readInt();
                            ParcelMapReader.readMap(parcelledData, map, length, cl);
                        }
                    } else {
                        ParcelMapReader.readMap(parcelledData, map, length, cl);
                    }
                    BundleFields.mMap.access(bundle, map);
                    parcelledData.recycle();
                    BundleFields.mParcelledData.access(bundle, null);
                } catch (Throwable e) {
                    parcelledData.setDataPosition(0);
                }
            }
        }
    }
}
