/*
 * The two fields serve two roles. The no-argument constructor builds a command dispatcher that
 * maps opcode names to handlers, with a fallback. The listener-and-request constructor stores what
 * accept passes to LocationClient.requestCallbackUpdates. handle evaluates Invocation values by
 * name through the map, and registerHandler fills the map from each handler's command list.
 */
package app.location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.TaskCompletionSource;

import interpreter.Checks;
import interpreter.CommandHandler;
import interpreter.ComparisonHandler;
import interpreter.ControlHandler;
import interpreter.Environment;
import interpreter.FallbackHandler;
import interpreter.FunctionHandler;
import interpreter.Invocation;
import interpreter.LogicHandler;
import interpreter.MathHandler;
import interpreter.ObjectHandler;
import interpreter.Opcode;
import interpreter.Value;
import interpreter.VariableHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RequestRouter implements RemoteCall {
    public final Object handlers;
    public final Object defaultHandler;

    public RequestRouter() {
        handlers = new HashMap<>();
        defaultHandler = new FallbackHandler();
        // Registration order matters: a later handler claiming the same opcode name replaces the
        // earlier one, so VariableHandler wins any clash.
        registerHandler(new ComparisonHandler());
        registerHandler(new ControlHandler());
        registerHandler(new FunctionHandler());
        registerHandler(new LogicHandler());
        registerHandler(new MathHandler());
        registerHandler(new ObjectHandler());
        registerHandler(new VariableHandler());
    }

    public Value handle(Environment environment, Value value) {
        Checks.verify(environment);
        // Plain values evaluate to themselves; only Invocations are dispatched.
        if (!(value instanceof Invocation)) {
            return value;
        }
        Invocation invocation = (Invocation) value;
        ArrayList arguments = invocation.arguments;
        String name = invocation.name;
        // Names with no registered handler go to the fallback, which receives the same name,
        // environment and arguments.
        return (((Map) this.handlers).containsKey(name) ? (CommandHandler) ((Map) this.handlers).get(name)
                : (FallbackHandler) this.defaultHandler).evaluate(name, environment, arguments);
    }

    public void registerHandler(CommandHandler handler) {
        for (Opcode opcode : (List<Opcode>) handler.commands) {
            // Keys are the string form of each opcode's code, which are the names handle looks up.
            String key = opcode.code().toString();
            ((Map) this.handlers).put(key, handler);
        }
    }

	@Override
	public void accept(Object client, Object result) {
		UpdateListener listener = (UpdateListener) this.handlers;
		LocationRequest request = (LocationRequest) this.defaultHandler;
		LocationClient locationClient = (LocationClient) client;
		TaskCompletionSource source = (TaskCompletionSource) result;
		Api api = LocationApi.API;
		locationClient.requestCallbackUpdates(listener, request, source);
	}

    public RequestRouter(UpdateListener listener, LocationRequest request) {
        this.handlers = listener;
        this.defaultHandler = request;
    }
}
