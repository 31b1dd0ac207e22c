/*
 * Shows a centered picker dialog with four plate-colour rows and a cancel row, and hands the
 * choice back to the activity that started it for a result. Each colour row sets result code 10
 * with a type from 1 to 4 and a colour name, then finishes. Cancel finishes without setting a
 * result. Nothing is read from the launching intent, so onCreate only sets up the window and binds
 * the rows.
 */
package com.cyrevik.app.carpool.dialogactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.cyrevik.app.R;

public class PlateYellowActivity extends Activity implements View.OnClickListener{
    private Context context;

    private RelativeLayout cancelLayout;
    private RelativeLayout layout1;
    private RelativeLayout layout2;
    private RelativeLayout layout3;
    private RelativeLayout layout4;

    /**
     * The width is 78% of the display, e.g. 1080 px gives 842 px.
     */
    private void setupWindow(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_publish);
        Display display = getWindowManager().getDefaultDisplay(); 	//为获取屏幕宽、高
        WindowManager.LayoutParams params = getWindow().getAttributes(); 		//获取对话框当前的参数值
        params.width = (int) (display.getWidth() * 0.78); 		//宽度为屏幕的78%
        params.alpha = 1; 					//设置本身透明度
        getWindow().setAttributes(params); 				//设置生效
        getWindow().setGravity(Gravity.CENTER); 			//设置居中
    }

    private void bindViews(){
        cancelLayout = (RelativeLayout) findViewById(R.id.rl_cancle);
        layout1 = (RelativeLayout) findViewById(R.id.rl_1);
        layout2 = (RelativeLayout) findViewById(R.id.rl_2);
        layout3 = (RelativeLayout) findViewById(R.id.rl_3);
        layout4 = (RelativeLayout) findViewById(R.id.rl_4);

        cancelLayout.setOnClickListener(this);
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
        layout4.setOnClickListener(this);
    }


    /**
     * A new Intent is built on every click but is returned only by the four colour rows. Callers
     * must test for result code 10 rather than RESULT_OK. Cancel and the back key leave the
     * default RESULT_CANCELED with null data.
     */
    @Override
    public void onClick(View v){
        Intent intent = new Intent();
        switch(v.getId()){
            case R.id.rl_cancle:
                finish();
                break;

            case R.id.rl_1:
                // The names pair with the types: 1 blue plate, 2 yellow, 3 green, 4 yellow-green.
                // Callers get both the number and the display text.
                intent.putExtra("type","1");
                intent.putExtra("name","蓝牌");
                setResult(10,intent);
                finish();
                break;

            case R.id.rl_2:
                intent.putExtra("type","2");
                intent.putExtra("name","黄牌");
                setResult(10,intent);
                finish();
                break;

            case R.id.rl_3:
                intent.putExtra("type","3");
                intent.putExtra("name","绿牌");
                setResult(10,intent);
                finish();
                break;

            case R.id.rl_4:
                intent.putExtra("type","4");
                intent.putExtra("name","黄绿牌");
                setResult(10,intent);
                finish();
                break;
        }
    }

    /**
     * Unlike the push dialogs, this has no readExtras step, because the picker needs no input.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        context = this;
        setupWindow();
        bindViews();

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

}
