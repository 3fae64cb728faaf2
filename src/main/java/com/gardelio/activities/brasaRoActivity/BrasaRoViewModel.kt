/*
 * Backs a project screen with LiveData: it lists the project's photos, loads the captured point
 * cloud, camera data and RTK accuracy samples, builds a project summary, tracks GCP markings and
 * runs a chained set of cloud upload checks. The owner must assign the lateinit models and
 * directory before any loader runs. Loaders run on viewModelScope with Dispatchers.IO and publish
 * through postValue, while the tab selection setters assign value directly and so belong on the
 * main thread. canUpload reads files, marksInfo and remoteState, so its answer depends on what
 * loadFileList, loadMarksIfExists and updateMetadata have posted so far. Minimap display switches
 * are stored in AppPreferences, and the show methods return the state they actually stored.
 */
package com.gardelio.activities.brasaRoActivity

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.FunctionAdapter
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import urls.AccountUrls
import logging.Logger2
import app.auth.AuthManager
import app.capture.Accuracy
import app.capture.CamerasData
import app.capture.Captured3DData
import app.capture.GCPSelectedMarkingData
import app.capture.ProjectInfo
import com.gardelio.R
import com.gardelio.location.LocationSources
import app.rentelix.MarkingStore
import app.location.LoggingBridge
import app.project2.ProjectMetadata
import model3d.PlyPointCloud
import app.depth.DepthPointsParameters
import protobuf.NetworkUtils
import app.organization.OrganizationCallback
import pointcloud.PointCloudBinReader
import pointcloud.ProjectImageLister
import app.prefs.AppPreferences
import app.project.CloudModel
import project.OrganizationLicenseCallback
import project.Project3DModel
import project.ProjectDetail
import app.project.ProjectStore
import project.TrialLicensesCallback
import project.UserCheckCallback
import app.cloud.projects.ProjectStateProperties
import app.viewport.CatchListBuilder
import app.cloud.projects.ProjectsApi
import report.GpsLocation
import report.ReportAccuracyData
import app.actions.RequestCallbacks
import midedex.log.SessionLog
import app.storage2.ProjectFiles
import cloud.lorvovel.TrialManager
import app.uploaddialog.UploadData
import app.gcp4.GcpFiles
import io.reactivex.subjects.BehaviorSubject
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * AndroidViewModel supplies the application context used for preferences, GCP files and the
 * projects API, so no activity context is held here.
 */
class BrasaRoViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Read by load3DObjects; as a Kotlin lateinit property, reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var project3DModel: Project3DModel
    /**
     * Used by loadFileList, updateMarksData, loadMarksIfExists and updateMetadata, so it must be
     * set before any of them is called.
     */
    lateinit var projectDirectory: File
    lateinit var projectMetadata: ProjectMetadata
    /**
     * Source of the summary, RTK status and altitude values; updateProjectDetails and the altitude
     * method dereference it directly.
     */
    lateinit var projectDetail: ProjectDetail
    /**
     * canUpload and upload read it, so checking canUpload before it is set throws.
     */
    lateinit var cloudModel: CloudModel

    @JvmField var isProcessing: MutableLiveData<Boolean> = MutableLiveData(false)
    @JvmField var uiState: MutableLiveData<ViewState> = MutableLiveData(ViewState.NONE)
    /**
     * The project's JPG files in name order; canUpload needs at least six of them.
     */
    @JvmField var files: MutableLiveData<List<File>> = MutableLiveData<List<File>>()
    @JvmField var pointCount: MutableLiveData<Int> = MutableLiveData<Int>()
    @JvmField var projectDetails: MutableLiveData<ProjectInfo> = MutableLiveData<ProjectInfo>()
    /**
     * Left non-null only when upload ends in UPLOAD and the cloud model has a projects state; each
     * upload run overwrites it.
     */
    var uploadRequest: UploadData? = null
    @JvmField var statusMessage: MutableLiveData<String> = MutableLiveData<String>()
    @JvmField var projectName: MutableLiveData<String> = MutableLiveData<String>()
    /**
     * Null until updateMetadata posts, and set back to null when loading the projects fails;
     * canUpload treats null as a local project.
     */
    @JvmField var remoteState: MutableLiveData<ProjectsApi.ProjectState> = MutableLiveData<ProjectsApi.ProjectState>()
    @JvmField var isEnabled: MutableLiveData<Boolean> = MutableLiveData(true)
    /**
     * Percentage from 0 to 100 while load3DObjects reads a point cloud.
     */
    @JvmField var loadProgress: MutableLiveData<Int> = MutableLiveData(0)
    /**
     * Filled by load3DObjects; showCameras and showDepthPoints check its parts before enabling
     * them.
     */
    @JvmField var loadedContent: MutableLiveData<Captured3DData> = MutableLiveData<Captured3DData>()
    @JvmField var isSelected: MutableLiveData<Boolean> = MutableLiveData(false)
    @JvmField var pointRange: MutableLiveData<Pair<Int, Int>> = MutableLiveData<Pair<Int, Int>>()
    /**
     * Null while no marking index is loaded; otherwise the collection with its count of marked
     * points.
     */
    @JvmField var marksInfo: MutableLiveData<GCPSelectedMarkingData?> = MutableLiveData<GCPSelectedMarkingData?>(null)
    /**
     * Provides the marking index that updateMarksData reads; it stays null until the owner sets
     * it, and then no marks are loaded.
     */
    @JvmField var marksLoader: MutableLiveData<ProjectStore?> = MutableLiveData<ProjectStore?>(null)
    @JvmField var saveEvent: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>()
    @JvmField var showGcpSelection: MutableLiveData<Boolean> = MutableLiveData(false)
    @JvmField var markingModeEnabled: MutableLiveData<Boolean> = MutableLiveData(false)
    // Emits true once the minimap of the 3D tab has taken the loaded content.
    @JvmField val show3D: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    // Absolute altitude of the project (its origin altitude), or null while altitude mode is off.
    @JvmField var absoluteAltitude: MutableLiveData<Double?> = MutableLiveData<Double?>(null)
    @JvmField var altitudeModeEnabled: MutableLiveData<Boolean> = MutableLiveData(false)
    var isLoaded: Boolean = false
    val imageLister: ProjectImageLister = ProjectImageLister()

    /**
     * Decides in order: already uploaded gives false, fewer than six photos gives false, a remote
     * project gives true only with at least one marked GCP, and anything else gives true. With ten
     * photos and a remote state, zero marks gives false and three marks gives true; with
     * remoteState still null the result is true.
     */
    val canUpload: Boolean
        get() {
            if (cloudModel.isUploaded()) {
                return false
            }

            // A files value that has not been posted yet counts as zero photos, so canUpload stays
            // false until loadFileList has run.
            if ((if (files.value != null) files.value!!.size else 0) < 6) {
                return false
            }

            val count = if (marksInfo.value != null) marksInfo.value!!.gcpMarkedCount else 0

            // Marked GCPs are the one case in which an already remote project can still be
            // uploaded.
            if ((remoteState.value != null && remoteState.value!!.isRemote) && count > 0) {
                return true
            }

            // Reached only when the project is remote with no marks, or when it is not remote at
            // all; only the first case refuses.
            if (remoteState.value != null) {
                if (remoteState.value!!.isRemote) {
                    return false
                }
            }

            return true
        }

    /**
     * Rebuilds marksInfo from the loader's index and the markings stored in the project directory,
     * keeping the panel's expanded flag and the last edited mark from the previous value; runs on
     * the IO dispatcher via loadMarksIfExists.
     */
    private fun updateMarksData() {
        var data: GCPSelectedMarkingData? = null

        val metadata = marksLoader.value?.index

        if (metadata != null) {
            val marks = MarkingStore().loadMarkings(projectDirectory)
            var selected: Int = 0

            for (tileEntry in marks.entries) {
                // A point counts as marked only with two or more marks; an entry with one mark is
                // left out of the count.
                if (tileEntry.value.size >= 2) {
                    selected++
                }
            }
            data = GCPSelectedMarkingData(metadata, selected)
            // The marked GCPs of the collection, in the collection's order.
            for (point in GcpFiles.loadPoints(getApplication<Application>().applicationContext, metadata.id)) {
                // Uses the same two-mark threshold as the count, so markedPoints lists exactly the
                // counted points that also exist in the collection.
                if ((marks[point.id]?.size ?: 0) >= 2) {
                    data.markedPoints.add(point)
                }
            }
            // The panel keeps its expand state, and the last mark of the previous data is the last
            // one edited before this reload.
            val previous = marksInfo.value
            data.expandedLayout = previous?.expandedLayout ?: false
            data.lastEdited = previous?.currentMarks()?.lastOrNull()
        }

        // With no index, null is posted, which clears any earlier marking data.
        marksInfo.postValue(data)
    }

    /**
     * Publishes the project's JPG files sorted by name; since it uses postValue, any thread may
     * call it.
     */
    fun loadFileList() {
        val rawNames: MutableList<String> = ProjectFiles.listJpgNamesIn(projectDirectory)
        val sortedFiles: MutableList<File> = ArrayList<File>()

        // Plain string order, so "IMG_10.jpg" sorts before "IMG_2.jpg".
        rawNames.sort()

        for (name in rawNames) {
            sortedFiles.add(ProjectFiles.resolveChild(projectDirectory, name))
        }

        files.postValue(sortedFiles)
    }

    /**
     * On the IO dispatcher, gathers the depth points, camera data and RTK accuracy samples of
     * project3DModel into one Captured3DData and posts it. Depth points come from model.state when
     * already present, else from the binary point cloud, else from the PLY file. Each missing part
     * stays null.
     */
    fun load3DObjects() {
        viewModelScope.launch(Dispatchers.IO) {
            val model = this@BrasaRoViewModel.project3DModel
            val projectId = model.file.name
            val pointCloudBin = ProjectFiles.getPointCloudBin(model.context, projectId)
            val pointCloudPly = ProjectFiles.getCapturedPlyFile(model.context, projectId)
            var content: DepthPointsParameters? = null
            if (pointCloudBin.exists() || pointCloudPly.exists()) {
                content = model.state
                // model.state serves as a cache: once filled, later calls reuse it and skip
                // reading files.
                if (content == null) {
                    // When both files exist, the binary point cloud is the one read.
                    if (pointCloudBin.exists()) {
                        model.state = PointCloudBinReader(model.context, projectId).read()
                        loadProgress.postValue(100)
                    } else if (pointCloudPly.exists()) {
                        val pointCloud = PlyPointCloud(pointCloudPly)
                        var floatBuffer: FloatBuffer? = null
                        var maxDensity = 0
                        var maximumPoints = 0

                        var normalsCounter = 0

                        var positionBuffer: FloatBuffer? = null
                        loadProgress.postValue(0)

                        var fp: FileInputStream? = null
                        try {
                            fp = FileInputStream(pointCloud.file)
                            val bufferedReader = BufferedReader(InputStreamReader(fp))
                            var header = false
                            // step is the number of floats per point (three values plus a padding
                            // zero), and progress is posted once every 100 data lines.
                            val readIntervalSize = 100
                            var line: String?
                            val step = 4
                            var header_size = 0
                            // Reads the PLY as ASCII text line by line: header lines set counts
                            // and allocate buffers, and lines after end_header are read as points.
                            while ((bufferedReader.readLine().also { line = it }) != null) {
                                // For these header keywords the last space-separated token is
                                // taken as an integer; a non-numeric token throws
                                // NumberFormatException, which the IOException handler does not
                                // catch.
                                if (line!!.contains("maximum points")) {
                                    val propertyInfoStrings =
                                        line!!.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                                            .toTypedArray()
                                    maximumPoints =
                                        propertyInfoStrings[propertyInfoStrings.size - 1].toInt()
                                }
                                if (line!!.contains("density")) {
                                    val propertyInfoStrings =
                                        line!!.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                                            .toTypedArray()
                                    maxDensity =
                                        propertyInfoStrings[propertyInfoStrings.size - 1].toInt()
                                }
                                // Each buffer holds header_size points × 4 floats × 4 bytes; for
                                // 1000 vertices that is 16000 bytes per buffer, in native byte
                                // order.
                                if (line!!.contains("element vertex ")) {
                                    val propertyInfoStrings =
                                        line!!.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                                            .toTypedArray()
                                    header_size =
                                        propertyInfoStrings[propertyInfoStrings.size - 1].toInt()
                                    val fb = ByteBuffer.allocateDirect(header_size * step * 4)
                                        .order(ByteOrder.nativeOrder()).asFloatBuffer()
                                    floatBuffer = ByteBuffer.allocateDirect(header_size * step * 4)
                                        .order(ByteOrder.nativeOrder()).asFloatBuffer()
                                    positionBuffer = fb
                                }
                                // This check comes before the end_header check, so the end_header
                                // line itself is never parsed as a point.
                                if (header) {
                                    val bufferParam = line!!.split(" ".toRegex())
                                        .dropLastWhile { it.isEmpty() }.toTypedArray()
                                    // Only lines with exactly six tokens (x y z and red green
                                    // blue) are written; other lines leave their four slots as
                                    // zero.
                                    if (bufferParam.size == 6) {
                                        val positionX = bufferParam[0].toFloat()
                                        val positionZ = bufferParam[2].toFloat()
                                        val positionY = bufferParam[1].toFloat()
                                        // Axes are stored as (x, z, -y)
                                        positionBuffer!!.put(normalsCounter, positionX)
                                        positionBuffer!!.put(normalsCounter + 1, positionZ)
                                        positionBuffer!!.put(normalsCounter + 2, -positionY)
                                        // Absolute puts by index fill the buffer without moving
                                        // its position, and the fourth float is padding.
                                        positionBuffer!!.put(normalsCounter + 3, 0.0f)

                                        pointCloud.addPoint(positionX, positionZ, -positionY)

                                        // Colour components from 0 to 255 are scaled into the
                                        // range 0 to 1; for example, 255 becomes 1.0 and 51
                                        // becomes 0.2.
                                        floatBuffer!!.put(normalsCounter, bufferParam[3].toFloat() / 255.0f)
                                        floatBuffer!!.put(normalsCounter + 1, bufferParam[4].toFloat() / 255.0f)
                                        floatBuffer!!.put(normalsCounter + 2, bufferParam[5].toFloat() / 255.0f)
                                        floatBuffer!!.put(normalsCounter + 3, 0.0f)
                                    }
                                    // The counter advances for every line after the header,
                                    // including skipped ones, so slot positions follow the line
                                    // numbers.
                                    normalsCounter += step
                                    // With 1000 vertices, progress is posted after 100 lines
                                    // (counter 400) as 100×100/1000 = 10, then 20, and so on.
                                    if (normalsCounter % (readIntervalSize * step) == 0) {
                                        loadProgress.postValue((((normalsCounter / step) * 100) / header_size))
                                    }
                                }
                                if (line!!.contains("end_header")) {
                                    header = true
                                }
                            }
                            loadProgress.postValue(100)
                            bufferedReader.close()
                            val x =
                                DepthPointsParameters(
                                    positionBuffer, floatBuffer, header_size,
                                    pointCloud.center
                                )
                            content = x
                        } catch (e: IOException) {
                            e.printStackTrace()
                        } finally {
                            try {
                                fp?.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                        model.state = (content)
                    }
                    // Takes the cached or freshly read state, so both paths pass the same object
                    // on.
                    content = model.state
                }
            }
            val logFile: File = ProjectFiles.getProjectFile(model.context, projectId, "catchLog.ndjson")

            var cameras: CamerasData? = null
            // Camera data exists only when the session log file is present, and pairs the photos
            // and intrinsic matrices with the high-resolution size stored in preferences.
            if (logFile.exists()) {
                val camerasInfo =
                    SessionLog(model.context, logFile)

                val width = AppPreferences.INSTANCE.getIntPref(
                    AppPreferences.cpuHighResolutionCameraConfigWidth,
                    model.context
                )
                val height = AppPreferences.INSTANCE.getIntPref(
                    AppPreferences.cpuHighResolutionCameraConfigHeight,
                    model.context
                )
                val resolutionConfig: List<Int> = listOf(width, height)

                cameras = CamerasData(camerasInfo.getPhotos(),
                    camerasInfo.getIntrinsicMatrices(), resolutionConfig)
            }

            val metadata = ProjectMetadata(model.context, projectId)

            var samples: List<ReportAccuracyData>? = null
            val source = metadata.source
            // Accuracy samples are built only for RTK-sourced projects that are not demos; for
            // others samples stays null.
            if (source.contains("RTK") && !metadata.isDemo) {
                val catchListBuilder =
                    CatchListBuilder()
                val catchData = catchListBuilder.loadCatchData(model.context, projectId)
                val sourceType = LocationSources.PositionSource.RTK_VIDOC
                val locator = LoggingBridge(model.context, projectId)
                // The position log is a CSV stream whose first row is a header; with no stream,
                // the samples are built without accuracies.
                val positionLog = locator.delegate as InputStream?

                var gpsLocations: MutableList<GpsLocation>? = null
                if (positionLog != null) {
                    val reader = BufferedReader(InputStreamReader(positionLog))

                    val locations: MutableList<GpsLocation> =
                        ArrayList()

                    try {
                        var line: String?

                        var isFirstLine = true
                        var isComplete = true
                        while ((reader.readLine().also { line = it }) != null) {
                            // The first row is the CSV header
                            if (isFirstLine) {
                                isFirstLine = false
                                continue
                            }

                            // Dropping trailing empty fields means a row whose last column is
                            // empty has nine parts and is rejected.
                            val parts =
                                line!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            // A single bad row, whether short or non-numeric, discards the whole
                            // list, so partial GPS data is never used.
                            if (parts.size != 10) {
                                Logger2.INSTANCE.error(
                                    "CsvGpsLocationReader: Error in reading CSV file row, missing point information"
                                )
                                isComplete = false
                                break
                            }

                            try {
                                locations.add(
                                    GpsLocation(
                                        parts[0].toDouble(),
                                        parts[1],
                                        parts[2].toDouble(),
                                        parts[3].toDouble(),
                                        parts[4].toDouble(),
                                        parts[5].toDouble(),
                                        parts[6].toDouble(),
                                        parts[7].toDouble(),
                                        parts[8].toDouble(),
                                        parts[9].toDouble()
                                    )
                                )
                            } catch (ex: NumberFormatException) {
                                Logger2.INSTANCE.error("CsvGpsLocationReader: Error in reading CSV file row, string conversion error $ex")
                                isComplete = false
                                break
                            }
                        }

                        // gpsLocations is set only when every row parsed; otherwise it stays null.
                        if (isComplete) {
                            gpsLocations = locations
                        }
                    } catch (e: IOException) {
                        Logger2.INSTANCE.error("CsvGpsLocationReader: Error in reading CSV file: $e")
                    } finally {
                        try {
                            positionLog.close()
                        } catch (ex: IOException) {
                            Logger2.INSTANCE.error("CsvGpsLocationReader: Error while closing input stream: $ex")
                        }
                    }
                }
                // With no usable GPS log, the builder receives null accuracies and works from the
                // catch data alone.
                if (gpsLocations == null) {
                    samples = catchListBuilder.buildSamples(null, catchData, sourceType)
                } else {
                    val accuracies = ArrayList<Float>()
                    // Each location contributes its worse accuracy: xy 0.02 and z 0.05 give 0.05.
                    for (gpsLocation in gpsLocations) {
                        accuracies.add(
                            max(gpsLocation.xyAccuracy, gpsLocation.zAccuracy)
                                .toFloat()
                        )
                    }
                    samples = catchListBuilder.buildSamples(accuracies, catchData, sourceType)
                }
            }

            // Posted even when every part is null, so observers always receive a result.
            loadedContent.postValue(
                Captured3DData(
                    content, cameras,
                    samples
                )
            )
        }
    }

    /**
     * Builds the ProjectInfo summary: the date, the coordinate system description, the horizontal
     * and vertical accuracy, and the photo and directory sizes. It reads files, so the caller
     * picks the thread.
     */
    fun updateProjectDetails() {
        val projectDetail = this.projectDetail

        val originLatitude = projectDetail.metadata.originLatitude
        val source = projectDetail.metadata.source
        val accuracy: Pair<Accuracy, Accuracy>
        // An origin latitude of exactly 0.0 is treated as no georeferenced origin, giving empty
        // accuracies and the arbitrary coordinate system text.
        if (originLatitude == 0.0) {
            val tmp = Accuracy(null, null)
            accuracy = Pair(tmp, tmp)
        } else {
            var horizontal: Double = projectDetail.metadata.originHorizontalAccuracy
            var vertical: Double = projectDetail.metadata.originVerticalAccuracy
            val isRTKActivated = source.contains("RTK")
            // For RTK, each accuracy is the mean of its updates: a total of 0.06 over 3 updates
            // gives 0.02, in place of the stored origin accuracy.
            if (isRTKActivated) {
                horizontal =
                    projectDetail.metadata.horizontalAccuracyUpdateTotal / projectDetail.metadata.horizontalAccuracyUpdateCount
                vertical =
                    projectDetail.metadata.verticalAccuracyUpdateTotal / projectDetail.metadata.verticalAccuracyUpdateCount
            }

            val horizontalAccuracy: Accuracy = Accuracy(horizontal, isRTKActivated)
            val verticalAccuracy: Accuracy = Accuracy(vertical, isRTKActivated)
            accuracy = Pair(horizontalAccuracy, verticalAccuracy)
        }
        val assetsSize: Long = ProjectFiles.jpgTotalSize(projectDetail.file).toLong()
        val projectSize: Long = ProjectFiles.directorySize(projectDetail.file).toLong()
        // The project name is expected to hold its timestamp in this pattern; when parsing fails,
        // the raw name is shown instead.
        val sdf = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
        var dateString: String?
        try {
            val projectDate = sdf.parse(projectDetail.name)
            val outputDateFormat: DateFormat = DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM,
                DateFormat.SHORT, Locale.getDefault()
            )
            dateString = outputDateFormat.format(projectDate!!)
        } catch (e: ParseException) {
            Logger2.INSTANCE.error(e)
            dateString = projectDetail.name
        }


        // Chooses the label: arbitrary without an origin, WGS 84 when no input system is named,
        // the named system plus the ellipsoidal vertical text for RTK, and otherwise the name
        // alone.
        var inputDescription: String? = null
        if (originLatitude == 0.0) {
            inputDescription = projectDetail.context.getString(R.string.crs_arbitrary)
        } else {
            if (projectDetail.metadata.inputCsName == null) {
                inputDescription = projectDetail.context.getString(R.string.crs_default_wgs_84)
            } else {
                if (source.contains("RTK")) {
                    inputDescription = projectDetail.context.getString(
                        R.string.crs_horizontal_name_plus_vertical,
                        projectDetail.metadata.inputCsName,
                        projectDetail.context.getString(R.string.crs_output_ellipsoidal)
                    )
                } else {
                    inputDescription = projectDetail.metadata.inputCsName
                }
            }
        }

        projectDetails.postValue(ProjectInfo(
            dateString!!, inputDescription!!, accuracy.first,
            accuracy.second, assetsSize, projectSize
        ))
    }

    /**
     * Only when the project has a GCP directory, loads the marking index if present and rebuilds
     * marksInfo on the IO dispatcher; without the directory, marksInfo is left unchanged.
     */
    fun loadMarksIfExists() {
        viewModelScope.launch(Dispatchers.IO) {
            if (ProjectFiles.getGcpsDir(projectDirectory).exists()) {
                // A null loader skips index loading, and updateMarksData then posts null.
                marksLoader.value?.loadIndexIfPresent()
                updateMarksData()
            }
        }
    }

    /**
     * Writes flag when it is given, or else flips the stored accuracy display setting.
     */
    fun toggleSetting(flag: Boolean?): Boolean {
        val oldValue = AppPreferences.INSTANCE.getBooleanPref(
            AppPreferences.showAccuraciesInMinimapState,
            getApplication<Application>().applicationContext
        )
        AppPreferences.INSTANCE.setBooleanPref(
            AppPreferences.showAccuraciesInMinimapState,
            flag ?: !oldValue,
            getApplication<Application>().applicationContext
        )
        // Returns the opposite of the value stored before the call, whatever flag was: with the
        // old value false and flag null, true is stored and true is returned.
        return !oldValue
    }

    /**
     * Refreshes the project list from the cloud for the stored organization, then posts this
     * project's parsed processing state to remoteState, or null when loading failed.
     */
    fun updateMetadata() {
        viewModelScope.launch(Dispatchers.IO) {
            var context: Context = getApplication<Application>().applicationContext
            var organization = AppPreferences.INSTANCE.getOrganization(context)
            // The state is read from a ProjectMetadata created fresh after loading, so an older
            // metadata object is not the source.
            var api: ProjectsApi = ProjectsApi(null, context, organization)
            // The cloud states are written into each project's metadata; this project's is read back.
            api.loadProjects { success ->
                remoteState.postValue(if (success) ProjectsApi.parseState(ProjectMetadata(context, projectDirectory.name).processingState) else null)
            }
        }
    }

    /**
     * Runs up to three callback-driven checks in sequence, each turned into a suspend point with
     * suspendCoroutine: account, organization role, then licenses. Each callback must resume its
     * continuation exactly once, since a second resume throws IllegalStateException and no resume
     * leaves the coroutine suspended.
     */
    fun upload() {
        viewModelScope.launch(Dispatchers.IO) {
            // Captured once before the checks, so a remoteState change during the upload run is
            // not seen by the user check.
            val projectState = remoteState.value ?: ProjectsApi.ProjectState.UNKNOWN
            val model = cloudModel
            var state = suspendCoroutine<ViewState> { continuation ->
                        if (!NetworkUtils.isConnected(model.context)) {
                            continuation.resume(ViewState.NO_INTERNET)
                            return@suspendCoroutine
                        }
                        // An uploaded project goes straight to the cloud view, after restoring the
                        // photo downloader's saved state.
                        if (model.isUploaded()) {
                            model.photoDownloader?.loadSavedState()
                            continuation.resume(ViewState.OPEN_CLOUD)
                            return@suspendCoroutine
                        }
                        AuthManager.instance.fetchUser(
                            model.context,
                            UserCheckCallback(model, continuation, projectState)
                        )
                    }
            // The first result is always posted, so LOADING_LICENSE reaches the UI while the
            // license checks run.
            uiState.postValue(state)
            // Every outcome other than LOADING_LICENSE ends the run here.
            if (state != ViewState.LOADING_LICENSE) {
                return@launch
            }
            state = suspendCoroutine<ViewState> { continuation ->
                        val context = cloudModel.context
                        val jsonUrl = AccountUrls.ORGANIZATIONS_URL
                        val headers = ArrayList<String>()
                        val organizationID = AppPreferences.INSTANCE.getOrganization(cloudModel.context)
                        // Without a stored organization the role check is skipped and the flow
                        // goes on to the trial licenses.
                        if (organizationID == null) {
                            continuation.resume(ViewState.LOADING_LICENSE)
                            return@suspendCoroutine
                        }
                        val organizationUuid = organizationID.uuid
                        val callback = OrganizationLicenseCallback(cloudModel, continuation)
                        // Unknown keys in the organization response are ignored rather than
                        // failing the parse.
                        val resultType = Json { ignoreUnknownKeys = true }
                        val organizationCallback = OrganizationCallback(callback, resultType)
                        AuthManager.instance.sendRequest(
                            context,
                            RequestCallbacks(jsonUrl + organizationUuid, organizationCallback)
                        )
                    }
            // UNAUTHORIZED_ROLE is the only role result that stops the run; any other result
            // continues to the license check.
            if (state == ViewState.UNAUTHORIZED_ROLE) {
                uiState.postValue(state)
                return@launch
            }
            state = suspendCoroutine<ViewState> { continuation ->
                        val trialManager = TrialManager(cloudModel.context)
                        trialManager.loadLicensesWhenLoggedIn(TrialLicensesCallback(cloudModel, continuation))
                    }

            // The upload request describes only this project, with its current remote state, or
            // UNKNOWN when none has been posted.
            val value = if (state == ViewState.UPLOAD) {
                val currentState = remoteState.value
                val projects = ArrayList<ProjectStateProperties>()
                // The entry carries the project's cloud id, as the other upload entries do.
                val cloudId = cloudModel.metadata.cloudId
                projects.add(
                    ProjectStateProperties(
                        cloudModel.file.name, cloudId,
                        currentState ?: ProjectsApi.ProjectState.UNKNOWN, cloudModel.metadata.remoteImagesCount
                    )
                )
                val cloudProjectsState = cloudModel.cloudProjectsState
                // Without a cloud projects state, uploadRequest is null even though UPLOAD is
                // posted.
                if (cloudProjectsState != null) {
                    UploadData(cloudProjectsState, projects) { _, _, _ -> }
                } else {
                    null
                }
            } else {
                null
            }
            // Written before the state is posted, so an observer reacting to UPLOAD finds the
            // request already set.
            uploadRequest = value
            uiState.postValue(state)
        }
    }

    /**
     * Shows or hides the cameras in the minimap; the renderer reads the preference on every frame.
     * Cameras can be shown only when the loaded content has camera data, so the state actually
     * applied is returned.
     */
    fun showCameras(show: Boolean): Boolean {
        // Before load3DObjects posts, loadedContent.value is null, so false is stored whatever
        // show is.
        val applied = show && loadedContent.value?.camerasData != null
        AppPreferences.INSTANCE.setBooleanPref(
            AppPreferences.showCamerasInMinimapState,
            applied,
            getApplication<Application>().applicationContext
        )
        return applied
    }

    /** As showCameras, for the depth points of the loaded content. */
    fun showDepthPoints(show: Boolean): Boolean {
        // Depth points are null when no point cloud file exists or when reading one failed.
        val applied = show && loadedContent.value?.depthPointParameters != null
        AppPreferences.INSTANCE.setBooleanPref(
            AppPreferences.showDepthPointsInMinimapState,
            applied,
            getApplication<Application>().applicationContext
        )
        return applied
    }

    /** isSelected is true while the processed tab is the selected one. */
    fun setCapturedSelected() {
        isSelected.value = false
    }

    fun setProcessedSelected() {
        isSelected.value = true
    }

    /** Upload to the cloud is offered only for projects that pass the upload rules of canUpload. */
    fun isRemoteSupported(): Boolean {
        return canUpload
    }

    /** Runs the upload checks; their result is posted on uiState. */
    fun uploadToCloud() {
        upload()
    }

    /**
     * Posts the project's RTK status as the status message, which the activity shows in a popup
     * dialog: the position source the project was captured with.
     */
    fun showRtkStatusAsPopupDialog() {
        statusMessage.postValue(projectDetail.metadata.source)
    }

    /**
     * Altitude mode shows absolute altitudes, taken from the project's origin altitude. A project
     * without a georeferenced origin (origin latitude 0.0, as in updateProjectDetails) or without a
     * stored altitude (-1) has none, so altitude mode is disabled instead. Reads the metadata file,
     * so callers run it off the main thread; post makes it use postValue.
     */
    fun getAndSetAbsoluteAltitudesOrDisableAltitudeMode(enable: Boolean, post: Boolean) {
        val metadata = projectDetail.metadata
        val altitude = metadata.originAltitude
        // Requested with a latitude of 12.5 and an altitude of -1.0, available is false, so null
        // and false are published.
        val available = enable && metadata.originLatitude != 0.0 && altitude != -1.0
        val value: Double? = if (available) altitude else null
        // post selects postValue for background callers, and direct assignment otherwise, which
        // LiveData allows only on the main thread.
        if (post) {
            absoluteAltitude.postValue(value)
            altitudeModeEnabled.postValue(available)
        } else {
            absoluteAltitude.value = value
            altitudeModeEnabled.value = available
        }
    }

    /**
     * Screens the activity renders from uiState; upload itself produces NO_INTERNET, OPEN_CLOUD
     * and LOADING_LICENSE, and its callbacks supply the rest of its results.
     */
    enum class ViewState {
        SAVING_FAILED,
        BOTTOM_SHEET,
        NO_INTERNET,
        OPEN_CLOUD,
        OPEN_CLOUD_ACCOUNT,
        SIGN_UP,
        LOG_IN,
        UPLOAD_FAILURE,
        LOADING_LICENSE,
        CONFIRM_ACCOUNT,
        LICENSE_REQUIRED,
        UNAUTHORIZED_ROLE,
        UPLOAD,
        GCP_MARKING_SELECT_COLLECTION,
        GCP_MARKING_MARK,
        DEMO_NO_INTERNET,
        DEMO_DOWNLOAD,
        DEMO_FAILED,
        DEMO_CANCELED,
        DEMO_READY,
        NONE
    }

    /**
     * Wraps a function as a LiveData Observer that also exposes the function, so two wrappers
     * around the same function are equal.
     */
    class ObserverFunctionWrapper(val function: (Any?) -> Unit) :
        Observer<Any?>, FunctionAdapter {
        /**
         * Equality compares the wrapped functions, never the wrappers, and hashCode uses the same
         * function so that equal wrappers hash alike.
         */
        override fun equals(o: Any?): Boolean {
            if (o is Observer<*> && o is FunctionAdapter) {
                return this.function == o.getFunctionDelegate()
            }

            return false
        }

        override fun hashCode(): Int {
            return function.hashCode()
        }

        /**
         * Exposes the wrapped function for the equality check of another wrapper.
         */
        override fun getFunctionDelegate(): Function<*> {
            return function
        }

        override fun onChanged(value: Any?) {
            function(value)
        }
    }
}
