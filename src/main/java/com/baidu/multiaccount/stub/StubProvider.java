/*
 * Declares fifty empty nested subclasses of StubProviderBase, ProviderSlot0 through
 * ProviderSlot49, inside a holder class with no members of its own. The slots add nothing, so
 * StubProviderBase supplies all their behavior and only their names tell them apart. The count
 * matches the fifty dialog slots in StubDialog and is fixed at compile time, so any index-based
 * choice of slot is limited to 0 to 49.
 */
package com.baidu.multiaccount.stub;

import com.baidu.multiaccount.engine.stub.StubProviderBase;

/**
 * @Description: 与engine解耦的固定插槽
 */
public class StubProvider {

    /**
     * As a static nested class, each slot has the binary name StubProvider$ProviderSlotN, which is
     * the form a lookup by name or by reflection must use. Moving or renaming StubProvider changes
     * every one of these names.
     */
    public static class ProviderSlot0 extends StubProviderBase { }
    public static class ProviderSlot1 extends StubProviderBase { }
    public static class ProviderSlot2 extends StubProviderBase { }
    public static class ProviderSlot3 extends StubProviderBase { }
    public static class ProviderSlot4 extends StubProviderBase { }
    public static class ProviderSlot5 extends StubProviderBase { }
    public static class ProviderSlot6 extends StubProviderBase { }
    public static class ProviderSlot7 extends StubProviderBase { }
    public static class ProviderSlot8 extends StubProviderBase { }
    public static class ProviderSlot9 extends StubProviderBase { }
    public static class ProviderSlot10 extends StubProviderBase { }
    public static class ProviderSlot11 extends StubProviderBase { }
    public static class ProviderSlot12 extends StubProviderBase { }
    public static class ProviderSlot13 extends StubProviderBase { }
    public static class ProviderSlot14 extends StubProviderBase { }
    public static class ProviderSlot15 extends StubProviderBase { }
    public static class ProviderSlot16 extends StubProviderBase { }
    public static class ProviderSlot17 extends StubProviderBase { }
    public static class ProviderSlot18 extends StubProviderBase { }
    public static class ProviderSlot19 extends StubProviderBase { }
    public static class ProviderSlot20 extends StubProviderBase { }
    public static class ProviderSlot21 extends StubProviderBase { }
    public static class ProviderSlot22 extends StubProviderBase { }
    public static class ProviderSlot23 extends StubProviderBase { }
    public static class ProviderSlot24 extends StubProviderBase { }
    public static class ProviderSlot25 extends StubProviderBase { }
    public static class ProviderSlot26 extends StubProviderBase { }
    public static class ProviderSlot27 extends StubProviderBase { }
    public static class ProviderSlot28 extends StubProviderBase { }
    public static class ProviderSlot29 extends StubProviderBase { }
    public static class ProviderSlot30 extends StubProviderBase { }
    public static class ProviderSlot31 extends StubProviderBase { }
    public static class ProviderSlot32 extends StubProviderBase { }
    public static class ProviderSlot33 extends StubProviderBase { }
    public static class ProviderSlot34 extends StubProviderBase { }
    public static class ProviderSlot35 extends StubProviderBase { }
    public static class ProviderSlot36 extends StubProviderBase { }
    public static class ProviderSlot37 extends StubProviderBase { }
    public static class ProviderSlot38 extends StubProviderBase { }
    public static class ProviderSlot39 extends StubProviderBase { }
    public static class ProviderSlot40 extends StubProviderBase { }
    public static class ProviderSlot41 extends StubProviderBase { }
    public static class ProviderSlot42 extends StubProviderBase { }
    public static class ProviderSlot43 extends StubProviderBase { }
    public static class ProviderSlot44 extends StubProviderBase { }
    public static class ProviderSlot45 extends StubProviderBase { }
    public static class ProviderSlot46 extends StubProviderBase { }
    public static class ProviderSlot47 extends StubProviderBase { }
    public static class ProviderSlot48 extends StubProviderBase { }
    /**
     * This is the final slot. The numbers run from 0 without gaps, so the index of a slot is the
     * number in its name, and raising the count means adding declarations here, in step with
     * StubDialog if the two are meant to stay equal.
     */
    public static class ProviderSlot49 extends StubProviderBase { }
}
