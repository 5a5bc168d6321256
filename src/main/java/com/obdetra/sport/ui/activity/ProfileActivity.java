/*
 * Shows and edits the signed-in user's profile. It reads the stored UserInfo, shows it as a fixed
 * six-row list, and opens a dialog for each editable row. Each edit follows the same order: change
 * the shared user field, save it as JSON through UserSP, rebuild the list with initData, then post
 * all fields to the server with uploadUserInfo. The avatar flow chains activity results: a gallery
 * pick or camera shot, then a crop intent that writes to a fixed file, then an upload of that
 * file. After that, the user returned by the server replaces the local one and is sent to a paired
 * bracelet.
 */
package com.obdetra.sport.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.obdetra.sport.R;
import com.obdetra.sport.application.App;
import com.obdetra.sport.bean.BleBracelet;
import com.obdetra.sport.bean.MenuItem;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.bean.result.UserResult;
import com.obdetra.sport.ble.helper.CmdHelper;
import com.obdetra.sport.constant.IConstants;
import com.obdetra.sport.db.service.HeartRateDBService;
import com.obdetra.sport.db.service.SleepDBService;
import com.obdetra.sport.db.service.SportDBService;
import com.obdetra.sport.dialog.ChooseBirthdayDialog;
import com.obdetra.sport.dialog.ChooseHeightDialog;
import com.obdetra.sport.dialog.ChooseImageDialog;
import com.obdetra.sport.dialog.ChooseSexDialog;
import com.obdetra.sport.dialog.ChooseWeightDialog;
import com.obdetra.sport.dialog.EditNicknameDialog;
import com.obdetra.sport.ifs.ResultIfs;
import com.obdetra.sport.sp.AppSP;
import com.obdetra.sport.sp.BleBraceletSP;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.ui.adapter.MenuAdapter;
import com.obdetra.sport.utils.ContextUtil;
import com.obdetra.sport.utils.ImageUtil;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.ProgressDialogUtil;
import com.obdetra.sport.utils.StringUtil;
import com.google.gson.Gson;
import com.litesuits.common.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_profile)
public class ProfileActivity extends BaseActivity {

    @ViewInject(R.id.lv_content)
    private ListView lvContent;
    @ViewInject(R.id.imgv_head)
    private ImageView imgvHead;

    private ImageOptions imageOptions;

    private UserInfo user;
    /**
     * Row indices in the list built by initData. Row 0 is the read-only email row, so it has no
     * constant and clicks on it fall into the default branch. Reordering the rows in initData
     * means changing these values too.
     */
    private final int POSITION_NICKNAME = 1;
    private final int POSITION_SEX = 2;
    private final int POSITION_BIRTHDAY = 3;
    private final int POSITION_HEIGHT = 4;
    private final int POSITION_WEIGHT = 5;

    /**
     * Request codes for startActivityForResult. doPhoto chooses its branch from them, so they must
     * stay distinct.
     */
    private final int RESULT_SELECT_PHOTO = 100;
    private final int RESULT_SELECT_CAMERA = 101;
    private final int RESULT_SELECT_CROP = 102;
    /**
     * Request codes for permission prompts. onRequestPermissionsResult treats both the same way
     * and retries whichever action isOpenCamera records.
     */
    private final int PERMISSION_CAMERA = 1;
    private final int PERMISSION_WRITE_EXTERNAL_STORAGE = 2;

    private ChooseSexDialog chooseSexDialog;
    private EditNicknameDialog editNicknameDialog;
    private ChooseBirthdayDialog chooseBirthdayDialog;
    private ChooseHeightDialog chooseHeightDialog;
    private ChooseWeightDialog chooseWeightDialog;

    private ChooseImageDialog chooseImageDialog;

    //是打开相册，还是打开相机
    private boolean isOpenCamera;
    /**
     * Uri of the camera output file, kept from openCamera until the RESULT_SELECT_CAMERA result.
     * doPhoto ignores the result Intent for camera results and crops this Uri instead.
     */
    private Uri cameraUri;
    /**
     * Path the crop output is written to. cropImage sets it, and doPhoto later passes it to
     * uploadUserInfo as the avatar file.
     */
    private String cutHeadImgPath;


    /**
     * Unit preferences, read once in onCreate and metric by default. initData uses them only to
     * pick the unit suffix it shows; the stored numbers are never converted.
     */
    boolean isWeightMetricSystem;
    boolean isLengthMetricSystem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get user info from local
        user = UserSP.getUserInfo(this);

        // Avatars load as circular, center-cropped images. A failed or missing URL shows the
        // default head image.
        imageOptions = new ImageOptions.Builder()
                .setCircular(true)  //设置加载的是否为圆形图片
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.img_default_head)
                .build();

        isWeightMetricSystem = AppSP.getBoolean(getBaseContext(), "unitWeightMetricSystem", true);
        isLengthMetricSystem = AppSP.getBoolean(getBaseContext(), "unitLengthMetricSystem", true);

        // initData must run after the unit flags are read, because it picks the height and weight
        // suffixes from them.
        initData();
        //bind head image
        x.image().bind(imgvHead, user.getAvatar(), imageOptions);


        //放宽 VM 策略，使 file:// Uri 可以交给相机和裁剪应用
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * 初始化数据
     * init data to listview
     */
    private void initData() {
        // With no stored user the list stays empty, so no row can be clicked.
        if (user == null) {
            return;
        }
        // Rows are added in the order email, nickname, sex, birthday, height, weight, which must
        // match the POSITION_ constants used by onItemClick.
        List<MenuItem> menuDataList = new ArrayList<>();
        MenuItem menuItem = null;
        //email
        menuItem = new MenuItem();
        menuItem.setTitle(getResources().getString(R.string.profile_title_email));
        menuItem.setIcon(R.mipmap.ic_profile_email);
        menuItem.setDescribe(user.getEmail());
        // Email is display-only: it has no arrow and no click branch.
        menuItem.setShowArrow(false);
        menuDataList.add(menuItem);
        //nickname menu data
        menuItem = new MenuItem();
        menuItem.setTitle(getResources().getString(R.string.profile_title_nickname));
        menuItem.setIcon(R.mipmap.ic_profile_nickname);
        menuItem.setDescribe(user.getNickname());
        menuDataList.add(menuItem);
        //sex
        menuItem = new MenuItem();
        menuItem.setTitle(getResources().getString(R.string.profile_title_sex));
        menuItem.setIcon(R.mipmap.ic_profile_sex);
        menuItem.setDescribe(getSexName(user.getSex()));
        menuDataList.add(menuItem);
        //birthday
        menuItem = new MenuItem();
        menuItem.setTitle(getResources().getString(R.string.profile_title_birthday));
        menuItem.setIcon(R.mipmap.ic_profile_birthday);
        // A null birthday or height leaves the row description unset instead of showing the text
        // null.
        if (user.getBirthday() != null) {
            menuItem.setDescribe(user.getBirthday());
        }
        menuDataList.add(menuItem);
        //height
        menuItem = new MenuItem();
        menuItem.setTitle(getResources().getString(R.string.profile_title_high));
        menuItem.setIcon(R.mipmap.ic_profile_high);
        // Example: a height of 170 with the metric flag shows 170 followed by the cm string.
        // Otherwise the foot string is appended to the same number.
        String descHeight = isLengthMetricSystem ? getResources().getString(R.string.unit_cm) : getResources().getString(R.string.unit_foot);
        if (user.getHeight() != null) {
            menuItem.setDescribe(user.getHeight() + descHeight);
        }

        menuDataList.add(menuItem);
        //weight
        menuItem = new MenuItem();
        menuItem.setTitle(getResources().getString(R.string.profile_title_weight));
        menuItem.setIcon(R.mipmap.ic_profile_weight);
        // A missing weight is filled with 60 on the in-memory user. The row, the weight dialog's
        // preselection and the next saveUser or upload then all see 60.
        if (user.getWeight() == null) {
            user.setWeight(60);
        }
        if (isWeightMetricSystem==true) {
            menuItem.setDescribe(user.getWeight() + getString(R.string.unit_kilogram));
        } else {
            menuItem.setDescribe(user.getWeight() + getString(R.string.unit_pound));
        }

        menuDataList.add(menuItem);
        //bind adapter to listview
        lvContent.setAdapter(new MenuAdapter(menuDataList, this));
    }

    /**
     * Maps the stored sex code to a label. Only 1 gives male; null, 2 or any other value gives
     * female.
     */
    private String getSexName(Integer sex) {
        if (sex == null) {
            return getResources().getString(R.string.sex_female);
        }
        if (sex != 1) {
            return getResources().getString(R.string.sex_female);
        }
        return getResources().getString(R.string.sex_male);
    }

    @Event(R.id.imgv_back)
    private void onBack(View view) {
        finish();
    }

    /**
     * Picks the editor from the clicked row index. Position 0 (email) and any index without a
     * constant do nothing.
     */
    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.lv_content)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case POSITION_NICKNAME: {
                clickNickname();
                break;
            }
            case POSITION_SEX: {
                clickSex();
                break;
            }
            case POSITION_BIRTHDAY: {
                clickBirthday();
                break;
            }
            case POSITION_HEIGHT: {
                clickHeight();
                break;
            }
            case POSITION_WEIGHT: {
                clickWeight();
                break;
            }
            default:

                break;
        }
    }

    /**
     * 选择性别
     * choose sex
     */
    private void clickSex() {
        // A new dialog is built on every click and kept in the field so ChooseSexListener can
        // dismiss it.
        chooseSexDialog = new ChooseSexDialog(this);
        chooseSexDialog.setOnCheckedChangeListener(new ChooseSexListener());
        // Preselection reads the user again from UserSP rather than the in-memory field. Using
        // Integer.valueOf(1).equals avoids unboxing, so a null sex falls through to female.
        if (Integer.valueOf(1).equals(UserSP.getUserInfo(this).getSex())) {
            chooseSexDialog.selectMale();
        } else {
            chooseSexDialog.selectFemale();
        }
        chooseSexDialog.show();
    }

    /**
     * 编辑昵称
     */
    private void clickNickname() {
        editNicknameDialog = new EditNicknameDialog(this);
        editNicknameDialog.setNickname(user.getNickname());
        editNicknameDialog.setEditNicknameListener(editNicknameListener);
        editNicknameDialog.show();

    }

    private void clickBirthday() {
        chooseBirthdayDialog = new ChooseBirthdayDialog(this);
        chooseBirthdayDialog.setOnChooseBirthdayListener(onChooseBirthdayListener);
        // An empty or null birthday leaves the dialog at its own default selection.
        if (!TextUtils.isEmpty(user.getBirthday())) {
            chooseBirthdayDialog.selectBirthday(user.getBirthday());
        }
        chooseBirthdayDialog.show();
    }


    private void clickHeight() {
        chooseHeightDialog = new ChooseHeightDialog(this);
        chooseHeightDialog.setOnChooseHeightListener(onChooseHeightListener);
        if (user.getHeight() != null) {

            // Height and weight are handed to their dialogs as text; for example, 170 becomes
            // "170".
            chooseHeightDialog.selectHeight(String.valueOf(user.getHeight()));
        }
        chooseHeightDialog.show();
    }

    private void clickWeight() {
        chooseWeightDialog = new ChooseWeightDialog(this);
        chooseWeightDialog.setOnChooseWeightListener(onChooseWeightListener);
        if (user.getWeight() != null) {

            chooseWeightDialog.selectWeight(String.valueOf(user.getWeight()));
        }
        chooseWeightDialog.show();
    }

    /**
     * 保存用户数据到本地
     */
    private void saveUser() {
        // Saves the whole in-memory user as JSON; it never contacts the server.
        UserSP.setUserInfo(
                this,
                new Gson().toJson(user)
        );
    }

    /**
     * Sends the current in-memory user to the server, with an avatar file when headImagePath is
     * non-null, while a progress dialog is shown. userId and nickname are always sent; the null
     * optional fields are left out.
     */
    public void uploadUserInfo(final String headImagePath) {
        RequestParams requestParams = new RequestParams("https://sport.example/app/user/updateUserInfo");
        requestParams.addQueryStringParameter("userId", String.valueOf(user.getId()));
        requestParams.addQueryStringParameter("nickname", user.getNickname());
        if (user.getSex() != null) {
            requestParams.addQueryStringParameter("sex", String.valueOf(user.getSex()));
        }

        if (user.getBirthday() != null) {
            requestParams.addQueryStringParameter("birthday", user.getBirthday());
        }
        if (user.getHeight() != null) {
            requestParams.addQueryStringParameter("height", String.valueOf(user.getHeight()));
        }
        if (user.getWeight() != null) {
            requestParams.addQueryStringParameter("weight", String.valueOf(user.getWeight()));
        }
        // The token is built from requestParams as they stand here, so phoneId and the image added
        // afterward cannot affect it. Any new field meant to be covered by the token must be added
        // above this line.
        requestParams.addQueryStringParameter("token", StringUtil.getEncryptionContent(requestParams));
        requestParams.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(this));
        if (headImagePath != null) {
            //上传头像
            requestParams.setMultipart(true);//有上传文件时使用multipart表单,否则上传原始文件流.
            // Setting multipart first makes the file go as a form part named headImage, typed as
            // JPEG.
            requestParams.addBodyParameter("headImage", new File(headImagePath), "image/jpeg");//可以添加多个同名的文件
        }
        ProgressDialogUtil.show(this, R.string.loading);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                UserResult userResult = new Gson().fromJson(result, UserResult.class);
                // A non-success code shows an error and returns. The local user, the list and the
                // temporary crop file are then left unchanged.
                if (userResult.getCode() != ResultIfs.RESULT_SUCCESS) {
                    ContextUtil.showNetRequestError(userResult.getCode(), ProfileActivity.this);
                    return;
                }
                if (headImagePath != null) {
                    // The crop file is deleted only after a successful response. A failed delete
                    // is logged and otherwise ignored.
                    try {
                        //delete temp file
                        FileUtil.deleteFile(new File(headImagePath));
                    } catch (IOException e) {
                        LogUtil.e(e.getMessage());
                    }
                }
                // The server's user replaces the in-memory and stored user, and the avatar is
                // rebound from it. The list rows are not rebuilt here.
                user = userResult.getData();
                UserSP.setUserInfo(getBaseContext(), user);
                x.image().bind(imgvHead, user.getAvatar(), imageOptions);
                //手环设置用户信息
                BleBracelet bleBracelet = BleBraceletSP.getBleBracelet(getBaseContext());
                // The profile is pushed to the bracelet only when one is paired. The length unit
                // flag is re-read from preferences and passed inverted. Height and weight are each
                // passed twice, next to the fixed value 20 and the step target.
                if (bleBracelet != null) {
                    int stepTarget = AppSP.getSportTargetStep(getBaseContext());
                    boolean isLengthMetricSystem = AppSP.getBoolean(getBaseContext(), "unitLengthMetricSystem", true);

                    CmdHelper.setUserInfo(getBaseContext(), bleBracelet.getName(), user.getSex(), 20, user.getHeight(), user.getWeight(), !isLengthMetricSystem, user.getHeight(), user.getWeight(), stepTarget);

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure only shows an error. Any edit already saved locally by
                // saveUser stays in place.
                ContextUtil.showNetRequestError(ex, ProfileActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils calls this after success, error or cancel, so the progress dialog is
                // closed on every path.
                ProgressDialogUtil.dimiss();
            }
        });
    }

    /**
     * Applies a sex choice as soon as it is selected. The male button maps to 1 and any other
     * checked id to 2. It then saves, refreshes and uploads like the other editors.
     */
    class ChooseSexListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            chooseSexDialog.dismiss();
            int sex;
            if (checkedId == R.id.rb_male) {
                sex = 1;
            } else {
                sex = 2;
            }
            user.setSex(sex);
            Gson gson = new Gson();

//保存到SP
            UserSP.setUserInfo(getBaseContext(), gson.toJson(user));
            //刷新到界面中
            initData();
            //上传到服务器
            uploadUserInfo(null);
        }
    }

    /**
     * Both choices in the dialog set isOpenCamera before starting, so a later permission grant can
     * resume the right action.
     */
    @Event(R.id.rl_head_image)
    private void clickHeadImage(View view) {
        chooseImageDialog = new ChooseImageDialog(this);
        chooseImageDialog.setPhotoOnClickListener(new PhotoClickListener());
        chooseImageDialog.setCameraOnClickListener(new CameraClickListener());
        chooseImageDialog.show();
    }

    /**
     * Starts the system crop action for a square 400 by 400 JPEG, written to a fixed file under
     * FILE_ROOT_DIR, so each crop overwrites the previous one. return-data false asks for the
     * image through EXTRA_OUTPUT instead of in the result Intent.
     */
    private void cropImage(Uri imageUri) {
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        //----add filename----
        com.obdetra.sport.utils.FileUtil.createDir(IConstants.FILE_ROOT_DIR);
        cutHeadImgPath = IConstants.FILE_ROOT_DIR + "headImage.jpeg";
        Uri uri = Uri.fromFile(new File(cutHeadImgPath));
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, RESULT_SELECT_CROP);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, because each request asks for one permission. A grant
        // reruns the chosen action. That action checks again and may then request the next missing
        // permission.
        if (requestCode == PERMISSION_CAMERA || requestCode == PERMISSION_WRITE_EXTERNAL_STORAGE) {
            // an interrupted request delivers empty results
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (isOpenCamera) {
                    openCamera();
                } else {
                    openChoosePhoto();
                }
            }
        }
    }

    /**
     * 检查权限，缺少时申请
     * check the camera and storage permissions, requesting a missing one
     *
     * @return true if both permissions are granted
     */
    private boolean validPermission() {
        // Camera is checked first, and each call makes at most one request. A user missing both
        // permissions therefore sees two prompts over two rounds. The storage request reuses the
        // PERMISSION_CAMERA code, which the result handler treats the same as the storage code.
        if (!validCameraPermission()) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
            return false;
        }

        if (!validStoragePermission()) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CAMERA);
            return false;
        }
        return true;
    }

    /**
     * 打开摄像头
     * open the camera
     */
    private void openCamera() {
        if (!validPermission()) {
            return;
        }
        //将图片存入本地
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The output file sits in the external cache dir and is reused for every shot. A failure
        // to create it is only printed, and the camera is still started.
        File outputImage = new File(getExternalCacheDir(), "headCamera.jpeg");
        if (!outputImage.exists()) {
            try {
                outputImage.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        cameraUri = Uri.fromFile(outputImage);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

        startActivityForResult(cameraIntent, RESULT_SELECT_CAMERA);

    }

    class CameraClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            chooseImageDialog.dismiss();
            isOpenCamera = true;
            openCamera();
        }

    }

    class PhotoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            //选择图片
            chooseImageDialog.dismiss();
            isOpenCamera = false;
            openChoosePhoto();
        }

    }

    /**
     * 从相册中选择照片
     * choose the photo from the storage
     */
    private void openChoosePhoto() {
        // The gallery path also goes through validPermission, so it needs the camera permission as
        // well as storage.
        if (!validPermission()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        startActivityForResult(intent, RESULT_SELECT_PHOTO);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that is not RESULT_OK is dropped silently. A cancelled crop therefore leads
        // to no upload.
        if (resultCode == RESULT_OK) {
            doPhoto(requestCode, data);
        }
    }


    private void doPhoto(int requestCode, Intent data) {
        if (requestCode == RESULT_SELECT_PHOTO) {
            if (data == null) {
                Toast.makeText(this, getResources().getString(R.string.error_select_image), Toast.LENGTH_LONG).show();
                return;
            }
            if (data.getData() == null) {
                Toast.makeText(this, getResources().getString(R.string.error_select_image), Toast.LENGTH_LONG).show();
                return;
            }
            Uri selectedImage = data.getData();
            // The real file path is tried through up to three ImageUtil methods, each used only
            // when the one before gave nothing. The first check treats an empty string as failure;
            // the later checks treat only null as failure.
            String filePath = ImageUtil.getAbsolutePathFromNoStandardUri(selectedImage);
            //通过Uri返回的路径为空，重新用方法再次获取。
            if (TextUtils.isEmpty(filePath)) {
                filePath = ImageUtil.getAbsoluteImagePath(this, selectedImage);
            }
            //通过Uri获取路径失败
            if (filePath == null) {
                filePath = ImageUtil.getPath(this, selectedImage);
            }
            if (filePath == null) {
                Toast.makeText(this, getResources().getString(R.string.error_select_image), Toast.LENGTH_LONG).show();
                return;
            }
            //通过路径获取uri失败
            Uri uri = ImageUtil.queryUriforImage(this, filePath);
            if (uri == null) {
                Toast.makeText(this, getResources().getString(R.string.error_select_image), Toast.LENGTH_LONG).show();
                return;
            }
            cropImage(uri);
        } else if (requestCode == RESULT_SELECT_CAMERA) {
            //拍照返回
            cropImage(cameraUri);
        } else if (requestCode == RESULT_SELECT_CROP) {
            // The crop result Intent is not read. The image is taken from the cutHeadImgPath set
            // when the crop was started.
            uploadUserInfo(cutHeadImgPath);
        }
    }

    @Event(R.id.tv_logout)
    private void onLogout(View view) {
        // The session is cleared first, then records are reset and App refreshes its cached user.
        // RESULT_OK tells the calling screen that a logout happened.
        UserSP.logout(this);
        //mark all records as not uploaded
        new HeartRateDBService().setAllUploadFalse();
        new SleepDBService().setAllUploadFalse();
        new SportDBService().setAllUploadFalse();
        App.refreshUserInfo(getBaseContext());
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Returns true only when the CAMERA permission is currently granted.
     */
    private boolean validCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            //권한이 없는 경우
            return false;
        } else {
            //권환이 있는 경우
            return true;
        }

    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is currently granted.
     */
    private boolean validStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //권한이 없는 경우
            return false;
        } else {
            //권환이 있는 경우
            return true;
        }
    }

    EditNicknameDialog.EditNicknameListener editNicknameListener = new EditNicknameDialog.EditNicknameListener() {
        @Override
        public void onSaveClick(String newNickname) {
            // Only an exactly empty string is rejected, and the user is then left unchanged. A
            // nickname made only of spaces is accepted.
            if ("".equals(newNickname)) {
                Toast.makeText(ProfileActivity.this, getResources().getString(R.string.error_nickname_is_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            user.setNickname(newNickname);
            saveUser();
            initData();
            uploadUserInfo(null);
        }
    };

    ChooseBirthdayDialog.OnChooseBirthdayListener onChooseBirthdayListener = new ChooseBirthdayDialog.OnChooseBirthdayListener() {
        @Override
        public void onSave(String year, String month) {
            // Stored as year-month text; for example, year "1990" and month "05" give "1990-05".
            // No day is kept.
            user.setBirthday(year + "-" + month);
            saveUser();
            initData();
            uploadUserInfo(null);
        }
    };

    ChooseHeightDialog.OnChooseHeightListener onChooseHeightListener = new ChooseHeightDialog.OnChooseHeightListener() {
        @Override
        public void onSave(String height) {
            // Integer.valueOf throws NumberFormatException on text that is not a number, so the
            // dialog must pass plain digits. The value is stored as shown, with no unit
            // conversion.
            user.setHeight(Integer.valueOf(height));
            saveUser();
            initData();
            uploadUserInfo(null);
        }
    };

    ChooseWeightDialog.OnChooseWeightListener onChooseWeightListener = new ChooseWeightDialog.OnChooseWeightListener() {

        @Override
        public void onSave(String weight) {
            // As with height, the weight text must parse as an integer. It is stored in whichever
            // unit the weight flag currently shows.
            user.setWeight(Integer.valueOf(weight));
            saveUser();
            initData();
            uploadUserInfo(null);
        }
    };

}
