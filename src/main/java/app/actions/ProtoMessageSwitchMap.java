package app.actions;

import protobuf.MessageBase;

public class ProtoMessageSwitchMap {
    public static final int[] OPERATION_SWITCH_MAP = new int[MessageBase.Operation.values().length];

    static {
        try {
            OPERATION_SWITCH_MAP[MessageBase.Operation.NEW_MUTABLE_INSTANCE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            OPERATION_SWITCH_MAP[MessageBase.Operation.NEW_BUILDER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            OPERATION_SWITCH_MAP[MessageBase.Operation.BUILD_MESSAGE_INFO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            OPERATION_SWITCH_MAP[MessageBase.Operation.GET_DEFAULT_INSTANCE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            OPERATION_SWITCH_MAP[MessageBase.Operation.GET_PARSER.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            OPERATION_SWITCH_MAP[MessageBase.Operation.GET_MEMOIZED_IS_INITIALIZED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            OPERATION_SWITCH_MAP[MessageBase.Operation.SET_MEMOIZED_IS_INITIALIZED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
