/*
 * Pairs saving parameters with an upload host, compared field by field.
 */
package report;

import app.saving.SavingProjectInputParameters;
import app.ui.dispatch.ReportViewModel;

import java.util.Objects;

final public class ReportData {


    public final SavingProjectInputParameters savingParameters;

    /**
     * Unlike savingParameters, this field can be reassigned after construction.
     */
    public ReportViewModel.UploadHost savingReportCallBack;

    public ReportData(SavingProjectInputParameters savingParameters, ReportViewModel.UploadHost savingReportCallBack) {
        this.savingParameters = savingParameters;
        this.savingReportCallBack = savingReportCallBack;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReportData)) return false;

        ReportData that = (ReportData) o;

        if (!Objects.equals(savingParameters, that.savingParameters)) return false;
        // Whether two hosts match depends on the host type's own equals.
        return Objects.equals(savingReportCallBack, that.savingReportCallBack);
    }

    @Override
    public int hashCode() {
        // Both fields must be non-null here, though equals accepts null for either.
        int result = savingParameters.hashCode();
        result = 31 * result + savingReportCallBack.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ReportData(" +
                "savingParameters=" + savingParameters + ", " +
                "savingReportCallBack=" + savingReportCallBack +
                ')';
    }

}
