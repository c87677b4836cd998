package com.obvetec.sdk.im.module.chat.ui.camera;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Declares no members, so all behaviour comes from AppCompatActivity.
 */
public class Camera2Activity extends AppCompatActivity {
}
