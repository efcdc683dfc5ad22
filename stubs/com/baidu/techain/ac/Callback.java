// Stand-in for the Baidu Techain SDK: the answer to TH.tinvoke; subclasses call super.
package com.baidu.techain.ac;

public class Callback {

    public Object onEnd(Object... args) {
        return null;
    }

    public Object onError(Object... args) {
        return null;
    }
}
