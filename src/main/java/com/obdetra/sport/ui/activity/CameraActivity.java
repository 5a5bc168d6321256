/*
 * Shows a live camera preview and, while the page is in the foreground and the bracelet is
 * connected, puts the bracelet into remote-shutter mode so that each shutter broadcast takes one
 * photo. onResume opens the camera, registers the shutter receiver and sends the remote-on
 * command, and onPause undoes all three. The preview starts only once both the camera and the
 * surface exist, so openCamera and surfaceCreated each call startPreview, and whichever runs
 * second succeeds. The lens facing and flash mode are stored in AppSP and applied again every time
 * the camera opens.
 */
package com.obdetra.sport.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.calrotra.walle.ble.utils.BleUtil;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.BleBracelet;
import com.obdetra.sport.ble.helper.CmdHelper;
import com.obdetra.sport.ble.parse.NB202Parse;
import com.obdetra.sport.constant.IConstants;
import com.obdetra.sport.sp.AppSP;
import com.obdetra.sport.sp.BleBraceletSP;
import com.obdetra.sport.utils.ContextUtil;
import com.obdetra.sport.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 遥控拍照：页面显示期间手环处于拍照模式，手环每按一次（remote.camera.success 广播）手机拍一张 JPEG，
 * 保存在 IConstants.FILE_ROOT_DIR/Camera/ 下。前后摄像头和闪光模式保存在 AppSP 中。
 */
@ContentView(R.layout.activity_camera)
public class CameraActivity extends TitleActivity implements SurfaceHolder.Callback {
    /**
     * AppSP.getCameraLightModel 的取值：0 关，1 开，2 自动
     */
    private static final String[] FLASH_MODES = {Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_AUTO};
    /**
     * Button labels that run parallel to FLASH_MODES, so the same index gives both the camera mode
     * and its label.
     */
    private static final int[] FLASH_NAMES = {R.string.camera_flash_off, R.string.camera_flash_on, R.string.camera_flash_auto};
    /**
     * Request code for the permission prompt started in onCreate.
     */
    private static final int PERMISSION_CAMERA = 1;

    @ViewInject(R.id.sv_preview)
    private SurfaceView svPreview;
    @ViewInject(R.id.btn_flash)
    private Button btnFlash;

    /**
     * Null while the camera is closed, and also when Camera.open failed, so callers check it
     * before use.
     */
    private Camera camera;
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Read once in onCreate; its name addresses the remote-camera commands sent on resume and
     * pause.
     */
    private BleBracelet bleBracelet;
    /** 已让手环进入拍照模式 */
    private boolean remoteOn;
    /** 一张照片尚未保存完 */
    private boolean taking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_func_camera);
        bleBracelet = BleBraceletSP.getBleBracelet(this);
        svPreview.getHolder().addCallback(this);
        // The stored light model must be 0, 1 or 2, or this array access throws.
        btnFlash.setText(FLASH_NAMES[AppSP.getCameraLightModel(this)]);
        // 相机和保存照片都需要权限，授权后回到本页时 onResume 打开相机
        if (!hasPermissions()) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permissions are checked again on every resume, so the camera opens once the user grants
        // access and returns; without them camera stays null and takePicture ignores shutter
        // presses.
        if (hasPermissions()) {
            openCamera();
        }
        // The receiver is registered here and unregistered in onPause, so presses act only while
        // the page is visible; the pair must stay balanced because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        registerReceiver(shutterReceiver, new IntentFilter(NB202Parse.ACTION_READ_REMOTE_CAMERA_SUCCESS));
        // The remote-on command is sent only when BLE reports a connection, and remoteOn records
        // this so that onPause sends the matching off command only in that case.
        if (BleUtil.getConnectStatus(getBaseContext()) == BluetoothProfile.STATE_CONNECTED) {
            CmdHelper.remoteCamera(getBaseContext(), bleBracelet.getName(), true);
            remoteOn = true;
        } else {
            Toast.makeText(getApplicationContext(), getResources().getText(R.string.disconnected_to_bound), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Order on pause: switch the bracelet off first, then stop listening, then free the camera
        // for other apps.
        if (remoteOn) {
            CmdHelper.remoteCamera(getBaseContext(), bleBracelet.getName(), false);
            remoteOn = false;
        }
        unregisterReceiver(shutterReceiver);
        releaseCamera();
    }

    private boolean hasPermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 按 AppSP 中保存的朝向（Camera.CameraInfo.CAMERA_FACING_*）打开摄像头，没有该朝向时用第一个
     */
    private void openCamera() {
        // Falls back to camera 0 when no camera has the stored facing.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            // Example: the stored value is CAMERA_FACING_FRONT and the device has camera 0 facing
            // back and camera 1 facing front, so the loop stops at i = 1.
            if (info.facing == AppSP.getCameraPosition(this)) {
                cameraId = i;
                break;
            }
        }
        // Camera.open throws RuntimeException when the camera is busy or unavailable; the method
        // then returns with camera still null, which skips flash and preview.
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            LogUtil.e("open camera", e);
            return;
        }
        applyFlashMode();
        startPreview();
    }

    private void applyFlashMode() {
        Camera.Parameters parameters = camera.getParameters();
        String mode = FLASH_MODES[AppSP.getCameraLightModel(this)];
        List<String> supported = parameters.getSupportedFlashModes();
        // 前置摄像头一般没有闪光灯
        if (supported != null && supported.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    private void startPreview() {
        // Returns quietly when either part is missing; the later of openCamera and surfaceCreated
        // starts the preview.
        if (camera == null || surfaceHolder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            LogUtil.e("camera preview", e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Clearing taking here keeps a capture that never called back from blocking shutter
        // presses once the camera reopens.
        taking = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // On first launch the surface can arrive after openCamera, so the preview has to start
        // here too.
        surfaceHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Dropping the holder stops startPreview from using a destroyed surface; the camera itself
        // is released in onPause.
        surfaceHolder = null;
    }

    @Event(R.id.btn_switch_camera)
    private void switchCamera(View view) {
        // Toggles between back and front; any other stored value becomes BACK.
        AppSP.setCameraPosition(this, AppSP.getCameraPosition(this) == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        // Reopens only when a camera was open, so a tap without permission just updates the
        // preference.
        if (camera != null) {
            releaseCamera();
            openCamera();
        }
    }

    @Event(R.id.btn_flash)
    private void switchFlash(View view) {
        // Cycles through off, on and auto: a stored 2 (auto) gives (2 + 1) % 3 = 0 (off).
        int model = (AppSP.getCameraLightModel(this) + 1) % FLASH_MODES.length;
        AppSP.setCameraLightModel(this, model);
        btnFlash.setText(FLASH_NAMES[model]);
        if (camera != null) {
            applyFlashMode();
        }
    }

    /**
     * Fires for each shutter broadcast received between onResume and onPause.
     */
    private BroadcastReceiver shutterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            takePicture();
        }
    };

    private void takePicture() {
        // Presses that arrive while a capture is still running are dropped, and so are all presses
        // while no camera is open.
        if (camera == null || taking) {
            return;
        }
        taking = true;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                // Cleared before the save so that the next press is accepted once the preview
                // restarts.
                taking = false;
                savePicture(data);
                // 拍照后预览停止，重新开始以便下一张
                startPreview();
            }
        });
    }

    private void savePicture(byte[] data) {
        String dir = IConstants.FILE_ROOT_DIR + "Camera/";
        FileUtil.createDir(dir);
        // Locale.US keeps the timestamp digits ASCII whatever the device locale is, and the name
        // has a resolution of one second.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, name + ".jpg");
        // Two shots in the same second get numbered: if IMG_yyyyMMdd_HHmmss.jpg exists, the next
        // is ..._1.jpg, then ..._2.jpg.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + ".jpg");
        }
        // try-with-resources closes the stream on both paths; an IOException is logged and a
        // not-saved toast is shown in place of the path.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            Toast.makeText(getApplicationContext(), getString(R.string.camera_picture_saved, file.getAbsolutePath()), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            LogUtil.e("save picture", e);
            ContextUtil.showToastShort(this, R.string.camera_picture_not_saved);
        }
    }
}
