/*
 * Runs one of several deferred actions, chosen by an integer kind, against a target object and an
 * argument that the caller supplies. Kinds 0 to 5 and the default are short user-interface steps:
 * opening a screen, showing or hiding views, wiring a list adapter, opening a web page or setting
 * a label. Kind 6 saves one AR capture. It checks the capture, copies its image and depth planes,
 * writes a JPEG and optional TIFF depth maps, then updates counters, renderers, the position CSV,
 * EXIF/XMP metadata and the session log. Every path in kind 6 ends by clearing the controller's
 * pending action.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.actions.DispatchRunnable;
import app.ar.ArFrameController;
import app.ar.DiagnosticsWriter;
import app.auth.AuthManager;
import camera.CameraIntrinsics;
import me.RendererActiveData;
import me.SaveData;
import app.core.LocationCallback2;
import app.core.MultiCallback;
import app.crs.CsvLog;
import app.depth.DepthMapExporter;
import app.vertex.Vertex;
import app.vertex.VertexBatch;
import app.depth.VertexBuilder;
import app.dialog2.LicenseRequiredDialog;
import app.dialogs.AxesOrientationDialog;
import app.exif.ExifData;
import app.exif.ExifWriter;
import app.gcp3.SitesAdapter;
import app.gcp4.GcpFiles;
import app.geometry.FloatVector3;
import app.geometry.Vector3;
import app.gnss2.ConnectionManager;
import app.gnss2.TrackSession;
import capture.CaptureRecord;
import app.imaging.CaptureWriter;
import app.imaging.ImageConverter;
import capture.CaptureInfo;
import midedex.log.SessionLog;
import logging.Logger2;
import util.CoordinateUtils;
import matrix4.Matrix4;
import app.prefs.AppPreferences;
import app.renderer.CamerasSquareNode;
import app.renderer.MeshNode;
import app.renderer.PointCloudNode;
import report.ReportCamerasData;
import app.ar.ArSession;
import sitelist.SiteListActivity;
import app.calrorex.DetectTagsTask;
import calrorex.CalroRexHelper;
import app.tracking.ArFrameState;
import app.tracking.TrackingFrame;
import app.ui.actions.UploadDialog;
import app.ui.dispatch.MapUpdateRunnable;
import app.ui.dispatch.ReportDialog;
import app.util.MiscUtils;
import app.vector.Point3;
import app.vector.Vec4;
import com.gardelio.R;
import com.gardelio.activities.GCPActivity;
import com.gardelio.activities.GCPSiteCalculationActivity;
import com.gardelio.activities.MainActivity;
import com.gardelio.location.LocationRecorder;
import com.gardelio.location.LocationSources;
import com.gardelio.opengl.minimap.MiniMap;
import com.gardelio.opengl.minimap.MiniMapRenderer;
import com.gardelio.views.OutputCrsTabsForGcpImport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

/**
 * Both target and argument are cast inside run according to kind, so the creator must pair each
 * kind with matching object types or a ClassCastException is thrown when the task runs.
 */
public final class CaptureTask implements Runnable {
	public final int kind;
	public final Object target;
	public final Object argument;

	/**
	 * The parameter order is target, argument, kind, which is not the order in which the fields
	 * are declared.
	 */
	public CaptureTask(Object target, Object argument, int kind) {
		this.kind = kind;
		this.target = target;
		this.argument = argument;
	}

	@Override
	public final void run() {
		// Any kind outside 0 to 6 falls to the default branch, which expects a GCP import CRS tab
		// and an axes orientation.
		switch (this.kind) {
			case 0: {
				// The argument is the calculation response string; it is forwarded unchanged to
				// the calculation screen along with the activity's collection name, and the
				// progress dialog is dismissed only after the launch is requested.
				GCPActivity activity = (GCPActivity) target;
				String response = (String) argument;
				Intent intent = new Intent(activity, GCPSiteCalculationActivity.class);
				intent.putExtra("gcpCollectionNameExtra", activity.collectionName);
				intent.putExtra("gcpSiteCalculationResponseExtra", response);
				activity.startActivity(intent);
				activity.progressDialog.dismiss();
				return;
			}
			case 1: {
				MainActivity mainActivity = (MainActivity) target;
				Location location = (Location) argument;
				// Nothing happens while the connection manager reports a connection. Otherwise a
				// mock-provider location seen by an internal user hides the info button, and any
				// other case, including a null location, refreshes it.
				if (!ConnectionManager.instance.isConnected) {
					if (location != null && location.isFromMockProvider() && AuthManager.INSTANCE.isInternalUser(mainActivity)) {
						mainActivity.infoButtonLayout.setVisibility(View.INVISIBLE);
						return;
					}
					mainActivity.updateInfoButton();
					return;
				}
				return;
			}
			case 2: {
				LicenseRequiredDialog licenseRequiredDialog = (LicenseRequiredDialog) target;
				DialogInterface dialogInterface = (DialogInterface) argument;
				((Activity) licenseRequiredDialog.context).startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse(licenseRequiredDialog.context.getString(R.string.web_url_pix4d_upload))), 0);
				dialogInterface.dismiss();
				return;
			}
			case 3: {
				ReportDialog reportDialog = (ReportDialog) target;
				ReportCamerasData data = (ReportCamerasData) argument;
				// The progress bar is hidden at once, but the map update is handed to the mini
				// map's event queue rather than run on this thread.
				reportDialog.progressBar.setVisibility(View.INVISIBLE);
				reportDialog.miniMap.queueEvent(new MapUpdateRunnable(reportDialog, data, 0));
				return;
			}
			case 4: {
				SiteListActivity siteListActivity = (SiteListActivity) target;
				SitesAdapter sitesAdapter = (SitesAdapter) argument;
				// A default LinearLayoutManager gives a vertical list; it is set before the
				// adapter so the adapter is attached to a laid-out recycler.
				siteListActivity.sitesRecycler.setLayoutManager(new LinearLayoutManager(siteListActivity.hostActivity));
				siteListActivity.sitesRecycler.setAdapter(sitesAdapter);
				return;
			}
			case 5: {
				UploadDialog uploadDialog = (UploadDialog) target;
				Boolean showCredits = (Boolean) argument;
				boolean isVisible = showCredits;
				// The credits layout and text always share one visibility: VISIBLE for true, GONE
				// for false, so hidden credits take no space.
				uploadDialog.creditsLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
				uploadDialog.creditsText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
				return;
			}
			case 6: {
				ArFrameController aRFragment = (ArFrameController) target;
				SaveData saveData = (SaveData) argument;
				aRFragment.settingsHolder.logMemory("saveCapture saving start Image " + (aRFragment.captureState.capturedImagesCount.get() + 1));
				CaptureRecord captureRecord = new CaptureRecord(saveData);

				// A capture is saved only if the camera image exists with a non-zero width, depth
				// data is present whenever depth capture is on, and the session has not been
				// aborted. Otherwise only the pending action is cleared.
				if (captureRecord.cameraImage != null && captureRecord.cameraImage.width != 0
						&& (!captureRecord.depthCaptureEnabled || captureRecord.auxImage != null)
						&& !aRFragment.captureState.isAborted) {
					// The CaptureWriter is created lazily from the first saved image's size and is
					// then reused for later captures.
					if (aRFragment.vpsCache == null) {
						aRFragment.vpsCache = new CaptureWriter(aRFragment.context, saveData.image.width, saveData.image.height);
					}
					CaptureWriter vpsCache = aRFragment.vpsCache;
					RendererActiveData activeData = aRFragment.captureState;
					if (captureRecord.depthCaptureEnabled) {
						// With AR_ENGINE, the aux image is itself the depth source, so its size
						// and strides become the depth dimensions. Other AR types copy the depth
						// and confidence images separately.
						if (captureRecord.arType == ArSession.ArType.AR_ENGINE) {
							if (captureRecord.auxImage != null) {
								captureRecord.depthWidth = captureRecord.auxImage.width;
								captureRecord.depthHeight = captureRecord.auxImage.height;
								ByteBuffer source = captureRecord.auxImage.yPlane;
								captureRecord.auxBuffer = ByteBuffer.allocateDirect(source.capacity());
								// Each copy rewinds the source, copies it into a fresh direct
								// buffer and rewinds the source again so its position is left at
								// zero. It then flips the copy so it can be read from index 0 up
								// to the copied length.
								source.rewind();
								captureRecord.auxBuffer.put(source);
								source.rewind();
								captureRecord.auxBuffer.flip();
								captureRecord.depthPixelStride = captureRecord.auxImage.yPixelStride;
								captureRecord.depthRowStride = captureRecord.auxImage.yRowStride;
							}
						} else {
							if (captureRecord.auxImage != null) {
								ByteBuffer source = captureRecord.auxImage.yPlane;
								captureRecord.auxBuffer = ByteBuffer.allocateDirect(source.capacity());
								source.rewind();
								captureRecord.auxBuffer.put(source);
								source.rewind();
								captureRecord.auxBuffer.flip();
							}
							// Depth width, height and strides are taken from the depth image here,
							// so for these AR types the aux image contributes bytes but not
							// dimensions.
							if (captureRecord.depthImage != null) {
								ByteBuffer source = captureRecord.depthImage.yPlane;
								captureRecord.depthBuffer = ByteBuffer.allocateDirect(source.capacity());
								source.rewind();
								captureRecord.depthBuffer.put(source);
								source.rewind();
								captureRecord.depthBuffer.flip();
								captureRecord.depthWidth = captureRecord.depthImage.width;
								captureRecord.depthHeight = captureRecord.depthImage.height;
								captureRecord.depthPixelStride = captureRecord.depthImage.yPixelStride;
								captureRecord.depthRowStride = captureRecord.depthImage.yRowStride;
							}
							if (captureRecord.confidenceImage != null) {
								ByteBuffer source = captureRecord.confidenceImage.yPlane;
								captureRecord.confidenceBuffer = ByteBuffer.allocateDirect(source.capacity());
								source.rewind();
								captureRecord.confidenceBuffer.put(source);
								source.rewind();
								captureRecord.confidenceBuffer.flip();
								captureRecord.confidencePixelStride = captureRecord.confidenceImage.yPixelStride;
								captureRecord.confidenceRowStride = captureRecord.confidenceImage.yRowStride;
							}
						}
					}
					// The YUV planes, strides and format are converted to an RGB bitmap. That
					// bitmap is used both for the JPEG and later to colour point-cloud points.
					captureRecord.bitmap = new ImageConverter(vpsCache).toBitmap(captureRecord.cameraImage.width, captureRecord.cameraImage.height, captureRecord.cameraImage.yPlane, captureRecord.cameraImage.uPlane, captureRecord.cameraImage.vPlane, captureRecord.cameraImage.yPixelStride, captureRecord.cameraImage.xPixelStride, captureRecord.cameraImage.yRowStride, captureRecord.cameraImage.xRowStride, captureRecord.cameraImage.format);
					StringBuilder sb = new StringBuilder();
					// The name uses the count before this save plus one, zero-padded to six
					// digits; for example, an imageCount of 41 gives Image_000042.jpg.
					captureRecord.fileName = sb.append("Image_").append(String.format("%06d", captureRecord.imageCount + 1)).append(".jpg").toString();
					activeData.tagMarker.imageName = captureRecord.fileName;

					File directory = captureRecord.directory;
					// mkdirs creates any missing parent folders and simply returns false if the
					// folder already exists.
					directory.mkdirs();
					File imageFile = new File(directory, captureRecord.fileName);
					Bitmap bitmap = captureRecord.bitmap;
					// The flag becomes true only after compress, flush and close all succeed. A
					// missing file or a failed write leaves it false, so the capture is released
					// and not counted.
					boolean saved = false;
					try {
						OutputStream outputStream = new FileOutputStream(imageFile);
						try {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
							outputStream.flush();
							outputStream.close();
							saved = true;
						} catch (Exception e) {
							Logger2.INSTANCE.error(e);
							try {
								outputStream.close();
							} catch (Exception ignored) {
							}
						}
					} catch (FileNotFoundException e) {
						Logger2.INSTANCE.error(e);
					}
					boolean completed;
					if (saved) {
						// The count rises only after a successful write, so the depth map names
						// below reuse the same number as the JPEG, for example 000042.
						captureRecord.imageCount++;

						CalroRexHelper calroRexHelper = activeData.tagDetection;
						ByteBuffer grayscaleBuffer = captureRecord.cameraImage.yPlane;
						int imageWidth = captureRecord.cameraImage.width;
						int imageHeight = captureRecord.cameraImage.height;
						// clear only resets the buffer's position and limit; it does not erase the
						// grayscale bytes. Tag detection runs only when the helper already has
						// detections.
						if (!calroRexHelper.hasDetections) {
							grayscaleBuffer.clear();
						} else {
							try {
								// runBlocking holds this thread until the detection coroutine
								// finishes. If interrupted, the interrupt flag is restored and
								// saving carries on.
								kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, new DetectTagsTask(calroRexHelper, grayscaleBuffer, imageWidth, imageHeight, captureRecord.cameraImage.yRowStride, null));
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
						}
						// Depth maps are written only when saving is enabled and a confidence
						// image exists. Without one, the capture counts as complete once the JPEG
						// is written.
						if (captureRecord.saveDepthMaps && captureRecord.confidenceImage != null) {
							String format = String.format("%06d", Integer.valueOf(captureRecord.imageCount));
							String depthMapName = "DepthMap_" + format + ".tiff";
							String confidenceName = "Confidence_" + format + ".tiff";
							String originalConfidenceName = "Confidence_original_" + format + ".tiff";
							ByteBuffer depthBuffer = captureRecord.depthBuffer;
							ByteBuffer confidenceBuffer = captureRecord.confidenceBuffer;
							int depthWidth = captureRecord.depthWidth;
							int depthHeight = captureRecord.depthHeight;
							// Setting native order changes the buffers themselves. The depth bytes
							// are read as 16-bit values in millimetres, two bytes per pixel.
							ShortBuffer depthShorts = depthBuffer.order(ByteOrder.nativeOrder()).asShortBuffer();
							ByteBuffer confidenceBytes = confidenceBuffer.order(ByteOrder.nativeOrder());
							short[] depthMillimeters = new short[depthShorts.capacity()];
							depthShorts.get(depthMillimeters);
							// The loop runs over width times height, so the depth and confidence
							// buffers must hold at least that many values.
							int pixelCount = depthWidth * depthHeight;
							float[] depthMeters = new float[pixelCount];
							byte[] confidenceLevels = new byte[pixelCount];
							byte[] confidenceRaw = new byte[pixelCount];
							DepthMapExporter.ExportTarget exportTarget = DepthMapExporter.ExportTarget.SAVE_MAP;
							for (int index = 0; index < pixelCount; index++) {
								// Millimetres become metres; for example, 1500 becomes 1.5f.
								depthMeters[index] = ((float) depthMillimeters[index]) / 1000.0f;
								confidenceRaw[index] = confidenceBytes.get(index);
								float confidence = -1.0f;
								try {
									// Masking with 255 turns the signed byte into 0 to 255 before
									// scaling to 0 to 1. If the read fails, confidence stays at
									// -1, which falls below both thresholds and gives level 0.
									confidence = ((float) (confidenceBytes.get(index) & 255)) / 255.0f;
								} catch (IndexOutOfBoundsException ignored) {
								}
								// Thresholds that split the confidence into high, medium and low levels
								float[] thresholds;
								switch (exportTarget) {
									case SAVE_MAP:
										thresholds = new float[]{0.66f, 0.4f};
										break;
									case SHOW_MAP:
										thresholds = new float[]{0.66f, 0.33f};
										break;
									default:
										thresholds = null;
										break;
								}
								// With the SAVE_MAP thresholds, a raw byte of 200 (0.78) gives
								// level 2, 128 (0.50) gives level 1, and 50 (0.20) gives level 0.
								int level = 0;
								try {
									if (confidence > thresholds[0]) {
										level = 2;
									} else if (confidence > thresholds[1]) {
										level = 1;
									}
								} catch (IndexOutOfBoundsException e) {
									Logger2.INSTANCE.error(e);
								}
								confidenceLevels[index] = (byte) level;
							}
							// Each array is written row by row from cell (0,0): a float matrix for
							// depth in metres, and signed 8-bit matrices for the levels and the
							// raw confidence bytes.
							Mat depthMat = new Mat(depthHeight, depthWidth, CvType.CV_32FC1);
							depthMat.put(0, 0, depthMeters);
							Mat confidenceMat = new Mat(depthHeight, depthWidth, CvType.CV_8SC1);
							confidenceMat.put(0, 0, confidenceLevels);
							Mat originalConfidenceMat = new Mat(depthHeight, depthWidth, CvType.CV_8SC1);
							originalConfidenceMat.put(0, 0, confidenceRaw);
							Mat[] mats = {depthMat, confidenceMat, originalConfidenceMat};
							// All three TIFFs go into the same folder as the JPEG and share its
							// six-digit number.
							boolean depthSaved = Imgcodecs.imwrite(new File(captureRecord.directory, depthMapName).getPath(), mats[0]);
							boolean confidenceSaved = Imgcodecs.imwrite(new File(captureRecord.directory, confidenceName).getPath(), mats[1]);
							boolean originalSaved = Imgcodecs.imwrite(new File(captureRecord.directory, originalConfidenceName).getPath(), mats[2]);
							// The record is released with false after a successful JPEG, on both
							// branches, and with true when the JPEG was not written.
							captureRecord.release(false);
							// The capture counts only if all three TIFF writes return true. A
							// failed depth write keeps the JPEG on disk but skips every step that
							// follows.
							completed = depthSaved && confidenceSaved && originalSaved;
						} else {
							captureRecord.release(false);
							completed = true;
						}
					} else {
						captureRecord.release(true);
						completed = false;
					}
					aRFragment.settingsHolder.logMemory("saveCapture saved Image " + (aRFragment.captureState.capturedImagesCount.get() + 1));
					// Only completed captures raise the captured count and update progress,
					// renderers, CSV, metadata and the log. The running average further down
					// divides by this count, which is at least 1 at that point.
					if (completed) {
						aRFragment.captureState.capturedImagesCount.incrementAndGet();
						((MainActivity) aRFragment.getHost()).setProgressVisibility(aRFragment.captureState.capturedImagesCount.get());
						if (aRFragment.captureState.isDepthSupported == ArSession.TriState.TRUE) {
							DiagnosticsWriter settingsHolder = aRFragment.settingsHolder;
							int depthPointCount = captureRecord.depthHeight * captureRecord.depthWidth;
							Context context = settingsHolder.context;
							SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
							// The depth pixel count of the latest capture is stored as the
							// preference; for example, 256 by 192 stores 49152.
							edit.putInt(AppPreferences.maxDepthPointsDensity.key, depthPointCount);
							edit.apply();
						}
						CamerasSquareNode trailRenderer = aRFragment.trailRenderer;
						TrackingFrame trackingFrame = captureRecord.frame;
						// Each renderer update runs on its own new thread, so these updates
						// overlap with the rest of this method in no fixed order.
						new Thread(new MapUpdateRunnable(trailRenderer, trackingFrame, 2)).start();
						MeshNode gridRenderer = aRFragment.gridRenderer;
						if (gridRenderer != null) {
							new Thread(new DispatchRunnable(gridRenderer, captureRecord, 3)).start();
						}
						Map<Long, FloatVector3> pointCloud = captureRecord.pointCloud;
						if (pointCloud != null) {
							PointCloudNode depthRenderer = aRFragment.depthRenderer;
							if (depthRenderer != null) {
								TrackingFrame pointFrame = captureRecord.frame;
								Bitmap pointBitmap = captureRecord.bitmap;
								int startCount = depthRenderer.getPointCount();
								int endCount = depthRenderer.getPointCount();
								// An empty point map skips the rebuild, and the callback then
								// receives equal start and end offsets.
								if (pointCloud.size() != 0) {
									for (Map.Entry<Long, FloatVector3> entry : pointCloud.entrySet()) {
										long pointId = entry.getKey().longValue();
										Vector3 value = entry.getValue();
										// Red is kept only when there is no bitmap to sample.
										int color = Color.RED;
										if (pointBitmap != null) {
											Vec4 vec4 = new Vec4(((Float) value.x).floatValue(), ((Float) value.y).floatValue(), ((Float) value.z).floatValue(), 1.0f);
											Point3 projected = new Matrix4(pointFrame.rawPoints, false).transform(new Matrix4(pointFrame.pointIds, false).transform(vec4));
											// Dividing by w gives normalized device coordinates,
											// where -1 to 1 spans the image in both axes.
											float ndcX = ((Float) projected.x) / ((Float) projected.w);
											float ndcY = ((Float) projected.y) / ((Float) projected.w);
											int[] imageSize = pointFrame.trackables.imageSize;
											// Normalized device coordinates to bitmap pixels, with the y axis flipped
											float screenX = (float) (ndcX * 0.5d + 0.5d);
											float screenY = (float) (ndcY * 0.5d + 0.5d);
											int pixelX = (int) (screenX * (float) imageSize[0]);
											int pixelY = (int) (imageSize[1] - screenY * (float) imageSize[1]);
											// Once a bitmap exists, a projected pixel outside it
											// makes getPixel throw, and the point keeps colour 0
											// instead of red.
											color = 0;
											try {
												color = pointBitmap.getPixel(pixelX, pixelY);
											} catch (IllegalArgumentException ignored) {
											}
										}
										// New points go into the shared map by id, so a repeated
										// id replaces the earlier position and colour.
										depthRenderer.pointsById.put(pointId, new Vec4(value, Integer.valueOf(color)));
									}
									int offset = 0;
									// Every point in the map is rewritten, not only the new ones.
									// Each point takes four floats in each buffer, for example the
									// third point fills offsets 8 to 11, and the offset wraps at
									// 1000000.
									for (Map.Entry<Long, Vec4> pointEntry : depthRenderer.pointsById.entrySet()) {
										Point3 point3 = pointEntry.getValue();
										depthRenderer.positionBuffer.put(offset, ((Float) point3.x).floatValue());
										depthRenderer.positionBuffer.put(offset + 1, ((Float) point3.y).floatValue());
										depthRenderer.positionBuffer.put(offset + 2, ((Float) point3.z).floatValue());
										depthRenderer.positionBuffer.put(offset + 3, 1.0f);
										depthRenderer.colorBuffer.put(offset, ((float) Color.red((int) ((Float) point3.w).floatValue())) / 255.0f);
										depthRenderer.colorBuffer.put(offset + 1, ((float) Color.green((int) ((Float) point3.w).floatValue())) / 255.0f);
										depthRenderer.colorBuffer.put(offset + 2, ((float) Color.blue((int) ((Float) point3.w).floatValue())) / 255.0f);
										depthRenderer.colorBuffer.put(offset + 3, 1.0f);
										offset = (offset + 4) % 1000000;
										endCount++;
										depthRenderer.updateBounds(new FloatVector3(point3));
									}
								}
								depthRenderer.pointsById.size();
								// The offsets passed to the callback are point counts times four;
								// for example, a count of 10 gives 40.
								int startOffset = (startCount % 1000000) * 4;
								int endOffset = (endCount % 1000000) * 4;
								PointCloudNode.BufferCallback bufferCallback = depthRenderer.listener;
								if (bufferCallback != null) {
									bufferCallback.onBatchReady(depthRenderer.positionBuffer, depthRenderer.colorBuffer, depthRenderer.getPointCount(), startOffset, endOffset, pointFrame, depthRenderer.centerPoint);
								}
								// The callback has already fired for this batch, so the new
								// LocationCallback2 listener applies only to later batches, and
								// only when depth is not supported and a mini map exists.
								if (aRFragment.captureState.isDepthSupported != ArSession.TriState.TRUE && aRFragment.miniMap != null) {
									aRFragment.depthRenderer.listener = new LocationCallback2(aRFragment);
								}
							}
						}
						MiniMap miniMap = aRFragment.miniMap;
						if (miniMap != null) {
							TrackingFrame miniMapFrame = captureRecord.frame;
							MiniMapRenderer miniMapRenderer = miniMap.renderer;
							if (miniMapRenderer != null) {
								CamerasSquareNode camerasNode = miniMapRenderer.camerasNode;
								if (camerasNode != null) {
									new Thread(new MapUpdateRunnable(camerasNode, miniMapFrame, 2)).start();
								}
							}
							// Depth-overlay vertices are built only for devices that report depth
							// support, and only while the mini map exists.
							if (aRFragment.captureState.isDepthSupported == ArSession.TriState.TRUE) {
								PointCloudNode pointCloudNode = aRFragment.depthOverlayRenderer;
								if (pointCloudNode != null) {
									pointCloudNode.listener = new MultiCallback(aRFragment, 8);
									pointCloudNode.viewState = captureRecord.frame;
									// At most the configured depth points density per capture.
									ArrayList<Vertex> vertices = new VertexBuilder(captureRecord, pointCloudNode.depthPointsDensity).build();
									VertexBatch vertexBatch = new VertexBatch(vertices);
									pointCloudNode.pendingBatches.add(vertexBatch);
									// A flush starts only when the node is not busy. Otherwise the
									// batch waits in pendingBatches for a later flush.
									if (!pointCloudNode.busy.get()) {
										pointCloudNode.busy.set(true);
										pointCloudNode.flushPending();
									}
								}
							}
						}
						// EXIF and XMP are written to the file of the same name under the session
						// root directory, which may differ from the folder the JPEG was saved to.
						File sessionImageFile = new File(aRFragment.captureState.sessionRootDirectory, captureRecord.fileName);
						// Captures whose median pixel movement is above 20 are counted separately.
						if (saveData.triggerData.medianPixelMovement > 20.0f) {
							aRFragment.captureState.blurAboveThresholdCount.incrementAndGet();
						}
						RendererActiveData activeData2 = aRFragment.captureState;
						File captureDirectory = captureRecord.directory;
						if (captureDirectory != null && captureDirectory.exists()) {
							// The CSV writer is created on the first completed capture whose
							// folder exists and is reused for later rows, so the header is given
							// only once.
							if (activeData2.xyzPositionsCsvWriter == null) {
								activeData2.xyzPositionsCsvWriter = new CsvLog(new File(captureRecord.directory + "/xyz_positions.csv"), new String[]{"filename", "x", "y", "z", "omega", "phi", "kappa"});
							}
							Matrix4 rotation = captureRecord.cameraPose.camera;
							// Omega, phi and kappa are derived in degrees from entries of the
							// camera rotation matrix using atan2 and asin.
							float omega = (float) CoordinateUtils.toDegrees(Math.atan2(rotation.rows.get(2).get(2), rotation.getM21()));
							float phi = (float) CoordinateUtils.toDegrees(Math.asin(rotation.rows.get(2).get(0)));
							float kappa = (float) CoordinateUtils.toDegrees(Math.atan2(-rotation.getM10(), rotation.rows.get(0).get(0)));
							ArFrameState arFrameState = captureRecord.cameraPose;
							float positionX = arFrameState.positionX;
							float positionY = arFrameState.positionY;
							float positionZ = arFrameState.positionZ;
							// The axes are reordered for the CSV: a position of (1, 2, 3) is
							// written as x 1, y -3, z 2.
							String[] row = {captureRecord.fileName, "" + positionX, "" + (positionZ * -1.0f), "" + positionY, "" + omega, "" + phi, "" + kappa};
							activeData2.xyzPositionsCsvWriter.writeRow(row);
						}
						aRFragment.captureState = activeData2;
						ArFrameState lastCameraPose = activeData2.lastCameraPose;
						LocationRecorder locationRecorder = activeData2.locationTracker;
						// The best-pose fields are filled only once per session, from the first
						// completed capture, while lastPose is overwritten on every capture.
						if (locationRecorder.bestLocationPose == null) {
							locationRecorder.bestLocationPose = lastCameraPose;
						}
						TrackSession trackSession = activeData2.vidocLocationTracker;
						if (trackSession.bestFixPose == null) {
							trackSession.bestFixPose = lastCameraPose;
						}
						trackSession.lastPose = lastCameraPose;
						aRFragment.captureState = activeData2;
						// The worse of the two accuracies is kept; for example, 0.8 and 1.5 store
						// 1.5.
						activeData2.accuraciesArrayList.add(Float.valueOf(Math.max(saveData.horizontalAccuracy, saveData.verticalAccuracy)));
						// A geospatial location is requested only when the setting is on. When it
						// is not null, it takes precedence over the computed location for EXIF.
						Location externalLocation = aRFragment.settings.useGeospatial ? aRFragment.session.geospatialLocation() : null;
						DiagnosticsWriter settingsHolder4 = aRFragment.settingsHolder;
						RendererActiveData activeData3 = aRFragment.captureState;
						Location gpsLocation = activeData3.firstGpsLocation;
						ArFrameState currentPose = activeData3.lastCameraPose;
						LocationRecorder locationRecorder2 = activeData3.locationTracker;
						ArFrameState firstGpsPose = activeData3.cameraPoseForFirstGpsLocation;
						CameraIntrinsics cameraIntrinsics = captureRecord.frame.trackables;
						int[] sensorSize = cameraIntrinsics.imageSize;
						float max = Math.max((float) sensorSize[0], (float) sensorSize[1]);
						float[] principalPoint = cameraIntrinsics.principalPoint;
						float maxPrincipal = Math.max(principalPoint[0], principalPoint[1]);
						float minPrincipal = Math.min(principalPoint[0], principalPoint[1]);
						float focalLengthPixels = cameraIntrinsics.focalLength[0];
						// The larger image side divided by 5 gives pixels per millimetre. For
						// example, 4000 by 3000 gives 800, and a 3200-pixel focal length becomes 4
						// mm.
						float pixelsPerMillimeter = max / 5.0f;
						float focalLengthMillimeters = focalLengthPixels / pixelsPerMillimeter;
						// The larger principal-point coordinate comes first, both in millimetres;
						// for example, 2000 and 1500 at 800 px/mm give "2.5,1.875".
						String principalPointText = maxPrincipal / pixelsPerMillimeter + "," + minPrincipal / pixelsPerMillimeter;
						LocationSources.PositionSource positionSource = LocationSources.PositionSource.GPS;
						Location fallbackLocation;
						// Without a first GPS fix, the location comes from the current pose alone.
						// Otherwise it is built from the capture pose, the pose at the first fix
						// and that fix.
						if (gpsLocation == null) {
							fallbackLocation = new CaptureInfo(currentPose.camera, null, null, null).toLocation();
						} else {
							Location lastLocation = locationRecorder2.bestLocation;
							String mockProvider;
							// RTK_MOCK is used only when the best location comes from a mock
							// provider and the user is internal. The provider name comes from the
							// extras, defaults to "Unknown", and has its spaces removed, so "My
							// Rtk" becomes "MyRtk".
							if (lastLocation != null && lastLocation.isFromMockProvider() && AuthManager.INSTANCE.isInternalUser(settingsHolder4.context)) {
								positionSource = LocationSources.PositionSource.RTK_MOCK;
								Location mockLocation = locationRecorder2.bestLocation;
								if (mockLocation != null && mockLocation.isFromMockProvider()) {
									Bundle extras = mockLocation.getExtras();
									mockProvider = extras != null && extras.containsKey("mockProvider")
											? extras.getString("mockProvider") : "Unknown";
								} else {
									mockProvider = null;
								}
								if (mockProvider != null) {
									mockProvider = mockProvider.replace(" ", "");
								}
							} else {
								mockProvider = null;
							}
							fallbackLocation = new CaptureInfo(captureRecord.cameraPose.camera, firstGpsPose, gpsLocation, mockProvider).toLocation();
						}
						// An active connection overrides the chosen source with RTK_VIDOC,
						// whatever source was picked above.
						LocationSources.PositionSource exifPositionSource = ConnectionManager.instance.isConnected
								? LocationSources.PositionSource.RTK_VIDOC : positionSource;
						Location exifLocation = externalLocation != null ? externalLocation : fallbackLocation;
						// The capture timestamp is cast to a long and used as milliseconds since
						// the epoch.
						Date captureDate = new Date((long) captureRecord.timestamp);
						ExifWriter.writeExifData(new ExifData(sessionImageFile, exifLocation, captureDate, focalLengthMillimeters, pixelsPerMillimeter, captureRecord.orientation, exifPositionSource));
						MiscUtils.writeCameraXmp(sessionImageFile, captureRecord.cameraPose, focalLengthMillimeters, principalPointText, captureRecord.frame.trackables.distortion);
						RendererActiveData activeData4 = aRFragment.captureState;
						// This is a running mean. With an average of 10 over 3 captures and a new
						// value of 14, the count is now 4, giving (30 + 14) / 4 = 11.
						activeData4.averageBlurryValue = (activeData4.averageBlurryValue * (activeData4.capturedImagesCount.get() - 1) + saveData.triggerData.medianPixelMovement) / aRFragment.captureState.capturedImagesCount.get();
						SessionLog sessionLog = aRFragment.captureState.catchLog;
						if (sessionLog != null) {
							JSONObject jSONObject = new JSONObject();
							JSONObject memoryObject = new JSONObject();
							try {
								JSONObject timedObject = memoryObject.put("time", sessionLog.converter.currentTimestamp());
								Runtime runtime = Runtime.getRuntime();
								// The used heap is converted from bytes to mebibytes by dividing
								// by 1048576.
								timedObject.put("footprint", (runtime.totalMemory() - runtime.freeMemory()) / 1048576.0d);
								jSONObject.put("memory", memoryObject);
							} catch (JSONException e) {
								Logger2.INSTANCE.error(e);
							}
							sessionLog.appendToFile(jSONObject);
						}
						aRFragment.settingsHolder.logMemory("saveCapture finished successfully Image " + aRFragment.captureState.capturedImagesCount.get());
					}
					// The pending action is cleared whether or not the capture completed, so the
					// next capture is never blocked by a failed save.
					aRFragment.clearPendingAction();
				} else {
					aRFragment.clearPendingAction();
				}
				return;
			}
			default: {
				OutputCrsTabsForGcpImport outputCrsTabsForGcpImport = (OutputCrsTabsForGcpImport) target;
				AxesOrientationDialog.AxesOrientation axesOrientation = (AxesOrientationDialog.AxesOrientation) argument;
				// The label text is rebuilt from the chosen axes orientation through GcpFiles,
				// using the tab's own context.
				outputCrsTabsForGcpImport.eastingNorthingTitle.setText(GcpFiles.getOrderLabel(axesOrientation, outputCrsTabsForGcpImport.context));
				return;
			}
		}
	}
}
