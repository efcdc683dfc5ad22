/*
 * References the UserInfo constructor that takes an int, a String and an int, and returns the new
 * instance as a plain Object.
 */
package app.hook;

public class UserInfoHolder {
    public static final Class<?> TYPE = ClassLookup.resolve(UserInfoHolder.class, "android.content.pm.UserInfo");

    @ParamTypes({
            int.class,
            String.class,
            int.class
    })
    public static ConstructorRef<Object> userInfoConstructor;
}
