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
 * Mesh wizard steps one and two, on the activity_picture layout: the title bar shows the step, as
 * on step three. Next on step one shows step two; Next on step two opens step three
 * (MeshThreeController), which checks the device.
 */
public class MeshOneController extends BaseActivity {
    int step = 1;
    TextView textTitle;
    ImageView ivMesh;
    TextView textContent;

    @Override
    public int initLayout() {
        return R.layout.activity_picture;
    }

    @Override
    public void initView() {
        textTitle = findViewById(R.id.TitleText);
        ivMesh = findViewById(R.id.statusimgV);
        textContent = findViewById(R.id.textContent);
        showStep(1);

        Button btnNext = findViewById(R.id.buttonNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step == 1) {
                    showStep(2);
                } else {
                    Intent intent = new Intent(MeshOneController.this, MeshThreeController.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void showStep(int step) {
        this.step = step;
        // As on step three, the title bar names the step and the in-layout title is blank.
        textTitle.setText("");
        if (step == 1) {
            setTitle(R.string.finish_step1);
            ivMesh.setImageDrawable(getResources().getDrawable(R.mipmap.connect_router_wavlink));
            textContent.setText(R.string.Mesh_content1);
        } else {
            setTitle(R.string.finish_step2);
            ivMesh.setImageDrawable(getResources().getDrawable(R.mipmap.position_mesh_satellites));
            textContent.setText(R.string.Mesh_content2);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home closes the page; every item is reported as handled.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void initData() {
    }
}
