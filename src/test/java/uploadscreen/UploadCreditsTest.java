package uploadscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import app.account.CreditBalanceData;
import app.cloud.projects.ProjectStateProperties;
import app.cloud.projects.ProjectsApi;
import app.dialog2.CreditsDialog;
import app.storage2.ProjectFiles;
import app.uploaddialog.CreditsBalanceDialogData;
import app.uploaddialog.UploadCloudPermissionData;
import app.uploaddialog.UploadData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The credits rules of an upload: a project needs ten credits a gigapixel of photos (at least one),
 * and projects are counted in order while their running total stays within the balance.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadCreditsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A project folder of count photos, each a JPEG whose frame header says 4000x3000. */
    private ProjectStateProperties project(String name, int count) throws Exception {
        File dir = ProjectFiles.getProjectDir(app, name);
        dir.mkdirs();
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xC0, 0, 17, 8, 0x0B, (byte) 0xB8, 0x0F, (byte) 0xA0,
                3, 1, 0x22, 0, 2, 0x11, 1, 3, 0x11, 1, (byte) 0xFF, (byte) 0xD9};
        for (int i = 1; i <= count; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, "Image_" + i + ".jpg"))) {
                out.write(jpeg);
            }
        }
        return new ProjectStateProperties(name, -1, ProjectsApi.ProjectState.UNKNOWN, 0);
    }

    private UploadViewModel model(int balance, ProjectStateProperties... projects) {
        UploadViewModel model = new UploadViewModel(app);
        model.context = app;
        ArrayList<ProjectStateProperties> list = new ArrayList<>();
        Collections.addAll(list, projects);
        model.uploadRequest = new UploadData(new UploadCloudPermissionData(new CreditBalanceData("u", balance), false, false,
                "Cloud Advanced", new ArrayList<>()), list, null);
        return model;
    }

    @Test
    public void projectsCountInOrderUntilTheirCreditsOverrunTheBalance() throws Exception {
        // 6 x 12 Mpx = 0.072 Gpx gives 1 credit (the least); 20 x 12 Mpx = 0.24 Gpx gives 2.4, so 2.
        UploadViewModel model = model(2, project("a", 6), project("b", 20), project("c", 6));
        assertEquals(4, model.totalRequiredCapacity());
        // a fits (1), a+b (3) overruns 2: the count stops there although c alone would fit.
        assertEquals(1, model.countFittingAssets());

        model.onUploadAction(UploadViewModel.UploadAction.UPLOAD);
        CreditsBalanceDialogData shown = model.capacityErrorLiveData.getValue();
        assertEquals(CreditsDialog.CreditsState.MISSING_CAPACITY, shown.creditsBalanceType);
        assertEquals(2, shown.creditsBalance);
        assertEquals(3, shown.totalProjectsCount);
        assertEquals(1, shown.projectsCountWithEnoughCredits);
        assertNull(model.uploads);
    }
}
