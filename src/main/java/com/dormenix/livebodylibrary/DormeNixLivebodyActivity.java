/*
 * Converts the inherited liveness flow's outcome into an activity result for the caller and then
 * closes the screen. Only result code 4 produces a result; any other code returns without setting
 * a result or finishing.
 */
package com.dormenix.livebodylibrary;

import android.content.Intent;

import com.dormenix.livebodyauthentication.LiveBodyAuthenticationActivity;

import org.json.JSONObject;

/**
 * 活体检测的入口：检测由 LiveBodyAuthenticationActivity 完成，结果换成
 * "detectResultCode"（1 为检测到人脸且全部动作通过）和 "imagePath"（最后一张通过的人脸照片）
 */
public class DormeNixLivebodyActivity extends LiveBodyAuthenticationActivity {

    @Override
    protected void proceed2Result(int resultCode) {
        if (resultCode != 4) {
            return;
        }
        int detectResultCode = 0;
        String imagePath = null;
        // Every entry must pass. Entries YES, YES, YES give code 1 and the third entry's
        // save_path. YES followed by an entry with "error" gives 0 and null. An empty list also
        // leaves 0 and null.
        for (int i = 0; i < listOfFacialResults.length(); i++) {
            JSONObject result = listOfFacialResults.optJSONObject(i);
            if (result.has("error") || !"YES".equals(result.optString("result"))) {
                detectResultCode = 0;
                imagePath = null;
                break;
            }
            detectResultCode = 1;
            imagePath = result.optString("save_path");
        }
        setResult(RESULT_OK, new Intent().putExtra("detectResultCode", detectResultCode).putExtra("imagePath", imagePath));
        finish();
    }
}
