/*
 * Wraps one untyped value and serves it through several interfaces, casting it to whatever each
 * method needs: a ListenerHolder, an AtomicLong, an EventLogger, a Set or a MeasurementService.
 * Which constructor is used decides the value's type, so a holder may only be used with the
 * methods that match it; any other call throws ClassCastException. The listener-holder accessors
 * synchronize on the holder, while getUnmodifiableSet locks the set itself.
 */
package app.libraryversion;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.Clock;

import app.location.ListenerHolderOwner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import counter.LongCounter;

import coroutines.SharedDefaults;

import measurement.EventLogger;
import measurement.MeasurementComponents;
import measurement.MeasurementEventSink;
import measurement.MeasurementLog;
import measurement.MeasurementScheduler;
import measurement.MeasurementService;

public class ValueHolder
    implements ListenerHolderOwner, MeasurementComponents, MeasurementEventSink, LongCounter {
  public static volatile ValueHolder instance;
  public Object value;

  public ValueHolder(Object value) {
    this.value = value;
  }

  @Override
  public synchronized ListenerHolder getListenerHolder() {
    return (ListenerHolder) value;
  }

  @Override
  public synchronized void setListenerHolder(ListenerHolder listenerHolder) {
    // Setting the same holder again returns early, so the holder being kept is not cleared;
    // otherwise value must already be a ListenerHolder, because the old one is cleared before it
    // is replaced.
    if (value == listenerHolder) {
      return;
    }

    ((ListenerHolder) value).clear();
    value = listenerHolder;
  }

  @Override
  public void clearListener() {}

  @Override
  public void add(long j) {
    ((AtomicLong) value).getAndAdd(j);
  }

  @Override
  public void handleEvent(String s, String s2, Bundle bundle) {
    // TextUtils treats null as empty, so a null or empty s takes the else branch and logs the
    // bundle through the EventLogger with "auto" and "_err".
    if (!TextUtils.isEmpty(s)) {
      Objects.requireNonNull((EventLogger) value);
      MeasurementService.checkInitialized();
      throw null;
    } else {
      ((EventLogger) value)
          .logEvent("auto", "_err",
              bundle);
    }
  }

  public Set getUnmodifiableSet()  {
    Set set = (Set) value;
    synchronized (set) {
      // The wrapper is a read-only view, so later additions to the set still show through it; the
      // lock only covers creating the view.
      Set unmodifiableSet = Collections.unmodifiableSet((Set) value);
      return unmodifiableSet;
    }
  }

  public void startSession() {
    ((MeasurementService) value).getScheduler().startSession();
  }

  public void endSession() {
    ((MeasurementService) value).getScheduler().endSession();
  }

  public ValueHolder(MeasurementService data) {
    Preconditions.checkNotNull(data);
    value = data;
  }

  public ValueHolder(int i) {
    // 1 gives a HashMap, 2 an ArrayList, 6 an AtomicLong for add, and any other number a HashSet,
    // which is the type getUnmodifiableSet and LibraryVersionSummary expect.
    switch (i){
      case 1:
        value = new HashMap<>();
        break;
      case 2:
        value = new ArrayList<>();
        break;
      case 6:
        value = new AtomicLong();
        break;
      default:
        value = new HashSet<>();
    }
  }

  @Override
  public Context getContext() {
    throw null;
  }

  @Override
  public Clock getClock() {
    throw null;
  }

  @Override
  public MeasurementLog getLog() {
    throw null;
  }

  @Override
  public SharedDefaults getDefaults() {
    throw null;
  }

  @Override
  public MeasurementScheduler getScheduler() {
    throw null;
  }
}
