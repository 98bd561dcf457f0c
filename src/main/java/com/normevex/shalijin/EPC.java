/*
 * Activity that drives a UHF tag reader: buttons start a single inventory, start or stop a looping
 * inventory, select one tag, and clear the results. The reader reports tags back through the
 * Handler installed in onCreate. MainHandler keeps a deduplicated list of PC+EPC lines in both the
 * result text and the tag spinner. The select button builds its parameters from the three option
 * spinners, the chosen tag and the hex address, and records the chosen line in reader.m_strPCEPC.
 */
package com.normevex.shalijin;

import android.app.Activity;
import android.hardware.uhf.magic.reader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public class EPC extends Activity {
	Button m_btnSearch,m_btnSearchLoop,m_btnStopLoop,m_btnXuanding,m_btnClean;
	TextView m_result, m_tvCount;
	Spinner m_spinner,m_spinnerTar, m_spinnerAction,m_spinnerMemBank;
	CheckBox m_check;
	EditText m_address;
	
	ArrayAdapter<String> m_adapter;
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may update the
	 * views.
	 */
	private Handler mHandler = new MainHandler();
	String m_strresult = "";
	int m_nCount=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epc);
		m_btnSearch = (Button) findViewById(R.id.xunka);
		m_btnSearchLoop = (Button) findViewById(R.id.xunkaloop);
		m_btnStopLoop = (Button) findViewById(R.id.Stoploop);
		m_btnXuanding = (Button) findViewById(R.id.xuanka);
		m_btnClean = (Button) findViewById(R.id.clean);
		m_result = (TextView) findViewById(R.id.resultView);
		m_tvCount = (TextView)findViewById(R.id.count);
		m_spinner = (Spinner) findViewById(R.id.spinner1);
		
		m_spinnerTar = (Spinner) findViewById(R.id.spinnerTarget);
		m_spinnerAction = (Spinner) findViewById(R.id.spinnerAction);
		m_spinnerMemBank = (Spinner) findViewById(R.id.spinnerMembank);
		m_check = (CheckBox) findViewById(R.id.checkBoxTruncate);
		m_address = (EditText) findViewById(R.id.Address);
		
		reader.m_handler = mHandler;
		
		m_btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				reader.InventoryLables();
			}
        }); 			
		
		m_btnSearchLoop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				reader.InventoryLablesLoop();
			}
        }); 

		m_btnStopLoop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				reader.StopLoop();
			}
        }); 
		
		m_btnXuanding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int nselpara = 0;
				
				// Packs the select byte with target in bits 5-7, action in bits 2-4 and memory
				// bank in bits 0-1. Each spinner position equals the binary value in its label, so
				// S1, 010 and EPC give 32 | 8 | 1 = 41 (0x29).
				nselpara |= (m_spinnerTar.getSelectedItemPosition()<<5);
				nselpara |= (m_spinnerAction.getSelectedItemPosition()<<2);
				nselpara |= m_spinnerMemBank.getSelectedItemPosition();
				
				// substring(2) drops the first two hex digits of the selected PC+EPC line before
				// it is converted to bytes; with no tag read yet there is nothing to select.
				if (m_spinner.getSelectedItem() == null)
					return;
				byte[] epc = reader.stringToBytes(m_spinner.getSelectedItem().toString().substring(2));
				// The mask length is sent in bits, so a 12-byte EPC gives 96.
				int nlenepc = epc.length;
				int nTruncate = 0;
				if(m_check.isChecked())
					nTruncate =0X80;
				else
					nTruncate =0;
				// The address field is parsed as hex; empty or non-hex text sends no select.
				int nptr;
				try {
					// For example, "20" gives address 32; surrounding spaces are trimmed before
					// parsing.
					nptr = Integer.valueOf(m_address.getText().toString().trim(),
							16);
				} catch (NumberFormatException e) {
					return;
				}
				
				reader.Select((byte)nselpara,nptr,(byte)(nlenepc*8),(byte)nTruncate,epc); 
				// Stores the full line, including the two leading digits that were dropped before
				// conversion.
				reader.m_strPCEPC = m_spinner.getSelectedItem().toString();
			}
			
		});
		
		m_btnClean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clears only the text and the count. The tag spinner keeps its entries until the
				// next reported tag rebuilds it from the now empty text.
				m_strresult = "";
				m_result.setText(m_strresult);
				m_nCount = 0;
				m_tvCount.setText("" + m_nCount);
			}			
        }); 
		
		String[] strarray={"S0(000)","S1(001)","S2(010)","S3(011)","SL(100)",
				"RFU(101)","RFU(110)","RFU(111)"};
		
		m_adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,strarray);
		m_adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		m_spinnerTar.setAdapter(m_adapter);
		
		strarray = new String[]{"000","001","010","011","100","101","110","111"};
		
		m_adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,strarray);
		m_adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		m_spinnerAction.setAdapter(m_adapter);
		
		strarray = new String[]{"RFU","EPC","TID","USER"};
		
		m_adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,strarray);
		m_adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		m_spinnerMemBank.setAdapter(m_adapter);
		m_spinnerMemBank.setSelection(1);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		reader.StopLoop();
	}
	
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {			
			String[] strPcEpc = null;

			// Messages with what 0 are ignored; any other message carries a PC+EPC string in obj.
			if (msg.what == 0)
				return;
			
			// The first tag reported stops a running loop.
			reader.StopLoop();
			// Duplicates are found by substring search over the whole text, so a line already
			// contained in an earlier one is not added again.
			if (m_strresult.indexOf((String) msg.obj) < 0) {
				m_strresult += (String) msg.obj;
				m_strresult += "\r\n";
				m_result.setText(m_strresult);
				strPcEpc = m_strresult.split("\r\n");
				m_adapter = new ArrayAdapter<String>(EPC.this, android.R.layout.simple_spinner_item, strPcEpc);
				m_adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
				m_spinner.setAdapter(m_adapter);
				reader.m_strPCEPC = m_spinner.getSelectedItem().toString();
			}

			// Every message is counted, duplicates included; after 65534 the next one shows 0.
			m_nCount++;
			if (m_nCount > 65534)
				m_nCount = 0;
			m_tvCount.setText("" + m_nCount);
		}
	}
}
