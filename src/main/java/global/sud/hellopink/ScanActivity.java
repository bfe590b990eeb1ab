/*
 * Runs a camera barcode-scan screen, plus a fallback that decodes a QR code from an image returned
 * under request code 1002, and hands either result back as a SCAN_RESULT extra with RESULT_OK.
 * onCreate wires the views and builds one CaptureManager, whose fields (orientation lock,
 * permission-dialog settings, handler, inactivity timer, result callback, permission hint) the
 * lifecycle methods then read and change. onResume starts the camera or asks for CAMERA with
 * request code 250. onRequestPermissionsResult then either resumes the view or cancels with
 * MISSING_CAMERA_PERMISSION. onActivityResult scales, pads and decodes the picked bitmap with
 * ZXing.
 */
package global.sud.hellopink;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import com.google.zxing.client.android.InactivityTimer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import app.ui.ScanClickListener;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;

import capture.CaptureManager;
import capture.TimeoutTask;

import holder.ObjectRef;

import scanner.ResultCallback;


public class ScanActivity extends Activity {
	public static final int DEFAULT_STATE;
	public DecoratedBarcodeView scannerView;
	public CaptureManager capture;
	public ImageButton backButton;
	public ImageButton flashButton;
	public ImageButton albumButton;
	public BarcodeView barcodeSurface;
	
	public boolean torchOn = false;

	static {
		DEFAULT_STATE = 0;
	}

	/**
	 * 状态栏转透明
	 */
	public final void setFullScreen() {
		// Called from onCreate, onResume and each time the window regains focus, so the fullscreen
		// and immersive flags are applied again after the system UI state has changed.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * 权限回调
	 */
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		CaptureManager captureManager = capture;
		// 250 为相机权限请求码
		if (requestCode == 250) {
			// An empty grantResults array, which Android delivers when the request is interrupted,
			// falls through to the else branch and counts as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				captureManager.scannerView.resume();
				ObjectRef hint = captureManager.permissionHint;
				if (hint != null) {
					((View) hint.target).setVisibility(View.GONE);
					return;
				}
			} else {
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				intent.putExtra("MISSING_CAMERA_PERMISSION", true);
				// The caller receives RESULT_CANCELED with MISSING_CAMERA_PERMISSION set to true,
				// whether the exit below shows a message or not.
				captureManager.activity.setResult(Activity.RESULT_CANCELED, intent);
				// onCreate always sets this flag to true, so with the shown code this path shows
				// the message before exiting.
				if (captureManager.showMissingPermissionDialog) {
					captureManager.showMessageAndExit(captureManager.missingPermissionMessage);
					return;
				}
				captureManager.closeAndFinish();
			}
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that a recreated activity, for example after a configuration change, reuses the
		// same lock in onCreate instead of computing it again.
		outState.putInt("SAVED_ORIENTATION_LOCK", capture.orientationLock);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_scan);
		setFullScreen();

		barcodeSurface = (BarcodeView) findViewById(R.id.zxing_barcode_surface);
		barcodeSurface.post(new androidx.constraintlayout.helper.widget.PostedTask(5, this));

		DecoratedBarcodeView decoratedBarcodeView = (DecoratedBarcodeView) findViewById(R.id.barcode_scanner);
		scannerView = decoratedBarcodeView;

		backButton = (ImageButton) findViewById(R.id.btn_back);
		flashButton = (ImageButton) findViewById(R.id.btn_flash);
		albumButton = (ImageButton) findViewById(R.id.btn_album);
		backButton.setOnClickListener(new ScanClickListener(this, 0));
		flashButton.setOnClickListener(new ScanClickListener(this, 1));
		albumButton.setOnClickListener(new ScanClickListener(this, 2));

		// Built once the views exist because it takes the decorated scanner view; all later
		// lifecycle methods go through this instance.
		capture = new CaptureManager(this, decoratedBarcodeView);

		Intent intent = getIntent();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (savedInstanceState != null) {
			// A stored lock replaces the -1 "unset" value, and that skips the computation below.
			capture.orientationLock = savedInstanceState.getInt("SAVED_ORIENTATION_LOCK", -1);
		}

		if (intent != null) {
			// A missing extra defaults to true, so orientation is locked unless the caller opts
			// out.
			boolean scanOrientationLocked = intent.getBooleanExtra("SCAN_ORIENTATION_LOCKED", true);
			if (scanOrientationLocked) {
				if (capture.orientationLock == -1) {
					int currentOrientation = getWindowManager().getDefaultDisplay().getRotation();
					int currentApiOrientation = getResources().getConfiguration().orientation;

					int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					// Example: portrait at ROTATION_180 gives REVERSE_PORTRAIT; landscape at
					// ROTATION_90 gives LANDSCAPE, and at ROTATION_270 gives REVERSE_LANDSCAPE.
					// Any other configuration value keeps the LANDSCAPE default.
					switch (currentApiOrientation) {
					case Configuration.ORIENTATION_LANDSCAPE:
						if (currentOrientation == Surface.ROTATION_0 || currentOrientation == Surface.ROTATION_90) {
							requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						} else {
							requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
						}
						break;
					case Configuration.ORIENTATION_PORTRAIT:
						if (currentOrientation == Surface.ROTATION_0 || currentOrientation == Surface.ROTATION_270) {
							requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						} else {
							requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
						}
						break;
					}
					capture.orientationLock = requestedOrientation;
				}
				// End initializing orientationLock
				setRequestedOrientation(capture.orientationLock);
			}
			if ("com.google.zxing.client.android.SCAN".equals(intent.getAction())) {
				decoratedBarcodeView.initializeFromIntent(intent);
			}
			if (!intent.getBooleanExtra("BEEP_ENABLED", true)) {
				capture.beepSettings.setBeepEnabled(false);
			}
			if (intent.hasExtra("SHOW_MISSING_CAMERA_PERMISSION_DIALOG")) {
				boolean showExtra = intent
						.getBooleanExtra("SHOW_MISSING_CAMERA_PERMISSION_DIALOG", true);
				String exitMessage = intent.getStringExtra("MISSING_CAMERA_PERMISSION_DIALOG_MESSAGE");
				capture.showMissingPermissionDialog = showExtra;
				capture.missingPermissionMessage = exitMessage == null ? "" : exitMessage;
			}
			if (intent.hasExtra("TIMEOUT")) {
				// Posted on the capture handler after the TIMEOUT delay in milliseconds; a TIMEOUT
				// extra that is not a long reads as 0 and runs on the next loop. onDestroy clears
				// the handler, so a pending task does not run after destruction.
				TimeoutTask timeoutTask = new TimeoutTask(capture, 1);
				long delayMS = intent.getLongExtra("TIMEOUT", 0L);
				capture.handler.postDelayed(timeoutTask, delayMS);
			}
			if (intent.getBooleanExtra("BARCODE_IMAGE_ENABLED", false)) {
				capture.returnBarcodeImage = true;
			}
		}
		
		String msg = getString(R.string.scan_qr_permission);

		// Runs after the intent extras are read, so these two values always replace anything set
		// from SHOW_MISSING_CAMERA_PERMISSION_DIALOG: the dialog flag becomes true and the message
		// becomes the localized scan_qr_permission string.
		capture.showMissingPermissionDialog = true;
		capture.missingPermissionMessage = msg == null ? "" : msg;
		CaptureManager captureManager = capture;
		DecoratedBarcodeView decoratedBarcodeView1 = captureManager.scannerView;
		ResultCallback callback = captureManager.resultCallback;
		// Single-decode mode: the first decoded frame goes to the callback, which ends the scan.
		decoratedBarcodeView1.decodeSingle(callback);

		View permissionHint = findViewById(R.id.view_permission_hint);
		// onResume shows this view before asking for permission, and a granted result hides it;
		// both skip it while the holder is null.
		capture.permissionHint = new ObjectRef(24, permissionHint);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		capture.destroyed = true;
		capture.inactivityTimer.cancel();
		// A null token removes every pending callback and message, including any TIMEOUT task
		// queued in onCreate.
		capture.handler.removeCallbacksAndMessages(null);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// The scanner view handles the key first; only keys it does not consume reach the default
		// Activity handling.
		return scannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onPause() {
		super.onPause();

		// Both the timer and the camera stop here; onResume restarts both.
		capture.inactivityTimer.cancel();
		capture.scannerView.pause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		CaptureManager captureManager = capture;
		DecoratedBarcodeView decoratedBarcodeView = captureManager.scannerView;
		// Below API 23 the camera permission is granted at install time, so the view resumes
		// without a runtime check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ScanActivity activity = captureManager.activity;
			if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
				decoratedBarcodeView.resume();
			} else if (!captureManager.askedPermission) {
				captureManager.askedPermission = true;
				ObjectRef hint = captureManager.permissionHint;
				if (hint != null) {
					((View) hint.target).setVisibility(View.VISIBLE);
				}
				// When the rationale should be shown (an earlier denial), no new request is made
				// and the activity exits, with the message if the dialog flag is on.
				if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.CAMERA")) {
					if (captureManager.showMissingPermissionDialog) {
						captureManager.showMessageAndExit(captureManager.missingPermissionMessage);
					} else {
						captureManager.closeAndFinish();
					}
				} else {
					ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 250);
				}
			}
		} else {
			decoratedBarcodeView.resume();
		}
		// 注册电量监听并重置空闲计时
		// The five-minute idle timeout is armed only while on battery.
		InactivityTimer timer = captureManager.inactivityTimer;
		timer.start();
		setFullScreen();
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			setFullScreen();
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// parseActivityResult returns null for request codes other than IntentIntegrator's, so
		// gallery results with code 1002 go on to the block below.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanResult != null) {
			String contents = scanResult.getContents();
			if (contents != null) {
				// 构建返回结果
				Intent resultIntent = new Intent();
				resultIntent.putExtra("SCAN_RESULT", contents);
				resultIntent.putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
				setResult(RESULT_OK, resultIntent);
				finish();
				return;
			}
		}

		// 1002 为相册选图请求码
		if (requestCode == 1002 && resultCode == RESULT_OK && intent != null) {
			Uri selectedImageUri = intent.getData();
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// A sample size of 1 decodes at full resolution; any size reduction happens in the
				// scaling step below.
				options.inSampleSize = 1;

				InputStream input = getContentResolver().openInputStream(selectedImageUri);
				Bitmap scanBitmap = BitmapFactory.decodeStream(input, null, options);
				if (input != null) {
					input.close();
				}

				if (scanBitmap == null) {
					// This and every other failure in the try block lands in the catch, which logs
					// it and shows the none_qrcode toast while the activity stays open.
					throw new IllegalStateException("Bitmap decode failed");
				}

				// 预处理 bitmap
				int originalWidth = scanBitmap.getWidth();
				int originalHeight = scanBitmap.getHeight();
				// 尝试缩放
				if (originalWidth > 1000 || originalHeight > 1000) {
					// Example: 4000x3000 gives ratio min(0.25, 0.333) = 0.25, so the image becomes
					// 1000x750 and is then padded. The longer side always ends at 1000.
					float ratio = Math.min(1000f / originalWidth, 1000f / originalHeight);
					int newWidth = (int) (originalWidth * ratio);
					int newHeight = (int) (originalHeight * ratio);
					scanBitmap = Bitmap.createScaledBitmap(scanBitmap, newWidth, newHeight, true);
					// 如果非正方形，填充为正方形
					if (newWidth != newHeight) {
						// Centre the image on a white square of the longer side; 1000x750 becomes
						// 1000x1000 with the image at x offset 0, y offset 125. Images at or under
						// 1000 on both sides are neither scaled nor padded.
						int size = Math.max(newWidth, newHeight);
						Bitmap squareBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(squareBitmap);
						canvas.drawColor(Color.WHITE);
						canvas.drawBitmap(scanBitmap, (size - newWidth) / 2f, (size - newHeight) / 2f, null);
						scanBitmap = squareBitmap;
					}
				}

				// 保存 bitmap 到外部存储（便于调试）
				FileOutputStream out = new FileOutputStream(getExternalFilesDir(null) + "/debug_qr.png");
				scanBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				Log.d("global.sud.hellopink.ScanActivity", "Saved debug QR to: " + getExternalFilesDir(null));

				int width = scanBitmap.getWidth();
				int height = scanBitmap.getHeight();

				// 转换为 LuminanceSource
				int[] pixels = new int[width * height];
				scanBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
				RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);

				BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

				// 设置解码提示
				EnumMap<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
				// Only QR codes are searched for, which matches the fixed QR_CODE format put into
				// the result.
				hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
				hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE); // 尝试更难的解码

				MultiFormatReader reader = new MultiFormatReader();
				// decode throws when no QR code is found; the catch below turns that into the
				// toast.
				Result result = reader.decode(binaryBitmap, hints);
				String resultStr = result.getText();

				// 构建返回结果
				Intent resultIntent = new Intent();
				resultIntent.putExtra("SCAN_RESULT", resultStr);
				resultIntent.putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
				setResult(RESULT_OK, resultIntent);
				finish();

			} catch (Exception e) {
				Log.d("global.sud.hellopink.ScanActivity", String.valueOf(e.getMessage()));
				Toast.makeText(this, getString(R.string.none_qrcode), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
