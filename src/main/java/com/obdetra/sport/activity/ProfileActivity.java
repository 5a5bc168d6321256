/*
 * Shows the signed-in user's profile as a six-row list (email, nickname, sex, birthday, height,
 * weight) with a circular avatar, and lets the user edit every row except the email. Each edit
 * dialog's callback writes the new value into the in-memory user, saves it as JSON through UserSP,
 * rebuilds the list with initData, then calls uploadUserInfo to send the fields to the server. The
 * avatar flow goes from the gallery picker or the camera to the system crop activity. The cropped
 * bitmap is then saved to the cache and uploaded as a multipart part of the same request. A
 * successful reply replaces the stored user JSON and rebinds the avatar.
 */
package com.obdetra.sport.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.obdetra.sport.R;
import com.obdetra.sport.adapter.MenuAdapter;
import com.obdetra.sport.bean.MenuItem;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.bean.result.UserResult;
import com.obdetra.sport.dialog.ChooseBirthdayDialog;
import com.obdetra.sport.dialog.ChooseHeightDialog;
import com.obdetra.sport.dialog.ChooseImageDialog;
import com.obdetra.sport.dialog.ChooseSexDialog;
import com.obdetra.sport.dialog.ChooseWeightDialog;
import com.obdetra.sport.dialog.EditNicknameDialog;
import com.obdetra.sport.ifs.ResultIfs;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.utils.ImageUtil;
import com.obdetra.sport.utils.LogUtil;
import com.obdetra.sport.utils.NetworkManager;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.StringUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_profile)
public class ProfileActivity extends BaseActivity {
    private final String TAG = "ProfileActivity";

    @ViewInject(R.id.lv_content)
    private ListView lvContent;

    @ViewInject(R.id.imgv_head)
    private ImageView imgvHead;

    /**
     * Shown just before each upload request and dismissed in onFinished, so it closes after
     * success, error or cancellation alike.
     */
    private ProgressDialog progressDialog;

    /**
     * List positions of the editable rows; they must match the order in which initData adds items,
     * where position 0 is the email row, which has no case in onItemClick and so ignores clicks.
     */
    private final int POSITION_NICKNAME = 1;
    private final int POSITION_SEX = 2;
    private final int POSITION_BIRTHDAY = 3;
    private final int POSITION_HEIGHT = 4;
    private final int POSITION_WEIGHT = 5;
    private ChooseSexDialog chooseSexDialog;
    private EditNicknameDialog editNicknameDialog;
    private ChooseBirthdayDialog chooseBirthdayDialog;
    private ChooseHeightDialog chooseHeightDialog;
    private ChooseWeightDialog chooseWeightDialog;
    private ChooseImageDialog chooseImageDialog;
    private ImageOptions imageOptions;
    /**
     * Loaded from UserSP in onCreate; edit callbacks change it in place, and it feeds both the
     * list text and the upload parameters.
     */
    private UserInfo user;

    /**
     * Request codes given to startActivityForResult and matched in doPhoto to tell the gallery,
     * camera and crop results apart.
     */
    private final int RESULT_SELECT_PHOTO = 100;
    private final int RESULT_SELECT_CAMERA = 101;
    private final int RESULT_SELECT_CROP = 102;
    private final int RESULT_PERMISSION = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be loaded before initData and the avatar bind below, since both read it.
        user = UserSP.getUserInfo(this);
        imageOptions = new ImageOptions.Builder()
                .setCircular(true)  //设置成圆型ImageView
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)  //设置裁剪
                .setFailureDrawableId(R.mipmap.img_default_head)  //失败时默认图片
                .build();

        initData();
        x.image().bind(imgvHead, user.getAvatar(), imageOptions);

        progressDialog = new ProgressDialog(this);
    }

    /**
     * Builds a new list and a new adapter on every call, so each edit callback calls it to refresh
     * the rows from user. A null birthday, height or weight leaves that row's description unset;
     * height and weight get a unit suffix, so a height of 175 shows as "175cm".
     */
    private void initData() {
        List<MenuItem> list = new ArrayList<>();

        MenuItem emailItem = new MenuItem();
        emailItem.setTitle(getResources().getString(R.string.profile_title_email));
        emailItem.setIcon(R.mipmap.ic_profile_email);
        emailItem.setDescribe(user.getEmail());
        // The email row hides its arrow because it has no edit dialog.
        emailItem.setShowArrow(false);
        list.add(emailItem);

        MenuItem nicknameItem = new MenuItem();
        nicknameItem.setTitle(getResources().getString(R.string.profile_title_nickname));
        nicknameItem.setIcon(R.mipmap.ic_profile_nickname);
        nicknameItem.setDescribe(user.getNickname());
        list.add(nicknameItem);

        MenuItem sexItem = new MenuItem();
        sexItem.setTitle(getResources().getString(R.string.profile_title_sex));
        sexItem.setIcon(R.mipmap.ic_profile_sex);
        sexItem.setDescribe(getSexName(user.getSex()));
        list.add(sexItem);

        MenuItem birthdayItem = new MenuItem();
        birthdayItem.setTitle(getResources().getString(R.string.profile_title_birthday));
        birthdayItem.setIcon(R.mipmap.ic_profile_birthday);
        if (user.getBirthday() != null) {
            birthdayItem.setDescribe(user.getBirthday());
        }
        list.add(birthdayItem);

        MenuItem heightItem = new MenuItem();
        heightItem.setTitle(getResources().getString(R.string.profile_title_high));
        heightItem.setIcon(R.mipmap.ic_profile_high);
        if (user.getHeight() != null) {
            heightItem.setDescribe(user.getHeight() + "cm");
        }
        list.add(heightItem);

        MenuItem weightItem = new MenuItem();
        weightItem.setTitle(getResources().getString(R.string.profile_title_weight));
        weightItem.setIcon(R.mipmap.ic_profile_weight);
        if (user.getWeight() != null) {
            weightItem.setDescribe(user.getWeight() + "kg");
        }
        list.add(weightItem);

        lvContent.setAdapter(new MenuAdapter(list, this));
    }

    /**
     * Only the value 1 maps to male; null, 2 or any other value shows female, so a sexType of 0
     * also reads as female.
     */
    private String getSexName(Integer sexType) {
        String sex;
        if (sexType == null) {
            sex = getResources().getString(R.string.sex_female);
        } else if (sexType.intValue() != 1) {
            sex = getResources().getString(R.string.sex_female);
        } else {
            sex = getResources().getString(R.string.sex_male);
        }
        return sex;
    }

    @Event(R.id.imgv_back)
    private void onBack(View view) {
        finish();
    }

    /**
     * Dispatches a row tap by its list position; positions without a case, such as the email row
     * at 0, do nothing.
     */
    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.lv_content)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case POSITION_NICKNAME:
                clickNickname();
                break;
            case POSITION_SEX:
                clickSex();
                break;
            case POSITION_BIRTHDAY:
                clickBirthday();
                break;
            case POSITION_HEIGHT:
                clickHeight();
                break;
            case POSITION_WEIGHT:
                clickWeight();
                break;
        }
    }

    /**
     * Reads the current sex from a fresh UserSP load rather than from user; a value of 1
     * preselects male and anything else, including null, preselects female.
     */
    private void clickSex() {
        chooseSexDialog = new ChooseSexDialog(this);
        chooseSexDialog.setOnCheckedChangeListener(new ChooseSexListener());
        Integer currentSex = UserSP.getUserInfo(this).getSex();
        if (currentSex != null && currentSex.intValue() == 1) {
            chooseSexDialog.selectMale();
        } else {
            chooseSexDialog.selectFemale();
        }
        chooseSexDialog.show();
    }

    /**
     * Maps the checked radio id to the stored code: rb_male gives 1 and any other id gives 2. It
     * closes the dialog first, then persists, refreshes the list and uploads without an image.
     */
    class ChooseSexListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            chooseSexDialog.dismiss();
            int sex ;

            switch (checkedId) {
                case R.id.rb_male:
                    sex = 1;
                    break;
                default:
                    sex = 2;
                    break;
            }
            user.setSex(sex);
            Gson gson = new Gson();
            UserSP.setUserInfo(ProfileActivity.this.getBaseContext(), gson.toJson(user));
            initData();
            uploadUserInfo(null);
        }
    }

    private void clickNickname() {
        editNicknameDialog = new EditNicknameDialog(this);
        editNicknameDialog.setNickname(user.getNickname());
        editNicknameDialog.setEditNicknameListener(editNicknameListener);
        editNicknameDialog.show();
    }

    EditNicknameDialog.EditNicknameListener editNicknameListener = new EditNicknameDialog.EditNicknameListener() {
        @Override
        public void onSaveClick(String nickname) {
            // Only the exact empty string is refused, with a toast and no save; any other text is
            // stored and sent.
            if ("".equals(nickname)) {
                Toast.makeText(ProfileActivity.this, getResources().getString(R.string.error_nickname_is_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            user.setNickname(nickname);
            saveUser();
            initData();
            uploadUserInfo(null);
        }
    };

    private void clickBirthday() {
        chooseBirthdayDialog = new ChooseBirthdayDialog(this);
        chooseBirthdayDialog.setOnChooseBirthdayListener(onChooseBirthdayListener);
        // Preselects the stored birthday only when it is non-empty; otherwise the dialog keeps its
        // own default.
        if (!TextUtils.isEmpty(user.getBirthday())) {
            chooseBirthdayDialog.selectBirthday(user.getBirthday());
        }
        chooseBirthdayDialog.show();
    }

    ChooseBirthdayDialog.OnChooseBirthdayListener onChooseBirthdayListener = new ChooseBirthdayDialog.OnChooseBirthdayListener() {
        @Override
        public void onSave(String year, String month) {
            // Stored as year and month joined by a dash, so "1990" and "05" become "1990-05"; no
            // day is kept.
            user.setBirthday(year + "-" + month);
            saveUser();
            initData();
            uploadUserInfo(null);
        }
    };

    private void clickHeight() {
        chooseHeightDialog = new ChooseHeightDialog(this);
        chooseHeightDialog.setOnChooseHeightListener(onChooseHeightListener);
        if (user.getHeight() != null) {
            chooseHeightDialog.selectHeight(String.valueOf(user.getHeight()));
        }
        chooseHeightDialog.show();
    }

    ChooseHeightDialog.OnChooseHeightListener onChooseHeightListener = new ChooseHeightDialog.OnChooseHeightListener() {
        @Override
        public void onSave(String content) {
            // The dialog text is parsed with Integer.valueOf, which throws NumberFormatException
            // on non-numeric text before anything is saved.
            user.setHeight(Integer.valueOf(content));
            saveUser();
            initData();
            uploadUserInfo(null);
        }
    };

    private void clickWeight() {
        chooseWeightDialog = new ChooseWeightDialog(this);
        chooseWeightDialog.setOnChooseWeightListener(onChooseWeightListener);
        if (user.getWeight() != null) {
            chooseWeightDialog.selectWeight(String.valueOf(user.getWeight()));
        }
        chooseWeightDialog.show();
    }

    ChooseWeightDialog.OnChooseWeightListener onChooseWeightListener = new ChooseWeightDialog.OnChooseWeightListener() {
        @Override
        public void onSave(String content) {
            // Same parse-save-refresh-upload order as height; the kg suffix is only added for
            // display in initData.
            user.setWeight(Integer.valueOf(content));
            saveUser();
            initData();
            uploadUserInfo(null);
        }
    };

    /**
     * Serializes the whole user with Gson and overwrites the stored copy, so later UserSP reads
     * see the edit even if the upload fails.
     */
    private void saveUser() {
        Gson gson = new Gson();
        String userInfo = gson.toJson(user);
        UserSP.setUserInfo(this, userInfo);
    }

    /**
     * Sends the profile to the server; a null path sends only the text fields, while a non-null
     * path also attaches that file as the headImage part. Without a network it shows a toast and
     * returns before the progress dialog appears, so the edit stays saved locally but is not sent.
     */
    public void uploadUserInfo(String path) {
        if (!NetworkManager.isNetworkAvailable(this)) {
            Toast.makeText(this, getResources().getString(R.string.no_netework), Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams entity = new RequestParams("https://api.example/app/user/updateUserInfo");
        // userId and nickname are always added; the other four fields are added only when
        // non-null.
        entity.addQueryStringParameter("userId", String.valueOf(user.getId()));
        entity.addQueryStringParameter("nickname", user.getNickname());
        if (user.getSex() != null) {
            entity.addQueryStringParameter("sex", String.valueOf(user.getSex()));
        }
        if (user.getBirthday() != null) {
            entity.addQueryStringParameter("birthday", user.getBirthday());
        }
        if (user.getHeight() != null) {
            entity.addQueryStringParameter("height", String.valueOf(user.getHeight()));
        }
        if (user.getWeight() != null) {
            entity.addQueryStringParameter("weight", String.valueOf(user.getWeight()));
        }
        // StringUtil receives the request as built so far, so the profile fields must be added
        // before this line and phoneId after it to keep what it sees unchanged.
        entity.addQueryStringParameter("token", StringUtil.getEncryptionContent(entity));
        entity.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(this));

        // Multipart mode is switched on only when an image file is attached.
        if (path != null) {
            entity.setMultipart(true);
            entity.addBodyParameter("headImage", new File(path), "image/jpeg");
        }

        progressDialog.show();
        x.http().post(entity, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d(TAG, s);
                Gson gson = new Gson();
                UserResult result;
                result = gson.fromJson(s, UserResult.class);
                String content = StringUtil.getErrorMessage(ProfileActivity.this, result.getCode());
                // Any code other than RESULT_SUCCESS shows the message StringUtil returns for it
                // and leaves the stored user as it was.
                if (result.getCode() != ResultIfs.RESULT_SUCCESS) {
                    Toast.makeText(x.app(), content, Toast.LENGTH_LONG).show();
                    return;
                }
                // On success the server's user data overwrites the stored JSON and the avatar is
                // rebound from the returned URL; the user field in this activity is not
                // reassigned.
                UserSP.setUserInfo(getBaseContext(), gson.toJson(result.getData()));
                LogUtil.d(TAG, "imageUrl:" + result.getData().getAvatar());
                x.image().bind(imgvHead, result.getData().getAvatar(), imageOptions);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), getResources().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                Toast.makeText(x.app(), getResources().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * A tap on the avatar opens a chooser whose two buttons start the gallery or camera flow.
     */
    @Event(R.id.imgv_head)
    private void clickHeadImage(View view) {
        chooseImageDialog = new ChooseImageDialog(ProfileActivity.this);
        chooseImageDialog.setPhotoOnClickListener(new PhotoClickListener());
        chooseImageDialog.setCameraOnClickListener(new CameraClickListener());
        chooseImageDialog.show();
    }

    /**
     * Set when the camera is launched and read again in doPhoto when the camera result arrives; it
     * lives only in this activity instance.
     */
    private Uri cameraUri;

    class CameraClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            chooseImageDialog.dismiss();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File tempFile;
            // A fixed file name in the external cache, so each capture overwrites the previous
            // one.
            tempFile = new File(getExternalCacheDir(), "headCamera.jpeg");
            // If the file cannot be created the exception is only printed and the camera is still
            // launched with this Uri.
            if (!tempFile.exists()) {
                try {
                    tempFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            cameraUri = Uri.fromFile(tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(intent, RESULT_SELECT_CAMERA);
        }
    }

    class PhotoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            chooseImageDialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, RESULT_SELECT_PHOTO);
        }

    }

    /**
     * Asks the system crop activity for a square 1:1 crop scaled to 100dp on each side in pixels.
     * With return-data set, the result comes back as a Bitmap in the extras under "data", which
     * doPhoto reads.
     */
    private void cropImage(Uri originalUri) {
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(originalUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", DensityUtil.dip2px(100));
        intent.putExtra("outputY", DensityUtil.dip2px(100));
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);

        startActivityForResult(intent, RESULT_SELECT_CROP);
    }

    private Uri photoUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled picker, camera or crop is ignored without a
        // message.
        if (resultCode == RESULT_OK) {
            doPhoto(requestCode, data);
        }
    }

    /**
     * Chains the steps by request code: a gallery or camera result goes on to cropping, and a crop
     * result is saved and uploaded.
     */
    private void doPhoto(int requestCode, Intent data) {
        if (requestCode == RESULT_SELECT_PHOTO) { // 打开相册时的回调
            if (data == null) {
                Toast.makeText(this, getResources().getString(R.string.error_select_image), Toast.LENGTH_LONG).show();
                return;
            }
            photoUri = data.getData();
            if (photoUri == null) {
                Toast.makeText(this, getResources().getString(R.string.error_select_image), Toast.LENGTH_LONG).show();
                return;
            }
            cropImage(photoUri);

        } else if (requestCode == RESULT_SELECT_CAMERA) { // 打开相机时的回调
            // The camera wrote its image to cameraUri, so the returned intent is not read here.
            cropImage(cameraUri);
        } else if (requestCode == RESULT_SELECT_CROP) { // 打开剪切后的回调
            // Checks both the intent and its extras for null before reading the bitmap, so a crop
            // that returns nothing ends in the error toast.
            Bitmap bitmap = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
            if (bitmap == null) {
                Toast.makeText(this, getResources().getString(R.string.error_select_image), Toast.LENGTH_LONG).show();
                return;
            }
            // A fixed path in the internal cache, overwritten on every crop and then sent as the
            // new avatar.
            String imagePath = getCacheDir().getAbsolutePath() + "/headImage.jpeg";
            ImageUtil.saveImage(bitmap, imagePath);
            uploadUserInfo(imagePath);
        }
    }
}
