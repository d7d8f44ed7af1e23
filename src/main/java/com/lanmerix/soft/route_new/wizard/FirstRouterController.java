/*
 * Shows the first page of the router setup wizard. initView fills the picture layout's title,
 * image and text with the step-one resources, and wires Next to start step two on top of this
 * screen. The home button finishes the screen, and onOptionsItemSelected returns true for every
 * item.
 */
package com.lanmerix.soft.route_new.wizard;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmerix.soft.common.BaseActivity;
import com.lanmerix.soft.route_new.R;

/**
 * Router wizard step one, on the same activity_picture layout as the other steps. Next opens step
 * two (SecondRouterController), which checks the device.
 */
public class FirstRouterController extends BaseActivity {

    @Override
    public int initLayout() {
        // The layout must contain TitleText, statusimgV, textContent and buttonNext; if one is
        // missing, findViewById returns null and initView throws.
        return R.layout.activity_picture;
    }

    @Override
    public void initView() {
        // The title bar names the wizard, while TitleText inside the layout names the step.
        setTitle(R.string.wizard);
        TextView textTitle = findViewById(R.id.TitleText);
        textTitle.setText(R.string.Router_title1);
        ImageView ivRouter = findViewById(R.id.statusimgV);
        ivRouter.setImageDrawable(getResources().getDrawable(R.mipmap.connect_router_wavlink));

        TextView textContent = findViewById(R.id.textContent);
        textContent.setText(R.string.Router_content1);
        Button btnNext = findViewById(R.id.buttonNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This page stays, so back from step two returns here.
                Intent intent = new Intent(FirstRouterController.this, SecondRouterController.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void initData() {
    }
}
