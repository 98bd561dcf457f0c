/*
 * Binds each list row to one file, showing its name and a readable size, and lets the user toggle
 * a check icon on it. Picks are kept in the static mSelectedVideo list, which every instance
 * shares, capped at nine. Each toggle rewrites the send button's label with the new count.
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

public class MyAdapter_SY_SP extends CommonAdapter<String>
{
	public String mDirPath;
	 public Button but_qx_fs;
	 public Context context_In;
	/**
	 * Static, so picks survive across adapter instances; a path is added only when contains() is
	 * false, so the list never holds duplicates.
	 */
	public static List<String> mSelectedVideo = new LinkedList<String>();

	public MyAdapter_SY_SP(Context context, List<String> mDatas, int itemLayoutId,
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
		// Items are "path%size" split at the first '%': "/sdcard/a.mp4%2048" gives the name
		// "a.mp4" and the size "2.00KB"; an item without '%' or with a non-numeric size throws
		// here.
		final String path=item.substring(0, item.indexOf("%"));							
		final String size=item.substring(item.indexOf("%")+1);
		String filename=path.substring(path.lastIndexOf("/")+1);
		long size_l=Long.valueOf(size);
		String size_pro=getDataSize(size_l);
		// Set unselected first and switched only by the contains() check at the end, so the icon
		// follows mSelectedVideo and not what this view showed before.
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
				if (mSelectedVideo.contains(path))
				{
					mSelectedVideo.remove(path);
					
					mSelect.setImageResource(R.drawable.picture_unselected);
					
					if(mSelectedVideo.size()>0)
					{
						tmString=tmString+"("+String.valueOf(mSelectedVideo.size())+"/9)";
					}
					// With nothing left selected the label is the bare "发送"; otherwise it carries
					// the count, e.g. "发送(3/9)" with three picks.
					but_qx_fs.setText(tmString);
				}
				else
				{
					//判断是否超出上线
					if((mSelectedVideo.size()+1)>9)
					{
						Log.e("ImageView.setOnClickListe","不执行");
						Toast.makeText(context_In, "您最多只能选择9文件",Toast.LENGTH_SHORT) .show(); 						
					}
					else
					{
						//未选择该图片才放到集合中
						mSelectedVideo.add(path);
						Log.e("onClick 选择文件路径", path);
						mSelect.setImageResource(R.drawable.pictures_selected);                                           
						
						if(mSelectedVideo.size()>0)
						{
							tmString=tmString+"("+String.valueOf(mSelectedVideo.size())+"/9)";
						}
						but_qx_fs.setText(tmString);
					}
				}
			}
		});
		/** 已经选择过该图片，显示选择状态 */
		if (mSelectedVideo.contains(path))
		{
			mSelect.setImageResource(R.drawable.pictures_selected);
		}

	}
	
	/**
       * 计算文件大小
       * */
     public static  String getDataSize(long size){
        // Sizes under 1024 print as raw bytes; larger ones are divided in float and printed with
        // two decimals, e.g. 1536 gives "1.50KB", and 1024^4 bytes or more give "size: error".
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
