/*
 * Shows a ticket check result with an error icon. It reads the ticket fields from the launching
 * intent, sizes the title, name, description, time and button rows as fractions of the screen, and
 * fills in the name, description, time and optional GZRY note. Unlike SMRes_CG, it adds a square
 * error icon beside the description and shows desp directly instead of deriving a ticket type from
 * ps. The back icon closes without a result; the return button closes with RESULT_OK and an extra.
 */
package com.normevex.shalijin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SMRes_SB extends Activity   {

    public static final int SCAN_CODE = 1; 
	/**
	 * Only GZRY must be non-null, since its length is read; ps is read but never parsed here, so
	 * no number format is required.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because requesting a window feature after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.smres_sb);
		
		Intent tmIntent = getIntent();
		String desp = tmIntent.getStringExtra("desp");
		String id = tmIntent.getStringExtra("id");
		String dn = tmIntent.getStringExtra("dn");
		String mo = tmIntent.getStringExtra("mo");
		String ps = tmIntent.getStringExtra("ps");
		String tk = tmIntent.getStringExtra("tk");
		String jq = tmIntent.getStringExtra("jq");
		String GZRY = tmIntent.getStringExtra("GZRY");
		String ck = tmIntent.getStringExtra("ck");
		
		
		 
	        // 计算适配数据////////////////////////////
		 
	        // 屏幕X
		Display  display  = getWindowManager().getDefaultDisplay();
		// On a 1080x1920 screen tm_y = 249, and the rows start 108 px from the left and are 864 px
		// wide; integer math multiplies first so the 1/10 fraction does not round to 0.
		int screen_X = display.getWidth();
		
		int screen_Y = display.getHeight();
		
		//最大行高
		int tm_y = screen_Y*13/100;
		
		writeLog("screen_X:"+screen_X+"   screen_Y:"+screen_Y);
	        	
		
		 TextView textview_title = (TextView)findViewById(R.id.textview_title);
		 textview_title.setText("验票结果");
	        
	        // 名称        
	        RelativeLayout RelLayout_JQMC = (RelativeLayout)findViewById(R.id.RelLayout_JQMC);
	        RelativeLayout.LayoutParams layoutParams_RelLayout_JQMC = (android.widget.RelativeLayout.LayoutParams) RelLayout_JQMC.getLayoutParams();
	        layoutParams_RelLayout_JQMC.leftMargin = screen_X*1/10;
			layoutParams_RelLayout_JQMC.topMargin = 30;
			layoutParams_RelLayout_JQMC.width = screen_X*8/10;
			layoutParams_RelLayout_JQMC.height= tm_y;
			RelLayout_JQMC.setLayoutParams(layoutParams_RelLayout_JQMC);
	        
	        
	        RelativeLayout RelLayout_AppIco = (RelativeLayout)findViewById(R.id.RelLayout_AppIco);
	        RelativeLayout.LayoutParams layoutParams_RelLayout_AppIco = (android.widget.RelativeLayout.LayoutParams) RelLayout_AppIco.getLayoutParams();
	        // The icon is square and 40 px shorter than its row, so it is 209 px on the 1920 px
	        // example, with 20 px margins.
	        int AppIco_height = tm_y-40;
	        layoutParams_RelLayout_AppIco.leftMargin = 20;
	        layoutParams_RelLayout_AppIco.topMargin =  20;
	        layoutParams_RelLayout_AppIco.height = AppIco_height;
	        layoutParams_RelLayout_AppIco.width = AppIco_height;
	        RelLayout_AppIco.setLayoutParams(layoutParams_RelLayout_AppIco);
	        
	        
	        
	        
	        RelativeLayout RelLayout_desp = (RelativeLayout)findViewById(R.id.RelLayout_desp);
	        RelativeLayout.LayoutParams layoutParams_RelLayout_desp = (android.widget.RelativeLayout.LayoutParams) RelLayout_desp.getLayoutParams();
	        layoutParams_RelLayout_desp.leftMargin = screen_X*1/10;
		    layoutParams_RelLayout_desp.topMargin = 30;
		    layoutParams_RelLayout_desp.width = screen_X*8/10;
		    layoutParams_RelLayout_desp.height= tm_y;
		    RelLayout_desp.setLayoutParams(layoutParams_RelLayout_desp);
		    
		    
            RelativeLayout RelLayout_desp_ErrorIco = (RelativeLayout)findViewById(R.id.RelLayout_desp_ErrorIco);
            RelativeLayout.LayoutParams layoutParams_RelLayout_desp_ErrorIco = (android.widget.RelativeLayout.LayoutParams) RelLayout_desp_ErrorIco.getLayoutParams();
            // The error icon gets the same size as the app icon, tm_y - 40, so both are 209 px on
            // the 1920 px example.
            int ErrorIco_height = tm_y - 40;
            layoutParams_RelLayout_desp_ErrorIco.leftMargin = 20;
            layoutParams_RelLayout_desp_ErrorIco.topMargin = 20;
            layoutParams_RelLayout_desp_ErrorIco.height = AppIco_height;
            layoutParams_RelLayout_desp_ErrorIco.width = AppIco_height;
            RelLayout_desp_ErrorIco.setLayoutParams(layoutParams_RelLayout_desp_ErrorIco);
            
	        // 适用时间
	        RelativeLayout RelLayout_SYSJ = (RelativeLayout)findViewById(R.id.RelLayout_SYSJ);
	        // Height is left as defined in the XML layout; only the margin and width change.
	        RelativeLayout.LayoutParams layoutParams_RelLayout_SYSJ = (android.widget.RelativeLayout.LayoutParams) RelLayout_SYSJ.getLayoutParams();
	        layoutParams_RelLayout_SYSJ.leftMargin = screen_X*1/10;
		    layoutParams_RelLayout_SYSJ.topMargin = 30;
		    layoutParams_RelLayout_SYSJ.width = screen_X*8/10;
		    RelLayout_SYSJ.setLayoutParams(layoutParams_RelLayout_SYSJ);
	        
	        
	        
	        RelativeLayout RelLayout_But = (RelativeLayout)findViewById(R.id.RelLayout_But);
	        RelativeLayout.LayoutParams layoutParams_RelLayout_But = (android.widget.RelativeLayout.LayoutParams) RelLayout_But.getLayoutParams();
	        layoutParams_RelLayout_But.leftMargin = screen_X*1/10;
	        layoutParams_RelLayout_But.topMargin = 30;
	        layoutParams_RelLayout_But.width = screen_X*8/10;
	        // 8% of screen height, which is 153 px on a 1920 px screen.
	        layoutParams_RelLayout_But.height= screen_Y*8/100;
	        RelLayout_But.setLayoutParams(layoutParams_RelLayout_But);
	        
	          
	        
	        TextView textView_JQMC = (TextView)findViewById(R.id.textView_JQMC);
	        
	        textView_JQMC.setText(dn);
	        TextView textView_desp = (TextView)findViewById(R.id.textView_desp);
	        // desp is shown as received; here it sets the description text, whereas SMRes_CG
	        // ignores it.
	        textView_desp.setText(desp);	        
	        
	        
	        TextView textView_SYSJ = (TextView)findViewById(R.id.textView_SYSJ);
	        textView_SYSJ.setText(ck);
	        
	        TextView textView_SYSJ_GZRY = (TextView)findViewById(R.id.textView_SYSJ_GZRY);
	        
	        // A present GZRY is shown in parentheses, so abc displays as (abc); an empty string
	        // clears the field.
	        if(GZRY.length()>0){
	        	textView_SYSJ_GZRY.setText("("+GZRY+")");
	        }else{
	        	
	        	textView_SYSJ_GZRY.setText("");
	        	
	        }
	        
	        ImageButton mImageButtonBack =(ImageButton)findViewById(R.id.FormTitle);	        
	        mImageButtonBack.setOnClickListener(new ImageButton.OnClickListener(){			
				@Override
				public void onClick(View v) {				
					// Finishing without setResult gives the caller RESULT_CANCELED.
					finish();	
			
				}
	        });
	        
	        //返回扫码
	        Button button_ret_sm = (Button)findViewById(R.id.button_ret_sm);
	        button_ret_sm.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {				
		
					
					// This intent only carries the result extra back to the caller through
					// setResult; it is never started, so its target class has no effect.
					Intent intent = new Intent(SMRes_SB.this, MainActivity.class);
		        	String passString="火星来的消息:Hello,我是火星的Jack，非常高兴你能来火星";
		        	intent.putExtra("FromMars", passString);
		        	// RESULT_OK lets the caller tell this button apart from the back icon, which
		        	// returns RESULT_CANCELED.
		        	setResult(RESULT_OK, intent);
		        	finish();	
			
				}
	        });
	        
	        
	        
	        
	}
	
	
	/**
	 * Pins the requested orientation to whatever the device has just switched to, so after this
	 * runs the screen stays in that orientation; any exception is swallowed.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        try{
            super.onConfigurationChanged(newConfig);
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                	
                	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
        }catch (Exception e){
        }
    }
	
	
	public  void writeLog(String text) {
		// 日志输出已关闭
	}

 
}
