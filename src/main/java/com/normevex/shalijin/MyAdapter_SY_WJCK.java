/*
 * Binds the rows of a file browser, where each item encodes a name, path, type and size, and draws
 * directories and files differently. Tapping a directory row sets mDir on the owning SY_WJCK_Main
 * and calls its getFiles(). Tapping a file row toggles its path in MainActivity's static
 * mSelectedFile_SY_WJCK list and its size in mSelectedSize_SY_WJCK at the same index. A selection
 * holds at most nine files of at most 5 MB each, and every toggle attempt refreshes the send
 * button label, the total-size text and the popup on SY_WJCK_Main.
 */
package com.normevex.shalijin;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class MyAdapter_SY_WJCK extends CommonAdapter<String>
{
	public String mDirPath;
	 public Button but_qx_fs;
	 /**
	  * Static, so every instance shows its toasts with the context of the most recently
	  * constructed adapter.
	  */
	 public static Context context_In;
	 public SY_WJCK_Main SY_WJCK_Main_In;

	public MyAdapter_SY_WJCK(Context context, List<String> mDatas, int itemLayoutId,
			String dirPath, Button but_qx_fs_In, SY_WJCK_Main tm_SY_WJCK_Main)
	{
		super(context, mDatas, itemLayoutId);
		this.mDirPath = dirPath;
		this.context_In=context;
		this.but_qx_fs=but_qx_fs_In;
		this.SY_WJCK_Main_In=tm_SY_WJCK_Main;
	}

	@Override
	public void convert(final com.normevex.shalijin.ViewHolder helper, final String item)
	{
		
		Log.e("convert","convert 在执行");
		// Any exception while binding, such as a malformed item, is caught and ignored, leaving
		// the row as far as it got.
		try
		{
			// Items are "name%path@type~size", cut at the first '%', '@' and '~', so the name must
			// not contain '%', '@' or '~', and the path must not contain '@' or '~';
			// "Docs%/sdcard/Docs@0~" gives a directory with an empty size.
			final String filename=item.substring(0, item.indexOf("%"));
			final String path=item.substring(item.indexOf("%")+1, item.indexOf("@"));							
			final String type=item.substring(item.indexOf("@")+1, item.indexOf("~"));
			final String tmFileSize=item.substring(item.indexOf("~")+1);
			
			helper.setImageResource(R.id.id_item_select, R.drawable.picture_unselected);
			helper.setText(R.id.tV_tilte, filename);
			// An empty size leaves the size text blank instead of reaching parseLong; otherwise
			// MainActivity.getDataSize formats the parsed byte count.
			if(tmFileSize.length()<=0)
			{
				helper.setText(R.id.tV_size, "");
			}
			else
			{
				helper.setText(R.id.tV_size,MainActivity.getDataSize(Long.parseLong(tmFileSize)));
			}
			
			helper.setText(R.id.ItemText, tmFileSize);
			
			final ImageView id_item_select = helper.getView(R.id.id_item_select);
			final ImageView ItemImage = helper.getView(R.id.ItemImage);
			final TextView tV_tilte = helper.getView(R.id.tV_tilte);
			final TextView tV_size = helper.getView(R.id.tV_size);
			final ImageView ItemImageJT = helper.getView(R.id.ItemImageJT);
			
			// Both branches set the select box's width and visibility and the arrow's visibility,
			// so these never carry over from a row's earlier content.
			RelativeLayout.LayoutParams show_pars_id_item_select = new RelativeLayout.LayoutParams
					(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			// Directory rows get a zero-width select box that is INVISIBLE. The arrow is VISIBLE and
			// the row opens the path on click.
			if (type.equals("0")||type.equals("-1"))
			{
				show_pars_id_item_select.width=0;
				id_item_select.setLayoutParams(show_pars_id_item_select);
				id_item_select.setVisibility(View.INVISIBLE);
				// Types "0" and "-1" differ only in their two icons; both open the path when
				// tapped.
				if (type.equals("0"))
				{
					helper.setImageResource(R.id.ItemImage, R.drawable.ex_folder);
					helper.setImageResource(R.id.ItemImageJT, R.drawable.jy);
				}
				else
				{
					helper.setImageResource(R.id.ItemImage, R.drawable.jz);
					helper.setImageResource(R.id.ItemImageJT, R.drawable.jkb);
				}
				ItemImageJT.setVisibility(View.VISIBLE);
				tV_tilte.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) //点击 进入二级目录
					{
						WJJDJ(type,path);
					}
				});
				tV_size.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) //点击 进入二级目录
					{
						WJJDJ(type,path);
					}
				});
				ItemImage.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) //点击 进入二级目录
					{
						WJJDJ(type,path);
					}
				});
			}
			else
			{
				// File rows get a select box 100 pixels wide with a 10-pixel top margin, and the
				// arrow is hidden.
				show_pars_id_item_select.width=100;
				show_pars_id_item_select.topMargin=10;
				id_item_select.setLayoutParams(show_pars_id_item_select);
				id_item_select.setVisibility(View.VISIBLE);
				ItemImageJT.setVisibility(View.INVISIBLE);
				// The default icon is set first, so a file whose extension matches none of the
				// checks below keeps it.
				helper.setImageResource(R.id.ItemImage, R.drawable.dkwj_mr);
				// The extension is whatever follows the last '.' in the whole path, so
				// "/sdcard/a.b/notes" yields "B/NOTES" and keeps the default icon; a path with no
				// '.', or whose last '.' is at index 0, skips the check.
				if(path.lastIndexOf(".")>0)
				{
					String extStr=path.substring(path.lastIndexOf(".")+1).toUpperCase();
					if (extStr.equals("DOCX")||extStr.equals("DOC"))
					{
						helper.setImageResource(R.id.ItemImage, R.drawable.dkwj_doc);
					}
					else if (extStr.equals("XLSX")||extStr.equals("XLS"))
					{
						helper.setImageResource(R.id.ItemImage, R.drawable.dkwj_xls);
					}
					else if (extStr.equals("PPT"))
					{
						helper.setImageResource(R.id.ItemImage, R.drawable.dkwj_ppt);
					}
					else if (extStr.equals("PDF"))
					{
						helper.setImageResource(R.id.ItemImage, R.drawable.dkwj_pdf);
					}
					else if (extStr.equals("TXT"))
					{
						helper.setImageResource(R.id.ItemImage, R.drawable.dkwj_txt);
					}
					else if (extStr.equals("AVI"))
					{
						helper.setImageResource(R.id.ItemImage, R.drawable.dkwj_avi);
					}
					else if (extStr.equals("MP3"))
					{
						helper.setImageResource(R.id.ItemImage, R.drawable.dkwj_mp3);
					}
					else if (extStr.equals("JPG"))
					{
						helper.setImageResource(R.id.ItemImage, R.drawable.dkwj_jpg);
					}
					else if (extStr.equals("HTML"))
					{
						helper.setImageResource(R.id.ItemImage, R.drawable.dkwj_html);
					}
				}
				// All four views of a file row toggle the selection through WJDDJ, passing the raw
				// size string.
				tV_tilte.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) //点击 选择文件
					{
						WJDDJ(id_item_select,path,tmFileSize);
					}
				});
				tV_size.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) //点击 选择文件
					{
						WJDDJ(id_item_select,path,tmFileSize);
					}
				});
				ItemImage.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) //点击 选择文件
					{
						WJDDJ(id_item_select,path,tmFileSize);
					}
				});
				id_item_select.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) //点击 选择文件
					{
						WJDDJ(id_item_select,path,tmFileSize);
					}
				});
				
				
				/** 已经选择过该文件，显示选择状态 */
				if (MainActivity.mSelectedFile_SY_WJCK.contains(path))
				{
					id_item_select.setImageResource(R.drawable.pictures_selected);
				}		
			}
		}
		catch(Exception ex)
		{}
		

	}
	/**
	 * Types other than "0" and "-1" do nothing; mDir is assigned before getFiles() is called, and
	 * any exception from either is caught and dropped.
	 */
	public void WJJDJ(String type,String path)
	{
		try
		{
			if (type.equals("0")||type.equals("-1")) //目录 或上级目录
			{
				
				Log.e("MyAdapter_SY_WJCK","mSelect.setOnClickListener 加载路径："+path);
				SY_WJCK_Main_In.mDir=path;
				SY_WJCK_Main_In.getFiles();
			}
		}
		catch(Exception ex)
		{}
	}
	/**
	 * Toggles one file's selection, then refreshes the total-size label and the popup, whether the
	 * toggle was applied or refused.
	 */
	public void WJDDJ(ImageView id_item_select,String path,String filesize)
	{
		try
		{
			String tmString="发送";
			//若文件已经选中，则从集合中删除
			if (MainActivity.mSelectedFile_SY_WJCK.contains(path))
			{
				// Path and size are removed at the same index so the two lists stay aligned; the
				// size removal is skipped if that list is too short to hold the index.
				int tmindex=MainActivity.mSelectedFile_SY_WJCK.indexOf(path); //文件 路径,大小 一一对应。
				MainActivity.mSelectedFile_SY_WJCK.remove(tmindex);
				if (MainActivity.mSelectedSize_SY_WJCK.size()>tmindex)
				{
					MainActivity.mSelectedSize_SY_WJCK.remove(tmindex);
				}
				id_item_select.setImageResource(R.drawable.picture_unselected);
				if(MainActivity.mSelectedFile_SY_WJCK.size()>0)
				{
					tmString=tmString+"("+String.valueOf(MainActivity.mSelectedFile_SY_WJCK.size())+"/9)";
				}
				but_qx_fs.setText(tmString);
				
			}
			else             //不存在就添加进去
			{
				// An empty or non-numeric size throws here, so nothing is selected and the refresh
				// at the end is skipped.
				Long filesize_L=Long.parseLong(filesize);
				// The limit is 5 × 1024 × 1024 = 5,242,880 bytes, and a file of exactly that size
				// is still accepted; the size check runs before the count check, so an oversized
				// tenth pick shows the size toast.
				if (filesize_L>1024*1024*5)
				{
					Log.e("ImageView.setOnClickListe","不执行");
					Toast.makeText(context_In, "您最大只能上传 5M 的文件",Toast.LENGTH_SHORT) .show(); 						
				}
				else if((MainActivity.mSelectedFile_SY_WJCK.size()+1)>9)  //判断是否超出上线
				{
					Log.e("ImageView.setOnClickListe","不执行");
					Toast.makeText(context_In, "您最多只能选择9文件",Toast.LENGTH_SHORT) .show(); 						
				}
				else
				{
					MainActivity.mSelectedFile_SY_WJCK.add(path);                 //文件 路径,大小 一一对应。
					MainActivity.mSelectedSize_SY_WJCK.add(filesize);
					Log.e("onClick 选择文件路径", path);
					id_item_select.setImageResource(R.drawable.pictures_selected);
					
					if(MainActivity.mSelectedFile_SY_WJCK.size()>0)
					{
						tmString=tmString+"("+String.valueOf(MainActivity.mSelectedFile_SY_WJCK.size())+"/9)";
					}
					but_qx_fs.setText(tmString); //更新文件数量
				}
			}
			// Runs after every branch, refusals included, so the total reflects the lists as they
			// now stand.
			Long XZWJZDX=MainActivity.getSelectedSize();
			SY_WJCK_Main_In.id_filesize.setText("选择文件共"+MainActivity.getDataSize(XZWJZDX));
			SY_WJCK_Main_In.initListDirPopupWindw();
		}
		catch(Exception ex)
		{}
	}
}
