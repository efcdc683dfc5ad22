/*
 * References AssetManager's constructor and its addAssetPath method, which takes one String and
 * returns an Integer.
 */
package app.hook;

import android.content.res.AssetManager;

public class AssetManagerHolder {
    public static final Class<?> TYPE = ClassLookup.resolve(AssetManagerHolder.class, AssetManager.class);

    public static ConstructorRef<AssetManager> assetManagerConstructor;

    @ParamTypes(String.class)
    public static MethodRef<Integer> addAssetPath;
}
