/*
 * Builds a lookup table from each protobuf GeneratedMessageLite.MethodToInvoke constant's ordinal
 * to a fixed case number from 1 to 7.
 */
package app.actions;

import com.google.protobuf.GeneratedMessageLite;

public class ProtoMessageSwitchMap {
    /**
     * The array is sized from values(), so every ordinal has a slot, and any constant not assigned
     * below stays 0.
     */
    public static final int[] OPERATION_SWITCH_MAP = new int[GeneratedMessageLite.MethodToInvoke.values().length];

    static {
        // Each assignment has its own guard, so a constant missing from the protobuf runtime
        // throws NoSuchFieldError that is ignored, leaving its slot at 0 while the other slots are
        // still filled.
        try {
            OPERATION_SWITCH_MAP[GeneratedMessageLite.MethodToInvoke.NEW_MUTABLE_INSTANCE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            OPERATION_SWITCH_MAP[GeneratedMessageLite.MethodToInvoke.NEW_BUILDER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            OPERATION_SWITCH_MAP[GeneratedMessageLite.MethodToInvoke.BUILD_MESSAGE_INFO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            OPERATION_SWITCH_MAP[GeneratedMessageLite.MethodToInvoke.GET_DEFAULT_INSTANCE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            OPERATION_SWITCH_MAP[GeneratedMessageLite.MethodToInvoke.GET_PARSER.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            OPERATION_SWITCH_MAP[GeneratedMessageLite.MethodToInvoke.GET_MEMOIZED_IS_INITIALIZED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            OPERATION_SWITCH_MAP[GeneratedMessageLite.MethodToInvoke.SET_MEMOIZED_IS_INITIALIZED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
