/*
 * Wraps the audio service binder so that volume, focus, microphone, mode and ringer calls forward
 * through HookInvocationHandler's string-replacing helpers. Which helper a call uses picks the
 * string argument that is changed: the first one, the last one, or a fixed position.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the audio service binder: its calls name the calling package, which becomes the host's.
 */
public class AudioServiceHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new AudioServiceHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        // Builds the real interface from the stub kept on AudioServiceHolder rather than from a
        // nested stub class, as the other hooks do.
        return AudioServiceHolder.AudioServiceStub.asInterface.call(baseBinder);
    }

    class AudioServiceHandler extends HookInvocationHandler {

        private AudioServiceHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            return AudioServiceHook.this;
        }

        /**
         * The plain volume calls use the last string argument, while their WithAttribution
         * variants go through replaceStringArg.
         */
        public Object adjustStreamVolume(Method method, Object... args) {
            return replaceLastStringArg(method, args);
        }

        public Object setStreamVolume(Method method, Object... args) {
            return replaceLastStringArg(method, args);
        }

        public Object adjustStreamVolumeWithAttribution(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object setStreamVolumeWithAttribution(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        /**
         * Names slot 5 directly instead of matching by type, so the argument rewritten is fixed by
         * its position in the call.
         */
        public Object requestAudioFocus(Method method, Object... args) {
            return replaceStringArgAt(method, 5, args);
        }

        public Object abandonAudioFocus(Method method, Object... args) {
            return replaceLastStringArg(method, args);
        }

        public Object setMicrophoneMute(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object setMode(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object setRingerModeExternal(Method method, Object... args) {
            return replaceStringArg(method, args);
        }
    }
}
