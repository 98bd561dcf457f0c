/*
 * Picks a date and a time together and returns both to the caller as strings. Listeners are set
 * before the pickers are preset from the "szrq" and "szsj" extras, so rq and sj track the presets
 * and later changes. Confirm returns "rq" as yyyy-MM-dd and "sj" as HH:mm with RESULT_OK; cancel
 * returns RESULT_CANCELED with no data.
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

public class XZRlSj extends Activity {

  /**
   * Each picker reports the value it shows when its listener is set, then each change.
   */
  String rq = "";
  /**
   * Time last reported by the time picker, as HH:mm; empty until it reports.
   */
  String sj = "";
  public Button but_qx;
  public Button but_qd;
  private DatePicker dp_test;
  private TimePicker tp_test;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_xzrl_sj);
    try {
      dp_test = (DatePicker) findViewById(R.id.dp_test);
      dp_test.setOnChangeListener(dp_onchanghelistener);
      tp_test = (TimePicker) findViewById(R.id.tp_test);
      tp_test.setOnChangeListener(tp_onchanghelistener);

      //获取参数
      String szrq = getIntent().getExtras().getString("szrq");
      String szsj = getIntent().getExtras().getString("szsj");
      Log.e("onCreate", "参数，szrq：" + szrq + "   szsj:"+szsj);
      // The date and time presets share one try, so a null or unparsable szrq also skips the time
      // preset.
      try {
        if (szrq.length() > 0) {
          Date date = ShareFun.strToDateTime(szrq, "yyyy-MM-dd");
          String  str_Year = ShareFun.getDateTimePart(date, "yyyy");
          String  str_Month = ShareFun.getDateTimePart(date, "MM");
          String  str_Day = ShareFun.getDateTimePart(date, "dd");
          Log.e("onCreate", "参数，str_Year:" + str_Year + "    str_Month:" + str_Month+ "    str_Day:" + str_Day);
          dp_test.setYear(Integer.parseInt(str_Year));
          dp_test.setMonth(Integer.parseInt(str_Month));
          dp_test.setDay(Integer.parseInt(str_Day));
        }
        if (szsj.length() > 0) {
          Date date = ShareFun.strToDateTime(szsj, "HH:mm");
          String  str_Hours = ShareFun.getDateTimePart(date, "HH");
          String  str_Minute = ShareFun.getDateTimePart(date, "mm");
          Log.e("onCreate", "参数，str_Hours："+str_Hours+"   str_Minute:"+str_Minute);
          // The hour comes from the 24-hour HH part, so afternoon times arrive as 13 to 23.
          tp_test.setHourOfDay(Integer.parseInt(str_Hours));
          tp_test.setMinute(Integer.parseInt(str_Minute));
        }
      }
      catch (Exception ex) {}

      but_qx = (Button) this.findViewById(R.id.but_qx);
      but_qx.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          try {
            Intent intent = new Intent(XZRlSj.this, MainActivity.class);
            XZRlSj.this.setResult(RESULT_CANCELED, intent);
            XZRlSj.this.finish();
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
            Intent intent = new Intent(XZRlSj.this, MainActivity.class);
            // Both values go back even if only one picker was touched, each holding what its
            // picker last reported.
            Log.e("but_qd", "返回内容，rq：" + rq+"   sj:"+sj);
            intent.putExtra("rq", rq);
            intent.putExtra("sj", sj);
            XZRlSj.this.setResult(RESULT_OK, intent);
            XZRlSj.this.finish();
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
        // Padded the same way for month and day, so month 11 and day 4 give "-11-04" after the
        // year.
        rq = year + "-" + (month < 10 ? "0"+month: month) + "-" + (day < 10 ? "0" + day : day);
      }
      catch (Exception ex)
      {

      }
    }
  };

  TimePicker.OnChangeListener tp_onchanghelistener = new TimePicker.OnChangeListener()
  {
    @Override
    public void onChange(int Hour, int Minute)
    {
      try
      {
        // Hour 9 and Minute 5 give "09:05"; 14 and 30 give "14:30" unchanged.
        sj = (Hour < 10 ? "0"+Hour : Hour ) + ":" + (Minute < 10 ? "0"+Minute : Minute);
      }
      catch (Exception ex)
      {

      }
    }
  };
}
