/*
 * Maps project names to paths under a fixed folder in the app's external files directory and
 * answers questions about the files there. It reports which projects exist, how many .jpg images a
 * project holds and their byte totals, whether a non-empty marks CSV exists, and where GCP
 * records, point clouds and logs live. Several lookups come in two forms: one takes a Context and
 * project name and builds the project directory first, the other takes a known directory, so both
 * agree on the layout. Some getters create their folder as a side effect. The last block only
 * forwards to earlier methods under other names.
 */
package app.storage2;

import android.content.Context;

import app.cloud.projects.ProjectStateProperties;
import app.project2.ProjectMetadata;
import android.media.ExifInterface;
import gcp.GcpMetadata;
import gcp.GcpPoint;
import logging.Logger2;
import protobuf.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;

public class ProjectFiles {
    /**
     * Joins by string concatenation, so a child containing separators yields a nested path: parent
     * /a with child b/c gives /a/b/c.
     */
    public static File resolveChild(File parent, String child) {
        return new File(parent + File.separator + child);
    }

    /**
     * Builds <external files dir>/<fixed folder>/<projectName>/<fileName>; nothing is created or
     * checked, so the file may not exist.
     */
    public static File getProjectFile(Context context, String projectName, String fileName) {
        return new File(context.getExternalFilesDir(null) + File.separator + "Pix4D" + File.separator + projectName + File.separator + fileName);
    }

    /** The project's session log (one JSON event per line), as SessionLog writes it. */
    public static File getProjectLogFile(Context context, String projectName) {
        return getProjectFile(context, projectName, "catchLog.ndjson");
    }

    public static File getProjectDir(Context context, String projectName) {
        // File drops the trailing separator, so this equals getPix4dDir(context) joined with
        // projectName; nothing is created.
        return new File(context.getExternalFilesDir(null) + File.separator + "Pix4D" + File.separator + projectName + File.separator);
    }

    /**
     * Returns the name of every entry in the projects folder, plain files as well as directories,
     * in listFiles order; empty when the folder is missing or cannot be listed.
     */
    public static ArrayList<String> listProjectNames(Context context) {
        ArrayList<String> projectNames = new ArrayList<>();
        File pix4dDir = getPix4dDir(context);
        if (pix4dDir.exists()) {
            File[] files = pix4dDir.listFiles();
            if (files != null) {
                for (File f : files)
                    projectNames.add(f.getName());
            }
        }
        return projectNames;
    }

    public static File getUserInformationDir(Context context) {
        // Created with a single-level mkdir when missing; the mkdir result is not checked, so the
        // returned File may still not exist.
        File userInformationDir = new File(context.getExternalFilesDir(null) + File.separator + "UserInformation" + File.separator);
        if (!userInformationDir.exists())
            userInformationDir.mkdir();
        return userInformationDir;
    }

    /**
     * True only for an existing marks file of nonzero size; if reading its attributes throws, it
     * returns true, so an existing file whose size cannot be read still counts as marked.
     */
    public static Boolean hasProjectMarks(Context context, String projectName) {
        if (getMarksFile(context, projectName).exists()) {
            try {
                return Files.readAttributes(getMarksFile(context, projectName).toPath(), BasicFileAttributes.class).size() > 0;
            } catch (IOException ioe) {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Case-sensitive suffix test: photo.jpg matches, photo.JPG and photo.jpeg do not.
     */
    public static boolean isJpg(File file) {
        return file.getName().endsWith(".jpg");
    }

    /**
     * Counts top-level names ending in .jpg without recursing; 0 when the directory is missing or
     * cannot be listed.
     */
    public static int countJpgs(Context context, String projectName) {
        int count = 0;
        File projectDir = ProjectFiles.getProjectDir(context, projectName);
        if (projectDir.exists()) {
            String[] files = projectDir.list();
            if (files != null)
                for (String filename : files)
                    if (filename.endsWith(".jpg"))
                        count++;
        }
        return count;
    }

    /**
     * Same count as countJpgs but for any directory; estimateCoverage uses it on the image folder.
     */
    public static int countJpgsIn(File projectDir) {
        int count = 0;
        if (projectDir.exists()) {
            String[] files = projectDir.list();
            if (files != null)
                for (String filename : files)
                    if (filename.endsWith(".jpg"))
                        count++;
        }
        return count;
    }
    public static ArrayList<String> listJpgNames(Context context, String projectName) {
        return listJpgNamesIn(getProjectDir(context, projectName));
    }

    /**
     * Takes a project directory, not the marks file itself, and applies the same rule as
     * hasProjectMarks: true if it exists with nonzero size or exists but its size cannot be read.
     */
    public static Boolean hasMarks(File file) {
        if (ProjectFiles.resolveMarksFile(file).exists()) {
            try {
                return Files.readAttributes(ProjectFiles.resolveMarksFile(file).toPath(), BasicFileAttributes.class).size() > 0;
            } catch (IOException ioe) {
                return true;
            }
        } else {
            return false;
        }
    }

    public static ArrayList<String> listJpgNamesIn(File projectDir) {
        // A missing directory gives a new empty list; a null from listFiles is handled in
        // filterJpgNames.
        if (!projectDir.exists()) {
            return new ArrayList<>();
        }
        return filterJpgNames(projectDir.listFiles());
    }
    /**
     * Keeps only names passing isJpg, in input order; a null array yields an empty list.
     */
    public static ArrayList<String> filterJpgNames(File[] files) {
        ArrayList<String> imageNames = new ArrayList<>();
        if (files != null) {
            for (File imageFile : files) {
                if (isJpg(imageFile)) {
                    imageNames.add(imageFile.getName());
                }
            }
        }
        return imageNames;
    }

    /**
     * Recursively sums file lengths; directories add nothing themselves, and a path that does not
     * exist falls to the else branch where length() gives 0. Example: a folder with a.jpg of 100
     * bytes and sub/b.txt of 20 bytes gives 120.
     */
    public static long directorySize(File d) {
        long size = 0;
        if (d.isDirectory()) {
            final File[] files = d.listFiles();
            if (files != null) {
                for (final File f : files) {
                    size += directorySize(f);
                }
            }
        } else {
            size = d.length();
        }
        return size;
    }

    /**
     * Unlike directorySize, this sums only top-level .jpg files, so subfolders such as GCPs are
     * not counted.
     */
    public static long jpgTotalSize (File projectDir){
        long imageSize = 0;
        if (projectDir.exists()){
            final File[] files = projectDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (isJpg(f)) {
                        imageSize += f.length();
                    }
                }
            }
        }
        return imageSize;
    }

    public static File getMarksFile(Context context, String projectName) {
        return ProjectFiles.resolveMarksFile(getProjectDir(context, projectName));
    }

    /**
     * The marks CSV sits at <projectDir>/GCPs/<fixed csv name>; getMarksFile, hasMarks and
     * hasProjectMarks all reach it through here, so the location is defined in one place.
     */
    public static File resolveMarksFile(File projectDir) {
        return new File(projectDir, "GCPs" + File.separator + "marks-PIX4Dmatic.csv");
    }

    public static File getGcpsDir(File projectDir) {
        // The same GCPs folder that the marks file and PointCollection nest under, built from the
        // absolute path.
        return new File(projectDir.getAbsolutePath() + File.separator + "GCPs" + File.separator);
    }

    public static File getGpsDir(Context context, String projectName) {
        // The _gps folder is created on first request with a single-level mkdir whose result is
        // not checked.
        File gpsDir = new File(ProjectFiles.getProjectDir(context, projectName), "_gps");
        if (!gpsDir.exists())
            gpsDir.mkdir();
        return gpsDir;
    }

    public static File getPointCollectionDir(Context context, String projectName) {
        return ProjectFiles.resolvePointCollectionDir(getProjectDir(context, projectName));
    }

    public static File resolvePointCollectionDir(File projectDir) {
        // Layout is <projectDir>/GCPs/PointCollection; the metadata JSON and the Records folder
        // both live inside it.
        return new File(projectDir, "GCPs" + File.separator + "PointCollection" + File.separator);
    }

    public static File getGcpMetadataFile(Context context, String projectName) {
        return ProjectFiles.resolveGcpMetadataFile(ProjectFiles.getProjectDir(context, projectName));
    }

    public static File resolveGcpMetadataFile(File projectDir) {
        return new File(ProjectFiles.resolvePointCollectionDir(projectDir),"GCPCollectionMetadata.json");
    }

    /**
     * Reads each JSON file in PointCollection/Records through GcpMetadata and keeps the non-null
     * points, so files that yield no point are dropped. It returns an empty array when Records is
     * missing, and the order follows listFiles.
     */
    public static GcpPoint[] readGcpRecords(File projectDir) {
        ArrayList<GcpPoint> gcpList = new ArrayList<>();
        File recordsDir = new File(
            ProjectFiles.resolvePointCollectionDir(projectDir),
            "Records" + File.separator
        );
        if (recordsDir.exists()) {
            File[] files = recordsDir.listFiles(JsonFileFilter.INSTANCE);
            for (File file : files) {
                GcpMetadata gcpMetadata = new GcpMetadata(file);
                GcpPoint gcpPoint = gcpMetadata.readGroundControlPoint();
                if (gcpPoint != null)
                    gcpList.add(gcpPoint);
            }
        }
        return gcpList.toArray(new GcpPoint[gcpList.size()]);
    }

    public static File getPointCloudBin(Context context, String projectName){
        File projectDir = getProjectDir(context,projectName);
        return new File(projectDir, "pointcloud.bin");
    }

    public static File getCapturedPlyFile(Context context, String projectName){
        // ProjectMetadata supplies the name used as the prefix, so a reported name Field1 gives
        // Field1_pointcloud_captured.ply inside the project directory.
        ProjectMetadata projectMetadata = new ProjectMetadata(context, projectName);
        File projectDir = getProjectDir(context,projectName);
        return new File(projectDir, projectMetadata.getName() + "_" + "pointcloud_captured.ply");
    }

    /**
     * Root holding one entry per project; listProjectNames enumerates it and every project path is
     * built under it.
     */
    public static File getPix4dDir(Context context){
        return new File(context.getExternalFilesDir(null)+ File.separator + "Pix4D"
                + File.separator);
    }

    public static File getLogDir(Context context) {
        // Uses mkdirs, so missing parent folders are created too; the result is not checked.
        File file = new File(context.getExternalFilesDir(null).getAbsolutePath() + File.separator
            + "log" + File.separator);
        if (!file.exists())
            file.mkdirs();
        return file;
    }

    public static File[] listChildren(File projectDir) {
        // An empty array stands in for a missing directory, which is how countFiles reports 0.
        return projectDir.exists() ? projectDir.listFiles() : new File[] {};
    }

    /**
     * Depth-first delete that stops at the first child that cannot be removed and returns false,
     * keeping whatever was already deleted gone. A missing path counts as success and null as
     * failure. A directory is deleted only after its children.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null) {
            return false;
        } else if (!file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null && children.length > 0) {
            for (File child : children) {
                if (child.isDirectory()) {
                    if (!deleteRecursively(child)){
                        return false;
                    }
                } else {
                    if (!child.delete()){
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }

    /**
     * Outcomes of an upload check; checkUploadReadiness yields VALID, NO_INTERNET or
     * NOT_ENOUGH_IMAGES.
     */
    public enum ValidationResult {
        VALID,
        NO_INTERNET,
        NOT_ENOUGH_IMAGES,
        MULTI_UPLOAD_MARKINGS,
        MULTI_UPLOAD_RESUMED,
        MULTI_UPLOAD_UPLOADED,
        MULTI_UPLOAD_MIXED_SOURCE,
    }

    public static ValidationResult checkUploadReadiness(Context context, int imageCount) {
        // Network is tested before image count, so an offline device with 3 images gets
        // NO_INTERNET; once connected, 5 images give NOT_ENOUGH_IMAGES and 6 give VALID.
        if (!NetworkUtils.isNetworkAvailable(context)){
            // device not connected to internet
            return ValidationResult.NO_INTERNET;
        }

        // Checks if there are enough images
        if (imageCount < 6) {
            //Error image number
            return ValidationResult.NOT_ENOUGH_IMAGES;
        }

        return ValidationResult.VALID;
    }

    public enum RtkMode {
        RTK,
        NOT_RTK,
        MIXED
    }

    /**
     * Samples the first .jpg that listFiles returns, reads its pixel size from EXIF and scales by
     * the total .jpg count to get an integer coverage score. Returns -1 when there is no image or
     * no usable EXIF size, otherwise at least 1.
     */
    public static int estimateCoverage(File imagesDir) {
        // Select image from sample
        File projectFile = null;
        if (imagesDir.exists()) {
            File[] files = imagesDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (ProjectFiles.isJpg(f)) {
                        projectFile = f;
                        break;
                    }
                }
            }
        }

        // Estimate coverage from exif data
        double coverage = -1.0;
        if (projectFile != null) {
            // Compute image pixel count from exif data
            long imageResolution = -1;
            try {
                String path = projectFile.getCanonicalPath();
                ExifInterface exifFile = new ExifInterface(path);
                int w = exifFile.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, -1);
                int h = exifFile.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, -1);
                if (w > 0 && h > 0)
                    imageResolution = w * h;
            } catch (IOException e) {
                Logger2.INSTANCE.error(e);
            }

            // Estimate coverage from image count and resolution
            int imageCount = ProjectFiles.countJpgsIn(imagesDir);
            if (imageResolution > 0) {
                // Total pixels in billions: a 4000x3000 sample with 50 images gives 12,000,000 *
                // 50 / 1e9 = 0.6, and the *10 below turns it into 6.
                coverage = imageResolution * imageCount / Math.pow(10, 9);
            }
        }
        // Also applied to the -1 sentinel, giving -10, which still takes the negative branch.
        coverage *= 10;

        int coverage_int = -1;

        // Values in [0,1) become 1, so a small image set never reports 0; larger ones round half
        // up, so 6.5 gives 7 and 6.4 gives 6.
        if(coverage<0) {
            coverage_int = -1;
        } else if(coverage<1) {
            coverage_int = 1;
        } else {
            coverage_int = (int)(coverage+0.5);
        }
        return coverage_int;
    }

  /**
   * Adds only the .jpg bytes of each listed project that exists on disk, via jpgTotalSize, not
   * full directory sizes.
   */
  public static long getProjectsSize(Context context, ArrayList<ProjectStateProperties>projectStateProperties){
    long totalSize = 0;
    for(ProjectStateProperties projectStateProperty : projectStateProperties) {
      File projectDir = getProjectDir(context, projectStateProperty.name);
      if (projectDir.exists()) {
        long projectDirSize = ProjectFiles.jpgTotalSize(projectDir);
        totalSize += projectDirSize;
      }
    }
    return totalSize;
  }

    // The same operations under the names other callers use.

    public static File file(Context context, String projectName, String fileName) {
        return getProjectFile(context, projectName, fileName);
    }

    /** Images are stored directly in the project directory. */
    public static File imagesDir(Context context, String projectName) {
        return getProjectDir(context, projectName);
    }

    public static File getProjectFolder(Context context, String projectName) {
        return getProjectDir(context, projectName);
    }

    /** When the project directory was last written, in ms since the epoch; 0 when it is missing. */
    public static long captureTime(File projectDir) {
        return projectDir.lastModified();
    }

    public static int imageCount(Context context, String projectName) {
        return countJpgs(context, projectName);
    }

    /** Number of entries in the directory, 0 when it is missing. */
    public static int countFiles(File directory) {
        return listChildren(directory).length;
    }

    public static boolean delete(File file) {
        // Same rules as deleteRecursively, including true for a missing path and false for null.
        return deleteRecursively(file);
    }

    public static File getLogDirectory(Context context) {
        return getLogDir(context);
    }

    public static File getAppLogDir(Context context) {
        return getLogDir(context);
    }

    public static File getPlyFile(Context context, String projectName) {
        return getCapturedPlyFile(context, projectName);
    }

    public static File pointCloudFile(Context context, String projectName) {
        return getPointCloudBin(context, projectName);
    }

    /**
     * This overload takes the project directory; the other resolves it from the Context and name,
     * and both end in the same marks-file test.
     */
    public static Boolean hasMarkings(File projectDir) {
        return hasMarks(projectDir);
    }

    public static Boolean hasMarkings(Context context, String projectName) {
        return hasProjectMarks(context, projectName);
    }
}
