package com.dalmerex.zongliao.activity;

import com.dalmerex.zongliao.activity.photo.TakePhotoActivity;

/**
 * 相机：与 TakePhotoActivity 相同，传入 size（ArrayList&lt;Size&gt;），返回 big_pic_filename。
 */
public class CameraActivity extends TakePhotoActivity {
}
