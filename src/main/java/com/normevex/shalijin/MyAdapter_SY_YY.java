/*
 * Binds each list row to one audio entry, showing its name and a readable size, and toggles a
 * check icon on tap. Picks go into the static mSelectedAudio list, which every instance shares,
 * capped at nine. Each toggle rewrites the send button's label with the count, and getDataSize
 * formats byte counts the same way as MyAdapter_SY_SP.getDataSize.
 */
package com.normevex.shalijin;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

public class MyAdapter_SY_YY extends CommonAdapter<String>
{
	public String mDirPath;
	 public Button but_qx_fs;
	 /**
	  * Static, so toasts from any instance use the context of the adapter constructed last.
	  */
	 public static Context context_In;
	public static List<String> mSelectedAudio = new LinkedList<String>();

	public MyAdapter_SY_YY(Context context, List<String> mDatas, int itemLayoutId,
			String dirPath, Button but_qx_fs_In)
	{
		super(context, mDatas, itemLayoutId);
		this.mDirPath = dirPath;
		this.context_In=context;
		this.but_qx_fs=but_qx_fs_In;
	}

	@Override
	public void convert(final com.normevex.shalijin.ViewHolder helper, final String item)
	{
		// Items are "path%size" split at the first '%', e.g. "/sdcard/r.amr%512" gives the name
		// "r.amr" and "512bytes"; a missing '%' or a non-numeric size throws.
		final String path=item.substring(0, item.indexOf("%"));							
		final String size=item.substring(item.indexOf("%")+1);
		String filename=path.substring(path.lastIndexOf("/")+1);
		long size_l=Long.valueOf(size);
		String size_pro=getDataSize(size_l);
		// The reset is needed because rows are reused. The selected state is restored below from
		// mSelectedAudio.
		helper.setImageResource(R.id.id_item_select, R.drawable.picture_unselected);
		helper.setText(R.id.tV_tilte, filename+"  "+size_pro);
		
		final ImageView mSelect = helper.getView(R.id.id_item_select);
		mSelect.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) //点击 选择图片事件
			{
				String tmString="发送";
				//若图片已经选中，则从集合中删除
				if (mSelectedAudio.contains(path))
				{
					mSelectedAudio.remove(path);
					
					mSelect.setImageResource(R.drawable.picture_unselected);
					
					if(mSelectedAudio.size()>0)
					{
						tmString=tmString+"("+String.valueOf(mSelectedAudio.size())+"/9)";
					}
					but_qx_fs.setText(tmString); //更新语音数量
				}
				else
				{
					if((mSelectedAudio.size()+1)>9) //判断是否超出上线
					{
						Log.e("ImageView.setOnClickListe","不执行");
						Toast.makeText(context_In, "您最多只能选择9文件",Toast.LENGTH_SHORT) .show(); 						
					}
					else
					{
						//未选择该图片才放到集合中
						mSelectedAudio.add(path);
						Log.e("onClick 选择文件路径", path);
						mSelect.setImageResource(R.drawable.pictures_selected);                                           
						
						if(mSelectedAudio.size()>0)
						{
							tmString=tmString+"("+String.valueOf(mSelectedAudio.size())+"/9)";
						}
						but_qx_fs.setText(tmString); //更新语音数量
					}
				}
			}
		});
		/** 已经选择过该图片，显示选择状态 */
		if (mSelectedAudio.contains(path))
		{
			mSelect.setImageResource(R.drawable.pictures_selected);
		}

	}
	
	/**
       * 计算文件大小
       * */
     public static  String getDataSize(long size){
        // Each unit is divided in float and printed with two decimals, e.g. 2,621,440 bytes gives
        // "2.50MB".
        DecimalFormat formater = new DecimalFormat("####.00");
        if (size < 1024){
            return size+"bytes";
        }
        else if (size < 1024 * 1024){
            float kbsize = (float)size/1024f;
            return formater.format(kbsize) + "KB";
        }
        else if (size < 1024*1024*1024){
            float mbsize = (float)size/1024f/1024f;
            return formater.format(mbsize) + "MB";
        }
        else if (size < 1024L*1024L*1024L*1024L){
            float gbsize = (float)size/1024f/1024f/1024f;
            return formater.format(gbsize) + "GB";
        }
        else{
            return "size: error";
        }
    }
}
