/*
 * Stands in for the system input method manager binder, routing its interface calls through
 * InputMethodManagerHandler. For the two input-start calls, the handler first finds the EditorInfo
 * among the arguments and sets its package name to the host's, then passes the call on. asBinder
 * answers with the hook itself, not the base binder.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;
import android.view.inputmethod.EditorInfo;

import java.lang.reflect.Method;

/**
 * Wraps the input method service binder: an editor that starts input is the host's.
 */
public class InputMethodManagerHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new InputMethodManagerHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        // Builds the interface object around the base binder through the asInterface reference
        // held in InputMethodManagerStubHolder.
        return InputMethodManagerStubHolder.InputMethodManagerStub.asInterface.call(baseBinder);
    }

    class InputMethodManagerHandler extends HookInvocationHandler {

        private InputMethodManagerHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            return InputMethodManagerHook.this;
        }

        /**
         * Rewrites the editor's package, then forwards the call with its arguments otherwise
         * unchanged.
         */
        public Object startInputOrWindowGainedFocus(Method method, Object... args) {
            setEditorPackage(args);
            return invokeOriginal(method, args);
        }

        public Object startInputOrWindowGainedFocusAsync(Method method, Object... args) {
            setEditorPackage(args);
            return invokeOriginal(method, args);
        }

        private void setEditorPackage(Object... args) {
            // Only the first EditorInfo argument is changed, and it is changed in place on the
            // caller's own object; with none present, nothing changes.
            EditorInfo editorInfo = (EditorInfo) ArgIndexUtils.findFirst(args, EditorInfo.class);
            if (editorInfo != null) {
                editorInfo.packageName = getHostPackageName();
            }
        }
    }
}
