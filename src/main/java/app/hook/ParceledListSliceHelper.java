/*
 * Converts between a List and a ParceledListSlice, depending on a method's declared return type.
 * wrapAsSlice builds a slice only when the method returns ParceledListSlice. It uses the List
 * constructor, or, when that reference is null, appends each element to an empty slice and marks
 * it as the last slice. unwrapSlice reads the list back with getList.
 */
package app.hook;

import android.os.Parcelable;

import java.lang.reflect.Method;
import java.util.List;

public class ParceledListSliceHelper {

    static class ParceledListSliceNew {
        public static final Class<?> TYPE = ClassLookup.resolve(ParceledListSliceNew.class, "android.content.pm.ParceledListSlice");

        @ParamTypes(List.class)
        static ConstructorRef<Parcelable> sliceConstructor;

        static MethodRef<List<?>> getList;

        private ParceledListSliceNew() {}
    }

    static class ParceledListSliceLegacy {
        static final Class<?> TYPE = ClassLookup.resolve(ParceledListSliceLegacy.class, "android.content.pm.ParceledListSlice");

        static ConstructorRef<Parcelable> emptyConstructor;

        static MethodRef<Boolean> append;

        static MethodRef<Void> setLastSlice;

        private ParceledListSliceLegacy() {}
    }

    private static boolean returnsSlice(Method method) {
        //方法的返回类型是否为ParceledListSlice
        return method.getReturnType() == ParceledListSliceNew.TYPE;
    }

    /**
     * When the method returns any other type, the list itself is returned unchanged.
     */
    public static Object wrapAsSlice(Method method, List list) {
        Object obj = list;
        if (returnsSlice(method)) {
            //判断是否和ParcelList类存在构造方法
            if (ParceledListSliceNew.sliceConstructor != null) {
                //创建一个ParcelList对象
                obj = ParceledListSliceNew.sliceConstructor.newInstance(list);
            } else {
                //走这里的前提是已经声明了ParcelList类，而构造方法为空
                obj = ParceledListSliceLegacy.emptyConstructor.newInstance();
                for (Object e : list) {
                    ParceledListSliceLegacy.append.invoke(obj, e);
                }
                ParceledListSliceLegacy.setLastSlice.invoke(obj, true);
            }
        }
        return obj;
    }

    /**
     * Results that are not slices are cast to List as they are; a slice is unpacked with the newer
     * getList reference, whichever path built it.
     */
    public static List unwrapSlice(Method method, Object results) {
        //从ParcelList中取出列表
        return returnsSlice(method) ? ParceledListSliceNew.getList.invoke(results) : (List) results;
    }
}
