/*
 * Launcher screen with one button; each tap initialises the map manager with the application
 * context and then opens the map activity, so init always runs before showBDMap uses its stored
 * context.
 */
package com.lanmenix.bdmap;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Main extends Activity{

    private Button btMap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        btMap = (Button)findViewById(R.id.button1);
        btMap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	RMMapManager.getInstance().init(getApplicationContext());
                RMMapManager.getInstance().showBDMap(Main.this);
            }
        });
    }
}
