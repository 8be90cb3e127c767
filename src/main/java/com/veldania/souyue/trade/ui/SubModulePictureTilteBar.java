/*
 * A title bar that inflates a layout holding a back image, a title text and a right image, and
 * acts as the click listener for both images. The back image finishes the hosting Activity. The
 * right image downloads url through the AQuery set with setQuery into a "souyue" folder on
 * external storage, saved as name plus ".jpg", and reports the result with a toast. setQuery,
 * setName and setUrl must all have been called with non-null values first; otherwise a tap on the
 * right image does nothing.
 */
package com.veldania.souyue.trade.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.R;

import java.io.File;
import java.io.IOException;

/**
 * 标题栏自定义view,主要用于模块使用的,这里单独提供出来给外部去自定义使用
 */
public class SubModulePictureTilteBar extends RelativeLayout implements View.OnClickListener {

    /**
     * Log tag used for every click in onClick.
     */
    private static final String TAG = "SubModuleTilteBar";

    /** 界面构造器 */
    private LayoutInflater mInflater;
    
    /** 内容textview */
    private TextView contentText;
    
    /** 增加的右 边的标题 */
    private ImageView rightImg;
    
    
    /** 异步加载图片用 */
    private AQuery query;
    
    /**
     * Base name of the saved file; the same name always maps to the same file.
     */
    private String name;
    
    /**
     * Source address passed to AQuery's download.
     */
    private String url;
    
    

    public SubModulePictureTilteBar(Context context) {
        super(context);
        init();
    }

    public SubModulePictureTilteBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubModulePictureTilteBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    

    /**
     * @return the query
     */
    public AQuery getQuery() {
        return query;
    }

    /**
     * @param query
     *            the query to set
     */
    public void setQuery(AQuery query) {
        this.query = query;
    }
    
    
    
    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }
    

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url
     *            the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 初始化View,布局文件添加进来
     */
    private void init() {
        mInflater = LayoutInflater.from(getContext());
        // Inflating with attachToRoot true returns this bar itself, so the lookups below search
        // the inflated children.
        RelativeLayout titleView = (RelativeLayout) mInflater.inflate(R.layout.travel_picture_above_title, this, true);
        ImageView leftImg = (ImageView) titleView.findViewById(R.id.travel_picture_title_leftimg);
        rightImg = (ImageView) titleView.findViewById(R.id.travel_picture_title_rightimg);
        contentText = (TextView) titleView.findViewById(R.id.travel_picture_title_content);
        
        leftImg.setOnClickListener(this);
        rightImg.setOnClickListener(this);
        
    }
    
    /**
     * 右边图片是否显示（下载使用）
     * @param visibleStatus
     */
    public void setRightImgVisible(int visibleStatus){
    	this.rightImg.setVisibility(visibleStatus);
    }
    
    /**
     * 设置标题栏名称
     * @param title
     */
    public void setTilte(String title){
    	contentText.setText(title);
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick = " + v.getId());

        switch (v.getId()) {
            case R.id.travel_picture_title_leftimg:
                // The bar closes the screen only when hosted directly by an Activity; with any
                // other context a back tap has no effect.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
                break;
            case R.id.travel_picture_title_rightimg:{
	        	// 获取当前SD卡路径
	        	if (query != null && name != null && url != null && getSDPath() != null){
		        	String rootFilePath = getSDPath() + File.separator + "souyue";
		            File rootFile = new File(rootFilePath);
		            //检查文件夹
		            if (!rootFile.exists()) {
		                // Creates the folder and any missing parents the first time a picture is
		                // saved.
		                rootFile.mkdirs();
		            }
		            //检查文件
		            File photoFile = new File(rootFilePath + File.separator + this.name +".jpg");
		            // An existing file blocks a new download, so a second tap on the same name
		            // shows the "already exists" toast instead.
		            if (!photoFile.exists()) {
		            	try {
							// The empty file is created before the download starts; a failed
							// download deletes it, so a later tap downloads again.
							photoFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
		            	this.query.download(url, photoFile,new AjaxCallback<File>(){

							@Override
							public void callback(String url, File object,
									AjaxStatus status) {
								// AQuery passes a null file when the download fails.
								if (object != null){
									// 下载成功
									Toast.makeText(getContext().getApplicationContext(), "下载图片成功！", Toast.LENGTH_SHORT).show();
								}else{
									// 下载失败
									photoFile.delete();
									// Uses the application context, so the toast does not hold a
									// reference to the hosting Activity.
									Toast.makeText(getContext().getApplicationContext(), "下载图片失败！", Toast.LENGTH_SHORT).show();
								}
							}
		            	});
		            }else{
		            	// 文件已存在提示
		            	Toast.makeText(getContext().getApplicationContext(), "图片已存在！", Toast.LENGTH_SHORT).show();
		            }
	        	}
        	}
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }
    
    /**
     * 取SD卡路径
     * **/
    public String getSDPath(){ 
            File sdDir = null; 
            // Only a mounted state counts as usable; for example, a read-only or removed card
            // yields null.
            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在 
            if   (sdCardExist)   {                               
              sdDir = Environment.getExternalStorageDirectory();//获取根目录 
           }   
            // A null return makes onClick skip the download.
            return sdDir == null ? null : sdDir.toString();
    	
    } 


}
