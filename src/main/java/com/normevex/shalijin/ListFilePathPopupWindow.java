/*
 * Shows file entries in a popup list. Each entry is one string packed as "name%path@type~size":
 * the row adapter splits it, fills the title and size, picks an icon from the path's extension and
 * routes clicks to an OnFileSelected callback. Row clicks from the list reach the callback
 * directly. Clicks on the title, size or icon pass through SCXZX, which forwards only paths
 * already in MainActivity.mSelectedFile_SY_WJCK. initViews must run before initEvents, because
 * initEvents uses the ListView that initViews finds. Set the callback with setOnFileSelected
 * before any click.
 */
package com.normevex.shalijin;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ListFilePathPopupWindow extends BasePopupWindowForListView<String> {
    /**
     * Receives selected paths; stays null until setOnFileSelected is called.
     */
    private OnFileSelected mFileSelected;
    private ListView mListDir;

    public ListFilePathPopupWindow(int width, int height,
                                   List<String> datas, View convertView) {
        super(convertView, width, height, true, datas);
    }

    @Override
    public void init() {

    }

    @Override
    protected void beforeInitWeNeedSomeParams(Object... params) {

    }

    @Override
    public void initViews() {
        mListDir = (ListView) findViewById(R.id.id_list_dir);
        mListDir.setAdapter(new CommonAdapter<String>(context, mDatas,
                R.layout.activity_sy_wjck_zjwd_item) {
            @Override
            public void convert(ViewHolder helper, final String item) {
                // Each item must hold %, @ and ~ in that order, or substring throws. For example
                // "report%/sdcard/a/report.pdf@1~2048" gives filename "report", path
                // "/sdcard/a/report.pdf", type "1" and size "2048".
                Log.e("ListFilePathPopupWindow", item);

                // 截取文件名
                String filename = item.substring(0, item.indexOf("%"));
                // 截取文件路径
                String path = item.substring(item.indexOf("%") + 1,
                        item.indexOf("@"));
                // 截取文件类型
                String type = item.substring(item.indexOf("@") + 1,
                        item.indexOf("~"));
                // 截取文件大小
                final String tmFileSize = item.substring(item.indexOf("~") + 1);

                Log.e("ListFilePathPopupWindow", "convert filename:" + filename
                        + "   path:" + path + "   type:" + type
                        + "   tmFileSize:" + tmFileSize);

                helper.setText(R.id.tV_tilte, item);
                helper.setText(R.id.tV_tilte, filename);
                // An empty size shows blank; otherwise it must parse as a long, or parseLong
                // throws NumberFormatException, and the number is formatted by
                // MainActivity.getDataSize.
                if (tmFileSize.length() <= 0) {
                    helper.setText(R.id.tV_size, "");
                } else {
                    helper.setText(R.id.tV_size,
                            MainActivity.getDataSize(Long.parseLong(tmFileSize)));
                }
                // The raw size digits go into ItemText as they are.
                helper.setText(R.id.ItemText, tmFileSize);
                helper.setImageResource(R.id.ItemImageJT, R.drawable.scxzwj);

                // Views captured as finals so the click listeners below can use them.
                final ImageView id_item_select = (ImageView) helper.getView(R.id.id_item_select);
                final ImageView ItemImage = (ImageView) helper.getView(R.id.ItemImage);
                final TextView tV_tilte = (TextView) helper.getView(R.id.tV_tilte);
                TextView tV_size = (TextView) helper.getView(R.id.tV_size);
                final ImageView view = (ImageView) helper.getView(R.id.ItemImageJT);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                // Rows of type "0" or "-1" keep the layout's default icon and get no click
                // listeners on title, size or icon.
                if (!type.equals("0") && !type.equals("-1")) {
                    helper.setImageResource(R.id.ItemImage, R.drawable.dkwj_mr);

                    // The extension is matched case-insensitively: "/a/b.Docx" gives "DOCX".
                    // Extensions not listed, such as PPTX, keep the dkwj_mr icon set just above.
                    if (path.lastIndexOf(".") >= 0) {
                        String extStr = path.substring(path.lastIndexOf(".") + 1).toUpperCase();

                        if (extStr.equals("DOCX") || extStr.equals("DOC")) {
                            helper.setImageResource(R.id.ItemImage, R.drawable.dkwj_doc);
                        } else if (extStr.equals("XLSX") || extStr.equals("XLS")) {
                            helper.setImageResource(R.id.ItemImage, R.drawable.dkwj_xls);
                        } else if (extStr.equals("PPT")) {
                            helper.setImageResource(R.id.ItemImage, R.drawable.dkwj_ppt);
                        } else if (extStr.equals("PDF")) {
                            helper.setImageResource(R.id.ItemImage, R.drawable.dkwj_pdf);
                        } else if (extStr.equals("TXT")) {
                            helper.setImageResource(R.id.ItemImage, R.drawable.dkwj_txt);
                        } else if (extStr.equals("AVI")) {
                            helper.setImageResource(R.id.ItemImage, R.drawable.dkwj_avi);
                        } else if (extStr.equals("MP3")) {
                            helper.setImageResource(R.id.ItemImage, R.drawable.dkwj_mp3);
                        } else if (extStr.equals("JPG")) {
                            helper.setImageResource(R.id.ItemImage, R.drawable.dkwj_jpg);
                        } else if (extStr.equals("HTML")) {
                            helper.setImageResource(R.id.ItemImage, R.drawable.dkwj_html);
                        }
                    }

                    // The title, size and icon all lead to the same SCXZX call with this row's
                    // path.
                    tV_tilte.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SCXZX(id_item_select, path, tmFileSize);
                        }
                    });

                    tV_size.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SCXZX(id_item_select, path, tmFileSize);
                        }
                    });
                    ItemImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SCXZX(id_item_select, path, tmFileSize);
                        }
                    });
                }
            }
        });
    }

    /**
     * Acts only when path is already in MainActivity.mSelectedFile_SY_WJCK; then it passes path to
     * the callback. For any other path it only logs.
     */
    public void SCXZX(ImageView id_item_select, String path, String filesize) {
        Log.e("SCXZX", "参数：path：" + path);

        if (MainActivity.mSelectedFile_SY_WJCK.contains(path)) {
            Log.e("SCXZX", "删除 path：" + path);
            MainActivity.mSelectedFile_SY_WJCK.indexOf(path);
            // mFileSelected is not null-checked here, unlike in initEvents.
            mFileSelected.selected(path);
        }
    }

    public void setOnFileSelected(OnFileSelected mFileSelected) {
        this.mFileSelected = mFileSelected;
    }

    @Override
    public void initEvents() {
        // Unlike SCXZX, a row click forwards the path without checking the selected list, and it
        // does so for rows of every type.
        mListDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Log.e("onItemClick", "onItemClick");
                if (mFileSelected != null) {
                    Log.e("onItemClick", "onItemClick  1");
                    // Passes the entry's path, as SCXZX does.
                    String item = mDatas.get(position);
                    mFileSelected.selected(item.substring(item.indexOf("%") + 1, item.indexOf("@")));
                }
            }
        });
    }

    /**
     * Callback that receives the path part of a chosen entry.
     */
    public interface OnFileSelected {
        void selected(String path);
    }

}
