/*
 * Shows a fixed instruction screen and carries the ConfigInfro from step two on to step four; the
 * next button holds its only logic.
 */
package com.talrezo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.briretia.weichat.R;
import com.talrezo.bean.ConfigInfro;

/**
 * Wi-Fi setup, step three: the camera is put into its hotspot mode; next, step four joins that
 * hotspot (nextAction = Action_SetAP) and hands the camera the Wi-Fi from step two.
 */
public class ConfigCamStepThreeActivity extends Activity {
    private ConfigInfro configInfro;

    public static void launch(Context context, ConfigInfro configInfro) {
        Intent intent = new Intent(context, ConfigCamStepThreeActivity.class);
        intent.putExtra("configInfro", configInfro);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_cam_step_three);
        // ConfigInfro must arrive through launch; without the extra it is null and the next button
        // throws.
        configInfro = (ConfigInfro) getIntent().getSerializableExtra("configInfro");
        findViewById(R.id.btn_next).setOnClickListener(v -> {
            // Set before launch, because launch puts the object into the intent at that moment.
            configInfro.nextAction = ConfigInfro.Action_SetAP;
            ConfigCamStepFourActivity.launch(this, configInfro);
            // Finishing takes step three off the back stack, so pressing back in step four skips
            // it.
            finish();
        });
    }
}
