/*
 * Runs Android runtime permission requests through EasyPermissions from one shared instance,
 * acting on whatever activity ActivityManagerUtil reports as current. Each public ask method
 * stores the caller's callback in a shared field, then calls a private method. That method either
 * finds the permissions held and runs the callback with true, or asks the system under its own
 * request code. When results reach onRequestPermissionsResult, EasyPermissions re-runs the
 * annotated method if all were granted, or calls onPermissionsDenied. On Flyme or MIUI a held
 * permission is also checked through AppOpsManager, and a blocked operation opens a dialog leading
 * to the app's settings page.
 */
package net.pririnor.app.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import net.pririnor.app.R;
import net.pririnor.app.widget.dialog.TipDialog;
import net.pririnor.app.widget.ext.Act1;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 权限管理类
 */
public class PermissionUtil implements EasyPermissions.PermissionCallbacks {

    public static final int REQUEST_PERMISSION_CAMERA = 901;
    public static final int REQUEST_PERMISSION_LOCATION = 902;
    public static final int REQUEST_PERMISSION_CALL = 903;
    public static final int REQUEST_PERMISSION_CAMERAWithREAD = 904;
    public static final int REQUEST_PERMISSION_READSTORAGE = 905;
    public static final int REQUEST_PERMISSION_CONTACT = 906;
    public static final int REQUEST_PERMISSION_CAMERA_READ_STORAGE = 907;
    public static final int REQUEST_PERMISSION_CAMERA_WRITE_STORAGE = 908;
    public static final int REQUEST_PERMISSION_WRITE_STORAGE = 909;
    public static final int REQUEST_PERMISSION_TONGDUN = 666;
    public static final int REQUEST_PERMISSION_SOME = 10001;

    /**
     * Single callback slot shared by every ask method: a later ask replaces an earlier one, and
     * the re-run after a grant reports to whichever callback is stored at that moment. It is only
     * ever run with true; a denial shows a dialog or nothing.
     */
    private Act1<Boolean> callback;
    private static PermissionUtil instance;

    private PermissionUtil() {
    }

    /**
     * 单例
     *
     * @return 单例
     */
    public static synchronized PermissionUtil getInstance() {
        if (instance == null) {
            instance = new PermissionUtil();
        }
        return instance;
    }

    /**
     * 请求相机权限
     *
     * @param callback 回调
     */
    public void askCamera(Act1<Boolean> callback) {
        // The callback is stored before the request starts because the re-run after a grant calls
        // the private askCamera, which takes no callback and reads this field instead.
        this.callback = callback;
        askCamera();
    }

    /**
     * 请求定位权限
     *
     * @param callback 回调
     */
    public void askLocation(Act1<Boolean> callback) {
        this.callback = callback;
        askLocation();
    }

    /**
     * Shows the location settings dialog directly, without checking whether location is already
     * granted.
     */
    public void askLocationSetting() {
        neverAsk(getTip(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    /**
     * 相机和存储读取权限
     */
    public void askCameraAndReadSd(Act1<Boolean> callback) {
        this.callback = callback;
        askCameraAndReadSd();
    }

    /**
     * 相机和存储卡写入权限
     */
    public void askCameraAndWriteSD(Act1<Boolean> callback) {
        this.callback = callback;
        askCameraAndWriteSD();
    }

    /**
     * 读取SD卡
     */
    public void askReadSD(Act1<Boolean> callback) {
        this.callback = callback;
        askReadSD();
    }

    public void askWriteSD(Act1<Boolean> callback) {
        this.callback = callback;
        askWriteSD();
    }

    /**
     * 打电话
     */
    public void askCallphone(Act1<Boolean> callback) {
        this.callback = callback;
        askCallPhone();
    }


    /**
     * Requests storage write, phone call, camera, phone state and fine location together under
     * REQUEST_PERMISSION_SOME.
     */
    public void askWRCL(Act1<Boolean> callback) {
        this.callback = callback;
        askWRCL();
    }


    /**
     * 请求相机权限
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_CAMERA)
    private void askCamera() {
        // With no current activity the method returns quietly: nothing is requested and the
        // callback is not run.
        Activity activity = ActivityManagerUtil.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        String[] perms = {Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(activity, perms)) {
            // On Flyme or MIUI a granted runtime permission is trusted only once the matching app
            // op is allowed too; on other systems the callback runs straight away.
            if (AppUtil.isMeizuFlymeOS() || AppUtil.isMIUI()) {
                if (checkAppOps(AppOpsManager.OPSTR_CAMERA)) {
                    callback.run(true);
                } else {
                    neverAsk(getTip(Manifest.permission.CAMERA));
                }
            } else {
                callback.run(true);
            }
        } else {
            // If the user grants, EasyPermissions calls askCamera again under code 901, which then
            // takes the held branch above and runs the callback.
            EasyPermissions.requestPermissions(activity, "APP需要相机权限", REQUEST_PERMISSION_CAMERA, perms);
        }
    }

    /**
     * 请求定位权限
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_LOCATION)
    private void askLocation() {
        Activity activity = ActivityManagerUtil.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(activity, perms)) {
            if (AppUtil.isMeizuFlymeOS() || AppUtil.isMIUI()) {
                if (checkAppOps(AppOpsManager.OPSTR_FINE_LOCATION)) {
                    callback.run(true);
                } else {
                    neverAsk(getTip(Manifest.permission.ACCESS_FINE_LOCATION));
                }
            } else {
                callback.run(true);
            }
        } else {
            EasyPermissions.requestPermissions(activity, "APP需要定位权限", REQUEST_PERMISSION_LOCATION, perms);
        }
    }


    /**
     * 相机权限 和读取存储卡
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_CAMERA_READ_STORAGE)
    private void askCameraAndReadSd() {
        Activity activity = ActivityManagerUtil.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        // Asks for camera and storage read access under code 907; askCameraAndWriteSD asks for
        // storage write access under code 908.
        String[] perms = {Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(activity, perms)) {
            // Without a stored callback a held permission leads to nothing, not even the app op
            // check or its dialog.
            if (callback != null) {
                if (AppUtil.isMeizuFlymeOS() || AppUtil.isMIUI()) {

                    if (checkAppOps(AppOpsManager.OPSTR_CAMERA)
                            && checkAppOps(AppOpsManager.OPSTR_READ_EXTERNAL_STORAGE)
                            ) {
                        callback.run(true);
                    } else {

                        // Only one dialog is shown: the camera op is tested first, so when both
                        // ops are blocked the tip names the camera and storage is left for a later
                        // attempt.
                        if (!checkAppOps(AppOpsManager.OPSTR_CAMERA)) {
                            neverAsk(getTip(Manifest.permission.CAMERA));
                        } else if (!checkAppOps(AppOpsManager.OPSTR_READ_EXTERNAL_STORAGE)) {
                            neverAsk(getTip(Manifest.permission.READ_EXTERNAL_STORAGE));
                        }

                    }
                } else {
                    callback.run(true);
                }
            }
        } else {
            // EasyPermissions shows this rationale text when the system reports that an
            // explanation is due before asking again.
            EasyPermissions.requestPermissions(activity, "APP需要相机和sd卡读写权限", PermissionUtil.REQUEST_PERMISSION_CAMERA_READ_STORAGE, perms);
        }
    }

    @AfterPermissionGranted(REQUEST_PERMISSION_SOME)
    private void askWRCL() {
        Activity activity = ActivityManagerUtil.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(activity, perms)) {
            if (callback != null) {
                if (AppUtil.isMeizuFlymeOS() || AppUtil.isMIUI()) {

                    // All five ops must be allowed for the callback to run; because checkAppOps
                    // returns true when it throws, an op whose check fails counts as allowed here.
                    if (checkAppOps(AppOpsManager.OPSTR_CALL_PHONE)
                            &&
                            checkAppOps(AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE)
                            &&
                            checkAppOps(AppOpsManager.OPSTR_FINE_LOCATION)
                            &&
                            checkAppOps(AppOpsManager.OPSTR_READ_PHONE_STATE)
                            &&
                            checkAppOps(AppOpsManager.OPSTR_CAMERA)) {
                        callback.run(true);
                    } else {

                        // Blocked ops are looked for in the order call, storage write, location,
                        // phone state, camera, and the first one found picks the tip. For example,
                        // with storage write and camera both blocked, the storage message is
                        // shown.
                        if (!checkAppOps(AppOpsManager.OPSTR_CALL_PHONE)) {
                            neverAsk(getTip(Manifest.permission.CALL_PHONE));
                        } else if (!checkAppOps(AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE)) {
                            neverAsk(getTip(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                        } else if (!checkAppOps(AppOpsManager.OPSTR_FINE_LOCATION)) {
                            neverAsk(getTip(Manifest.permission.ACCESS_FINE_LOCATION));
                        } else if (!checkAppOps(AppOpsManager.OPSTR_READ_PHONE_STATE)) {
                            neverAsk(getTip(Manifest.permission.READ_PHONE_STATE));
                        } else if (!checkAppOps(AppOpsManager.OPSTR_CAMERA)) {
                            neverAsk(getTip(Manifest.permission.CAMERA));
                        }
                    }
                } else {
                    callback.run(true);
                }
            }
        } else {
            EasyPermissions.requestPermissions(activity, "APP需要操作权限", REQUEST_PERMISSION_SOME, perms);
        }
    }


    /**
     * 相机和SD卡读写权限
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_CAMERA_WRITE_STORAGE)
    private void askCameraAndWriteSD() {
        Activity activity = ActivityManagerUtil.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        String[] perms = {Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(activity, perms)) {
            if (callback != null) {
                if (AppUtil.isMeizuFlymeOS() || AppUtil.isMIUI()) {

                    if (checkAppOps(AppOpsManager.OPSTR_CAMERA)
                            && checkAppOps(AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE)) {
                        callback.run(true);
                    } else {

                        if (!checkAppOps(AppOpsManager.OPSTR_CAMERA)) {
                            neverAsk(getTip(Manifest.permission.CAMERA));
                        } else if (!checkAppOps(AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE)) {
                            neverAsk(getTip(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                        }

                    }
                } else {
                    callback.run(true);
                }

            }

        } else {
            EasyPermissions.requestPermissions(activity, "APP需要相机和sd卡读写权限", REQUEST_PERMISSION_CAMERA_WRITE_STORAGE, perms);
        }
    }

    /**
     * 读取SD卡
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_READSTORAGE)
    private void askReadSD() {
        // Same flow as askCamera, for read access to external storage under code 905, but a
        // missing callback turns a held permission into a no-op.
        Activity activity = ActivityManagerUtil.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }

        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(activity, perms)) {
            if (callback != null) {
                if (AppUtil.isMeizuFlymeOS() || AppUtil.isMIUI()) {
                    if (checkAppOps(AppOpsManager.OPSTR_READ_EXTERNAL_STORAGE)
                            ) {
                        callback.run(true);
                    } else {
                        neverAsk(getTip(Manifest.permission.READ_EXTERNAL_STORAGE));
                    }
                } else {
                    callback.run(true);
                }
            }
        } else {
            EasyPermissions.requestPermissions(activity, "APP需要读取SD卡权限", REQUEST_PERMISSION_READSTORAGE, perms);
        }
    }


    @AfterPermissionGranted(REQUEST_PERMISSION_WRITE_STORAGE)
    private void askWriteSD() {
        Activity activity = ActivityManagerUtil.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }

        // Same flow as askReadSD, for write access under code 909.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(activity, perms)) {
            if (callback != null) {
                if (AppUtil.isMeizuFlymeOS() || AppUtil.isMIUI()) {
                    if (checkAppOps(AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE)
                            ) {
                        callback.run(true);
                    } else {
                        neverAsk(getTip(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                    }
                } else {
                    callback.run(true);
                }
            }
        } else {
            EasyPermissions.requestPermissions(activity, "APP需要读取SD卡权限", REQUEST_PERMISSION_WRITE_STORAGE, perms);
        }
    }


    /**
     * 打电话
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_CALL)
    public void askCallPhone() {
        // Public, unlike the other no-argument ask methods, so it can be called without setting a
        // callback first; the null check below then makes a held permission a no-op.
        Activity activity = ActivityManagerUtil.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        String[] perms = {Manifest.permission.CALL_PHONE};
        if (EasyPermissions.hasPermissions(activity, perms)) {
            if (callback != null) {
                if (AppUtil.isMeizuFlymeOS() || AppUtil.isMIUI()) {
                    if (checkAppOps(AppOpsManager.OPSTR_CALL_PHONE)
                            ) {
                        callback.run(true);
                    } else {
                        neverAsk(getTip(Manifest.permission.CALL_PHONE));
                    }
                } else {
                    callback.run(true);
                }
            }
        } else {
            EasyPermissions.requestPermissions(activity, "APP需要获取打电话权限", REQUEST_PERMISSION_CALL, perms);
        }
    }

    /**
     * 通过AppOpsManager检查该操作是否被允许，出现异常时视为允许
     */
    private boolean checkAppOps(String op) {
        // Returns true only for MODE_ALLOWED. A missing activity, any other mode, or an SDK below
        // KitKat gives false, while an exception from the lookup gives true.
        try {
            Activity activity = ActivityManagerUtil.getInstance().getCurrentActivity();
            if (activity == null) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AppOpsManager aom = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
                // Outside an incoming binder call, Binder.getCallingUid returns this process's own
                // uid, so the op is checked for this app and its package name.
                int res = aom.checkOpNoThrow(op, Binder.getCallingUid(), activity.getPackageName());
                // 授权
                if (res == AppOpsManager.MODE_ALLOWED) {
                    Log.e("perm_check", "有权限");
                    return true;
                } else if (res == AppOpsManager.MODE_IGNORED) {
                    //被禁止
                    Log.e("perm_check", "被禁止了");
                } else if (res == AppOpsManager.MODE_ERRORED) {
                    //错误
                    Log.e("perm_check", "出错了");
                } else if (res == 4) {
                    Log.e("perm_check", "权限需要询问");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

        // Reached for every mode other than MODE_ALLOWED and whenever the SDK is below KitKat.
        return false;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        Activity activity = ActivityManagerUtil.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        // A dialog appears only when at least one permission was denied with never-ask-again; a
        // plain denial does nothing, so the user can be asked again. The size check keeps
        // list.get(0) in range, and only the first permission picks the tip: with CAMERA and
        // READ_EXTERNAL_STORAGE denied, the camera text is shown.
        if (EasyPermissions.somePermissionPermanentlyDenied(activity, list) && list.size() > 0) {
            neverAsk(getTip(list.get(0)));
        }
    }


    /**
     * Reads the current activity itself, so it needs no instance state. Confirming opens the
     * system page for this app where permissions can be switched on by hand; cancelling just
     * closes the dialog.
     */
    private static void neverAsk(String tip) {
        final Activity activity = ActivityManagerUtil.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        new TipDialog(activity, tip, R.string.go_open_m, new TipDialog.DialogListener() {
            @Override
            public void onConfirm() {

                // The package URI selects this app's details page;
                // ACTION_APPLICATION_DETAILS_SETTINGS needs it to know which app to show.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    /**
     * Grants need no handling here, because EasyPermissions re-runs the matching annotated ask
     * method once every requested permission is granted.
     */
    @Override
    public void onPermissionsGranted(int i, List<String> list) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passing this makes EasyPermissions look for @AfterPermissionGranted methods on this
        // instance. The activity must forward its results here for the re-run, and so the
        // callback, to happen.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * Maps a permission to the user-facing tip for its group, matching names without regard to
     * case. For example, READ_PHONE_STATE gives the phone call text and BODY_SENSORS the sensor
     * text. A null or empty name gives an empty string, and any permission not listed gives the
     * generic text.
     */
    private String getTip(String deniedPermission) {

        if (TextUtils.isEmpty(deniedPermission)) {
            return "";
        }
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equalsIgnoreCase(deniedPermission)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(deniedPermission)) {
            return "我们需要访问外部存储器的权限，请前往设置页面设置";
        } else if (Manifest.permission.CAMERA.equalsIgnoreCase(deniedPermission)) {
            return "我们需要相机权限，请前往设置页面设置";
        } else if (Manifest.permission.ACCESS_FINE_LOCATION.equalsIgnoreCase(deniedPermission)
                || Manifest.permission.ACCESS_COARSE_LOCATION.equalsIgnoreCase(deniedPermission)) {
            return "我们需要定位权限，请前往设置页面设置";
        } else if (Manifest.permission.CALL_PHONE.equalsIgnoreCase(deniedPermission)
                || Manifest.permission.READ_PHONE_STATE.equalsIgnoreCase(deniedPermission)
                || Manifest.permission.READ_CALL_LOG.equalsIgnoreCase(deniedPermission)
                || Manifest.permission.WRITE_CALL_LOG.equalsIgnoreCase(deniedPermission)
                || Manifest.permission.USE_SIP.equalsIgnoreCase(deniedPermission)
                || Manifest.permission.PROCESS_OUTGOING_CALLS.equalsIgnoreCase(deniedPermission)
                || Manifest.permission.ADD_VOICEMAIL.equalsIgnoreCase(deniedPermission)) {
            return "我们需要拨打电话权限，请前往设置页面设置";
        } else if (Manifest.permission.READ_CONTACTS.equalsIgnoreCase(deniedPermission)
                || Manifest.permission.WRITE_CONTACTS.equalsIgnoreCase(deniedPermission)
                || Manifest.permission.GET_ACCOUNTS.equalsIgnoreCase(deniedPermission)) {
            return "我们需要访问联系人权限，请前往设置页面设置";
        } else if (Manifest.permission.READ_CALENDAR.equalsIgnoreCase(deniedPermission)
                || Manifest.permission.WRITE_CALENDAR.equalsIgnoreCase(deniedPermission)) {
            return "我们需要读取用户日程权限，请前往设置页面设置";
        } else if (Manifest.permission.BODY_SENSORS.equalsIgnoreCase(deniedPermission)) {
            return "我们需要传感器权限，请前往设置页面设置";
        } else if (Manifest.permission.RECORD_AUDIO.equalsIgnoreCase(deniedPermission)) {
            return "我们需要麦克风权限，请前往设置页面设置";
        } else if (Manifest.permission.RECORD_AUDIO.equalsIgnoreCase(deniedPermission)) {
            return "我们需要麦克风权限，请前往设置页面设置";
        } else if (Manifest.permission.READ_SMS.equalsIgnoreCase(deniedPermission)
                || Manifest.permission.RECEIVE_WAP_PUSH.equalsIgnoreCase(deniedPermission)
                || Manifest.permission.RECEIVE_MMS.equalsIgnoreCase(deniedPermission)
                || Manifest.permission.RECEIVE_SMS.equalsIgnoreCase(deniedPermission)
                || Manifest.permission.SEND_SMS.equalsIgnoreCase(deniedPermission)) {
            return "我们需要访问联系人权限，请前往设置页面设置";
        }
        return "我们需要使用权限，请前往设置页面设置";
    }
}
