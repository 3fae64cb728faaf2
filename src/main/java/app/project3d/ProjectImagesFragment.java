/*
 * Images tab of a project: shows the project's image files in a grid and opens the image viewer
 * for a chosen one. It shares BrasaRoViewModel with its activity. The view model's files list
 * drives the title count, and its pointCount value triggers opening ImageActivity. Observers are
 * bound to the view lifecycle, and every resume starts a demo-image download in the view model's
 * scope.
 */
package app.project3d;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelio.R;
import com.gardelio.activities.ImageActivity;
import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;
import com.gardelio.activities.brasaRoActivity.DownloadDemoImagesCoroutine;

import java.io.File;
import java.util.List;
import java.util.Objects;

import app.actions.ListenerDispatcher;
import app.gcp3.BrasaRoAdapter;
import app.binding.ListHolderBinding;
import app.bindings.ViewBindings;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import checks.Preconditions2;
import androidx.activity.result.contract.ActivityResultContracts;
import kotlinx.coroutines.Dispatchers;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.Unit;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewModelKt;
public final class ProjectImagesFragment extends Fragment {

  /**
   * Set in onCreateView; read it through getBinding, which fails while it is still null.
   */
  public ListHolderBinding binding;
  /**
   * The store, factory and extras all come from the activity, so every fragment of that activity
   * gets the same BrasaRoViewModel; it is created on the first getViewModel call, which must
   * happen while the fragment is attached.
   */
  public final ViewModelLazy viewModel =
      new ViewModelLazy(Reflection.getOrCreateKotlinClass(BrasaRoViewModel.class), new ViewModelStoreProvider(this), new ViewModelFactoryProvider(this), new CreationExtrasProvider(null, this));

  public static final int defaultIndex = 0;

  public ActivityResultLauncher<Intent> imageLauncher;

  public ProjectImagesFragment() {
    // Registered in the constructor because activity-result launchers must be registered before
    // the fragment is created; results go to ListenerDispatcher along with this fragment.
    ActivityResultLauncher launcher =
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ListenerDispatcher(this, 7));
    Preconditions2.checkExpression(launcher, "registerForActivityResul\u2026wModel.loadImages()\n    }");
    imageLauncher = launcher;
  }

  public final BrasaRoViewModel getViewModel() {
    return (BrasaRoViewModel) viewModel.getValue();
  }

  public final ListHolderBinding getBinding() {
    ListHolderBinding listHolderBinding = binding;
    if (listHolderBinding != null) {
      return listHolderBinding;
    }
    Preconditions2.throwUninitialized("binding");
    throw null;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
  ) {
    Preconditions2.checkParameter(inflater, "inflater");
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View inflate = inflater.inflate(R.layout.fragment_detailed_project_images, container, false);
    // id2 names the first missing view in the error: the recycler view's id if it is absent,
    // otherwise the info text view's id.
    int id2 = R.id.recyclerview_detailed_project_images;
    View findChildViewById = ViewBindings.findChildViewById(inflate, R.id.recyclerview_detailed_project_images);
    if (findChildViewById != null) {
      id2 = R.id.textview_detailed_project_images_info;
      TextView textview = (TextView) ViewBindings.findChildViewById(inflate, R.id.textview_detailed_project_images_info);
      if (textview != null) {
        // The binding is built only when both child views exist; the recycler view becomes list
        // and the text view becomes title, as used in onViewCreated.
        this.binding = new ListHolderBinding((ConstraintLayout) inflate, (RecyclerView) findChildViewById, textview);
        return getBinding().root;
      }
    }
    String name = inflate.getResources().getResourceName(id2);
    throw new NullPointerException("Missing required view with ID: ".concat(name));
  }

  @Override
  public void onResume() {
    super.onResume();
    BrasaRoViewModel projectViewModel = this.getViewModel();
    Objects.requireNonNull(projectViewModel);
    // Runs on every resume on the main dispatcher; the view model scope cancels it when the view
    // model is cleared, not when the fragment pauses.
    BuildersKt.launch(ViewModelKt.getViewModelScope(projectViewModel), Dispatchers.getMain(), CoroutineStart.DEFAULT, new DownloadDemoImagesCoroutine(projectViewModel, null));
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    Integer screenWidth = null;
    Preconditions2.checkParameter(view, "view");
    super.onViewCreated(view, savedInstanceState);

    Activity activity = getActivity();
    // Without an activity there is no window manager, so screenWidth stays null and the 540 px
    // fallback applies.
    WindowManager windowManager = activity != null ? activity.getWindowManager() : null;
    // Both branches give a width in physical pixels, which is converted to dp below: for example,
    // 1440 px at density 2.0 is 720 dp, which gives 4 columns.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      if (windowManager != null) {
        WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
        if (windowMetrics != null) {
          Rect bounds = windowMetrics.getBounds();
          if (bounds != null) {
            screenWidth = bounds.width();
          }
        }
      }
    } else {
      Display defaultDisplay = windowManager != null ? windowManager.getDefaultDisplay() : null;
      DisplayMetrics displayMetrics = new DisplayMetrics();
      if (defaultDisplay != null) {
        defaultDisplay.getMetrics(displayMetrics);
      }
      if (defaultDisplay != null) {
        screenWidth = defaultDisplay.getWidth();
      }
    }
    // Falls back to 540 px when the width could not be read
    float screenWidthDpi = (screenWidth != null ? screenWidth.intValue() : 540) / this.getResources().getDisplayMetrics().density;
    // Each column needs 180 dp, truncated: 432 dp gives 2 columns and 540 dp gives 3. Widths under
    // 180 dp give 1.
    GridLayoutManager layoutManager = new GridLayoutManager(this.getContext(),
        Math.max(1, ((int) screenWidthDpi) / 180), GridLayoutManager.VERTICAL, false/*reverse*/);

    this.getBinding().list.setLayoutManager(layoutManager);
    RecyclerView recyclerView = this.getBinding().list;
    LifecycleOwner viewLifecycleOwnerInt = this.getViewLifecycleOwner();
    Preconditions2.checkExpression(viewLifecycleOwnerInt, "viewLifecycleOwner");
    recyclerView.setAdapter(new BrasaRoAdapter(viewLifecycleOwnerInt, this.getViewModel()));
    LiveData files = this.getViewModel().files;
    LifecycleOwner viewLifecycleOwnerInt1 = this.getViewLifecycleOwner();
    final class FilesCallback extends Lambda implements Function1 {
      @Override
      public Object invoke(Object o) {
        List<File> files = (List<File>) o;
        // files.size() is passed twice, once to choose the plural form and once as the format
        // argument, so 1 file and 5 files can get differently worded titles.
        ProjectImagesFragment.this.getBinding().title.setText(view.getResources().getQuantityString(R.plurals.project_image_count, files.size(), files.size()));
        return Unit.INSTANCE;
      }

      FilesCallback() {
        super(1);
      }
    }
    // Observing with the view lifecycle owner removes the observer when the view is destroyed, so
    // a recreated view does not stack duplicate observers.
    files.observe(viewLifecycleOwnerInt1, new FunctionObserver(new FilesCallback()));
    LiveData pointCount = this.getViewModel().pointCount;
    LifecycleOwner vLFOwnerInt2Dest = this.getViewLifecycleOwner();
    final class SelectionCallback extends Lambda implements Function1 {
      @Override
      public Object invoke(Object o) {
        Integer integer = (Integer) o;
        // null is the reset value posted below and is ignored.
        if (integer != null) {
          Intent intent = new Intent(ProjectImagesFragment.this.getContext(), ImageActivity.class);
          intent.putExtra("imagePosition", integer.intValue());
          intent.putExtra("projectPath", ProjectImagesFragment.this.getViewModel().getProjectDirectory().getAbsolutePath());
          ProjectImagesFragment.this.imageLauncher.launch(intent, null);
          // Clearing the value after launching stops LiveData from delivering the same position
          // again, for example to the observer of a recreated view, which would reopen the viewer.
          ProjectImagesFragment.this.getViewModel().pointCount.postValue(null);
        }
        return Unit.INSTANCE;
      }

      SelectionCallback() {
        super(1);
      }
    }
    pointCount.observe(vLFOwnerInt2Dest, new FunctionObserver(new SelectionCallback()));
  }
}
