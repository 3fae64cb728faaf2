/*
 * Handles a tap in the tools grid. It looks up the tool at the tapped position in the sheet's
 * tools list and passes it to the sheet's selectionListener when one is set. It then dismisses the
 * sheet whether or not a listener was set.
 */
package app.dialogs;

import android.view.View;
import android.widget.AdapterView;

import checks.Preconditions2;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class ToolItemClickListener implements AdapterView.OnItemClickListener {
    public final ToolsBottomSheet dialog;

    public ToolItemClickListener(ToolsBottomSheet toolsBottomSheet) {
        this.dialog = toolsBottomSheet;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        ToolsBottomSheet toolsBottomSheet = this.dialog;
        Preconditions2.checkNotNullParameter(toolsBottomSheet, "this$0");
        Function1<? super ToolsBottomSheet.Tool, Unit> function1 = toolsBottomSheet.selectionListener;
        if (function1 != null) {
            // The grid adapter is built from this same tools list, so the tapped position indexes
            // it directly.
            function1.invoke(toolsBottomSheet.tools.get(position).tool);
        }
        toolsBottomSheet.dismiss();
    }
}
