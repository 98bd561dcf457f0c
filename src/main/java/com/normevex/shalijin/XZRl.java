/*
 * Lets the user pick a date and returns it to the caller as a "yyyy-MM-dd" string. onCreate
 * attaches the change listener first and then presets the picker from the "szrq" extra. That order
 * makes rq follow both the preset and later user changes. Confirm returns rq under "rq" with
 * RESULT_OK; cancel returns RESULT_CANCELED with no data.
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

public class XZRl extends Activity {
	
  /**
   * The picker reports the date it shows when the listener is set, then each change.
   */
  String rq = "";
  public Button but_qx;
  public Button but_qd;
  private DatePicker dp_test;
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_xzrl);
    try {
      dp_test = (DatePicker) findViewById(R.id.dp_test);
      dp_test.setOnChangeListener(dp_onchanghelistener);

      //获取参数
      String szrq = getIntent().getExtras().getString("szrq");
      Log.e("onCreate", "参数，szrq：" + szrq);
      try {
        // An empty szrq is skipped; a null or unparsable one is swallowed by the inner catch. In
        // each case the picker keeps its own date.
        if (szrq.length() > 0) {
          Date date = ShareFun.strToDateTime(szrq, "yyyy-MM-dd");
          String  str_Year = ShareFun.getDateTimePart(date, "yyyy");
          String  str_Month = ShareFun.getDateTimePart(date, "MM");
          String  str_Day = ShareFun.getDateTimePart(date, "dd");
          Log.e("onCreate", "参数，str_Year:" + str_Year + "    str_Month:" + str_Month+ "    str_Day:" + str_Day);
          // Each part is parsed from its two-digit text, so "07" becomes 7.
          dp_test.setYear(Integer.parseInt(str_Year));
          dp_test.setMonth(Integer.parseInt(str_Month));
          dp_test.setDay(Integer.parseInt(str_Day));
        }
      }
      catch (Exception ex) {}

      but_qx = (Button) this.findViewById(R.id.but_qx);
      but_qx.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          try {
            // The component is never started; only the result code and extras reach the caller's
            // onActivityResult.
            Intent intent = new Intent(XZRl.this, MainActivity.class);
            XZRl.this.setResult(RESULT_CANCELED, intent);
            XZRl.this.finish();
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
            Intent intent = new Intent(XZRl.this, MainActivity.class);
            Log.e("but_qd", "返回内容，rq：" + rq);
            intent.putExtra("rq", rq);
            XZRl.this.setResult(RESULT_OK, intent);
            XZRl.this.finish();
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

  DatePicker.OnChangeListener dp_onchanghelistener = new DatePicker.OnChangeListener()
  {
    @Override
    public void onChange(int year, int month, int day, int day_of_week)
    {
      try
      {
        // Month and day are padded to two digits, so month 3 and day 12 give "-03-12" after the
        // year.
        rq =  year + "-" + (month < 10 ? "0"+month: month) + "-" + (day < 10 ? "0" + day : day);
      }
      catch (Exception ex) {

      }
    }
  };
}
