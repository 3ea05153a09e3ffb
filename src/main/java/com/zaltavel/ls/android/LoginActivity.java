/*
 * Runs a web login page in a full-screen WebView and returns the session to the calling activity.
 * initURL builds the login URL from a device id; the WebViewClient intercepts any navigation whose
 * URL contains INFIURL and reads sid and uid from its query string; a two-second timer then posts
 * to the handler, which sets result 1024 with those values and finishes. A draggable floating
 * button shown on pages outside the login URL reloads the login page when tapped. Every key press
 * is consumed, so the back key does not close the activity.
 */
package com.zaltavel.ls.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SetJavaScriptEnabled")
public class LoginActivity extends Activity {

    private WebView webView;
    private PopupWindow popWindow;
    private View popView;
   
    /**
     * Filled from the intercepted URL; the handler strips one trailing # from sid before returning
     * it.
     */
    private String sid="";
    private String uid="";
    
    private String homePageURL;
    private String homePageURLWithoutparam;
    
    
    /**
     * lastX/lastY hold the raw press point, mScreenX/mScreenY the popup position at the last
     * release, and dx/dy its current dragged position.
     */
    private int lastX=0; // last click position
    private int lastY=0;
    
    private int mScreenX=0; // screen position
    private int mScreenY=0;
    
    private int dx=0;
    private int dy=0;
    
      /**
       * Created on the main thread, so the timer's message is handled on the UI thread where
       * setResult and finish can run; message 0 shows a toast, but nothing in this class sends it.
       */
      private Handler mHandler = new Handler() {  
          @Override  
          public void handleMessage(Message msg) {  
              switch (msg.what) {  
                  case 0:  
                      Toast.makeText(getApplication(), "Fail",  
                              Toast.LENGTH_LONG).show();  
                      break;  
                  case 1:  
                      Log.v("infi", "toast success");
                      Intent i = new Intent();  
                      
                      Bundle b = new Bundle();
                      // For example sid abc# becomes abc.
                      if(sid.endsWith("#"))
                      {
                    	  sid = sid.substring(0,sid.length()-1);
                      }
                      b.putString("sid", sid);
                      b.putString("uid", uid);
                      i.putExtras(b);
                        setResult(1024, i);
                        finish();
                      Log.v("infi", "finish success");
                      break;  
              }  
          }  
      };  
      /**
       * A TimerTask can be scheduled only once, so a second INFIURL with a non-empty sid makes
       * schedule throw IllegalStateException, which the catch around it discards.
       */
      private final Timer timer = new Timer();  
      private TimerTask task = new TimerTask() {  
          @Override  
          public void run() {  
              Message message = new Message();  
              message.what = 1;  
              mHandler.sendMessage(message);  
          }  
      };   
      
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so these calls come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_login);
        
        // initURL must run before initWebView because the WebView loads homePageURL at once, and
        // the popup's handlers reload through webView.
        initURL();
        initWebView();
        initPopUpWindow();
    }
    
    private void initURL(){
    	
    	String serialnum = "";
    	 try{
    		 // Reads the ro.serialno property by reflection on the hidden SystemProperties class;
    		 // on any failure the serial stays empty and the device id is the Android id alone.
    		 Class<?> c = Class.forName("android.os.SystemProperties");
    		 Method get = c.getMethod("get",String.class, String.class );
    		 serialnum = (String)(get.invoke(c,"ro.serialno","unknown"));
    		 
    	 }catch(Exception ignored){
        		 
    	}
    	
    	String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    	
       // A serial X1 and Android id a9 give device=X1a9; the value is not URL-encoded.
       String deviceId = serialnum + androidId;
    	
    	homePageURL = "https://login.example/oauth/websdk_login.php?go=login&centerType=infi&pushId=&device="
    	   + deviceId + "&os=android";
    	
    	// PopStateSwitch compares page URLs against this prefix to tell login pages from others.
    	homePageURLWithoutparam = "https://login.example/oauth/websdk_login.php";
    	
    	
    }
    
    private void initWebView(){
    	
        webView = findViewById(R.id._webView1);
 
        webView.getSettings().setJavaScriptEnabled(true);
        
        webView.loadUrl(homePageURL);
        
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// Returning true stops the WebView from loading the URL; it stays true for INFIURL
            	// links and whenever parsing throws.
            	boolean Iscaught = true;
            
            	try {
            		 if (url.contains("INFIURL")) 
            		 {
            			 //不加载
            			 Log.i("gentek", "use url" + url);
            			 // For ...INFIURL?sid=s1&uid=u2 this sets sid s1 and uid u2; pairs without
            			 // exactly one = are skipped, and a URL with no ? throws
            			 // ArrayIndexOutOfBoundsException, which the catch swallows.
            			 String[] Params = url.split("[?]")[1].split("&");
            			 for (int i=0; i < Params.length; ++i )
            			 {
            				 String[] ParamExpression = Params[i].split("=");
            				 if (ParamExpression.length == 2 )
            				 {
            			        	if(ParamExpression[0].equals("sid"))
            			        	{
            			        		sid = ParamExpression[1];
            			        	}
            			        	if(ParamExpression[0].equals("uid"))
            			        	{
            			        		uid = ParamExpression[1];
            			        	}
            				 }
            				
            			 }
            			 // sid is a field, so a value from an earlier parse is kept even when this
            			 // URL carries none.
            			 if (!sid.equals(""))
            			 {
            				 timer.schedule(task, 2000);  
            			 }
            			 else
            			 {
            				 // Reloads the login page with a failure marker appended.
            				 webView.loadUrl(homePageURL + "&titlemsg=loginfailed");
            			 }
            			 
            		 } //end if URL
            		 else
            		 {
            		 Log.i("gentek", "use url" + url);
            		 Iscaught = super.shouldOverrideUrlLoading(view, url);
            		 } //end else
          		} catch (Exception localException) {
              }
            	
           	return Iscaught;
            }
            
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);           
               
               // Runs after every finished page, so the button's visibility follows each
               // navigation.
               PopStateSwitch(url);
            }


        });
    }
    
    private void initPopUpWindow(){
        
        popView = getLayoutInflater().inflate(R.layout.popup_layout, null);
        popWindow = new PopupWindow(popView, 200, 200);
        popWindow.setOutsideTouchable(true);
        
        ImageView IV = popView.findViewById(R.id.pop_imageView);
        IV.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	webView.loadUrl(homePageURL);
            }
        });
        
        IV.setOnTouchListener(new View.OnTouchListener() {
        		
        		public boolean onTouch(View v, MotionEvent event) {
        			int action = event.getAction();
        			switch (action) {
        				case MotionEvent.ACTION_DOWN://按下去的时候的事件
        						lastX = (int) event.getRawX();
        						lastY = (int) event.getRawY();
        					break;
        					
        				case MotionEvent.ACTION_UP://抬起来的时候的事件
        						// A release within 5 pixels of where the last drag ended counts as
        						// a tap and reloads the login page; from (830,300) a release at
        						// (832,303) is a tap, one at (840,300) is not. The release
        						// position becomes the base for the next drag.
        						if (( Math.abs(mScreenX - dx) < 5) && (Math.abs(mScreenY - dy) < 5))
            					{	
        							webView.loadUrl(homePageURL);
            					}
        						mScreenX = dx;
        						mScreenY = dy;
        					break;
        					
        				case MotionEvent.ACTION_MOVE://按在上面拖动的事件
        					// Position is base plus finger travel since the press: base 830,
        					// pressed at raw x 900 and moved to 850 gives dx 780.
        					dx = (int) event.getRawX() - lastX + mScreenX;
        					dy = (int) event.getRawY() - lastY + mScreenY;
        					
        					//移动悬浮小控件按钮
                            popWindow.update(dx, dy,-1,-1);
        					break;
        			}
        			//不返回true,就不能拖动
        				return true;
        			}
        		});
    }
    
    private void PopStateSwitch(String strURL){
    	if (strURL.startsWith(homePageURLWithoutparam))
    	{
    		// on the login page, hide the floating button
    		HidePopUpWindow();
    		
    	}
    	else
    	{
    		// elsewhere, show the floating button
    		ShowPopUpWindow();
    		
    	}
    }
    
    private void ShowPopUpWindow(){
        if(!popWindow.isShowing()){
        	
        	WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
        	
       	 	// Places the button 250 pixels from the right edge and 300 down, x=830 on a
       	 	// 1080-pixel-wide screen, and resets the position fields so the next drag starts
       	 	// there.
       	 	popWindow.showAtLocation(webView, Gravity.LEFT | Gravity.TOP, width - 250, 300); 
       	 	mScreenX = width - 250;
       	 	mScreenY = 300;
       	 	dx = mScreenX;
       	 	dy = mScreenY;
       	 
        }
    }
    
    private void HidePopUpWindow(){

        if(popWindow.isShowing()){
        	popWindow.dismiss();
        }
    }
	
    @Override
    protected void onDestroy() {
        // Cancelling discards a pending task, so no result is posted after the activity is
        // destroyed.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽所有按键
        return true;
    }   

}
