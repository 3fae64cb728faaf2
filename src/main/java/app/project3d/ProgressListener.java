package app.project3d;

import functions.Function1;
import lambdas.LambdaBase;
import runtime.Unit;

public final class ProgressListener extends LambdaBase implements Function1 {
  public final BrasaRo3dFragment fragment;

  @Override
  public Object invoke(Object o) {
    Integer num = (Integer) o;
    // Every value makes the progress layout visible and shows it as a percentage. Example: 42
    // shows "42 %".
    this.fragment.getBinding().progressLayout.setVisibility(0);
    this.fragment.getBinding().progressText.setText(num + " %");
    return Unit.INSTANCE;
  }

  public ProgressListener(BrasaRo3dFragment fragment) {
    super(1);
    this.fragment = fragment;
  }
}
