package app.hook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.pm.UserInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ClassLookupTest {

    static class BundleFields {
        static final Class<?> TYPE = ClassLookup.resolve(BundleFields.class, Bundle.class);

        static StaticFieldAccessor<Map<String, Object>> mMap;
        @ParamTypes(String.class)
        static MethodRef<String> getString;
        static MethodRef<Void> noSuchMethod;
        static LegacyFieldRef<Bundle> EMPTY;
        static LegacyFieldRef<Object> noSuchField;
    }

    @Test
    public void bindsByNameThroughSuperclassesAndLeavesMissingMembersNull() throws Throwable {
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        assertSame(Bundle.class, BundleFields.TYPE);
        // mMap and getString(String) are declared in BaseBundle.
        assertEquals("v", BundleFields.mMap.get(bundle).get("k"));
        assertEquals("v", BundleFields.getString.invokeChecked(bundle, "k"));
        assertSame(Bundle.EMPTY, BundleFields.EMPTY.access());
        assertNull(BundleFields.noSuchMethod);
        assertNull(BundleFields.noSuchField);
        assertNull(ClassLookup.resolve(BundleFields.class, "android.os.NoSuchClass"));

        UserInfo user = (UserInfo) UserInfoHolder.userInfoConstructor.newInstance(0, "user", 1);
        assertEquals("user", user.name);
        assertNotNull(ContentProviderNative.asInterface);
    }
}
