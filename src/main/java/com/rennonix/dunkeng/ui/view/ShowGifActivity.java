/*
 * Displays one image, given by URL in the image_url extra, inside a WebView and lets the user save
 * it to the device. The save button shows a progress dialog and starts a background thread that
 * downloads the URL into a folder under the public DCIM directory. The thread reports the outcome
 * as a message to handler, which closes the dialog and shows a toast. The saved name is the MD5 of
 * the URL plus the URL's extension, so saving the same URL again finds the existing file and skips
 * the download.
 */
package com.rennonix.dunkeng.ui.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rennonix.dunkeng.BaseActivity;
import com.rennonix.dunkeng.utils.CommonUtil;
import com.rennonix.dunkeng.utils.CryptoUtil;
import com.rennonix.zhenbian.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ShowGifActivity extends BaseActivity {
    public static final String IMAGE_URL = "image_url";
    private static final int WHAT_SHOW_TOAST = 1282;
    private WebView webview;
    private Button backBtn;
    private TextView titleTv;
    private Button rightBtn;
    private String uri;
    private AlertDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif);
        webview=(WebView)findViewById(R.id.webview);
        // Zoom settings sit in a try so a failure here does not stop the screen from opening.
        try {
            webview.getSettings().setDisplayZoomControls(false);
            webview.getSettings().setBuiltInZoomControls(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        backBtn=(Button)findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        rightBtn=(Button)findViewById(R.id.btn_font);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.save);
        uri=getIntent().getExtras().getString(IMAGE_URL);
        if(!CommonUtil.isNull(uri)){
            // The URL is placed straight into an img tag and loaded as inline HTML; with no URL
            // the WebView stays empty.
            String data = "<html><center><img src=\""+uri+"\"></center></html>";
            webview.loadData(data, "text/html", "UTF-8");
        }
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog is kept in a field so handler can dismiss it when the save thread reports
                // back.
                dialog=ProgressDialog.show(ShowGifActivity.this, "保存图片", "图片正在保存中，请稍等...", true);
                save(uri);
            }
        });
    }

    private void save(final String strUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String dir =Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/dunkeng";
                File savePath = new File(dir);
                if (!savePath.exists()) {
                	savePath.mkdirs();
                }

                // Example: for a URL ending in /img/cat.gif the name is cat.gif and format is
                // .gif, so the file is the URL's MD5 followed by .gif; a name without a dot gets
                // no extension.
                String name = strUrl.substring(strUrl.lastIndexOf("/") + 1);
                int dot = name.lastIndexOf(".");
                String format = dot >= 0 ? name.substring(dot, name.length()) : "";
                String path = dir + "/" + CryptoUtil.md5(strUrl) + format;
                File file = new File(path);
                Message msg=new Message();
                msg.what= WHAT_SHOW_TOAST;
                // An existing file means this URL was saved before, so no download is made.
                if (file.exists()) {
                    msg.obj="图片已保存";
                    handler.sendMessage(msg);
                } else {
                    try {
                        URL url = new URL(strUrl);
                        URLConnection urlconn = url.openConnection();
                        InputStream in = urlconn.getInputStream();
                        writeInputSteamToSD(in, path);
                        msg.obj="图片成功保存到相册";
                    } catch (Exception e) {
                    	// The partial or empty file is removed so a later save does not find it
                    	// and skip the download.
                    	file.delete();
                    	msg.obj="图片保存失败";
                        e.printStackTrace();
                    }
                    // Both outcomes send the message, so handler closes the dialog either way.
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Copies in 2 KB chunks and closes both streams even on failure. IO errors are thrown, so the
     * caller can remove the partial file.
     */
    private void writeInputSteamToSD(InputStream is, String path) throws IOException {        
        File cacheFile = new File(path);
        FileOutputStream fos=null;
        try {
            fos = new FileOutputStream(cacheFile);
            byte[] temp = new byte[2048];   //分配2kb的缓冲
            int length = 0;
            while((length = is.read(temp)) != -1){    
            	fos.write(temp,0, length);
            }
            
        } catch (IOException e) {
            throw e;
        } finally{
            try {
                if(fos!=null) fos.close();
                if(is!=null) is.close();    
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created when the activity is built, on the main thread, so the dialog dismissal and toast
     * run there rather than on the save thread.
     */
    private Handler handler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case WHAT_SHOW_TOAST:
                if(dialog!=null)dialog.dismiss();
                Toast.makeText(mActivity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };
    
    
}
