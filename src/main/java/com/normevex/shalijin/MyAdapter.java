/*
 * Shows each image path in a grid as a reduced thumbnail with a select toggle. Taps add or remove
 * the path in the static mSelectedImage, up to 9 entries, and relabel the send button with the
 * count.
 */
package com.normevex.shalijin;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;

/**
 * Grid of images, each item a plain path. The selection is a static list, capped at 9 like MyAdapter_SY_SP's.
 */
public class MyAdapter extends CommonAdapter<String>
{
	public String mDirPath;
	public Button but_qx_fs;
	/**
	 * Static, so every adapter instance shares one selection and it outlives any single adapter.
	 */
	public static List<String> mSelectedImage = new LinkedList<String>();

	public MyAdapter(Context context, List<String> mDatas, int itemLayoutId,
			String dirPath, Button but_qx_fs_In)
	{
		super(context, mDatas, itemLayoutId);
		this.mDirPath = dirPath;
		this.but_qx_fs = but_qx_fs_In;
	}

	@Override
	public void convert(final ViewHolder helper, final String item)
	{
		// Recycled rows keep the previous item's icon, so the icon is reset first and re-marked at
		// the end if this item is selected.
		helper.setImageResource(R.id.id_item_select, R.drawable.picture_unselected);
		//缩小后显示，整张照片放不进网格
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize 4 decodes at a quarter of the width and height: a 4000x3000 photo becomes
		// 1000x750.
		options.inSampleSize = 4;
		((ImageView) helper.getView(R.id.id_item_image)).setImageBitmap(BitmapFactory.decodeFile(item, options));

		final ImageView mSelect = helper.getView(R.id.id_item_select);
		// A new listener is set on each bind, so it closes over this row's current item and not
		// the one it held before.
		mSelect.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) //点击 选择图片
			{
				//已经选中的再点一次取消
				if (mSelectedImage.contains(item))
				{
					mSelectedImage.remove(item);
					mSelect.setImageResource(R.drawable.picture_unselected);
				}
				else if (mSelectedImage.size() + 1 > 9) //判断是否超出上限
				{
					// With 9 already selected, a tenth tap shows this toast and returns before the
					// label is changed.
					Toast.makeText(mContext, "您最多只能选择9文件", Toast.LENGTH_SHORT).show();
					return;
				}
				else
				{
					mSelectedImage.add(item);
					mSelect.setImageResource(R.drawable.pictures_selected);
				}
				// Three selected gives "发送(3/9)", and an empty selection shows plain "发送".
				but_qx_fs.setText(mSelectedImage.size() > 0 ? "发送(" + mSelectedImage.size() + "/9)" : "发送");
			}
		});
		if (mSelectedImage.contains(item))
		{
			mSelect.setImageResource(R.drawable.pictures_selected);
		}
	}
}
