/*
 * Declares fifty empty nested subclasses of StubActivityBase, DialogSlot0 through DialogSlot49,
 * inside a holder class that has no members of its own. The slots add no fields or methods, so all
 * their behavior comes from StubActivityBase and they differ only in their class names. The set is
 * fixed at compile time: code that picks a slot by index can only use 0 to 49, and more capacity
 * means declaring another class here.
 */
package com.baidu.multiaccount.stub;

import com.baidu.multiaccount.engine.stub.StubActivityBase;

/**
 * @Description: 与engine解耦的固定插槽
 */
public class StubDialog {
    
    /**
     * Because each slot is a static nested class, its binary name has the form
     * StubDialog$DialogSlotN, and any lookup by name or by reflection has to use that form.
     * Renaming the outer class or its package changes all fifty names at once.
     */
    public static class DialogSlot0 extends StubActivityBase { }
    public static class DialogSlot1 extends StubActivityBase { }
    public static class DialogSlot2 extends StubActivityBase { }
    public static class DialogSlot3 extends StubActivityBase { }
    public static class DialogSlot4 extends StubActivityBase { }
    public static class DialogSlot5 extends StubActivityBase { }
    public static class DialogSlot6 extends StubActivityBase { }
    public static class DialogSlot7 extends StubActivityBase { }
    public static class DialogSlot8 extends StubActivityBase { }
    public static class DialogSlot9 extends StubActivityBase { }
    public static class DialogSlot10 extends StubActivityBase { }
    public static class DialogSlot11 extends StubActivityBase { }
    public static class DialogSlot12 extends StubActivityBase { }
    public static class DialogSlot13 extends StubActivityBase { }
    public static class DialogSlot14 extends StubActivityBase { }
    public static class DialogSlot15 extends StubActivityBase { }
    public static class DialogSlot16 extends StubActivityBase { }
    public static class DialogSlot17 extends StubActivityBase { }
    public static class DialogSlot18 extends StubActivityBase { }
    public static class DialogSlot19 extends StubActivityBase { }
    public static class DialogSlot20 extends StubActivityBase { }
    public static class DialogSlot21 extends StubActivityBase { }
    public static class DialogSlot22 extends StubActivityBase { }
    public static class DialogSlot23 extends StubActivityBase { }
    public static class DialogSlot24 extends StubActivityBase { }
    public static class DialogSlot25 extends StubActivityBase { }
    public static class DialogSlot26 extends StubActivityBase { }
    public static class DialogSlot27 extends StubActivityBase { }
    public static class DialogSlot28 extends StubActivityBase { }
    public static class DialogSlot29 extends StubActivityBase { }
    public static class DialogSlot30 extends StubActivityBase { }
    public static class DialogSlot31 extends StubActivityBase { }
    public static class DialogSlot32 extends StubActivityBase { }
    public static class DialogSlot33 extends StubActivityBase { }
    public static class DialogSlot34 extends StubActivityBase { }
    public static class DialogSlot35 extends StubActivityBase { }
    public static class DialogSlot36 extends StubActivityBase { }
    public static class DialogSlot37 extends StubActivityBase { }
    public static class DialogSlot38 extends StubActivityBase { }
    public static class DialogSlot39 extends StubActivityBase { }
    public static class DialogSlot40 extends StubActivityBase { }
    public static class DialogSlot41 extends StubActivityBase { }
    public static class DialogSlot42 extends StubActivityBase { }
    public static class DialogSlot43 extends StubActivityBase { }
    public static class DialogSlot44 extends StubActivityBase { }
    public static class DialogSlot45 extends StubActivityBase { }
    public static class DialogSlot46 extends StubActivityBase { }
    public static class DialogSlot47 extends StubActivityBase { }
    public static class DialogSlot48 extends StubActivityBase { }
    /**
     * This is the last slot. The numbering runs from 0 without gaps, so a slot's index equals the
     * number in its name, and an index above 49 has no class unless one is declared here.
     */
    public static class DialogSlot49 extends StubActivityBase { }
}
