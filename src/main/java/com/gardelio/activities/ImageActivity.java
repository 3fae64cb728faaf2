/*
 * Shows the JPEG images of one project folder one at a time, with file and EXIF details for each
 * and a map marker at the location the image records. onCreate reads the folder and the starting
 * index from the launching intent, collects and sorts the image names, binds the views and
 * listeners, then calls showImage. Every later navigation also goes through showImage. showImage,
 * updatePositionLabel and updateSelectedCount share currentPosition, imageNames and
 * selectedImages. A loading dialog that cannot be cancelled is opened in onCreate, and showImage
 * dismisses it at its end. The selected names go back to the caller as a result extra when back is
 * pressed.
 */
package com.gardelio.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.callbacks.ClickHandler;
import app.callbacks.ImageDeleteClickListener;
import app.callbacks.JpgFileFilter;
import app.callbacks.ImageSelectClickListener;
import app.callbacks.ResetSettingsClickListener;
import app.common.MarkerType;
import app.dialog3.ProjectLoadingDialog;
import app.exif.ExifWriter;
import app.format.UnitConverter;
import app.listeners.MatrixUpdateListener;
import app.gnss2.ConnectionManager;
import logging.Logger2;
import app.misc.BaseActivity;
import app.project2.ProjectMetadata;
import app.textfield.endicon.DelegateClickListener;
import app.textfield.endicon.DelegateClickListener2;
import util.CoordinateUtils;
import util.WindowUtils;

import analytics.AppStatus;

import com.gardelio.R;
import com.gardelio.views.TouchImageView;
import com.gardelio.views.globalMaps.GlobalMap;
import com.gardelio.views.globalMaps.MapController.MapPosition;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

public class ImageActivity extends BaseActivity {

    /**
     * Index used when the intent has no "imagePosition" extra, so the viewer opens on the first
     * name in sorted order.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Set once in onCreate from the "projectPath" extra; each image file is resolved as
     * projectPath + "/" + name.
     */
    public String projectPath;
    /**
     * Index into imageNames of the image on screen; showImage stores the wrapped index here, and
     * the next and swipe handlers add to it.
     */
    public int currentPosition;
    /**
     * Names the user has marked; as a set, marking the same name twice keeps one entry.
     */
    public HashSet<String> selectedImages;
    /**
     * Bare file names, not paths, sorted once in onCreate.
     */
    public ArrayList<String> imageNames;
    public TouchImageView imageView;
    public Toolbar toolbar;
    public ConstraintLayout previousLayout;
    public ConstraintLayout nextButtonLayout;
    public ImageView selectButton;
    public ImageView deleteButton;
    public ImageView infoButton;
    public TextView imageNameText;
    public TextView positionText;
    public TextView selectedCountText;
    public ImageView backButton;
    public ConstraintLayout informationLayout;
    public LinearLayout informationList;
    public TextView sizeText;
    public TextView dateText;
    public TextView dimensionText;
    public TextView focalLengthText;
    public TextView latitudeText;
    public TextView longitudeText;
    public TextView altitudeText;
    public GlobalMap globalMap;
    public ProjectLoadingDialog loadingDialog;
    public ProgressBar progressBar;

    /**
     * Wraps the index before use: any index at or past the end becomes 0 and any negative index
     * becomes the last one, so with 5 images showImage(5) shows index 0 and showImage(-1) shows
     * index 4.
     */
    public final void showImage(final int imagePosition) {
        int mImagePosition = imagePosition;
        if (mImagePosition >= imageNames.size()) {
            mImagePosition = 0;
        }
        if (mImagePosition < 0) {
            mImagePosition = imageNames.size() - 1;
        }

        File imageFile = new File(projectPath + "/" + imageNames.get(mImagePosition));

        if (imageFile.exists()) {
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);

            // The position only moves once the file is known to exist; the missing-file branch
            // below sets it separately.
            currentPosition = mImagePosition;

            // When decoding returns null, the display block below is skipped and the view and
            // detail fields keep their previous contents.
            Bitmap imageBitmap = BitmapFactory.decodeFile(imageFile.getPath());
            int orientation = ExifWriter.readOrientation(imageFile);
            if (imageBitmap != null) {
                Matrix matrix = new Matrix();
                // normal and unknown orientations are shown without transformation
                boolean needsTransform = true;
                // Turns the EXIF orientation into a matrix; FLIP_VERTICAL is done as a 180° turn
                // followed by a horizontal mirror, which together give scale(1, -1), a pure
                // vertical flip.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.setRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.setRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.setRotate(-90);
                        break;
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                        matrix.setRotate(90);
                        matrix.postScale(-1, 1);
                        break;
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                        matrix.setRotate(-90);
                        matrix.postScale(-1, 1);
                        break;
                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                        matrix.setScale(-1, 1);
                        break;
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                        matrix.setRotate(180);
                        matrix.postScale(-1, 1);
                        break;
                    default:
                        needsTransform = false;
                        break;
                }
                if (needsTransform) {
                    try {
                        // The filtered copy replaces the source bitmap, which is recycled because
                        // only the copy is kept; if allocating the copy fails, the bitmap becomes
                        // null and nothing is shown.
                        Bitmap rotatedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);
                        imageBitmap.recycle();
                        imageBitmap = rotatedBitmap;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        imageBitmap = null;
                    }
                }
            }

            if (imageBitmap != null) {
                imageView.setImageBitmap(imageBitmap);
                updatePositionLabel();

                // image information
                // image size
                long imageSize = imageFile.length();
                // Size is reported in decimal kilobytes with integer division, so 2,450,000 bytes
                // shows as 2450 and a file under 1000 bytes shows as 0.
                sizeText.setText(getString(R.string.project_details_image_size, imageSize / 1000));

                // image date
                try {
                    Path path = imageFile.toPath();
                    // The creation time comes from the file system, not EXIF, and is formatted in
                    // the device locale; if the attributes cannot be read, the date shows as
                    // unknown.
                    BasicFileAttributes view = Files.readAttributes(path, BasicFileAttributes.class);
                    Date creationDate = Date.from(view.creationTime().toInstant());

                    DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
                    Logger2.logger.info(format.format(creationDate));
                    dateText.setText(format.format(creationDate));
                } catch (IOException e) {
                    Logger2.logger.logError(e);
                    dateText.setText(R.string.general_unknown);
                }

                // image dimension
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Width and height are those of the stored file before any orientation transform,
                // so a 4000×3000 ROTATE_90 photo shown upright still reads "4000 x 3000".
                BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);
                int imageHeight = opts.outHeight;
                int imageWidth = opts.outWidth;
                dimensionText.setText(imageWidth + " x " + imageHeight);

                // focal length
                DecimalFormat df = new DecimalFormat("#.###");
                // -1 marks "unknown": it is both the default when the tag is missing and the value
                // kept when the EXIF read fails.
                double focalLength = -1;

                try {
                    ExifInterface exifFile = new ExifInterface(imageFile.getCanonicalPath());

                    focalLength = exifFile.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, -1);
                }
                catch (IOException e) {
                    Logger2.logger.logError(e);
                }

                focalLengthText.setText(focalLength == -1 ? getString(R.string.general_unknown) : getString(R.string.project_details_image_focal_value, focalLength));

                // latitude, longitude
                double[] latLong = ExifWriter.readLatLong(imageFile);
                // The array holds latitude at 0 and longitude at 1; the boolean tells
                // formatCoordinate which of the two it is formatting.
                latitudeText.setText(CoordinateUtils.formatCoordinate(latLong[0], true));
                longitudeText.setText(CoordinateUtils.formatCoordinate(latLong[1], false));

                // altitude
                UnitConverter converter = new UnitConverter();
                // Starts at 0, so a missing altitude or reference tag, or a failed read, shows as
                // 0 rather than unknown.
                double altitude = 0.0;

                try {
                    ExifInterface exifFile = new ExifInterface(imageFile.getCanonicalPath());

                    double absoluteAltitude = exifFile.getAttributeDouble(ExifInterface.TAG_GPS_ALTITUDE, -1.0);
                    int altitudeReference = exifFile.getAttributeInt(ExifInterface.TAG_GPS_ALTITUDE_REF, -1);

                    // An EXIF altitude reference of 1 means below sea level, so 12.5 with
                    // reference 1 becomes -12.5; a missing tag leaves its -1 default and fails the
                    // check.
                    if (absoluteAltitude >= 0 && altitudeReference >= 0)
                        altitude = altitudeReference == 1 ? -1 * absoluteAltitude : absoluteAltitude;

                } catch (IOException e) {
                    Logger2.logger.logError(e);
                }

                double altitudeValue = converter.toDisplayAltitude(altitude);
                String altitudeUnit = converter.getAltitudeUnitSymbol();
                // "#.###" keeps up to three decimals and drops trailing zeros, so 12.5 prints
                // "12.5" and 0.0 prints "0".
                altitudeText.setText(df.format(altitudeValue) + " " + altitudeUnit);

                // marker by default position
                globalMap.recenterMap();
                double[] mapPosition = ExifWriter.readLatLong(imageFile);
                // A null location is passed on to addMarker as a null position.
                globalMap.addMarker(mapPosition != null ? new MapPosition(mapPosition[0], mapPosition[1]) : null, imageFile.getName(), MarkerType.IMAGE_DETAIL);

                // runOnUiThread runs the update at once when already on the UI thread and posts it
                // otherwise.
                runOnUiThread(() -> globalMap.updateMarkers());

                // The select icon mirrors whether the current name is in selectedImages.
                if (!selectedImages.contains(imageNames.get(mImagePosition))) {
                    selectButton.setImageResource(R.drawable.round_check_circle_outline_24);
                } else {
                    selectButton.setImageResource(R.drawable.checked_circle);
                }
            }
        }
        else {
            // For a missing file the position and labels still move, every detail shows N/A, and
            // the spinner replaces the image view.
            currentPosition = mImagePosition;
            updatePositionLabel();

            // image information
            sizeText.setText(R.string.general_na);
            dateText.setText(R.string.general_na);
            dimensionText.setText(R.string.general_na);
            focalLengthText.setText(R.string.general_na);
            latitudeText.setText(R.string.general_na);
            longitudeText.setText(R.string.general_na);
            altitudeText.setText(R.string.general_na);

            progressBar.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
        }

        // Runs after every showImage call; the first call, from onCreate, closes the dialog opened
        // there.
        loadingDialog.dismiss();
    }

    /**
     * The count is passed twice: once to choose the plural form and once as the format argument.
     */
    public final void updateSelectedCount() {
        if (selectedImages.size() == 0) {
            selectedCountText.setVisibility(View.GONE);
        }
        else {
            selectedCountText.setVisibility(View.VISIBLE);
            selectedCountText.setText(getResources().getQuantityString(R.plurals.project_details_image_selected, selectedImages.size(), selectedImages.size()));
        }
    }

    public final void updatePositionLabel() {
        // The label is 1-based, so index 0 of 7 images passes 1 and 7.
        positionText.setText(getString(R.string.project_details_image_position, currentPosition + 1, imageNames.size()));
        imageNameText.setText(imageNames.get(currentPosition));
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The set is copied into an ArrayList because the extra requires one, so the names come
        // back in set iteration order, not sorted order.
        intent.putStringArrayListExtra("selectedImages", new ArrayList<>(selectedImages));
        // The result is set before super finishes the activity, so the caller receives it.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Details are laid side by side in landscape and stacked in portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            informationList.setOrientation(LinearLayout.HORIZONTAL);
        }
        else {
            informationList.setOrientation(LinearLayout.VERTICAL);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // register this activity as the current one
        ConnectionManager connectionManager = ConnectionManager.INSTANCE;
        // Marks this activity as the current one in the shared connection manager.
        connectionManager.connectionStatus = AppStatus.OTHER;
        connectionManager.context = this;

        WindowUtils.setEdgeToEdge(getWindow().getDecorView(), true);
        setContentView(R.layout.activity_image);

        // init views
        imageView = findViewById(R.id.imageview_image);
        toolbar = findViewById(R.id.toolbar_image);
        previousLayout = findViewById(R.id.constraintlayout_image_previous);
        nextButtonLayout = findViewById(R.id.constraintlayout_image_next);
        selectButton = findViewById(R.id.imageview_image_select);
        deleteButton = findViewById(R.id.imageview_image_delete);
        infoButton = findViewById(R.id.imageview_image_info);

        imageNameText = findViewById(R.id.textview_image_image_name);
        positionText = findViewById(R.id.textview_image_number);
        selectedCountText = findViewById(R.id.textview_image_selected);

        backButton = findViewById(R.id.imageview_image_back);
        informationLayout = findViewById(R.id.constraintlayout_image_information);
        informationList = findViewById(R.id.linearlayout_image_information);
        sizeText = findViewById(R.id.textview_image_size_value);
        dateText = findViewById(R.id.textview_image_date_value);
        dimensionText = findViewById(R.id.textview_image_dimension_value);
        focalLengthText = findViewById(R.id.textview_image_focallength_value);
        latitudeText = findViewById(R.id.textview_image_latitude_value);
        longitudeText = findViewById(R.id.textview_image_longitude_value);
        altitudeText = findViewById(R.id.textview_image_altitude_value);

        progressBar = findViewById(R.id.progressBar_image);

        // show loading dialog
        loadingDialog = new ProjectLoadingDialog(this);
        // The title and body below are set only after show(), because the dialog's content views
        // exist once it has been shown.
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        ((TextView)loadingDialog.findViewById(R.id.textview_loading_project_title)).setText(R.string.project_details_image_loading_alert_title);
        ((TextView)loadingDialog.findViewById(R.id.textview_loading_project_body)).setText(R.string.project_details_image_loading_alert_message);

        // init values
        selectedCountText.setVisibility(View.GONE);

        Intent intent = getIntent();
        projectPath = intent.getStringExtra("projectPath");
        // Any out-of-range value is wrapped by showImage.
        currentPosition = intent.getIntExtra("imagePosition", DEFAULT_INDEX);

        toolbar.setVisibility(View.GONE);

        selectedImages = new HashSet<>();

        File folder = new File(projectPath);

        imageNames = new ArrayList<>();

        String projectName = folder.getName();
        ProjectMetadata projectMetadata = new ProjectMetadata(this, projectName);

        // Demo projects cannot delete images, so the delete button is hidden.
        if(projectMetadata.isDemo()){//hide delete button
            deleteButton.setVisibility(View.GONE);
        }

        imageNames.addAll(Arrays.asList(folder.list(JpgFileFilter.INSTANCE)));
        // Natural string order is case-sensitive and not numeric, so "IMG_10.jpg" sorts before
        // "IMG_2.jpg".
        Collections.sort(imageNames);

        // The map fragment must be found before showImage, which places a marker on it.
        globalMap = (GlobalMap)getSupportFragmentManager().findFragmentById(R.id.map_image);
        globalMap.setFollowLocation(false);
        showImage(currentPosition);

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // listeners
        imageView.setOnImageTap(new MatrixUpdateListener(this, 3));

        // A swipe moves one image forward (1) or back (-1).
        imageView.setOnImageChangeGesture(direction -> showImage(currentPosition + direction));

        previousLayout.setOnClickListener(new DelegateClickListener(this, 2));

        // Next adds one; after the last image showImage wraps back to index 0.
        nextButtonLayout.setOnClickListener(v -> showImage(currentPosition + 1));

        backButton.setOnClickListener(new ClickHandler(this, 0));

        // The delete listener gets the project folder that the names were listed from.
        deleteButton.setOnClickListener(new ImageDeleteClickListener(this, folder));
        selectButton.setOnClickListener(new ImageSelectClickListener(this));

        // information layout
        infoButton.setOnClickListener(new DelegateClickListener2(this, 1));
    }

}
