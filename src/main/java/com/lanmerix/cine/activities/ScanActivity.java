/*
 * Scans barcodes with the camera and returns the first new value to the caller as the "token"
 * extra with RESULT_OK, or RESULT_CANCELED when the exit button is pressed. onCreate binds the
 * views and asks for the camera permission through EasyPermissions. initQR runs once access is
 * held, either right away or from onPermissionsGranted, and builds a BarcodeDetector that feeds a
 * CameraSource tied to the SurfaceView's lifecycle. Detections reach the detector's processor,
 * which compares each value with lastToken so the same value is not delivered again within five
 * seconds. A separate image toggles the device torch through the camera2 CameraManager.
 */
package com.lanmerix.cine.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.button.MaterialButton;
import com.lanmerix.cine.R;

import java.io.IOException;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ScanActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Request code given to EasyPermissions; results carrying it come back through
     * onRequestPermissionsResult and then the granted or denied callback.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 51;

    //region Componentes
    private CameraSource cameraSource;
    private SurfaceView cameraView;

    /**
     * currentToken holds the value read from the latest frame, and lastToken holds the last value
     * delivered; lastToken is reset to empty five seconds after each delivery so the same code can
     * be accepted again.
     */
    private String currentToken = "";
    private String lastToken = "";

    private ImageView ivFlash;
    private LinearLayout lyScan;
    /**
     * Torch state is tracked only here and never read back from the system, so it starts as off.
     */
    private boolean flashEnabled = false;
    //endregion Componentes

    private CameraDevice cameraDevice;
    private CameraCaptureSession cameraCaptureSessions;
    private CaptureRequest captureRequest;

    private MaterialButton btExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        findViews();
        requestPermissions();
        // The flag is flipped after setFlash returns, so each tap alternates between on and off.
        ivFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flashEnabled) {
                    setFlash(false);
                    flashEnabled = false;
                } else {
                    setFlash(true);
                    flashEnabled = true;
                }
            }
        });
    }

    private void findViews() {
        ivFlash = findViewById(R.id.ivFlash);
        lyScan = findViewById(R.id.lyScan);
        cameraView = findViewById(R.id.camera_view);
        btExit = findViewById(R.id.btExit);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted or
        // onPermissionsDenied below; without it initQR would not run after the permission dialog.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    //region Permissions
    private void requestPermissions() {
        String[] perms = {Manifest.permission.CAMERA};

        // If the permission is already granted, scanning starts now; otherwise EasyPermissions
        // shows the camera_request rationale and asks, and scanning starts only from
        // onPermissionsGranted.
        if (EasyPermissions.hasPermissions(this, perms)) {
            initQR();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.camera_request),
                    MY_PERMISSIONS_REQUEST_CAMERA, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        initQR();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // On denial only a toast is shown; initQR does not run, so no preview starts and the exit
        // button gets no listener.
        Toast.makeText(this, getString(R.string.camera_permissions_denied), Toast.LENGTH_SHORT).show();
    }
    //endregion Permissions

    //region QR
    private void setFlash(boolean on) {
        // The torch is driven directly through camera2 using the first id from getCameraIdList,
        // separately from the camera the CameraSource opened; access errors are only printed.
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = cameraManager.getCameraIdList()[0];
            cameraManager.setTorchMode(cameraId, on);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public void initQR() {
        // ALL_FORMATS accepts every barcode type, not just QR; the 1600x1024 preview size is a
        // request to the camera source, with autofocus on.
        BarcodeDetector detector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.ALL_FORMATS).build();
        cameraSource = new CameraSource.Builder(this, detector).setRequestedPreviewSize(1600, 1024)
                .setAutoFocusEnabled(true).build();

        // The exit listener is attached here, so it is active only once the camera permission is
        // held; it returns RESULT_CANCELED with an empty intent.
        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Intent intent = new Intent();
                        ScanActivity.this.setResult(RESULT_CANCELED, intent);
                        finish();
                    }
                });
            }
        });

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    // The permission is checked again on API 23+ because the surface can be
                    // created before the user grants access; in that case this returns and the
                    // start at the end of initQR handles the surface.
                    if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) !=
                            PackageManager.PERMISSION_GRANTED)
                        return;
                    cameraSource.start(cameraView.getHolder());
                } catch (IOException e) {
                    Log.e("CAMERA SOURCE", e.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Stopping when the surface goes away releases the camera while the activity is
                // hidden; a new surfaceCreated starts it again.
                cameraSource.stop();
            }
        });

        detector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Only the first item in the SparseArray, in key order, is used when several codes
                // are in view.
                final SparseArray<Barcode> qrcodes = detections.getDetectedItems();
                if (qrcodes.size() > 0) {
                    currentToken = qrcodes.valueAt(0).displayValue;
                    // A value equal to lastToken is ignored, so consecutive frames showing the
                    // same code produce a single result.
                    if (!currentToken.equals(lastToken)) {
                        lastToken = currentToken;
                        Log.i("currentToken", currentToken);

                        // The result is set before finish so the caller receives RESULT_OK with
                        // the decoded text under the "token" key.
                        Intent intent = new Intent();
                        intent.putExtra("token", currentToken);
                        ScanActivity.this.setResult(RESULT_OK, intent);
                        ScanActivity.this.finish();

                        // A background thread waits 5000 ms on the Runnable's own monitor and then
                        // clears lastToken, allowing the same code again after five seconds; an
                        // interrupt skips the reset and only logs.
                        Thread thread = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    synchronized (this) {
                                        wait(5000);
                                        lastToken = "";
                                    }
                                } catch (InterruptedException e) {
                                    Log.e("Error", "Waiting didn't work!!");
                                    e.printStackTrace();
                                }
                            }
                        });

                        thread.start();

                    }
                }
            }
        });

        // When the surface already exists, surfaceCreated will not be called for it again.
        if (cameraView.getHolder().getSurface() != null && cameraView.getHolder().getSurface().isValid()) {
            // This is the usual path after onPermissionsGranted: the earlier surfaceCreated
            // returned without permission, so the preview starts here, and an IOException is only
            // logged.
            try {
                cameraSource.start(cameraView.getHolder());
            } catch (IOException e) {
                Log.e("CAMERA SOURCE", e.getMessage());
            }
        }
    }

    //endregion QR
}
