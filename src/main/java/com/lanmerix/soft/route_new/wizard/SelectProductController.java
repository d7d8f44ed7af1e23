/*
 * Product choice screen with three buttons, each launching the first screen of one setup path
 * (router, extender or mesh) through a plain explicit intent with no extras.
 */
package com.lanmerix.soft.route_new.wizard;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.lanmerix.soft.common.BaseActivity;
import com.lanmerix.soft.route_new.R;

public class SelectProductController extends BaseActivity {
    public void ShowStatus(boolean bSuccessful) {

    }

    @Override
    public int initLayout() {
        return R.layout.activity_select_product;
    }

    @Override
    public void initView() {
        setTitle(R.string.wizard);
        Button btnRouter = findViewById(R.id.btnRouter);
        btnRouter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() is not called after starting, so back returns here to choose another
                // product.
                Intent intent = new Intent(SelectProductController.this, FirstRouterController.class);
                startActivity(intent);
            }
        });
        Button btnExtender = findViewById(R.id.btnExtender);
        btnExtender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectProductController.this, FirstExtenderController.class);
                startActivity(intent);
            }
        });
        Button btnMesh = findViewById(R.id.btnMeshNet);
        btnMesh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectProductController.this, MeshOneController.class);
                startActivity(intent);
            }
        });


    }

    @Override
    public void initData() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The home arrow closes the chooser, and every item is reported as handled.
            finish();
        }
        return true;
    }
}
