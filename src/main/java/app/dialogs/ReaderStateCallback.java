/*
 * Kotlin two-argument function that receives an organization and an integer code after an
 * organization lookup. It saves the organization to preferences for the owner's context. Then it
 * either loads licenses through TrialManager with an UploadSheetCallback, or posts a
 * ViewActionTask with code 6 to the UI thread. The code argument is cast but not used.
 */
package app.dialogs;

import android.app.Activity;

import app.background.ViewActionTask;
import app.organization.OrganizationList;
import app.prefs.AppPreferences;
import cloud.lorvovel.TrialManager;

import java.util.Objects;

import kotlin.jvm.functions.Function2;

public final class ReaderStateCallback implements Function2 {
   public final ProjectBottomSheet owner;

   public ReaderStateCallback(ProjectBottomSheet owner) {
      this.owner = owner;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      ProjectBottomSheet owner = this.owner;
      OrganizationList.OrganizationData organization = (OrganizationList.OrganizationData) p1;
      Integer code = (Integer) p2;
      int defaultState = ProjectBottomSheet.INITIAL_STATE;
      Objects.requireNonNull(owner);
      AppPreferences.INSTANCE.saveOrganization(organization, owner.context);
      // A null organization or any role other than READER goes to license loading; only readers
      // get the UI task.
      if (organization == null || organization.role != OrganizationList.Role.READER) {
         (new TrialManager(owner.context)).loadLicensesWhenLoggedIn(new UploadSheetCallback(owner));
      } else {
         ((Activity) owner.context).runOnUiThread(new ViewActionTask(owner, 6));
      }

      // Returns null, so callers receive no value.
      return null;
   }
}
