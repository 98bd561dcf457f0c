/*
 * Picks a time of day and returns it to the caller as an "HH:mm" string. The listener is set
 * before the picker is preset from the "szsj" extra, so sj follows the preset and later changes.
 * Confirm sends "sj" with RESULT_OK; cancel sends RESULT_CANCELED with no data.
 */
package com.normevex.shalijin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.util.Date;

public class XZSj extends Activity {

  /**
   * The picker reports the time it shows when the listener is set, then each change.
   */
  String sj = "";
  public Button but_qx;
  public Button but_qd;
  private TimePicker tp_test;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_xzsj);
    try {
      tp_test = (TimePicker) findViewById(R.id.tp_test);
      tp_test.setOnChangeListener(tp_onchanghelistener);

      //获取参数
      String szsj = getIntent().getExtras().getString("szsj");
      Log.e("onCreate", "参数，szsj:"+szsj);
      try {
        // An empty szsj is skipped; a null or unparsable one is swallowed by the inner catch.
        // Either way the picker keeps its own time.
        if (szsj.length() > 0) {
          Date date = ShareFun.strToDateTime(szsj, "HH:mm");
          String  str_Hours = ShareFun.getDateTimePart(date, "HH");
          String  str_Minute = ShareFun.getDateTimePart(date, "mm");
          Log.e("onCreate", "参数，str_Hours："+str_Hours+"   str_Minute:"+str_Minute);
          // Parsed from two-digit text, so "08" becomes 8.
          tp_test.setHourOfDay(Integer.parseInt(str_Hours));
          tp_test.setMinute(Integer.parseInt(str_Minute));
        }
      }
      catch (Exception ex) {

      }

      but_qx = (Button) this.findViewById(R.id.but_qx);
      but_qx.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          try {
            Intent intent = new Intent(XZSj.this, MainActivity.class);
            XZSj.this.setResult(RESULT_CANCELED, intent);
            XZSj.this.finish();
          } catch (Exception ex) {

          }
        }
      });

      but_qd = (Button) this.findViewById(R.id.but_qd);
      but_qd.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          try {
            Intent intent = new Intent(XZSj.this, MainActivity.class);
            Log.e("but_qd", "返回内容，sj:"+sj);
            // If the picker never reported a time, sj is still empty and "" is returned.
            intent.putExtra("sj", sj);
            XZSj.this.setResult(RESULT_OK, intent);
            XZSj.this.finish();
          }
          catch (Exception ex)
          {

          }
        }
      });
    }
    catch (Exception ex)
    {
    }
  }

  TimePicker.OnChangeListener tp_onchanghelistener = new TimePicker.OnChangeListener()
  {
    @Override
    public void onChange(int Hour, int Minute)
    {
      try
      {
        // Hour 7 and Minute 0 give "07:00".
        sj = (Hour < 10 ? "0"+Hour : Hour ) + ":" + (Minute < 10 ? "0"+Minute : Minute);
      }
      catch (Exception ex)
      {

      }
    }
  };
}
