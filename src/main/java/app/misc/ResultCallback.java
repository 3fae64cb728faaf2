/*
 * One holder object serves three callback roles, chosen by which interface method is called. On
 * task completion it maps the outcome to a status on a result holder, on success it prunes cached
 * files, and as a supplier it wraps a context taken from another supplier. Each method casts the
 * holder, so its type must match the role in use. A second constructor instead makes an empty
 * deque, or an insertion-ordered set for mode 2.
 */
package app.misc;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import filecache.FileCache;
import holders.ContextHolder;
import suppliers.Supplier;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class ResultCallback implements OnCompleteListener, OnSuccessListener, Supplier {
  public final Object holder;

  public ResultCallback(Object holder) {
    this.holder = holder;
  }

  @Override
  public void onComplete(Task task) {
    BaseImplementation.ResultHolder holder = (BaseImplementation.ResultHolder) this.holder;
    if (task.isSuccessful()) {
      holder.setResult(Status.RESULT_SUCCESS);
    } else {
      if (task.isCanceled()) {
        holder.setFailedResult(Status.RESULT_CANCELED);
      } else {
        Exception exception = task.getException();
        if (exception instanceof ApiException) {
          holder.setFailedResult(((ApiException) exception).getStatus());
        } else {
          holder.setFailedResult(Status.RESULT_INTERNAL_ERROR);
        }
      }
    }
  }

  @Override
  public void onSuccess(Object arg) {
    FileCache holder = (FileCache) this.holder;
    List<String> result = (List<String>) arg;
    int size = holder.limit.getValue();
    // A file is deleted only when its name is absent from the result list and its measured size
    // differs from the limit value read once above.
    for (File file : (ArrayList<File>) holder.listFiles()) {
      if (!result.contains(file.getName()) &&
          FileCache.sizeOf(file, true) != size) {
        FileCache.delete(file);
      }
    }
  }

  @Override
  public Object get() {
    Context context = (Context) ((Supplier) holder).get();
    return new ContextHolder(context);
  }

  public ResultCallback(int mode) {
    // Every mode other than 2, including 0 and negative values, yields a deque.
    if (mode != 2) {
      holder = new ArrayDeque<>();
      return;
    }
    holder = new LinkedHashSet<>();
  }
}
